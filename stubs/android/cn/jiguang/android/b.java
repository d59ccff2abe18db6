/* Stand-in for JPush/JCore internals PushService calls (obfuscated name; push is a sign-in cloud service not rebuilt): lets it run, does nothing. */
package cn.jiguang.android;

import android.os.Binder;

/** The binder PushService hands out on bind. */
public class b extends Binder {
}
