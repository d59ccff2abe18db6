/*
 * Shows the about screen: on creation it inflates the layout, sets the title bar text and fills
 * the version label from the app name and the installed version name.
 */
package com.garsano.faluzhushou.section.self.selfsetting;

import android.os.Bundle;
import android.widget.TextView;

import com.garsano.faluzhushou.R;
import com.garsano.faluzhushou.general.base.BaseActivityNoSwipe;
import com.garsano.faluzhushou.general.utils.AppUtils;

/**
 * 功能描述 :关于界面
 */
public class AboutActivity extends BaseActivityNoSwipe {
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_about);
		initViews();
		initData();
	}
	
	private void initViews() {
		((TextView) findViewById(R.id.title_name)).setText("关于我们");
		TextView tvVersion = (TextView) findViewById(R.id.tv_versions);
		// The name and version are joined with no separator, then a fixed suffix follows.
		tvVersion.setText(String.format("%s%s版本", getString(R.string.app_name), AppUtils.getAppVersionName(getApplicationContext())));
	}
	
	private void initData() {
	}
}
