/* Stand-in for JPush/JCore internals PushService calls (obfuscated name; push is a sign-in cloud service not rebuilt): lets it run, does nothing. */
package cn.jiguang.b.d;

import android.content.Context;
import android.os.Bundle;

public class m {

    private static final m INSTANCE = new m();

    public static m a() {
        return INSTANCE;
    }

    /** Handles one command sent to PushService. */
    public void a(Context context, String action, Bundle extras) {
    }
}
