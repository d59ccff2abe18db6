/* Stand-in for JPush/JCore internals PushService calls (obfuscated name; push is a sign-in cloud service not rebuilt): lets it run, does nothing. */
package cn.jiguang.api;

import android.content.Context;

public class JCoreInterface {

    /** Always ready: there is no core to start. */
    public static boolean init(Context context, boolean withReport) {
        return true;
    }
}
