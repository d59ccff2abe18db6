package com.garsano.faluzhushou.general.base;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.garsano.faluzhushou.general.utils.HttpUtils;
import com.garsano.faluzhushou.general.utils.LogUtils;
import com.google.gson.Gson;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.HashSet;
import java.util.Set;

import okhttp3.MultipartBody;
import okhttp3.RequestBody;
import okio.Buffer;

/**
 * Posts a request to the back end (a path relative to ApiConfig.baseUrl) and hands the parsed
 * answer to a {@link ResultCallback} on the main thread.
 */
public class ApiClient {

    private static final String TAG = "ApiClient";

    private static final Gson GSON = new Gson();

    private static final Handler MAIN = new Handler(Looper.getMainLooper());

    /** The calls of requestWithDialog that are not answered yet: each path with what its body sends. */
    private static final Set<String> PENDING = new HashSet<>();

    public interface ResultCallback {
        /** The back end answered with success; data is the parsed entity. */
        void onSuccess(int code, String msg, Object data);

        /** The back end answered with a failure, or with something that can't be read. */
        void onFailure(int code, String msg, Object data);

        /** The request did not reach the back end. */
        void onError();
    }

    /**
     * @param type 1 shows the loading dialog while the request runs
     */
    public void request(Context context, String path, RequestBody body, int type, ResultCallback callback,
                        Class<? extends BaseEntity> cls) {
        send(context, path, body, type, null, callback, cls);
    }

    /**
     * Like request, but a second submission of the same call (the same path and body) is dropped
     * while one is pending; a call with another body goes on.
     */
    public void requestWithDialog(Context context, String path, RequestBody body, int type, ResultCallback callback,
                                  Class<? extends BaseEntity> cls) {
        String call = path + '\n' + sent(body);
        if (PENDING.add(call)) {
            send(context, path, body, type, call, callback, cls);
        }
    }

    /** The bytes the body sends, a multipart's boundary (new for each body) left out. */
    private static String sent(RequestBody body) {
        Buffer buffer = new Buffer();
        try {
            body.writeTo(buffer);
        } catch (IOException e) {
            return String.valueOf(e);
        }
        String sent = buffer.readString(StandardCharsets.ISO_8859_1);
        return body instanceof MultipartBody ? sent.replace(((MultipartBody) body).boundary(), "") : sent;
    }

    private void send(Context context, String path, RequestBody body, int type, final String call,
                      final ResultCallback callback, final Class<? extends BaseEntity> cls) {
        HttpUtils.post2(context, path, body, type, true, new com.garsano.faluzhushou.general.utils.ResultCallback() {
            @Override
            public void onSuccess(String result) {
                BaseEntity entity = null;
                try {
                    entity = GSON.fromJson(result, cls);
                } catch (RuntimeException e) {
                    LogUtils.logError(TAG, "unreadable answer: " + result);
                }
                final BaseEntity parsed = entity;
                MAIN.post(new Runnable() {
                    @Override
                    public void run() {
                        PENDING.remove(call);
                        if (parsed == null) {
                            callback.onFailure(-1, "数据解析失败", null);
                        } else if (parsed.isSuccess()) {
                            callback.onSuccess(parsed.getCode(), parsed.getMsg(), parsed);
                        } else {
                            callback.onFailure(parsed.getCode(), parsed.getMsg(), parsed);
                        }
                    }
                });
            }

            @Override
            public void onFailure() {
                MAIN.post(new Runnable() {
                    @Override
                    public void run() {
                        PENDING.remove(call);
                        callback.onError();
                    }
                });
            }
        });
    }
}
