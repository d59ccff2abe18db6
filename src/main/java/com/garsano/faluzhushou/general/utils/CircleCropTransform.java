/*
 * A Glide transformation with no state that crops an image to a circle at the requested size. Its
 * equality, hash and disk-cache key all come from the class name, so every instance is treated as
 * the same transformation.
 */
package com.garsano.faluzhushou.general.utils;

import android.content.Context;
import android.graphics.Bitmap;

import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;
import com.bumptech.glide.load.resource.bitmap.TransformationUtils;

import java.security.MessageDigest;

/** Glide transformation that crops the image to a circle filling the target size. */
public class CircleCropTransform extends BitmapTransformation {

    private static final String ID = CircleCropTransform.class.getName();

    public CircleCropTransform(Context context) {
        super();
    }

    @Override
    protected Bitmap transform(BitmapPool pool, Bitmap toTransform, int outWidth, int outHeight) {
        return TransformationUtils.circleCrop(pool, toTransform, outWidth, outHeight);
    }

    @Override
    public boolean equals(Object o) {
        // Any two instances are equal, which is consistent with the constant hash.
        return o instanceof CircleCropTransform;
    }

    @Override
    public int hashCode() {
        return ID.hashCode();
    }

    @Override
    public void updateDiskCacheKey(MessageDigest messageDigest) {
        // The class name's bytes make this transformation's entries distinct in Glide's disk
        // cache.
        messageDigest.update(ID.getBytes());
    }
}
