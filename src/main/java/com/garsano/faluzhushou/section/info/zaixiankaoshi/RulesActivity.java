/*
 * Shows the rules for one exam and starts it. readExtras stores the test ID and the other intent
 * extras, then loadRules fetches the rule text as HTML. Pressing start calls startExam. On success
 * the extras are forwarded, with the returned question data, to StartTestActivity under request
 * code 1. When that screen returns RESULT_OK, this one returns the test ID to its caller and
 * closes.
 */
package com.garsano.faluzhushou.section.info.zaixiankaoshi;

import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.widget.TextView;

import com.garsano.faluzhushou.R;
import com.garsano.faluzhushou.general.base.ApiClient;
import com.garsano.faluzhushou.general.base.BaseActivityNoSwipe;
import com.garsano.faluzhushou.section.entity.RuleEntity;
import com.garsano.faluzhushou.section.entity.SubjectEntity;
import com.garsano.faluzhushou.section.entity.TestSubjectEntity;
import com.garsano.faluzhushou.section.info.api.InfoApiClient;

/**
 * 在线考试规则说明页面
 */
public class RulesActivity extends BaseActivityNoSwipe {
    private TextView startView;
    private TextView rulesView;
    private String testId;
    /**
     * Kept as a string and passed on unchanged to StartTestActivity.
     */
    private String testTime;
    /**
     * Defaults to 0 when the extra is missing.
     */
    private int submitFlag;
    private String testTag;
    private String startTime;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_rules);

        initViews();
        // Must run after initViews: it ends with loadRules, whose callback writes into rulesView.
        readExtras();
    }

    private void initViews() {
        TextView titleName = (TextView) findViewById(R.id.title_name);
        titleName.setText("在线考试");
        startView = (TextView) findViewById(R.id.tv_start);
        rulesView = (TextView) findViewById(R.id.rule_tv);

        startView.setOnClickListener(new StartClickListener());
    }

    private void readExtras() {
        Intent intent = getIntent();
        testId = intent.getStringExtra("TESTID");//试卷ID
        testTime = intent.getStringExtra("TESTTIME");//总时长
        submitFlag = intent.getIntExtra("TESTISSUBMIT", 0);//是否已经提交
        testTag = intent.getStringExtra("TESTTG");//标题
        startTime = intent.getStringExtra("TESTSTARTTIME");//开始时间
        loadRules();
    }

    private void loadRules() {
        // Failures only show a toast, so this code never sets the rule text on that path.
        InfoApiClient.getInstance().getExaminationRule(this, testId, new ApiClient.ResultCallback() {
            @Override
            public void onSuccess(int action, String message, final Object entityObj) {
                RulesActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        RuleEntity.Content rules = ((RuleEntity) entityObj).getContent();
                        // The rules string is HTML, so it is rendered with Html.fromHtml instead
                        // of being shown raw.
                        rulesView.setText(Html.fromHtml(rules.getRules()));
                    }
                });
            }

            @Override
            public void onFailure(int action, String message, Object entityObj) {
                showToast(message);
            }

            @Override
            public void onError() {
                showToast(R.string.net_error);
            }
        });
    }

    private void startTest() {
        InfoApiClient.getInstance().startExam(this, testId, new ApiClient.ResultCallback() {
            @Override
            public void onSuccess(int action, String message, final Object entityObj) {
                RulesActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // The detail ID comes from the first subject in the reply. With a null
                        // entity, null data or an empty list it stays the empty string.
                        TestSubjectEntity subjectEntity = (TestSubjectEntity) entityObj;
                        String examDetailId = "";
                        if (subjectEntity != null && subjectEntity.getData() != null && subjectEntity.getData().size() > 0) {
                            SubjectEntity subjectEntity1 = subjectEntity.getData().get(0);
                            examDetailId = subjectEntity1.examDetailId;
                        }
                        Intent intent = new Intent(RulesActivity.this, StartTestActivity.class);
                        intent.putExtra("TESTID", testId);
                        intent.putExtra("TESTTIME", testTime);
                        intent.putExtra("TESTISSUBMIT", submitFlag);
                        intent.putExtra("TESTTG", testTag);
                        intent.putExtra("TESTSTARTTIME", startTime);
                        // The whole reply is forwarded as the data extra, alongside the extracted
                        // detail ID.
                        intent.putExtra("data", subjectEntity);
                        intent.putExtra("TEST_DETAIL_ID", examDetailId);
                        // Request code 1 is the one matched in onActivityResult.
                        startActivityForResult(intent, 1);
                    }
                });
            }

            @Override
            public void onFailure(int action, String message, Object entityObj) {
                showToast(message);
            }

            @Override
            public void onError() {
                showToast(R.string.net_error);
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Both codes are checked, so other results are ignored; the caller receives the test ID
        // under the id key.
        if (resultCode == RESULT_OK && requestCode == 1) {
            Intent intent = new Intent();
            intent.putExtra("id", testId);
            setResult(RESULT_OK,intent);
            finish();
        }
    }

    /**
     * Wired only to the start button; that id triggers startTest.
     */
    private class StartClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.tv_start:
                    startTest();
                    break;
            }
        }
    }
}
