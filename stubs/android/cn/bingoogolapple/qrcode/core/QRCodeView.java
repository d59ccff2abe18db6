/* Stand-in for BGA's QR code scanner view (can't be had): shows android.hardware.Camera's preview, hands preview frames to processData while spotting, and tells the delegate what was read. */
package cn.bingoogolapple.qrcode.core;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.hardware.Camera;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.widget.FrameLayout;

public abstract class QRCodeView extends FrameLayout implements SurfaceHolder.Callback, Camera.PreviewCallback {

    private SurfaceView surfaceView;
    private Camera camera;
    private Delegate delegate;
    private Handler handler = new Handler(Looper.getMainLooper());
    private Paint rectPaint = new Paint();
    private boolean surfaceReady;
    private boolean spotting;
    private boolean showRect;

    public QRCodeView(Context context, AttributeSet attrs) {
        super(context, attrs);
        surfaceView = new SurfaceView(context);
        surfaceView.getHolder().addCallback(this);
        addView(surfaceView, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        rectPaint.setStyle(Paint.Style.STROKE);
        rectPaint.setColor(0xFF00C853);
        rectPaint.setStrokeWidth(4);
        setWillNotDraw(false);
    }

    public void setDelegate(Delegate delegate) {
        this.delegate = delegate;
    }

    /**
     * Opens the back camera; a camera that can't be opened is reported to the delegate.
     */
    public void startCamera() {
        if (camera != null) {
            return;
        }
        try {
            camera = Camera.open();
            camera.setDisplayOrientation(90);
        } catch (Exception e) {
            camera = null;
            if (delegate != null) {
                delegate.onScanQRCodeOpenCameraError();
            }
            return;
        }
        startPreview();
    }

    public void stopCamera() {
        stopSpot();
        if (camera != null) {
            camera.stopPreview();
            camera.release();
            camera = null;
        }
    }

    public void startSpotAndShowRect() {
        showRect = true;
        invalidate();
        spotting = true;
        requestFrame();
    }

    public void stopSpot() {
        spotting = false;
    }

    public void openFlashlight() {
        setFlashMode(Camera.Parameters.FLASH_MODE_TORCH);
    }

    public void closeFlashlight() {
        setFlashMode(Camera.Parameters.FLASH_MODE_OFF);
    }

    public void onDestroy() {
        stopCamera();
        delegate = null;
    }

    /**
     * Reads a code out of one NV21 preview frame; null if there is none.
     */
    protected abstract String processData(byte[] data, int width, int height);

    private void setFlashMode(String mode) {
        if (camera == null) {
            return;
        }
        Camera.Parameters parameters = camera.getParameters();
        parameters.setFlashMode(mode);
        camera.setParameters(parameters);
    }

    private void startPreview() {
        if (camera == null || !surfaceReady) {
            return;
        }
        try {
            camera.setPreviewDisplay(surfaceView.getHolder());
            camera.startPreview();
            requestFrame();
        } catch (Exception e) {
            if (delegate != null) {
                delegate.onScanQRCodeOpenCameraError();
            }
        }
    }

    private void requestFrame() {
        if (camera != null && spotting) {
            camera.setOneShotPreviewCallback(this);
        }
    }

    @Override
    public void onPreviewFrame(final byte[] data, Camera cam) {
        if (!spotting || camera == null) {
            return;
        }
        final Camera.Size size = camera.getParameters().getPreviewSize();
        new Thread(new Runnable() {
            @Override
            public void run() {
                final String result = processData(data, size.width, size.height);
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (!spotting) {
                            return;
                        }
                        if (TextUtils.isEmpty(result)) {
                            requestFrame();
                        } else {
                            spotting = false;
                            if (delegate != null) {
                                delegate.onScanQRCodeSuccess(result);
                            }
                        }
                    }
                });
            }
        }).start();
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        surfaceReady = true;
        startPreview();
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        surfaceReady = false;
        if (camera != null) {
            camera.stopPreview();
        }
    }

    /**
     * The scan rectangle: a centred square, two thirds of the narrower side.
     */
    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        if (showRect) {
            // BGA's scanner draws its box through a separate scan box view, with a shaded mask,
            // corner marks and a moving scan line; this view draws only the plain outline.
            int side = Math.min(getWidth(), getHeight()) * 2 / 3;
            int left = (getWidth() - side) / 2;
            int top = (getHeight() - side) / 2;
            canvas.drawRect(left, top, left + side, top + side, rectPaint);
        }
    }

    public interface Delegate {
        void onScanQRCodeSuccess(String result);

        void onScanQRCodeOpenCameraError();
    }
}
