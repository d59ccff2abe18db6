/* Stand-in for JPush's client interface (can't be had): push is a service not rebuilt here, so an alias is reported as set. */
package cn.jpush.android.api;

import android.content.Context;

public class JPushInterface {

    public static void setAlias(Context context, String alias, TagAliasCallback callback) {
        if (callback != null) {
            callback.gotResult(0, alias, null);
        }
    }
}
