/*
 * Writes error-level log lines only when `ApiConfig.logEnabled` is true, replacing a null message
 * with a fixed text.
 */
package com.garsano.faluzhushou.general.utils;

import android.util.Log;

public class LogUtils {

    public static void logError(String tag, String msg){
        // Unboxes `ApiConfig.logEnabled`, so `ApiConfig.init` must have run first.
        if (ApiConfig.logEnabled && msg != null) {
            Log.e(tag, msg);
        }else if (ApiConfig.logEnabled && msg == null) {
            Log.e(tag, "null error");
        }
    }

}
