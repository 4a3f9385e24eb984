/*
 * Callbacks for the video connection's open, close and error, each identified by a socket address
 * rather than by a channel.
 */
package com.Interface;

import java.net.SocketAddress;

/**
 * Events of the video connection, reported by NettyVideoClientHandler with the channel's local
 * address.
 */
public interface VideoSocketCallback {

    void VideoSocketOpen(SocketAddress socketAddress);

    void VideoSocketClose(SocketAddress socketAddress);

    void VideoSocketError(SocketAddress socketAddress, Throwable throwable);
}
