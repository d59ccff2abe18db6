/*
 * Shows two fragment pages in a pager behind a pair of tab labels, and opens the new-laws list
 * from the title bar. onCreate builds the views, listeners and pager first and only then selects
 * the first tab, because switchTab touches the tab views and the pager and needs them set. Tab
 * clicks go through switchTab, which restyles both tabs and moves the pager. The title-bar action
 * starts FaGuiMoreActivity instead.
 */
package com.garsano.faluzhushou.section.info.faguidaquan;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.TextView;

import com.garsano.faluzhushou.R;
import com.garsano.faluzhushou.general.base.BaseActivityNoSwipe;
import com.garsano.faluzhushou.general.widget.NoScrollViewPager;
import com.garsano.faluzhushou.general.widget.PagerFragmentAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * 法规大全
 */
public class FaGuiActivity extends BaseActivityNoSwipe {

    private TextView tabFlfg;
    private TextView tabSfal;
    private TextView titleRightTv;
    private NoScrollViewPager viewPager;
    private PagerFragmentAdapter pagerAdapter;
    /**
     * fragments and titles are parallel lists: index 0 pairs with the left tab and index 1 with
     * the right one, so both lists must keep the same order.
     */
    private List<Fragment> fragments;
    private List<String> titles;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fa_gui);

        initViews();
        selectDefaultTab();

    }

    private void initViews() {
        tabFlfg = (TextView) findViewById(R.id.tv_tab_flfg);
        tabSfal = (TextView) findViewById(R.id.tv_tab_sfal);

        titleRightTv = (TextView) findViewById(R.id.title_right_tv);


        tabFlfg.setOnClickListener(new TabClickListener());
        tabSfal.setOnClickListener(new TabClickListener());
        titleRightTv.setOnClickListener(new TabClickListener());

        //adapter
        viewPager = (NoScrollViewPager) findViewById(R.id.vpager);
        fragments = new ArrayList<>();
        fragments.add(FaGuiFragment.newInstance(0));
        fragments.add(FaGuiFragment.newInstance(3));
        titles = new ArrayList<>();
        titles.add("法律法规");
        titles.add("司法案例");
        pagerAdapter = new PagerFragmentAdapter(getSupportFragmentManager(), fragments, titles);
        viewPager.setAdapter(pagerAdapter);
        // With only two pages, a limit of 2 keeps both fragments in memory, so switching tabs does
        // not rebuild either page.
        viewPager.setOffscreenPageLimit(2);
    }


    /**
     * position is 1-based: 1 highlights the left tab and shows page 0, and 2 highlights the right
     * tab and shows page 1. Any other value changes nothing. The selected tab gets head_color text
     * on a pressed background, and the other gets white text on a normal one.
     */
    private void switchTab(int position) {
        if (position == 1) {
            tabFlfg.setTextColor(getResources().getColor(R.color.head_color));
            tabSfal.setTextColor(getResources().getColor(R.color.white));
            tabFlfg.setBackgroundResource(R.drawable.btn_fagui_left_p);
            tabSfal.setBackgroundResource(R.drawable.btn_fagui_right_n);
            viewPager.setCurrentItem(0);
        } else if (position == 2) {
            tabFlfg.setTextColor(getResources().getColor(R.color.white));
            tabSfal.setTextColor(getResources().getColor(R.color.head_color));
            tabFlfg.setBackgroundResource(R.drawable.btn_fagui_left_n);
            tabSfal.setBackgroundResource(R.drawable.btn_fagui_right_p);
            viewPager.setCurrentItem(1);
        }
    }

    public void selectDefaultTab() {
        switchTab(1);
    }


    private class TabClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.title_right_tv:
                    // The lib extra equals the value FaGuiMoreActivity compares against, so that
                    // screen fetches the new-laws list instead of running a search, and the title
                    // extra becomes its heading.
                    Intent intent = new Intent(FaGuiActivity.this, FaGuiMoreActivity.class);
                    intent.putExtra("lib", "新法速递");
                    intent.putExtra("status",0);
                    intent.putExtra("title", "新法速递");
                    startActivity(intent);
                    break;

                case R.id.tv_tab_flfg:
                    switchTab(1);
                    break;

                case R.id.tv_tab_sfal:
                    switchTab(2);
                    break;
            }
        }
    }
}
