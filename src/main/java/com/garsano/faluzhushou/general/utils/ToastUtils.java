/*
 * Shows short or long toasts from a string resource or a plain string through one shared Toast, so
 * a new message replaces the text of the one on screen instead of queueing another. The first call
 * creates that Toast with its own duration, and later calls only change its text and show it
 * again.
 */
package com.garsano.faluzhushou.general.utils;

import android.content.Context;
import android.text.TextUtils;
import android.widget.Toast;

public class ToastUtils {


    /**
     * Created on the first call and reused for the rest of the process; setText does not change
     * the duration chosen at creation.
     */
    private static Toast toast;

    /**
     * These values are those of Toast.LENGTH_LONG (1) and Toast.LENGTH_SHORT (0), and they are
     * passed to makeText unchanged.
     */
    public static int durationLong = 1;

    public static int durationShort = 0;


    public static void showToast(Context context, int res) {
        if (context == null) {
            return;
        }

        if (toast == null) {
            toast = Toast.makeText(context, context.getString(res), durationShort);
        } else {
            toast.setText(context.getString(res));
        }
        toast.show();
    }

    public static void showToast(Context context, String str) {
        // Null or empty text shows nothing and leaves the shared Toast as it was.
        if (TextUtils.isEmpty(str)) {
            return;
        }
        if (toast == null) {
            toast = Toast.makeText(context, str, durationShort);
        } else {
            toast.setText(str);
        }
        toast.show();
    }

    public static void showLongToast(Context context, int res) {
        if (context == null) {
            return;
        }
        if (toast == null) {
            toast = Toast.makeText(context, context.getString(res), durationLong);
        } else {
            toast.setText(context.getString(res));
        }
        toast.show();
    }

    public static void showLongToast(Context context, String str) {
        if (context == null) {
            return;
        }
        if (toast == null) {
            toast = Toast.makeText(context, str, durationLong);
        } else {
            toast.setText(str);
        }
        toast.show();
    }

}
