/*
 * Fetches an image over HTTP on a BackgroundTask and decodes it to a Bitmap, delivered either into
 * an ImageView or to a callback. Both loaders add a token to the URL through TokenManager and open
 * the connection through CommonHttpUtils. Both treat any status other than 200 as no image, and
 * close the stream and disconnect in finally. loadInto also tracks the latest request per view, so
 * a slow earlier load cannot overwrite a newer one.
 */
package com.galsavan.cloud.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.widget.ImageView;

import com.galsavan.cloud.net.CommonHttpUtils;
import com.galsavan.cloud.net.TokenManager;
import com.galsavan.cloud.task.BackgroundTask;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.util.Map;
import java.util.WeakHashMap;

public class ImageLoader {
    /**
     * Maps each view to the marker object of its most recent load. Weak keys let a discarded view
     * be garbage-collected even while its load is still pending.
     */
    private static final Map<ImageView, Object> PENDING = new WeakHashMap<ImageView, Object>();

    public static void loadInto(final ImageView imageView, String url) {
        // Each call gets a fresh object identity. If loadInto runs twice for one view, only the
        // second marker matches in handleResult, so the first result is dropped.
        final Object request = new Object();
        if (imageView != null) {
            PENDING.put(imageView, request);
        }
        BackgroundTask async = new BackgroundTask();
        async.setWorker(new BackgroundTask.Worker() {

            @Override
            public void handleResult(Object result) {
                // A stale result returns without touching the view. With a null view the check is
                // skipped, and the result is discarded below.
                if (imageView != null && PENDING.get(imageView) != request) {
                    return;
                }
                if (result != null && imageView!=null) {
                    imageView.setImageBitmap((Bitmap) result);
                } else {
                    if (imageView != null)
                        imageView.setImageBitmap(null);
                }
            }

            @Override
            public Object runInBackground(Object... params) {
                String path = (String) params[0];
                String tokenPath = TokenManager.getInstance().addToken(path);
                InputStream in = null;
                HttpURLConnection connection = null;
                try {
                    connection = CommonHttpUtils.getInstance().getHttpConnection(tokenPath, 0x586);
                    int responseCode = connection.getResponseCode();
                    // On a non-200 status it returns null. The error stream is still assigned so
                    // that finally closes it before disconnect.
                    if (responseCode != 200) {
                        in = connection.getErrorStream();
                        return null;
                    } else {
                        in = connection.getInputStream();
                    }
                    // decodeStream returns null for data it cannot decode, and handleResult treats
                    // that the same as a failed request.
                    return BitmapFactory.decodeStream(in);
                } catch (Exception e) {
                    // 日志中只记录不带token的地址
                    ErrorLogger.log("ImageLoadUtil", "bind，doInBackground", "url=" + path, e.getMessage());
                    e.printStackTrace();
                } finally {
                    if (in != null) {
                        try {
                            in.close();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                    if (connection != null) {
                        connection.disconnect();
                    }
                }
                return null;
            }
        });
        async.execute(url);
    }

    public interface BitmapCallback {
        void onBitmapLoaded(Bitmap bitmap);
    }

    /**
     * Same fetch as loadInto but without per-view tracking. The callback receives the bitmap, or
     * null for a non-200 status, an undecodable body or an exception.
     */
    public static void loadBitmap(String url, final BitmapCallback callback) {
        BackgroundTask async = new BackgroundTask();
        async.setWorker(new BackgroundTask.Worker() {

            @Override
            public void handleResult(Object result) {
                if (result != null && callback != null) {
                    callback.onBitmapLoaded((Bitmap) result);
                } else {
                    if (callback != null) {
                        callback.onBitmapLoaded(null);
                    }
                }
            }

            @Override
            public Object runInBackground(Object... params) {
                String path = (String) params[0];
                String tokenPath = TokenManager.getInstance().addToken(path);
                InputStream in = null;
                HttpURLConnection connection = null;
                try {
                    connection = CommonHttpUtils.getInstance().getHttpConnection(tokenPath, 0x586);
                    int responseCode = connection.getResponseCode();
                    if (responseCode != 200) {
                        in = connection.getErrorStream();
                        return null;
                    } else {
                        in = connection.getInputStream();
                    }
                    return BitmapFactory.decodeStream(in);
                } catch (Exception e) {
                    // 日志中只记录不带token的地址
                    ErrorLogger.log("ImageLoadUtil", "load，doInBackground", "url=" + path, e.getMessage());
                    e.printStackTrace();
                } finally {
                    if (in != null) {
                        try {
                            in.close();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                    if (connection != null) {
                        connection.disconnect();
                    }
                }
                return null;
            }
        });
        async.execute(url);
    }
}
