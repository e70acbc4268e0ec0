/* Replacement backend (stubs/server), part of BackendServer: the endpoints of account and the 我的 tab: registration, user info, funds, addresses, collections, push settings, upgrade. */
package com.dranoria.server;

final class AccountApi {

    private final BackendServer server;

    AccountApi(BackendServer server) {
        this.server = server;
    }
}
