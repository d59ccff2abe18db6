/*
 * Compresses an image into a fixed file under the external storage "flzs" folder, named by the
 * given index. If no file exists at the output path afterwards, it returns the original source
 * file instead.
 */
package com.garsano.faluzhushou.general.utils;

import android.os.Environment;

import java.io.File;

public class PicCompressor {

	/**
	 * 外部存储根目录
	 */
	private String storageRoot;

	static PicCompressor instance;
	public PicCompressor(){
		storageRoot = Environment.getExternalStorageDirectory().getPath();
	}

	public static PicCompressor getInstance() {
		if (instance == null) {
			instance = new PicCompressor();
		}
		return instance;
	}



	public File compressImage(String srcPath,int picIndex) {
		// 压缩图片
		if (srcPath.startsWith("sdcard://"))
			srcPath = srcPath.substring(9, srcPath.length());
		String compressedPath = BitmapCompressor.compress(srcPath, storageRoot + "/flzs/" + "compressPic"+picIndex +".jpg", 30);
		LogUtils.logError("PostImgByOkhttp",compressedPath);
		File file = new File(compressedPath);

		if (file.exists()) {
			LogUtils.logError("PostImgByOkhttp11",file.getPath());
			return file;
		} else {
			File file2 = new File(srcPath);
			LogUtils.logError("PostImgByOkhttp22",file2.getPath());
			return file2;
		}
	}

}
