/*
 * Sends form-style POST requests and ranged downloads through a single static OkHttpClient. That
 * client is built the first time an HttpUtils is constructed; it saves any accessToken response
 * header into preferences and keeps cookies in a SharedPrefsCookieJar. post2 resolves the URL and
 * checks connectivity. enqueueRequest records the call in a shared pending list, which can refuse
 * a duplicate URL, and executeRequest sends it, optionally showing a loading dialog. Both OkHttp
 * outcomes dismiss the dialog, remove the pending entry and call the caller's ResultCallback.
 */
package com.garsano.faluzhushou.general.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.text.TextUtils;
import android.util.Log;

import com.jacky.log.Logger;
import com.garsano.faluzhushou.App;
import com.garsano.faluzhushou.general.cookie.SharedPrefsCookieJar;
import com.garsano.faluzhushou.general.dialog.LoadingDialog;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * 封装OkHttpUtils 调用方法
 */
public class HttpUtils {
    private static final String TAG = "com.garsano.faluzhushou.general.utils.o";

    /**
     * Requests sent but not yet answered; used to detect a duplicate URL and shared across
     * threads, hence the synchronized wrapper.
     */
    private static List<PendingRequest> pendingRequests = Collections.synchronizedList(new ArrayList<PendingRequest>());
    /**
     * Assigned only in the constructor, so download and executeRequest need an instance to have
     * been created first.
     */
    private static OkHttpClient httpClient;
    public static String defaultMediaType = "application/octet-stream";

    private static HttpUtils instance;

    private static Context appContext = null;

    public static HttpUtils getInstance() {
        if (instance == null) {
            instance = new HttpUtils();
        }
        return instance;
    }

    /**
     * 发送 POST 请求
     *
     * @param repeatable 是否可以重复提交
     */
    public static void post2(final Context aContext, final String aUrl, final RequestBody aBody, final int type, boolean repeatable, final ResultCallback aResultCallback) {
        if (null == aContext) {
            Log.e(TAG, "aContext is null");
        } else {
            // Set before getInstance below, so when post2 makes the first instance, the cookie jar
            // receives this caller's context.
            appContext = aContext;
        }
        if (null == instance) {
            getInstance();
        }
        boolean netOK = isNetworkAvailable(aContext);
        if (netOK) {
            String url = ApiConfig.baseUrl + aUrl;
            Log.e("1111", url);
            // A path such as "user/info" is appended to ApiConfig.baseUrl, while a value starting
            // with "http" is used unchanged.
            if (aUrl.startsWith("http")) {
                url = aUrl;
            }
            LogUtils.logError(TAG, url);
            enqueueRequest(aContext, url, aBody, type, repeatable, aResultCallback);
        } else {
            LogUtils.logError(TAG, "network error");
            Log.e("1111", "network error");

            // 隐藏 处理中...
            LoadingDialog.getInstance().dismiss();

            // With no network the callback fails at once and the request never enters the pending
            // list.
            aResultCallback.onFailure();
        }
    }

    /**
     * 将请求添加到队列
     */
    public static void enqueueRequest(Context context, String aUrl, RequestBody aBody, int type, boolean repeatable, ResultCallback aResultCallback) {
        PendingRequest request;
        synchronized (pendingRequests) {
            // A non-repeatable request whose URL matches any in-flight one is dropped with no
            // callback at all. Repeatable requests skip this check but are still added, so they
            // can block later non-repeatable calls to the same URL.
            if (!repeatable && pendingRequests != null && pendingRequests.size() > 0) {
                for (PendingRequest pending : pendingRequests) {
                    if (aUrl.equals(pending.url)) {
                        // 重复提交
                        return;
                    }
                }
            }

            // Creating an inner-class object needs a non-null instance; post2 makes sure of this,
            // but direct callers must too.
            request = instance.new PendingRequest();
            request.url = aUrl;
            request.body = aBody;
            request.callback = aResultCallback;
            request.type = type;
            request.context = context;
            pendingRequests.add(request);
        }

        executeRequest(request);
    }

    /**
     * 发送请求
     *
     * @param pendingRequest
     */
    private static void executeRequest(final PendingRequest pendingRequest) {
        // 加载等待框
        if (pendingRequest.type == 1) {
            // Only type 1 shows the dialog, and it uses appContext, the last context passed to
            // post2, rather than the request's own context.
            LoadingDialog.getInstance().show(appContext);
        }

        Request request = new Request.Builder().url(pendingRequest.url).post(pendingRequest.body).build();

        // OkHttp runs these callbacks on its worker threads, not the main thread, so
        // ResultCallback implementations run off the UI thread.
        httpClient.newCall(request).enqueue(new Callback() {

            @Override
            public void onFailure(Call call, IOException e) {
                LogUtils.logError(TAG, "onFailure" + e.toString());

                if (pendingRequests.contains(pendingRequest)) {
                    pendingRequests.remove(pendingRequest);
                }

                LoadingDialog.getInstance().dismiss();

                pendingRequest.callback.onFailure();
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                LoadingDialog.getInstance().dismiss();

                try {
                    // Every HTTP status, including error codes, reaches onSuccess with the body
                    // text; the finally block removes the entry even if onSuccess throws.
                    pendingRequest.callback.onSuccess(response.body().string());
                } finally {
                    pendingRequests.remove(pendingRequest);
                }
            }
        });
    }

    // 封装请求的Bean
    public class PendingRequest {

        public String url;

        public RequestBody body;

        public int type;

        public Context context;

        public ResultCallback callback;
    }

    /**
     * Each construction replaces the static client, so creating HttpUtils directly discards the
     * previous client's configuration.
     */
    public HttpUtils() {

        OkHttpClient.Builder builder = new OkHttpClient.Builder();

        // 保存响应头中的 accessToken
        builder.addNetworkInterceptor(new Interceptor() {
            @Override
            public Response intercept(Chain chain) throws IOException {
                Response response = chain.proceed(chain.request());

                // As a network interceptor it sees each real network response, and it stores a
                // non-empty token under the key "token", where download reads it back.
                String accessToken = response.header("accessToken");
                if (!TextUtils.isEmpty(accessToken)) {
                    SharedPreferencesUtil.putString(App.getInstance(), "token", accessToken);
                }

                return response;
            }
        });

        builder.connectTimeout(30, TimeUnit.SECONDS);
        builder.readTimeout(30, TimeUnit.SECONDS);
        builder.writeTimeout(30, TimeUnit.SECONDS);
        // A failed connection is not retried automatically and goes straight to onFailure.
        builder.retryOnConnectionFailure(false);

        builder.cookieJar(new SharedPrefsCookieJar(appContext));

        httpClient = builder.build();

    }

    /**
     * 检测网络状况
     *
     * @param context
     * @return 有网络连接返回true，否则返回false
     */
    public static boolean isNetworkAvailable(Context context) {
        // Returns false for a null context, for no active network, or when any exception is
        // thrown; a network that is still connecting counts as available.
        boolean isNetWorkAvailable = false;
        try {
            if (context != null) {
                ConnectivityManager manager = (ConnectivityManager) context
                        .getSystemService(Context.CONNECTIVITY_SERVICE);
                NetworkInfo networkInfo = manager.getActiveNetworkInfo();
                if (networkInfo != null) {
                    isNetWorkAvailable = networkInfo.isConnectedOrConnecting();
                }
            }
        } catch (Exception e) {
            Log.e(TAG, e.toString());
        }
        return isNetWorkAvailable;
    }

    /**
     * Needs httpClient to exist already. A downloader reporting 1024 bytes received sends the
     * header "Range: bytes=1024-", so the transfer resumes from there.
     */
    public static void download(String newurl, String key, FileDownloader downloader) {
        if (!newurl.startsWith("http")) {
            newurl = ApiConfig.baseUrl + newurl;
        }
        Logger.log(newurl);
        String token = SharedPreferencesUtil.getString3(App.getInstance(), "token");
        Request request = new Request.Builder()
                .url(newurl)
                .post(new FormBody.Builder().add("key", key).build())
                .addHeader("Range", "bytes=" + downloader.getDownloadedLength() + "-")// Range 头域可以请求实体的一个或者多个子范围，用于断点续传
                .addHeader("accessToken", token)
                .build();
        Call call = httpClient.newCall(request);
        call.enqueue(downloader);
    }
}
