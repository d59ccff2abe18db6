/*
 * Reads the active network from ConnectivityManager and reports whether it is connected and
 * whether it is Wi-Fi or mobile data. getNetworkType is the only classifier, and isWifi builds on
 * it. isNetworkAvailable shares the same lookup of the active network.
 */
package com.galsavan.cloud.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * 网络状态工具类
 */
public class NetworkUtil {

    /** No connection, or one of a kind told apart neither as Wi-Fi nor as mobile data. */
    public static final int NETWORK_UNKNOWN = 0;
    public static final int NETWORK_MOBILE = 1;
    public static final int NETWORK_WIFI = 3;

    private NetworkUtil() {
    }

    private static NetworkInfo activeNetwork(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // A missing service is treated like having no active network. Callers then report unknown
        // or not connected instead of failing.
        return manager == null ? null : manager.getActiveNetworkInfo();
    }

    public static boolean isNetworkAvailable(Context context) {
        NetworkInfo info = activeNetwork(context);
        return info != null && info.isConnected();
    }

    public static boolean isWifi(Context context) {
        return getNetworkType(context) == NETWORK_WIFI;
    }

    /**
     * NETWORK_WIFI (3), NETWORK_MOBILE (1) or NETWORK_UNKNOWN (0).
     */
    public static int getNetworkType(Context context) {
        NetworkInfo info = activeNetwork(context);
        // An active network that is still connecting counts as no connection, as does the lack of
        // any active network.
        if (info == null || !info.isConnected()) {
            return NETWORK_UNKNOWN;
        }
        switch (info.getType()) {
            case ConnectivityManager.TYPE_WIFI:
                return NETWORK_WIFI;
            case ConnectivityManager.TYPE_MOBILE:
                return NETWORK_MOBILE;
            default:
                return NETWORK_UNKNOWN;
        }
    }
}
