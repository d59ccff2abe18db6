/*
 * Extends the JZVideo standard player so the top control bar stays visible. Optionally the back
 * button closes the hosting Activity, and optionally a disc image is kept as the cover. enableBack
 * and enableDiskStyle only set flags; onClick, setScreenNormal and setAllControlsVisiblity read
 * them later, so they take effect on the next such call.
 */
package com.garsano.faluzhushou.general.widget;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import cn.jzvd.JzvdStd;

import com.garsano.faluzhushou.R;

public class CustomeJzvdStd extends JzvdStd {
    boolean backEnabled;
    boolean diskStyle;

    public CustomeJzvdStd(final Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * 点击返回按钮时关闭页面
     */
    public void enableBack() {
        backEnabled = true;
    }


    /**
     * 使用唱片样式封面
     */
    public void enableDiskStyle() {
        diskStyle = true;
    }

    @Override
    public void setScreenNormal() {
        super.setScreenNormal();
        // The back button is kept visible in normal screen mode as well, so enableBack can close
        // the page from there.
        backButton.setVisibility(View.VISIBLE);
        if (diskStyle)
            thumbImageView.setImageResource(R.drawable.paly_disk_paly);
    }

    /**
     * 隐藏控制条时保留顶部控制条
     */
    @Override
    public void dissmissControlView() {
        // In states 0, 6 and 7 the controls are left as they are. In every other state only the
        // bottom controls are hidden, posted to the view's UI queue.
        if (state != 0
                && state != 7
                && state != 6) {
            post(() -> hideBottomControls());

        }
    }

    private void hideBottomControls() {
        bottomContainer.setVisibility(View.INVISIBLE);
        startButton.setVisibility(View.INVISIBLE);
        if (clarityPopWindow != null) {
            clarityPopWindow.dismiss();
        }
        // The thin bottom progress bar replaces the hidden controls except when screen is 2.
        if (screen != 2) {
            bottomProgressBar.setVisibility(VISIBLE);
        }
    }


    @Override
    public void setAllControlsVisiblity(int topCon, int bottomCon, int startBtn, int loadingPro, int posterImg, int bottomPro, int retryLayout) {
        // topCon is forced to 0, which is View.VISIBLE, so the top bar stays visible whatever the
        // player requests. With disk style the poster stays visible too.
        super.setAllControlsVisiblity(0, bottomCon, startBtn, loadingPro, diskStyle ? View.VISIBLE : posterImg, bottomPro, retryLayout);
    }

    @Override
    public void onClick(View v) {
        if (backEnabled && v.getId() == R.id.back) {
            // If backPress() returns false, the hosting Activity is finished; this requires
            // getContext() to be an Activity. Either way the parent's click handling is skipped.
            if (!backPress()) {
                ((Activity) getContext()).finish();
            }
            return;
        }
        super.onClick(v);
    }
}
