/*
 * Converts the display size from pixels to density-independent units.
 */
package com.belvilio.lib.util;

import android.app.Activity;
import android.graphics.Point;
import android.util.DisplayMetrics;

public class ScreenConfiguration {

    /** The display's width and height in dp. */
    public static Point getDisplaySizeDp(Activity activity) {
        DisplayMetrics metrics = activity.getResources().getDisplayMetrics();
        // For example, 1080 by 1920 px at density 3.0 gives 360 by 640 dp. A fraction is cut off,
        // not rounded.
        return new Point((int) (metrics.widthPixels / metrics.density), (int) (metrics.heightPixels / metrics.density));
    }
}
