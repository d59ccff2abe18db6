/*
 * Lets a user set a new password using a phone number and a verification code requested for it.
 * Both buttons share one listener that dispatches by view id to onGetCodeClick or onSubmit.
 * Requesting a code validates the phone, starts a countdown on the code button and disables it,
 * then calls UserApi; a failed request resets the timer and re-enables the button. Submitting
 * validates all three fields in a fixed order and, on success, shows the server message and closes
 * the screen.
 */
package com.garsano.faluzhushou.section.self;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.garsano.faluzhushou.R;
import com.garsano.faluzhushou.general.AppConfig;
import com.garsano.faluzhushou.general.base.ApiClient;
import com.garsano.faluzhushou.general.base.BaseActivityNoSwipe;
import com.garsano.faluzhushou.general.utils.StringUtils;
import com.garsano.faluzhushou.general.utils.ToastUtils;
import com.garsano.faluzhushou.general.widget.timer.TimerCallback;
import com.garsano.faluzhushou.general.widget.timer.TimerTextView;
import com.garsano.faluzhushou.section.account.UserApi;

public class ForgotPasswordActivity extends BaseActivityNoSwipe {
	private EditText et_phone;
	private EditText et_code;
	private EditText et_newPwd;
	private TextView tv_sure;
	private TimerTextView tv_getVefryCode;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_forgot_password);

		initViews();
	}

	private void initViews() {
		((TextView) findViewById(R.id.title_name)).setText(R.string.get_pwd);

		et_phone = (EditText) findViewById(R.id.et_phone);
		et_code = (EditText) findViewById(R.id.et_code);
		et_newPwd = (EditText) findViewById(R.id.et_new_pwd);
		tv_sure = (TextView) findViewById(R.id.tv_sure);
		tv_getVefryCode = (TimerTextView) findViewById(R.id.btn_get_code);


		tv_sure.setOnClickListener(new ForgotPasswordClickListener());
		tv_getVefryCode.setOnClickListener(new ForgotPasswordClickListener());
	}

	private class ForgotPasswordClickListener implements View.OnClickListener{
		@Override
		public void onClick(View v) {
			switch (v.getId()){
				case R.id.btn_get_code:
					onGetCodeClick();
					break;
				case R.id.tv_sure:
					onSubmit();
					break;
			}
		}
	}

	/**
	 * Checks stop at the first failure, each with its own toast, in this order: phone empty; phone
	 * not 11 characters or not starting with 1; phone rejected by isMobile; code empty; password
	 * empty; password shorter than 6.
	 */
	private void onSubmit() {
		final String phone = et_phone.getText().toString().trim();
		final String code = et_code.getText().toString().trim();
		// The password is trimmed, so surrounding spaces do not count: "  abcde " becomes abcde,
		// length 5, and is rejected by the length check.
		final String pwd = et_newPwd.getText().toString().trim();
		if (StringUtils.isEmpty(phone)){
			ToastUtils.showToast(this, R.string.please_input_phone);
			return;
		}
		// Example: 1380013800 has 10 characters and fails the length test; 23800138000 has 11 but
		// fails the prefix test.
		if (phone.length()!=11 || !phone.startsWith("1")){
			ToastUtils.showToast(this, R.string.please_input_right_phone);
			return;
		}
		if (!StringUtils.isMobile(phone)){
			ToastUtils.showToast(this, R.string.please_input_right_phone);
			return;
		}

		if (StringUtils.isEmpty(code)){
			ToastUtils.showToast(this, R.string.please_input_verification);
			return;
		}

		if (StringUtils.isEmpty(pwd)){
			ToastUtils.showToast(this, R.string.please_input_pwd);
			return;
		}
		if (pwd.length()<6){
			ToastUtils.showToast(this, R.string.no_length_pwd_hint);
			return;
		}

		resetPassword(phone, code, pwd);
	}

	private void resetPassword(String phone, String code, String pwd){
		// UserApi takes the password before the code, unlike this method's own parameter order.
		UserApi.getInstance().resetPassword(this, phone, pwd, code, new ApiClient.ResultCallback() {
			@Override
			public void onSuccess(int action, String message, Object response) {
				showToast(message);
				// The screen closes only on success. On failure it stays open with the entered
				// values, so the user can correct them.
				finish();
			}

			@Override
			public void onFailure(int action, String message, Object response) {
				showToast(message);
			}

			@Override
			public void onError() {
				showToastRes(R.string.net_error);
			}
		});
	}

	void onGetCodeClick(){
		final String userPhone = et_phone.getText().toString().trim();

		if(StringUtils.isEmpty(userPhone)){
			ToastUtils.showToast(this, R.string.please_input_phone);
			return;
		}
		// This length and prefix check, like the empty and isMobile checks, uses the trimmed
		// value.
		if (userPhone.length() != 11 || !userPhone.startsWith("1")){
			ToastUtils.showToast(this, R.string.please_input_right_phone);
			return;
		}
		if (!StringUtils.isMobile(et_phone.getText().toString().trim())){
			ToastUtils.showToast(this, R.string.please_input_right_phone);
			return;
		}
		// The countdown starts and the button becomes unclickable before the request is sent, so
		// repeated taps cannot send more requests while it runs.
		tv_getVefryCode.setTimeOver(getResources().getString(R.string.get_verification));
		tv_getVefryCode.setTextColor(getResources().getColor(R.color.white));
		tv_getVefryCode.startTimer(AppConfig.timeout, getResources().getString(R.string.get_code_time), 1, -1);
		tv_getVefryCode.setClickable(false);
		// The one-argument onTick restores the label, colour and clickability, making the button
		// usable again. The two-argument variant does nothing.
		tv_getVefryCode.setTimerCallback(new TimerCallback() {
			@Override
			public void onTick(int i) {
				tv_getVefryCode.setText(getResources().getString(R.string.get_verification));
				tv_getVefryCode.setTextColor(getResources().getColor(R.color.txt_black_midle));
				tv_getVefryCode.setClickable(true);
			}
			@Override
			public void onTick(int i, long l) {
			}
		});

		requestCode(et_phone.getText().toString().trim());
	}

	private void requestCode(final String phoneNumber) {
		UserApi.getInstance().getValidCode(this, phoneNumber, new ApiClient.ResultCallback() {
			@Override
			public void onSuccess(int action, String message, Object response) {
				showToast(message);
			}

			@Override
			public void onFailure(int action, String message,Object response) {
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						// On failure the timer is reset with start(0, -1) and the button restored
						// at once, so the user can retry without waiting. This runs on the UI
						// thread because it touches views.
						tv_getVefryCode.start(0, -1);
						tv_getVefryCode.setText(R.string.get_verification);
						tv_getVefryCode.setTextColor(getResources().getColor(R.color.txt_black_midle));
						tv_getVefryCode.setClickable(true);
					}
				});
				showToast(message);
			}
			@Override
			public void onError() {
				// Same reset as onFailure, followed by the generic network error toast instead of
				// the server message.
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						tv_getVefryCode.start(0, -1);
						tv_getVefryCode.setText(R.string.get_verification);
						tv_getVefryCode.setTextColor(getResources().getColor(R.color.txt_black_midle));
						tv_getVefryCode.setClickable(true);
					}
				});
				showToastRes(R.string.net_error);
			}
		});
	}
}
