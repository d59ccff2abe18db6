/*
 * Text view that always measures as a square whose side follows the width constraint.
 */
package com.garsano.faluzhushou.general.utils;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

public class SquareTextView extends TextView {

    public SquareTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SquareTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The width spec is used for both dimensions, so the height spec from the parent is
        // ignored.
        super.onMeasure(widthMeasureSpec, widthMeasureSpec); // 设置宽高比例为1:1
    }
}
