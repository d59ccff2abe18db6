/*
 * Base activity that locks the screen to portrait, measures the screen on creation, and sets up
 * CryptoHolder on each resume. It stores phone, name and password strings in private preferences.
 * It manages a single loading dialog that becomes cancellable after 30 seconds and is dismissed on
 * pause and destroy. When exitOnBack is set, the back key asks for confirmation before finishing.
 */
package com.galsavan.cloud.base;

import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentActivity;
import android.view.KeyEvent;
import android.view.View;

import com.galsavan.cloud.entity.NotaryPlace;
import com.galsavan.cloud.util.CryptoHolder;
import com.galsavan.cloud.util.DialogUtil;
import com.galsavan.cloud.util.UiUtils;

public class BaseActivity2 extends FragmentActivity implements View.OnClickListener {

	/**
	 * Each key names both its own preferences file and the entry inside it.
	 */
	private final static String phoneKey = "GZYSDKLocalPhoneValue";
	private final static String nameKey = "GZYSDKLocalNameValue";
	private final static String passwordKey = "GZYSDKLocalPasswordValue";

	/**
	 * Static, so every activity instance shares one value, which starts as the default place.
	 */
	public static NotaryPlace notaryPlace = NotaryPlace.DEFAULT_NOTARY_PLACE;

	/**
	 * Returns an empty string when nothing has been stored under the key.
	 */
	private String readPref(String key) {
		SharedPreferences preferences = getSharedPreferences(key, Context.MODE_PRIVATE);
		return preferences.getString(key, "");
	}

	public String getPhone() {
		return readPref(phoneKey);
	}

	public String getUserName() {
		return readPref(nameKey);
	}

	public String getPassword() {
		return readPref(passwordKey);
	}

	private void writePref(String key, String value) {
		SharedPreferences preferences = getSharedPreferences(key, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = preferences.edit();
		editor.putString(key, value);
		// commit writes synchronously and returns only after the value is saved.
		editor.commit();

	}

	public void setPhone(String value) {
		writePref(phoneKey, value);
	}

	public void setUserName(String value) {
		writePref(nameKey, value);
	}

	public void setPassword(String value) {
		writePref(passwordKey, value);
	}

	/**
	 * Subclasses set this to get the exit confirmation in dispatchKeyEvent.
	 */
	protected boolean exitOnBack;
	private Dialog loadingDialog;
	private int screenWidth;
	private int scaledHeight;
	/**
	 * Holds the screen width in pixels, as set in onCreate.
	 */
	private int extraValue;
	private int screenHeight;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Set before super.onCreate so the activity starts in portrait.
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		super.onCreate(savedInstanceState);
		int width = getResources().getDisplayMetrics().widthPixels;
		int height = getResources().getDisplayMetrics().heightPixels;
		setExtraValue(width);
		setScreenHeight(height);
		screenWidth = width;
		// Scales a 640x1136 layout to the screen width; a 1080-pixel width gives 1080 / 640 * 1136
		// = 1917.
		int scaledHeight = (int) (screenWidth / 640.0 * 1136.0); // 等比例缩放后的高度
		setScaledHeight(scaledHeight);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Runs on every resume, so the config follows whichever activity is in front.
		CryptoHolder.getInstance().setConfig(this);
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Any loading dialog is closed when the activity leaves the foreground.
		dismissLoading();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Dismissed here directly because dismissLoading returns early once the activity is
		// finishing.
		if (loadingDialog != null && loadingDialog.isShowing())
			loadingDialog.dismiss();
	}

	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		// Only the key-down event is consumed, so one press opens one dialog; the activity
		// finishes only when the dialog's button is clicked.
		if (exitOnBack && event.getAction() == KeyEvent.ACTION_DOWN && event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
			DialogUtil.showMessageDialog(BaseActivity2.this, "确定退出公证云系统?", new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					finish();
				}
			});
			return true;
		}
		return super.dispatchKeyEvent(event);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public void finish() {
		super.finish();
	}

	protected void showLoading(String message) {
		showLoadingDialog(null, message);
	}

	protected void showLoadingDialog(final String title, final String message) {
		// Nothing is shown on a finishing activity.
		if (isFinishing()) {
			return;
		}
		// At most one loading dialog is kept: a visible one is closed before it is replaced.
		if (loadingDialog != null && loadingDialog.isShowing())
			loadingDialog.dismiss();
		// The Handler is bound to the calling thread's looper, so this needs a looper thread such
		// as the UI thread.
		loadingDialog = UiUtils.showLoadingDialog(this, message, null);
		// after 30 seconds the dialog may be cancelled by the user
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				// The runnable reads the field when it fires, so it may act on a newer dialog
				// shown since.
				if (isFinishing()) {
					return;
				}
				if (loadingDialog != null && loadingDialog.isShowing()) {
					loadingDialog.setCancelable(true);
					loadingDialog.setCanceledOnTouchOutside(true);
				}
			}
		}, 30000);
	}

	protected void dismissLoading() {
		// Returns early while finishing; onDestroy handles that case.
		if (isFinishing()) {
			return;
		}
		if (loadingDialog != null && loadingDialog.isShowing())
			loadingDialog.dismiss();
	}

	public int getScaledHeight() {
		return scaledHeight;
	}

	public void setScaledHeight(int scaledHeight) {
		this.scaledHeight = scaledHeight;
	}

	public int getExtraValue() {
		return extraValue;
	}

	public void setExtraValue(int extraValue) {
		this.extraValue = extraValue;
	}

	public int getScreenHeight() {
		return screenHeight;
	}

	public void setScreenHeight(int screenHeight) {
		this.screenHeight = screenHeight;
	}

	public BaseActivity2 self() {
		return this;
	}

	/**
	 * Empty default, so subclasses handle only the clicks they need.
	 */
	@Override
	public void onClick(View v) {

	}

}
