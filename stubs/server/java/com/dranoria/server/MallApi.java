/* Replacement backend (stubs/server), part of BackendServer: the endpoints of the mall's goods: categories, lists, details, car types and brands, scan to buy. */
package com.dranoria.server;

final class MallApi {

    private final BackendServer server;

    MallApi(BackendServer server) {
        this.server = server;
    }
}
