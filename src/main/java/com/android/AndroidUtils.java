/*
 * Display helpers that read the default display through the window manager: its metrics, and the
 * navigation bar size measured as the gap between the real size and the usable size.
 */
package com.android;

import android.app.Activity;
import android.content.Context;
import android.graphics.Point;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.WindowManager;

public class AndroidUtils {

    /**
     * The metrics of the default display (size in pixels, density).
     */
    public static DisplayMetrics getDm(Context context) {
        WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics dm = new DisplayMetrics();
        windowManager.getDefaultDisplay().getMetrics(dm);
        return dm;
    }

    /**
     * The height of the navigation bar shown: what the display has beyond the size apps may use,
     * at the bottom, or at the side in landscape. 0 when no bar is shown.
     */
    public static int getCurrentNavigationBarHeight(Activity activity) {
        Display display = activity.getWindowManager().getDefaultDisplay();
        Point realSize = new Point();
        Point size = new Point();
        display.getRealSize(realSize);
        display.getSize(size);
        // Example: a real size of 1080x2340 with a usable size of 1080x2214 gives 126.
        if (realSize.y > size.y) {
            return realSize.y - size.y;
        }
        // When the heights match, the width gap is returned instead; it is 0 when neither
        // dimension differs.
        return realSize.x - size.x;
    }
}
