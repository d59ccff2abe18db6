/* Stand-in for JPush/JCore internals PushService calls (obfuscated name; push is a sign-in cloud service not rebuilt): lets it run, does nothing. */
package cn.jiguang.b.b;

import android.app.Service;
import android.content.Context;

public class e {

    private static final e INSTANCE = new e();

    public static e a() {
        return INSTANCE;
    }

    public void a(Context context) {
    }

    public void a(Service service) {
    }

    public void c() {
    }
}
