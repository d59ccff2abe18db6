/*
 * Shows the weekly replies as a paged pull-to-refresh list, filtered by the search box text.
 * Pull-down, the keyboard search action and an OK activity result all restart at page 1, while
 * pull-up moves forward one page. Every path goes through loadData, whose success callback hands
 * the content to handleContent; that merges it into items and then calls showEmptyState and
 * refreshAdapter. The paging fields are shared by all these paths, and view changes are posted
 * with runOnUiThread.
 */
package com.garsano.faluzhushou.section.info.meizhouhuifu;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.InputType;
import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import com.garsano.faluzhushou.R;
import com.garsano.faluzhushou.general.base.ApiClient;
import com.garsano.faluzhushou.general.base.BaseActivityNoSwipe;
import com.garsano.faluzhushou.general.widget.CustomView;
import com.garsano.faluzhushou.general.widget.pulltorefresh.PullToRefreshBase;
import com.garsano.faluzhushou.general.widget.pulltorefresh.PullToRefreshRecyclerView;
import com.garsano.faluzhushou.section.entity.AskItemEntity;
import com.garsano.faluzhushou.section.entity.ZxItemEntity;
import com.garsano.faluzhushou.section.info.adapter.ZiXunAdapter;
import com.garsano.faluzhushou.section.info.api.InfoApiClient;

import java.util.ArrayList;
import java.util.List;

public class HuiFuActivity extends BaseActivityNoSwipe implements CustomView.LoadStateListener, PullToRefreshBase.OnRefreshListener2 {

    //分页
    private int pageIndex = 1;
    /**
     * Computed in handleContent and read in finishLoading to decide whether pull-up is enabled.
     */
    private boolean hasMore = false;
    /**
     * Taken only from a page-1 response and kept unchanged while later pages load.
     */
    private int totalPage = 0;
    /**
     * Set in loadData and cleared in finishLoading; the pull handlers do nothing while it is true,
     * so the same page is not requested twice by gestures.
     */
    private boolean loading = false;
    /**
     * Increased for each request so that a callback can tell whether it is still the newest.
     * Example: a pull-down sends request 1 and a search then sends request 2, so the late reply to
     * request 1 is dropped.
     */
    private int requestId = 0;

    //搜索框
    private EditText searchEdit;

    //recyclerview
    private PullToRefreshRecyclerView refreshLayout;
    private RecyclerView recyclerView;
    ZiXunAdapter adapter;

    //错误提示
    private CustomView errorView;

    //data
    List<ZxItemEntity> items = new ArrayList<>();


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_hui_fu);

        // initViews must run first because initSearch configures the searchEdit that it looks up.
        initViews();
        initSearch();
    }

    private void initViews() {
        ((TextView) findViewById(R.id.title_name)).setText("每周回复");

        errorView = (CustomView) findViewById(R.id.data_error);
        errorView.setLoadStateLinstener(this);
        searchEdit = (EditText) findViewById(R.id.etSearch);
        refreshLayout = (PullToRefreshRecyclerView) findViewById(R.id.pull_refresh_recycler);
        recyclerView = refreshLayout.getRefreshableView();

        refreshLayout.setOnRefreshListener(this);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setHasFixedSize(true);

        // Shows the refresh indicator as soon as the screen opens; onRetry reuses the same call.
        refreshLayout.setRefreshing();
    }

    private void initSearch() {
        searchEdit.setImeOptions(EditorInfo.IME_ACTION_SEARCH);
        searchEdit.setInputType(InputType.TYPE_CLASS_TEXT);
        searchEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    InputMethodManager imm = (InputMethodManager) searchEdit
                            .getContext().getSystemService(
                                    Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(HuiFuActivity.this.getCurrentFocus()
                            .getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                    // A new search always restarts at page 1 and passes isReset true, unlike the
                    // pull handlers, which pass false.
                    pageIndex = 1;
                    loadData(true);
                    return true;
                }
                return false;
            }
        });
    }

    private void loadData(boolean isReset) {
        loading = true;
        // The id captured here is compared in each callback, so only the reply to the latest
        // request changes paging state or items.
        final int thisRequest = ++requestId;
        InfoApiClient.getInstance().getWeeklyReplies(this, pageIndex, searchEdit.getText().toString().trim(), isReset, new ApiClient.ResultCallback() {

            @Override
            public void onSuccess(int status, String statusDes, Object bean) {
                if (thisRequest != requestId) return;
                AskItemEntity.Content content = ((AskItemEntity) bean).getContent();
                handleContent(content);
                finishLoading();
            }

            @Override
            public void onFailure(int status, String statusDes, Object bean) {
                if (thisRequest != requestId) return;
                // Undoes the increment made by pull-up, so the next pull-up asks for the same page
                // again; for example, a failed request for page 3 leaves pageIndex at 2, and page
                // 1 is never lowered.
                if (pageIndex > 1) pageIndex--;
                finishLoading();
                showEmptyState(getResources().getString(R.string.no_data));
            }

            @Override
            public void onError() {
                if (thisRequest != requestId) return;
                if (pageIndex > 1) pageIndex--;
                finishLoading();
                showEmptyState(getResources().getString(R.string.error_hint));
            }

        });
    }

    /**
     * After a success, hasMore has just been recomputed by handleContent; after a failure it keeps
     * its earlier value. BOTH allows pulling up for the next page, and PULL_FROM_START only allows
     * a refresh.
     */
    private void finishLoading() {
        loading = false;
        runOnUiThread(new Runnable() {

            @Override
            public void run() {
                refreshLayout.onRefreshComplete();

                if (hasMore) {
                    refreshLayout.setMode(PullToRefreshBase.Mode.BOTH);
                } else {
                    refreshLayout.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
                }
            }

        });
    }

    private void showEmptyState(final String msg) {
        runOnUiThread(new Runnable() {

            @Override
            public void run() {
                // The message is set only when no items remain from an earlier load, so a failed
                // later page does not replace the rows already shown.
                if (items.size() > 0) {
                    errorView.setLoadState(0);
                } else {
                    errorView.setEmptyText(msg);
                    errorView.setLoadState(2);
                }
            }

        });
    }

    private void handleContent(AskItemEntity.Content content) {
        // A page-1 response replaces the list and refreshes totalPage, and later pages append to
        // it. Example: with totalPage 3, hasMore is true after pages 1 and 2 and false after page
        // 3.
        if (pageIndex == 1) {
            totalPage = content.getTotalPage();
            items.clear();
        }
        hasMore = totalPage > pageIndex ? true : false;
        // A null list adds nothing, but the empty state and the adapter are still updated.
        if (content.getList() != null) {
            items.addAll(content.getList());
        }

        showEmptyState(getResources().getString(R.string.no_data));

        refreshAdapter();
    }

    void refreshAdapter() {
        runOnUiThread(new Runnable() {

            @Override
            public void run() {
                // The adapter is created once, on the first response, around items; later
                // responses only pass it the current trimmed search text and notify it.
                if (adapter == null) {
                    adapter = new ZiXunAdapter(HuiFuActivity.this, items);
                    adapter.setKeyword(searchEdit.getText().toString().trim());
                    recyclerView.setAdapter(adapter);
                } else {
                    adapter.setKeyword(searchEdit.getText().toString().trim());
                    adapter.notifyDataSetChanged();
                }
            }

        });
    }

    @Override
    public void onPullDownToRefresh(PullToRefreshBase refreshView) {
        if (!loading) {
            pageIndex = 1;
            loadData(false);
        }
    }

    @Override
    public void onPullUpToRefresh(PullToRefreshBase refreshView) {
        if (!loading) {
            // The page is increased before loading; onFailure and onError lower it again if the
            // request fails.
            pageIndex++;
            loadData(false);
        }
    }

    @Override
    public void onRetry() {
        refreshLayout.setRefreshing();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only requestCode 1 with RESULT_OK reloads from page 1; any other result is ignored.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case 1:
                    pageIndex = 1;
                    loadData(false);
                    break;
            }
        }
    }

}
