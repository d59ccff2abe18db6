/*
 * Static Android log wrapper: log writes at info level and d at debug level. A null msg prints as
 * "null".
 */
package com.galsavan.cloud.util;

import android.util.Log;

/**
 * 日志工具：按 tag 写入 Android 日志
 */
public class Logger {

    private Logger() {
    }

    public static void log(String tag, String msg) {
        Log.i(tag, String.valueOf(msg));
    }

    public static void d(String tag, String msg) {
        Log.d(tag, String.valueOf(msg));
    }
}
