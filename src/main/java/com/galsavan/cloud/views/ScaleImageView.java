/*
 * Shows an image that the user can zoom, pan and optionally rotate by editing one shared Matrix,
 * which setImageMatrix applies after each change. fitCenter resets that matrix whenever the
 * drawable or the size changes. The ScaleGestureDetector scales it around the pinch focus.
 * onTouchEvent translates it for one finger or rotates it for two.
 */
package com.galsavan.cloud.views;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.widget.ImageView;

/**
 * 可缩放的图片：图片先居中适应控件，两指捏合缩放、单指拖动；允许时两指还可旋转。
 */
public class ScaleImageView extends ImageView {

    private final Matrix imageMatrix = new Matrix();
    private ScaleGestureDetector scaleDetector;
    private boolean canRotate = true;
    /**
     * Finger position at the previous event, used for single-finger drag deltas.
     */
    private float lastX, lastY;
    /**
     * Angle in degrees between the first two pointers at the previous event.
     */
    private float lastAngle;

    public ScaleImageView(Context context) {
        this(context, null);
    }

    public ScaleImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setScaleType(ScaleType.MATRIX);
        scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                // A factor of 1.1 enlarges the image by ten percent while keeping the point under
                // the pinch centre fixed.
                imageMatrix.postScale(detector.getScaleFactor(), detector.getScaleFactor(),
                        detector.getFocusX(), detector.getFocusY());
                setImageMatrix(imageMatrix);
                return true;
            }
        });
    }

    public void setCanRotate(boolean canRotate) {
        this.canRotate = canRotate;
    }

    @Override
    public void setImageDrawable(Drawable drawable) {
        super.setImageDrawable(drawable);
        fitCenter();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        fitCenter();
    }

    /**
     * Starts every new image, or new size, centred and fitted inside the padding.
     */
    private void fitCenter() {
        Drawable drawable = getDrawable();
        int width = getWidth() - getPaddingLeft() - getPaddingRight();
        int height = getHeight() - getPaddingTop() - getPaddingBottom();
        // Before layout the size is zero and nothing happens; onSizeChanged runs this again once
        // the view has a size. A drawable without an intrinsic size is left as it is.
        if (drawable == null || width <= 0 || height <= 0
                || drawable.getIntrinsicWidth() <= 0 || drawable.getIntrinsicHeight() <= 0) {
            return;
        }
        // This replaces any earlier zoom, pan or rotation. For example, a 2000×1000 image in a
        // 1000×1000 area is scaled by 0.5 and placed 250 pixels down.
        imageMatrix.setRectToRect(
                new RectF(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight()),
                new RectF(0, 0, width, height), Matrix.ScaleToFit.CENTER);
        setImageMatrix(imageMatrix);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // The detector sees every event, so pinch scaling works alongside the drag and rotate
        // handling below.
        scaleDetector.onTouchEvent(event);
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                lastX = event.getX();
                lastY = event.getY();
                break;
            case MotionEvent.ACTION_POINTER_DOWN:
                lastAngle = angle(event);
                break;
            case MotionEvent.ACTION_MOVE:
                if (event.getPointerCount() == 1) {
                    imageMatrix.postTranslate(event.getX() - lastX, event.getY() - lastY);
                    lastX = event.getX();
                    lastY = event.getY();
                } else if (canRotate) {
                    float angle = angle(event);
                    // Rotates by the change since the last move, around the midpoint of the first
                    // two fingers. An angle going from 30° to 45° turns the image 15°.
                    imageMatrix.postRotate(angle - lastAngle, (event.getX(0) + event.getX(1)) / 2,
                            (event.getY(0) + event.getY(1)) / 2);
                    lastAngle = angle;
                }
                setImageMatrix(imageMatrix);
                break;
            case MotionEvent.ACTION_POINTER_UP:
                // The finger left on the screen goes on dragging from where it is.
                int remaining = event.getActionIndex() == 0 ? 1 : 0;
                lastX = event.getX(remaining);
                lastY = event.getY(remaining);
                break;
        }
        // Consuming every event keeps the rest of the gesture coming to this view.
        return true;
    }

    // 两指连线的角度（度）
    private float angle(MotionEvent event) {
        return (float) Math.toDegrees(Math.atan2(event.getY(1) - event.getY(0),
                event.getX(1) - event.getX(0)));
    }
}
