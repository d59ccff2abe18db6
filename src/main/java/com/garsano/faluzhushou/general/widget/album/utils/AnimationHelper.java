/*
 * Loads one animation resource and plays it on views. prepare must run before startAnimation so
 * the animation field is filled.
 */
package com.garsano.faluzhushou.general.widget.album.utils;

import android.content.Context;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

/** Loads an animation resource (prepare) and plays it on a view (startAnimation). */
public class AnimationHelper {

    private final Context context;

    private final int animRes;

    private Animation animation;

    public AnimationHelper(Context context, int animRes) {
        this.context = context;
        this.animRes = animRes;
    }

    /**
     * Each call loads the resource again. It returns this so the call can chain into
     * startAnimation.
     */
    public AnimationHelper prepare() {
        animation = AnimationUtils.loadAnimation(context, animRes);
        return this;
    }

    public void startAnimation(View view) {
        view.startAnimation(animation);
    }
}
