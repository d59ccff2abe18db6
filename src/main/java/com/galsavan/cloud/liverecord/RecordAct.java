/*
 * Runs a full-screen recording screen. onCreate reads the directory, file path, key and result
 * type from the launching intent and creates the directory. It then hands the path, key and
 * progress bar to the recorder and starts a once-per-second timer that shows the elapsed time. The
 * recording flag is shared by the timer, finish() and onDestroy(), and clearing it stops the
 * timer. finish() calls the recorder before deciding whether to return the displayed duration as
 * the activity result. startRecord builds a timestamped file path and launches this screen with
 * the no-result type.
 */
package com.galsavan.cloud.liverecord;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.galsavan.cloud.base.BaseActivity2;
import com.galsavan.cloud.util.DialogUtil;
import com.galsavan.cloud.util.ErrorLogger;
import com.galsavan.cloud.util.Logger;
import com.galsavan.cloud.util.ResourceUtils;
import com.galsavan.cloud.util.StorageUtils;
import com.galsavan.cloud.util.StringUtil;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class RecordAct extends BaseActivity2 {
	private TextView timeView;
	private Button endButton;// 结束录音
	private com.buihha.audiorecorder.b recorder;
	/**
	 * Cleared by finish() and onDestroy(); the timer runnable checks it before reposting itself,
	 * so clearing it stops the ticks.
	 */
	private boolean recording = true;

	public static final String RECORD_TYPE_KEY = "recordType";

	private static final String PATH_KEY = "path";
	private static final String FILE_PATH_KEY = "filePath";
	private static final String KEY_EXTRA = "key";

	/**
	 * These two values are only compared with each other: finish() sets a result unless the type
	 * equals RECORD_TYPE_NO_RESULT, and an intent without the extra gets RECORD_TYPE_RESULT.
	 */
	private static final int RECORD_TYPE_RESULT = 2312;
	private static final int RECORD_TYPE_NO_RESULT = 2334;

	private LiveRecordKey liveRecordKey;
	private String recordDir;
	private String recordFilePath;

	private int recordType = RECORD_TYPE_RESULT;
	private ProgressBar soundProgress;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		final Handler handler = new Handler();
		// Keeps the display from sleeping while the recording screen is open.
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON, WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		setContentView(ResourceUtils.getResId(this, "gzysdk_act_record", "layout"));
		Intent intent = getIntent();
		recordType = intent.getIntExtra(RECORD_TYPE_KEY, RECORD_TYPE_RESULT);
		recordDir = intent.getStringExtra(PATH_KEY);
		recordFilePath = intent.getStringExtra(FILE_PATH_KEY);
		liveRecordKey = (LiveRecordKey) intent.getSerializableExtra(KEY_EXTRA);
		// Without a directory or key the screen shows a toast and closes before any view or
		// recorder is set up, so recorder stays null, which finish() and onDestroy() both check.
		if (recordDir == null || liveRecordKey == null) {
			DialogUtil.showToast(this, "文件路径不可为空");
			finish();
			return;
		}

		timeView = (TextView) findViewById(ResourceUtils.getResId(this, "text_view_time", "id"));
		endButton = (Button) findViewById(ResourceUtils.getResId(this, "button_end_record", "id"));
		soundProgress = (ProgressBar) findViewById(ResourceUtils.getResId(this, "progressBarSound", "id"));
		soundProgress.setMax(100);

		endButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The label reads 00:00:00 until the first tick one second after onCreate, so
				// ending is refused before then.
				if (timeView.getText().toString().equals("00:00:00")) {
					DialogUtil.showToast(RecordAct.this, "不足一秒，无法结束录音");
					return;
				}
				finish();
			}
		});

		recorder = new com.buihha.audiorecorder.b();

		try {
			File dir = new File(recordDir);
			if (!dir.exists()) {
				dir.mkdirs();
			}
			recorder.a(recordFilePath, liveRecordKey, soundProgress);
		} catch (IOException e) {
			ErrorLogger.logError("RecordAct", "onCreate", "", "recorderUtil.startRecording报错：" + e.getMessage());
			DialogUtil.showToast(RecordAct.this, e.getMessage().isEmpty() ? "开始录音出错！" : e.getMessage());
			Logger.log("RecordAct", "recorderUtil.startRecording报错:" + e.getMessage());
			finish();
			return;
		}
		// recordTime is incremented before the flag check, so the first run shows 00:00:01; once
		// recording is false the runnable stops reposting itself.
		Runnable updateThread = new Runnable() {

			int recordTime = 0;

			@Override
			public void run() {
				recordTime += 1;
				if (recording) {
					timeView.setText(formatDuration(recordTime));
					handler.postDelayed(this, 1000);
				}
			}
		};
		handler.postDelayed(updateThread, 1000);
	}

	private void restoreState(Bundle savedInstanceState) {
		if (savedInstanceState == null) {
			return;
		}
		String recordDir = savedInstanceState.getString(PATH_KEY);
		String recordFilePath = savedInstanceState.getString(FILE_PATH_KEY);
		LiveRecordKey liveRecordKey = (LiveRecordKey) savedInstanceState.getSerializable(KEY_EXTRA);

		// The value already held wins; only when it is empty is the saved one used, and an empty
		// saved string becomes null. For example, held null and saved "/a" gives "/a".
		this.recordDir = StringUtil.isEmpty(this.recordDir) ? StringUtil.isEmpty(recordDir) ? null : recordDir : this.recordDir;
		this.recordFilePath = StringUtil.isEmpty(this.recordFilePath) ? StringUtil.isEmpty(recordFilePath) ? null : recordFilePath : this.recordFilePath;
		this.liveRecordKey = this.liveRecordKey == null ? liveRecordKey == null ? null : liveRecordKey : this.liveRecordKey;
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		outState.putString(PATH_KEY, recordDir);
		outState.putString(FILE_PATH_KEY, recordFilePath);
		outState.putSerializable(KEY_EXTRA, liveRecordKey);
		super.onSaveInstanceState(outState);
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		restoreState(savedInstanceState);
	}

	@Override
	public void finish() {
		// Cleared first so the timer stops even if the recorder call below throws.
		recording = false;
		if (recorder != null) {
			try {
				recorder.a();
				// For RECORD_TYPE_NO_RESULT no result is set; otherwise the recorder flag chooses
				// between a toast and RESULT_OK carrying the label text, such as "00:01:05", under
				// "duration".
				if (recordType != RECORD_TYPE_NO_RESULT) {
					if (recorder.a) {
						DialogUtil.showToast(RecordAct.this, "录音权限没有开通");
					} else {
						Intent intent = new Intent();
						intent.putExtra("duration", timeView.getText().toString());
						setResult(RESULT_OK, intent);
					}
				}
			} catch (Exception e) {
				ErrorLogger.logError("RecordAct", "finish", "", "recorderUtil.stopRecording()报错：" + e.getMessage());
				DialogUtil.showToast(RecordAct.this, e.getMessage().isEmpty() ? "停止录音出错！" : e.getMessage());
			}
		}
		super.finish();
	}

	/**
	 * Left empty, so the back key does nothing and the screen closes only through the end button
	 * or a finish() call.
	 */
	@Override
	public void onBackPressed() {
	}

	@Override
	protected void onDestroy() {
		recording = false;
		// Closed by the system without finish(): the recorder is stopped here instead.
		if (!isFinishing() && recorder != null) {
			try {
				recorder.a();
			} catch (IOException e) {
				ErrorLogger.logError("RecordAct", "onDestroy", "", "recorderUtil.stopRecording()报错：" + e.getMessage());
			}
		}
		super.onDestroy();
	}

	/**
	 * Example with 3725: h=1, m=62-60=2, s=3725-120-3600=5, giving "01:02:05"; each part below 10
	 * gets a leading zero.
	 */
	private String formatDuration(int second) {
		int h, m, s;
		h = second / 3600;
		m = second / 60 - h * 60;
		s = second - m * 60 - h * 60 * 60;
		return (h >= 10 ? h : "0" + h) + ":" + (m >= 10 ? m : "0" + m) + ":" + (s >= 10 ? s : "0" + s);
	}

	@SuppressLint("SimpleDateFormat")
	public static String startRecord(Activity activity) {
		if (activity == null) {
			return null;
		}
		Date date = new Date();
		String imgName = XJLY + new SimpleDateFormat("yyyyMMddHHmmss").format(date);
		String fileName = StorageUtils.getSdCardPath() + "/GZYInfoFile/record/" + imgName + ".mp3";

		Intent intent = new Intent(activity, RecordAct.class);
		intent.putExtra(PATH_KEY, StorageUtils.getSdCardPath() + "/GZYInfoFile/record");
		intent.putExtra(FILE_PATH_KEY, fileName);
		intent.putExtra(RECORD_TYPE_KEY, RECORD_TYPE_NO_RESULT);
		activity.startActivity(intent);
		return fileName;
	}

	private static final String XJLY = "xjly";
}
