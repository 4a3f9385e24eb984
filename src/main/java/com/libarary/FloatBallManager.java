/*
 * Creates an ImageView ball from a FloatBallCfg and adds it as an application window, a square of
 * mSize pixels placed by the config's gravity and offsets. Clicks go to the listener set with
 * setOnFloatBallClickListener, which must be set before the first click. show adds the view and
 * hide removes that same view, so the two calls must alternate.
 */
package com.libarary;

import android.app.Activity;
import android.graphics.PixelFormat;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;

import com.libarary.floatball.FloatBallCfg;

/**
 * Shows the floating ball in a window of its own over the activity, so it still gets its clicks
 * while the activity's own window consumes every touch.
 */
public class FloatBallManager {

    public interface OnFloatBallClickListener {
        void onFloatBallClick();
    }

    private Activity activity;
    private FloatBallCfg cfg;
    private ImageView ball;
    private OnFloatBallClickListener listener;

    public FloatBallManager(Activity activity, FloatBallCfg cfg) {
        this.activity = activity;
        this.cfg = cfg;
        ball = new ImageView(activity);
        ball.setImageDrawable(cfg.mIcon);
        ball.setScaleType(ImageView.ScaleType.FIT_CENTER);
        ball.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // listener is read on each click, so it can be replaced later; if it is null when
                // a click arrives, this call fails.
                listener.onFloatBallClick();
            }
        });
    }

    public void setOnFloatBallClickListener(OnFloatBallClickListener listener) {
        this.listener = listener;
    }

    public void show() {
        // NOT_FOCUSABLE leaves key input with the activity, NOT_TOUCH_MODAL lets touches outside
        // the ball reach the windows behind it, and LAYOUT_NO_LIMITS allows a negative x that puts
        // the ball partly off screen.
        WindowManager.LayoutParams lp = new WindowManager.LayoutParams(cfg.mSize, cfg.mSize,
                WindowManager.LayoutParams.TYPE_APPLICATION,
                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
                        | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL
                        | WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS,
                PixelFormat.TRANSLUCENT);
        // The activity window's token ties this application window to the activity. The token
        // exists only once that window is attached, so show has to be called after attachment.
        lp.token = activity.getWindow().getAttributes().token;
        lp.gravity = cfg.mGravity.gravity;
        // 贴边时一半在屏幕外
        lp.x = cfg.mHideHalfLater ? -cfg.mSize / 2 : 0;
        // Example: an mSize of 120 with mHideHalfLater gives an x of -60, and mOffsetY is measured
        // down from the top edge.
        lp.y = cfg.mOffsetY;
        activity.getWindowManager().addView(ball, lp);
    }

    public void hide() {
        // Removing a view that is not added (hide before show, or hide twice) makes WindowManager
        // throw.
        activity.getWindowManager().removeView(ball);
    }
}
