/*
 * Makes an Activity's status bar translucent on KitKat and later. setStatusBarColor then paints a
 * color over the bar through a StatusBarTinter; setTranslucentStatus only adds the window flag.
 */
package com.garsano.faluzhushou.general.utils;

import android.annotation.TargetApi;
import android.app.Activity;
import android.graphics.Color;
import android.os.Build;
import android.view.Window;
import android.view.WindowManager;

public class StatusBarUtils {

    private static final int STATUS_BAR_COLOR = Color.parseColor("#20000000");

    /**
     * set status bar color
     *
     * @param aMode color value
     */
    public static void setStatusBarColor(Activity aActivity, int aMode) {
        // The translucent flag is set before tinting, and only when the device runs KitKat or
        // later.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            setTranslucentFlag(aActivity, true);
        }

        StatusBarTinter tinter = new StatusBarTinter(aActivity);
        tinter.setEnabled(true);
        tinter.setColor(aMode);
    }

    /**
     * 状态栏透明
     */
    public static void setTranslucentStatus(Activity activity) {
        // "Greater than JELLY_BEAN_MR2" is the same check as KitKat or later.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.JELLY_BEAN_MR2) {
            // 透明状态栏
            activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }
    }

    @TargetApi(Build.VERSION_CODES.KITKAT)
    private static void setTranslucentFlag(Activity activity, boolean on) {
        Window win = activity.getWindow();
        WindowManager.LayoutParams winParams = win.getAttributes();
        // Passing on as false clears only this bit and leaves the window's other flags unchanged.
        final int bits = WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS;
        if (on) {
            winParams.flags |= bits;
        } else {
            winParams.flags &= ~bits;
        }
        win.setAttributes(winParams);
    }

}
