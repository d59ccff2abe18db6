/*
 * Shows a fixed array of image file paths as ViewPager pages. Each page is a RelativeLayout
 * holding a full-size transparent button and an ImageView, whose file is decoded and scaled
 * against the screen size. destroyItem parks a page's layout in a reuse pool and instantiateItem
 * takes it back, with the ImageView carried along as the layout's tag. A short tap on the button
 * toggles the supplied top bar, and the page-change listener keeps currentPosition up to date.
 * recycle() passes every ImageView ever bound to DialogUtil.recycleImage.
 */
package com.galsavan.cloud.evidence;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.jacky.log.Logger;
import com.galsavan.cloud.UserControl.uc_top;
import com.galsavan.cloud.cache.ImageLoader;
import com.galsavan.cloud.cache.ImageSizeConfig;
import com.galsavan.cloud.util.DialogUtil;
import com.galsavan.cloud.util.ResourceUtils;

import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashSet;

public class ImagePagerAdapter extends PagerAdapter {

	/**
	 * A copy of the caller's array, so later edits to that array cannot change getCount or the
	 * paths shown.
	 */
	private String[] imagePaths = null;

	private Activity activity;

	/**
	 * One params object shared by every page; instantiateItem adds CENTER_IN_PARENT to it before
	 * using it for the ImageView.
	 */
	RelativeLayout.LayoutParams layoutParams;

	/**
	 * Maps a position to the ImageView most recently bound there; this class only adds or
	 * overwrites entries.
	 */
	HashMap<Integer, ImageView> imageViews;

	/**
	 * Layouts detached by destroyItem and waiting for reuse; insertion order means instantiateItem
	 * takes the oldest first.
	 */
	LinkedHashSet<View> recycledViews;

	private ViewPager viewPager;

	/**
	 * Stays -1 until the pager reports its first selected page.
	 */
	public int currentPosition = -1;

	private uc_top topBar;

	/**
	 * Every ImageView handed out, so recycle() can reach them; being a set, a reused view is
	 * counted once.
	 */
	HashSet<ImageView> loadedImages;

	public ImagePagerAdapter(Activity activity, String[] images,
			ViewPager viewPage, uc_top topBar) {
		layoutParams = new RelativeLayout.LayoutParams(
				ViewGroup.LayoutParams.FILL_PARENT,
				ViewGroup.LayoutParams.FILL_PARENT);
		imageViews = new HashMap<Integer, ImageView>();
		recycledViews = new LinkedHashSet<View>();

		loadedImages = new HashSet<ImageView>();

		this.activity = activity;
		this.imagePaths = images.<String> clone();
		this.viewPager = viewPage;
		this.topBar = topBar;
		// setOnPageChangeListener holds a single listener, so this replaces any listener already
		// set on the pager.
		viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageSelected(int position) {
				currentPosition = position;
			}

			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {

			}

			@Override
			public void onPageScrollStateChanged(int arg0) {

			}
		});

		ImageLoader.getInstance().clearCache();
	}

	@Override
	public int getCount() {

		return imagePaths.length;
	}

	@Override
	public boolean isViewFromObject(View arg0, Object arg1) {

		// instantiateItem returns the page layout itself as the page key, so an identity check is
		// enough.
		return arg0 == arg1;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {

		RelativeLayout rl = (RelativeLayout) object;

		// The tag holds the page's ImageView, set in instantiateItem.
		ImageView imageView = (ImageView) rl.getTag();

		recycledViews.add(rl);

		if (imageView != null && imageView.getDrawable() != null) {
			// Drops the drawable's callback so the detached drawable stops referring back to the
			// view.
			imageView.getDrawable().setCallback(null);
		}

		container.removeView(rl);
		// The ImageView leaves its layout because instantiateItem adds it again, and adding a view
		// that still has a parent throws IllegalStateException.
		rl.removeView(imageView);
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {

		RelativeLayout rl = null;
		// Reuses the oldest parked layout when there is one, so only a few pages are ever built.
		if (!recycledViews.isEmpty()) {
			rl = (RelativeLayout) recycledViews.iterator().next();
		}

		ImageView imageView = null;
		// New page: the transparent button fills the layout to catch taps, and the ImageView is
		// added after the branch.
		if (rl == null) {
			rl = new RelativeLayout(activity);

			rl.setLayoutParams(layoutParams);

			imageView = new ImageView(activity);

			Button button = new Button(activity);
			button.setBackgroundResource(ResourceUtils.getResId(activity, "none", "color"));
			RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
					ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.MATCH_PARENT);
			rl.addView(button, params);

			button.setOnTouchListener(new View.OnTouchListener() {

				// Gesture state kept per page listener between ACTION_DOWN and ACTION_UP.
				float downX = -1;
				float downY = -1;

				private long downTime = 0;

				@Override
				public boolean onTouch(View v, MotionEvent event) {

					switch (event.getAction()) {

					case MotionEvent.ACTION_DOWN:
						downX = event.getRawX();
						downY = event.getRawY();
						downTime = System.currentTimeMillis();
						break;

					// A tap means each axis moved by 10 px or less within 400 ms. For example,
					// down at (100,200) and up at (105,195) after 300 ms gives moveX -5 and moveY
					// 5, so the bar toggles.
					case MotionEvent.ACTION_UP:
						float moveX = downX - event.getRawX();
						float moveY = downY - event.getRawY();

						long upTime = System.currentTimeMillis();

						// 轻点时切换顶部栏的显示
						if (moveX >= -10 && moveX <= 10 && moveY >= -10
								&& moveY <= 10 && (upTime - downTime) <= 400) {
							if (topBar.getVisibility() == View.VISIBLE) {
								topBar.setVisibility(View.GONE);
							} else {
								topBar.setVisibility(View.VISIBLE);
							}
						}

						break;

					}

					// Returning false lets the button's own touch handling consume the event,
					// which keeps the later events of the gesture coming here.
					return false;
				}
			});

		} else {
			// The reused layout leaves the pool; its ImageView is the one stored in the tag when
			// the layout was first built.
			recycledViews.remove(rl);
			imageView = (ImageView) rl.getTag();
		}

		// Stored for both paths so that destroyItem and later reuse can find the ImageView.
		rl.setTag(imageView);

		String imagePath = imagePaths[position];

		imageViews.put(position, imageView);

		// Decodes synchronously before the page is attached.
		loadBitmap(imagePath, imageView, position);

		// Adds the rule to the shared params object each time; repeating the rule has no further
		// effect.
		layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
		rl.addView(imageView, layoutParams);

		container.addView(rl);

		loadedImages.add(imageView);

		// The layout is the page key that isViewFromObject compares.
		return rl;
	}

	/**
	 * 直接加载图片
	 */
	private Bitmap loadBitmap(String imagePath, ImageView imageView, int position) {

		Bitmap bitmap = null;

		Logger.log(imagePath);

		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		// With inJustDecodeBounds set, only outWidth and outHeight are filled in and no pixels are
		// allocated.
		BitmapFactory.decodeFile(imagePath, options);

		// The decode target is the screen size; calculateSampleSize treats zero as unknown.
		int outWidth = ImageSizeConfig.getInstance().getScreenWidth();
		int outHeight = ImageSizeConfig.getInstance().getScreenHeight();
		options.inSampleSize = calculateSampleSize(options, outWidth,
				outHeight);
		// The second pass decodes real pixels using the computed sample size.
		options.inJustDecodeBounds = false;

		try {
			bitmap = BitmapFactory.decodeFile(imagePath, options);
			imageView.setImageBitmap(bitmap);
		} catch (OutOfMemoryError error) {
			bitmap = null;
			imageView.setImageDrawable(null);
		}

		return bitmap;
	}

	private int calculateSampleSize(BitmapFactory.Options options,
			int maxWidth, int maxHeight) {

		// An unknown screen size means no subsampling. Otherwise each ratio is rounded and the
		// smaller kept: 4000×3000 with maxWidth and maxHeight 1080 gives 4 and 3, so 3.
		if (maxWidth == 0 || maxHeight == 0) {
			return 1;
		}

		final int width = options.outWidth;
		final int height = options.outHeight;
		int inSampleSize = 1;

		// An image within both bounds, or one whose bounds could not be read (outWidth -1),
		// decodes at full size.
		if (width > maxWidth || height > maxHeight) {
			int widthSimpleSize = Math.round((float) width / (float) maxWidth);
			int heightSimpleSize = Math.round((float) height
					/ (float) maxHeight);

			// Taking the smaller ratio keeps the decoded image at least as large as the screen on
			// one axis.
			inSampleSize = widthSimpleSize < heightSimpleSize ? widthSimpleSize
					: heightSimpleSize;

		}

		return inSampleSize;
	}

	public void recycle() {

		// recycle() skips null entries so it can run after any number of pages.
		if (loadedImages != null) {

			for (ImageView imageView : loadedImages) {
				if (imageView != null) {
					DialogUtil.recycleImage(imageView);
				}
			}

		}
	}

}
