/*
 * run blocks for the whole life of the connection: it connects synchronously, waits on the close
 * future, and releases the event loop in finally whatever the outcome. A connect failure is only
 * logged here, and it ends the thread.
 */
package com.threads;

import android.util.Log;

import com.Interface.TouchSocketCallback;
import com.net.NettymultTouchEncode;

import io.netty.bootstrap.Bootstrap;
import io.netty.channel.Channel;
import io.netty.channel.ChannelInitializer;
import io.netty.channel.ChannelOption;
import io.netty.channel.EventLoopGroup;
import io.netty.channel.nio.NioEventLoopGroup;
import io.netty.channel.socket.SocketChannel;
import io.netty.channel.socket.nio.NioSocketChannel;

/**
 * Opens the touch connection to host:port and keeps it until it closes or shutdown() is called.
 * The channel itself reaches the caller through TouchSocketCallback.TouchSocketOpen.
 */
public class SendEventThread extends Thread {
    private static final String TAG = "SendEventThread";
    private String host;
    private int port;
    private TouchSocketCallback callback;
    private final EventLoopGroup group = new NioEventLoopGroup(1);
    private volatile Channel channel;

    public SendEventThread(String host, int port, TouchSocketCallback callback) {
        this.host = host;
        this.port = port;
        this.callback = callback;
    }

    @Override
    public void run() {
        try {
            Bootstrap bootstrap = new Bootstrap();
            bootstrap.group(group)
                    .channel(NioSocketChannel.class)
                    .option(ChannelOption.TCP_NODELAY, true)
                    .handler(new ChannelInitializer<SocketChannel>() {
                        @Override
                        protected void initChannel(SocketChannel ch) throws Exception {
                            // The only handler in the pipeline; it forwards channel events to the
                            // callback.
                            ch.pipeline().addLast(new NettymultTouchEncode(callback));
                        }
                    });
            // sync rethrows a connect failure, which the catch then logs.
            channel = bootstrap.connect(host, port).sync().channel();
            Log.i(TAG, "connected " + host + ":" + port);
            // Blocks until the channel closes, whether the peer closes it or shutdown does.
            channel.closeFuture().sync();
        } catch (Exception e) {
            Log.e(TAG, "touch connection " + host + ":" + port, e);
        } finally {
            group.shutdownGracefully();
        }
    }

    /**
     * channel is null until the connect succeeds, so a shutdown during the connect only stops the
     * group. Closing the channel lets the closeFuture wait in run return.
     */
    public void shutdown() {
        if (channel != null) {
            channel.close();
        }
        group.shutdownGracefully();
    }
}
