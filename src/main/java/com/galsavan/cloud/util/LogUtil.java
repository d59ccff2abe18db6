/*
 * Static wrapper that writes debug-level Android log lines; a null msg is logged as "null".
 */
package com.galsavan.cloud.util;

import android.util.Log;

/**
 * 日志工具：调用参数、签名和下载等过程信息
 */
public class LogUtil {

    private LogUtil() {
    }

    public static void log(String tag, String msg) {
        Log.d(tag, String.valueOf(msg));
    }
}
