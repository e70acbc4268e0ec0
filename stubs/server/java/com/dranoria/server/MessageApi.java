/* Replacement backend (stubs/server), part of BackendServer: the endpoints of messages: the message centre, letters. */
package com.dranoria.server;

final class MessageApi {

    private final BackendServer server;

    MessageApi(BackendServer server) {
        this.server = server;
    }
}
