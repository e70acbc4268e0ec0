/* Replacement backend (stubs/server), part of BackendServer: the endpoints of home and companies: cities, news, company lists and details, a company's goods, car brands. */
package com.dranoria.server;

final class HomeApi {

    private final BackendServer server;

    HomeApi(BackendServer server) {
        this.server = server;
    }
}
