/*
 * Reads a whole file into one byte array. The file's length is passed to StreamUtils as the byte
 * count, and the stream is closed in finally even when the read throws.
 */
package com.galsavan.cloud.util;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

/**
 * 文件工具类
 */
public class FileUtils {

    private FileUtils() {
    }

    /**
     * Reads the whole file into memory.
     */
    public static byte[] readFileToBytes(File file) throws IOException {
        FileInputStream in = new FileInputStream(file);
        try {
            return StreamUtils.readFullyLong(in, file.length());
        } finally {
            StreamUtils.closeQuietly(in);
        }
    }
}
