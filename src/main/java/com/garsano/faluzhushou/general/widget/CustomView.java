package com.garsano.faluzhushou.general.widget;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.garsano.faluzhushou.R;

/**
 * Stands over a screen's content while there is nothing to show. It starts gone (content
 * state). In the empty state a tap asks the {@link LoadStateListener} to load again.
 */
public class CustomView extends LinearLayout implements View.OnClickListener {

    /** The content is shown; this view is gone. */
    public static final int STATE_CONTENT = 0;
    public static final int STATE_EMPTY = 2;

    public interface LoadStateListener {
        /** The user tapped the empty view to load again. */
        void onRetry();
    }

    private final ImageView iconView;
    private final TextView textView;
    private String emptyText;
    private int state;
    private LoadStateListener listener;

    public CustomView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        setGravity(Gravity.CENTER);
        setClickable(true);
        setOnClickListener(this);
        iconView = new ImageView(context);
        addView(iconView);
        textView = new TextView(context);
        textView.setTextColor(Color.DKGRAY);
        textView.setGravity(Gravity.CENTER);
        int padding = (int) (12 * getResources().getDisplayMetrics().density);
        textView.setPadding(padding, padding, padding, padding);
        addView(textView);
        emptyText = context.getString(R.string.custom_view_empty);
        setLoadState(STATE_CONTENT);
    }

    public void setEmptyText(String text) {
        emptyText = text;
        if (state == STATE_EMPTY) {
            textView.setText(text);
        }
    }

    public void setLoadStateLinstener(LoadStateListener listener) {
        this.listener = listener;
    }

    /** 0 content, 2 empty (shows the empty text). */
    public void setLoadState(int state) {
        this.state = state;
        setVisibility(state == STATE_CONTENT ? GONE : VISIBLE);
        if (state == STATE_EMPTY) {
            iconView.setImageResource(R.drawable.ic_custom_view_empty);
            textView.setText(emptyText);
        }
    }

    @Override
    public void onClick(View v) {
        if (state == STATE_EMPTY && listener != null) {
            listener.onRetry();
        }
    }
}
