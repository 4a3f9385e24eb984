/*
 * The heartbeat record is 12 bytes: action -1, pointer id 0 and a pointer count of 0, with no
 * pointer entries after them.
 */
package com.threads;

import android.util.Log;

import com.domain.KeyCode;
import com.example.nopermisstionad_sdk.LanJiangBaseActivity;

import io.netty.buffer.Unpooled;
import io.netty.channel.ChannelHandlerContext;

/**
 * Writes a heartbeat record (a KeyCode with action -1 and no pointers) on the touch channel every
 * few seconds, until close() or LanJiangBaseActivity.stop.
 */
public class HeartBeatTouchEventThread extends Thread {
    private static final String TAG = "HeartBeatTouchEvent";
    private static final long INTERVAL = 5000;
    private ChannelHandlerContext ctx;
    private volatile boolean running = true;

    public HeartBeatTouchEventThread(ChannelHandlerContext ctx) {
        this.ctx = ctx;
    }

    @Override
    public void run() {
        while (running && !LanJiangBaseActivity.stop.get()) {
            KeyCode heartbeat = new KeyCode(-1, 0, new int[0], new int[0], new int[0]);
            // A new copied buffer is made each time because Netty releases a buffer once it is
            // written; the result of the write is not checked.
            ctx.writeAndFlush(Unpooled.copiedBuffer(heartbeat.getByte()));
            try {
                Thread.sleep(INTERVAL);
            } catch (InterruptedException e) {
                break;
            }
        }
        Log.i(TAG, "heartbeat ended");
    }

    /**
     * interrupt cuts a sleep short, so the thread ends at once instead of after up to 5 seconds.
     */
    public void close() {
        running = false;
        interrupt();
    }
}
