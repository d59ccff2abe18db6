package com.garsano.faluzhushou.general.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

/**
 * A panel laid out in the screen that pops up over the content (showPopup) and hides again
 * (hidePopup); the dismiss listener hears each hide.
 */
public class SimplePopView extends LinearLayout {

    public interface OnDismissListener {
        void onDismiss();
    }

    private OnDismissListener dismissListener;

    public SimplePopView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setDismissListener(OnDismissListener listener) {
        dismissListener = listener;
    }

    public void showPopup() {
        setVisibility(VISIBLE);
    }

    public void hidePopup() {
        setVisibility(GONE);
        if (dismissListener != null) {
            dismissListener.onDismiss();
        }
    }
}
