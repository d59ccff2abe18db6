/* Stand-in for JPush/JCore internals PushService calls (obfuscated name; push is a sign-in cloud service not rebuilt): lets it run, does nothing. */
package cn.jiguang.e;

import android.content.Context;

public class n {

    public static void a(Context context, long delay) {
    }
}
