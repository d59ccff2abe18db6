/*
 * Full-screen activity that previews one image file and returns its path to the caller as
 * "data_return" with RESULT_OK when the top bar's upload button is pressed. The path comes from
 * the "imagePatch" extra. When startType equals PATCH_START_TYPE, the top bar is hidden and a
 * non-null patchArray path, from the intent or saved state, replaces it. A placeholder drawable
 * shows until ImageLoader supplies the bitmap, either returned at once or delivered later to a
 * listener. finish() recycles the view's image and the listener's bitmap, then clears the
 * ImageLoader cache; openImage separately hands a file to an external image viewer.
 */
package com.galsavan.cloud.evidence;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;

import com.galsavan.cloud.UserControl.IClick;
import com.galsavan.cloud.UserControl.ViewModeActionBar;
import com.galsavan.cloud.UserControl.uc_top;
import com.galsavan.cloud.base.BaseActivity2;
import com.galsavan.cloud.cache.ImageLoader;
import com.galsavan.cloud.util.CommonUtils;
import com.galsavan.cloud.util.DialogUtil;
import com.galsavan.cloud.util.ResourceUtils;
import com.galsavan.cloud.util.StringUtil;
import com.galsavan.cloud.views.ScaleImageView;

import java.io.File;

/**
 * 图片预览
 */
public class PhotographPreview extends BaseActivity2 {

	/**
	 * Marks the patch-upload start; it hides the bar and is passed as ImageLoader's flag.
	 */
	private static final int PATCH_START_TYPE = 0x02;

	/**
	 * 加载 标签值
	 */
	private static final String START_TYPE_KEY = "startType";
	private static final String IMAGE_PATH_KEY = "imagePath";
	private static final String PATCH_ARRAY_KEY = "patchArray";

	/**
	 * 启动类型
	 */
	private int startType;

	/**
	 * 加载图片路径
	 */
	private String imagePath;

	/**
	 * 补传图片路径
	 */
	private String patchArray;

	/**
	 * 用于功能选择。
	 */
	private Button operateButton;

	private uc_top topBar;
	private ScaleImageView imageView;

	/**
	 * loadedBitmap is the bitmap delivered to the listener and recycled in finish; defaultBitmap
	 * is the placeholder.
	 */
	private Bitmap loadedBitmap, defaultBitmap;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// requestWindowFeature must come before setContentView, because calling it after content
		// is added throws AndroidRuntimeException.
		super.onCreate(savedInstanceState);
		// 隐藏标题信息
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);

		setContentView(ResourceUtils.getResId(this, "gzysdk_act_photograph_preview", "layout"));
		imageView = (ScaleImageView) findViewById(ResourceUtils.getResId(this, "image_view_photograph_preview",
				"id"));
		topBar = (uc_top) findViewById(ResourceUtils.getResId(this, "ucTop", "id"));
		topBar.setTitle("图片预览");
		topBar.setViewMode(ViewModeActionBar.SAVE_EVIDENCE_HAD_OPERATE);

		operateButton = topBar.getOperateButton();

		Intent intent = getIntent();
		// -1 when the caller passed no start type.
		startType = intent.getIntExtra(START_TYPE_KEY, -1);

		imagePath = intent.getStringExtra("imagePatch");

		if (startType == PATCH_START_TYPE) {
			patchArray = intent.getStringExtra(PATCH_ARRAY_KEY);
			// Saved state is used only when the intent lacks the patch path.
			if (patchArray == null && savedInstanceState != null) {
				patchArray = savedInstanceState.getString(PATCH_ARRAY_KEY);
			}

			// 针对补传进来的 ，不需要显示 操作按钮
			operateButton.setVisibility(View.GONE);
			topBar.setVisibility(View.GONE);
			// The patch path replaces the "imagePatch" value only when it is non-null.
			if (patchArray != null) {
				imagePath = patchArray;
			}
		}

		defaultBitmap = BitmapFactory.decodeResource(getResources(),
				ResourceUtils.getResId(this, "default_image_icon", "drawable"));
		imageView.setImageBitmap(defaultBitmap);
		// The upload button returns whatever imagePath holds when it is pressed.
		topBar.setOnOperateClickListener(new IClick() {

			@Override
			public void onClick() {
				Intent intent = new Intent();
				intent.putExtra("data_return", imagePath);
				setResult(Activity.RESULT_OK, intent);
				PhotographPreview.this.finish();
			}
		});
		topBar.setOperateTitle("上传");

		if (imagePath != null) {
			// The flag is true only for a patch start. A bitmap returned here is shown at once,
			// but only one delivered to the listener is kept in loadedBitmap for recycling.
			Bitmap bitmap = ImageLoader.getInstance().loadBitmapWithFlag(
					imagePath, imageView, startType == PATCH_START_TYPE,
					new ImageLoader.ImageLoadListener() {

						@Override
						public void onBitmapLoaded(Bitmap bitmap, String imagePath) {

							if (bitmap != null) {
								loadedBitmap = bitmap;
								imageView.setImageBitmap(bitmap);
							}

						}
					});
			if (bitmap != null) {
				imageView.setImageBitmap(bitmap);
			}

		} else {
			imageView.setImageBitmap(defaultBitmap);
		}

	}

	/**
	 * Fills only fields that are still unset: startType when it is -1, and imagePath when it is
	 * null or empty.
	 */
	private void restoreState(Bundle savedInstanceState) {
		if (savedInstanceState == null) {
			return;
		}
		if (startType == -1) {
			startType = savedInstanceState.getInt(START_TYPE_KEY, -1);
		}

		if (StringUtil.isEmpty(imagePath)) {
			imagePath = savedInstanceState.getString(IMAGE_PATH_KEY);
		}

	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		// All three values are written even when null; Bundle stores null strings.
		outState.putInt(START_TYPE_KEY, startType);
		outState.putString(IMAGE_PATH_KEY, imagePath);
		outState.putString(PATCH_ARRAY_KEY, patchArray);
		super.onSaveInstanceState(outState);
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		restoreState(savedInstanceState);
	}

	@Override
	public void finish() {
		super.finish();

		// Cleanup runs after super.finish, so the activity has already started finishing when the
		// image is released.
		DialogUtil.recycleImage(imageView);

		ImageLoader.getInstance().clearCache();

		// The isRecycled check and the null reset make a second call to finish harmless.
		if (loadedBitmap != null && !loadedBitmap.isRecycled()) {
			loadedBitmap.recycle();
			loadedBitmap = null;
		}

	}

	/**
	 * Builds an ACTION_VIEW intent whose file data and image MIME type are set by
	 * CommonUtils.setFileIntentData. startActivity throws ActivityNotFoundException if no app
	 * handles it.
	 */
	public static void openImage(Activity activity, String filePath) {
		Intent intent = new Intent(Intent.ACTION_VIEW,
				MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
		intent.putExtra("crop", "false");
		intent.putExtra("return-data", false);
		File file = new File(filePath);
		CommonUtils.setFileIntentData(activity, file, intent, "image/*");
		activity.startActivity(intent);
	}

}
