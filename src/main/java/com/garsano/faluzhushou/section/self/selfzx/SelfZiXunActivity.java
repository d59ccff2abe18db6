/*
 * Shows a paged, pull-to-refresh list of the user's consultations, loaded page by page through
 * SelfApiClient.viewConsults. Pulling down resets to page 1 and replaces the list. Pulling up
 * requests the next page and appends to it. The server's total count decides whether pulling up
 * stays enabled. A loading flag stops overlapping requests. Results may arrive off the UI thread,
 * so every view change is posted with runOnUiThread, and the adapter is built once over the shared
 * items list.
 */
package com.garsano.faluzhushou.section.self.selfzx;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;
import android.widget.Toast;

import com.garsano.faluzhushou.R;
import com.garsano.faluzhushou.general.base.ApiClient;
import com.garsano.faluzhushou.general.base.BaseActivityNoSwipe;
import com.garsano.faluzhushou.general.widget.CustomView;
import com.garsano.faluzhushou.general.widget.pulltorefresh.PullToRefreshBase;
import com.garsano.faluzhushou.general.widget.pulltorefresh.PullToRefreshRecyclerView;
import com.garsano.faluzhushou.section.entity.AskItemEntity;
import com.garsano.faluzhushou.section.entity.ZxItemEntity;
import com.garsano.faluzhushou.section.self.adapter.ConsultAdapter;
import com.garsano.faluzhushou.section.self.api.SelfApiClient;

import java.util.ArrayList;
import java.util.List;

public class SelfZiXunActivity extends BaseActivityNoSwipe implements CustomView.LoadStateListener,
        PullToRefreshBase.OnRefreshListener2 {

    private PullToRefreshRecyclerView refreshView;
    private RecyclerView listView;
    private CustomView stateView;
    ConsultAdapter adapter;

    /**
     * One-based page number of the request in flight or last made. Pull-up increments it before
     * the request, and the failure callbacks roll it back.
     */
    private int pageIndex = 1;

    /**
     * Total number of consultations reported by the server. finishRefresh compares it with
     * items.size() to decide whether another page exists.
     */
    private int totalCount = 0;

    /**
     * Set true in loadData and cleared in finishRefresh. While it is true, both pull callbacks
     * ignore the gesture, so pageIndex cannot be moved twice for one request.
     */
    private boolean loading = false;

    List<ZxItemEntity> items = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_self_zi_xun);
        initView();
        initListeners();

    }

    private void initView() {
        TextView titleView = (TextView) findViewById(R.id.title_name);
        titleView.setText("我的咨询");
        stateView = (CustomView) findViewById(R.id.data_error);
        stateView.setLoadStateLinstener(this);
        refreshView = (PullToRefreshRecyclerView) findViewById(R.id.pull_refresh_recycler);
        listView = refreshView.getRefreshableView();
        refreshView.setOnRefreshListener(this);
        listView.setLayoutManager(new LinearLayoutManager(this));
        listView.setHasFixedSize(true);
        refreshView.setRefreshing();
    }

    private void initListeners() {


    }

    private void loadData() {
        loading = true;
        SelfApiClient.getInstance().viewConsults(SelfZiXunActivity.this, "", pageIndex, new ApiClient.ResultCallback() {
            @Override
            public void onSuccess(int code, String msg, Object data) {
                // The success payload is cast to AskItemEntity; its content supplies both the new
                // total count and this page's rows.
                AskItemEntity askItemEntity = (AskItemEntity) data;
                AskItemEntity.Content content = askItemEntity.getContent();
                totalCount = content.getTotalCount();
                setItems(content.getList());
                finishRefresh();
            }

            @Override
            public void onFailure(int code, String msg, Object data) {
                // Undoes the increment from onPullUpToRefresh so the next pull-up asks for the
                // same page again. For example, if page 3 fails, pageIndex returns to 2. Page 1 is
                // never lowered to 0.
                if (pageIndex > 1) pageIndex--;
                finishRefresh();
                showEmptyText(getResources().getString(R.string.no_data));
            }

            @Override
            public void onError() {
                if (pageIndex > 1) pageIndex--;
                finishRefresh();
                showEmptyText(getResources().getString(R.string.error_hint));
            }
        });
    }

    private void finishRefresh() {
        loading = false;
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                refreshView.onRefreshComplete();
                // Pull-up is offered only while the server reports more rows than are held. For
                // example, with totalCount 25 and 20 items the mode is BOTH; once all 25 are
                // loaded it becomes PULL_FROM_START.
                if (totalCount <= items.size()) {
                    refreshView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
                } else {
                    refreshView.setMode(PullToRefreshBase.Mode.BOTH);
                }
            }
        });
    }

    private void showEmptyText(final String text) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // When a later page fails but earlier rows are loaded, the list stays visible. The
                // empty message with its text appears only when nothing is held.
                if (items.size() > 0) {
                    stateView.setLoadState(0);
                } else {
                    stateView.setEmptyText(text);
                    stateView.setLoadState(2);
                }
            }
        });
    }

    private void setItems(List<ZxItemEntity> datas) {
       // Page 1 replaces the list and later pages append to it. This is why pull-down and
       // onActivityResult reset pageIndex to 1 before loading.
       if(pageIndex==1) items.clear();
        items.addAll(datas);
        // Called after a successful load as well, so an empty first page shows the no-data
        // message.
        showEmptyText(getResources().getString(R.string.no_data));
        setupAdapter();
    }

    /**
     * The adapter is created once and keeps a reference to the items list. Later loads must
     * therefore change that same list in place and only notify the adapter, never assign a new
     * list.
     */
    void setupAdapter() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (adapter == null) {
                    adapter = new ConsultAdapter(SelfZiXunActivity.this, items);
                    listView.setAdapter(adapter);
                    adapter.setConsultListener(new ConsultAdapter.ConsultDeleteListener() {
                        @Override
                        public void onDeleted(ZxItemEntity item) {
                            Toast.makeText(getApplicationContext(),"删除成功",Toast.LENGTH_SHORT).show();
                            // Lowering totalCount along with removing the item keeps the
                            // comparison in finishRefresh consistent. Otherwise a deletion could
                            // leave pull-up enabled when no further page exists.
                            totalCount--;
                            items.remove(item);
                            adapter.notifyDataSetChanged();
                            finishRefresh();
                            showEmptyText(getResources().getString(R.string.no_data));
                        }
                    });
                } else {
                    adapter.notifyDataSetChanged();
                }
            }
        });
    }

    @Override
    public void onRetry() {
        refreshView.setRefreshing();
    }

    @Override
    public void onPullDownToRefresh(PullToRefreshBase refreshView) {
        if (!loading) {
            pageIndex = 1;
            loadData();
        }
    }

    @Override
    public void onPullUpToRefresh(PullToRefreshBase refreshView) {
        if (!loading) {
            // The page is advanced before the request is sent. loadData's failure paths decrement
            // it back if the page cannot be fetched.
            pageIndex++;
            loadData();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Reloads from page 1 when a screen started with request code 1 returns RESULT_OK.
        if (resultCode == RESULT_OK && requestCode == 1) {
            pageIndex = 1;
            loadData();
        }
    }
}
