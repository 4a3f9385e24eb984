/*
 * Plays video into a SurfaceView's surface. getInstance registers a new instance as the holder's
 * callback. surfaceCreated starts a decode thread bound to that surface, and surfaceDestroyed
 * stops and joins that thread before it returns. The thread polls the shared Define.videoQueue and
 * passes each frame, the stored width and the surface to Native_Decode.decodeByte. It runs until
 * it is stopped or LanJiangBaseActivity.stop is set.
 */
package com.Video;

import android.app.Activity;
import android.util.Log;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.domain.Define;
import com.example.nopermisstionad_sdk.LanJiangBaseActivity;
import com.example.nopermisstionad_sdk.Native_Decode;

import java.util.concurrent.TimeUnit;

/**
 * Plays Define.videoQueue onto a SurfaceView: while the view's surface exists, a thread hands each
 * frame to the native decoder with that surface.
 */
public class VideoSurface implements SurfaceHolder.Callback {
    private static final String TAG = "VideoSurface";

    /**
     * Holds the latest instance from getInstance; instances made earlier stay registered on the
     * holders they were added to.
     */
    private static VideoSurface mInstance;

    private final int width;
    private DecodeThread decodeThread;

    private VideoSurface(int width) {
        this.width = width;
    }

    /**
     * Binds the SurfaceView with surfaceViewId in the activity's current layout. Each call binds
     * anew and becomes the current instance.
     */
    public static VideoSurface getInstance(Activity activity, int surfaceViewId, int width) {
        SurfaceView surfaceView = activity.findViewById(surfaceViewId);
        // A fresh instance on every call: calling twice for the same view registers two callbacks,
        // and each starts its own decode thread.
        mInstance = new VideoSurface(width);
        surfaceView.getHolder().addCallback(mInstance);
        return mInstance;
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        Log.i(TAG, "surfaceCreated");
        // The surface is captured here; each surfaceCreated after a destroy builds a new thread
        // with the new surface.
        decodeThread = new DecodeThread(holder.getSurface());
        decodeThread.start();
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
        Log.i(TAG, "surfaceChanged " + width + "x" + height);
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        Log.i(TAG, "surfaceDestroyed");
        // The surface must not be used after this returns, so the decode thread is ended first.
        if (decodeThread != null) {
            // Clearing running alone could leave the thread blocked for up to 500 ms in poll.
            // interrupt ends that wait at once, and join makes sure no decode call runs against
            // the surface once this returns.
            decodeThread.running = false;
            decodeThread.interrupt();
            try {
                decodeThread.join();
            } catch (InterruptedException e) {
                Log.e(TAG, "surfaceDestroyed", e);
            }
            decodeThread = null;
        }
    }

    private class DecodeThread extends Thread {
        private final Surface surface;
        /**
         * volatile so that the stop written on the UI thread in surfaceDestroyed is seen by the
         * loop.
         */
        private volatile boolean running = true;

        DecodeThread(Surface surface) {
            super("VideoSurface-decode");
            this.surface = surface;
        }

        @Override
        public void run() {
            // Both flags are rechecked after each poll timeout, so the loop ends within about 500
            // ms even when no frames arrive.
            while (running && !LanJiangBaseActivity.stop.get()) {
                try {
                    byte[] frame = Define.videoQueue.poll(500, TimeUnit.MILLISECONDS);
                    if (frame != null) {
                        // width is the value given to getInstance; no height is passed, and the
                        // returned string is only logged.
                        String result = Native_Decode.decodeByte(frame, width, surface);
                        Log.i(TAG, "decodeByte : " + result);
                    }
                } catch (InterruptedException e) {
                    // The interrupt comes from surfaceDestroyed; leaving the loop here lets its
                    // join return.
                    break;
                }
            }
            Log.i(TAG, "decode thread end");
        }
    }
}
