package com.galsavan.cloud.UserControl;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.WindowManager;
import android.widget.TextView;

/**
 * 自动滚动的文本：文字从右向左循环滚过控件，用于显示较长的文件名。
 * setText first, then init(WindowManager) measures it, then startScroll.
 */
public class AutoScrollTextView extends TextView {

    private static final float STEP_PX = 1.5f; // 每帧移动的像素

    private Paint paint;
    private String text = "";
    private float textWidth;
    private float viewWidth;
    private float offset;      // 文字左边缘相对控件右边缘的距离
    private float baseline;
    private boolean scrolling;

    public AutoScrollTextView(Context context) {
        super(context);
    }

    public AutoScrollTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public AutoScrollTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * Measures the current text. The view is not laid out yet when this runs, so the screen
     * width stands in for the view's own width.
     */
    @SuppressWarnings("deprecation")
    public void init(WindowManager windowManager) {
        paint = getPaint();
        paint.setColor(getCurrentTextColor());
        text = getText().toString();
        textWidth = paint.measureText(text);
        viewWidth = getWidth();
        if (viewWidth == 0 && windowManager != null) {
            viewWidth = windowManager.getDefaultDisplay().getWidth();
        }
        offset = 0;
        baseline = getTextSize() + getPaddingTop();
    }

    public void startScroll() {
        scrolling = true;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (paint == null) {
            super.onDraw(canvas);
            return;
        }
        canvas.drawText(text, viewWidth - offset, baseline, paint);
        if (!scrolling) {
            return;
        }
        offset += STEP_PX;
        // Once the text has left on the left, it enters again from the right.
        if (offset > viewWidth + textWidth) {
            offset = 0;
        }
        invalidate();
    }
}
