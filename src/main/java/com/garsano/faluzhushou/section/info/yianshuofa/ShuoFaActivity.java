/*
 * Lists cases page by page in a pull-to-refresh list, filtered by a row of category chips and a
 * free-text search box. onCreate builds the views and fetches the categories. Every case load goes
 * through loadCases, which reads page, keyword and the search text, and whose callbacks feed
 * onCasesLoaded or showEmptyMessage. Callers set page before calling loadCases, and a sequence
 * number discards replies from requests that have since been replaced. An EventBus subscription
 * raises a case's comment count when a matching LinkInfo event arrives.
 */
package com.garsano.faluzhushou.section.info.yianshuofa;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.InputType;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.garsano.faluzhushou.R;
import com.garsano.faluzhushou.general.base.ApiClient;
import com.garsano.faluzhushou.general.base.BaseActivityNoSwipe;
import com.garsano.faluzhushou.general.dialog.SimpleAlertDialog;
import com.garsano.faluzhushou.general.utils.AppUtils;
import com.garsano.faluzhushou.general.utils.SharedPreferencesUtil;
import com.garsano.faluzhushou.general.widget.CustomView;
import com.garsano.faluzhushou.general.widget.pulltorefresh.PullToRefreshBase;
import com.garsano.faluzhushou.general.widget.pulltorefresh.PullToRefreshRecyclerView;
import com.garsano.faluzhushou.section.entity.CaseItemEntity;
import com.garsano.faluzhushou.section.entity.CaseTypeEntity;
import com.garsano.faluzhushou.section.event.LinkInfo;
import com.garsano.faluzhushou.section.info.adapter.CaseItemAdapter;
import com.garsano.faluzhushou.section.info.adapter.CaseTypeAdapter;
import com.garsano.faluzhushou.section.info.api.InfoApiClient;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

public class ShuoFaActivity extends BaseActivityNoSwipe implements CustomView.LoadStateListener,
        PullToRefreshBase.OnRefreshListener2 {
    private PullToRefreshRecyclerView refreshView;
    private RecyclerView recyclerView;
    private CustomView stateView;
    GridView keywordsGrid;
    private List<CaseTypeEntity.Content> keywords = new ArrayList<>();
    CaseTypeAdapter keywordsAdapter;
    CaseItemAdapter caseAdapter;
    /**
     * Page to request next. It is reset to 1 for a fresh list, incremented for pull-up, and
     * stepped back when a later page fails.
     */
    private int page = 1;
    /**
     * Incremented by every loadCases call. A callback acts only if its captured value still equals
     * this field, so only the newest request's reply is applied.
     */
    private int requestSeq = 0;
    /**
     * Category value sent with each case request; it starts as "-1" and is replaced by the value
     * of whichever chip is tapped.
     */
    private String keyword = "-1";
    private EditText searchEdit;
    /**
     * All cases loaded so far across pages; cleared when page 1 arrives and handed to the case
     * adapter.
     */
    List<CaseItemEntity.Result> cases = new ArrayList<>();
    List<CaseTypeEntity.Content> keywordResponse = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_shuo_fa);
        initViews();
        loadKeywords();
    }

    private void initViews() {
        // Registration is guarded so a repeated call does not register twice; onDestroy removes
        // it.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        ((TextView) findViewById(R.id.title_name)).setText("以案说法");
        keywordsGrid = (GridView) findViewById(R.id.ngv_alsf);
        searchEdit = (EditText) findViewById(R.id.etSearch);
        stateView = (CustomView) findViewById(R.id.data_error);
        stateView.setLoadStateLinstener(this);
        refreshView = (PullToRefreshRecyclerView) findViewById(R.id.pull_refresh_recycler);
        recyclerView = refreshView.getRefreshableView();
        refreshView.setOnRefreshListener(this);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setHasFixedSize(true);
        // Puts the list into its refreshing state at start-up; onCreate itself never calls
        // loadCases.
        refreshView.setRefreshing();
        keywordsGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position,
                                    long id) {
                // A chip tap highlights the chip, switches the category and clears the search
                // text, so the new request filters by category only. It restarts from page 1 with
                // the loading dialog.
                keywordsAdapter.selectedPosition = position;
                keywordsAdapter.notifyDataSetChanged();
                keyword = keywords.get(position).getValue();
                searchEdit.setText("");
                page = 1;
                loadCases(true);
            }
        });
        searchEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // The search box widens to the full row when it gains focus; losing focus does not
                // narrow it again here.
                if (hasFocus) {
                    RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) searchEdit.getLayoutParams();
                    lp.width = RelativeLayout.LayoutParams.MATCH_PARENT;
                    searchEdit.setLayoutParams(lp);
                }
            }
        });
        searchEdit.setImeOptions(EditorInfo.IME_ACTION_SEARCH);
        searchEdit.setInputType(InputType.TYPE_CLASS_TEXT);
        searchEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                switch (actionId) {
                    case EditorInfo.IME_ACTION_SEARCH:
                        // Hides the keyboard and reloads from page 1. The typed text is read
                        // inside loadCases, and the current category is kept alongside it.
                        InputMethodManager imm = (InputMethodManager) searchEdit
                                .getContext()
                                .getSystemService(INPUT_METHOD_SERVICE);
                        imm.hideSoftInputFromWindow(getCurrentFocus()
                                .getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                        page = 1;
                        loadCases(true);
                        return true;
                    default:
                        return false;
                }
            }

        });
        ImageView leftImg = (ImageView) findViewById(R.id.title_right_iv2);
        leftImg.setVisibility(View.VISIBLE);
        leftImg.setImageResource(R.drawable.ic_op_guide);
        leftImg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SimpleAlertDialog.showVideoGuide(self(), false, "case_statement");
            }
        });
        // The "operate_case" flag defaults to false and is set to true before the guide opens
        // automatically, so the automatic guide appears only on the first visit.
        boolean isFirst= SharedPreferencesUtil.getBoolean2(getApplicationContext(),"operate_case",false);
        if(!isFirst){
            SharedPreferencesUtil.putBoolean(getApplicationContext(),"operate_case",Boolean.valueOf(true));
            SimpleAlertDialog.showVideoGuide(self(),true,"case_statement");
        }
    }

    private void loadKeywords() {
        InfoApiClient.getInstance().getCaseTypes(this, new ApiClient.ResultCallback() {
            @Override
            public void onSuccess(int code, String message, Object data) {
                // The reply replaces the chip list in place, and then the grid adapter is rebuilt.
                keywordResponse = ((CaseTypeEntity) data).getContent();
                keywords.clear();
                keywords.addAll(keywordResponse);
                refreshKeywordAdapter();
            }

            @Override
            public void onFailure(int errorCode, String errorMessage, Object errorData) {
                showToast(errorMessage);
            }

            @Override
            public void onError() {
                showToast(R.string.net_error);
            }
        });
    }

    private void loadCases(boolean showDialog) {
        // Example: a chip tap makes seq 3 and a search right after makes seq 4. When the reply for
        // 3 returns, requestSeq is already 4, so that reply is ignored and only the search results
        // are shown.
        final int seq = ++requestSeq;
        // showDialog is true for chip and search requests and false for pull gestures.
        InfoApiClient.getInstance().getCaseList(this, page, showDialog, keyword, searchEdit.getText().toString().trim(), new ApiClient.ResultCallback() {
            @Override
            public void onSuccess(int code, String message, Object data) {
                if (seq != requestSeq) return;
                stopRefreshing();
                CaseItemEntity.Content pageContent = ((CaseItemEntity) data).getContent();
                onCasesLoaded(pageContent.getList(), AppUtils.parseIntSafe(pageContent.getTotal()));
            }

            @Override
            public void onFailure(int code, String message, Object data) {
                if (seq != requestSeq) return;
                stopRefreshing();
                // Example: a pull-up moves page from 2 to 3 and the request fails. Page goes back
                // to 2, so the next pull-up asks for page 3 again. Page 1 is never decremented.
                if (page > 1) page--;
                showToast(message);
                // Cases already loaded stay visible; only an empty list shows this message.
                showEmptyMessage(getResources().getString(R.string.no_data));
            }

            @Override
            public void onError() {
                if (seq != requestSeq) return;
                stopRefreshing();
                if (page > 1) page--;
                showToast(R.string.net_error);
                showEmptyMessage(getResources().getString(R.string.error_hint));
            }
        });
    }

    /**
     * Posted through runOnUiThread, so it runs on the main thread whichever thread the callback
     * arrived on.
     */
    private void stopRefreshing() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                    refreshView.onRefreshComplete();
            }
        });
    }

    private void showEmptyMessage(final String message) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Load state 0 is used while any case is held; otherwise the message is set and
                // state 2 is used.
                if (cases.size() > 0) {
                    stateView.setLoadState(0);
                } else {
                    stateView.setEmptyText(message);
                    stateView.setLoadState(2);
                }
            }
        });
    }

    private void onCasesLoaded(List<CaseItemEntity.Result> newData, final int total) {
        // Page 1 replaces the list; any other page appends to it.
        if (page == 1) {
            cases.clear();
        }
        cases.addAll(newData);
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Pull-up stays enabled only while fewer cases are held than the server total.
                // Example: with a total of 25, holding 20 keeps BOTH; once the next page brings
                // the count to 25, only pull-down remains.
                if (cases.size() >= total) {
                    refreshView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
                } else {
                    refreshView.setMode(PullToRefreshBase.Mode.BOTH);
                }
            }
        });
        // Called with the no-data text, so an empty first page shows the empty state and a
        // non-empty result resets it.
        showEmptyMessage(getResources().getString(R.string.no_data));
        refreshCaseAdapter();
    }

    void refreshCaseAdapter() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The adapter is created on the first result and reused afterwards. Each refresh
                // passes it the current trimmed search text.
                if (caseAdapter == null) {
                    caseAdapter = new CaseItemAdapter(ShuoFaActivity.this, cases);
                    caseAdapter.setKeyword(searchEdit.getText().toString().trim());
                    recyclerView.setAdapter(caseAdapter);
                } else {
                    caseAdapter.setKeyword(searchEdit.getText().toString().trim());
                    caseAdapter.notifyDataSetChanged();
                }

            }
        });
    }

    void refreshKeywordAdapter() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // A new adapter is built on each call, so the selected position stored on the
                // previous adapter is not carried over.
                keywordsAdapter = new CaseTypeAdapter(ShuoFaActivity.this, keywords, R.layout.view_search_keywords_item);
                // The column count equals the chip count and the width is 173 dp per chip, which
                // keeps all chips in one row. Example: 4 chips give 4 columns and a width of four
                // times dpToPx(173).
                keywordsGrid.setNumColumns(keywords.size());
                keywordsGrid.setLayoutParams(new LinearLayout.LayoutParams(AppUtils.dpToPx(getApplicationContext(), 173.0) * keywords.size(), LinearLayout.LayoutParams.WRAP_CONTENT));
                keywordsGrid.setHorizontalSpacing(AppUtils.dpToPx(getApplicationContext(), 8.0));
                keywordsGrid.setAdapter(keywordsAdapter);
            }
        });
    }


    @Override
    public void onPullDownToRefresh(PullToRefreshBase refreshView) {
        // Pull-down restarts at page 1 without the loading dialog.
        page = 1;
        loadCases(false);
    }

    @Override
    public void onPullUpToRefresh(PullToRefreshBase refreshView) {
        page++;
        loadCases(false);
    }

    @Override
    public void onRetry() {
        // Retry puts the list back into its refreshing state rather than calling loadCases itself.
        refreshView.setRefreshing();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
    }

    /**
     * A key "0" event carries a case id. The first held case with that id has its comment count
     * parsed with parseIntSafe, raised by one and stored back as a string, and then the list is
     * redrawn.
     */
    public void onEventMainThread(LinkInfo linkInfo) {
        if (("0").equals(linkInfo.getKey())) {
            for (CaseItemEntity.Result result : cases) {
                if (linkInfo.getValue().equals(result.getId())) {
                    result.setCommentCount(String.valueOf(AppUtils.parseIntSafe(result.getCommentCount()) + 1));
                    refreshCaseAdapter();
                    return;
                }
            }
        }
    }

}
