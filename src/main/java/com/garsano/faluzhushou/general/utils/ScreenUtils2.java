/*
 * Returns the default display's width in pixels, as reported by DisplayMetrics through the
 * context's WindowManager.
 */
package com.garsano.faluzhushou.general.utils;

import android.content.Context;
import android.util.DisplayMetrics;
import android.view.WindowManager;

/**
 * 
 * 获取活动界面尺寸
 * 
 */
public class ScreenUtils2 {
	public static int getScreenWidth(Context aContext) {
		WindowManager windowManager = (WindowManager) aContext
				.getSystemService(Context.WINDOW_SERVICE);
		DisplayMetrics metrics = new DisplayMetrics();
		windowManager.getDefaultDisplay().getMetrics(metrics);
		int screenWidth = metrics.widthPixels;

		return screenWidth;
	}
}
