/* Stand-in for the com.jacky log library's debug print (can't be had): writes to Android's log. */
package com.jacky.log;

import android.util.Log;

public class DebugLog {

    private static final String TAG = "DebugLog";

    public static void print(String msg, int value) {
        Log.d(TAG, msg + value);
    }
}
