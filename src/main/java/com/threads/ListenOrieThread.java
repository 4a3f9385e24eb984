/*
 * Runs until kill is called or LanJiangBaseActivity.stop is set, waking at least every 500 ms to
 * check both. Only a status that differs from the last one applied causes a UI change, so repeated
 * updates with the same orientation do nothing.
 */
package com.threads;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.util.Log;

import com.domain.WsVideoInfo;
import com.example.nopermisstionad_sdk.LanJiangBaseActivity;

import java.util.concurrent.LinkedTransferQueue;
import java.util.concurrent.TimeUnit;

/**
 * Follows the stream's orientation: each WsVideoInfo taken from the queue carries a screen status,
 * and a change turns the activity (1 landscape, anything else portrait, as ThreadHandler does).
 */
public class ListenOrieThread extends Thread {
    private static final String TAG = "ListenOrieThread";

    private final Activity activity;
    private final LinkedTransferQueue<WsVideoInfo> queue;
    /**
     * Starts as the status the activity opened with, and after that is read and written only on
     * this thread.
     */
    private int screenStatus;
    private volatile boolean running = true;

    public ListenOrieThread(Activity activity, LinkedTransferQueue<WsVideoInfo> queue, int screenStatus) {
        super("ListenOrieThread");
        this.activity = activity;
        this.queue = queue;
        this.screenStatus = screenStatus;
    }

    @Override
    public void run() {
        while (running && !LanJiangBaseActivity.stop.get()) {
            WsVideoInfo info;
            try {
                info = queue.poll(500, TimeUnit.MILLISECONDS);
            } catch (InterruptedException e) {
                break;
            }
            // Example: starting at 0, the sequence 0, 0, 1, 1, 0 turns the activity twice.
            if (info == null || info.getScreenStatus() == screenStatus) {
                continue;
            }
            screenStatus = info.getScreenStatus();
            Log.i(TAG, "screenStatus : " + screenStatus);
            // Held in a final local for the Runnable, because setRequestedOrientation has to run
            // on the UI thread.
            final int orientation = screenStatus == 1
                    ? ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE
                    : ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    activity.setRequestedOrientation(orientation);
                }
            });
        }
        Log.i(TAG, "end");
    }

    /**
     * interrupt cuts the poll short, and the loop then exits through the catch.
     */
    public void kill() {
        running = false;
        interrupt();
    }
}
