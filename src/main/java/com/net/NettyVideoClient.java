/*
 * Manages one TCP video connection on a single-threaded Netty event loop. connect builds the
 * pipeline and returns at once with the pending future. The connect outcome reaches waiters
 * through connectQueue: this class offers false on a failed connect, and the same queue is handed
 * to the handler. After shutdown the group is terminated, so one instance serves one connection.
 */
package com.net;

import android.util.Log;

import com.Interface.VideoSocketCallback;

import io.netty.bootstrap.Bootstrap;
import io.netty.channel.Channel;
import io.netty.channel.ChannelFuture;
import io.netty.channel.ChannelFutureListener;
import io.netty.channel.ChannelInitializer;
import io.netty.channel.ChannelOption;
import io.netty.channel.EventLoopGroup;
import io.netty.channel.nio.NioEventLoopGroup;
import io.netty.channel.socket.SocketChannel;
import io.netty.channel.socket.nio.NioSocketChannel;
import io.netty.handler.codec.bytes.ByteArrayDecoder;

import java.util.concurrent.LinkedTransferQueue;

/**
 * The video connection: frames are cut by NettyVideoH264Decoder1, turned into byte[] and handed
 * to NettyVideoClientHandler, which queues them and reports to the callback.
 */
public class NettyVideoClient {
	private static final String TAG = "NettyVideoClient";

	private final String host;
	private final int port;
	private final VideoSocketCallback callback;
	/**
	 * Shared with the handler and the waiting thread; the queue is unbounded, so offer never
	 * blocks the event loop.
	 */
	private final LinkedTransferQueue<Boolean> connectQueue;
	private final EventLoopGroup group = new NioEventLoopGroup(1);
	private volatile Channel channel;

	public NettyVideoClient(String host, int port, VideoSocketCallback callback, LinkedTransferQueue<Boolean> connectQueue) {
		this.host = host;
		this.port = port;
		this.callback = callback;
		this.connectQueue = connectQueue;
	}

	public ChannelFuture connect() {
		// count is static: a new connection counts its video payloads from 0 again, so it can
		// signal Define.waitVideo on its third one.
		NettyVideoClientHandler.count.set(0);
		Bootstrap bootstrap = new Bootstrap();
		bootstrap.group(group)
				.channel(NioSocketChannel.class)
				.option(ChannelOption.TCP_NODELAY, true)
				.handler(new ChannelInitializer<SocketChannel>() {
					@Override
					protected void initChannel(SocketChannel ch) {
						// Order matters: inbound bytes are framed first, then ByteArrayDecoder
						// turns each frame's ByteBuf into a byte[], which is what the handler
						// receives.
						ch.pipeline().addLast(new NettyVideoH264Decoder1());
						ch.pipeline().addLast(new ByteArrayDecoder());
						ch.pipeline().addLast(new NettyVideoClientHandler(callback, connectQueue));
					}
				});
		ChannelFuture future = bootstrap.connect(host, port);
		// Assigned before the connect completes, so shutdown can close even a pending connection.
		channel = future.channel();
		future.addListener(new ChannelFutureListener() {
			@Override
			public void operationComplete(ChannelFuture f) {
				// A failed connect never reaches the handler's exceptionCaught, so the waiter is
				// told here.
				if (!f.isSuccess()) {
					Log.e(TAG, "connect " + host + ":" + port + " failed", f.cause());
					connectQueue.offer(false);
				}
			}
		});
		return future;
	}

	public void shutdown() {
		if (channel != null) {
			channel.close();
		}
		// Stops the loop without waiting for the close to finish; a graceful shutdown still lets
		// queued tasks run.
		group.shutdownGracefully();
	}
}
