/*
 * Abstract base activity for a remote video session, configured by a subclass before its onCreate
 * runs. The layout, float ball image, eight dialog view ids, home action and WsVideoInfo are read
 * by onCreate. onCreate hands them to ActivityInit and to a ThreadHandler, which starts device
 * control using SdkMain.oriequeue. A video socket close or error ends the whole process. A web
 * socket close or error shuts the video socket down and stops getLot's thread. Back, menu or
 * app-switch keys and onRestart stop that thread and then start the activity for the HomeActvity
 * action.
 */
package com.example.nopermisstionad_sdk;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;

import com.Interface.VideoSocketCallback;
import com.Interface.WebSocketCallback;
import com.domain.PreloadViews;
import com.domain.ThreadHandler;
import com.domain.WsVideoInfo;

import java.net.InetSocketAddress;
import java.net.SocketAddress;
import java.util.concurrent.atomic.AtomicBoolean;

public abstract class LanJiangBaseActivity extends Activity implements View.OnClickListener, WebSocketCallback, VideoSocketCallback {
    private static final String TAG = "LanJiangBaseActivity";
    /**
     * Default layout, replaced by either setContentView overload; onCreate passes it to
     * ActivityInit, so only a value set before onCreate takes effect there.
     */
    private int pre_layout =R.layout.langjiang_activity_main;
    private int  floatballId = R.mipmap.lanjiang_b;
    /**
     * Stays null unless setfloatMessageView got at least eight ids, and is passed as is to
     * PreloadViews.
     */
    private int[] viewIds = null;
    /**
     * Static reference to the most recently created instance, set at the end of onCreate.
     */
    public static Activity thiz;
    private ActivityInit activityInit;
    private ThreadHandler threadHandler;
    /**
     * Set to true by onStop and never reset here.
     */
    public static final AtomicBoolean stop = new AtomicBoolean(false);
    private Handler handler=null;
    private WsVideoInfo wsVideoInfo;
    private String HomeActvity;

    public void setContentView(int pre_layout) {
        this.pre_layout=pre_layout;
        super.setContentView(pre_layout);
    }
    /**
     * Must be called before onCreate: initHandler hands wsVideoInfo to ThreadHandler there, and
     * the key and restart handlers use HomeActvity as the intent action.
     */
    public void setCloudDesktopConfig(String HomeActvity,WsVideoInfo wsVideoInfo){
        this.HomeActvity=HomeActvity;
        this.wsVideoInfo=wsVideoInfo;
    }

    public void setContentView(int pre_layout,int orientation) {
        this.pre_layout=pre_layout;
        setRequestedOrientation(orientation);
        super.setContentView(pre_layout);
    }
    public void setfloatView(int floatballId){
        this.floatballId=floatballId;
    }
    /**
     * Picks one of three built-in images: 1, 2 or 3. Any other value leaves the current id
     * unchanged.
     */
    public void setfloatView(int floatballId,int DefaultFloatBall){
        switch (DefaultFloatBall){
            case 1:
                this.floatballId=R.drawable.float_2;
                break;
            case 2:
                this.floatballId=R.mipmap.float_1;
                break;
            case 3:
                this.floatballId=R.mipmap.lanjiang_b;
                break;
        }

    }

    /**
     * 设置弹窗相关控件的id，须传入8个，顺序不可错乱
     */
    public void setfloatMessageView(int... id){
        // Fewer than eight ids are rejected with a log and leave viewIds as it was. Extra ids
        // beyond eight are ignored by the copy below.
        if(id.length<8){
            Log.e("LanJiang","传入的参数长度不够，当前传入长度: "+id.length+", 应当传入8个参数，详情请看注解");
            return;
        }
        viewIds =new int[8];
        for (int i = 0; i < viewIds.length; i++) {
            viewIds[i]=id[i];
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // commit writes synchronously, so backProcess is false before anything below runs;
        // LanJinagTouchActivity sets it to true when it leaves.
        getSharedPreferences("newer", Context.MODE_PRIVATE).edit().putBoolean("backProcess", false).commit();
        activityInit=new ActivityInit(this);
        activityInit.initBaseView(pre_layout);

        initHandler();
        thiz=this;
    }


    private void initHandler(){
        PreloadViews preloadViews = new PreloadViews(floatballId, viewIds);
        // The ThreadHandler is built with the current floatballId, viewIds and wsVideoInfo;
        // setters called after onCreate do not reach it.
        threadHandler = new ThreadHandler(this, SdkMain.oriequeue, preloadViews,wsVideoInfo);
        threadHandler.startControlDevice();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        Log.i("TAG", "requestCode :" + requestCode);
        Log.i("TAG", "resultCode :" + resultCode);
        // Either value being 1 ends this activity; LanJinagTouchActivity's kill sets result code
        // 1.
        if(requestCode==1||resultCode==1){
            finish();
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onClick(View v) {

    }

    public String getHomeActvity() {
        return HomeActvity;
    }
    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        // Back, menu, all-apps and app-switch share one path. The intent targets the HomeActvity
        // action with FLAG_ACTIVITY_CLEAR_TOP, and a missing target is only logged.
        if (keyCode == KeyEvent.KEYCODE_APP_SWITCH || keyCode == KeyEvent.KEYCODE_ALL_APPS || keyCode == KeyEvent.KEYCODE_MENU || keyCode == KeyEvent.KEYCODE_BACK) {

            try {
                //退出前关闭线程
                kill();
                Intent intent = new Intent();
                intent.setAction(HomeActvity);
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
            } catch ( ActivityNotFoundException e ) {
                Log.e("TAG", "ActivityNotFoundException", e);
            }

        }
        // Every key, handled or not, is reported as not consumed.
        return false;
    }
    @Override
    public void VideoSocketOpen(SocketAddress socketAddress) {
        Log.i("LanJiangBaseActivity", "VideoSocketOpen VideoSocketOpen : " );
        // Assumes the callback always passes an InetSocketAddress; any other subtype throws
        // ClassCastException. getHostName can perform a reverse lookup.
        InetSocketAddress address = (InetSocketAddress) socketAddress;
        Log.i("LanJiangBaseActivity", "VideoSocketOpen hostName : " + address.getHostName());
        Log.i("LanJiangBaseActivity", "VideoSocketOpen port : " + address.getPort());
    }

    @Override
    public void VideoSocketClose(SocketAddress socketAddress) {
        Log.i("LanJiangBaseActivity", "VideoSocketClose VideoSocketClose : " );
        InetSocketAddress address = (InetSocketAddress) socketAddress;
        Log.i("LanJiangBaseActivity", "VideoSocketClose hostName : " + address.getHostName());
        Log.i("LanJiangBaseActivity", "VideoSocketClose port : " + address.getPort());
      finish();
        // Killing the process right after finish means onDestroy and the other teardown callbacks
        // may never run.
        android.os.Process.killProcess(android.os.Process.myPid());
    }

    @Override
    public void VideoSocketError(SocketAddress socketAddress, Throwable throwable) {
        Log.i("LanJiangBaseActivity", "VideoSocketError VideoSocketError : " );
        InetSocketAddress address = (InetSocketAddress) socketAddress;
        Log.i("LanJiangBaseActivity", "VideoSocketError hostName : " + address.getHostName());
        Log.i("LanJiangBaseActivity", "VideoSocketError port : " + address.getPort());
        Log.i("LanJiangBaseActivity", "VideoSocketError throwable : " + throwable.getMessage());

     finish();
        android.os.Process.killProcess(android.os.Process.myPid());
    }


    @Override
    public void webSocketOnOpen(short code,String message) {
        Log.i("LanJiangBaseActivity", "webSocketOnOpen code : " + code);
        Log.i("LanJiangBaseActivity", "webSocketOnOpen message : " + message);

    }

    @Override
    public void webSocektOnClose(int code,String reason,boolean remote) {
        Log.i("LanJiangBaseActivity", "webSocektOnClose code : " + code);
        Log.i("LanJiangBaseActivity", "webSocektOnClose reason : " + reason);
        Log.i("LanJiangBaseActivity", "webSocektOnClose remote : " + remote);

        // The video socket is shut down before kill so both streams stop together; this needs
        // threadHandler from onCreate.
        threadHandler.getEvt().getVideoSocket().shutdown();
        kill();
    }

    @Override
    public void webSocektOnError(Exception e) {
        Log.i("LanJiangBaseActivity", "webSocektOnClose Exception : " + e);
        threadHandler.getEvt().getVideoSocket().shutdown();
        kill();
    }

    @Override
    public void webSocektMessage(String code,String message,String params) {
        Log.i("LanJiangBaseActivity", "webSocektMessage code : " + code);
        Log.i("LanJiangBaseActivity", "webSocektMessage message : " + message);
        Log.i("LanJiangBaseActivity", "webSocektMessage params : " + params);
    }


    /**
     * 关闭退出所有线程
     */
    public void kill() {
        // threadHandler is only set in onCreate, so calling kill earlier throws
        // NullPointerException. The orientation thread exists only once video has come.
        if (threadHandler.getLot() != null) {
            threadHandler.getLot().kill();
        }
    }

    @Override
    protected void onResume() {
        Log.i("LanJiangBaseActivity", "onResume");
        super.onResume();
    }



    @Override
    protected void onStart() {
        super.onStart();

        Log.i("LanJiangBaseActivity", "onStart");
    }

    @Override
    protected void onPause() {
        super.onPause();
        Log.i("LanJiangBaseActivity", "onPause");
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        Log.i("LanJiangBaseActivity", "onDestroy");
        kill();
    }

    @Override
    protected void onStop() {
        super.onStop();
        Log.i("LanJiangBaseActivity", "onStop");
        // The static flag is set before exit so code sharing it sees the stop.
        stop.set(true);
        finish();
        // System.exit ends the process after every stop, so this instance's later lifecycle
        // callbacks do not run in that process.
        System.exit(0);
    }

    @Override
    protected void onRestart() {
        // Any exception from kill or startActivity is logged and swallowed, so super.onRestart
        // still runs.
        try {
            kill();
            Intent intent = new Intent();
            intent.setAction(HomeActvity);
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
        }catch ( Exception e ) {
            Log.e("LanJiangBaseActivity", "onPause kill();", e);
        }
        super.onRestart();
        Log.i("LanJiangBaseActivity", "onRestart");
    }
}
