package com.garsano.faluzhushou.general.base;

import android.app.Activity;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;

import com.garsano.faluzhushou.R;
import com.garsano.faluzhushou.general.utils.AppUtils;

/**
 * Base of the app's screens: toasts that may be shown from any thread, and the title bar's back
 * button.
 */
public class BaseActivityNoSwipe extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initHeadColor();
    }

    /** An opaque status bar in the title bar's colour; a screen with its own top overrides it. */
    protected void initHeadColor() {
        getWindow().setStatusBarColor(getResources().getColor(R.color.head_color));
    }

    public Activity self() {
        return this;
    }

    public void showToast(String msg) {
        AppUtils.showToast(this, msg);
    }

    public void showToast(int resId) {
        AppUtils.showToastResId(this, resId);
    }

    public void showToastRes(int resId) {
        AppUtils.showToastResId(this, resId);
    }

    /** The title bar's left button goes back. */
    public void onClickLeft(View view) {
        finish();
    }
}
