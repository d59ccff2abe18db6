/*
 * Image view that always measures as a square whose side follows the width constraint.
 */
package com.garsano.faluzhushou.general.utils;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

public class SquareImageView extends ImageView {

    public SquareImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SquareImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Passing the width spec as the height spec makes the measured height follow the same rule
        // as the width, giving a square.
        super.onMeasure(widthMeasureSpec, widthMeasureSpec); // 设置一个正方形
    }
}
