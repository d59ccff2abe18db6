/*
 * Shows five tappable rows. Each row opens DetailActivity with an integer "flag" extra chosen by
 * that row and a "review" extra that is always true. A single field carries the chosen value from
 * the click handler to the Intent.
 */
package com.garsano.faluzhushou.section.self.selfzjgl;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.garsano.faluzhushou.R;
import com.garsano.faluzhushou.general.base.BaseActivityNoSwipe;
import com.garsano.faluzhushou.section.info.zhengjuliucun.DetailActivity;

public class SelfZhenJuGuanLiActivity extends BaseActivityNoSwipe {
    private RelativeLayout rlItem1;
    private RelativeLayout rlItem2;
    private RelativeLayout rlItem3;
    private RelativeLayout rlItem4;
    private RelativeLayout rlItem5;

    /**
     * Written by ItemClickListener just before each launch. Every row has a listener that sets it,
     * so it never carries a stale value into the Intent.
     */
    private int detailFlag;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_self_zhen_ju_guan_li);
        initView();
        initListeners();
    }

    private void initView() {
        TextView titleView = (TextView) findViewById(R.id.title_name);
        titleView.setText("证据管理");
        rlItem1 = (RelativeLayout) findViewById(R.id.rl_1);
        rlItem2 = (RelativeLayout) findViewById(R.id.rl_2);
        rlItem3 = (RelativeLayout) findViewById(R.id.rl_3);
        rlItem4 = (RelativeLayout) findViewById(R.id.rl_4);
        rlItem5 = (RelativeLayout) findViewById(R.id.rl_5);

        // Each row gets its own listener instance. They behave the same because onClick branches
        // on the clicked view's id, not on the instance.
        rlItem1.setOnClickListener(new ItemClickListener());
        rlItem2.setOnClickListener(new ItemClickListener());
        rlItem3.setOnClickListener(new ItemClickListener());
        rlItem4.setOnClickListener(new ItemClickListener());
        rlItem5.setOnClickListener(new ItemClickListener());
    }

    private void initListeners() {

    }

    private class ItemClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            // The row-to-flag mapping is not in row order. rl_1 and rl_2 send 0 and 1, but rl_3
            // sends 4, rl_4 sends 2 and rl_5 sends 3. For example, tapping the fourth row starts
            // DetailActivity with flag 2.
            switch (v.getId()) {
                case R.id.rl_1:
                    detailFlag =0;
                    break;
                case R.id.rl_2:
                    detailFlag =1;
                    break;
                case R.id.rl_3:
                    detailFlag =4;
                    break;
                case R.id.rl_4:
                    detailFlag =2;
                    break;
                case R.id.rl_5:
                    detailFlag =3;
                    break;
            }

            Intent intent = new Intent(SelfZhenJuGuanLiActivity.this,
                    DetailActivity.class);
            intent.putExtra("flag", detailFlag);
            // The "review" extra does not depend on the row: every launch from this screen passes
            // true.
            intent.putExtra("review",true);
            startActivity(intent);
        }
    }


}
