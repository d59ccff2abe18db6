/*
 * Keeps decoded bitmaps in two size-bounded LRU caches keyed by file path, and loads missing ones
 * on a shared background decode pool. The async loaders return a cached bitmap at once, or null if
 * there is none. They then decode on a worker thread, pass the result through a Handler built on
 * the calling thread to the listener, and store it in memoryCache; a cache hit returns without
 * calling the listener. Decoding reads the image bounds first, and calculateInSampleSize uses them
 * to pick a sample size before the real decode. loadBitmapAsync also rotates the bitmap by its
 * EXIF orientation, and optionsCache is used only by loadBitmapSampled.
 */
package com.galsavan.cloud.cache;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapFactory.Options;
import android.graphics.Matrix;
import android.graphics.Point;
import android.media.ExifInterface;
import android.os.Handler;
import android.os.Message;
import android.support.v4.util.LruCache;
import android.view.View;

import com.galsavan.cloud.evidence.ImagePagerAdapter;

import java.io.File;
import java.io.IOException;
import java.util.Iterator;
import java.util.Map;
import java.util.Map.Entry;
import java.util.concurrent.ExecutorService;

public class ImageLoader {
    /**
     * Created eagerly when the class loads, so the constructor sizes both caches from the heap
     * limit at that moment.
     */
    private static ImageLoader instance = new ImageLoader();

    /**
     * Main cache keyed by file path; its capacity and entry sizes are counted in kilobytes, as set
     * up in the constructor.
     */
    private LruCache<String, Bitmap> memoryCache;

    /**
     * All three executor fields take the same decode pool from ThreadPoolManager, so loads from
     * every entry point share its threads and its queue.
     */
    private ExecutorService loadExecutor = ThreadPoolManager.getInstance()
            .getDecodeExecutor();
    private ExecutorService decodeExecutor = ThreadPoolManager.getInstance()
            .getDecodeExecutor();

    // secondary cache for optimized bitmap
    private LruCache<String, Bitmap> optionsCache;
    private ExecutorService optionsExecutor = ThreadPoolManager.getInstance()
            .getDecodeExecutor();

    /**
     * Divides the four-fifths share of the heap to give memoryCache's capacity.
     */
    private static final int CACHE_SIZE_DIVISOR = 6;

    public static ImageLoader getInstance() {
        return instance;
    }

    public Bitmap loadBitmap(final String path, final ImageLoadListener listener) {
        return this.loadBitmapAsync(path, (Point)null, listener);
    }

    /**
     * When simpleRatio is true the image is decoded at full size at once; otherwise the decode
     * waits for the view's layout to give a target size.
     */
    public Bitmap loadBitmapWithFlag(String path, final View view, boolean simpleRatio, ImageLoadListener listener) {
        return simpleRatio ? this.loadBitmap(path, listener) : this.loadBitmapAfterLayout(path, view, listener);
    }

    /**
     * Returns the cached bitmap or null; with a null view and no cache hit nothing is loaded and
     * the listener is never called.
     */
    public Bitmap loadBitmapAfterLayout(final String path, final View view, final ImageLoadListener listener) {
        Bitmap bitmap = this.getCachedBitmap(path);
        if(null != bitmap) {
            return bitmap;
        }

        if(null != view) {
            // Retry until the view has been laid out and has a size
            view.postDelayed(new Runnable() {
                public void run() {
                    int w = view.getWidth();
                    int h = view.getHeight();
                    // Requests three quarters of the view size, e.g. an 800x600 view gives a
                    // 600x450 decode target.
                    if(w != 0 && h != 0) {
                        w = w * 3 / 4;
                        h = h * 3 / 4;
                        ImageLoader.this.loadBitmapAsync(path, new Point(w, h), listener);
                    } else {
                        // Re-posts this same Runnable every 20 ms, with no limit, until the view
                        // reports a nonzero width and height.
                        view.postDelayed(this, 20L);
                    }

                }
            }, 10L);
        }

        return bitmap;
    }

    /**
     * The Handler binds to the calling thread's Looper, so this must be called on a thread that
     * has one, such as the main thread, and the listener runs there.
     */
    @SuppressLint({"HandlerLeak"})
    public Bitmap loadBitmapAsync(final String path, final Point size, final ImageLoadListener listener) {
        Bitmap bitmap = this.getCachedBitmap(path);
        Handler handler = new Handler() {
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                listener.onBitmapLoaded((Bitmap)msg.obj, path);
            }
        };

        if(bitmap == null) {
            this.loadExecutor.execute(new Runnable() {
                public void run() {
                    // A null size passes 0x0, which calculateInSampleSize treats as no
                    // downsampling.
                    Bitmap srcBitmap = ImageLoader.this.decodeScaled(path, size == null?0:size.x, size == null?0:size.y);
                    Bitmap dstBitmap = srcBitmap;
                    if(srcBitmap != null) {
                        int degree = ImageLoader.this.getExifRotation(path);
                        if(degree != 0) {
                            Matrix matrix = new Matrix();
                            matrix.postRotate((float)degree);
                            // Rotates into a new bitmap and recycles the source, so only the
                            // rotated copy is delivered and cached.
                            dstBitmap = Bitmap.createBitmap(srcBitmap, 0, 0, srcBitmap.getWidth(), srcBitmap.getHeight(), matrix, true);
                            srcBitmap.recycle();
                        }
                    }

                    // The listener is told before the bitmap is cached; a null result from a
                    // missing file or out of memory is still delivered but never cached.
                    Message msg = handler.obtainMessage();
                    msg.obj = dstBitmap;
                    handler.sendMessage(msg);
                    ImageLoader.this.cacheBitmap(path, dstBitmap);
                }
            });
        }

        return bitmap;
    }

    /**
     * Maps the EXIF orientation tag to clockwise degrees: 3 gives 180, 6 gives 90, 8 gives 270;
     * any other value, a missing tag, a null path or a read failure gives 0.
     */
    public int getExifRotation(String path) {
        if(path == null) {
            return 0;
        } else {
            try {
                ExifInterface exif = new ExifInterface(path);
                int orientation = exif.getAttributeInt("Orientation", 1);
                switch(orientation) {
                    case 3:
                        return 180;
                    case 6:
                        return 90;
                    case 8:
                        return 270;
                    default:
                        return 0;
                }
            } catch (IOException e) {
                return 0;
            }
        }
    }

    /**
     * Decodes only if mode still equals the adapter's current position when the worker runs, and
     * recycles the result if the position changed during decoding, so the listener then gets null;
     * the same Looper rule as loadBitmapAsync applies.
     */
    @SuppressLint({"HandlerLeak"})
    public Bitmap loadBitmapWithMode(final String path, final Options options, final int mode, final ImagePagerAdapter adapter, final ImageLoadListener listener) {
        Bitmap bitmap = this.getCachedBitmap(path);
        Handler handler = new Handler() {
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                listener.onBitmapLoaded((Bitmap)msg.obj, path);
            }
        };

        if(bitmap == null) {
            this.decodeExecutor.execute(new Runnable() {
                public void run() {
                    Bitmap destBitmap = null;
                    if(mode == adapter.currentPosition) {
                        destBitmap = ImageLoader.this.decodeBitmap(path, options);
                    }

                    if(mode != adapter.currentPosition && destBitmap != null && !destBitmap.isRecycled()) {
                        destBitmap.recycle();
                        destBitmap = null;
                    }

                    Message msg = handler.obtainMessage();
                    msg.obj = destBitmap;
                    handler.sendMessage(msg);
                    // Empties memoryCache before this one is stored. Bitmaps handed out earlier
                    // from that cache are not recycled and stay usable.
                    ImageLoader.this.memoryCache.evictAll();
                    // A null result leaves memoryCache empty after the eviction above.
                    ImageLoader.this.cacheBitmap(path, destBitmap);
                }
            });
        }

        return bitmap;
    }

    /**
     * With null options the bounds are read first and the sample size is computed against the
     * screen size in ImageSizeConfig; if that is still 0 the full image is decoded. Out of memory
     * empties memoryCache and returns null.
     */
    private Bitmap decodeBitmap(String file, Options options) {
        Bitmap destBitmap = null;
        if(options == null) {
            options = new Options();
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(file, options);
            options.inSampleSize = this.calculateInSampleSize(options, ImageSizeConfig.getInstance().getScreenWidth(), ImageSizeConfig.getInstance().getScreenHeight());
            options.inJustDecodeBounds = false;
        }

        try {
            destBitmap = BitmapFactory.decodeFile(file, options);
        } catch (OutOfMemoryError e) {
            this.memoryCache.evictAll();
        }

        return destBitmap;
    }

    /**
     * Works only with optionsCache, never memoryCache. A null path gives null, and null options
     * only return what is cached without loading anything; the listener may be null here.
     */
    @SuppressLint({"HandlerLeak"})
    public Bitmap loadBitmapSampled(final String path, final Options options, final ImageLoadListener listener) {
        if(path == null) {
            return null;
        } else {
            Bitmap bitmap = this.optionsCache.get(path);
            if(options == null) {
                return bitmap;
            } else {
                Handler handler = new Handler() {
                    public void handleMessage(Message msg) {
                        super.handleMessage(msg);
                        if(listener != null) {
                            listener.onBitmapLoaded((Bitmap)msg.obj, path);
                        }

                    }
                };
                if(bitmap == null) {
                    this.optionsExecutor.execute(new Runnable() {
                        public void run() {
                            if(path != null && options != null) {
                                // Multiplies the caller's Options in place, e.g. 2 becomes 32; a
                                // sample size of 0 stays 0, which BitmapFactory treats as 1.
                                // Passing the same Options object again multiplies it again.
                                options.inSampleSize *= 16;
                                // Checks again on the worker, since another queued task for the
                                // same path may have filled the cache after the caller looked.
                                Bitmap cachedBitmap = ImageLoader.this.optionsCache.get(path);
                                if(cachedBitmap == null) {
                                    File file = new File(path);
                                    if(file.exists()) {
                                        cachedBitmap = null;

                                        // Decode exceptions are swallowed and leave the result
                                        // null; a missing file also sends null to the listener.
                                        try {
                                            cachedBitmap = BitmapFactory.decodeFile(path, options);
                                        } catch (Exception e) {
                                        }

                                        if(cachedBitmap != null) {
                                            ImageLoader.this.optionsCache.put(path, cachedBitmap);
                                        }
                                    }
                                }

                                Message msg = handler.obtainMessage();
                                msg.obj = cachedBitmap;
                                handler.sendMessage(msg);
                            }
                        }
                    });
                }

                return bitmap;
            }
        }
    }

    /**
     * Never stores null; an existing entry for the key is removed and replaced, and the old bitmap
     * is not recycled.
     */
    private void cacheBitmap(String url, Bitmap bitmap) {
        if(this.getCachedBitmap(url) == null) {
            if(bitmap != null) {
                this.memoryCache.put(url, bitmap);
            }
        } else if(bitmap != null) {
            this.memoryCache.remove(url);
            this.memoryCache.put(url, bitmap);
        }

    }

    private Bitmap getCachedBitmap(String url) {
        return this.memoryCache.get(url);
    }

    /**
     * Two-pass decode: the first pass only fills outWidth and outHeight, which choose the sample
     * size for the second.
     */
    private Bitmap decodeScaled(String file, int reqWidth, int reqHeight) {
        Options options = new Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(file, options);
        options.inSampleSize = this.calculateInSampleSize(options, reqWidth, reqHeight);
        options.inJustDecodeBounds = false;
        return this.decodeBitmap(file, options);
    }

    /**
     * Returns 1 when either requested side is 0 or the image already fits; e.g. 700x500 into
     * 600x600 rounds both ratios to 1. Taking the smaller ratio can leave one side larger than
     * requested.
     */
    private int calculateInSampleSize(Options options, int reqWidth, int reqHeight) {
        if(reqWidth == 0 || reqHeight == 0) {
            return 1;
        }

        int sampleSize = 1;
        int originalWidth = options.outWidth;
        int originalHeight = options.outHeight;
        if(originalWidth > reqWidth || originalHeight > reqHeight) {
            // Example: a 4000x3000 image with a 600x600 request gives ratios round(6.67)=7 and
            // round(5.0)=5, and the smaller one, 5, is used.
            int widthRatio = Math.round((float)originalWidth / (float)reqWidth);
            int heightRatio = Math.round((float)originalHeight / (float)reqHeight);
            sampleSize = widthRatio < heightRatio?widthRatio:heightRatio;
        }

        return sampleSize;
    }

    /**
     * Synchronous: decodes on the calling thread when the path is not cached, and a null result is
     * not cached; null options use decodeBitmap's screen-sized path.
     */
    public Bitmap loadBitmapCached(String path, Options options) {
        Bitmap bitmap = this.getCachedBitmap(path);
        if(bitmap == null) {
            bitmap = this.decodeBitmap(path, options);
            this.cacheBitmap(path, bitmap);
        }

        return bitmap;
    }

    /**
     * Synchronous like loadBitmapCached, but needs a non-null path and options and an existing
     * file, otherwise it returns null; a decode exception also gives null.
     */
    public Bitmap loadBitmapFromFile(String path, Options option) {
        if(path != null && option != null) {
            Bitmap cachedBitmap = this.memoryCache.get(path);
            if(cachedBitmap == null) {
                File file = new File(path);
                if(file.exists()) {
                    cachedBitmap = null;

                    try {
                        cachedBitmap = this.decodeBitmap(path, option);
                    } catch (Exception e) {
                    }

                    if(cachedBitmap != null) {
                        this.memoryCache.remove(path);
                        this.memoryCache.put(path, cachedBitmap);
                    }
                }
            }

            return cachedBitmap;
        } else {
            return null;
        }
    }

    /**
     * Recycles every bitmap in memoryCache before evicting, so bitmaps handed out earlier from it
     * become unusable; optionsCache is left untouched.
     */
    public void clearCache() {
        Map<String, Bitmap> map = this.memoryCache.snapshot();
        Iterator iterator = map.entrySet().iterator();

        while(iterator.hasNext()) {
            Entry entry = (Entry)iterator.next();
            Bitmap bitmap = (Bitmap)entry.getValue();
            if(bitmap != null && !bitmap.isRecycled()) {
                bitmap.recycle();
            }
        }

        this.memoryCache.evictAll();
    }

    private ImageLoader() {
        // Both limits are in kilobytes; e.g. a 196608 KB heap gives 196608*4/5 = 157286, then /6 =
        // 26214 KB for memoryCache and 26214/4 = 6553 KB for optionsCache.
        int maxMemory = (int)(Runtime.getRuntime().maxMemory() / 1024L);
        int cacheSize = maxMemory * 4 / 5 / CACHE_SIZE_DIVISOR;
        this.memoryCache = new LruCache<String, Bitmap>(cacheSize) {
            @Override
            protected int sizeOf(String key, Bitmap bitmap) {
                return this.sizeOfBitmap(key, bitmap);
            }

            protected int sizeOfBitmap(String key, Bitmap bitmap) {
                // Entry size in whole kilobytes: a 1000x1000 ARGB_8888 bitmap has 4000 row bytes,
                // so 4000*1000/1024 = 3906; bitmaps under 1 KB count as 0.
                return bitmap == null?0:bitmap.getRowBytes() * bitmap.getHeight() / 1024;
            }
        };
        this.optionsCache = new LruCache<String, Bitmap>(cacheSize / 4) {
            @Override
            protected int sizeOf(String key, Bitmap bitmap) {
                return this.sizeOfBitmap(key, bitmap);
            }

            protected int sizeOfBitmap(String key, Bitmap bitmap) {
                return bitmap == null?0:bitmap.getRowBytes() * bitmap.getHeight() / 1024;
            }
        };
    }

    /**
     * Runs on the thread whose Looper the loader's Handler uses; the bitmap may be null when
     * decoding failed or the result was dropped.
     */
    public interface ImageLoadListener {
        void onBitmapLoaded(Bitmap loadBitmap, String path);
    }
}
