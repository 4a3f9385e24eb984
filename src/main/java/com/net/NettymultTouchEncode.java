/*
 * Passes each channel lifecycle event down the pipeline through super first. It then reports the
 * event, with the context and any cause, to the TouchSocketCallback given at construction; it
 * encodes nothing itself.
 */
package com.net;

import com.Interface.TouchSocketCallback;

import io.netty.channel.ChannelHandlerContext;
import io.netty.channel.ChannelInboundHandlerAdapter;

public class NettymultTouchEncode extends ChannelInboundHandlerAdapter {

	private TouchSocketCallback touchSocketCallback;

	public NettymultTouchEncode(TouchSocketCallback binder) {
		touchSocketCallback = binder;
	}

	@Override
	public void channelActive(ChannelHandlerContext ctx) throws Exception {
		super.channelActive(ctx);

		touchSocketCallback.TouchSocketOpen(ctx);
	}

	@Override
	public void channelInactive(ChannelHandlerContext ctx) throws Exception {
		super.channelInactive(ctx);

		touchSocketCallback.TouchSocketClose(ctx);

	}

	@Override
	public void exceptionCaught(ChannelHandlerContext ctx, Throwable cause) throws Exception {

		super.exceptionCaught(ctx, cause);
		touchSocketCallback.TouchSocketException(ctx, cause);

	}

}
