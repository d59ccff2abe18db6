/*
 * Lists laws in a pull-to-refresh RecyclerView, either as the unpaged new-laws feed or as a paged
 * search. The intent extras decide which: a lib of 新法速递 calls getNewLaws, and any other lib calls
 * searchLaws with status, searchByTitle, keyword, lib and page. loadData is reached only from
 * pull-down, pull-up and retry, and each of these sets page first. Results go through appendData,
 * which fills dataList and updates the empty hint and the adapter. stopRefreshing ends the
 * indicator and picks the pull mode.
 */
package com.garsano.faluzhushou.section.info.faguidaquan;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.widget.TextView;

import com.garsano.faluzhushou.R;
import com.garsano.faluzhushou.general.base.ApiClient;
import com.garsano.faluzhushou.general.base.BaseActivityNoSwipe;
import com.garsano.faluzhushou.general.utils.AppUtils;
import com.garsano.faluzhushou.general.widget.CustomView;
import com.garsano.faluzhushou.general.widget.pulltorefresh.PullToRefreshBase;
import com.garsano.faluzhushou.general.widget.pulltorefresh.PullToRefreshRecyclerView;
import com.garsano.faluzhushou.section.entity.FaGuiEntity;
import com.garsano.faluzhushou.section.entity.FaGuiNewItemEntity;
import com.garsano.faluzhushou.section.info.adapter.MoreFaGuiAdapter;
import com.garsano.faluzhushou.section.info.api.InfoApiClient;

import java.util.ArrayList;
import java.util.List;

public class FaGuiMoreActivity extends BaseActivityNoSwipe implements
        CustomView.LoadStateListener, PullToRefreshBase.OnRefreshListener2 {

    private PullToRefreshRecyclerView refreshView;
    private RecyclerView recyclerView;
    MoreFaGuiAdapter adapter;

    /**
     * The 1-based page of the search. Page 1 means the next result replaces dataList instead of
     * extending it.
     */
    private int page = 1;
    private String libName;

    private String keyword;
    private boolean searchByTitle;
    /**
     * Parsed from the first data entry's total. stopRefreshing compares it with the number of rows
     * held to decide whether pull-up stays on. It stays 0 for the new-laws feed.
     */
    private int totalPages;

    private CustomView loadStateView;

    /**
     * Every loaded row, in display order. It is cleared when page 1 arrives.
     */
    List<FaGuiEntity.DataContent> dataList = new ArrayList<>();

    private int status = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fa_gui_more);

        initViews();
        initPlaceholder();
    }

    private void initViews() {
        libName = getIntent().getStringExtra("lib");
        status = getIntent().getIntExtra("status", 0);
        keyword = getIntent().getStringExtra("keyword");
        // searchByTitle defaults to true and status to 0 when the extras are absent. A missing or
        // empty title shows 更多 as the heading.
        searchByTitle = getIntent().getBooleanExtra("searchByTitle", true);

        String title = getIntent().getStringExtra("title");
        TextView namePre = (TextView) findViewById(R.id.title_name);
        namePre.setText(TextUtils.isEmpty(title) ? "更多" : title);

        loadStateView = (CustomView) findViewById(R.id.data_error);
        loadStateView.setLoadStateLinstener(this);

        refreshView = (PullToRefreshRecyclerView) findViewById(R.id.pull_refresh_recycler);
        recyclerView = refreshView.getRefreshableView();
        refreshView.setOnRefreshListener(this);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setHasFixedSize(true);

        // Puts the list into its refreshing state. No load is started directly in this method.
        refreshView.setRefreshing();
    }

    private void loadData(boolean showLoading) {
        if (libName.equals("新法速递")) {
            InfoApiClient.getInstance().getNewLaws(this, new ApiClient.ResultCallback() {
                @Override
                public void onSuccess(int code, String message, Object data) {
                    stopRefreshing();
                    FaGuiNewItemEntity entity = (FaGuiNewItemEntity) data;
                    List<FaGuiEntity.DataContent> datas = entity.getContent();
                    appendData(datas);
                }

                @Override
                public void onFailure(int code, String message, Object data) {
                    stopRefreshing();
                    showToast(message);
                    showEmptyHint(getResources().getString(R.string.no_data));
                }

                @Override
                public void onError() {
                    stopRefreshing();
                    showToast(R.string.net_error);
                    showEmptyHint(getResources().getString(R.string.error_hint));
                }
            });
        } else {
            InfoApiClient.getInstance().searchLaws(this, status,
                    searchByTitle, keyword, libName, page, showLoading, new ApiClient.ResultCallback() {
                        @Override
                        public void onSuccess(int code, String message, Object data) {
                            try {
                                FaGuiEntity entity = (FaGuiEntity) data;
                                // Only the first element of getData() is read, both for the rows
                                // and for the total.
                                List<FaGuiEntity.DataContent> datas = entity.getData().get(0).getList();
                                totalPages = AppUtils.parseIntSafe(entity.getData().get(0).getTotal());
                                appendData(datas);
                            } catch (Exception e) {
                            }
                            // stopRefreshing runs after appendData here, so its total-based mode
                            // choice is applied later and overrides the batch-size choice made in
                            // appendData. In the new-laws branch the order is reversed, so
                            // appendData's choice wins there.
                            stopRefreshing();
                        }

                        @Override
                        public void onFailure(int code, String message, Object data) {
                            stopRefreshing();
                            // A failed page is undone so that the next pull-up asks for it again.
                            // For example, a failure on page 3 sets page back to 2, and the next
                            // pull-up requests 3 again. Page is never lowered below 1.
                            if (page > 1) page--;
                            showToast(message);
                            showEmptyHint(getResources().getString(R.string.no_data));
                        }

                        @Override
                        public void onError() {
                            stopRefreshing();
                            if (page > 1) page--;
                            showToast(R.string.net_error);
                            showEmptyHint(getResources().getString(R.string.error_hint));
                        }
                    });
        }
    }

    private void stopRefreshing() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                refreshView.onRefreshComplete();

                // For example, a total of 250 with 100 rows held enables pull-up, while with 250
                // rows held only pull-down remains.
                if (totalPages > dataList.size()) {
                    refreshView.setMode(PullToRefreshBase.Mode.BOTH);
                } else {
                    refreshView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
                }
            }
        });
    }

    /**
     * The text argument is shown only when no rows are held. When rows exist, the state is reset
     * to 0, so an earlier error or empty view goes away, for example after a failed pull-up on a
     * filled list.
     */
    private void showEmptyHint(final String emptyText) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (dataList.size() > 0) {
                    loadStateView.setLoadState(0);
                } else {
                    loadStateView.setEmptyText(emptyText);
                    loadStateView.setLoadState(2);
                }
            }
        });
    }

    private void appendData(final List<FaGuiEntity.DataContent> items) {
        // Page 1 replaces the list, so pull-down and retry start fresh, while later pages append.
        if (page == 1) {
            dataList.clear();
        }
        dataList.addAll(items);

        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // A batch of fewer than 100 is taken as the last page. For example, 37 items
                // disables pull-up, while exactly 100 keeps it enabled. The new laws come in one
                // unpaged batch, so they never offer pull-up.
                if (items.size() < 100 || libName.equals("新法速递")) {
                    refreshView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
                } else {
                    refreshView.setMode(PullToRefreshBase.Mode.BOTH);
                }
            }
        });

        // Called with no_data, so an empty first page shows that text and a non-empty one clears
        // any earlier hint.
        showEmptyHint(getResources().getString(R.string.no_data));

        refreshAdapter();
    }

    void refreshAdapter() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The adapter is built on the first result, with dataList and a type of 4 for the
                // new-laws feed or status otherwise. Later results only notify it.
                if (adapter == null) {
                    adapter = new MoreFaGuiAdapter(FaGuiMoreActivity.this, dataList,
                            libName.equals("新法速递") ? 4 : status);
                    recyclerView.setAdapter(adapter);
                } else {
                    adapter.notifyDataSetChanged();
                }
            }
        });
    }

    // pull down: reload from the first page
    @Override
    public void onPullDownToRefresh(PullToRefreshBase refreshView) {
        page = 1;
        loadData(false);
    }

    // pull up: load the next page
    @Override
    public void onPullUpToRefresh(PullToRefreshBase refreshView) {
        // page is raised before the request, and the failure callbacks lower it again.
        page++;
        loadData(false);
    }

    @Override
    public void onRetry() {
        // Unlike the pull callbacks, retry passes true for showLoading.
        page = 1;
        loadData(true);
    }

    private void initPlaceholder() {

    }
}
