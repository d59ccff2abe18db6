/*
 * Walks both cache directories recursively to add up their file sizes, or to delete what they
 * contain.
 */
package com.garsano.faluzhushou.general.utils;

import android.content.Context;

import java.io.File;
import java.util.Locale;

/** Size and clearing of the app's cache directories (internal and external). */
public class CacheUtils {

    /** The size of both cache directories, e.g. "0K", "12.50K", "3.20M". */
    public static String getCacheSize(Context context) {
        long size = sizeOf(context.getCacheDir()) + sizeOf(context.getExternalCacheDir());
        // Bytes to KB. For example, 512 bytes gives 0.5, which is below 1 and reports "0K"; 1536
        // bytes gives 1.5 and reports "1.50K".
        double kb = size / 1024.0;
        if (kb < 1) {
            return "0K";
        }
        if (kb < 1024) {
            // A fixed locale keeps the decimal point a dot.
            return String.format(Locale.CHINA, "%.2fK", kb);
        }
        double mb = kb / 1024;
        // For example, 5,242,880 bytes is 5120 KB, which gives 5.0 MB and reports "5.00M".
        if (mb < 1024) {
            return String.format(Locale.CHINA, "%.2fM", mb);
        }
        return String.format(Locale.CHINA, "%.2fG", mb / 1024);
    }

    /** Deletes everything inside both cache directories. */
    public static void clearCache(Context context) {
        deleteContents(context.getCacheDir());
        deleteContents(context.getExternalCacheDir());
    }

    private static long sizeOf(File file) {
        // The external cache directory may be null, so null counts as zero.
        if (file == null || !file.exists()) {
            return 0;
        }
        if (file.isFile()) {
            return file.length();
        }
        long size = 0;
        File[] children = file.listFiles();
        // listFiles returns null when the directory can't be read; such a directory counts as
        // zero.
        if (children != null) {
            for (File child : children) {
                size += sizeOf(child);
            }
        }
        return size;
    }

    private static void deleteContents(File dir) {
        if (dir == null) {
            return;
        }
        File[] children = dir.listFiles();
        if (children == null) {
            return;
        }
        for (File child : children) {
            // A directory is emptied first, because delete fails on a non-empty directory. The
            // cache roots themselves are kept.
            if (child.isDirectory()) {
                deleteContents(child);
            }
            child.delete();
        }
    }
}
