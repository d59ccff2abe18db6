/* Stand-in for Tencent LiteAV's log (can't be had): the pusher stand-in logs to Android's log. */
package com.tencent.liteav.basic.log;

public class TXCLog {

    public static void init() {
    }
}
