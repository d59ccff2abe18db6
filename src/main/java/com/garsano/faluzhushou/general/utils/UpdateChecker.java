/*
 * Checks a server for a newer app version on a background thread and reports the result in dialogs
 * posted to a main-thread Handler. checkUpdate starts the thread, fetchVersionInfo downloads and
 * parses the version JSON into fields, and compareVersions decides between the update dialog and
 * the up-to-date message. Handler codes link the two threads: 1 and 2 bracket the request with a
 * progress dialog, 3 reports a failed fetch, 4 an available update and 5 an up-to-date app. In
 * silent mode codes 1, 3 and 5 show nothing, so only an available update is shown. The context
 * must be an Activity, because the handler casts it to check isFinishing.
 */
package com.garsano.faluzhushou.general.utils;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;

import com.garsano.faluzhushou.R;
import com.garsano.faluzhushou.general.dialog.MessageDialog;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.math.BigInteger;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONObject;

public class UpdateChecker {

    private ProgressDialog progressDialog = null;
    /**
     * When true, no progress dialog is shown and failed or up-to-date results stay quiet; only an
     * available update still opens a dialog.
     */
    private boolean silent = false;
    private Context context;
    /**
     * Written by the worker thread in fetchVersionInfo and read on the main thread when message 4
     * builds the update dialog.
     */
    private String latestVersion = "0";
    private String downloadUrl = "";
    private String updateDetail = "";
    private boolean forceUpdate = false;
    private DialogHelper updateDialog;
    /**
     * Shows and dismisses the dialogs of the update check on the main thread.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Code 1 is still sent in silent mode, but it is ignored here; code 2 always dismisses
            // whatever dialog exists.
            if (msg.what == 1 && !silent) {
                progressDialog = new ProgressDialog(context);
                progressDialog.setTitle(context.getString(R.string.update_querying));
                progressDialog.setMessage(context.getString(R.string.update_waiting));
                progressDialog.show();
            } else if (msg.what == 2) {
                if (progressDialog != null) {
                    progressDialog.dismiss();
                    progressDialog = null;
                }
            } else if (msg.what == 3) {
                // No dialog is shown once the Activity is finishing, because the window it would
                // attach to is going away.
                if (!((Activity) context).isFinishing()) {
                    String message = context.getString(R.string.update_err_noupdateinfo);
                    new MessageDialog(context, message, "").showDialog();
                }
            } else if (msg.what == 4) {
                if (!((Activity) context).isFinishing())
                    showUpdateDialog();
            } else if (msg.what == 5) {
                if (!((Activity) context).isFinishing())
                    showNoUpdateDialog();
            }
        }
    };

    public UpdateChecker(Context context, boolean silent) {
        this.context = context;
        this.silent = silent;
        updateDialog = new DialogHelper(context);
    }

    public void checkUpdate() {
        //直接开启新线程 去检查是否更新
        new Thread() {
            @Override
            public void run() {
                // A false result means the request or the JSON parsing threw, and no version
                // comparison is made.
                if (fetchVersionInfo()) {
                    // Version names are compared part by part, numerically where both parts are digits.
                    if (compareVersions(AppUtils.getAppVersionName(context), latestVersion) < 0) {
                        //当前app version 小于 latestVersion 更新
                        handler.sendEmptyMessage(4);
                    } else {
                        if (!silent)
                            handler.sendEmptyMessage(5);
                    }
                } else {
                    if (!silent)
                        handler.sendEmptyMessage(3);
                }
            }
        }.start();
    }

    /**
     * Example: "1.10" against "1.9" gives 0 for the first parts, then BigInteger 10 against 9
     * gives a positive result, whereas a String compare would put "10" before "9". A missing part
     * counts as "0", so "1.2" equals "1.2.0". A part such as "2a" falls back to String.compareTo.
     * BigInteger keeps very long digit runs from overflowing.
     */
    private static int compareVersions(String a, String b) {
        String[] pa = a.split("\\.");
        String[] pb = b.split("\\.");
        for (int i = 0; i < Math.max(pa.length, pb.length); i++) {
            String x = i < pa.length ? pa[i] : "0";
            String y = i < pb.length ? pb[i] : "0";
            int c = (x.matches("\\d+") && y.matches("\\d+"))
                    ? new BigInteger(x).compareTo(new BigInteger(y)) : x.compareTo(y);
            if (c != 0) return c;
        }
        return 0;
    }

    private void showNoUpdateDialog() {
        String message = context.getString(R.string.update_noneedupdate);
        new MessageDialog(context, message, "").showDialog();
    }

    private void showUpdateDialog() {
        // A generic new-version text is used when the server sent no detail.
        updateDialog.showUpdateDialog(TextUtils.isEmpty(updateDetail) ? context.getString(R.string.update_newversion) : updateDetail, downloadUrl, forceUpdate).show();
    }

    /**
     * Code 1 is sent before the request and code 2 after it on every path, since every exception
     * is caught here, so the progress dialog is always dismissed. The response's "data" value is
     * parsed as an object. optString returns "" for a missing key, so missing fields leave empty
     * strings rather than throwing.
     */
    private boolean fetchVersionInfo() {
        boolean fetched = true;
        try {
            handler.sendEmptyMessage(1);
            String result = readUrl(ApiConfig.baseUrl + "appVersion/get-current-version?devType=ANDROID");
            Log.e("1111",result);
            JSONObject obj = new JSONObject(AppUtils.getJsonString(result, "data"));
            latestVersion = obj.optString("version");
            downloadUrl = obj.optString("url");
            forceUpdate = obj.optBoolean("forceUpdate", false);
            updateDetail = obj.optString("detail");
        } catch (Exception e) {
            fetched = false;
            if (downloadUrl.equals("")) {
                latestVersion = "0";
                downloadUrl = "";
            }
        }
        handler.sendEmptyMessage(2);
        return fetched;
    }


    /**
     * Performs a GET with a 10 s connect timeout and a 15 s read timeout, and decodes the body as
     * UTF-8 one line at a time, adding a newline after each line. A timeout or an HTTP error
     * status makes HttpURLConnection throw, and the finally block still disconnects.
     */
    private String readUrl(String urlString) throws Exception {
        BufferedReader reader = null;
        StringBuilder sb = new StringBuilder();
        // 创建URL
        URL url = new URL(urlString);
        // 创建HttpURLConnection
        HttpURLConnection conn = (HttpURLConnection) url.openConnection();
        try {

        conn.setConnectTimeout(10 * 1000);

        conn.setReadTimeout(15 * 1000);
        conn.setRequestMethod("GET");
        reader = new BufferedReader(new InputStreamReader(
                conn.getInputStream(), "UTF-8"), 8192);
        String line = null;
        // 读取返回信息
        while ((line = reader.readLine()) != null) {
            sb.append(line + "\n");
        }
        reader.close();
        return sb.toString();
        } finally {
            if (reader != null) reader.close();
            conn.disconnect();
        }
    }

}
