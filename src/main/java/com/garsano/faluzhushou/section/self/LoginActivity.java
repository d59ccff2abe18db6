/*
 * Logs a user in with an account and password, stores the result and moves to the home screen. The
 * phone field is refilled from the stored account on create and on every resume. Text watchers
 * show each field's clear icon only while the field has text. The login button and the keyboard
 * send action both go through attemptLogin, which checks that neither field is empty before
 * calling UserApi. On success, the login details and an admin flag are saved through AccountStore,
 * then HomeActivity starts and this screen finishes.
 */
package com.garsano.faluzhushou.section.self;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.garsano.faluzhushou.R;
import com.garsano.faluzhushou.general.base.ApiClient;
import com.garsano.faluzhushou.general.base.BaseActivityNoSwipe;
import com.garsano.faluzhushou.general.dialog.MessageDialog;
import com.garsano.faluzhushou.general.utils.ToastUtils;
import com.garsano.faluzhushou.section.HomeActivity;
import com.garsano.faluzhushou.general.utils.SharedPreferencesUtil;
import com.garsano.faluzhushou.section.account.AccountStore;
import com.garsano.faluzhushou.section.account.UserApi;
import com.garsano.faluzhushou.section.entity.LoginEntity;

/**
 * A login screen that offers login via phone number and password.
 */

public class LoginActivity extends BaseActivityNoSwipe{
	private TextView tv_forget;
	private TextView tv_login;
	private long lastClickTime = 0;


	private EditText et_phone;
	private EditText et_pwd;
	private ImageView iv_pwd_clear;
	private ImageView iv_phone_clear;
	/**
	 * Last account read from preferences, written only by loadPhone.
	 */
	private String phone;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_login);

		initViews();
		loadPhone();
	}

	@Override
	protected void onResume() {
		super.onResume();
		loadPhone();
	}

	private void initViews() {

		tv_forget = (TextView) findViewById(R.id.tv_get_pwd);
		tv_login = (TextView) findViewById(R.id.tv_login);
		et_phone = (EditText) findViewById(R.id.et_phone);
		et_pwd = (EditText) findViewById(R.id.et_pwd);
		iv_pwd_clear = (ImageView) findViewById(R.id.iv_pwd_clear);
		iv_phone_clear = (ImageView) findViewById(R.id.iv_phone_clear);

		tv_forget.setOnClickListener(new LoginClickListener());
		iv_phone_clear.setOnClickListener(new LoginClickListener());
		iv_pwd_clear.setOnClickListener(new LoginClickListener());
		tv_login.setOnClickListener(new LoginClickListener());

		// With the send action, pressing the keyboard's action key on the password field hides the
		// keyboard and logs in, the same as the button.
		et_pwd.setImeOptions(EditorInfo.IME_ACTION_SEND);
		et_pwd.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				if (actionId == EditorInfo.IME_ACTION_SEND) {
					InputMethodManager imm = (InputMethodManager) et_pwd.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
					imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
					attemptLogin();
					// Returning true marks the action as handled; other actions return false, so
					// default handling applies.
					return true;
				}
				return false;
			}
		});

		et_pwd.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
										  int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				// INVISIBLE rather than GONE keeps the icon's space, so the row layout does not
				// shift as text appears or is cleared.
				if (s.length() > 0) {
					iv_pwd_clear.setVisibility(View.VISIBLE);
				} else {
					iv_pwd_clear.setVisibility(View.INVISIBLE);
				}
			}
		});

		et_phone.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
										  int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				if (s.length() > 0) {
					iv_phone_clear.setVisibility(View.VISIBLE);
				} else {
					iv_phone_clear.setVisibility(View.INVISIBLE);
				}
			}
		});
	}

	private class LoginClickListener implements View.OnClickListener{

		@Override
		public void onClick(View v) {

			switch (v.getId()){
				case R.id.tv_get_pwd:
					// The listener passes true, so this link shows the contact-administrator
					// dialog rather than opening ForgotPasswordActivity.
					onForgotPassword(true);
					break;
				case R.id.tv_login:
					attemptLogin();
					break;
				case R.id.iv_pwd_clear:
					et_pwd.setText("");
					iv_pwd_clear.setVisibility(View.INVISIBLE);
					break;
				case R.id.iv_phone_clear:
					et_phone.setText("");
					iv_phone_clear.setVisibility(View.INVISIBLE);
					break;
			}
		}
	}

	private void loadPhone(){
        phone = SharedPreferencesUtil.getString3(this, "login_account");
		if (!TextUtils.isEmpty(phone)){
			et_phone.setText(phone);
		}
	}

	/**
	 * true shows a closable message asking the user to contact an administrator to recover the
	 * password; false opens ForgotPasswordActivity.
	 */
	private void onForgotPassword(boolean isContactAdmin) {
		if(!isContactAdmin){
			startActivity(new Intent(this, ForgotPasswordActivity.class));
		}else{
			MessageDialog dialog = new MessageDialog(this, "请联系管理员找回密码","");
			dialog.setClosable(true);
			dialog.showDialog();
		}

	}

	private void attemptLogin() {
		String _phone = et_phone.getText().toString().trim();
		// The account is trimmed but the password is not, so leading or trailing spaces are sent
		// as part of the password.
		String pwd = et_pwd.getText().toString();

		// Only emptiness is checked here, with no phone format test, so an account like abc still
		// reaches the login call.
		if (_phone.length() < 1) {
			ToastUtils.showToast(this, R.string.account_hint);
			return;
		}
		if (pwd.length() < 1){
			ToastUtils.showToast(this, R.string.please_input_pwd);
			return;
		}

		final String account = _phone;
		final String password = pwd;
		login(account, password);
	}

	private void login(final String account, final String password) {
		//登录接口

		UserApi.getInstance().login(this, account, password, 1, new ApiClient.ResultCallback() {
			@Override
			public void onSuccess(int code, String message, Object response) {
				// If the cast or the save throws, the exception is dropped and the flow still
				// continues to the home screen.
				try{
					LoginEntity.Content bean = ((LoginEntity)response).getContent();
					// A visitor value of 1 makes the user an admin outright; otherwise admin
					// status depends only on the user code matching the literal.
					boolean isAdmin = bean.getVisitor() == 1 ? true : ("BTSC".equals(bean.getUserCode()));
					AccountStore.saveLogin(LoginActivity.this, account, password, isAdmin, true, bean);
				}catch (Exception e){}
				Intent intent = new Intent(LoginActivity.this, HomeActivity.class);
				startActivity(intent);

				// Finishing removes the login screen from the back stack, so pressing back from
				// home does not return here.
				finish();
			}

			@Override
			public void onFailure(int code, String message, Object data) {
				showToast(message);
			}

			@Override
			public void onError() {
				showToastRes(R.string.net_error);
			}
		});
	}
}
