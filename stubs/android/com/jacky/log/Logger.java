/*
 * Stand-in for the com.jacky log library (outside code that can't be had): writes its messages to
 * Android's log, joined by spaces, under one tag.
 */
package com.jacky.log;

import android.content.Context;
import android.util.Log;

public class Logger {
    private static final String TAG = "Logger";
    private static int level = Log.VERBOSE;

    public static void setLogLevel(int logLevel) {
        level = logLevel;
    }

    public static void register(Context context) {
    }

    public static void d(Object... messages) {
        print(Log.DEBUG, messages);
    }

    public static void debug(Object... messages) {
        print(Log.DEBUG, messages);
    }

    public static void info(Object... messages) {
        print(Log.INFO, messages);
    }

    public static void log(Object... messages) {
        print(Log.VERBOSE, messages);
    }

    public static void record(Object... messages) {
        print(Log.WARN, messages);
    }

    public static void error(Throwable e) {
        if (level <= Log.ERROR) {
            Log.e(TAG, String.valueOf(e), e);
        }
    }

    private static void print(int priority, Object... messages) {
        if (priority < level) {
            return;
        }
        StringBuilder text = new StringBuilder();
        for (Object message : messages) {
            if (text.length() > 0) {
                text.append(' ');
            }
            text.append(message);
        }
        Log.println(priority, TAG, text.toString());
    }
}
