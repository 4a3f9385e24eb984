/*
 * Runs one NettyVideoClient on its own thread. run starts the connection, waits for the channel to
 * close while checking LanJiangBaseActivity.stop every 500 ms, and then shuts the client down.
 * Other threads call getConnectQueue to block until the connect result is known.
 */
package com.threads;

import android.util.Log;

import com.example.nopermisstionad_sdk.LanJiangBaseActivity;
import com.net.NettyVideoClient;

import io.netty.channel.Channel;

import java.util.concurrent.LinkedTransferQueue;

/**
 * Opens the video connection with the activity as its callback and lives as long as it does.
 */
public class ExecuteNettyVideoThread extends Thread {
    private static final String TAG = "ExecuteNettyVideoThread";

    private final LinkedTransferQueue<Boolean> connectQueue = new LinkedTransferQueue<Boolean>();
    private final NettyVideoClient videoSocket;

    public ExecuteNettyVideoThread(LanJiangBaseActivity activity, int port, String host) {
        super("ExecuteNettyVideoThread");
        // The activity serves as the VideoSocketCallback for open, close and error events.
        videoSocket = new NettyVideoClient(host, port, activity, connectQueue);
    }

    @Override
    public void run() {
        Channel channel = videoSocket.connect().channel();
        // A refused connect closes the channel too, so this also ends on failure.
        while (!channel.closeFuture().awaitUninterruptibly(500)) {
            if (LanJiangBaseActivity.stop.get()) {
                Log.i(TAG, "stop");
                break;
            }
        }
        // Reached both when the channel closes and when stop is seen, so the event loop is
        // released in either case.
        videoSocket.shutdown();
    }

    /**
     * Blocks until the connection's first outcome: true once open, false when it failed.
     */
    public boolean getConnectQueue() {
        try {
            // take consumes a single result; a second call waits for another value to be offered.
            return connectQueue.take();
        } catch (InterruptedException e) {
            Log.e(TAG, "getConnectQueue", e);
            return false;
        }
    }

    public NettyVideoClient getVideoSocket() {
        return videoSocket;
    }
}
