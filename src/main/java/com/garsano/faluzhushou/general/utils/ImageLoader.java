/*
 * Loads images into ImageViews through Glide, choosing the placeholder, error image and
 * transformation per call. All methods except loadImageFull, and loadImageSized which delegates to
 * it, first pass the url through ApiConfig.resolveUrl. One shared instance is created on the first
 * getInstance call.
 */
package com.garsano.faluzhushou.general.utils;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.garsano.faluzhushou.R;

public class ImageLoader {
	private static ImageLoader instance;

	public static ImageLoader getInstance() {
		if (instance == null) {
			instance = new ImageLoader();
		}
		return instance;
	}



	/**
	 * 显示图片
	 * 
	 * @param type
	 *            0：用户头像 1：显示资讯图片 2：小缩略图,不要loading缺省图
	 */
	public void loadImage(Context context, String url, ImageView imageView,
			int type) {
		// A new RequestOptions is built on every call, so one call's placeholder or crop never
		// carries over to the next.
		com.bumptech.glide.request.RequestOptions options = new com.bumptech.glide.request.RequestOptions();
		if (type == 0) {
			options.centerCrop().placeholder(R.drawable.ic_head_bg)
					.error(R.drawable.ic_head_bg);
			Glide.with(context).load(ApiConfig.resolveUrl(url)).apply(options).into(imageView);
		} else if (type == 1) {
			options.centerCrop().placeholder(R.drawable.default_error)
					.error(R.drawable.default_error);
			Glide.with(context).load(ApiConfig.resolveUrl(url)).apply(options).into(imageView);
		} else if (type == 2) {
			// Type 2 applies no options, so no placeholder or error image is set.
			Glide.with(context).load(ApiConfig.resolveUrl(url)).into(imageView);
		} else {
			// Any type other than 0, 1 or 2 is used as a drawable resource id for the error image,
			// with no placeholder or crop. For example, passing R.drawable.default_error as type
			// shows that image only on failure.
			options.error(type);
			Glide.with(context).load(ApiConfig.resolveUrl(url)).apply(options).into(imageView);
		}
	}

	public void loadRounded(Context context, String url, ImageView imageView,
			int roundingRadius) {
		com.bumptech.glide.request.RequestOptions options = new com.bumptech.glide.request.RequestOptions();
		options.transform(new RoundedCornerTransformation(context, roundingRadius))
				.placeholder(R.drawable.default_error)
				.error(R.drawable.default_error);
		Glide.with(context).load(ApiConfig.resolveUrl(url)).apply(options).into(imageView);
	}

	public void loadCircle(Context context, String url,
			ImageView imageView) {
		com.bumptech.glide.request.RequestOptions options = new com.bumptech.glide.request.RequestOptions();
		options.transform(
				new CircleCropTransform(context))
				.placeholder(R.drawable.ic_head_bg)
				.error(R.drawable.ic_head_bg);
		Glide.with(context).load(ApiConfig.resolveUrl(url)).apply(options).into(imageView);
	}

	public void loadImageSized(Context context, String url,
			ImageView imageView, Integer placeholderId, Integer errorId) {
		// Fixed defaults: no cross-fade and no listener, so only center crop and the given
		// placeholder and error ids apply.
		loadImageFull(context, url, imageView, placeholderId, errorId, false,
				null);
	}

	public void loadImageFull(Context context, String url,
			ImageView imageView, Integer placeholderId, Integer errorId,
			boolean crossFade, com.bumptech.glide.request.RequestListener<Drawable> listener) {
		com.bumptech.glide.request.RequestOptions options = new com.bumptech.glide.request.RequestOptions();
		options.centerCrop();
		if (placeholderId != null) {
			options.placeholder(placeholderId.intValue());
		}
		if (errorId != null) {
			options.error(errorId.intValue());
		}
		// Unlike the other methods, the url is loaded as given, without ApiConfig.resolveUrl.
		RequestBuilder<Drawable> glide = Glide.with(context).load(url).apply(options);
		// Cross-fade is opt-in; without it the builder keeps Glide's default transition.
		if (crossFade) {
			glide.transition(com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions
					.withCrossFade(new com.bumptech.glide.request.transition.DrawableCrossFadeFactory.Builder().setCrossFadeEnabled(true).build()));
		}
		// The optional listener hears Glide's load success or failure for this one request.
		if (listener != null) {
			glide.listener(listener);
		}
		glide.into(imageView);
	}

}
