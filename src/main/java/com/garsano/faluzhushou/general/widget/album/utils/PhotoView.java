/*
 * Shows one photo through an image matrix built from two parts. baseMatrix fits the drawable into
 * the view and centres it. zoomMatrix holds the pinch, double-tap and drag changes on top of that
 * fit. Every touch goes to a ScaleGestureDetector and a GestureDetector, whose callbacks update
 * scale and zoomMatrix and then call applyMatrix. applyMatrix joins both matrices into drawMatrix,
 * pulls a zoomed photo back against the view's edges, and sets the result on the view. A new
 * drawable or a new view size drops the zoom and refits the photo.
 */
package com.garsano.faluzhushou.general.widget.album.utils;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.widget.ImageView;

/**
 * An ImageView for one full-screen photo: the photo fits the view, a pinch zooms it (1x to 4x),
 * a drag moves a zoomed photo, and a double tap zooms in or back out.
 */
public class PhotoView extends ImageView {

    /**
     * Largest zoom relative to the fitted size; zoomBy clamps scale between 1 and this.
     */
    private static final float MAX_SCALE = 4f;

    private final Matrix baseMatrix = new Matrix();
    private final Matrix zoomMatrix = new Matrix();
    /**
     * Scratch matrix reused on every applyMatrix call: the base fit followed by the zoom.
     */
    private final Matrix drawMatrix = new Matrix();
    private final ScaleGestureDetector scaleDetector;
    private final GestureDetector gestureDetector;
    /**
     * Zoom relative to the fitted photo. Only zoomBy and resetZoom set it, so it stays between 1
     * and MAX_SCALE. At 1, dragging, edge clamping and holding the touch all switch off.
     */
    private float scale = 1f;

    public PhotoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Without the MATRIX scale type, the view would ignore the matrix set in applyMatrix.
        super.setScaleType(ScaleType.MATRIX);
        scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                zoomBy(detector.getScaleFactor(), detector.getFocusX(), detector.getFocusY());
                return true;
            }
        });
        gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                if (scale > 1f) {
                    // onScroll gives the previous position minus the current one, so the distances
                    // are negated to move the photo with the finger. applyMatrix then clamps the
                    // result to the edges.
                    zoomMatrix.postTranslate(-distanceX, -distanceY);
                    applyMatrix();
                }
                return true;
            }

            @Override
            public boolean onDoubleTap(MotionEvent e) {
                // A zoomed photo gets the factor 1/scale, which brings it back to 1 (scale 3 gives
                // 1/3). An unzoomed photo doubles around the tapped point.
                zoomBy(scale > 1f ? 1f / scale : 2f, e.getX(), e.getY());
                return true;
            }
        });
    }

    @Override
    public void setImageDrawable(Drawable drawable) {
        super.setImageDrawable(drawable);
        // The fit depends on both the drawable and the view size, so changing either refits the
        // photo and drops any zoom.
        resetZoom();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        resetZoom();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        scaleDetector.onTouchEvent(event);
        gestureDetector.onTouchEvent(event);
        // A zoomed photo keeps the touch, so the pager does not turn the page.
        getParent().requestDisallowInterceptTouchEvent(scale > 1f);
        // Always consumes the event, so both detectors keep receiving the rest of the gesture.
        return true;
    }

    private void zoomBy(float factor, float focusX, float focusY) {
        // Clamps the wanted scale, then recomputes the factor actually applied. For example, scale
        // 3 times 2 wants 6, is clamped to 4, and factor becomes 4/3.
        float target = Math.max(1f, Math.min(MAX_SCALE, scale * factor));
        factor = target / scale;
        scale = target;
        // At exactly 1 the zoom matrix is reset instead of scaled, which also drops any
        // translation left over from dragging.
        if (scale == 1f) {
            zoomMatrix.reset();
        } else {
            zoomMatrix.postScale(factor, factor, focusX, focusY);
        }
        applyMatrix();
    }

    /** Fits the photo to the view, centred, unzoomed. */
    private void resetZoom() {
        Drawable drawable = getDrawable();
        scale = 1f;
        zoomMatrix.reset();
        baseMatrix.reset();
        // With no drawable, no laid-out width, or no known intrinsic width, there is nothing to
        // fit, so only the identity base is applied.
        if (drawable == null || getWidth() == 0 || drawable.getIntrinsicWidth() <= 0) {
            applyMatrix();
            return;
        }
        // CENTER keeps the aspect ratio. For example, a 2000x1000 photo in a 1000x1500 view
        // becomes 1000x500, with 500 px of space above and below.
        baseMatrix.setRectToRect(new RectF(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight()),
                new RectF(0, 0, getWidth(), getHeight()), Matrix.ScaleToFit.CENTER);
        applyMatrix();
    }

    /** Keeps a zoomed photo from leaving gaps at the view's edges, then shows it. */
    private void applyMatrix() {
        drawMatrix.set(baseMatrix);
        drawMatrix.postConcat(zoomMatrix);
        Drawable drawable = getDrawable();
        // Only a zoomed photo is clamped; at scale 1 the base fit has already centred it.
        if (drawable != null && scale > 1f) {
            RectF rect = new RectF(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
            drawMatrix.mapRect(rect);
            float dx = 0;
            float dy = 0;
            // If the photo is wider than the view, no gap may show at either side: a left edge at
            // 30 gives dx -30. If it is narrower, it is centred. The height is handled the same
            // way below.
            if (rect.width() >= getWidth()) {
                dx = rect.left > 0 ? -rect.left : (rect.right < getWidth() ? getWidth() - rect.right : 0);
            } else {
                dx = (getWidth() - rect.width()) / 2 - rect.left;
            }
            if (rect.height() >= getHeight()) {
                dy = rect.top > 0 ? -rect.top : (rect.bottom < getHeight() ? getHeight() - rect.bottom : 0);
            } else {
                dy = (getHeight() - rect.height()) / 2 - rect.top;
            }
            // The correction goes into zoomMatrix so it lasts into the next gesture, and into
            // drawMatrix for the matrix set now.
            zoomMatrix.postTranslate(dx, dy);
            drawMatrix.postTranslate(dx, dy);
        }
        setImageMatrix(drawMatrix);
    }
}
