/*
 * Reports whether external storage is mounted and returns its absolute path, keeping each latest
 * result in a static field.
 */
package com.galsavan.cloud.util;

import android.os.Environment;

/**
 * android存储工具类
 *
 */
public class StorageUtils {
	private static String sdCardPath;
	private static String storageState;

	private StorageUtils() {
	}

	/**
	 * 判断sd卡是否挂载
	 * 
	 */
	public static boolean isSdCardMounted() {
		storageState = Environment.getExternalStorageState();
		// Any other state, including read-only mounting, counts as not mounted.
		if (storageState.equals(Environment.MEDIA_MOUNTED)) {
			return true;
		}
		return false;
	}

	/**
	 * SD卡的绝对路径
	 * 
	 */
	public static String getSdCardPath() {
		sdCardPath = Environment.getExternalStorageDirectory().getAbsolutePath();

		return sdCardPath;

	}
}
