/*
 * Hosts a camera preview surface with a tap-to-focus ring drawn over it, and forwards the camera's
 * preview, capture and autofocus to the outer view's callers. The inner surface's holder callbacks
 * run the camera's life: the camera opens when the surface is created, the surface size is
 * recorded when it changes, and the camera is released when the surface is destroyed. A
 * single-finger tap outside the ring draws a shrinking ring and sets the camera's focus and
 * metering areas at that point; a tap inside a still-visible ring goes to the double-tap listener
 * instead. The field mCurCameraFace is shared by both classes: it picks which camera opens and
 * whether focus x is mirrored. After takePicture, startPreview must be called before focusing or
 * capturing works again.
 */
package com.galsavan.cloud.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ImageFormat;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Rect;
import android.hardware.Camera;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.Toast;

import com.jacky.util.LogUtil;
import com.galsavan.cloud.util.Logger;

import java.util.ArrayList;
import java.util.List;

public class CameraPreviewView extends FrameLayout {
    private static final String TAG = CameraPreviewView.class.getSimpleName();

    /**
     * Owns the Camera object; the outer class reaches its fields directly for the autofocus
     * guards.
     */
    CameraSurface mInnerView;
    /**
     * Added after the surface, so the ring draws above the preview.
     */
    FocusView mFocusView;
    /**
     * Surface width and height, set in surfaceChanged and used to map touch points to sensor
     * coordinates. It stays (0, 0) until the first surfaceChanged.
     */
    Point windowPoint;
    /**
     * Updated only after openCamera succeeds or fails inside switchCamera, because openCamera
     * compares the requested face with this value to decide whether to release the camera it
     * holds.
     */
    int mCurCameraFace = Camera.CameraInfo.CAMERA_FACING_BACK;
    private OnDoubleTapListener mDoubleTapListener;

    public CameraPreviewView(Context context) {
        super(context);
        initView(context, null);
    }

    public CameraPreviewView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context, attrs);
    }

    public CameraPreviewView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context, attrs);
    }

    private void initView(Context context, AttributeSet attrs) {
        // FrameLayout children added without layout params fill the parent, so touch coordinates
        // here match both the surface and the ring view.
        mInnerView = new CameraSurface(context);
        addView(mInnerView);
        mFocusView = new FocusView(context);
        addView(mFocusView);

        windowPoint = new Point();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Multi-touch goes to the default handling; every single-pointer event returns true so the
        // rest of the gesture keeps coming, but only ACTION_DOWN acts.
        if (event.getPointerCount() != 1) {
            return super.onTouchEvent(event);
        }
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN: {
                float touchX = event.getX();
                float touchY = event.getY();
                //判断是否点击在对焦框中
                if (mFocusView.hitTest(touchX, touchY)) {
                    // No timing is checked: any tap landing on a ring that is still shown counts
                    // as a double tap.
                    if (mDoubleTapListener != null) {
                        mDoubleTapListener.onDoubleTap();
                    }
                } else {
                    //显示对焦效果
                    mFocusView.showFocus(touchX, touchY);
                    //对焦
                    mInnerView.focusAt(touchX, touchY);
                }
                return true;
            }
        }
        return true;
    }

    /**
     * CameraPreviewView 外部感知双击事件
     */
    public void setDoubleClick(OnDoubleTapListener listener) {
        this.mDoubleTapListener = listener;
    }


    public interface OnDoubleTapListener {
        void onDoubleTap();
    }

    /**
     * 获取设备摄像头数量
     */
    public int getNumberOfCameras() {
        return Camera.getNumberOfCameras();
    }

    /**
     * Toggles between back and front, e.g. back becomes front, and reopens the camera on the
     * current holder before recording the new face.
     */
    public void switchCamera() {
        int face = mCurCameraFace == Camera.CameraInfo.CAMERA_FACING_BACK ? Camera.CameraInfo.CAMERA_FACING_FRONT : Camera.CameraInfo.CAMERA_FACING_BACK;
        mInnerView.openCamera(face, mInnerView.getHolder());
        mCurCameraFace = face;
    }

    public void takePicture(Camera.PictureCallback callback) {
        // Ignored while a capture is already pending, because the inner view clears its previewing
        // flag on the first call.
        mInnerView.takePicture2(callback);
    }

    public void startPreview() {
        mInnerView.startPreview2();
    }

    public void autoFocus(Camera.AutoFocusCallback callback) {
        // Both guards match focusAt: no autofocus during a capture or when no camera is open.
        if (!mInnerView.previewing) {
            return;
        }
        if (mInnerView.camera == null) {
            return;
        }
        mInnerView.camera.autoFocus(callback);
    }

    public boolean isCameraFacingBack() {
        return mCurCameraFace == Camera.CameraInfo.CAMERA_FACING_BACK;
    }

    private class CameraSurface extends SurfaceView implements SurfaceHolder.Callback, Camera.AutoFocusCallback {

        private Camera camera;
        /**
         * Starts true; cleared by takePicture2 and set again by startPreview2 or a successful
         * openCamera.
         */
        private boolean previewing = true;
        private int sizeStep;

        public CameraSurface(Context context) {
            super(context);
            initSurface(context, null);
        }

        private void initSurface(Context context, AttributeSet attrs) {
            SurfaceHolder holder = getHolder();
            // Registers this view for the holder's lifecycle callbacks, which open and release the
            // camera.
            holder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
            holder.addCallback(this);

            int widthPixels = getResources().getDisplayMetrics().widthPixels;
            // Buckets the screen width, e.g. 1080 or more gives 4, 720 to 1079 gives 3, 480 to 719
            // gives 2, and anything narrower gives 1.
            if (widthPixels >= 1080) sizeStep = 4;
            else if (widthPixels >= 720) sizeStep = 3;
            else if (widthPixels >= 480) sizeStep = 2;
            else sizeStep = 1;
            Logger.d(TAG, "widthPixels :" + widthPixels + ",step count:" + sizeStep);
        }

        @Override
        public void surfaceCreated(SurfaceHolder holder) {
            Logger.d(TAG, "surfaceCreated");
            // Reopens whichever face was last selected, so recreating the surface restores the
            // same camera.
            openCamera(mCurCameraFace, holder);
        }

        @Override
        public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
            Logger.d(TAG, "surfaceChanged," + width + "," + height);
            windowPoint.set(width, height);
        }

        @Override
        public void surfaceDestroyed(SurfaceHolder holder) {
            // Releasing here and setting camera to null makes the null guards in focusAt,
            // takePicture2 and startPreview2 turn those calls into no-ops until the next
            // surfaceCreated.
            if (camera != null) {
                camera.stopPreview();
                camera.release();
            }
            camera = null;
            Logger.d(TAG, "surfaceDestroyed");
        }

        @Override
        public void onAutoFocus(boolean success, Camera camera) {

        }

        /**
         * Opens the first camera whose facing matches face. If none matches, it opens the default
         * camera. It then binds the preview to holder, applies the sizes and starts the preview.
         * If opening fails, it logs, shows a permission toast and returns with no preview; if
         * setup fails, it releases the camera and leaves camera null.
         */
        public void openCamera(int face, SurfaceHolder holder) {
            Logger.d(TAG, "switchCamera " + face);
            if (holder == null) {
                Logger.d(TAG, "surfaceHolder is null");
                return;
            }
            try {
                // A camera that is already open cannot be opened again, so the held camera is
                // released before the other face is opened.
                if (face != mCurCameraFace) {
                    camera.stopPreview();
                    camera.release();
                    camera = null;
                }
                Camera.CameraInfo cameraInfo = new Camera.CameraInfo();
                int numberOfCameras = getNumberOfCameras();
                for (int i = 0; i < numberOfCameras; i++) {
                    Camera.getCameraInfo(i, cameraInfo);
                    if (cameraInfo.facing == face) {
                        camera = Camera.open(i);
                        break;
                    }
                }
                // Camera.open() with no index opens the first back-facing camera.
                if (camera == null) {
                    camera = Camera.open();
                }
            } catch (Exception e) {
                Logger.d(TAG, e.getMessage());
                Toast.makeText(getContext(), "摄像头启动失败，请检测是否有开启相机权限。" + e.getMessage(), Toast.LENGTH_LONG).show();
                return;
            }
            // Fixes the preview to portrait; calcFocusRect's axis swap depends on this 90 degree
            // rotation.
            camera.setDisplayOrientation(90);
            try {
                camera.setPreviewDisplay(holder);
                // Only the back camera gets FOCUS_MODE_AUTO.
                configureCamera(face == Camera.CameraInfo.CAMERA_FACING_BACK);
                camera.startPreview();
                previewing = true;
            } catch (Exception e) {
                Logger.d(TAG, e.getMessage());
                camera.release();
                camera = null;
            }
        }

        /**
         * Gathers focus mode, JPEG format, picture size and preview size into one Parameters
         * object and applies it with a single setParameters call. If no supported size fits the
         * screen ratio, that size keeps the camera's default.
         */
        private void configureCamera(boolean isAutoFocus) {
            if (camera == null) {
                return;
            }
            DisplayMetrics metrics = getResources().getDisplayMetrics();
            // Screen height over width is compared with camera width over height, because camera
            // sizes are landscape while the display is portrait; e.g. 1920 by 1080 gives 1.78.
            float ratio = metrics.heightPixels * 1f / metrics.widthPixels;
            Camera.Parameters mParameters = camera.getParameters();

            if (isAutoFocus) {
                mParameters.setFocusMode(Camera.Parameters.FOCUS_MODE_AUTO);
            }
            mParameters.setPictureFormat(ImageFormat.JPEG);

            //设置拍照的图片分辨率
            List<Camera.Size> mPictureSizes = mParameters.getSupportedPictureSizes();
            Camera.Size pictureMax = null;

            pictureMax = chooseSize(mPictureSizes, ratio);
            if (pictureMax != null) {
                mParameters.setPictureSize(pictureMax.width, pictureMax.height);
                LogUtil.d("picture size:" + pictureMax.width + " " + pictureMax.height);
            }

            List<Camera.Size> mPreviewSizes = mParameters.getSupportedPreviewSizes();
            Camera.Size previewMax = null;
            previewMax = chooseSize(mPreviewSizes, ratio);
            if (previewMax != null) {
                mParameters.setPreviewSize(previewMax.width, previewMax.height);
                LogUtil.i(TAG, "preview size:" + previewMax.width + " " + previewMax.height);
            }
            camera.setParameters(mParameters);
            // The zoom range is only logged; no zoom is set.
            if (mParameters.isZoomSupported()) {
                int maxZoom = mParameters.getMaxZoom();
                LogUtil.i(TAG, "max zoom " + maxZoom);
            }

        }

        /**
         * Returns the tallest size within the ratio tolerance, or null for an empty list or no
         * match. With ratio 1.78 and sizes 1280x720, 1440x1080 and 1920x1080, it picks 1280x720,
         * rejects 1440x1080 because 1.33 is off by 0.44, then replaces it with 1920x1080. Because
         * the comparison is strict, an equal height keeps the earlier size.
         */
        private Camera.Size chooseSize(List<Camera.Size> sizes, float ratio) {
            int current = 0;
            Camera.Size result = null;
            for (Camera.Size size : sizes) {
                if (size.height > current) {
                    if (isRatioMatch(size, ratio)) {
                        current = size.height;
                        result = size;
                    }
                }
            }
            return result;
        }

        private boolean isRatioMatch(Camera.Size size, float ratio) {
            // E.g. 1600x1000 gives 1.6, which is within 0.2 of 1.78 and so matches.
            float r = size.width * 1f / size.height;
            float delta = Math.abs(r - ratio);
            return delta <= 0.2;
        }

        /**
         * Builds a 300-unit focus rect and a 450-unit metering rect around the touch, each
         * weighted 1000 (the maximum), applies them and starts an autofocus whose callback, this
         * class's onAutoFocus, does nothing.
         */
        public void focusAt(float touchX, float touchY) {

            if (!previewing) {
                return;
            }
            if (camera == null) {
                return;
            }

            Rect focusRect = calcFocusRect(windowPoint, touchX, touchY, 1f);
            Rect meteringRect = calcFocusRect(windowPoint, touchX, touchY, 1.5f);

            Camera.Parameters parameters = camera.getParameters();
            // A maximum of 0 means the camera does not support areas of that kind, so they are not
            // set.
            if (parameters.getMaxNumFocusAreas() > 0) {
                List<Camera.Area> focusAreas = new ArrayList<>();
                focusAreas.add(new Camera.Area(focusRect, 1000));

                parameters.setFocusAreas(focusAreas);
            }

            if (parameters.getMaxNumMeteringAreas() > 0) {
                List<Camera.Area> meteringAreas = new ArrayList<>();
                meteringAreas.add(new Camera.Area(meteringRect, 1000));

                parameters.setMeteringAreas(meteringAreas);
            }
            camera.setParameters(parameters);
            camera.autoFocus(this);
        }

        /**
         * The preview is rotated 90 degrees, so the sensor x maps as touchY / height * 2000 - 1000
         * (negated for the mirrored front camera) and the sensor y as 1000 - touchX / width * 2000.
         * For a height of 1920, a touch at y = 960 gives x 0, so the rect is -150..150. left is
         * clamped before right is computed, so near an edge the rect shrinks instead of shifting:
         * a back camera touch at y = height gives 850..1000.
         */
        private Rect calcFocusRect(Point point, float touchX, float touchY, float len) {
            // A len of 1 gives 300 and 1.5 gives 450, the side of the square in the camera's
            // -1000..1000 space.
            int length = Float.valueOf(300 * len).intValue();
            //归一化到 -1000 到 1000
            int left = (int) ((touchY / point.y) * 2000 - 1000);
            int top = (int) (1000 - (touchX / point.x) * 2000);
            if (mCurCameraFace == Camera.CameraInfo.CAMERA_FACING_FRONT) {
                left = -left;
            }
            //Limit left | right | top | bottom
            int halfLength = length / 2;
            left = clamp(left - halfLength, -1000, 1000);
            int right = clamp(left + length, -1000, 1000);
            top = clamp(top - halfLength, -1000, 1000);
            int bottom = clamp(top + length, -1000, 1000);

            return new Rect(left, top, right, bottom);
        }

        private int clamp(int x, int min, int max) {

            // Returns x limited to min..max inclusive.
            return x > max ? max : (x < min ? min : x);
        }

        public void takePicture2(Camera.PictureCallback callback) {
            if (camera == null) {
                return;
            }
            if (previewing) {
                // The flag is cleared before capture, so repeated calls are dropped until
                // startPreview2; the camera stops its preview while it takes the picture.
                previewing = false;
                camera.takePicture(null, null, callback);
            }
        }

        public void startPreview2() {
            if (camera == null) {
                return;
            }
            // Stopping first lets this also restart a preview that is still running.
            camera.stopPreview();
            camera.startPreview();
            previewing = true;
        }
    }

    private class FocusView extends View {
        /**
         * ringSize is the radius for the next frame; shownSize is the radius of the frame last
         * drawn, which hitTest reads.
         */
        int ringSize;
        int shownSize;
        Paint paint;

        int focusX, focusY;

        public FocusView(Context context) {
            super(context);
            paint = createPaint();
        }

        @Override
        protected void onDraw(Canvas canvas) {
            // Each frame draws the ring, then shrinks it: 100, then 85 after 150 ms, then 70 after
            // another 150 ms, then 0 after 800 ms, when the next frame draws nothing. The ring is
            // therefore tappable for about 1.1 s after showFocus.
            shownSize = ringSize;
            if (ringSize == 0) {
                return;
            }
            canvas.drawCircle(focusX, focusY, ringSize, paint);
            if (ringSize == 100) {
                ringSize = 85;
                postInvalidateDelayed(150);
            } else if (ringSize == 85) {
                ringSize = 70;
                postInvalidateDelayed(150);
            } else if (ringSize == 70) {
                ringSize = 0;
                postInvalidateDelayed(800);
            }
        }

        public void showFocus(float touchX, float touchY) {
            ringSize = 100;
            focusX = (int) touchX;
            focusY = (int) touchY;
            // Redraws only the ring's bounding box plus a 20 px margin, enough for the 6 px
            // stroke; the delayed redraws in onDraw refresh the whole view.
            invalidate(focusX - ringSize - 20, focusY - ringSize - 20, focusX + ringSize + 20, focusY + ringSize + 20);
        }

        private Paint createPaint() {
            Paint p = new Paint();
            p.setAntiAlias(true);
            p.setStrokeWidth(6);
            p.setStyle(Paint.Style.STROKE);
            p.setAlpha(175);
            p.setColor(Color.WHITE);
            return p;
        }

        public boolean hitTest(float touchX, float touchY) {
            // A shownSize of 0 means no ring is shown; during the animation it is 100, 85 or 70.
            if (shownSize < 70) {
                return false;
            }

            // The hit area is a square of half-side shownSize around the centre, not the circle
            // itself.
            return Math.abs(touchX - focusX) < shownSize && Math.abs(touchY - focusY) < shownSize;
        }
    }
}
