/*
 * Converts dp to pixels with the display density, rounding to nearest: 3 dp at density 1.5 is 4.5,
 * plus 0.5 truncates to 5.
 */
package com.obnotor.dialectshow.util;

import android.content.Context;

/**
 * Sizes in pixels.
 */
public class DimenUtil {

    public static int dip2px(Context context, float dp) {
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }

    public static int getScreenWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }
}
