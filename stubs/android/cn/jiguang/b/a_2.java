/* Stand-in for JPush/JCore internals PushService calls (obfuscated name; push is a sign-in cloud service not rebuilt): lets it run, does nothing. */
package cn.jiguang.b;

public class a_2 {

    public static String c_3 = "";
}
