/*
 * Converts dp to pixels: 10 dp at density 2.75 is 27.5, and adding 0.5 before truncation gives 28.
 */
package com.libarary.utils;

import android.content.Context;

public class DensityUtil {

    /**
     * dp to pixels for the screen's density, rounded.
     */
    public static int dip2px(Context context, float dp) {
        float density = context.getResources().getDisplayMetrics().density;
        return (int) (dp * density + 0.5f);
    }
}
