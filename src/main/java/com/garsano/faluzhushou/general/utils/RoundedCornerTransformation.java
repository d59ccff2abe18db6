/*
 * Glide transformation that redraws a bitmap through a clamped BitmapShader as a rounded rectangle
 * of the same size. The corner radius is fixed in pixels at construction from a dp value. hashCode
 * and the disk cache key both come from the class name plus that radius, so different radii are
 * cached separately.
 */
package com.garsano.faluzhushou.general.utils;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;

import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;

import java.security.MessageDigest;

public class RoundedCornerTransformation extends BitmapTransformation {

    private float cornerRadius = 0;
    private static final String transformId = RoundedCornerTransformation.class.getName();

    /**
     * The radius uses the system display density: 8 dp at density 2.0 gives 16.0 px.
     */
    public RoundedCornerTransformation(Context context, int corner_radius_dp) {
        super();
        cornerRadius = Resources.getSystem().getDisplayMetrics().density * corner_radius_dp;
    }

    @Override
    protected Bitmap transform(BitmapPool pool, Bitmap toTransform, int outWidth, int outHeight) {
        return roundBitmap(pool, toTransform);
    }

    private Bitmap roundBitmap(BitmapPool pool, Bitmap toTransform) {
        if (toTransform == null) {
            return null;
        }
        // Tries to reuse a pooled ARGB_8888 bitmap of matching size, and allocates a new one only
        // when the pool returns null.
        Bitmap result = pool.get(toTransform.getWidth(), toTransform.getHeight(), Bitmap.Config.ARGB_8888);
        if (result == null) {
            result = Bitmap.createBitmap(toTransform.getWidth(), toTransform.getHeight(), Bitmap.Config.ARGB_8888);
        }
        Canvas canvas = new Canvas(result);
        Paint paint = new Paint();
        Shader shader = new BitmapShader(toTransform, BitmapShader.TileMode.CLAMP, BitmapShader.TileMode.CLAMP);
        paint.setShader(shader);
        paint.setAntiAlias(true);
        RectF dst = new RectF(0, 0, toTransform.getWidth(), toTransform.getHeight());
        canvas.drawRoundRect(dst, cornerRadius, cornerRadius, paint);
        return result;
    }

    @Override
    public int hashCode() {
        // For a 16.0 px radius the hashed text is the class name followed by "16.0".
        return (transformId + cornerRadius).hashCode();
    }

    @Override
    public void updateDiskCacheKey(MessageDigest messageDigest) {
        messageDigest.update((transformId + cornerRadius).getBytes());
    }
}
