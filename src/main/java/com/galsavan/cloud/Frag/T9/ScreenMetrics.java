/*
 * Copies density and screen size from a shared DisplayMetrics into static fields that
 * KeyLayoutCalculator reads; displayMetrics must be assigned before loadMetrics runs.
 */
package com.galsavan.cloud.Frag.T9;

import android.util.DisplayMetrics;

public class ScreenMetrics {
    public static int densityInt;
    public static float density;
    public static int densityRounded;
    public static int screenWidth;
    public static int screenHeight;

    protected static DisplayMetrics displayMetrics;

    public static void loadMetrics() {
        // Casting truncates, so density 2.75 gives 2 for both int fields.
        densityInt = (int) displayMetrics.density;
        density = displayMetrics.density;
        densityRounded = (int) displayMetrics.density;
        screenWidth = displayMetrics.widthPixels;
        screenHeight = displayMetrics.heightPixels;
    }
}
