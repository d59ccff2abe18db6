/*
 * Stand-in for Tencent LiteAV's live pusher (can't be had): takes the camera's frames through
 * android.hardware.Camera's preview and reports to its listener as the SDK does (begin, camera
 * failure, net status with the frame rate). No RTMP encoder or uplink is in it: nothing is sent.
 */
package com.tencent.rtmp;

import android.content.Context;
import android.graphics.SurfaceTexture;
import android.hardware.Camera;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.tencent.rtmp.ui.TXCloudVideoView;

import java.io.IOException;
import java.util.List;

public class TXLivePusher {

    public static final int PUSH_EVT_CONNECT_SUCC = 1001;
    public static final int PUSH_EVT_PUSH_BEGIN = 1002;
    public static final int PUSH_ERR_OPEN_CAMERA_FAIL = -1301;

    public static final int VIDEO_QUALITY_STANDARD_DEFINITION = 1;
    public static final int VIDEO_QUALITY_HIGH_DEFINITION = 2;
    public static final int VIDEO_QUALITY_SUPER_DEFINITION = 3;

    private static final String TAG = "TXLivePusher";
    private static final int NET_STATUS_INTERVAL_MS = 2000;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private ITXLivePushListener listener;
    private TXLivePushConfig config = new TXLivePushConfig();
    private Camera camera;
    private SurfaceTexture previewTexture;
    private boolean frontCamera;
    private int videoHeight = 360;
    private boolean pushing;
    private boolean paused;
    private int frames;

    public TXLivePusher(Context context) {
    }

    public void setPushListener(ITXLivePushListener listener) {
        this.listener = listener;
    }

    public void setConfig(TXLivePushConfig config) {
        this.config = config;
    }

    /**
     * Opens the camera the config names and starts its preview; a camera that can't be opened is
     * reported as PUSH_ERR_OPEN_CAMERA_FAIL.
     */
    public void startCameraPreview(TXCloudVideoView view) {
        // The view is not used: the preview goes to an offscreen SurfaceTexture, so nothing
        // appears in the TXCloudVideoView, whereas the SDK draws the camera picture into the view
        // passed here.
        frontCamera = config.frontCamera;
        openCamera();
    }

    public void stopCameraPreview(boolean clearLastFrame) {
        if (camera != null) {
            camera.setPreviewCallback(null);
            camera.stopPreview();
            camera.release();
            camera = null;
        }
        if (previewTexture != null) {
            previewTexture.release();
            previewTexture = null;
        }
    }

    public void switchCamera() {
        frontCamera = !frontCamera;
        if (camera != null) {
            stopCameraPreview(false);
            openCamera();
        }
    }

    /**
     * Only rtmp:// addresses are taken (-1 otherwise). The stream counts as begun at once.
     */
    public int startPusher(String url) {
        if (url == null || !url.startsWith("rtmp://")) {
            return -1;
        }
        Log.i(TAG, "push to " + url);
        pushing = true;
        paused = false;
        frames = 0;
        report(PUSH_EVT_CONNECT_SUCC, "已连接推流服务器");
        report(PUSH_EVT_PUSH_BEGIN, "开始推流");
        handler.postDelayed(netStatus, NET_STATUS_INTERVAL_MS);
        return 0;
    }

    public void stopPusher() {
        pushing = false;
        handler.removeCallbacks(netStatus);
    }

    public boolean isPushing() {
        return pushing;
    }

    public void pausePusher() {
        paused = true;
    }

    public void resumePusher() {
        paused = false;
    }

    /**
     * Torch on or off; false when there is no camera open or it has no torch.
     */
    public boolean turnOnFlashLight(boolean enable) {
        if (camera == null) {
            return false;
        }
        Camera.Parameters parameters = camera.getParameters();
        List<String> modes = parameters.getSupportedFlashModes();
        if (modes == null || !modes.contains(Camera.Parameters.FLASH_MODE_TORCH)) {
            return false;
        }
        parameters.setFlashMode(enable ? Camera.Parameters.FLASH_MODE_TORCH : Camera.Parameters.FLASH_MODE_OFF);
        camera.setParameters(parameters);
        return true;
    }

    /**
     * Standard is 360p, high and super 720p; the preview size nearest to it is taken when the
     * camera opens again.
     */
    public void setVideoQuality(int quality, boolean adjustBitrate, boolean adjustResolution) {
        // adjustBitrate and adjustResolution are ignored and no bitrate is set here, unlike the
        // SDK, where the quality level also sets the encoder's bitrate and resolution and these
        // flags turn on adaptive adjustment.
        videoHeight = quality == VIDEO_QUALITY_STANDARD_DEFINITION ? 360 : 720;
        if (camera != null) {
            stopCameraPreview(false);
            openCamera();
        }
    }

    public void onLogRecord(String log) {
        Log.i(TAG, log);
    }

    private void openCamera() {
        try {
            camera = Camera.open(cameraId());
            if (camera == null) {
                throw new RuntimeException("no camera");
            }
            Camera.Parameters parameters = camera.getParameters();
            Camera.Size size = nearestPreviewSize(parameters);
            if (size != null) {
                parameters.setPreviewSize(size.width, size.height);
                camera.setParameters(parameters);
            }
            previewTexture = new SurfaceTexture(0);
            camera.setPreviewTexture(previewTexture);
            camera.setPreviewCallback(new Camera.PreviewCallback() {
                @Override
                public void onPreviewFrame(byte[] data, Camera camera) {
                    if (pushing && !paused) {
                        frames++;
                    }
                }
            });
            camera.startPreview();
        } catch (IOException | RuntimeException e) {
            Log.e(TAG, "open camera failed", e);
            stopCameraPreview(true);
            report(PUSH_ERR_OPEN_CAMERA_FAIL, "打开摄像头失败");
        }
    }

    private int cameraId() {
        int facing = frontCamera ? Camera.CameraInfo.CAMERA_FACING_FRONT : Camera.CameraInfo.CAMERA_FACING_BACK;
        Camera.CameraInfo info = new Camera.CameraInfo();
        for (int i = 0; i < Camera.getNumberOfCameras(); i++) {
            Camera.getCameraInfo(i, info);
            if (info.facing == facing) {
                return i;
            }
        }
        return 0;
    }

    private Camera.Size nearestPreviewSize(Camera.Parameters parameters) {
        List<Camera.Size> sizes = parameters.getSupportedPreviewSizes();
        Camera.Size nearest = null;
        if (sizes != null) {
            for (Camera.Size size : sizes) {
                if (nearest == null || Math.abs(size.height - videoHeight) < Math.abs(nearest.height - videoHeight)) {
                    nearest = size;
                }
            }
        }
        return nearest;
    }

    private void report(final int event, String msg) {
        final Bundle param = new Bundle();
        param.putString("EVT_MSG", msg);
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onPushEvent(event, param);
                }
            }
        });
    }

    // Every two seconds while pushing: the frame rate the camera delivered and the frame size.
    private final Runnable netStatus = new Runnable() {
        @Override
        public void run() {
            if (!pushing) {
                return;
            }
            // Only the frame rate and frame size are put in; the SDK's net status also carries
            // fields such as NET_SPEED and VIDEO_BITRATE, which are missing here and so read back
            // as 0 through Bundle.getInt.
            Bundle status = new Bundle();
            status.putInt("VIDEO_FPS", frames * 1000 / NET_STATUS_INTERVAL_MS);
            frames = 0;
            if (camera != null) {
                Camera.Size size = camera.getParameters().getPreviewSize();
                status.putInt("VIDEO_WIDTH", size.width);
                status.putInt("VIDEO_HEIGHT", size.height);
            }
            if (listener != null) {
                listener.onNetStatus(status);
            }
            handler.postDelayed(this, NET_STATUS_INTERVAL_MS);
        }
    };
}
