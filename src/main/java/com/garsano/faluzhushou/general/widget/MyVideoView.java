/*
 * Fills whatever size the parent offers instead of keeping the video's aspect ratio.
 */
package com.garsano.faluzhushou.general.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.VideoView;

public class MyVideoView extends VideoView {

    public MyVideoView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public MyVideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // getDefaultSize uses the spec size for EXACTLY and AT_MOST, and 0 only for UNSPECIFIED
        // specs.
        setMeasuredDimension(getDefaultSize(0, widthMeasureSpec), getDefaultSize(
                0, heightMeasureSpec));
    }
}
