/*
 * Loads the signed-in user's profile from the server, shows it, and lets the user edit only the
 * phone and email fields. onCreate binds the views with the edit fields and save button disabled,
 * then requests the profile. On success the profile is cached through AccountStore and the views
 * are filled on the main thread. The two edit fields' tags hold the last server-confirmed values,
 * which saveChanges compares against. After a successful update the tags move to the new values
 * and RESULT_OK is set.
 */
package com.garsano.faluzhushou.section.self.selfinfo;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.garsano.faluzhushou.R;
import com.garsano.faluzhushou.general.base.ApiClient.ResultCallback;
import com.garsano.faluzhushou.general.base.BaseActivityNoSwipe;
import com.garsano.faluzhushou.general.utils.StringUtils;
import com.garsano.faluzhushou.general.utils.ToastUtils;
import com.garsano.faluzhushou.section.account.AccountStore;
import com.garsano.faluzhushou.section.entity.LoginEntity;
import com.garsano.faluzhushou.section.entity.MyInfoEntity;
import com.garsano.faluzhushou.section.self.api.SelfApiClient;

public class SelfInfoActivity extends BaseActivityNoSwipe {

	private TextView realNameView;
	private EditText phoneEdit;
	private EditText emailEdit;
	private TextView sexView;
	private TextView companyView;
	private TextView departmentView;
	private TextView accountView;
	private TextView saveButton;
	private View accountLayout;
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_self_info);
		initViews();
		loadUserInfo();
	}

	private void initViews() {
		((TextView)findViewById(R.id.title_name)).setText("个人资料");
		realNameView = (TextView) findViewById(R.id.tv_realname);
		sexView = (TextView) findViewById(R.id.tv_sex);
		departmentView = (TextView) findViewById(R.id.tv_depart);
		companyView = (TextView) findViewById(R.id.tv_com);
		accountView = (TextView) findViewById(R.id.tv_account);
		phoneEdit = (EditText) findViewById(R.id.tv_phone);
		emailEdit = (EditText) findViewById(R.id.tv_email);
		accountLayout = findViewById(R.id.ll_account);
		// The account row starts hidden and nothing in this class shows it again.
		accountLayout.setVisibility(View.GONE);
		// Both edit fields stay disabled until the profile has loaded, so the user never edits
		// blank placeholders.
		phoneEdit.setEnabled(false);
		emailEdit.setEnabled(false);
		saveButton = (TextView) findViewById(R.id.title_right_tv);
		saveButton.setText("保存修改");
		saveButton.setTextColor(Color.WHITE);
		saveButton.setVisibility(View.VISIBLE);
		saveButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				saveChanges();
			}
		});
		// Save is enabled only after a successful load, so saveChanges never runs before the tags
		// hold baseline values.
		saveButton.setEnabled(false);
	}

	private void loadUserInfo(){
		SelfApiClient.getInstance().getPersonalInfo(this, new ResultCallback() {

			@Override
			public void onSuccess(int statusCode,String msg ,Object obj) {
				MyInfoEntity entity = (MyInfoEntity) obj;
				final MyInfoEntity.Content content = entity.getContent();
				try {
					// The profile's sex, name and picture are cached before the views are filled;
					// an exception here or while posting is caught below, which leaves every field
					// and the save button disabled.
					AccountStore.saveProfile(getApplicationContext(), content.getSex(),content.getRealName() , content.getFacePic());
					
					// runOnUiThread keeps the view updates on the main thread whichever thread
					// delivers the callback.
					runOnUiThread(new Runnable() {
						
						@Override
						public void run() {
							realNameView.setText(content.getRealName());
							// Sex arrives as a string code: "1" and "0" map to the two labels, and
							// any other value, including null, clears the text.
							if("1".equals(content.getSex())){
								sexView.setText("男");
							}else if("0".equals(content.getSex())){
								sexView.setText("女");
							}else{
								sexView.setText("");
							}
							accountView.setText(AccountStore.getAccount(getApplicationContext()));
							companyView.setText(content.getCompanyName());
							departmentView.setText(content.getDepartmentName());
							phoneEdit.setText(content.getMobile());
							phoneEdit.setSelection(phoneEdit.length());
							// The server value stored as the tag becomes the baseline that
							// saveChanges uses to detect an edit.
							phoneEdit.setTag(content.getMobile());
							emailEdit.setText(content.getEmail());
							emailEdit.setTag(content.getEmail());
							emailEdit.setSelection(emailEdit.length());
							
							//帐号姓名单位等不能修改
							phoneEdit.setEnabled(true);
							emailEdit.setEnabled(true);
							
							saveButton.setEnabled(true);
						}
					});
				} catch (Exception e) {
				}
				
			}
			
			@Override
			public void onFailure(int statusCode, String msg, Object obj) {
				showToast(msg);
			}
			
			@Override
			public void onError() {
				showToast(R.string.net_error);
			}
		});
	}
	
	private void saveChanges(){
		final String phone = phoneEdit.getText().toString().trim();
		final String email = emailEdit.getText().toString().trim();
		
		// Trimmed input is compared with the tags, so "13800000000 " against a tag of
		// "13800000000" counts as unchanged; a null tag never matches, so validation continues.
		if(phone.equals(phoneEdit.getTag()) && email.equals(emailEdit.getTag())){
			ToastUtils.showToast(getApplicationContext(), "未修改");
			return;
		}
		// Emptiness is checked before format, and phone before email, so only the first problem is
		// reported.
		if(TextUtils.isEmpty(phone)){
			ToastUtils.showToast(getApplicationContext(), "手机号码未填写");
			return;
		}
		
		if(TextUtils.isEmpty(email)){
			ToastUtils.showToast(getApplicationContext(), "邮箱未填写");
			return;
		}
		
		if(!StringUtils.isMobile(phone)){
			ToastUtils.showToast(getApplicationContext(), "手机号码错误");
			return;
		}
		if(!StringUtils.isEmail(email)){
			ToastUtils.showToast(getApplicationContext(), "邮箱格式错误");
			return;
		}
		
		// Both values are always sent, even when only one of them changed.
		SelfApiClient.getInstance().updateUserInfo(this, phone, email, new ResultCallback() {
			
			@Override
			public void onSuccess(int statusCode, String msg, final Object obj) {
				
				runOnUiThread(new Runnable() {
					
					@Override
					public void run() {
						// The response is cast to LoginEntity and saved as the account; a failed
						// cast or save is only printed, but the tags and the success toast still
						// run.
						try {
							LoginEntity entity = (LoginEntity) obj;
							LoginEntity.Content content = entity
									.getContent();
							AccountStore.saveAccount(getApplicationContext(), content);
							SelfInfoActivity.this.setResult(Activity.RESULT_OK);
						} catch (Exception e) {
							e.printStackTrace();
						}
						// Updating the tags makes a repeated save without edits report no change.
						emailEdit.setTag(email);
						phoneEdit.setTag(phone);
						ToastUtils.showToast(getApplicationContext(), "修改成功");
					}
				});
			}
			
			@Override
			public void onFailure(int statusCode, String msg, Object obj) {
				showToast(msg);
			}
			
			@Override
			public void onError() {
				showToast(R.string.net_error);
			}
		});
	}
	
}
