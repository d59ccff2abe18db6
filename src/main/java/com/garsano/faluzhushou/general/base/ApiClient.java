package com.garsano.faluzhushou.general.base;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.garsano.faluzhushou.general.utils.HttpUtils;
import com.garsano.faluzhushou.general.utils.LogUtils;
import com.google.gson.Gson;

import okhttp3.RequestBody;

/**
 * Posts a request to the back end (a path relative to ApiConfig.baseUrl) and hands the parsed
 * answer to a {@link ResultCallback} on the main thread.
 */
public class ApiClient {

    private static final String TAG = "ApiClient";

    private static final Gson GSON = new Gson();

    private static final Handler MAIN = new Handler(Looper.getMainLooper());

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
        send(context, path, body, type, true, callback, cls);
    }

    /** Like request, but a second submission of the same call is dropped while one is pending. */
    public void requestWithDialog(Context context, String path, RequestBody body, int type, ResultCallback callback,
                                  Class<? extends BaseEntity> cls) {
        send(context, path, body, type, false, callback, cls);
    }

    private void send(Context context, String path, RequestBody body, int type, boolean repeatable,
                      final ResultCallback callback, final Class<? extends BaseEntity> cls) {
        HttpUtils.post2(context, path, body, type, repeatable, new com.garsano.faluzhushou.general.utils.ResultCallback() {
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
                        callback.onError();
                    }
                });
            }
        });
    }
}
