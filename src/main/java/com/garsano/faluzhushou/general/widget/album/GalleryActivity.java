/*
 * Shows a full-screen, swipeable pager of images whose paths come from the launching intent's
 * "urls" list, opening at its "position" extra with an "n/total" indicator. Setup reads the intent
 * first and stops if that finished the activity; only then are views found, the pager adapter
 * attached and the page listener set. Pages are built on demand by the inner adapter, which loads
 * each image through the app's ImageLoader while a placeholder stays visible. The back key and a
 * tap on a page's background both close the gallery, the back key after a short delay through the
 * handler.
 */
package com.garsano.faluzhushou.general.widget.album;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.garsano.faluzhushou.R;
import com.garsano.faluzhushou.general.base.BaseActivity;
import com.garsano.faluzhushou.general.utils.ImageLoader;
import com.garsano.faluzhushou.general.widget.HackyViewPager;
import com.garsano.faluzhushou.general.widget.album.utils.PhotoView;

import java.util.ArrayList;
import java.util.List;

public class GalleryActivity extends BaseActivity {
	private HackyViewPager viewPager;
	private TextView pagerText;
	private ArrayList<String> urls = new ArrayList<String>();
	private int currentPosition;

	/**
	 * Only message 2 is acted on; onKeyDown posts it 200 ms later, so the close runs on the main
	 * thread after that delay.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			if (msg.what == 2) {//退出
				exitGallery();
			}
			super.handleMessage(msg);
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.plugin_camera_gallery);
		initViews();
	}

	private void initViews() {
		readIntent();
		// readIntent calls finish() when there are no urls, but finish() does not stop this
		// method, so this check keeps the view and adapter setup from running on a null or empty
		// list.
		if (isFinishing()) {
			return;
		}
		findViews();
		setupAdapter();
		setupPageListener();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back is consumed here so the default handling doesn't close at once; closing is left to
		// the delayed message.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			handler.sendEmptyMessageDelayed(2, 200);
			return true;
		} else {
			return super.onKeyDown(keyCode, event);
		}
	}

	private void setupAdapter() {
		viewPager.setAdapter(new ImagePagerAdapter(urls));
		viewPager.setCurrentItem(currentPosition);
		// The page listener is attached only after this, so the starting page gets its indicator
		// text here rather than from onPageSelected.
		updateIndicator(currentPosition);
	}

	private void loadImage(final View view, String uri, final PhotoView imageView, final ImageView iv) {
		iv.setVisibility(View.VISIBLE);
		if (uri != null && uri.startsWith("sdcard://")) {
			uri = uri.replace("sdcard://", "file://");
		}
		// On success the progress bar and the default image are hidden and the photo shown; both
		// callbacks return false so Glide still applies its own result to the target.
		ImageLoader.getInstance().loadImageFull(this, uri, imageView, null, R.drawable.default_error, true, new RequestListener<Drawable>() {
			@Override
			public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
				view.findViewById(R.id.pbPhoto).setVisibility(View.INVISIBLE);
				iv.setVisibility(View.GONE);
				imageView.setVisibility(View.VISIBLE);
				return false;
			}

			@Override
			public boolean onLoadFailed(GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
				return false;
			}
		});
	}

	private void updateIndicator(int currentItem) {
		// A single image gets no indicator; otherwise the zero-based index is shown one-based,
		// e.g. item 2 of 5 reads "3/5".
		if (urls.size() == 1) {
			pagerText.setText("");
		} else {
			pagerText.setText(currentItem + 1 + "/" + urls.size());
		}
	}

	private void setupPageListener() {
		viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageScrollStateChanged(int arg0) {
			}

			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {
			}

			@Override
			public void onPageSelected(int position) {
				updateIndicator(position);
			}
		});
	}

	private void findViews() {
		pagerText = (TextView) findViewById(R.id.tvPager);
		viewPager = (HackyViewPager) findViewById(R.id.vpFullImage);
	}

	private void exitGallery() {
		finish();
	}

	private void readIntent() {
		Bundle data = getIntent().getExtras();
		if (data != null) {
			currentPosition = data.getInt("position", 0);
			// If the extras lack "urls" this is null, replacing the initial empty list; the check
			// below covers that case.
			urls = data.getStringArrayList("urls");
		}
		if (urls == null || urls.isEmpty()) {
			finish();
			return;
		}
		// An out-of-range start falls back to the first image, e.g. position 7 with 5 urls becomes
		// 0.
		currentPosition = currentPosition < urls.size() ? currentPosition : 0;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	/**
	 * Each page object is its inflated layout view itself, which is why isViewFromObject compares
	 * identity and destroyItem removes that same view from the container.
	 */
	class ImagePagerAdapter extends PagerAdapter {
		List<String> urls = new ArrayList<String>();
		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			return createPage(container, position);
		}

		public ImagePagerAdapter(List<String> pictures) {
			this.urls = pictures;
		}

		@Override
		public int getCount() {
			return urls.size();
		}

		public View createPage(ViewGroup container, int position) {
			// Inflated without a parent; it is added to the container below with match-parent size
			// in both directions.
			View imageLayout = getLayoutInflater().inflate(R.layout.item_image, null);
			PhotoView imageView = (PhotoView) imageLayout.findViewById(R.id.ivPhoto);
			ImageView iv = (ImageView) imageLayout.findViewById(R.id.ivPhotoDefault);
			RelativeLayout ly_layout = (RelativeLayout) imageLayout.findViewById(R.id.rlImgBg);
			setBackClickListener(ly_layout);
			loadImage(imageLayout, urls.get(position), imageView, iv);
			container.addView(imageLayout, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
			imageLayout.setTag(urls.get(position));
			return imageLayout;
		}

		private void setBackClickListener(RelativeLayout mLy_layout) {
			mLy_layout.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					exitGallery();
				}
			});
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView((View) object);

		}

		@Override
		public boolean isViewFromObject(View v, Object obj) {
			return v == obj;
		}

	}

}
