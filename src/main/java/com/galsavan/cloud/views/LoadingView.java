/*
 * Shows either a loading state, a spinning image with a tip text, or a failed state with a reload
 * image, inflated from resources that are looked up by name at run time. startLoading and
 * stopLoading switch between the two and start or stop the spin. Tapping reload calls the caller's
 * callback and then returns to the loading state.
 */
package com.galsavan.cloud.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.galsavan.cloud.util.ResourceUtils;

public class LoadingView extends RelativeLayout {

    private ImageView loadingImageView;
    private Animation anim;
    private TextView tvTips;
    private View loadingView;
    private View loadingFailedView;
    private final String DEFAULT_TIPS = "加载中...";

    public LoadingView(Context context, AttributeSet attrs,
                       final LoadingViewManager.LoadFailedCallBack callback) {
        super(context, attrs);
        LayoutInflater inflater = LayoutInflater.from(context);
        // Passing this view with attachToRoot set to true puts the inflated layout inside this
        // view, so every later findViewById searches that layout.
        View view = inflater.inflate(
                ResourceUtils.getResId(context, "gzysdk_loading_progress_76", "layout"),
                this, true);
        loadingImageView = (ImageView) view.findViewById(ResourceUtils.getResId(context,
                "loading_progressBar", "id"));
        // Loaded once and reused by every startAnimation call.
        anim = AnimationUtils
                .loadAnimation(
                        context,
                        ResourceUtils.getResId(context, "loading_progress_76",
                                "anim"));
        loadingView = view.findViewById(ResourceUtils.getResId(context,
                "layout_loading", "id"));
        loadingFailedView = view.findViewById(ResourceUtils.getResId(context,
                "layout_loading_failed", "id"));
        ImageView reLoading = (ImageView) view.findViewById(ResourceUtils
                .getResId(context, "img_reLoading", "id"));
        reLoading.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View arg0) {
                // With a null callback the reload image does nothing, not even switching back to
                // the loading state.
                if (null != callback) {
                    callback.reLoad();
                    startLoading();
                }
            }
        });
        tvTips = (TextView) view.findViewById(ResourceUtils.getResId(
                getContext(), "tv_tips", "id"));
        // Resources.getColor(int) resolves the named color resource to an ARGB value before it is
        // applied to the tip text.
        tvTips.setTextColor(context.getResources().getColor(ResourceUtils.getResId(getContext(), "home_page_text_ps", "color")));
    }

    public LoadingView(Context context,
                       final LoadingViewManager.LoadFailedCallBack callback) {
        this(context, null, callback);
    }

    /**
     * start loading animation
     */
    public void startAnimation() {
        if (null != loadingImageView && anim != null) {
            loadingImageView.startAnimation(anim);
        }
    }

    /**
     * stop loading animation
     */
    public void stopAnimation() {
        if (null != loadingImageView) {
            loadingImageView.clearAnimation();
        }
    }

    /**
     * set loading tips
     */
    public void setTips(String tips) {
        if (tips == null) {
            // A null tip shows the default loading text; an empty string is shown as is.
            tips = DEFAULT_TIPS;
        }
        tvTips.setText(tips);
    }

    /**
     * stop loading and display loading failed image
     */
    public void stopLoading() {
        loadingView.setVisibility(View.GONE);
        loadingFailedView.setVisibility(View.VISIBLE);
        stopAnimation();
    }

    public void startLoading() {
        loadingFailedView.setVisibility(View.GONE);
        loadingView.setVisibility(View.VISIBLE);
        startAnimation();
    }
}
