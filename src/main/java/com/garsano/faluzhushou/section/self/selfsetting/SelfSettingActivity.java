/*
 * Settings screen whose rows (password change, version check, cache clearing, about, logout) all
 * go through one click listener that switches on view id. On creation it shows the current cache
 * size and the installed version name. Clearing the cache asks for confirmation, then clears it
 * and reads the size back into the same label. Logout calls the server. On success or on a server
 * failure it clears the local logged-in flag and opens the home screen. A network error only shows
 * a message and leaves the user logged in.
 */
package com.garsano.faluzhushou.section.self.selfsetting;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.garsano.faluzhushou.R;
import com.garsano.faluzhushou.general.base.ApiClient;
import com.garsano.faluzhushou.general.base.BaseActivityNoSwipe;
import com.garsano.faluzhushou.general.dialog.ConfirmDialog;
import com.garsano.faluzhushou.general.dialog.MessageDialog;
import com.garsano.faluzhushou.general.utils.AppUtils;
import com.garsano.faluzhushou.general.utils.CacheUtils;
import com.garsano.faluzhushou.general.utils.ToastUtils;
import com.garsano.faluzhushou.general.utils.UpdateChecker;
import com.garsano.faluzhushou.section.HomeActivity;
import com.garsano.faluzhushou.section.account.AccountStore;
import com.garsano.faluzhushou.section.account.UserApi;

public class SelfSettingActivity extends BaseActivityNoSwipe {
	
	private RelativeLayout changePwdItem;
	private RelativeLayout versionItem;
	private RelativeLayout clearCacheItem;
	private RelativeLayout aboutItem;
	private TextView logoutButton;
	private TextView cacheSizeText;
	private TextView versionText;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_self_setting);
		initViews();
		initData();
	}
	
	private void initViews() {
		((TextView) findViewById(R.id.title_name)).setText("系统设置");
		changePwdItem = (RelativeLayout) findViewById(R.id.rl_change_pwd);
		versionItem = (RelativeLayout) findViewById(R.id.rl_version);
		clearCacheItem = (RelativeLayout) findViewById(R.id.rl_clear);
		aboutItem = (RelativeLayout) findViewById(R.id.rl_about);
		logoutButton = (TextView) findViewById(R.id.tv_login_out);
		// The cache size label is the view with id tv_sex_info; the clear-cache row reads its text
		// back to decide whether there is anything to clear.
		cacheSizeText = (TextView) findViewById(R.id.tv_sex_info);
		versionText = (TextView) findViewById(R.id.tv_version);
		
		versionItem.setOnClickListener(new MenuClickListener());
		changePwdItem.setOnClickListener(new MenuClickListener());
		clearCacheItem.setOnClickListener(new MenuClickListener());
		aboutItem.setOnClickListener(new MenuClickListener());
		logoutButton.setOnClickListener(new MenuClickListener());
	}
	
	private void initData() {
		cacheSizeText.setText(CacheUtils.getCacheSize(this));
		versionText.setText(AppUtils.getAppVersionName(getApplicationContext()));
	}
	
	/**
	 * With false it shows a cancelable message dialog instead of opening the screen; the click
	 * handler passes true, so a tap opens the password screen directly.
	 */
	private void openChangePassword(boolean accountExist) {
		if(!accountExist){
			MessageDialog dialog = new MessageDialog(this, "此功能暂未开放,请联系管理员", "");
			dialog.setCancelable(true);
			dialog.show();
		}else{
			startActivity(new Intent(this, ChangePasswordActivity.class));
		}
	}
	
	
	private void openAbout() {
		startActivity(new Intent(this, AboutActivity.class));
	}
	
	
	/**
	 * A server failure shows its message and still logs out locally, while onError only shows a
	 * message and stays on this screen.
	 */
	private void logout() {
		UserApi.getInstance().logout(this, new ApiClient.ResultCallback() {
			@Override
			public void onSuccess(int code, String msg, Object data) {
				logoutAndGoHome(true);
			}
			
			@Override
			public void onFailure(int code, String msg, Object data) {
				showToast(msg);
				logoutAndGoHome(false);
			}
			
			@Override
			public void onError() {
				showToast(R.string.net_error);
			}
		});
		
	}
	
	/**
	 * Clears the local logged-in flag, starts the home screen with the extra "logout" set to true,
	 * and finishes this screen so back does not return to it.
	 */
	private void logoutAndGoHome(boolean goOthers) {
		AccountStore.setLoggedIn(this, false);
		Intent intent = new Intent(this, HomeActivity.class);
		intent.putExtra("logout", true);
		startActivity(intent);
		finish();
	}
	
	
	private class MenuClickListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
				case R.id.rl_change_pwd:
					openChangePassword(true);
					break;
				case R.id.rl_clear:
					// Skips clearing only when the label text is exactly "0K", so the test depends
					// on the string the size formatter produces.
					if(cacheSizeText.getText().toString().equals("0K")){
						ToastUtils.showToast(SelfSettingActivity.this,"暂无缓存，无需清除");
						return;
					}
					ConfirmDialog confirmDialog = new ConfirmDialog();
					confirmDialog.setConfirmListener(new ConfirmDialog.ConfirmListener() {
						@Override
						public void onConfirm() {
							// Clearing runs only after confirmation; the size is read again
							// afterwards so the label shows what remains.
							CacheUtils.clearCache(SelfSettingActivity.this);
							cacheSizeText.setText(CacheUtils.getCacheSize(SelfSettingActivity.this));
						}
					});
					confirmDialog.show(SelfSettingActivity.this,
							"确认清楚缓存");
					break;
				case R.id.rl_about:
					openAbout();
					break;
				case R.id.tv_login_out:
					logout();
					break;
				
				case R.id.rl_version:
					// Each tap builds a new checker and starts an update check.
					UpdateChecker updateChecker = new UpdateChecker(SelfSettingActivity.this, false);
					updateChecker.checkUpdate();
					break;
				default:
					break;
			}
		}
	}
}
