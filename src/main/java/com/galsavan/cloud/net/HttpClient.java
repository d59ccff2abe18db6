/*
 * Sends signed GET and POST requests through one shared OkHttp client and delivers JSON results on
 * the main thread. The static helpers fill a Builder whose request method passes it to
 * requestServer on a lazily created singleton. requestServer routes to generateUrl for query
 * strings, or to postForm and postFile for bodies. Each of these merges the caller's parameters
 * with the fixed ones from getNeedParam and adds an MD5 sign from signParam. Token, sign key and
 * host live on the singleton, and init replaces it, so init must run before setToken, setKey or
 * setHost. Callback moves results to the main looper, parses them and dispatches them.
 */
package com.galsavan.cloud.net;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.v4.util.ArrayMap;
import android.text.TextUtils;
import android.widget.Toast;

import com.jacky.log.Logger;
import com.galsavan.cloud.config.SessionManager;
import com.galsavan.cloud.util.Md5Util;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Cookie;
import okhttp3.CookieJar;
import okhttp3.FormBody;
import okhttp3.HttpUrl;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONObject;

/**
 * 网络请求
 * <br>----------</br><br>
 * example        : <br>
 * HttpClient.get("url, param, callback);<br>
 * <br>----------</br><br>
 */
public final class HttpClient {

    /**
     * Built once per instance in the constructor; every request shares it, and with it its
     * timeouts and in-memory cookie jar.
     */
    private OkHttpClient mClient;
    private static HttpClient mHttpClient;
    /**
     * Null until setToken is called; once set, getNeedParam adds it to each request.
     */
    private String token;   // token
    /**
     * Appended to the end of the sorted parameter string in signParam before hashing, so every
     * sign depends on it.
     */
    private String signKey; // 签名key
    /**
     * Prefix for any URL not starting with http; set by init or setHost, with no trailing slash,
     * so paths need a leading slash.
     */
    private String hostUrl; // 动态host

    /**
     * @param host http://? 是否为测试环境 Release false <br>
     * @param displayLog 是否显示Log
     *           Release false <br>
     *           Debug   true <br>
     */
    public static void init(boolean host, boolean displayLog) {
        // Replaces any existing instance, so a token, sign key, host and cookies set earlier are
        // lost. Call this before the setters. true selects the test-environment base URL, false
        // the other fixed one.
        mHttpClient = new HttpClient(displayLog);
        if (host) {
            mHttpClient.hostUrl = "https://staging.cloud-service.example";
        } else {
            mHttpClient.hostUrl = "https://api.cloud-service.example";
        }

    }

    /**
     * Carries one request's method flag, URL, parameters and optional file into requestServer.
     */
    public static class Builder {
        private String url;
        private Map<String, String> param;
        private File file;
        private boolean get = true;

        public Builder(boolean get, String url, Map<String, String> param) {
            this.get = get;
            this.url = url;
            this.param = param;
        }

        public Builder file(File file) {
            this.file = file;
            return this;
        }

        /**
         * Fails fast on a null or empty URL, then sends through the shared instance, creating it
         * with the non-test host and logging off if init has not run.
         */
        public void request(Callback callback) {
            if (TextUtils.isEmpty(url)) {
                throw new IllegalArgumentException("url is empty...");
            }
            HttpClient.get().requestServer(this, callback);
        }
    }

    /**
     * GET: parameters and sign go into the query string built by generateUrl.
     */
    public static void get(String url, Map<String, String> param, Callback callback) {
        new Builder(true, url, param).request(callback);
    }

    /**
     * Despite the GET flag, a file makes requestServer send a multipart POST to the signed
     * query-string URL.
     */
    public static void get(String url, Map<String, String> param, File file, Callback callback) {
        new Builder(true, url, param).file(file).request(callback);
    }

    /**
     * POST as a form body with the sign as a field; caller parameters override fixed ones of the
     * same name.
     */
    public static void post(String url, Map<String, String> param, Callback callback) {
        new Builder(false, url, param).request(callback);
    }

    /**
     * Multipart POST with the file part plus one text field per parameter; this sign leaves out
     * the token.
     */
    public static void post(String url, Map<String, String> param, File file, Callback callback) {
        new Builder(false, url, param).file(file).request(callback);
    }

    /**
     * Points relative paths at another host, written like the fixed ones (no trailing slash).
     */
    public static void setHost(String host) {
        get().hostUrl = host;
    }

    /**
     * 全局设置token
     */
    public static void setToken(String token) {
        get().token = token;
    }

    /**
     * 全局设置签名Key
     */
    public static void setKey(String key) {
        get().signKey = key;
    }

    /**
     * Lazily builds the singleton with init(false, false) when init has not run yet.
     */
    private static final HttpClient get() {
        if (mHttpClient == null) {
            init(false, false);
        }
        return mHttpClient;
    }

    private HttpClient(boolean debug) {
        final OkHttpClient.Builder builder = new OkHttpClient.Builder();
        builder.addInterceptor(new LoggingInterceptor(debug));
        // 30-second connect, read and write limits. Retry on connection failure is off, so a
        // failed connect goes straight to Callback.onFailure.
        builder.connectTimeout(30L, TimeUnit.SECONDS);
        builder.readTimeout(30L, TimeUnit.SECONDS);
        builder.writeTimeout(30L, TimeUnit.SECONDS);
        builder.retryOnConnectionFailure(false);
        // In-memory cookies keyed by host name only. Each saved list replaces the stored list for
        // that host, so ports and paths share cookies, and all cookies vanish when init rebuilds
        // the client.
        builder.cookieJar(new CookieJar() {
            Map<String, List<Cookie>> cookieStore = new ConcurrentHashMap<>();

            @Override
            public void saveFromResponse(HttpUrl arg0, List<Cookie> cookies) {
                cookieStore.put(arg0.host(), cookies);
            }

            @Override
            public List<Cookie> loadForRequest(HttpUrl arg0) {
                List<Cookie> cookies = cookieStore.get(arg0.host());
                // Unknown hosts get an empty list rather than null.
                return cookies == null ? new ArrayList<Cookie>() : cookies;
            }
        });
        this.mClient = builder.build();
    }

    /**
     * Every field added to the form also goes into the sorted sign map, so the sign covers the
     * fields sent, apart from values signParam skips as empty. signParam gets true here, so the
     * token stays in the signed text.
     */
    private void postForm(String url, Map<String, String> param, Callback callback) {
        FormBody.Builder form = new FormBody.Builder();
        TreeMap<String, String> sign = new TreeMap<>();
        if (param != null) {
            Set<Map.Entry<String, String>> set = param.entrySet();
            for (Iterator<Map.Entry<String, String>> iterator = set.iterator(); iterator.hasNext(); ) {
                Map.Entry<String, String> entry = iterator.next();
                String k = entry.getKey();
                String v = entry.getValue();
                form.add(k, v);
                sign.put(k, v);
            }
        }

        Set<Map.Entry<String, String>> set = getNeedParam().entrySet();
        for (Iterator<Map.Entry<String, String>> iterator = set.iterator(); iterator.hasNext(); ) {
            Map.Entry<String, String> entry = iterator.next();
            String k = entry.getKey();
            // The caller's value wins: a fixed parameter is added only when param lacks that key.
            // For example, passing version=v_3 sends v_3 once, not both values.
            if (param != null && param.containsKey(k)) {
                continue;
            }
            String v = entry.getValue();
            form.add(k, v);
            sign.put(k, v);
        }
        // The sign field is added after hashing and is not part of the signed string.
        form.add("sign", signParam(sign, true));
        Request request = getRequestBuilder().post(form.build()).url(getUrl(url)).build();
        mClient.newCall(request).enqueue(callback);
    }

    private void postFile(String url, Map<String, String> param, File file, Callback callback) {
        // The file part is never signed; only the text fields are.
        MultipartBody.Builder requestBody = new MultipartBody.Builder().setType(MultipartBody.FORM)
                .addFormDataPart("file", file.getName(),
                        RequestBody.create(MediaType.parse("multipart/form-data"), file));
        TreeMap<String, String> sign = new TreeMap<>();
        if (param != null) {
            Set<Map.Entry<String, String>> set = param.entrySet();
            for (Iterator<Map.Entry<String, String>> iterator = set.iterator(); iterator.hasNext(); ) {
                Map.Entry<String, String> entry = iterator.next();
                String k = entry.getKey();
                String v = entry.getValue();
                requestBody.addFormDataPart(k, v);
                sign.put(k, v);
            }
        }

        Set<Map.Entry<String, String>> set = getNeedParam().entrySet();
        for (Iterator<Map.Entry<String, String>> iterator = set.iterator(); iterator.hasNext(); ) {
            Map.Entry<String, String> entry = iterator.next();
            String k = entry.getKey();
            String v = entry.getValue();
            if (param != null && param.containsKey(k)) {
                continue;
            }
            requestBody.addFormDataPart(k, v);
            sign.put(k, v);
        }
        // false removes token from the sign map only after the fields are built, so the token
        // field is still sent but is not signed.
        requestBody.addFormDataPart("sign", signParam(sign, false));
        Request request = getRequestBuilder().post(requestBody.build()).url(getUrl(url)).build();
        mClient.newCall(request).enqueue(callback);
    }

    /**
     * 获取需要的参数 包括 [token, appType, version, deviceType, signTime]
     */
    private Map<String, String> getNeedParam() {
        // Built fresh for each request, so signTime is the call's local time as a 14-digit
        // yyyyMMddHHmmss stamp in the device's default time zone. Iteration follows ArrayMap's own
        // order, not insertion order. The sign is unaffected because signParam sorts by key.
        Map<String, String> param = new ArrayMap<>();
        SimpleDateFormat df = new SimpleDateFormat("yyyyMMddHHmmss", Locale.US);
        String signTime = df.format(new Date());
        param.put("appType", String.valueOf(301));
        param.put("version", "v_2.0");
        param.put("deviceType", String.valueOf(8));
        param.put("signTime", signTime);
        // token appears only after setToken with a non-null value.
        if (token != null) {
            param.put("token", token);
        }
        return param;
    }

    /**
     * Joins the entries that have non-empty values, in key order, as k=v pairs separated by &. It
     * appends signKey directly after the last value and returns Md5Util's hash in upper case.
     * Example: {a=1, b=, c=3} with key K hashes the text a=1&c=3K. When removing the token it
     * changes the map it was given.
     */
    private String signParam(TreeMap<String, String> sign, boolean callback) {
        if (!callback) {
            sign.remove("token");
        }
        StringBuilder sb = new StringBuilder();
        Set<Map.Entry<String, String>> set = sign.entrySet();
        for (Iterator<Map.Entry<String, String>> iterator = set.iterator(); iterator.hasNext(); ) {
            Map.Entry<String, String> entry = iterator.next();
            if (entry.getValue() == null || entry.getValue().length() == 0) {
                continue;
            }
            // Each pair starts with &; substring(1) below drops the first one.
            sb.append('&');
            sb.append(entry.getKey());
            sb.append('=');
            sb.append(entry.getValue());
        }
        sb.append(this.signKey);
        String md5 = Md5Util.md5(sb.substring(1));
        return md5.toUpperCase();
    }

    /**
     * Connection: close asks for the connection to end after each response, so connections are not
     * kept alive between requests.
     */
    private Request.Builder getRequestBuilder() {
        return new Request.Builder().addHeader("Connection", "close");
    }

    /**
     * Routes by method flag and file. A GET without a file sends the signed URL with the token
     * signed. A GET with a file posts a file-only multipart body to that URL, with the token left
     * out of the sign. A POST goes to postForm or postFile.
     */
    private void requestServer(Builder client, Callback callback) {
        if (client.get) {
            // The last argument is true only when there is no file, which decides whether
            // signParam keeps the token.
            String url = generateUrl(client.url, client.param, client.file == null);

            if (client.file == null) {
                Request request = getRequestBuilder().url(url).build();
                mClient.newCall(request).enqueue(callback);
            } else {
                final MultipartBody.Builder requestBody = new MultipartBody.Builder().setType(MultipartBody.FORM)
                        .addFormDataPart("file", client.file.getName(),
                                RequestBody.create(MediaType.parse("multipart/form-data"), client.file));
                Request request = getRequestBuilder().post(requestBody.build()).url(url).build();
                mClient.newCall(request).enqueue(callback);
            }
        } else {
            if (client.file == null) {
                postForm(client.url, client.param, callback);
            } else {
                postFile(client.url, client.param, client.file, callback);
            }
        }
    }

    /**
     * Builds the base URL plus query string. Example: url /user/info, param {id=7}, no token. The
     * text starts &id=7&appType=301…, the first & becomes ?, hostUrl is prefixed, and &sign=… is
     * appended. Values go in as given, with no URL encoding, so they must already be query-safe.
     */
    private String generateUrl(String url, Map<String, String> param, boolean callback) {
        TreeMap<String, String> sign = new TreeMap<>();
        StringBuilder stringBuilder = new StringBuilder();
        if (param != null) {
            Set<Map.Entry<String, String>> set = param.entrySet();
            for (Iterator<Map.Entry<String, String>> iterator = set.iterator(); iterator.hasNext(); ) {
                Map.Entry<String, String> entry = iterator.next();
                String k = entry.getKey();
                String v = entry.getValue();
                if (v == null) {
                    continue; // signParam leaves it out too
                }
                // An empty string is still written as k= here, while signParam skips it, so that
                // pair is sent but not signed.
                stringBuilder.append('&');
                stringBuilder.append(k);
                stringBuilder.append('=');
                stringBuilder.append(v);
                sign.put(k, v);
            }
        }

        Set<Map.Entry<String, String>> set = getNeedParam().entrySet();
        for (Iterator<Map.Entry<String, String>> iterator = set.iterator(); iterator.hasNext(); ) {
            Map.Entry<String, String> entry = iterator.next();
            String k = entry.getKey();
            String v = entry.getValue();
            if (param != null && param.containsKey(k)) {
                continue;
            }
            stringBuilder.append('&');
            stringBuilder.append(k);
            stringBuilder.append('=');
            stringBuilder.append(v);
            sign.put(k, v);
        }
        // When url already holds a query, the leading & joins the new pairs to it; otherwise it
        // becomes the ?. The check runs on the raw url, before getUrl adds the host.
        if (!url.contains("?")) {
            stringBuilder.replace(0, 1, "?");
        }
        stringBuilder.insert(0, getUrl(url));
        stringBuilder.append("&sign=").append(signParam(sign, callback));
        return stringBuilder.toString();
    }

    /**
     * Anything starting with http, https included, is used unchanged. Other paths get hostUrl
     * prepended with no slash added.
     */
    private String getUrl(String url) {
        if (url.startsWith("http")) {
            return url;
        }
        return hostUrl + url;
    }

    /**
     * Adapts OkHttp's background callbacks to main-thread hooks. Results are posted to a Handler
     * as message 0 (body text) or 1 (error text). Subclasses implement onResponse(JSONObject) and
     * may override onMsg, onMsgData and onFinish.
     */
    public static abstract class Callback implements okhttp3.Callback {
        /**
         * Bound to the main looper, so the hooks called from handleMessage run on the UI thread.
         */
        private Handler handler = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                String data = msg.obj == null ? null : msg.obj.toString();
                switch (msg.what) {
                    case 0: // Success
                        try {
                            JSONObject json = new JSONObject(data);
                            // Accepts either envelope: returnCode when present and non-null, else
                            // resultCode. Example: {"resultCode":"0"} reads 0 and succeeds. A
                            // missing code reads as an empty string and goes to onMsgData.
                            String key = json.isNull("returnCode") ? "resultCode" : "returnCode";
                            String code = json.optString(key);  // Code
                            if ("E00000".equals(code) || "0".equals(code)) {    // Success
                                onResponse(json);
                            } else { // Announcement or Error
                                // Same fallback for the text: message, else resultDesc. If both
                                // are missing the text is empty, and showToast then shows nothing.
                                key = json.isNull("message") ? "resultDesc" : "message";
                                String errorMsg = json.optString(key);  // Msg
                                onMsgData(code, errorMsg, json);
                            }
                        } catch (Exception e) {
                            // Parse errors and exceptions thrown by onResponse(json) both end
                            // here. They are reported directly, so onFinish runs only once.
                            Logger.error(e);
                            onMsg("-99999", e.getMessage());
                        }
                        // Runs after success, a server message or a local exception alike.
                        onFinish();
                        break;
                    case 1: // Error
                        // Transport failure or unreadable body. The text is the exception message,
                        // which can be null.
                        onMsg("-99999", data);
                        onFinish();
                        break;
                }
            }
        };

        @Override
        public final void onFailure(Call call, IOException e) {
            failure(e);
        }

        /**
         * Runs on an OkHttp thread and only posts to the handler. An override that does not call
         * this stops onMsg and onFinish for failures.
         */
        protected void failure(Exception exception) {
            handler.obtainMessage(1, exception.getMessage()).sendToTarget();
            Logger.error(exception);
        }

        @Override
        public final void onResponse(Call call, Response response) throws IOException {
            String data;
            try {
                // Reading the whole body here, off the main thread, keeps network reads out of
                // handleMessage.
                data = response.body().string();
            } catch (IOException e) {
                failure(e);
                return;
            }
            handler.obtainMessage(0, data).sendToTarget();
        }

        /**
         * Called on the main thread only when the code is E00000 or 0.
         */
        public abstract void onResponse(JSONObject json);

        /** Error or Announcement info */
        public void onMsg(String code, String msg) {
            showToast(msg);
        }

        /** Error or Announcement info */
        public void onMsgData(String code, String msg, JSONObject json) {
            onMsg(code, msg);
        }

        /**
         * Shows nothing when there is no current activity, when it is finishing, or when msg is
         * null or empty.
         */
        private void showToast(String msg) {
            if (SessionManager.getInstance().getCurrentActivity() != null
                    && !SessionManager.getInstance().getCurrentActivity().isFinishing()
                    && !TextUtils.isEmpty(msg)) {
                Toast.makeText(SessionManager.getInstance().getCurrentActivity(), msg, Toast.LENGTH_LONG).show();
            }
        }

        /**
         * Empty by default; called once after each result or error message the handler handles.
         */
        public void onFinish() {
        }
    }

}
