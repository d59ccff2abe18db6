/*
 * Reads the screen's pixel width and density from the context's display metrics; `AppUtils.dpToPx`
 * uses the density as its scale factor.
 */
package com.garsano.faluzhushou.general.utils;

import android.content.Context;

public final class ScreenUtils {

    public static int getScreenWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    public static float getScreenDensity(Context context) {
        return context.getResources().getDisplayMetrics().density;
    }
}
