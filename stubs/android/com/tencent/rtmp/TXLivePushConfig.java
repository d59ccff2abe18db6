/*
 * Stand-in for Tencent LiteAV's push settings (can't be had): keeps the camera choice that
 * TXLivePusher reads; the encoder settings are taken and not used, as nothing is encoded.
 */
package com.tencent.rtmp;

public class TXLivePushConfig {

    boolean frontCamera;

    /** 0 encodes in software, 1 in hardware. */
    public void setHardwareAcceleration(int mode) {
    }

    public void setFrontCamera(boolean front) {
        frontCamera = front;
    }

    public void setTouchFocus(boolean touchFocus) {
    }

    public void setAutoAdjustBitrate(boolean enable) {
    }

    /** In Kbps. */
    public void setVideoBitrate(int bitrate) {
    }
}
