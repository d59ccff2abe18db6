/* Stand-in for the runtime-permission helper com.permission.helper (can't be had): checks and requests through ActivityCompat and hands results to a PermissionCallback. */
package com.permission.helper;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;

import java.util.ArrayList;
import java.util.List;

public class PermissionHelper {

    public static boolean hasPermissions(Context context, String... permissions) {
        for (String permission : permissions) {
            if (ActivityCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }

    public static Request withActivity(Activity activity) {
        return new Request(activity, null);
    }

    public static Request withFragment(Fragment fragment) {
        return new Request(null, fragment);
    }

    /**
     * Hands the result to the target if it is a PermissionCallback.
     */
    public static void dispatchResult(Object target, int requestCode, String[] permissions, int[] grantResults) {
        if (target instanceof PermissionCallback) {
            onRequestPermissionsResult(requestCode, permissions, grantResults, (PermissionCallback) target);
        }
    }

    /**
     * onGranted with every permission if all were granted, else onDenied with the refused ones.
     */
    public static void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults, PermissionCallback callback) {
        List<String> granted = new ArrayList<>();
        List<String> denied = new ArrayList<>();
        for (int i = 0; i < permissions.length; i++) {
            if (i < grantResults.length && grantResults[i] == PackageManager.PERMISSION_GRANTED) {
                granted.add(permissions[i]);
            } else {
                denied.add(permissions[i]);
            }
        }
        if (denied.isEmpty()) {
            callback.onGranted(requestCode, granted);
        } else {
            callback.onDenied(requestCode, denied);
        }
    }

    public static class Request {
        private Activity activity;
        private Fragment fragment;
        private int requestCode;
        private String[] permissions;

        Request(Activity activity, Fragment fragment) {
            this.activity = activity;
            this.fragment = fragment;
        }

        public Request requestCode(int requestCode) {
            this.requestCode = requestCode;
            return this;
        }

        public Request permission(String... permissions) {
            this.permissions = permissions;
            return this;
        }

        public void request() {
            if (fragment != null) {
                fragment.requestPermissions(permissions, requestCode);
            } else {
                ActivityCompat.requestPermissions(activity, permissions, requestCode);
            }
        }
    }
}
