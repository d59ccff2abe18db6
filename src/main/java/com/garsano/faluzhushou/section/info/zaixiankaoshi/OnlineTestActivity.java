/*
 * Entry menu for online exams. Three buttons open KaoShiActivity with a title and an exam type,
 * and a fourth opens a practice web page. A help icon replays a video guide, and the same guide is
 * shown automatically on the first visit, tracked by a stored flag.
 */
package com.garsano.faluzhushou.section.info.zaixiankaoshi;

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

/**
 * 在线考试
 *
 */
public class OnlineTestActivity extends BaseActivityNoSwipe implements View.OnClickListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_online_test);

        TextView titleName = (TextView)findViewById(R.id.title_name);
        titleName.setText("在线考试");

        findViewById(R.id.tvRule).setOnClickListener(this);
        findViewById(R.id.tvRegulation).setOnClickListener(this);
        findViewById(R.id.tvSpecial).setOnClickListener(this);
        findViewById(R.id.tvExercise).setOnClickListener(this);

        ImageView help = (ImageView) findViewById(R.id.title_right_iv2);
        help.setVisibility(View.VISIBLE);
        help.setImageResource(R.drawable.ic_op_guide);
        help.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                //操作指导点击事件
                SimpleAlertDialog.showVideoGuide(self(), false,"online_exam");
            }
        });

        // The flag is written before the guide is shown, so the automatic guide appears only while
        // the stored flag is false. The true argument marks this first-visit call, while the help
        // icon passes false.
        if(!SharedPreferencesUtil.getBoolean2(getApplicationContext(),"operate_test",false)){
            SharedPreferencesUtil.putBoolean(getApplicationContext(),"operate_test",true);
            SimpleAlertDialog.showVideoGuide(self(), true,"online_exam");
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()){
            // Type codes passed are 2 for 法规考试, 1 for 制度考试 and 3 for 专题考试; KaoShiActivity falls
            // back to 1 when none is given.
            case R.id.tvRule:
                KaoShiActivity.start(this,"法规考试",2);
                break;
            case R.id.tvRegulation:
                KaoShiActivity.start(this,"制度考试",1);
                break;
            case R.id.tvSpecial:
                KaoShiActivity.start(this,"专题考试",3);
                break;
            case R.id.tvExercise:
                // The practice page URL is built by appending a fixed path to the configured base
                // URL.
                startActivity(WebViewActivity.createIntent(this,ApiConfig.baseUrl+"practice/index","练习"));
                break;
        }
    }
}
