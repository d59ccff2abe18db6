/*
 * Collects stateless helpers for toasts, hiding the soft keyboard, version lookup, dp-to-pixel
 * conversion, lenient number and JSON parsing, and web cookie handling. The toast helpers post to
 * the UI thread, so they can be called from any thread. The parse helpers return 0 or "" instead
 * of throwing. The cookie helpers use the imported `CookieManager` and `CookieSyncManager`.
 */
package com.garsano.faluzhushou.general.utils;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.text.TextUtils;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Toast;

import com.tencent.smtt.sdk.CookieManager;
import com.tencent.smtt.sdk.CookieSyncManager;

import org.json.JSONObject;

public class AppUtils {

    /**
     * Empty or null messages are skipped. The toast itself is posted with `runOnUiThread`.
     */
    public static void showToast(final Activity activity, final String msg) {
        if (! TextUtils.isEmpty(msg)) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(activity, msg, Toast.LENGTH_LONG).show();
                }
            });
        }
    }

    public static void showToastResId(final Activity activity, final int resId) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(activity, resId, Toast.LENGTH_LONG).show();
            }
        });
    }

    /**
     * Hides the keyboard only when the activity has a focused view, because that view's window
     * token is what the input method manager needs.
     */
    public static void hideKeyboard(Activity activity) {
        if(activity != null && activity.getCurrentFocus() != null) {
            Context context = activity.getApplicationContext();
            InputMethodManager manager = (InputMethodManager)context.getSystemService(Context.INPUT_METHOD_SERVICE);
            if (manager != null) {
                manager.hideSoftInputFromWindow(activity.getCurrentFocus().getWindowToken(),
                        InputMethodManager.HIDE_NOT_ALWAYS);
            }
        }
    }

    /**
     * Returns "" if the package lookup throws. It may also return null if the package has no
     * `versionName`.
     */
    public static String getAppVersionName(Context context) {
        String versionName = "";
        PackageManager pm = context.getPackageManager();
        try {
            PackageInfo packageInfo  = pm.getPackageInfo(context.getPackageName(), 0);
            versionName = packageInfo.versionName;
        } catch (Exception e) {
        }
        return versionName;
    }

    /**
     * Scales by display density and rounds half away from zero before the cast truncates. At
     * density 3, 1.5 dp gives 4.5 + 0.5 = 5, and -1.5 dp gives -4.5 - 0.5 = -5.
     */
    public static int dpToPx(Context context, double dp) {
        float factor = ScreenUtils.getScreenDensity(context);
        int sign = dp >= 0 ? 1 : -1;
        return (int) ((dp * factor) + 0.5f * sign);
    }

    /**
     * The context must be an Activity. The keyboard is left alone when the window's whole
     * `softInputMode` value equals `SOFT_INPUT_STATE_HIDDEN`, or when nothing has focus.
     */
    public static void hideKeyboardSafe(Context context) {
        InputMethodManager manager = (InputMethodManager)context.getSystemService(Context.INPUT_METHOD_SERVICE);
        Activity activity = (Activity)context;
        if (activity.getWindow().getAttributes().softInputMode != WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN) {
            if (activity.getCurrentFocus() != null) {
                manager.hideSoftInputFromWindow(activity.getCurrentFocus()
                                .getWindowToken(),
                        InputMethodManager.HIDE_NOT_ALWAYS);
            }
        }
    }

    /**
     * Any failure, including null or non-numeric text, returns 0. A real 0 therefore cannot be
     * told apart from bad input.
     */
    public static int parseIntSafe(String number){
        try {
            return Integer.parseInt(number);
        } catch(Exception e) {
            return 0;
        }
    }

    public static long parseLongSafe(String number){
        try {
            return Long.parseLong(number);
        } catch(Exception e) {
            return 0;
        }
    }


    public static double parseDoubleSafe(String number){
        try {
            return Double.parseDouble(number);
        } catch(Exception e) {
            return 0;
        }
    }

    /**
     * Invalid JSON or a missing field gives "". `getString` also returns non-string values, such
     * as numbers, as text.
     */
    public static String getJsonString(String json, String field) {
        String result = "";
        try {
            JSONObject object = new JSONObject(json);
            result = object.getString(field);
        } catch(Exception e) {
            result = "";
        }
        return result;
    }

    /**
     * 清楚cookie
     * @param context
     */
    public static void clearCookies(Context context) {
        // Every cookie is removed, then the sync manager pushes the change to storage.
        CookieSyncManager cookieSyncManager = CookieSyncManager.createInstance(context);
        CookieManager cookieManager = CookieManager.getInstance();
        cookieManager.removeAllCookie();
        cookieSyncManager.sync();
    }

    /**
     * 增加cookie
     * @param context
     * @param url
     */
    public static void syncCookies(Context context, String url) {
        // The stored "cookie" preference value is set on the URL as a cookie named `sid`.
        // `createInstance` runs first so that `CookieSyncManager.getInstance()` has an instance
        // when SDK versions below 21 sync. Newer versions flush through `CookieManager` instead.
        String sid = SharedPreferencesUtil.getString3(context, "cookie");
        CookieSyncManager.createInstance(context);
        CookieManager cookieManager = CookieManager.getInstance();
        cookieManager.setAcceptCookie(true);
        cookieManager.setCookie(url, "sid="+sid);
        if (Build.VERSION.SDK_INT < 21) {
            CookieSyncManager.getInstance().sync();
        } else {
            CookieManager.getInstance().flush();
        }
    }
}
