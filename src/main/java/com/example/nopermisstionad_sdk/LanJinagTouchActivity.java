/*
 * Full-screen activity that forwards the user's touches to a remote device over a Netty channel.
 * onCreate reads host, port, screen size, float ball image, home action and optional dialog view
 * ids from the launching intent. It then starts a SendEventThread that connects and reports back
 * through the TouchSocket callbacks. When the channel opens, a heartbeat thread starts and the
 * channel is kept. From then on, dispatchTouchEvent turns each MotionEvent into KeyCode bytes
 * through FloatTouchListener and writes them. A float ball opens a dialog whose download button
 * ends the session. Pausing, the exit keys or a channel close shut the sender down, set result 1
 * and finish.
 */
package com.example.nopermisstionad_sdk;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.Interface.TouchSocketCallback;
import com.android.AndroidUtils;
import com.android.FloatDialog;
import com.android.FloatTouchListener;
import com.domain.Define;
import com.domain.DisplaySize;
import com.domain.FloatViewInfo;
import com.domain.KeyCode;
import com.libarary.FloatBallManager;
import com.libarary.floatball.FloatBallCfg;
import com.libarary.utils.DensityUtil;
import com.threads.HeartBeatTouchEventThread;
import com.threads.SendEventThread;

import io.netty.buffer.Unpooled;
import io.netty.channel.Channel;
import io.netty.channel.ChannelFuture;
import io.netty.channel.ChannelFutureListener;
import io.netty.channel.ChannelHandlerContext;

import java.util.concurrent.atomic.AtomicInteger;

public class LanJinagTouchActivity extends Activity implements TouchSocketCallback {
    private static final String TAG="LanJinagTouchActivity";
    private Channel channel;
    private HeartBeatTouchEventThread hbtet;
    private SendEventThread set;
    private String hostName;
    private int port;
    private int pid;
    private int closefloatId;
    private ImageView btn_back;
    private Button btn_download;
    private TextView tv_update,tv_download,tv_time,tv_title,btn_exit;
    private FloatDialog.Builder builder;
    private FloatBallManager mFloatballManager = null;
    /**
     * Measured size of the root view in pixels, written once layout finishes; static, so other
     * classes can read it, and zero until then.
     */
    public static AtomicInteger window_width = new AtomicInteger();
    public static AtomicInteger window_height = new AtomicInteger();
    private DisplaySize displaySize;
    private String homeActivity;
    private FloatViewInfo floatViewInfo;
    private FloatTouchListener floatTouchListener = null;
    public SendEventThread getSet() {
        return set;
    }
    private Dialog dialog=null;
    private boolean createDialog=true;
    private boolean first =true;
    private boolean touchEnable=false;
    private SharedPreferences sp;

    /**
     * Sizes read in onCreate are still zero because layout has not run; posting to the view defers
     * the read until after layout. The id must exist in the current content view, or findViewById
     * returns null.
     */
    private void get_realWindowSize(int getWindowRootViewId ){
        View realWindowView = findViewById(getWindowRootViewId);
        realWindowView.post(new Runnable() {
            @Override
            public void run() {
                int realWidth = realWindowView.getWidth();
                int realHeight = realWindowView.getHeight();

                Log.i("TAG", "real width Px:" + realWidth);
                Log.i("TAG", "real height Px :" + realHeight);

                window_width.set(realWidth);
                window_height.set(realHeight);
            }
        });
    }



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        sp = getSharedPreferences("newer", Context.MODE_PRIVATE);
        // Must run first: displaySize, closefloatId and floatViewInfo are all read further down in
        // onCreate.
        getIntentData();
        Log.i(TAG,"at.execute");
        first =sp.getBoolean("first",true);
        // On first launch a guide layout is shown and touches are not forwarded. Tapping btn_know
        // saves first=false, switches to the touch layout and enables forwarding. Only the later
        // launches measure key_content_view.
        if(first){
            setContentView(R.layout.float_layout);
            final ImageView  swipe= findViewById(R.id.yinru);
            final LinearLayout ll =findViewById(R.id.ll);
            ImageView btn_know =findViewById(R.id.btn_know);
            btn_know.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    saveEdit();
                    setContentView(R.layout.touchact);
                    touchEnable=true;
                }
            });
            Log.i(TAG,"first true");
            get_realWindowSize(R.id.float_id);
        }else{
            setContentView(R.layout.touchact);
            touchEnable=true;
            Log.i(TAG,"first false");
            get_realWindowSize(R.id.key_content_view);
        }



        executeThread();
        Log.i(TAG,"executeThread");
        Log.i(TAG,"floatTouchListener");
        // Built with the intent's width, height and navigation bar height; dispatchTouchEvent uses
        // it to map each touch.
        floatTouchListener = new FloatTouchListener(getApplicationContext(),displaySize);
        initSinglePageFloatball(closefloatId);
        Log.i(TAG,"initSinglePageFloatball");
        // The listener only calls dialog.show when clicked, so it works even though creatDialog
        // runs after it is set.
        mFloatballManager.setOnFloatBallClickListener(new FloatBallManager.OnFloatBallClickListener() {
            @Override
            public void onFloatBallClick() {
                Log.i(TAG, "点击了悬浮球");
                dialog.show();
            }
        });

        creatDialog();
        Log.i(TAG,"creatDialog");

    }
    /**
     * commit writes synchronously, so the guide is skipped on the next launch even if the process
     * ends right after.
     */
    public void saveEdit(){
        SharedPreferences.Editor edit = sp.edit();
        edit.putBoolean("first",false);
        edit.commit();
    }
    public void setDialog(Dialog dialog) {
        this.dialog = dialog;
    }

    public void creatDialog(){
        // Builds the dialog only once. floatViewInfo.flag selects the caller's layout with its
        // seven view ids; otherwise the built-in float_message1 layout is used. The views are then
        // fetched back from the builder, whichever branch ran.
        if(dialog==null){
            builder= new FloatDialog.Builder(this);
            if(floatViewInfo.flag){
                builder.setLayoutView(floatViewInfo.dialogLayout);
                dialog =builder.create(floatViewInfo.tv_updateId, floatViewInfo.tv_downloadId, floatViewInfo.tv_timeId,
                        floatViewInfo.tv_titleId, floatViewInfo.btn_exitId, floatViewInfo.btn_downloadId, floatViewInfo.btn_backId);
            }
            else{
                builder.setLayoutView(R.layout.float_message1);
                dialog =builder.create();
            }


            btn_exit=builder.getBtn_exit();
            btn_download=builder.getBtn_download();
            btn_back=builder.getBtn_back();
            tv_time=builder.getTv_time();
            tv_title=builder.getTv_title();
            tv_update=builder.getTv_update();
            tv_download=builder.getTv_download() ;
            init();
            btn_back.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.cancel();
                    createDialog=true;
                }
            });
            // The download button ends the whole session: it stops the sender thread, then sets
            // result 1 and finishes.
            btn_download.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.cancel();
                    createDialog=true;
                    set.shutdown();
                    kill();
                }
            });
        }
    }

    public void kill(){
        // Result code 1 is set before finish so the caller receives it; LanJiangBaseActivity
        // finishes itself on that code.
        this.setResult(1);
        finish();
    }
    public void init(){
        tv_title.setText(Define.NAME);
        tv_time.setText(Define.ZERO);
    }


    public void getIntentData(){
        Intent intent = getIntent();
         hostName = intent.getStringExtra("hostname");
         // The port arrives as a string; a missing or non-numeric value makes Integer.parseInt
         // throw NumberFormatException and onCreate fails.
         port =Integer.parseInt(intent.getStringExtra("port"));
         pid= intent.getIntExtra("pid",0);
        int navigationBarHeight =  AndroidUtils.getCurrentNavigationBarHeight(this);
        // Missing width or height extras default to 0.
        int widthPixels =  intent.getIntExtra("widthPixels",0);
        int heightPixels  = intent.getIntExtra("heightPixels",0);
         // Without the extra, the ball shows LanJiangBaseActivity's default image.
         closefloatId = intent.getIntExtra("closefloatId",R.mipmap.lanjiang_b);
         homeActivity = intent.getStringExtra("homeActivity");
        int[] viewIds = intent.getIntArrayExtra("viewIds");
        displaySize = new DisplaySize(widthPixels,heightPixels,navigationBarHeight);
        floatViewInfo = new FloatViewInfo(getApplicationContext(),LanJinagTouchActivity.this,R.layout.float_layout,R.id.float_id,closefloatId);
        // viewIds is optional; when present it is handed to floatViewInfo for a custom dialog
        // layout.
        if(viewIds!=null){
            floatViewInfo.setDialogLayout(viewIds);
        }

        Log.i(TAG,"hostName : "+hostName);
        Log.i(TAG,"port : "+port);
        Log.i(TAG,"pid : "+pid);
        Log.i(TAG,"newBar : "+navigationBarHeight);
        Log.i(TAG,"widthPixels : "+widthPixels);
        Log.i(TAG,"heightPixels : "+heightPixels);
        Log.i(TAG,"closefloatId : "+closefloatId);
    }






    public void executeThread(){

        // This activity is the callback, so the TouchSocket methods below are called from the
        // sender's side, not the UI thread.
        set = new SendEventThread(hostName, port, this);

        set.start();
    }


    @Override
    public void TouchSocketOpen(ChannelHandlerContext ctx) {
        Log.i(TAG,"TouchSocketClose 通道打开");
        // Heartbeats start only once the channel is open. Storing the channel is what lets
        // dispatchTouchEvent start sending.
        hbtet = new HeartBeatTouchEventThread(ctx);
        hbtet.start();
        channel =ctx.channel();
    }

    @Override
    public void TouchSocketClose(ChannelHandlerContext ctx) {
        Log.i(TAG,"TouchSocketClose 通道关闭");
        socketClose(ctx);


    }

    @Override
    public void TouchSocketException(ChannelHandlerContext ctx, Throwable e) {
        Log.e(TAG,"TouchSocketClose 通道异常",e);
        // The context is closed only while still open, then the same teardown as a normal close
        // runs.
        if(ctx.channel().isOpen()){
            ctx.close();
        }
        socketClose(ctx);

    }

    public void socketClose(ChannelHandlerContext ctx){
        if(hbtet.isAlive()){
            hbtet.close();
        }
        // Clearing the channel sends later touches down the null path in dispatchTouchEvent.
        channel=null;
        kill();

    }


    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_APP_SWITCH || keyCode == KeyEvent.KEYCODE_ALL_APPS || keyCode == KeyEvent.KEYCODE_MENU || keyCode == KeyEvent.KEYCODE_BACK) {

            // Any exception, such as one from a dialog that was never built, is swallowed so the
            // key is still reported as not consumed.
            try {
               //退出前关闭线程
                dialog.cancel();
                createDialog=true;
                // backProcess=true tells onRestart to launch the home action.
                sp.edit().putBoolean("backProcess",true).commit();
                set.shutdown();
                kill();
             }catch ( Exception e ) {

            }

        }
        return false;
    }

    @Override
    protected void onPause() {
        Log.i(TAG, "onPause");
        // Every pause ends the session: the dialog is closed, backProcess is recorded, the sender
        // stops and the activity finishes with result 1. Any exception is swallowed so
        // super.onPause always runs.
        try {
            //退出前关闭线程
            dialog.cancel();
            createDialog=true;
            sp.edit().putBoolean("backProcess",true).commit();

            set.shutdown();
            kill();
        }catch ( Exception e ) {

        }
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        Log.i(TAG, "onDestroy");
        super.onDestroy();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        Log.i(TAG, "OnRestart");
        boolean backProcess = sp.getBoolean("backProcess",false);
        Log.i(TAG,"backProcess : "+backProcess);
        // Starts the home action only after a pause or exit key recorded backProcess; this intent
        // carries no flags.
        if(backProcess){
            Intent intent = new Intent();
            intent.setAction(homeActivity);
            startActivity(intent);
        }
    }


    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // While forwarding is on, super.dispatchTouchEvent is skipped, so views in this window get
        // no touches. During the first-run guide it stays off so btn_know can be tapped.
        if(touchEnable){
            KeyCode keyCode = floatTouchListener.onTouch(ev);
            try {
                // The write is queued on the channel's event loop; the UI thread does not wait for
                // it. A null channel or a failed write is only logged.
                channel.writeAndFlush(Unpooled.copiedBuffer(keyCode.getByte()))
                        .addListener(new ChannelFutureListener() {
                            @Override
                            public void operationComplete(ChannelFuture future) {
                                if (!future.isSuccess()) {
                                    Log.e(TAG,"dispatchTouchEvent Exception ",future.cause());
                                }
                            }
                        });
            } catch ( NullPointerException e ) {
                Log.e(TAG,"dispatchTouchEvent NullPointerException ",e);
            } catch ( Exception e ) {
                Log.e(TAG,"dispatchTouchEvent Exception ",e);
            }
            return false;
        }else{
           return  super.dispatchTouchEvent(ev);
        }

    }


    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return super.onTouchEvent(event);
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();

        // The float ball is hidden and shown along with this window's attach and detach.
        // mFloatballManager is set in onCreate, which runs before attach.
        mFloatballManager.hide();

    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        mFloatballManager.show();

    }

    private void initSinglePageFloatball(int dra_id) {
        // 45 dp converted to pixels; at density 2.0 this is 90 px.
        int padding=DensityUtil.dip2px(this, 45);
        // The image comes from the intent's closefloatId, with no theme applied.
        Drawable draw_floatball = getResources().getDrawable(dra_id,null);
        FloatBallCfg fbc = new FloatBallCfg(padding, draw_floatball,FloatBallCfg.Gravity.LEFT_TOP,300);
        // true - 悬浮球会自动贴边隐藏，false - 悬浮球靠边后可见
        fbc.setHideHalfLater(false);
        mFloatballManager = new FloatBallManager(LanJinagTouchActivity.this, fbc);

    }

    public FloatBallManager getmFloatballManager() {
        return mFloatballManager;
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
    }

    @Override
    protected void onUserLeaveHint() {
        super.onUserLeaveHint();
    }
}
