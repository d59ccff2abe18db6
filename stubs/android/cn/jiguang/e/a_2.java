/* Stand-in for JPush/JCore internals PushService calls (obfuscated name; push is a sign-in cloud service not rebuilt): lets it run, does nothing. */
package cn.jiguang.e;

import android.content.Context;

public class a_2 {

    public static void l(Context context) {
    }
}
