/*
 * Holds image size and quality settings in one lazily created, process-wide instance; each value
 * is a plain field that stays 0 until its setter runs, and no setter checks its input.
 */
package com.galsavan.cloud.cache;

public class ImageSizeConfig {
    private int scale;
    private int quality;
    private int thumbWidth;
    private int thumbHeight;
    private int screenWidth;
    private int screenHeight;

    private static volatile ImageSizeConfig instance;

    public int getScale() {
        return this.scale;
    }

    public void setScale(int scale) {
        this.scale = scale;
    }

    public int getQuality() {
        return this.quality;
    }

    public void setQuality(int quality) {
        this.quality = quality;
    }

    public int getThumbWidth() {
        return this.thumbWidth;
    }

    public void setThumbWidth(int width) {
        this.thumbWidth = width;
    }

    /**
     * Read by ImageLoader.decodeBitmap as the decode target when no Options are given; while this
     * or the height is 0, no downsampling happens.
     */
    public int getScreenWidth() {
        return this.screenWidth;
    }

    public void setScreenWidth(int width) {
        this.screenWidth = width;
    }

    public int getScreenHeight() {
        return this.screenHeight;
    }

    public void setScreenHeight(int height) {
        this.screenHeight = height;
    }

    public int getThumbHeight() {
        return this.thumbHeight;
    }

    public void setThumbHeight(int height) {
        this.thumbHeight = height;
    }

    /**
     * Double-checked creation; the volatile field makes the finished object visible to threads
     * that skip the lock.
     */
    public static ImageSizeConfig getInstance() {
        if(instance == null) {
            synchronized(ImageSizeConfig.class) {
                if(instance == null) {
                    instance = new ImageSizeConfig();
                }
            }
        }

        return instance;
    }

    private ImageSizeConfig() {
    }
}
