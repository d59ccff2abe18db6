package com.galsavan.cloud.util;

import android.os.Environment;

/**
 * 应用写入到手机的所有路径
 *
 */
public class StoragePaths {

    /**
     * 应用程序密钥
     */
    public static final String  APP_SECRET = "YOUR_APP_SECRET";

    /***
     * 根目录
     */
    private static final String rootDir     = Environment.getExternalStorageDirectory()
                                                        .getAbsolutePath() + "/GZYInfoFile";
    /****
     * 存储图片的路径
     */
    public static final String IMAGE_DIR   = rootDir + "/BinnerImageFile";
    /***
     * 存储所有的证据信息
     */
    public static final String DOWNLOAD_DIR= rootDir + "/DownloadEvidFile";


}
