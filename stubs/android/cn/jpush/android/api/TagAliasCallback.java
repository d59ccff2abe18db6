/* Stand-in for JPush's alias callback (can't be had): code 0 is success. */
package cn.jpush.android.api;

import java.util.Set;

public interface TagAliasCallback {
    void gotResult(int code, String alias, Set<String> tags);
}
