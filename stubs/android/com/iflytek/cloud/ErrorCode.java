/* Stand-in for iFlytek's speech SDK (can't be had): its result codes as called. */
package com.iflytek.cloud;

public class ErrorCode {
    public static final int SUCCESS = 0;
}
