/*
 * Keeps the application Context and a debug flag in static fields for global use; init rejects a
 * null context and stores getApplicationContext(), and the one-argument form sets debugEnabled,
 * which starts true, to false.
 */
package com.galsavan.cloud.util;

import android.content.Context;

/**
 * 全局的ApplicationContext 上下文管理
 *
 */
public class AppContext {

    public static Context appContext;
    public static boolean debugEnabled = true;

    public static void init(Context context) {
        init(context, false);
    }

    public static void init(Context context, boolean debug) {
        if (context == null) {
            throw new IllegalArgumentException("Context is NULL!");
        } else {
            appContext = context.getApplicationContext();
            debugEnabled = debug;
            org.a.a_2.a(context);
        }
    }

}
