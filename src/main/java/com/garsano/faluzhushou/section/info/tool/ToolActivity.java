/*
 * Shows a menu of tool entries and sends each tap to its screen. Three entries open native
 * activities, one opens a web page under ApiConfig.baseUrl, and two share LitigationActivity but
 * pass a different "flag" extra. onCreate sets the layout and then wires the title bar and the
 * click listeners. The title bar also offers a video guide, which opens by itself on the first
 * visit through a shared-preferences flag.
 */
package com.garsano.faluzhushou.section.info.tool;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.garsano.faluzhushou.R;
import com.garsano.faluzhushou.general.base.BaseActivityNoSwipe;
import com.garsano.faluzhushou.general.dialog.SimpleAlertDialog;
import com.garsano.faluzhushou.general.utils.ApiConfig;
import com.garsano.faluzhushou.general.utils.SharedPreferencesUtil;
import com.garsano.faluzhushou.section.WebViewActivity;

public class ToolActivity extends BaseActivityNoSwipe implements
        View.OnClickListener {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tool);
        initViews();
    }

    private void initViews() {
        initTitleBar();
        bindClickListeners();
    }

    /**
     * Sets the title and turns the title bar's right icon into a guide button. It also opens the
     * guide automatically on the first visit.
     */
    private void initTitleBar() {
        TextView tv_title = ((TextView) findViewById(R.id.title_name));
        tv_title.setText(R.string.tool_title);
        ImageView leftImg = (ImageView) findViewById(R.id.title_right_iv2);
        leftImg.setVisibility(View.VISIBLE);
        leftImg.setImageResource(R.drawable.ic_op_guide);
        leftImg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SimpleAlertDialog.showVideoGuide(self(), false, "ptactical_tool");
            }
        });
        // The flag defaults to false, so on the first visit the key is written as true before the
        // guide is shown with true as its second argument. Later visits skip this block, and the
        // guide then opens only from the icon.
        boolean isFirst = SharedPreferencesUtil.getBoolean2(getApplicationContext(), "operate_tool", false);
        if (!isFirst) {
            SharedPreferencesUtil.putBoolean(getApplicationContext(), "operate_tool", Boolean.valueOf(true));
            SimpleAlertDialog.showVideoGuide(self(), true, "ptactical_tool");
        }
    }

    private void bindClickListeners() {
        findViewById(R.id.tv_legal_fare).setOnClickListener(this);
        findViewById(R.id.tv_litigation).setOnClickListener(this);
        findViewById(R.id.tv_penalty).setOnClickListener(this);
        findViewById(R.id.tv_agreed).setOnClickListener(this);
        findViewById(R.id.tv_station_guide).setOnClickListener(this);

    }

    /**
     * The litigation and agreed entries reach the same screen; openLitigationActivity tells them
     * apart by the extra it sets.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_legal_fare:
                openLegalFareActivity();
                break;
            case R.id.tv_litigation:
                openLitigationActivity(false);
                break;
            case R.id.tv_penalty:
                openPenaltyActivity();
                break;
            case R.id.tv_agreed:
                openLitigationActivity(true);
                break;
            case R.id.tv_station_guide:
                startActivity(WebViewActivity.createIntent(self(), ApiConfig.baseUrl + "postGuide/index", "岗位指引"));
                break;
        }
    }

    private void openLegalFareActivity() {
        Intent intent = new Intent();
        intent.setClass(getApplicationContext(), LegalFareActivity.class);
        startActivity(intent);
    }

    private void openPenaltyActivity() {
        Intent intent = new Intent();
        intent.setClass(getApplicationContext(), PenaltyActivity.class);
        startActivity(intent);
    }

    /**
     * Maps the boolean to an int extra: the agreed entry sends "flag" 0 and the litigation entry
     * sends 1.
     */
    private void openLitigationActivity(boolean isAgreed) {
        Intent intent = new Intent();
        intent.setClass(getApplicationContext(), LitigationActivity.class);
        intent.putExtra("flag", isAgreed ? 0 : 1);
        startActivity(intent);
    }
}
