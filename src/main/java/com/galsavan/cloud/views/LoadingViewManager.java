/*
 * Lays a loading overlay over an activity's content once the views that bound it have been laid
 * out. setTopLimit polls until those views have sizes, then builds an overlay through
 * Window.addContentView: a full-size RelativeLayout holding a Button inset by the computed margins
 * and the shared LoadingView centred. show and cancel only toggle the overlay's visibility; before
 * the overlay exists they just record the tip and the cancel state. The deferred build reads that
 * state, so a cancel that arrives first leaves the new overlay hidden.
 */
package com.galsavan.cloud.views;

import android.app.Activity;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.RelativeLayout;

import com.galsavan.cloud.util.ResourceUtils;

/**
 * 自定义的加载页面管理者
 */
public class LoadingViewManager {

    /**
     * Tag values read by getLimit to choose a view's top or bottom edge.
     */
    public static final int GET_TOP = 1;
    public static final int GET_BOTTOM = -1;
    /**
     * Set by cancel and cleared by show; read when the deferred overlay is built to decide whether
     * to show it.
     */
    private boolean isCancel;
    private RelativeLayout mLoadingRootView;
    private LoadingView mLoadingView;
    private Activity mActivity;
    private Window mWindow;
    /**
     * -1 means the default colors: white behind the loading view and the bg_loading_view color on
     * the button.
     */
    private int backRes = -1;
    private String mTips;
    private boolean isLoading;
    private int windowHeight;
    private LoadFailedCallBack loadFailedCallBack;

    public LoadingViewManager(Activity activity,
                              LoadFailedCallBack loadFailedCallBack) {
        mActivity = activity;
        windowHeight = mActivity.getResources().getDisplayMetrics().heightPixels;
        this.loadFailedCallBack = loadFailedCallBack;
        // One LoadingView is created here and moved into each overlay that createLoadingView
        // rebuilds.
        mLoadingView = new LoadingView(mActivity, loadFailedCallBack);
        mWindow = mActivity.getWindow();


    }

    private void createLoadingView(int marginLeft, int marginTop,
                                   int marginRight, int marginBottom) {
        // A view can have only one parent, so the shared LoadingView is detached and the old
        // overlay removed before the new overlay adopts it.
        if (mLoadingRootView != null) {
            mLoadingRootView.removeView(mLoadingView);
            if (mLoadingRootView.getParent() instanceof ViewGroup) {
                ((ViewGroup) mLoadingRootView.getParent()).removeView(mLoadingRootView);
            }
        }
        mLoadingRootView = new RelativeLayout(mActivity);
        int backResId = ResourceUtils.getResId(mActivity, "none", "color");
        mLoadingRootView.setBackgroundResource(backResId);
        ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT);
        mWindow.addContentView(mLoadingRootView, layoutParams);
        // A Button is clickable by default, so it takes touches within its margins even with no
        // listener set.
        Button button = new Button(mActivity);
        RelativeLayout.LayoutParams btnParams = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.FILL_PARENT,
                RelativeLayout.LayoutParams.FILL_PARENT);
        btnParams.setMargins(marginLeft, marginTop, marginRight, marginBottom);
        mLoadingRootView.addView(button, btnParams);
        RelativeLayout.LayoutParams layoutParams2 = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT);
        layoutParams2.addRule(RelativeLayout.CENTER_IN_PARENT);
        mLoadingRootView.addView(mLoadingView, layoutParams2);
        if (backRes != -1) {
            button.setBackgroundResource(backRes);
            mLoadingView.setBackgroundResource(backRes);
        } else {
            mLoadingView.setBackgroundResource(ResourceUtils.getResId(
                    mActivity, "white", "color"));
            button.setBackgroundResource(ResourceUtils.getResId(mActivity,
                    "bg_loading_view", "color"));
        }
    }

    /**
     * Polls every 100 ms on the calling thread's looper until all three views have a size. The
     * button's top margin is then topView's limit and its bottom margin is bottomView's bottom
     * minus limitView's limit. E.g. a top of 200, a limit view tagged GET_BOTTOM with bottom 1500
     * and a bottom view ending at 1800 give margins of 200 and 300. Each edge is relative to that
     * view's own parent.
     */
    public void setTopLimit(final View topView, final View limitView, final View bottomView) {
        if (topView == null || limitView == null) {
            return;
        }
        final Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // release() sets mActivity to null, which ends the polling.
                if (mActivity == null) {
                    return;
                }
                int top = getLimit(topView);
                int bottom = getLimit(limitView);
                int hotBottom = bottomView.getBottom();
                // Polls every 100 ms until the top and limit views have a height and bottomView a
                // nonzero bottom, that is, until they are laid out. A limit of 0 is accepted.
                if (topView.getHeight() == 0 || limitView.getHeight() == 0 || hotBottom == 0) {
                    handler.postDelayed(this, 100);
                    return;
                }
                createLoadingView(0, top, 0, hotBottom - bottom);
                // A cancel that came before layout finished leaves the freshly built overlay
                // hidden.
                if (!isCancel) {
                    show(mTips);
                    mLoadingView.startLoading();
                } else {
                    cancel();
                }
            }
        }, 100);

    }

    /**
     * An Integer tag of GET_TOP gives the top edge, GET_BOTTOM gives the bottom edge, and any
     * other Integer gives 0; a missing or non-Integer tag gives the top edge.
     */
    private int getLimit(View view) {
        int limit = 0;
        Object limitState = view.getTag();
        if (limitState instanceof Integer) {
            int state = (int) limitState;
            if (state == GET_TOP) {
                limit = view.getTop();
            } else if (state == GET_BOTTOM) {
                limit = view.getBottom();
            }
        } else {
            limit = view.getTop();
        }
        return limit;
    }

    public void stopLoading() {
        mLoadingView.stopLoading();
    }

    public void show() {
        show(null);
    }

    /**
     * Clears the cancel state and stores the tip, which is applied now if the overlay exists and
     * otherwise when setTopLimit builds it.
     */
    public void show(String tips) {
        isCancel = false;
        if (mLoadingRootView != null) {
            mLoadingRootView.setVisibility(View.VISIBLE);
            if (mLoadingView != null) {
                mLoadingView.startAnimation();
                mLoadingView.setTips(tips);
            }
        }
        mTips = tips;
    }

    public boolean isShowing() {
        if (mLoadingRootView != null) {
            // INVISIBLE still counts as showing; only GONE does not.
            return mLoadingRootView.getVisibility() != View.GONE;
        } else {
            return false;
        }
    }

    public void dismiss() {
        cancel();
    }

    public void cancel() {
        cancel(true);
    }

    /**
     * Hides the overlay and stops the spin while keeping the LoadingView attached, so show can
     * bring it back.
     */
    private void cancel(boolean isCancel) {
        this.isCancel = isCancel;
        if (mLoadingRootView != null) {
            mLoadingRootView.setVisibility(View.GONE);
            if (mLoadingView != null) {
                mLoadingView.stopAnimation();
            }
        }
    }

    public void release(Activity activity) {
    }

    public void releaseAll() {
    }

    public void release() {
        mActivity = null;
    }

    public void setBackgroundResource(int backRes) {
        this.backRes = backRes;
    }

    public boolean isLoading() {
        return isLoading;
    }

    public void setLoading(boolean isLoading) {
        this.isLoading = isLoading;
    }

    public interface LoadFailedCallBack {
        void reLoad();
    }

}
