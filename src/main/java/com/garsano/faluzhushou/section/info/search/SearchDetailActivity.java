/*
 * Runs a paged keyword search and shows the hits in a pull-to-refresh list, together with
 * removable chips for the case type and keyword that came with the launching intent. Each request
 * goes through search, which picks the library or the cases endpoint from caseType and tags the
 * request with a sequence number so that only the newest reply is applied. Replies flow into
 * showResults, which appends to the shared results list, sets whether pull-up paging is allowed,
 * updates the error view and refreshes the adapter. Pull gestures, the keyboard search action,
 * chip taps and the error view's retry all reset or advance page before calling search.
 */
package com.garsano.faluzhushou.section.info.search;

import android.content.Context;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.garsano.faluzhushou.R;
import com.garsano.faluzhushou.general.base.ApiClient;
import com.garsano.faluzhushou.general.base.BaseActivityNoSwipe;
import com.garsano.faluzhushou.general.utils.AppUtils;
import com.garsano.faluzhushou.general.widget.CustomView;
import com.garsano.faluzhushou.general.widget.FlowLayout;
import com.garsano.faluzhushou.general.widget.pulltorefresh.PullToRefreshBase;
import com.garsano.faluzhushou.general.widget.pulltorefresh.PullToRefreshRecyclerView;
import com.garsano.faluzhushou.section.entity.CaseTypeEntity;
import com.garsano.faluzhushou.section.entity.HotWordEntity;
import com.garsano.faluzhushou.section.entity.SearchEntity;
import com.garsano.faluzhushou.section.info.adapter.SearchResultAdapter;
import com.garsano.faluzhushou.section.info.api.InfoApiClient;

import java.util.ArrayList;
import java.util.List;

/**
 * Acts as its own listener for the error view's retry and for the list's pull-down and pull-up
 * gestures.
 */
public class SearchDetailActivity extends BaseActivityNoSwipe implements CustomView.LoadStateListener, PullToRefreshBase.OnRefreshListener2 {
    private TextView cancelButton;
    private EditText keywordEdit;
    private CustomView errorView;
    private TextView resultCountText;

    private PullToRefreshRecyclerView pullRefreshView;
    private RecyclerView recyclerView;
    private FlowLayout hotWordLayout;
    private String keyword;
    private CaseTypeEntity.Content caseType;
    /**
     * One-based page sent with each request: set to 1 for a new search or pull-down, incremented
     * on pull-up; showResults clears the list only when it is 1.
     */
    private int page = 1;
    /**
     * Bumped by every search call; each callback compares the number it captured and returns early
     * if a newer search started. Example: search A takes 1, search B takes 2, and A's late reply
     * sees 1 != 2 and is dropped.
     */
    private int requestSeq = 0;

    /**
     * The same list instance is handed to the adapter, so appending pages here is what the list
     * displays after notifyDataSetChanged.
     */
    List<SearchEntity.Result> results = new ArrayList<>();
    SearchResultAdapter searchAdapter;
    /**
     * Chips currently shown: the case type name first, then the keyword, rebuilt whole on each
     * change.
     */
    private List<HotWordEntity> hotWords = new ArrayList<>();
    private RelativeLayout searchListLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search_detail);
        initViews();
        initData();
    }

    private void initViews() {
        // case_type may be absent, leaving caseType null; search then uses the cases endpoint with
        // value "-1".
        keyword = getIntent().getStringExtra("keyword");
        caseType = (CaseTypeEntity.Content) getIntent().getSerializableExtra("case_type");
        cancelButton = (TextView) findViewById(R.id.title_right_tv);
        cancelButton.setText("取消");
        ((ImageView) findViewById(R.id.title_left)).setVisibility(View.GONE);
        errorView = (CustomView) findViewById(R.id.data_error);
        errorView.setLoadStateLinstener(this);

        keywordEdit = (EditText) findViewById(R.id.etSearch);
        resultCountText = (TextView) findViewById(R.id.tv_result);
        hotWordLayout = (FlowLayout) findViewById(R.id.flowLayout);
        searchListLayout = (RelativeLayout) findViewById(R.id.rl_search_list);
        // Requests and the adapter read the trimmed edit text, not the keyword field, so later
        // typing takes effect.
        keywordEdit.setText(keyword);
        cancelButton.setOnClickListener(new CancelClickListener());
        pullRefreshView = (PullToRefreshRecyclerView) findViewById(R.id.pull_refresh_recycler);
        recyclerView = pullRefreshView.getRefreshableView();

        pullRefreshView.setOnRefreshListener(this);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setHasFixedSize(true);

        // starts the first load
        pullRefreshView.setRefreshing();

        keywordEdit.setImeOptions(EditorInfo.IME_ACTION_SEARCH);
        keywordEdit.setInputType(EditorInfo.TYPE_CLASS_TEXT);
        keywordEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Only the IME search action is consumed (returns true); any other action returns
                // false for default handling.
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    InputMethodManager imm = (InputMethodManager) keywordEdit.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                    page = 1;
                    hotWords.clear();
                    if (caseType != null) {
                        HotWordEntity hotWordEntity = new HotWordEntity();
                        hotWordEntity.hotWordName = caseType.getName();
                        hotWords.add(hotWordEntity);
                        HotWordEntity keyentiy = new HotWordEntity();
                        // An empty trimmed text still adds a chip entry, but showHotWords skips
                        // entries with empty names.
                        keyentiy.hotWordName = keywordEdit.getText().toString().trim();
                        hotWords.add(keyentiy);
                        showHotWords(hotWords);
                    }

                    // isReset true marks a new search term, unlike the pull gestures, which pass
                    // false.
                    search(true);
                    return true;
                }
                return false;
            }
        });
    }

    /**
     * Attached only to the title's right text, so the switch finishes the activity for that view
     * alone.
     */
    private class CancelClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            int id = v.getId();
            switch (id) {
                case R.id.title_right_tv:
                    finish();
                    break;
            }
        }
    }

    /**
     * With a caseType, chips start as its name plus the intent keyword when non-empty; without one
     * the list stays empty and showHotWords hides the chip area.
     */
    private void initData() {
        if (caseType != null) {
            HotWordEntity hotWordEntity1 = new HotWordEntity();
            hotWordEntity1.hotWordName = caseType.getName();
            hotWords.add(hotWordEntity1);
            if (!keyword.equals("")) {
                HotWordEntity hotWordEntity2 = new HotWordEntity();
                hotWordEntity2.hotWordName = keyword;
                hotWords.add(hotWordEntity2);
            }


        }
        showHotWords(hotWords);
    }

    /**
     * 如果传递的case_type 不为caseType 按分类id搜索
     * 否则按case_type的值搜索（无case_type时为-1）
     *
     * @param isReset 该参数为true 表示新的搜索词
     */
    private void search(boolean isReset) {
        final int seq = ++requestSeq;

        // A caseType whose type is anything other than the literal "caseType" searches the library
        // by category id; otherwise cases are searched by value.
        if (caseType != null && !"caseType".equals(caseType.getType())) {
            InfoApiClient.getInstance().searchLibrary(this, caseType.getId(), page, keywordEdit.getText().toString().trim(), isReset, new ApiClient.ResultCallback() {
                @Override
                public void onSuccess(int statusCode, String msg, Object ret) {
                    // Drops replies from searches superseded by a later call.
                    if (seq != requestSeq) return;
                    finishRefreshing();
                    SearchEntity entity = (SearchEntity) ret;
                    SearchEntity.Content content = entity.getContent();
                    // A reply without content counts as zero hits with total "0", so on page 1 the
                    // list is cleared and the empty state appears.
                    if (content == null) {
                        showResults(new ArrayList<SearchEntity.Result>(), "0");
                    } else {
                        showResults(content.getResultList(), content.getTotal());
                    }
                }

                @Override
                public void onFailure(int statusCode, String msg, Object ret) {
                    if (seq != requestSeq) return;
                    finishRefreshing();
                    // The server message is toasted, then showError shows the empty text only if
                    // nothing has been loaded yet.
                    showToast(msg);
                    showError(getResources().getString(R.string.no_data));
                }

                @Override
                public void onError() {
                    if (seq != requestSeq) return;
                    finishRefreshing();
                    showError(getResources().getString(R.string.error_hint));
                }
            });
        } else {
            String value = caseType == null ? "-1" : caseType.getValue();
            InfoApiClient.getInstance().searchCases(this, page, isReset, value, keywordEdit.getText().toString().trim(), new ApiClient.ResultCallback() {
                @Override
                public void onSuccess(int statusCode, String msg, Object ret) {
                    if (seq != requestSeq) return;
                    finishRefreshing();
                    SearchEntity entity = (SearchEntity) ret;
                    SearchEntity.Content content = entity.getContent();
                    if (content == null) {
                        showResults(new ArrayList<SearchEntity.Result>(), "0");
                    } else {
                        showResults(content.getResultList(), content.getTotal());
                    }
                }

                @Override
                public void onFailure(int statusCode, String msg, Object ret) {
                    if (seq != requestSeq) return;
                    finishRefreshing();
                    showToast(msg);
                    showError(getResources().getString(R.string.no_data));
                }

                @Override
                public void onError() {
                    if (seq != requestSeq) return;
                    finishRefreshing();
                    // This branch also toasts a network error, which the library branch does not.
                    showToast(R.string.net_error);
                    showError(getResources().getString(R.string.error_hint));
                }
            });
        }

    }

    /**
     * Because callbacks call this before showResults, its mode reset to pull-down only runs first,
     * and showResults may then re-enable pull-up; after a failure pull-up stays off.
     */
    private void finishRefreshing() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                pullRefreshView.onRefreshComplete();
                pullRefreshView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
            }
        });
    }

    /**
     * If results are already loaded the error view gets one load state and the loaded list stays
     * in place; with none it gets the given text and a different state.
     */
    private void showError(final String errStr) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (results.size() > 0) {
                    errorView.setLoadState(0);
                } else {
                    errorView.setEmptyText(errStr);
                    errorView.setLoadState(2);
                }
            }
        });
    }


    /**
     * Clears on page 1 and otherwise appends. Pull-up stays on while fewer results are loaded than
     * the parsed total: with total "25" and pages of 10, loads of 10 and 20 set BOTH, and 25 sets
     * PULL_FROM_START.
     */
    private void showResults(List<SearchEntity.Result> resultList, final String count) {
        if (page == 1) results.clear();
        results.addAll(resultList);
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                resultCountText.setText("搜索结果" + count + "篇");
                if (results.size() >= AppUtils.parseIntSafe(count)) {
                    pullRefreshView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
                } else {
                    pullRefreshView.setMode(PullToRefreshBase.Mode.BOTH);
                }
            }
        });
        // Called after every success; showError shows the no-data text only when the merged list
        // is empty.
        showError(getResources().getString(R.string.no_data));
        refreshAdapter();
    }

    /**
     * Builds the adapter on first use with the results list and caseType's type (or "" without
     * one); later calls only update the highlighted keyword and notify.
     */
    void refreshAdapter() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (searchAdapter == null) {
                    searchAdapter = new SearchResultAdapter(SearchDetailActivity.this, results, caseType == null ? "" : caseType.getType());
                    searchAdapter.setKeyword(keywordEdit.getText().toString().trim());
                    recyclerView.setAdapter(searchAdapter);
                } else {
                    searchAdapter.setKeyword(keywordEdit.getText().toString().trim());
                    searchAdapter.notifyDataSetChanged();
                }
            }
        });
    }


    /**
     * Recreates every chip view from the list; the container is hidden only when the list is
     * empty, not when all names are empty.
     */
    private void showHotWords(List<HotWordEntity> hotSearches) {
        hotWordLayout.removeAllViews();
        if (hotSearches.size() <= 0) {
            searchListLayout.setVisibility(View.GONE);

        } else {
            searchListLayout.setVisibility(View.VISIBLE);
        }
        for (final HotWordEntity entity : hotSearches) {
            if (TextUtils.isEmpty(entity.hotWordName)) {

                continue;
            }
            TextView tvitem = (TextView) LayoutInflater.from(this).inflate(R.layout.view_searchkey_close_item, hotWordLayout, false);

            tvitem.setText(entity.hotWordName);
            hotWordLayout.addView(tvitem);
            tvitem.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Tapping the keyword chip keeps only the case type chip. Tapping the case
                    // type chip clears all chips and drops the type (and the adapter that opens its
                    // details). Either way the text is emptied and the search restarts at page 1.
                    if (caseType != null) {
                        // Chips are told apart by name, so a keyword equal to the type name acts
                        // like the type chip.
                        if (!entity.hotWordName.equals(caseType.getName())) {
                            hotWords.clear();
                            HotWordEntity hotWordEntity1 = new HotWordEntity();
                            hotWordEntity1.hotWordName = caseType.getName();
                            hotWords.add(hotWordEntity1);
                            keywordEdit.setText("");
                        } else {
                            keywordEdit.setText("");
                            hotWords.clear();
                            caseType = null;
                            // Clearing the adapter makes refreshAdapter build a new one with type
                            // "" now that caseType is gone.
                            searchAdapter = null;
                        }

                    } else {
                        keywordEdit.setText("");
                        hotWords.clear();
                    }
                    showHotWords(hotWords);

                    page = 1;
                    search(true);
                }
            });
        }
    }



    // pull down: reload from the first page
    @Override
    public void onPullDownToRefresh(PullToRefreshBase base) {
        // Pull-down reloads from the first page without marking a new search term.
        page = 1;
        search(false);
    }

    // pull up: load the next page
    @Override
    public void onPullUpToRefresh(PullToRefreshBase base) {
        // The page is advanced before the request, so the reply is appended after the pages
        // already loaded.
        page++;
        search(false);
    }

    @Override
    public void onRetry() {
        // Retries through the same refresh path that starts the first load.
        pullRefreshView.setRefreshing();
    }
}
