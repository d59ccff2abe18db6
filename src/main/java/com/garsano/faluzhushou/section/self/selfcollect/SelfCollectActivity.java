/*
 * Shows the user's saved favorites under four tabs, with the selected tab kept in currentType (1
 * to 4) and passed to SelfApiClient.getCollectList. A tab tap recolors the tabs and requests that
 * type, while pull gestures and retry request the current type again. A successful reply for the
 * still-selected type replaces the shared contents list and rebuilds the adapter on the UI thread;
 * failures stop the refresh and show a hint only when the list is empty. EventBus main-thread
 * events remove a deleted item or raise an item's review count in place, which is why the screen
 * registers in initView and unregisters in onDestroy.
 */
package com.garsano.faluzhushou.section.self.selfcollect;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.garsano.faluzhushou.R;
import com.garsano.faluzhushou.general.base.ApiClient;
import com.garsano.faluzhushou.general.base.BaseActivityNoSwipe;
import com.garsano.faluzhushou.general.widget.CustomView;
import com.garsano.faluzhushou.general.widget.pulltorefresh.PullToRefreshBase;
import com.garsano.faluzhushou.general.widget.pulltorefresh.PullToRefreshRecyclerView;
import com.garsano.faluzhushou.section.entity.CollectItemEntity;
import com.garsano.faluzhushou.section.event.ItemState;
import com.garsano.faluzhushou.section.event.LinkInfo;
import com.garsano.faluzhushou.section.self.adapter.CollectAdapter;
import com.garsano.faluzhushou.section.self.api.SelfApiClient;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

/***
 * 我的收藏页面
 */
public class SelfCollectActivity extends BaseActivityNoSwipe implements CustomView.LoadStateListener, PullToRefreshBase.OnRefreshListener2 {
    private TextView tabYasf, tabFgdq, tabSfal, tabDjt;//与案相关法规/法律法规/官方案例/大家听
    private View lineYasf, lineFgdq, lineSfal, lineDjt;
    private CustomView dataErrorView;
    private PullToRefreshRecyclerView refreshLayout;
    private RecyclerView recyclerView;
    CollectAdapter adapter;
    /**
     * One list instance kept for the activity's lifetime: setContents clears and refills it, each
     * new adapter is given it, and the event handlers change it in place.
     */
    List<CollectItemEntity.Content> contents = new ArrayList<CollectItemEntity.Content>();
    /**
     * Values 1 to 4 follow the tab order and the type codes of getCollectList; for any other value
     * updateTabs leaves every tab unhighlighted.
     */
    private int currentType = 1;   //正在查看的收藏分类 默认1与案相关




    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_self_collect);
        initView();
        initData();

    }


    private void initView() {
        // Registration is guarded so it runs only once, matching the guarded unregister in
        // onDestroy.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        ((TextView)findViewById(R.id.title_name)).setText("我的收藏");
        tabYasf = (TextView) findViewById(R.id.tv_yasf);
        tabFgdq = (TextView) findViewById(R.id.tv_fgdq);
        tabSfal = (TextView) findViewById(R.id.tv_sfal);
        tabDjt = (TextView) findViewById(R.id.tv_djt);

        lineYasf = findViewById(R.id.v_1);
        lineFgdq = findViewById(R.id.v_2);
        lineSfal = findViewById(R.id.v_3);
        lineDjt = findViewById(R.id.v_4);
        dataErrorView = (CustomView) findViewById(R.id.data_error);
        dataErrorView.setLoadStateLinstener(this);
        refreshLayout = (PullToRefreshRecyclerView) findViewById(R.id.pull_refresh_recycler);
        recyclerView = refreshLayout.getRefreshableView();

        // The refresh listener is attached before setRefreshing is called below.
        refreshLayout.setOnRefreshListener(this);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setHasFixedSize(true);
        refreshLayout.setRefreshing();

        // Each tab gets its own listener instance, but they share one class that dispatches on the
        // clicked view's id.
        tabYasf.setOnClickListener(new TabClickListener());
        tabFgdq.setOnClickListener(new TabClickListener());
        tabSfal.setOnClickListener(new TabClickListener());
        tabDjt.setOnClickListener(new TabClickListener());

    }


    @Override
    public void onRetry() {
        // Called through CustomView's load-state listener and restarts the refresh in the same way
        // initView does.
        refreshLayout.setRefreshing();
    }

    /***
     * 更新顶部分类标签
     */
    private void updateTabs() {
        // All four tabs and underlines are reset to the unselected colors first, so at most one of
        // them ends up highlighted.
        tabYasf.setTextColor(getResources().getColor(R.color.txt_black_thin));
        tabFgdq.setTextColor(getResources().getColor(R.color.txt_black_thin));
        tabSfal.setTextColor(getResources().getColor(R.color.txt_black_thin));
        tabDjt.setTextColor(getResources().getColor(R.color.txt_black_thin));
        lineYasf.setBackgroundColor(getResources().getColor(R.color.line));
        lineFgdq.setBackgroundColor(getResources().getColor(R.color.line));
        lineSfal.setBackgroundColor(getResources().getColor(R.color.line));
        lineDjt.setBackgroundColor(getResources().getColor(R.color.line));

        if (currentType == 1) {
            tabYasf.setTextColor(getResources().getColor(R.color.txt_yellow1));
            lineYasf.setBackgroundColor(getResources().getColor(R.color.txt_yellow1));
        } else if (currentType == 2) {
            tabFgdq.setTextColor(getResources().getColor(R.color.txt_yellow1));
            lineFgdq.setBackgroundColor(getResources().getColor(R.color.txt_yellow1));
        } else if (currentType == 3) {
            tabSfal.setTextColor(getResources().getColor(R.color.txt_yellow1));
            lineSfal.setBackgroundColor(getResources().getColor(R.color.txt_yellow1));
        } else if (currentType == 4) {
            tabDjt.setTextColor(getResources().getColor(R.color.txt_yellow1));
            lineDjt.setBackgroundColor(getResources().getColor(R.color.txt_yellow1));
        }
    }

    /**
     * 加载 分类收藏列表
     * type  1 与案相关的法规案例
     * 2收藏法律法规
     * 3收藏官方案例
     * 4收藏专家语音
     */
    private void loadCollects(boolean refresh, final int type) {
        // The refresh argument is passed through as getCollectList's hasMore flag.
        SelfApiClient.getInstance().getCollectList(this, type, refresh, new ApiClient.ResultCallback() {
            @Override
            public void onSuccess(int code, String msg, Object object) {
                stopRefresh();
                // Drops replies for a tab the user has left: if tab 2 is tapped, then tab 3 before
                // the reply arrives, the tab-2 reply only stops the refresh.
                if (type == currentType) {
                    CollectItemEntity rsp = (CollectItemEntity) object;
                    // This local list shadows the contents field; setContents copies its items
                    // into the field.
                    List<CollectItemEntity.Content> contents = rsp.getContent();
                    setContents(contents);
                }

            }

            @Override
            public void onFailure(int code, String msg, Object entity) {
                // Unlike onSuccess there is no type check, so the toast and hint appear whichever
                // tab is current, and the list already shown is kept.
                stopRefresh();
                showToast(msg);
                showEmptyHint(getResources().getString(R.string.no_data));

            }

            @Override
            public void onError() {
                stopRefresh();
                showToast(R.string.net_error);
                showEmptyHint(getResources().getString(R.string.error_hint));

            }
        });

    }


    private void stopRefresh() {
        // Wrapped in runOnUiThread so the network callbacks can call it.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                refreshLayout.onRefreshComplete();
                // After every reply the layout is set to PULL_FROM_START, so the pull-up gesture
                // is no longer offered.
                refreshLayout.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
            }
        });
    }

    /***
     * data.size()>0 去隐藏DataError布局
     * 否则显示空白No data布局
     * 用于网络请求后处理数据回调
     */
    private void showEmptyHint(final String emptyhint) {
        // contents is checked when the runnable runs on the UI thread, not when showEmptyHint is
        // called, so the hint reflects the list at that moment.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (contents.size() > 0) {
                    dataErrorView.setLoadState(0);
                } else {
                    dataErrorView.setEmptyText(emptyhint);
                    dataErrorView.setLoadState(2);
                }
            }
        });
    }


    private class TabClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            // Clicks from views with any other id are ignored.
            switch (v.getId()) {
                case R.id.tv_yasf:
                    currentType = 1;
                    updateTabs();
                    loadCollects(true, currentType);
                    break;
                case R.id.tv_fgdq:
                    currentType = 2;
                    updateTabs();
                    loadCollects(true, currentType);
                    break;
                case R.id.tv_sfal:
                    currentType = 3;
                    updateTabs();
                    loadCollects(true, currentType);
                    break;
                case R.id.tv_djt:
                    currentType = 4;
                    updateTabs();
                    loadCollects(true, currentType);
                    break;
            }
        }
    }

    private void setContents(List<CollectItemEntity.Content> contents1) {
        // The same list instance is cleared and refilled, so the adapter and the event handlers
        // keep referring to it.
        contents.clear();
        contents.addAll(contents1);
        // Passes the no-data text, so a successful but empty reply shows that hint rather than the
        // network-error one.
        showEmptyHint(getResources().getString(R.string.no_data));
        setupAdapter();
    }


    void setupAdapter() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // A new adapter is built on every load, using currentType as it stands when the
                // runnable runs.
                adapter = new CollectAdapter(SelfCollectActivity.this, contents, currentType);
                recyclerView.setAdapter(adapter);
            }
        });

    }

    @Override
    public void onPullDownToRefresh(PullToRefreshBase refresfView) {
        // Both gestures load with false, which becomes flag 0; getCollectList takes no page
        // number, so the flag is the only difference from a tab tap.
        loadCollects(false, currentType);
    }

    @Override
    public void onPullUpToRefresh(PullToRefreshBase refresfView) {
        loadCollects(false, currentType);

    }

    @Override
    protected void onDestroy() {
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
        super.onDestroy();
    }

    public void onEventMainThread(ItemState itemState) {
        // Only disabled states are handled, and the position selects which id field to compare:
        // position 2 with label "x" removes the first item whose getLawId() equals "x".
        if (!itemState.isEnabled()) {
            for (CollectItemEntity.Content content : contents) {
                String id_ = null;
                switch (itemState.getPosition()) {
                    case 1:
                        id_ = content.getLawCaseId();
                        break;
                    case 2:
                        id_ = content.getLawId();
                        break;
                    case 3:
                        id_ = content.getOfficialCaseId();
                        break;
                    case 4:
                        id_ = content.getId();
                        break;

                }
                // If the position is outside 1 to 4, id_ stays null and equals returns false, so
                // nothing is removed.
                if (itemState.getLabel().equals(id_)) {
                    // The loop stops right after the removal, so iteration does not go on over the
                    // changed list.
                    contents.remove(content);
                    adapter.notifyDataSetChanged();
                    break;
                }
            }
        }
    }

    public void onEventMainThread(LinkInfo info) {
        // Events with an empty value are ignored before the list is scanned.
        if (TextUtils.isEmpty(info.getValue())) {
            return;
        }
        for (CollectItemEntity.Content content : contents) {


            // Key "0" matches on lawCaseId and any other key on id; the first match's review count
            // goes up by one, for example from 5 to 6.
            if ("0".equals(info.getKey())) {


                if (!TextUtils.isEmpty(content.getLawCaseId()) && content.getLawCaseId().equals(info.getValue())) {

                    content.setReviewCount(content.getReviewCount() + 1);
                    adapter.notifyDataSetChanged();
                    break;

                }
            } else {
                if (!TextUtils.isEmpty(content.getId()) && content.getId().equals(info.getValue())) {

                    content.setReviewCount(content.getReviewCount() + 1);
                    adapter.notifyDataSetChanged();
                    break;

                }
            }
        }
    }

    /**
     * Has no statements; data requests come from the refresh listener, retry and tab taps.
     */
    private void initData() {


    }
}
