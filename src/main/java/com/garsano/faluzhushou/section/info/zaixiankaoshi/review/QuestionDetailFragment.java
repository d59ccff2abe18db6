/*
 * Renders one exam question from the SubjectEntity passed in the fragment arguments, and records
 * the user's choice back onto that entity. onCreateView binds the views, fills them in
 * displayQuestion, then attaches one OptionClickListener per option row. Everything depends on the
 * static StartTestActivity.submitState. When it is 1, the result, correct answer and explanation
 * are shown and clicks are ignored. Otherwise clicks are live: types "1" and "3" store a single
 * letter in selected, and type "2" accumulates comma-prefixed letters in selectDuox and derives
 * selected from them.
 */
package com.garsano.faluzhushou.section.info.zaixiankaoshi.review;

import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckedTextView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.garsano.faluzhushou.R;
import com.garsano.faluzhushou.general.base.BaseFragment;
import com.garsano.faluzhushou.general.utils.LogUtils;
import com.garsano.faluzhushou.general.utils.SortUtils;
import com.garsano.faluzhushou.section.entity.SubjectEntity;
import com.garsano.faluzhushou.section.info.zaixiankaoshi.StartTestActivity;

/**
 * Each instance shows one question and is built only from its arguments, so it keeps no state
 * beyond its views and the subject.
 */
public class QuestionDetailFragment extends BaseFragment{
	private View rootView;
	private LinearLayout choiceLayout; // 选择布局
	private LinearLayout optionALayout; // A选项布局
	private LinearLayout optionBLayout; // B选项布局
	private LinearLayout optionCLayout; // C选项布局
	private LinearLayout optionDLayout; // D选项布局
	private LinearLayout resultAnswerLayout; // 回答布局
	private TextView questionText; // 题干文本
	private TextView optionAText; // A选项文本
	private TextView optionBText; // B选项文本
	private TextView optionCText; // C选项文本
	private TextView optionDText; // D选项文本
	private TextView correctAnswerText; // 正确答案文本
	private TextView resultText; // 结果文本
	private TextView explanationText; // 解析文本

	// 用户选择框
	private CheckedTextView checkA;
	private CheckedTextView checkB;
	private CheckedTextView checkC;
	private CheckedTextView checkD;

	/**
	 * The same object is handed to every OptionClickListener, so clicks mutate this instance's
	 * selected and selectDuox directly.
	 */
	private SubjectEntity subject;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Inflating with a null parent means layout parameters declared on the layout's root are
		// not applied.
		rootView = inflater.inflate(R.layout.item_datails_viewpager, null);
		// The key must match, letter for letter, the one the creator of this fragment puts in its
		// arguments; getArguments() must be non-null.
		subject = (SubjectEntity) getArguments().getSerializable("subjecBean");
		// bindViews must run before displayQuestion, which dereferences every view field, and the
		// listeners are attached only once content is in place.
		bindViews();
		displayQuestion();
		bindListeners();
		return rootView;
	}

	private void bindViews() {
		choiceLayout = (LinearLayout) rootView
				.findViewById(R.id.ly_choice_layout);
		optionALayout = (LinearLayout) rootView.findViewById(R.id.ly_ctvA_layout);
		optionBLayout = (LinearLayout) rootView.findViewById(R.id.ly_ctvB_layout);
		optionCLayout = (LinearLayout) rootView.findViewById(R.id.ly_ctvC_layout);
		optionDLayout = (LinearLayout) rootView.findViewById(R.id.ly_ctvD_layout);

		resultAnswerLayout = (LinearLayout) rootView
				.findViewById(R.id.ly_result_answer);

		questionText = (TextView) rootView.findViewById(R.id.tv_tg);
		optionAText = (TextView) rootView.findViewById(R.id.tv_A);
		optionBText = (TextView) rootView.findViewById(R.id.tv_B);
		optionCText = (TextView) rootView.findViewById(R.id.tv_C);
		optionDText = (TextView) rootView.findViewById(R.id.tv_D);
		
		correctAnswerText = (TextView) rootView.findViewById(R.id.tv_da);
		resultText = (TextView) rootView.findViewById(R.id.tv_da_self);

		explanationText = (TextView) rootView.findViewById(R.id.tv_tx_content);

		checkA = (CheckedTextView) rootView.findViewById(R.id.ctv_A);
		checkB = (CheckedTextView) rootView.findViewById(R.id.ctv_B);
		checkC = (CheckedTextView) rootView.findViewById(R.id.ctv_C);
		checkD = (CheckedTextView) rootView.findViewById(R.id.ctv_D);

		// Kept hidden until displayQuestion has filled in the question, then made visible there.
		choiceLayout.setVisibility(View.GONE);
	}

	protected void displayQuestion() {
		// Before submission the result block stays hidden; any other value shows the verdict, the
		// correct answer and the explanation.
		if (StartTestActivity.submitState == 0) {
			resultAnswerLayout.setVisibility(View.GONE);
		} else {
			// Only the exact string "1" counts as correct; null or any other value produces the
			// "wrong" text, though both branches print the answer the same way.
			if("1".equals(subject.getIsAnswer())){
				resultText.setText("回答正确，正确答案是");
				correctAnswerText.setText("【"+subject.getAnswer()+"】");
			}else{
				resultText.setText("回答错误，正确答案是");
				correctAnswerText.setText("【"+subject.getAnswer()+"】");
			}
			
			explanationText.setText(subject.getExplanation());
			resultAnswerLayout.setVisibility(View.VISIBLE);
		}
		
		String questionTypeName = "";
		// Falls back to the raw type code when no display name is set, so the bracketed label is
		// never the text "null" unless both are null.
		if (subject.getQuestionTypeName() == null) {
			questionTypeName = subject.getQuestionType();
		} else {
			questionTypeName = subject.getQuestionTypeName();
		}
		
		String tgtext = "【" + questionTypeName + "】" + subject.getContent();
		// The two added brackets are counted, e.g. a three-character type name gives num 5,
		// colouring exactly the five characters of the bracketed label and none of the content.
		int num = questionTypeName.length()+2;
		SpannableStringBuilder text = new SpannableStringBuilder(tgtext);
		text.setSpan(new ForegroundColorSpan(getActivity().getResources().getColor(R.color.txt_yellow1)),0, num,Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
		questionText.setText(text);
		
		// 显示选择布局
		choiceLayout.setVisibility(View.VISIBLE);
		// 显示用户选择的答案
		if (StartTestActivity.submitState == 1) {
			resultAnswerLayout.setVisibility(View.VISIBLE);
			// After submission the stored user answer is drawn; before it, the in-progress
			// selection, so reopening the page restores earlier clicks.
			showUserAnswer(subject.getUserAnswer());
		}else {
			resultAnswerLayout.setVisibility(View.GONE);
			showUserAnswer(subject.getSelected());
		}
		
		
		// 显示选项
		optionAText.setText(subject.getItem().getOptionA());
		optionBText.setText(subject.getItem().getOptionB());
		optionCText.setText(subject.getItem().getOptionC());
		optionDText.setText(subject.getItem().getOptionD());
		
		
		// 隐藏内容为空的选项
		if (optionAText.length() == 0) {
			optionALayout.setVisibility(View.GONE);
		}
		if (optionBText.length() == 0) {
			optionBLayout.setVisibility(View.GONE);
		}
		if (optionCText.length() == 0) {
			optionCLayout.setVisibility(View.GONE);
		}
		if (optionDText.length() == 0) {
			optionDLayout.setVisibility(View.GONE);
		}
	}

	/**
	 * The four listeners are separate instances but share the one subject; onClick tells the rows
	 * apart by the clicked layout's id.
	 */
	protected void bindListeners() {
		optionALayout.setOnClickListener(new OptionClickListener(subject));
		optionBLayout.setOnClickListener(new OptionClickListener(subject));
		optionCLayout.setOnClickListener(new OptionClickListener(subject));
		optionDLayout.setOnClickListener(new OptionClickListener(subject));
	}
	
	/**
	 * Clears every checkbox and option colour so a single-choice click leaves exactly one row
	 * highlighted.
	 */
	private void resetOptions() {
		checkA.setChecked(false);
		checkB.setChecked(false);
		checkC.setChecked(false);
		checkD.setChecked(false);

		optionAText.setTextColor(getContext().getResources().getColor(
				R.color.txt_black));
		optionBText.setTextColor(getContext().getResources().getColor(
				R.color.txt_black));
		optionCText.setTextColor(getContext().getResources().getColor(
				R.color.txt_black));
		optionDText.setTextColor(getContext().getResources().getColor(
				R.color.txt_black));
	}

	/**
	 * Letters are matched with contains, so "A,C", "AC" or "A" all light up the matching boxes;
	 * all four boxes are cleared first so stale checks never survive a redraw.
	 */
	private void showUserAnswer(String answer) {
		checkA.setChecked(false);
		checkB.setChecked(false);
		checkC.setChecked(false);
		checkD.setChecked(false);
		// After submission every box first gets the red style; the answer's letters are then
		// either given a green background when the question is marked correct, or checked and
		// coloured red when it is not.
		if (StartTestActivity.submitState == 1) {

			checkA.setBackgroundResource(R.drawable.ctv_danxuan_red_style1);
			checkB.setBackgroundResource(R.drawable.ctv_danxuan_red_style1);
			checkC.setBackgroundResource(R.drawable.ctv_danxuan_red_style1);
			checkD.setBackgroundResource(R.drawable.ctv_danxuan_red_style1);
			if ("1".equals(subject.getIsAnswer())) {  
				if (answer.contains("A")) {
					checkA.setBackgroundResource(R.drawable.bg_green);
					checkA.setTextColor(getContext().getResources().getColor(
							R.color.head_color));
					optionAText.setTextColor(getContext().getResources()
							.getColor(R.color.head_color));
				}
				if (answer.contains("B")) {
					checkB.setBackgroundResource(R.drawable.bg_green);
					checkB.setTextColor(getContext().getResources().getColor(
							R.color.head_color));
					optionBText.setTextColor(getContext().getResources()
							.getColor(R.color.head_color));
				}
				if (answer.contains("C")) {
					checkC.setBackgroundResource(R.drawable.bg_green);
					checkC.setTextColor(getContext().getResources().getColor(
							R.color.head_color));
					optionCText.setTextColor(getContext().getResources()
							.getColor(R.color.head_color));
				}
				if (answer.contains("D")) {
					checkD.setBackgroundResource(R.drawable.bg_green);
					checkD.setTextColor(getContext().getResources().getColor(
							R.color.head_color));
					optionDText.setTextColor(getContext().getResources()
							.getColor(R.color.head_color));
				}
			} else { 
				if (answer.contains("A")) {
					checkA.setChecked(true);
					checkA.setTextColor(getContext().getResources().getColor(
							R.color.red));
					optionAText.setTextColor(getContext().getResources()
							.getColor(R.color.red));
				}
				if (answer.contains("B")) {
					checkB.setChecked(true);
					checkB.setTextColor(getContext().getResources().getColor(
							R.color.red));
					optionBText.setTextColor(getContext().getResources()
							.getColor(R.color.red));
				}
				if (answer.contains("C")) {
					checkC.setChecked(true);
					checkC.setTextColor(getContext().getResources().getColor(
							R.color.red));
					optionCText.setTextColor(getContext().getResources()
							.getColor(R.color.red));
				}
				if (answer.contains("D")) {
					checkD.setChecked(true);
					checkD.setTextColor(getContext().getResources().getColor(
							R.color.red));
					optionDText.setTextColor(getContext().getResources()
							.getColor(R.color.red));
				}
			}
		} else {

			// Before submission the yellow style is used, and only the checked state reflects the
			// current selection; text colours are left as they are.
			checkA.setBackgroundResource(R.drawable.ctv_danxuan_yellow_style1);
			checkB.setBackgroundResource(R.drawable.ctv_danxuan_yellow_style1);
			checkC.setBackgroundResource(R.drawable.ctv_danxuan_yellow_style1);
			checkD.setBackgroundResource(R.drawable.ctv_danxuan_yellow_style1);
			
			// An empty or null selection leaves all four boxes unchecked.
			if (!TextUtils.isEmpty(answer)) {
				if (answer.contains("A")) {
					checkA.setChecked(true);
				}
				if (answer.contains("B")) {
					checkB.setChecked(true);
				}
				if (answer.contains("C")) {
					checkC.setChecked(true);
				}
				if (answer.contains("D")) {
					checkD.setChecked(true);
				}
			}
		}
	}

	/**
	 * Handles a tap on an option row: it updates the checkbox and text colour and writes the
	 * choice into the subject.
	 */
	private class OptionClickListener implements View.OnClickListener {
		private SubjectEntity subject;

		public OptionClickListener(SubjectEntity subject) {
			super();
			this.subject = subject;
		}

		@Override
		public void onClick(View v) {
			// Once the paper is submitted, answers are frozen and taps do nothing.
			if (StartTestActivity.submitState == 1) {
				return;
			}
			// 单选
			if ("1".equals(subject.getQuestionType())
					|| "3".equals(subject.getQuestionType())) {
				// Must run before highlighting, otherwise the previously chosen row would stay
				// checked and yellow.
				resetOptions();
				switch (v.getId()) {
				case R.id.ly_ctvA_layout:
					optionAText.setTextColor(getContext().getResources()
							.getColor(R.color.txt_yellow1));
					checkA.setChecked(true);
					subject.setSelected("A");
					break;
				case R.id.ly_ctvB_layout:
					optionBText.setTextColor(getContext().getResources()
							.getColor(R.color.txt_yellow1));
					checkB.setChecked(true);
					subject.setSelected("B");
					break;
				case R.id.ly_ctvC_layout:
					optionCText.setTextColor(getContext().getResources()
							.getColor(R.color.txt_yellow1));
					checkC.setChecked(true);
					subject.setSelected("C");
					break;
				case R.id.ly_ctvD_layout:
					optionDText.setTextColor(getContext().getResources()
							.getColor(R.color.txt_yellow1));
					checkD.setChecked(true);
					subject.setSelected("D");
					break;
				}
			} else if ("2".equals(subject.getQuestionType())) {
				// 多选
				switch (v.getId()) {
				case R.id.ly_ctvA_layout:
					// The toggle comes first because both the colour and updateMultiSelection read
					// the new checked state.
					checkA.setChecked(!checkA.isChecked());
					optionAText.setTextColor(getContext().getResources()
							.getColor(checkA.isChecked()? R.color.txt_yellow1:R.color.txt_black));
					updateMultiSelection(",A", checkA, subject);
					break;
				case R.id.ly_ctvB_layout:
					checkB.setChecked(!checkB.isChecked());
					optionBText.setTextColor(getContext().getResources()
							.getColor(checkB.isChecked()? R.color.txt_yellow1:R.color.txt_black));
					updateMultiSelection(",B", checkB, subject);
					break;
				case R.id.ly_ctvC_layout:
					checkC.setChecked(!checkC.isChecked());
					optionCText.setTextColor(getContext().getResources()
							.getColor(checkC.isChecked()? R.color.txt_yellow1:R.color.txt_black));
					updateMultiSelection(",C", checkC, subject);
					break;
				case R.id.ly_ctvD_layout:
					checkD.setChecked(!checkD.isChecked());
					optionDText.setTextColor(getContext().getResources()
							.getColor(checkD.isChecked()? R.color.txt_yellow1:R.color.txt_black));
					updateMultiSelection(",D", checkD, subject);
					break;
				}
				// selectDuox holds a leading comma per letter, e.g. tapping C then A gives ",C,A";
				// substring(1) drops the first comma to "C,A" before handing it to
				// SortUtils.sortAndJoin. An empty string means nothing is selected.
				if (subject.getSelectDuox().toString().length() > 0) {
					subject.setSelected(SortUtils.sortAndJoin(subject
							.getSelectDuox().substring(1)));
				} else {
					subject.setSelected("");
				}
			}
			// Logs the raw accumulator next to the derived selection on every tap.
			LogUtils.logError("page", subject.getSelectDuox() + "---" + subject.getSelected());
		}
	}

	

	/**
	 * Appends the comma-prefixed letter when the box is now checked. When it is unchecked, the
	 * replace removes every occurrence, so even a duplicated letter is cleared at once.
	 */
	private void updateMultiSelection(String option,
			CheckedTextView checkBox, SubjectEntity subject) {
		if (checkBox.isChecked()) {
			subject.setSelectDuox(subject.getSelectDuox() + option);
		} else if (subject.getSelectDuox().indexOf(option) != -1) {
			subject.setSelectDuox(subject.getSelectDuox().replace(option, ""));
		}
	}
	
}
