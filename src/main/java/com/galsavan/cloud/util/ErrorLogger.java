/*
 * Formats an error entry as class.method(params): message and forwards it to the com.jacky Logger.
 * The explicit import takes precedence over the same-package com.galsavan.cloud.util.Logger. log
 * goes to Logger.log, while logError and record both go to Logger.record and so make identical
 * calls.
 */
package com.galsavan.cloud.util;

import android.app.Activity;

import com.jacky.log.Logger;

/**
 * 错误日志：每条记录出错的类、方法、参数和原因，交给 com.jacky 日志库。
 */
public class ErrorLogger {

    /**
     * The class has static helpers only and is never instantiated.
     */
    private ErrorLogger() {
    }

    /**
     * Hands the host activity to the log library, once per Enotary.
     */
    public static void register(Activity activity) {
        Logger.register(activity);
    }

    public static void log(String className, String method, String params, String message) {
        Logger.log(format(className, method, params, message));
    }

    public static void logError(String className, String method, String params, String message) {
        Logger.record(format(className, method, params, message));
    }

    public static void record(String className, String method, String params, String message) {
        Logger.record(format(className, method, params, message));
    }

    // e.g. "TransferStation.parseLoginInfo(response,orgId=1): 解析失败：..."
    private static String format(String className, String method, String params, String message) {
        return className + "." + method + "(" + params + "): " + message;
    }
}
