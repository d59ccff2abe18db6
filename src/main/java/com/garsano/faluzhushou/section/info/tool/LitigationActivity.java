/*
 * Shows a paged list of documents whose kind, listType, comes from the "flag" intent extra and
 * also picks the title. For type 1, category chips are fetched first, and the first chip's id
 * becomes keyword before the first page is requested. Other types start with the pull view set to
 * refreshing. Each list request sends keyword, page and the trimmed search text, and only the
 * newest request's reply is applied, tracked by requestSeq. Pull-down reloads page 1, pull-up asks
 * for the next page while hasMore holds, and KeyHolder events from EventBus raise one row's read
 * count in place.
 */
package com.garsano.faluzhushou.section.info.tool;

import android.content.Context;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.InputType;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.garsano.faluzhushou.R;
import com.garsano.faluzhushou.general.base.ApiClient;
import com.garsano.faluzhushou.general.base.BaseActivityNoSwipe;
import com.garsano.faluzhushou.general.utils.AppUtils;
import com.garsano.faluzhushou.general.utils.StringUtils;
import com.garsano.faluzhushou.general.widget.CustomView;
import com.garsano.faluzhushou.general.widget.FlowLayout;
import com.garsano.faluzhushou.general.widget.pulltorefresh.PullToRefreshBase;
import com.garsano.faluzhushou.general.widget.pulltorefresh.PullToRefreshRecyclerView;
import com.garsano.faluzhushou.section.event.KeyHolder;
import com.garsano.faluzhushou.section.entity.HotWordEntity;
import com.garsano.faluzhushou.section.entity.LitigationEntity;
import com.garsano.faluzhushou.section.entity.LitigationTypeEntity;
import com.garsano.faluzhushou.section.info.adapter.LitigationAdapter;
import com.garsano.faluzhushou.section.info.api.InfoApiClient;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

public class LitigationActivity extends BaseActivityNoSwipe
        implements PullToRefreshBase.OnRefreshListener2 {

    private RecyclerView recyclerView;

    private PullToRefreshRecyclerView pullRefreshRecycler;

    private EditText searchEditText;

    private CustomView errorView;

    private String keyword;

    private FlowLayout flowLayout;

    /**
     * A page-1 reply replaces litigations, while higher pages are appended to it.
     */
    private int page = 1;   // 当前页
    /**
     * Set from the "flag" extra, with 1 as the default. Type 1 gets the chips and the "文书" search
     * hint, and any other value skips the chips.
     */
    private int listType = 1;
    /**
     * Recomputed on every successful reply. finishLoading turns it into the pull mode, so pull-up
     * is offered only while it is true.
     */
    private boolean hasMore = false;
    /**
     * Guards only the two pull gestures. A search or a chip tap starts a request even while
     * another is running.
     */
    private boolean loading = false;
    /**
     * Incremented for each request and captured by that request's callbacks, so a reply carrying
     * an older value is dropped. Example: a chip tap sends request 1, then a search sends request
     * 2. If reply 1 arrives last, 1 != 2 and it changes nothing.
     */
    private int requestSeq = 0;


    /**
     * The rows given to the adapter. They are cleared only when a page-1 reply succeeds, so a
     * failed reload keeps the old rows on screen.
     */
    List<LitigationEntity.Content> litigations = new ArrayList<>();

    /**
     * Filled from the type-list reply and drawn as chips in the same order, so a word's index here
     * matches its chip's position in flowLayout.
     */
    private List<HotWordEntity> hotWords = new ArrayList<>();

    LitigationAdapter adapter;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_litigation);

        init();

    }

    private void init() {
        initViews();
        initExtra();
    }

    private void initExtra() {
    }

    private void initViews() {
        // Paired with the unregister in onDestroy. While registered, onEventMainThread receives
        // the KeyHolder posts.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        listType = getIntent().getIntExtra("flag", 1);

        TextView titleText = findViewById(R.id.title_name);
        titleText.setText(listType == 1 ? R.string.tool_litigation : R.string.tool_agreed);

        flowLayout = findViewById(R.id.flowLayout);
        searchEditText = findViewById(R.id.etSearch);
        errorView = findViewById(R.id.data_error);
        pullRefreshRecycler = findViewById(R.id.pull_refresh_recycler);
        recyclerView = pullRefreshRecycler.getRefreshableView();

        pullRefreshRecycler.setOnRefreshListener(this);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setHasFixedSize(true);

        searchEditText.setImeOptions(EditorInfo.IME_ACTION_SEARCH);
        searchEditText.setInputType(InputType.TYPE_CLASS_TEXT);
        searchEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {

            @Override
            public boolean onEditorAction(TextView v, int actionId,
                                          KeyEvent event) {
                // Only the search action is consumed. Returning false for any other action leaves
                // it to the editor's default handling.
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    if (StringUtils.isEmpty(searchEditText.getText().toString())) {
                        // Empty input only shows a hint and sends no request.
                        Toast.makeText(getApplicationContext(), (listType == 1 ? "请输入文书" : "请输入") + "关键字搜索", Toast.LENGTH_LONG).show();
                    } else {
                        ((InputMethodManager) searchEditText.getContext()
                                .getSystemService(Context.INPUT_METHOD_SERVICE))
                                .hideSoftInputFromWindow(
                                        getCurrentFocus().getWindowToken(),
                                        InputMethodManager.HIDE_NOT_ALWAYS);
                        // A new search always restarts at page 1 and keeps the current chip's
                        // keyword, so results are filtered by both the chip and the text.
                        page = 1;
                        loadLitigations(true);
                    }

                    return true;

                }
                return false;

            }

        });


        if (listType == 1) {
            loadHotWords();
        } else {
            pullRefreshRecycler.setRefreshing();
        }
    }

    private void loadHotWords() {
        InfoApiClient.getInstance().getLitigationTypes(this, new ApiClient.ResultCallback() {
            @Override
            public void onSuccess(int code, String msg, Object data) {
                LitigationTypeEntity entity = (LitigationTypeEntity) data;
                // Each type's name becomes a chip label, and its value becomes the id that is sent
                // as keyword.
                for (LitigationTypeEntity.Content content : entity.getContent()) {
                    HotWordEntity hotWordEntity = new HotWordEntity();
                    hotWordEntity.hotWordName = content.getName();
                    hotWordEntity.hotWordId = content.getValue();
                    hotWords.add(hotWordEntity);
                }

                // showHotWords posts its work to the UI thread before it touches any view.
                showHotWords(hotWords);
            }

            @Override
            public void onFailure(int code, String msg, Object data) {
                showToast(msg);
            }

            @Override
            public void onError() {
                showToast(R.string.net_error);
            }
        });
    }

    private void showHotWords(final List<HotWordEntity> hotWords) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Clearing first keeps chip positions aligned with list indexes, which
                // highlightHotWord relies on.
                flowLayout.removeAllViews();
                if (hotWords.size() > 0) {
                    flowLayout.setVisibility(View.VISIBLE);
                } else {
                    flowLayout.setVisibility(View.GONE);
                }
                for (final HotWordEntity w : hotWords) {
                    TextView child = (TextView) LayoutInflater.from(LitigationActivity.this)
                            .inflate(R.layout.view_searchkey_item, flowLayout,
                                    false);
                    child.setText(w.hotWordName);
                    flowLayout.addView(child);
                    // The chip's list index, which is also its child position, since chips are
                    // added in list order.
                    final int index = hotWords.indexOf(w);
                    child.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            keyword = w.hotWordId;
                            selectHotWord(index, true);
                        }
                    });
                }

                if (hotWords != null && !hotWords.isEmpty()) {
                    // The first word is preselected: its id becomes keyword, and selectHotWord(0,
                    // true) loads page 1 with progress shown.
                    keyword = hotWords.get(0).hotWordId;
                }

                // When there are no words, highlighting finds no children, and the request still
                // goes out with keyword unchanged.
                selectHotWord(0, true);
            }

        });
    }

    /**
     * Every selection resets to page 1, so switching category replaces the rows instead of
     * appending to them.
     */
    private void selectHotWord(int index, boolean showModal) {
        highlightHotWord(index);
        page = 1;
        loadLitigations(showModal);
    }

    /**
     * 高亮热词
     *
     * @param index 高亮项的索引
     */
    private void highlightHotWord(int index) {
        // Only TextView children are touched. The child at index turns red and is marked selected,
        // and every other child gets head_color, so at most one chip stays highlighted.
        int childCount = flowLayout.getChildCount();
        for (int i = 0; i < childCount; i++) {
            View child = flowLayout.getChildAt(i);
            if (child instanceof TextView) {
                TextView textView = (TextView) child;
                textView.setTextColor(getResources().getColor(
                        i == index ? R.color.red_color : R.color.head_color));
                textView.setSelected(i == index);
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
    }

    @Override
    public void onPullDownToRefresh(PullToRefreshBase refreshView) {
        // Ignored while a request is in flight, so a pull during loading neither changes page nor
        // sends a second request.
        if (!loading) {
            page = 1;
            loadLitigations(false);
        }

    }

    @Override
    public void onPullUpToRefresh(PullToRefreshBase refreshView) {
        if (!loading) {
            // The page moves ahead before the request, and onFailure and onError step it back when
            // it is above 1. Example: a pull-up at page 2 asks for 3. If that fails, page returns
            // to 2, so the next pull-up asks for 3 again.
            page++;
            loadLitigations(false);
        }

    }

    /**
     * Sends both the chip id (keyword) and the trimmed search text. Every callback of the latest
     * request goes through finishLoading, which clears loading; replies to older requests are ignored.
     */
    private void loadLitigations(boolean showProgress) {
        loading = true;
        // The pre-increment makes the captured seq equal the field at send time. It stays equal
        // until another loadLitigations call runs.
        final int seq = ++requestSeq;
        InfoApiClient.getInstance().getLitigationList(this, listType,
                keyword, page, searchEditText.getText().toString().trim(), showProgress, new ApiClient.ResultCallback() {
                    @Override
                    public void onSuccess(int code, String msg, Object data) {
                        // A newer request has started, so this reply neither appends rows nor
                        // clears loading. The newer request's callback does that.
                        if (seq != requestSeq) return;
                        LitigationEntity entity = (LitigationEntity) data;
                        List<LitigationEntity.Content> contents = entity.getData();

                        appendLitigations(contents);

                        finishLoading();
                    }

                    @Override
                    public void onFailure(int code, String msg, Object data) {
                        if (seq != requestSeq) return;
                        if (page > 1) page--;
                        finishLoading();
                        // The message appears only when no rows are held. See showError.
                        showError(getResources().getString(R.string.no_data));
                    }

                    @Override
                    public void onError() {
                        if (seq != requestSeq) return;
                        if (page > 1) page--;
                        finishLoading();
                        showError(getResources().getString(R.string.error_hint));
                    }
                });
    }

    private void finishLoading() {
        // Cleared before the UI work is posted, so the pull handlers accept a new gesture from
        // here on.
        loading = false;

        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The spinner is ended for any refresh. BOTH enables pull-up for the next page,
                // and PULL_FROM_START removes it after a short page.
                pullRefreshRecycler.onRefreshComplete();
                if (hasMore) {
                    pullRefreshRecycler.setMode(PullToRefreshBase.Mode.BOTH);
                } else {
                    pullRefreshRecycler.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
                }

            }
        });
    }

    private void showError(final String errorMsg) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Also called after every successful append, so this one check decides what is
                // shown. With rows, the error view goes to state 0. With none, it shows errorMsg
                // and goes to state 2.
                if (litigations.size() > 0) {
                    errorView.setLoadState(0);
                } else {
                    errorView.setEmptyText(errorMsg);
                    errorView.setLoadState(2);
                }
            }
        });
    }

    private void appendLitigations(List<LitigationEntity.Content> litContents) {
        // Page 1 replaces the rows, so a pull-down, a chip tap or a new search never mixes old and
        // new results.
        if (page == 1) {
            litigations.clear();
        }

        if (litContents != null) {
            litigations.addAll(litContents);
            // Example: a reply of 15 or more items keeps pull-up on, while a reply of 9 ends
            // paging. A null reply adds nothing and also ends paging.
            hasMore = litContents.size() >= 15;
        } else {
            hasMore = false;
        }

        //为兼容数据为空后显示空页面
        showError(getResources().getString(R.string.no_data));

        refreshAdapter();
    }

    void refreshAdapter() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The adapter is built once with listType. Later calls only pass it the current
                // trimmed search text as its keyword and notify it.
                if (adapter == null) {
                    adapter = new LitigationAdapter(
                            LitigationActivity.this,
                            litigations,
                            listType);
                    adapter.setKeyword(searchEditText.getText().toString().trim());
                    recyclerView.setAdapter(adapter);
                } else {
                    adapter.setKeyword(searchEditText.getText().toString().trim());
                    adapter.notifyDataSetChanged();
                }
            }
        });
    }

    /**
     * EventBus delivers this on the main thread. LitigationDetailActivity posts a KeyHolder with
     * the opened id after its detail loads. The first row with that id gets its read count raised
     * by one, for example "12" becomes "13", and the loop stops there. An id that is not in the
     * list changes nothing.
     */
    public void onEventMainThread(KeyHolder id) {
        for (LitigationEntity.Content content : litigations) {
            if (content.getId().equals(id.getKey())) {
                content.setReadCount(String.valueOf(AppUtils.parseIntSafe(content.getReadCount()) + 1));
                refreshAdapter();
                break;
            }
        }
    }

}
