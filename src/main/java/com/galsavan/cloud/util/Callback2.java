package com.galsavan.cloud.util;

/**
 * Title: Callback2</p>
 * Description:可以没有参数的回调接口
 */
public interface Callback2 {
    /**
     * 回调方法。
     */
    void onCallback();
}
