/* Stand-in for Tencent LiteAV's push settings (can't be had): the values TXLivePusher reads. */
package com.tencent.rtmp;

public class TXLivePushConfig {

    int hardwareAcceleration = 1;
    boolean frontCamera;
    boolean touchFocus = true;
    boolean autoAdjustBitrate = true;
    int videoBitrate = 700;

    /** 0 encodes in software, 1 in hardware. */
    public void setHardwareAcceleration(int mode) {
        hardwareAcceleration = mode;
    }

    public void setFrontCamera(boolean front) {
        frontCamera = front;
    }

    public void setTouchFocus(boolean touchFocus) {
        this.touchFocus = touchFocus;
    }

    public void setAutoAdjustBitrate(boolean enable) {
        autoAdjustBitrate = enable;
    }

    /** In Kbps. */
    public void setVideoBitrate(int bitrate) {
        videoBitrate = bitrate;
    }
}
