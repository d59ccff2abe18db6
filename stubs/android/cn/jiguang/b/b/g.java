/* Stand-in for JPush/JCore internals PushService calls (obfuscated name; push is a sign-in cloud service not rebuilt): lets it run, does nothing. */
package cn.jiguang.b.b;

import java.util.concurrent.atomic.AtomicBoolean;

public class g {

    public static final AtomicBoolean a = new AtomicBoolean();
}
