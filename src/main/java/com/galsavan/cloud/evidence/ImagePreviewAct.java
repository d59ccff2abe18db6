/*
 * Full-screen pager that shows images from an array of file paths. startForResult opens it in
 * multi mode, where the top bar's "选择" button returns the current page index with RESULT_OK. start
 * opens a single path with that button hidden. The intent's type, paths and start page drive
 * onCreate, and saved state keeps them across recreation. The image cache is cleared on every
 * pause and again on finish, when the adapter is also recycled.
 */
package com.galsavan.cloud.evidence;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;

import com.galsavan.cloud.UserControl.IClick;
import com.galsavan.cloud.UserControl.ViewModeActionBar;
import com.galsavan.cloud.UserControl.uc_top;
import com.galsavan.cloud.base.BaseActivity2;
import com.galsavan.cloud.cache.ImageLoader;
import com.galsavan.cloud.util.ResourceUtils;

public class ImagePreviewAct extends BaseActivity2 implements View.OnClickListener
{
	private ViewPager viewPager;
	private uc_top topBar;
	private Button backButton, operateButton;
	private ImagePagerAdapter adapter;

	/**
	 * File paths shown one per page. They are handed to the adapter in onCreate.
	 */
	private String[] patchArray;
	/**
	 * Starting page from the intent or saved state. Nothing here updates it on swipes;
	 * returnSelection reads the pager instead.
	 */
	private int position = 0;
	private int startType;

	/**
	 * Marks a startType the intent did not supply, so that restoreState can tell it apart from the
	 * real modes 1 and 2.
	 */
	private static final int NO_VALUE = -1;

	// 多图浏览
	private final static int START_TYPE_MULTI = 1;
	// 单选
	private final static int START_TYPE_SINGLE = 2;
	
	/**
	 * The intent carries the type and start page under the literal keys "startType" and
	 * "selectionIndex". Saved state uses these separate keys, and only the path array shares one
	 * key in both places.
	 */
	private static final String EXTRA_PATCH_ARRAY = "patchArray";
	private static final String EXTRA_STATE_TYPE = "stateType";
	private static final String EXTRA_POSITION = "position";

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		// Android requires window features to be requested before setContentView; calling it later
		// throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(ResourceUtils.getResId(this, "gzysdk_act_image_preview", "layout"));
		
		viewPager = (ViewPager) findViewById(ResourceUtils.getResId(this, "viewPager", "id"));
		topBar = (uc_top) findViewById(ResourceUtils.getResId(this, "uctop1", "id"));
		topBar.setViewMode(ViewModeActionBar.SAVE_EVIDENCE_HAD_OPERATE);
		topBar.setTitle("图片预览");
		backButton = topBar.getBackButton();
		operateButton = topBar.getOperateButton();
		topBar.setOnOperateClickListener(new IClick(){

			@Override
			public void onClick() {
				returnSelection();
			}});
		topBar.setOperateTitle("选择");
		android.content.Intent intent = getIntent();
		startType = intent.getIntExtra("startType", NO_VALUE);
		patchArray = intent.getStringArrayExtra(EXTRA_PATCH_ARRAY);
		position = intent.getIntExtra("selectionIndex", 0);
		// Single mode hides the "选择" button, so returnSelection cannot be reached and no result is
		// set.
		if (startType == START_TYPE_SINGLE)
			operateButton.setVisibility(View.GONE);
		adapter = new ImagePagerAdapter(this, patchArray, viewPager, topBar);
		viewPager.setAdapter(adapter);
		viewPager.setCurrentItem(position);
		// Keeps one page built on each side of the current one.
		viewPager.setOffscreenPageLimit(1);
		// Drawable alpha runs from 0 to 255, so 220 leaves the bar and back button about 86%
		// opaque.
		int alpha = 220;
		topBar.getActionBarBackground().setAlpha(alpha);
		backButton.getBackground().setAlpha(alpha);
		topBar.setOnClickListener(this);
	}
	
    /**
     * Fills only fields the intent left at their defaults: startType -1, patchArray null, position
     * 0. A real start page of 0 looks unset, so a saved position replaces it.
     */
    private void restoreState(Bundle savedInstanceState)
    {
        if (savedInstanceState == null)
            return;
        if(startType==NO_VALUE&&savedInstanceState!=null)
            startType = savedInstanceState.getInt(EXTRA_STATE_TYPE, startType);
        if(patchArray==null)
            patchArray = savedInstanceState.getStringArray(EXTRA_PATCH_ARRAY);
        if(position==0)
            position = savedInstanceState.getInt(EXTRA_POSITION, 0);
    }

    @Override
    protected void onSaveInstanceState(Bundle savedInstanceState)
    {
        savedInstanceState.putInt(EXTRA_STATE_TYPE, startType);
        savedInstanceState.putStringArray(EXTRA_PATCH_ARRAY, patchArray);
        savedInstanceState.putInt(EXTRA_POSITION, position);
        super.onSaveInstanceState(savedInstanceState);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState)
    {
        super.onRestoreInstanceState(savedInstanceState);
        restoreState(savedInstanceState);
    }

	
	@Override
	public void onClick(View v) {
		// Both branches only break, so clicks on the top bar have no effect.
		switch(v.getId()){
		case -1:
			break;
		default:
			break;
		}
	}

	private void returnSelection() {
		// Returns the page index under "data_return". For example, after swiping from page 0 to
		// page 2, the caller receives 2.
		Intent intent = new Intent();
		intent.putExtra("data_return", viewPager.getCurrentItem());
		setResult(RESULT_OK, intent);
		finish();
	}
	
	/**
	 * 有值返回，返回当前选中的位置
	 * 
	 * @param self 发起页面
	 * @param patchArray 图片路径
	 * @param position 初始位置
	 * @param key 请求码
	 */
	public static void startForResult(Activity self, String[] patchArray, int position, int key)
	{
		Intent intent = new Intent(self, ImagePreviewAct.class);
		intent.putExtra(EXTRA_PATCH_ARRAY, patchArray);
		intent.putExtra("selectionIndex", position);
		intent.putExtra("startType", START_TYPE_MULTI);
		self.startActivityForResult(intent, key);
	}

	/**
	 * Wraps one path in an array. It sets no "selectionIndex", so the pager starts at 0.
	 */
	public static void start(Activity self, String filePath)
	{
		Intent intent = new Intent(self, ImagePreviewAct.class);
		intent.putExtra(EXTRA_PATCH_ARRAY, new String[]{filePath});
		intent.putExtra("startType", START_TYPE_SINGLE);
		self.startActivity(intent);
	}

	@Override
	protected void onPause()
	{
		// Runs on every pause, including before finish. finish clears the cache a second time.
		ImageLoader.getInstance().clearCache();
		super.onPause();
	}
	
	@Override
	public void finish() {
		ImageLoader.getInstance().clearCache();
		// The adapter is null if finish runs before onCreate creates it.
		if(adapter!=null)
			adapter.recycle();
		super.finish();
	}
}
