/*
 * Fetches and displays the outcome of one submitted exam, identified by the test ID and detail ID
 * from the launching intent. loadResult marks the result as RESULT_OK up front and requests the
 * result. It then hands the content to showResult on the UI thread, which fills in score, time,
 * totals and a grid of wrong answers. The two explanation rows reopen StartTestActivity for either
 * the wrong answers only or every question.
 */
package com.garsano.faluzhushou.section.info.zaixiankaoshi;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.garsano.faluzhushou.R;
import com.garsano.faluzhushou.general.base.ApiClient;
import com.garsano.faluzhushou.general.base.BaseActivityNoSwipe;
import com.garsano.faluzhushou.general.utils.DateUtils;
import com.garsano.faluzhushou.general.utils.SquareTextView;
import com.garsano.faluzhushou.general.widget.NoScrollGridView;
import com.garsano.faluzhushou.section.entity.TestResultEntity;
import com.garsano.faluzhushou.section.info.adapter.StringTagAdapter;
import com.garsano.faluzhushou.section.info.api.InfoApiClient;

import java.util.ArrayList;
import java.util.List;

/**
 * 考试结果
 */
public class ResultTestActivity extends BaseActivityNoSwipe {
    private TextView timeView;
    private TextView scoreView;
    private TextView titleView;
    private TextView nameView;
    NoScrollGridView gridView;
    /**
     * Hidden in initViews and made visible only when the reply carries at least one wrong answer.
     */
    private SquareTextView errorNumView;
    private SquareTextView totalNumView;

    private RelativeLayout errorExplanationLayout;
    private RelativeLayout allExplanationLayout;
    private View contentView;
    StringTagAdapter adapter;
    private View errorLayout;

    /**
     * Wrong-answer items parsed from the comma-separated error string; this list backs the grid
     * adapter.
     */
    private List<String> errorList = new ArrayList<>();

    private String testId;
    private String testDetailId;
    private String testTitle;
    /**
     * Set by the explanation click listener just before it builds the intent: 0 for wrong answers,
     * 1 for all.
     */
    private int showAll;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_result_test);

        initViews();

        loadResult();
    }

    private void initViews() {
        testId = getIntent().getStringExtra("TESTID");
        testDetailId = getIntent().getStringExtra("TEST_DETAIL_ID");
        testTitle = getIntent().getStringExtra("title");
        TextView titleName = (TextView) findViewById(R.id.title_name);
        titleName.setText("考试结果");
        timeView = (TextView) findViewById(R.id.tv_time);
        scoreView = (TextView) findViewById(R.id.tv_sroce);
        titleView = (TextView) findViewById(R.id.tv_test_title);
        gridView = (NoScrollGridView) findViewById(R.id.gv_item);
        errorNumView = (SquareTextView) findViewById(R.id.tv_error_num);
        totalNumView = (SquareTextView) findViewById(R.id.tv_all_num);
        nameView = (TextView) findViewById(R.id.tv_test_who);
        contentView = findViewById(R.id.sv_content);
        errorLayout = findViewById(R.id.ll_error);

        errorExplanationLayout = (RelativeLayout) findViewById(R.id.rl_error_explanation);
        allExplanationLayout = (RelativeLayout) findViewById(R.id.rl_all_explanation);

        // Both counters start invisible, so nothing is shown until a result arrives.
        totalNumView.setVisibility(View.INVISIBLE);
        errorNumView.setVisibility(View.INVISIBLE);

        errorExplanationLayout.setOnClickListener(new ExplanationClickListener());
        allExplanationLayout.setOnClickListener(new ExplanationClickListener());
    }

    private void loadResult() {
        //结果页返回时考试列表页需要根据情况刷新页面
        setResult(RESULT_OK);
        InfoApiClient.getInstance().getExamResult(this, testId, testDetailId, new ApiClient.ResultCallback() {
            @Override
            public void onSuccess(int action, String message, Object entityObj) {
                TestResultEntity entity = (TestResultEntity) entityObj;
                final TestResultEntity.Content content = entity.getContent();
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        showResult(content);
                    }
                });
            }

            @Override
            public void onFailure(int action, String message, Object entityObj) {
                // A failed reply still reveals the page, with zeroed values filled in by the null
                // branch of showResult.
                showToast(message);
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        showResult(null);
                    }
                });
            }

            @Override
            public void onError() {
                // No showResult call here, so the content view keeps its layout visibility and no
                // fields are filled.
                showToast(R.string.net_error);
            }
        });
    }

    private void showResult(TestResultEntity.Content content) {
        contentView.setVisibility(View.VISIBLE);
        if(content!=null){
            timeView.setText("用时 " + DateUtils.formatDuration(content.getTimeCost()));
            // An empty score string is shown as 0.
            scoreView.setText(TextUtils.isEmpty(content.getTotalScore()) ? "0" : content.getTotalScore());
            titleView.setText(testTitle);
            nameView.setText("考试人：" + content.getUserName());
            // An empty total count hides the total counter instead of showing it blank.
            if (TextUtils.isEmpty(content.getTotalNum()))
                totalNumView.setVisibility(View.INVISIBLE);
            else {
                totalNumView.setVisibility(View.VISIBLE);
                totalNumView.setText(content.getTotalNum());
            }
            if (!TextUtils.isEmpty(content.getErrorStr())) {
                // Each comma-separated entry counts as one wrong answer. Example: "3,7,12" gives
                // three items, so the counter reads 3 and the grid shows three tags. A string of
                // only "," splits to an empty array and takes the else branch.
                String[] items = content.getErrorStr().split(",");
                if(items.length>0){
                    errorNumView.setVisibility(View.VISIBLE);
                    errorLayout.setVisibility(View.VISIBLE);
                    errorNumView.setText(items.length + "");

                    for (int i = 0; i < items.length; i++) {
                        // Items are appended to errorList without clearing it first.
                        errorList.add(items[i]);
                    }
                    adapter = new StringTagAdapter(this, errorList, R.layout.dialog_kao_shi_sheet_item);
                    gridView.setAdapter(adapter);

                    errorExplanationLayout.setVisibility(View.VISIBLE);
                }else{
                    errorLayout.setVisibility(View.INVISIBLE);
                    errorExplanationLayout.setVisibility(View.GONE);
                }
            } else {
                errorLayout.setVisibility(View.INVISIBLE);
                errorExplanationLayout.setVisibility(View.GONE);
            }
        } else {
            // Null content comes from onFailure. Time and score fall back to zero, and both
            // counters and the error section are hidden.
            errorLayout.setVisibility(View.INVISIBLE);
            timeView.setText("用时 0分钟");
            scoreView.setText("0");
            titleView.setText(testTitle);
            totalNumView.setVisibility(View.INVISIBLE);
            errorNumView.setVisibility(View.INVISIBLE);
        }

        // Scrolls the content back to the top after a 100 ms delay, which gives the newly filled
        // views time to lay out.
        contentView.postDelayed(new Runnable() {
            @Override
            public void run() {
                contentView.scrollTo(0,0);
            }
        },100);
    }

    /**
     * Handles both explanation rows; any other view id leaves clazz null and starts nothing.
     */
    private class ExplanationClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            Class clazz = null;
            switch (v.getId()) {
                case R.id.rl_error_explanation:
                    clazz = StartTestActivity.class;
                    showAll = 0;
                    break;
                case R.id.rl_all_explanation:
                    clazz = StartTestActivity.class;
                    showAll = 1;
                    break;
            }
            if (clazz != null) {
                Intent intent = new Intent(ResultTestActivity.this, clazz);
                intent.putExtra("TESTID", testId);
                // TESTISALL carries showAll and TESTISSUBMIT is fixed at 1. TESTTG reuses the
                // title text already shown on this page.
                intent.putExtra("TESTTIME", 0);//结果页面进来的解析就传0
                intent.putExtra("TESTISSUBMIT", 1);
                intent.putExtra("TESTISALL", showAll);
                intent.putExtra("TESTTG", titleView.getText().toString().trim());
                intent.putExtra("TEST_DETAIL_ID", testDetailId);
                startActivity(intent);
            }
        }
    }
}
