/*
 * Two-method callback that HttpUtils calls with the response body text on success, or with no
 * argument on failure.
 */
package com.garsano.faluzhushou.general.utils;

/**
 *   OkHttp 结果回调
 */
public abstract class ResultCallback {

    public abstract void onSuccess(String result);

    public abstract void onFailure();
}
