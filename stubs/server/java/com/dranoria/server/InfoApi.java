/* Replacement backend (stubs/server), part of BackendServer: the endpoints of classified infos: modules, my infos, publishing, grabs, owner-life posts. */
package com.dranoria.server;

final class InfoApi {

    private final BackendServer server;

    InfoApi(BackendServer server) {
        this.server = server;
    }
}
