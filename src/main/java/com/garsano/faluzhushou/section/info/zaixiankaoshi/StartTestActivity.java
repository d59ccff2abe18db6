/*
 * Runs an exam screen in one of two modes picked by the TESTISSUBMIT extra: a timed test whose
 * questions arrive in the launching Intent, or a review whose analysed questions load from the
 * server. The questions live in subjects, and each is shown as one QuestionDetailFragment page in
 * a ViewPager. Swipes, the previous and next buttons, and the answer sheet all keep
 * currentPosition and the counters in step through updateQuestionIndex. Submitting scores the
 * answers locally and posts them to the server. The handler then shows a result dialog and, five
 * seconds later, opens ResultTestActivity; a RESULT_OK from that screen closes this one.
 */
package com.garsano.faluzhushou.section.info.zaixiankaoshi;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.garsano.faluzhushou.R;
import com.garsano.faluzhushou.general.base.ApiClient.ResultCallback;
import com.garsano.faluzhushou.general.base.BaseActivityNoSwipe;
import com.garsano.faluzhushou.general.dialog.AnswerSheetDialog;
import com.garsano.faluzhushou.general.dialog.MessageDialog;
import com.garsano.faluzhushou.general.dialog.SubmitConfirmDialog;
import com.garsano.faluzhushou.general.utils.AppUtils;
import com.garsano.faluzhushou.general.utils.DialogHelper;
import com.garsano.faluzhushou.general.widget.timer.TimerCallback;
import com.garsano.faluzhushou.general.widget.timer.TimerTextView;
import com.garsano.faluzhushou.section.entity.SubjectEntity;
import com.garsano.faluzhushou.section.entity.TestSubjectEntity;
import com.garsano.faluzhushou.section.entity.TimeStampEntity;
import com.garsano.faluzhushou.section.info.api.InfoApiClient;
import com.garsano.faluzhushou.section.info.zaixiankaoshi.review.QuestionDetailFragment;
import com.garsano.faluzhushou.section.info.zaixiankaoshi.review.TestPagerAdapter;

import java.util.ArrayList;
import java.util.List;

public class StartTestActivity extends BaseActivityNoSwipe {

	/**
	 * 当前状态，0没有交卷1已经交卷
	 */
	public static int submitState;

	private TimerTextView timer;
	private TextView lastButton;
	private TextView nextButton;
	private TextView currentNumText;
	private TextView allNumText;
	private TextView titleText;
	private RelativeLayout submitLayout;
	private RelativeLayout sheetLayout;
	ViewPager viewPager;

	private List<Fragment> fragments;
	/**
	 * Zero-based index of the page on screen; it is written only by updateQuestionIndex and read
	 * by the previous and next buttons.
	 */
	private int currentPosition = 0;
	private List<SubjectEntity> subjects = new ArrayList<SubjectEntity>();
	private String testId;
	private String testDetailId;

	private String answers = "";//答案

	private String startTime;//开始考试时间

	private String usedSeconds = "";//使用的时间

	private String scoreText = "";//分数
	private int score = 0;

	private String testTitle;//考试科目

	/**
	 * Held in seconds, because initData multiplies the minute value from the Intent by 60.
	 */
	private long testDuration;//考试时间

	private long serverTimeStamp = -1;//服务器时间戳

	/**
	 * Once set, showSubmitDialog will not stack a second dialog while one is showing, and any
	 * later request becomes the time-up dialog.
	 */
	private boolean timeUp = false;//时间是否到，防止弹出多个提示框

	private Dialog dialog;

	/**
	 * Remaining milliseconds last reported by the timer; submitTest turns this into the seconds
	 * used.
	 */
	private long elapsedTime;//总共剩余时间

	private int isAll;//0错题分析，1全题分析

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_strat_test);
		initViews();
		initData();
	}

	private void initViews() {
		viewPager = (ViewPager) findViewById(R.id.viewpager);
		timer = (TimerTextView) findViewById(R.id.ttv_time);
		lastButton = (TextView) findViewById(R.id.tv_last);
		nextButton = (TextView) findViewById(R.id.tv_next);
		currentNumText = (TextView) findViewById(R.id.tv_cut_num);
		allNumText = (TextView) findViewById(R.id.tv_all_num);
		titleText = (TextView) findViewById(R.id.tv_title);
		submitLayout = (RelativeLayout) findViewById(R.id.rl_submit_test);
		sheetLayout = (RelativeLayout) findViewById(R.id.rl_sheet);

		lastButton.setOnClickListener(new ClickHandler());
		nextButton.setOnClickListener(new ClickHandler());
		submitLayout.setOnClickListener(new ClickHandler());
		sheetLayout.setOnClickListener(new ClickHandler());
		findViewById(R.id.title_left).setOnClickListener(new ClickHandler());
	}

	private void initData() {
		testId = getIntent().getStringExtra("TESTID");
		// TESTTIME is in minutes, so "45" gives 2700 seconds.
		testDuration = AppUtils.parseLongSafe(getIntent().getStringExtra("TESTTIME")) * 60;
		submitState = getIntent().getIntExtra("TESTISSUBMIT", 0);//考试状态
		//考试题目
		testTitle = getIntent().getStringExtra("TESTTG");
		startTime = getIntent().getStringExtra("TESTSTARTTIME");
		testDetailId = getIntent().getStringExtra("TEST_DETAIL_ID");
		titleText.setText(testTitle);
		viewPager.setOnPageChangeListener(new PageChangeListener());
		// Review mode hides the submit button, restyles the sheet button and fetches the analysis
		// from the server instead of reading questions from the Intent.
		if (submitState == 1) {
			isAll = getIntent().getIntExtra("TESTISALL", 0);//0错题分析，1全题分析
			sheetLayout.setBackgroundResource(R.drawable.btn_yellow);
			submitLayout.setVisibility(View.GONE);
			if (isAll == 0) {
				timer.setTimeOver("错题解析");
			} else {
				timer.setTimeOver("全部解析");
			}
			timer.start(-1000, 0);
			loadSubjectsFromServer();
		} else {
			//考试时间初始化
			timer.setTimeOver("00:00:00");
			// The countdown runs in milliseconds, so a 2700-second test starts at 2700000.
			timer.start(testDuration * 1000, -1);
			timer.setTimerCallback(new TimerCallback() {
				@Override
				public void onTick(int millisUntilFinish, long reaminTime) {
					elapsedTime = reaminTime;
					if (isTimeOver()) {
						showSubmitDialog(false, true);
					}
				}

				@Override
				public void onTick(int code) {
					elapsedTime = 0;
					showSubmitDialog(false, true);
				}
			});
			loadTestData();
		}
	}

	/**
	 * 从本地加载考试题目
	 */
	private void loadTestData() {
		try {
			// Any failure here, such as a missing "data" extra or one of another type, closes the
			// screen.
			List<SubjectEntity> list = ((TestSubjectEntity) getIntent().getSerializableExtra("data")).getData();
			showSubjects(list);
		} catch (Exception e) {
			finish();
		}
		// On success the server time goes into serverTimeStamp; on failure it stays -1.
		InfoApiClient.getInstance().getCurrentTimeStamp(this, new ResultCallback() {
			@Override
			public void onSuccess(int statusCode, String msg, Object data) {
				try {
					TimeStampEntity result = (TimeStampEntity) data;
					serverTimeStamp = result.getData().getTimeStamp();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onError() {
			}

			@Override
			public void onFailure(int failureCode, String msg, Object data) {
			}
		});
	}

	/**
	 * 从服务器加载错题分析
	 */
	private void loadSubjectsFromServer() {
		// isAll is sent as "0" for wrong-answer analysis or "1" for analysis of all questions.
		InfoApiClient.getInstance().reportErrorParsing(this, testId, testDetailId, "" + isAll, new ResultCallback() {

			@Override
			public void onSuccess(int statusCode, String msg, Object data) {
				List<SubjectEntity> list = ((TestSubjectEntity) data).getData();
				showSubjects(list); //错题分析
			}

			@Override
			public void onFailure(int failureCode, String msg, Object data) {
				showToast(msg);
			}

			@Override
			public void onError() {
				showToast(R.string.net_error);
			}
		});
	}

	/**
	 * The list is refilled in place rather than replaced, and the view updates run on the UI
	 * thread because this can be called from a network callback.
	 */
	private void showSubjects(List<SubjectEntity> list) {
		subjects.clear();
		subjects.addAll(list);
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				currentNumText.setText("1");
				allNumText.setText("/" + subjects.size());
				initAdapter();
			}
		});
	}

	/**
	 * During a test, exiting asks for confirmation before submitting; in review it just closes.
	 */
	private void exitTest() {
		if (submitState == 0) {
			showSubmitDialog(true, false);
		} else {
			finish();
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			exitTest();
			return true;
		} else {
			return super.onKeyDown(keyCode, event);
		}
	}

	/**
	 * askConfirm picks the back/exit wording, and timeOver picks the mandatory time-up dialog. For
	 * example, if time runs out while the time-up dialog is showing and the user then presses
	 * back, timeUp is already true and a dialog is showing, so the call returns. If the time-up
	 * dialog had been dismissed, the same call would show it again instead of the confirm dialog.
	 */
	private synchronized void showSubmitDialog(boolean askConfirm, boolean timeOver) {
		try {
			if (!isFinishing()) {
				// 防止弹出多个提示框
				if (timeUp) {
					if (dialog != null && dialog.isShowing()) {
						return;
					} else {
						timeOver = true;
					}
				} else {
					timeUp = timeOver;
				}
				if (timeOver) {
					MessageDialog m = new MessageDialog(this, "考试时间到了", "交卷");
					m.setCancelable(false);
					m.setOnTimeUpListener(new MessageDialog.OnTimeUpListener() {
						@Override
						public void onClick(int which) {
							submitTest();
						}
					});
					dialog = m.showDialog();
				} else {
					SubmitConfirmDialog confirm = new SubmitConfirmDialog();
					confirm.setListener(new SubmitConfirmDialog.OnSubmitConfirmListener() {
						@Override
						public void onClick(int which) {
							// A which of 0 means keep answering; any other value submits.
							if (which != 0) {
								submitTest();
							}
						}
					});
					if (askConfirm) {
						dialog = confirm.showDialog(this, "正在考试,确定交卷?", "交卷", "继续作答");
					} else {
						dialog = confirm.showDialog(this);
					}
				}
			}
		} catch (Exception e) {
		}
	}

	private void submitTest() {
		/**
		 * 交卷
		 */
		answers = "";
		score = 0;


		// A question scores only when its selection string equals its answer exactly, and its
		// score text is then parsed as an int.
		for (SubjectEntity subject : subjects) {

			if (subject.getSelected().equals(subject.getAnswer())) {
				score += Integer.parseInt(subject.getScore());
			}

			// Commas inside a multi-choice selection are removed so that each question keeps a
			// single comma-separated slot. For example, selections "A", "A,C" and "" build
			// "A,AC,,", which becomes "A,AC," after trimming, so the unanswered question keeps an
			// empty slot.
			answers = answers + subject.getSelected()
					.replaceAll(",", "") + ",";

		}
		// Skips trimming when there are no questions, since the string is then empty.
		if (answers.length() > 0) {
			answers = answers.substring(0, answers.length() - 1);
		}

		// For example, a 5400-second test with 1200500 ms remaining gives 5400 - 1200 = 4200
		// seconds used.
		usedSeconds = String.valueOf(testDuration - (elapsedTime / 1000));
		scoreText = String.valueOf(score);
		InfoApiClient.getInstance().submitExam(this, testId, testDetailId, answers, usedSeconds, scoreText, new ResultCallback() {
			@Override
			public void onSuccess(int statusCode, String msg, Object data) {
				setResult(RESULT_OK);
				handler.sendEmptyMessageDelayed(2,100);
			}

			@Override
			public void onFailure(int failureCode, String msg, Object data) {
				showToast(msg);
			}

			@Override
			public void onError() {
				showToast(R.string.net_error);
			}
		});
	}

	/**
	 * Message 2 shows the result dialog, marked as passed when the score is 60 or more, and queues
	 * message 1 five seconds later. Message 1 opens the result screen with request code 1, which
	 * onActivityResult matches.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == 1) {
				Intent intent = new Intent(StartTestActivity.this, ResultTestActivity.class);
				intent.putExtra("TEST_DETAIL_ID", testDetailId);
				intent.putExtra("TESTID", testId);
				intent.putExtra("title", testTitle);//考试标题
				startActivityForResult(intent, 1);
			} else if(msg.what == 2){
				new DialogHelper(StartTestActivity.this)
						.showTestResultDialog(scoreText, usedSeconds, AppUtils.parseIntSafe(scoreText) >= 60).show();
				handler.sendEmptyMessageDelayed(1, 5000);
			}
		}
	};

	private boolean isTimeOver() {
		return false;
	}

	/**
	 * With 10 questions, position 9 shows "10" and hides the next button, while position 0 hides
	 * the previous button.
	 */
	private void updateQuestionIndex(int position) {
		currentPosition = position;
		currentNumText.setText(String.valueOf(position + 1));
		lastButton.setVisibility(position == 0 ? View.INVISIBLE : View.VISIBLE);
		nextButton.setVisibility(position == subjects.size() - 1 ? View.INVISIBLE : View.VISIBLE);
	}

	class PageChangeListener implements ViewPager.OnPageChangeListener {

		@Override
		public void onPageScrollStateChanged(int state) {

		}

		@Override
		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

		}

		@Override
		public void onPageSelected(int postion) {
			updateQuestionIndex(postion);
		}
	}

	private class ClickHandler implements View.OnClickListener {

		@Override
		public void onClick(View view) {
			switch (view.getId()) {
				case R.id.tv_last:      // 上一题
					if (currentPosition == 0) {
						break;
					}
					viewPager.setCurrentItem(currentPosition - 1);
					break;
				case R.id.tv_next:      //下一题
					// Using >= also covers an empty list, where size minus one is -1.
					if (currentPosition >= subjects.size() - 1) {
						break;
					}
					viewPager.setCurrentItem(currentPosition + 1);
					break;
				case R.id.rl_submit_test:   // 交卷
					showSubmitDialog(false, false);
					break;
				case R.id.rl_sheet:        //查看答题卡
					// The sheet gets the review flag. Picking an item moves the pager and also
					// updates the index directly.
					AnswerSheetDialog dialog = new AnswerSheetDialog(StartTestActivity.this, subjects, submitState == 1 ? true : false);
					dialog.setOnSheetItemClickListener(new AnswerSheetDialog.OnSheetItemClickListener() {
						@Override
						public void onItemClick(int postion) {
							viewPager.setCurrentItem(postion);
							updateQuestionIndex(postion);
						}
					});
					dialog.showDialog();
					break;
				case R.id.title_left:
					exitTest();
					break;
				default:
					break;
			}
		}

	}

	/**
	 * Builds a fresh fragment for each question, with the question passed under the "subjecBean"
	 * key, and replaces the pager's adapter.
	 */
	public void initAdapter() {
		fragments = new ArrayList<Fragment>();
		for (SubjectEntity subject : subjects) {
			QuestionDetailFragment fragment = new QuestionDetailFragment();
			Bundle bundle = new Bundle();
			bundle.putSerializable("subjecBean", subject);
			fragment.setArguments(bundle);
			fragments.add(fragment);
		}
		viewPager.setAdapter(new TestPagerAdapter(getSupportFragmentManager(), fragments));
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode == RESULT_OK && requestCode == 1) {
			finish();
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if(dialog != null && dialog.isShowing()){
			dialog.dismiss();
		}
		// Drops any queued result messages so that the result dialog or the next screen is not
		// started after this screen is gone.
		handler.removeMessages(1);
		handler.removeMessages(2);
	}
}
