/*
 * Callbacks for the signalling socket: open with a short code, close with its code, its reason and
 * whether the remote side closed, errors, and routed messages.
 */
package com.Interface;

/**
 * Events of the signalling web socket, reported by ClientSocket.
 */
public interface WebSocketCallback {

    void webSocketOnOpen(short code, String message);

    void webSocektOnClose(int code, String reason, boolean remote);

    void webSocektOnError(Exception e);

    /**
     * params is the routing result: "1" routed, "-1" device error reply, "-2" request failed.
     */
    void webSocektMessage(String code, String message, String params);
}
