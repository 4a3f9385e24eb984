/*
 * Starts a remote device session and hands control to a touch overlay activity. startControlDevice
 * splits host and port out of the video info and starts the video thread. It then waits for the
 * first video signal, switches the activity to the video layout and orientation, starts the
 * orientation listener, and calls startAct. startAct packs display metrics, process id and preload
 * view ids into an implicit intent. evt and lot are created only inside startControlDevice, so
 * their getters return null before it runs.
 */
package com.domain;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.util.DisplayMetrics;
import android.util.Log;

import com.Video.VideoSurface;
import com.android.AndroidUtils;
import com.example.nopermisstionad_sdk.LanJiangBaseActivity;
import com.example.nopermisstionad_sdk.R;
import com.threads.ExecuteNettyVideoThread;
import com.threads.ListenOrieThread;

import java.util.concurrent.LinkedTransferQueue;
import java.util.concurrent.TimeUnit;

public class ThreadHandler {
    private static final String TAG = "ThreadHandler";
    /**
     * Request code passed to startActivityForResult, so results from the overlay come back with
     * code 1.
     */
    private final int NORMAL = 1;
    private final int RELOAD = 2;

    private WsVideoInfo wsVideoInfo;
    private PreloadViews preloadViews;
    private LinkedTransferQueue<WsVideoInfo> oriequeue;
    private ListenOrieThread lot;

    private ExecuteNettyVideoThread evt;
    private LanJiangBaseActivity activityThiz;

    public ExecuteNettyVideoThread getEvt() {
        return evt;
    }

    public ThreadHandler(LanJiangBaseActivity activityThiz, LinkedTransferQueue<WsVideoInfo> oriequeue, PreloadViews preloadViews, WsVideoInfo wsVideoInfo) {
        this.activityThiz = activityThiz;
        this.oriequeue = oriequeue;
        this.preloadViews = preloadViews;
        this.wsVideoInfo = wsVideoInfo;
    }

    public boolean startControlDevice() {
        // getPort splits devicePortal on ':', so a value without a colon throws before any thread
        // starts, and a non-numeric port throws NumberFormatException.
        int port = Integer.parseInt(wsVideoInfo.getPort());
        Log.i(TAG, "hostname :" + wsVideoInfo.getHostName());
        Log.i(TAG, "prot :" + port);
        evt = new ExecuteNettyVideoThread(activityThiz, port, wsVideoInfo.getHostName());
        evt.start();
        // When this is false, no video layout is set up and the activity is finished instead.
        if (evt.getConnectQueue()) {
            Log.i(TAG, "切换到surfaceView");
            try {
                //最多阻塞15秒等待视频数据,取不到时为null,拆箱时抛出异常
                int flag = Define.waitVideo.poll(15, TimeUnit.SECONDS);
            } catch (InterruptedException e) {
                // An interrupt while waiting is handled like missing data: the video socket is
                // shut down and false is returned.
                Log.i(TAG, "无数据推送 . ", e);
                evt.getVideoSocket().shutdown();
                return false;
            } catch (NullPointerException e) {
                // No video: closing the connection ends the session (VideoSocketClose).
                Log.i(TAG, "无数据推送 . ", e);
                evt.getVideoSocket().shutdown();
                return false;
            } catch (Exception e) {
                Log.i(TAG, "无数据推送 . ", e);
                return false;
            }
            // Only the value 1 gives landscape; any other value, such as 0 or 2, gives portrait.
            if (wsVideoInfo.getScreenStatus() == 1) {
                activityThiz.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
            } else {
                activityThiz.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            }
            // The content view is switched to the video layout before the surface is set up with
            // the sfv_video id and the width the device reported.
            activityThiz.setContentView(R.layout.video);
            int width = wsVideoInfo.getWidth();
            Log.i(TAG, "width : " + width);
            VideoSurface.getInstance(activityThiz, R.id.sfv_video, width);
            // The orientation listener shares the same queue this handler exposes through
            // getOriequeue, and it starts from the current screen status.
            lot = new ListenOrieThread(activityThiz, oriequeue, wsVideoInfo.getScreenStatus());
            lot.start();
            startAct(wsVideoInfo, preloadViews);
        } else {
            Log.e(TAG, "handleMessage VideoSocket 网络连接异常");
            activityThiz.finish();
        }
        // Returns false on every path, so callers learn of success only from the layout change and
        // the launched overlay.
        return false;
    }


    public ListenOrieThread getLot() {
        return lot;
    }

    public LinkedTransferQueue<WsVideoInfo> getOriequeue() {
        return oriequeue;
    }

    public void startAct(WsVideoInfo wsVideoInfo, PreloadViews preloadViews) {
        //获取屏幕参数
        DisplayMetrics dm = AndroidUtils.getDm(activityThiz.getApplicationContext());
        //获取底部view显示参数
        int newBar = AndroidUtils.getCurrentNavigationBarHeight(activityThiz);

        Intent intent = new Intent();
        // An implicit intent, so Android resolves it to whichever activity declares this action in
        // an intent filter.
        intent.setAction("android.intent.action.lanjiangtouch");
        intent.putExtra("hostname", wsVideoInfo.getHostName());
        Log.i(TAG, wsVideoInfo.getHostName());
        intent.putExtra("port", wsVideoInfo.getPort());
        Log.i(TAG, wsVideoInfo.getPort());
        // The process id of this app is passed so the receiving activity can tell which process
        // started it.
        intent.putExtra("pid", android.os.Process.myPid());
        Log.i(TAG, "" + android.os.Process.myPid());
        intent.putExtra("newBar", newBar);
        Log.i(TAG, "" + newBar);
        intent.putExtra("widthPixels", dm.widthPixels);
        Log.i(TAG, "" + dm.widthPixels);
        intent.putExtra("homeActivity", activityThiz.getHomeActvity());
        Log.i(TAG, "" + activityThiz.getHomeActvity());
        intent.putExtra("heightPixels", dm.heightPixels);
        Log.i(TAG, "" + dm.heightPixels);
        intent.putExtra("closefloatId", preloadViews.getClosefloatId());
        Log.i(TAG, "" + preloadViews.getClosefloatId());
        // Leaving the extra out when the ids are null means the receiver finds no viewIds key at
        // all rather than a null array.
        if (preloadViews.getViewIds() != null) {
            intent.putExtra("viewIds", preloadViews.getViewIds());
        }
        activityThiz.startActivityForResult(intent, NORMAL);//打开浮层activity
    }
}
