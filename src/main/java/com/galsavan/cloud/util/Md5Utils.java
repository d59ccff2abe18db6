package com.galsavan.cloud.util;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * Title: Md5Utils</p>
 * Description:MD5工具类。同时支持文件和字节数组的MD5。<br/>
 * 示例1.对一个文件做MD5：</br>
 * <code>
 * String md5Str = fileMd5("c:\\abc.txt");</br>
 * </code></br>
 * 示例2.对字节数组做MD5:</br>
 * <code>
 * String md5Str = bytesMd5(new String("text").getBytes());
 * </code><p>
 */
public class Md5Utils {
    /**
     * A single digest is shared by all calls, so the methods using it are synchronized to keep
     * calls from different threads apart. If MD5 is unavailable it stays null and every call throws
     * NullPointerException.
     */
    private static MessageDigest digest;

    static {
        try {
            digest = MessageDigest.getInstance("MD5");
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
    }

    /**
     * 说明：获取给定文件的MD5值。路径为空时返回null
     *
     * @param filePath 文件的路径
     * @return 文件的MD5值
     * @throws IOException
     */
    public static String fileMd5(String filePath) throws IOException {
        if (StringUtil.isEmpty(filePath)) return null;
        return fileMd5(new File(filePath));
    }

    /**
     * 说明：获取给定文件的MD5值。文件为null或不存在时，返回null
     *
     * @param file 未加密的文件
     * @return 计算得到的MD5
     * @throws IOException
     */
    public static synchronized String fileMd5(File file) throws IOException {
        if (file == null) {
            return null;
        }
        // A missing file returns null instead of throwing.
        if (!file.exists()) {
            return null;
        }
        FileInputStream in = null;
        try {
            // 对文件流分段连续做MD5。（这样就算文件很大也不会报错）
            byte[] buffer = new byte[32768];
            in = new FileInputStream(file);
            digest.reset();
            int readNum;
            // Reads in 32 KB chunks, so memory use stays fixed whatever the file size.
            while ((readNum = in.read(buffer)) != -1) {
                digest.update(buffer, 0, readNum);
            }
            // digest() also resets the shared instance, ready for the next call.
            return StringUtil.toHexString(digest.digest());
        } finally {
            if (in != null) {
                in.close();
            }
        }

    }

    /**
     * 计算给定的字节数组的MD5值。
     *
     * @param data
     * @return 计算得到的MD5
     */
    public static String bytesMd5(byte[] data) {
        return StringUtil.toHexString(digestBytes(data));
    }

    public static synchronized byte[] digestBytes(byte[] data) {
        return digest.digest(data);
    }

}
