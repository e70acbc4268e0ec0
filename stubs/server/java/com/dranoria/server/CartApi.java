/* Replacement backend (stubs/server), part of BackendServer: the endpoints of the cart and mall orders: cart, check-out, mall order pay and states, mall coupons. */
package com.dranoria.server;

final class CartApi {

    private final BackendServer server;

    CartApi(BackendServer server) {
        this.server = server;
    }
}
