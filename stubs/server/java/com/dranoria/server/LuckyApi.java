/* Replacement backend (stubs/server), part of BackendServer: the endpoints of the lucky draw: seasons, shares and codes, the draw's cart and orders, stars, prizes. */
package com.dranoria.server;

final class LuckyApi {

    private final BackendServer server;

    LuckyApi(BackendServer server) {
        this.server = server;
    }
}
