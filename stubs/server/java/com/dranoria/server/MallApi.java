/* Replacement backend (stubs/server), part of BackendServer: the endpoints of the mall: goods, cart, mall orders and their pay, mall coupons, scan to buy, the merchant's store. */
package com.dranoria.server;

final class MallApi {

    private final BackendServer server;

    MallApi(BackendServer server) {
        this.server = server;
    }
}
