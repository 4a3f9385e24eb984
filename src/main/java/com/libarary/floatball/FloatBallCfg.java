/*
 * Plain configuration holder that FloatBallManager reads when it builds and places the ball; its
 * fields are public and are read when show runs.
 */
package com.libarary.floatball;

import android.graphics.drawable.Drawable;

/**
 * Size (pixels), image and place of the floating ball: a corner by gravity, offsetY pixels from
 * its edge. With hideHalfLater the ball sits half past the side edge.
 */
public class FloatBallCfg {

    public enum Gravity {
        /**
         * Only the top-left corner is defined; the int is the Gravity flag set that
         * WindowManager.LayoutParams expects.
         */
        LEFT_TOP(android.view.Gravity.LEFT | android.view.Gravity.TOP);

        public final int gravity;

        Gravity(int gravity) {
            this.gravity = gravity;
        }
    }

    public int mSize;
    public Drawable mIcon;
    public Gravity mGravity;
    public int mOffsetY;
    /**
     * Defaults to half-hidden, so FloatBallManager sets x to minus half the size unless this is
     * turned off.
     */
    public boolean mHideHalfLater = true;

    public FloatBallCfg(int size, Drawable icon, Gravity gravity, int offsetY) {
        mSize = size;
        mIcon = icon;
        mGravity = gravity;
        mOffsetY = offsetY;
    }

    public void setHideHalfLater(boolean hideHalfLater) {
        mHideHalfLater = hideHalfLater;
    }
}
