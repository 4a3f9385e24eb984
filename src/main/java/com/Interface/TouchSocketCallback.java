/*
 * Callbacks for the touch channel's lifecycle: open, close, and an exception with its cause, each
 * given the Netty channel context.
 */
package com.Interface;

import io.netty.channel.ChannelHandlerContext;

/**
 * Channel events of the touch connection, forwarded by NettymultTouchEncode.
 */
public interface TouchSocketCallback {

    void TouchSocketOpen(ChannelHandlerContext ctx);

    void TouchSocketClose(ChannelHandlerContext ctx);

    void TouchSocketException(ChannelHandlerContext ctx, Throwable e);
}
