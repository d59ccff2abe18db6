/* Stand-in for iFlytek's speech SDK (can't be had): told when the recognizer is ready. */
package com.iflytek.cloud;

public interface InitListener {
    void onInit(int code);
}
