/*
 * Copies every pointer of the event into the record, not only the acting one, so each KeyCode
 * carries the full touch state.
 */
package com.android;

import android.content.Context;
import android.view.MotionEvent;

import com.domain.DisplaySize;
import com.domain.KeyCode;
import com.example.nopermisstionad_sdk.LanJinagTouchActivity;

/**
 * Turns a MotionEvent into a KeyCode, with each position in ten-thousandths of the window. The
 * window is the measured one (LanJinagTouchActivity.window_width/window_height); until it is
 * measured, the screen size less the navigation bar stands for it.
 */
public class FloatTouchListener {
    private Context context;
    private DisplaySize displaySize;

    public FloatTouchListener(Context context, DisplaySize displaySize) {
        this.context = context;
        this.displaySize = displaySize;
    }

    public KeyCode onTouch(MotionEvent event) {
        int width = LanJinagTouchActivity.window_width.get();
        int height = LanJinagTouchActivity.window_height.get();
        // If either dimension is 0, both switch to the fallback, so width and height always come
        // from the same source.
        if (width == 0 || height == 0) {
            width = displaySize.widthPixels;
            height = displaySize.heightPixels - displaySize.newBar;
        }
        int count = event.getPointerCount();
        int[] ids = new int[count];
        int[] xs = new int[count];
        int[] ys = new int[count];
        for (int i = 0; i < count; i++) {
            ids[i] = event.getPointerId(i);
            // The math is done in float before the int cast: x = 540 on a width of 1080 gives
            // 5000.
            xs[i] = (int) (event.getX(i) * 10000 / width);
            ys[i] = (int) (event.getY(i) * 10000 / height);
        }
        // getActionIndex picks the pointer the action refers to, for example the finger that
        // lifted in ACTION_POINTER_UP.
        return new KeyCode(event.getActionMasked(), event.getPointerId(event.getActionIndex()), ids, xs, ys);
    }
}
