/* Stand-in for the runtime-permission helper's result callback (can't be had). */
package com.permission.helper;

import java.util.List;

public interface PermissionCallback {
    void onGranted(int requestCode, List<String> permissions);

    void onDenied(int requestCode, List<String> permissions);
}
