/*
 * Lets the user change the account password. A tap on the confirm view checks the three trimmed
 * inputs locally, and only when every check passes sends the old and new password to the server.
 * On success the new password is written to shared preferences under the key "password" and the
 * screen closes. A server failure shows the server's message and a network error shows a fixed
 * string; both leave the screen open for another try.
 */
package com.garsano.faluzhushou.section.self.selfsetting;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.garsano.faluzhushou.R;
import com.garsano.faluzhushou.general.base.ApiClient;
import com.garsano.faluzhushou.general.base.BaseActivityNoSwipe;
import com.garsano.faluzhushou.general.utils.SharedPreferencesUtil;
import com.garsano.faluzhushou.general.utils.StringUtils;
import com.garsano.faluzhushou.general.utils.ToastUtils;
import com.garsano.faluzhushou.section.self.api.SelfApiClient;

public class ChangePasswordActivity extends BaseActivityNoSwipe {
	
	private EditText oldPwdInput;
	private EditText newPwdInput;
	private EditText surePwdInput;
	private TextView submitView;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_change_password);
		initViews();
	}
	
	private void initViews() {
		((TextView) findViewById(R.id.title_name)).setText(R.string.edit_pwd);
		oldPwdInput = (EditText) findViewById(R.id.et_old_pwd);
		newPwdInput = (EditText) findViewById(R.id.et_new_pwd);
		surePwdInput = (EditText) findViewById(R.id.et_sure_pwd);
		submitView = (TextView) findViewById(R.id.tv_sure);
		submitView.setOnClickListener(new SureClickListener());
	}
	
	/**
	 * Checks run in order and stop at the first failure, each with its own hint: empty old, empty
	 * new, empty confirmation, new shorter than six characters, then mismatch. Example: new
	 * "abc12" with a matching confirmation fails the length check before the two are compared.
	 */
	private void submit() {
		String oldPwd = oldPwdInput.getText().toString().trim();
		String newPwd = newPwdInput.getText().toString().trim();
		String surePwd = surePwdInput.getText().toString().trim();
		
		if (StringUtils.isEmpty(oldPwd)) {
			ToastUtils.showToast(this, R.string.old_pwd_hint);
			return;
		}
		
		if (StringUtils.isEmpty(newPwd)) {
			ToastUtils.showToast(this, R.string.new_pwd_hint);
			return;
		}
		
		if (StringUtils.isEmpty(surePwd)) {
			ToastUtils.showToast(this, R.string.sure_again_pwd_hint);
			return;
		}
		
		// Length is counted after trimming, so spaces at either end do not count toward the six.
		if (newPwd.length() < 6) {
			ToastUtils.showToast(this, R.string.no_length_pwd_hint);
			return;
		}
		
		if (!newPwd.equals(surePwd)) {
			ToastUtils.showToast(this, R.string.no_again_pwd_hint);
			return;
		}
		
		changePassword(oldPwd, newPwd);
	}
	
	private void changePassword(String oldPwd, String newPwd) {
		SelfApiClient.getInstance().changePassword(this, oldPwd, newPwd, new ApiClient.ResultCallback() {
			@Override
			public void onSuccess(int code, String msg, Object data) {
				// Overwrites the locally kept "password" value with the new one before the screen
				// closes.
				SharedPreferencesUtil.putString(ChangePasswordActivity.this, "password", newPwd);
				showToast("修改成功");
				finish();
			}
			
			@Override
			public void onFailure(int code, String msg, Object data) {
				showToast(msg);
			}
			
			@Override
			public void onError() {
				showToast(R.string.net_error);
			}
		});
	}
	
	private class SureClickListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			// Dispatches by view id; the confirm view is the only one given this listener.
			switch (v.getId()) {
				case R.id.tv_sure:
					submit();
					break;
			}
		}
	}
}
