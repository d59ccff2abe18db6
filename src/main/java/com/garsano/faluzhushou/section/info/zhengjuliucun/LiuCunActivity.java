/*
 * Shows five evidence-retention topic rows. Tapping a row shows a notice dialog whose text is
 * fetched once from the server and then kept in memory; confirming the dialog opens DetailActivity
 * for that topic. Row clicks go through onItemClick, which asks cacheContent for both the cached
 * text and the request key, then either shows the notice at once or requests it by key, stores the
 * HTML-parsed result and shows it. The five CharSequence fields are that cache and live only as
 * long as this Activity instance. On first entry a guide dialog is shown once, remembered through
 * a shared-preferences flag.
 */
package com.garsano.faluzhushou.section.info.zhengjuliucun;

import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.garsano.faluzhushou.R;
import com.garsano.faluzhushou.general.base.ApiClient;
import com.garsano.faluzhushou.general.base.BaseActivityNoSwipe;
import com.garsano.faluzhushou.general.dialog.SimpleAlertDialog;
import com.garsano.faluzhushou.general.utils.ApiConfig;
import com.garsano.faluzhushou.general.utils.DialogHelper;
import com.garsano.faluzhushou.general.utils.ImageLoader;
import com.garsano.faluzhushou.general.utils.SharedPreferencesUtil;
import com.garsano.faluzhushou.section.entity.StringDataEntity;
import com.garsano.faluzhushou.section.info.api.InfoApiClient;

public class LiuCunActivity extends BaseActivityNoSwipe {
	private RelativeLayout llTelRecord;
	private RelativeLayout llPhonePic;
	private RelativeLayout llLiveRecord;
	private RelativeLayout llPhoneVideo;
	private RelativeLayout llWebForensics;

	/**
	 * Cached notice text, one field per row. Each stays null until that row's request succeeds;
	 * after that, the row's next click shows it without another request.
	 */
	private CharSequence tel;
	private CharSequence photo;
	private CharSequence video;
	private CharSequence live;
	private CharSequence web;

	private DialogHelper helper;
	private ImageView ivAd;


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_liu_cun);

		initViews();
		initData();
	}

	private void initViews() {
		((TextView) findViewById(R.id.title_name)).setText(getResources().getString(R.string.lc_title));

		llTelRecord = (RelativeLayout) findViewById(R.id.rl_lc_1);
		llPhonePic = (RelativeLayout) findViewById(R.id.rl_lc_2);
		llLiveRecord = (RelativeLayout) findViewById(R.id.rl_lc_3);
		llPhoneVideo = (RelativeLayout) findViewById(R.id.rl_lc_4);
		llWebForensics = (RelativeLayout) findViewById(R.id.rl_lc_5);

		llTelRecord.setOnClickListener(new ItemClickListener());
		llPhonePic.setOnClickListener(new ItemClickListener());
		llLiveRecord.setOnClickListener(new ItemClickListener());
		llPhoneVideo.setOnClickListener(new ItemClickListener());
		llWebForensics.setOnClickListener(new ItemClickListener());
		ivAd = (ImageView) findViewById(R.id.ivAd);
		ImageView operate = (ImageView) findViewById(R.id.title_right_iv2);
		operate.setVisibility(View.VISIBLE);
		operate.setImageResource(R.drawable.ic_op_guide);
		operate.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				SimpleAlertDialog.showVideoGuide(self(), false, "evidence_retain");
			}
		});
		//判断是否已进行过该模块操作，第一次操作时提醒
		boolean ab = SharedPreferencesUtil.getBoolean2(getApplicationContext(), "operate_evidence", false);
		// The flag is written before the guide is shown, so the automatic guide appears only on
		// the first visit, even if it is dismissed at once. The title-bar button still opens it at
		// any time.
		if (!ab){
			SharedPreferencesUtil.putBoolean(getApplicationContext(), "operate_evidence", true);
			SimpleAlertDialog.showVideoGuide(self(), true, "evidence_retain");
		}

	}
	private void initData(){
		String ad = SharedPreferencesUtil.getString3(getApplicationContext(), "evidence_ad_cache");
		ImageLoader.getInstance().loadImageSized(this, ApiConfig.resolveUrl(ad), ivAd, R.drawable.ic_lc_title_bg, R.drawable.ic_lc_title_bg);
		
		// helper is created here in onCreate, before any row click can reach showNotice, which
		// depends on it.
		helper = new DialogHelper(this);
	}

	/**
	 * Only the rows rl_lc_1 to rl_lc_5 carry ItemClickListener, so id always matches a case in
	 * cacheContent and params is set. Example: the first tap on rl_lc_3 finds live null and
	 * requests key live_record; after success, the second tap finds live set and shows the dialog
	 * with no request.
	 */
	private void onItemClick(final int id) {
		final CharSequence[] arr = cacheContent(null, id);
		CharSequence result = arr[0];
		CharSequence params = arr[1];
		if (result != null) {
			showNotice(id, result);
		} else {
			InfoApiClient.getInstance().getContentInfo(LiuCunActivity.this, params.toString(), new ApiClient.ResultCallback() {
				@Override
				public void onSuccess(int action, String message, Object response) {
					// The server data is HTML, turned into styled text before caching so later
					// taps reuse the parsed form.
					final CharSequence cs = Html.fromHtml(((StringDataEntity) response).data);
					cacheContent(cs, id);
					// Posting to the UI thread keeps the dialog on the main thread, whichever
					// thread delivers the callback.
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							showNotice(id, cs);
						}
					});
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
	}

	/**
	 * Acts as both cache read and cache write. With cs null it only returns the row's current
	 * field; with cs non-null it stores cs in that field first. Either way, index 0 is the text
	 * (possibly null) and index 1 is the row's server key; an id outside the five cases gives two
	 * nulls.
	 */
	private CharSequence[] cacheContent(CharSequence cs, int id) {
		CharSequence result = null;
		String params = null;
		switch (id) {
			case R.id.rl_lc_1:
				params = "tel_record";
				result = tel;
				if (cs != null) {
					tel = cs;
					result = tel;
				}
				break;
			case R.id.rl_lc_2:
				params = "phone_photo";
				result = photo;
				if (cs != null) {
					photo = cs;
					result = photo;
				}
				break;
			case R.id.rl_lc_3:
				params = "live_record";
				result = live;
				if (cs != null) {
					live = cs;
					result = live;
				}
				break;
			case R.id.rl_lc_4:
				params = "phone_video";
				result = video;
				if (cs != null) {
					video = cs;
					result = video;
				}
				break;
			case R.id.rl_lc_5:
				params = "web_forensics";
				result = web;
				if (cs != null) {
					web = cs;
					result = web;
				}
				break;
		}
		return new CharSequence[]{result, params};
	}

	private class ItemClickListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			onItemClick(v.getId());
		}
	}

	/**
	 * The dialog's single button is the only path to openDetail, so a row's notice is shown before
	 * its detail screen opens.
	 */
	private void showNotice(final int id, CharSequence notice) {
		helper.showSingleButtonDialog("注意事项", notice, "知道了", new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				openDetail(id);
			}
		}).show();
	}

	/**
	 * Maps rows 1 to 5 to flag values 0 to 4 and always passes review as false. An unknown id
	 * leaves target null, and nothing starts.
	 */
	private void openDetail(int id) {
		Class<?> target = null;
		int which = 0;
		switch (id) {
			case R.id.rl_lc_1:
				target = DetailActivity.class;
				which = 0;
				break;
			case R.id.rl_lc_2:
				target = DetailActivity.class;
				which = 1;
				break;
			case R.id.rl_lc_3:
				target = DetailActivity.class;
				which = 2;
				break;
			case R.id.rl_lc_4:
				target = DetailActivity.class;
				which = 3;
				break;
			case R.id.rl_lc_5:
				target = DetailActivity.class;
				which = 4;
				break;
		}
		if (target != null) {
			Intent intent = new Intent(this, target);
			intent.putExtra("flag", which);
			intent.putExtra("review", false);
			startActivity(intent);
		}
	}
}
