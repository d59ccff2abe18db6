/*
 * Builds one carousel page as an ImageView. The position argument picks which layout is inflated,
 * the picture is stretched to fill the view, and the image is loaded through the app's ImageLoader
 * with a drawable resource passed alongside.
 */
package com.garsano.faluzhushou.general.widget.adcycle;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.widget.ImageView;

import com.garsano.faluzhushou.R;
import com.garsano.faluzhushou.general.utils.ImageLoader;
import com.garsano.faluzhushou.general.utils.ScreenUtils;

public class CycleViewFactory {

	@SuppressLint("InflateParams")
	public static ImageView createImageView(final Context context, String pic, int position){
		ScreenUtils.getScreenWidth(context);
		// String concatenation turns a null pic into the text "null", so the loader never receives
		// a null reference.
		pic = pic + "";
		ImageView imageView;
		// A position above zero uses the center layout, otherwise the banner layout;
		// CycleViewPager passes the same value for every page of one list.
		if(position > 0){
			imageView = (ImageView) LayoutInflater.from(context).inflate(R.layout.view_center, null);
		}else{
			imageView = (ImageView) LayoutInflater.from(context).inflate(R.layout.view_banner, null);
		}
		imageView.setScaleType(ImageView.ScaleType.FIT_XY);
		// 使用ImageLoader对图片进行加装！
		ImageLoader.getInstance().loadImageSized(context, pic, imageView, null,R.drawable.plugin_camera_no_pictures);
		return imageView;
	}

}
