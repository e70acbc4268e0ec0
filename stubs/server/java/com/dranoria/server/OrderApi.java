/* Replacement backend (stubs/server), part of BackendServer: the endpoints of orders and money: service orders, xun-pay orders, cash coupons, red packages. */
package com.dranoria.server;

final class OrderApi {

    private final BackendServer server;

    OrderApi(BackendServer server) {
        this.server = server;
    }
}
