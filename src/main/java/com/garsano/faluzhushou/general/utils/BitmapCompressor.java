package com.garsano.faluzhushou.general.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/** Re-encodes an image file as JPEG at a lower quality. */
public class BitmapCompressor {

    /**
     * Writes srcPath as a JPEG of the given quality (0-100) to dstPath.
     *
     * @return dstPath, or srcPath when the image could not be read or written
     */
    public static String compress(String srcPath, String dstPath, int quality) {
        Bitmap bitmap = BitmapFactory.decodeFile(srcPath);
        if (bitmap == null) {
            return srcPath;
        }
        File dst = new File(dstPath);
        dst.getParentFile().mkdirs();
        FileOutputStream out = null;
        try {
            out = new FileOutputStream(dst);
            if (!bitmap.compress(Bitmap.CompressFormat.JPEG, quality, out)) {
                return srcPath;
            }
            return dstPath;
        } catch (IOException e) {
            LogUtils.logError("BitmapCompressor", e.toString());
            return srcPath;
        } finally {
            bitmap.recycle();
            FileDownloader.closeQuietly(out);
        }
    }
}
