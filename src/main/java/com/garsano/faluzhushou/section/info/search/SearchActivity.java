/*
 * Search entry screen: it shows case-type groups to choose a filter from and the search history as
 * tappable chips, and it starts SearchDetailActivity with a keyword and the selected type. Case
 * types are first read from a JSON cache in SharedPreferences under law_type_cache. If that yields
 * nothing, a refresh is started, and onPullDownToRefresh fetches the types from InfoApiClient and
 * rewrites the cache. History is kept in hotWords and persisted through AccountStore as one
 * comma-joined string; showHotWords redraws the chips and, when asked, saves that string.
 */
package com.garsano.faluzhushou.section.info.search;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.InputType;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.garsano.faluzhushou.R;
import com.garsano.faluzhushou.general.base.BaseActivityNoSwipe;
import com.garsano.faluzhushou.general.utils.SharedPreferencesUtil;
import com.garsano.faluzhushou.general.utils.StringUtils;
import com.garsano.faluzhushou.general.widget.FlowLayout;
import com.garsano.faluzhushou.general.widget.NoScrollGridView;
import com.garsano.faluzhushou.general.widget.NoScrollListView;
import com.garsano.faluzhushou.general.widget.pulltorefresh.PullToRefreshBase;
import com.garsano.faluzhushou.general.widget.pulltorefresh.PullToRefreshScrollView;
import com.garsano.faluzhushou.section.account.AccountStore;
import com.garsano.faluzhushou.section.entity.CaseTypeEntity;
import com.garsano.faluzhushou.section.entity.HotWordEntity;
import com.garsano.faluzhushou.section.entity.LibSearchItemEntity;
import com.garsano.faluzhushou.section.info.adapter.CaseTypeAdapter;
import com.garsano.faluzhushou.section.info.adapter.SearchKeywordGroupAdapter;
import com.garsano.faluzhushou.section.info.api.InfoApiClient;
import com.garsano.faluzhushou.general.base.ApiClient;

import java.util.ArrayList;
import java.util.List;

public class SearchActivity extends BaseActivityNoSwipe implements PullToRefreshBase.OnRefreshListener2 {

    //下拉刷新
    private PullToRefreshScrollView scrollLayout;
    private NoScrollListView listView;
    private SearchKeywordGroupAdapter adapter;

    //搜索框
    private EditText searchEdit;
    private TextView cancelButton;

    private FlowLayout hotWordLayout;

    //slt
    private CaseTypeEntity.Content selectedType;
    /**
     * The groups rendered by adapter; they are cleared and refilled from the cache or the network.
     */
    private List<LibSearchItemEntity.Content> caseTypes = new ArrayList<LibSearchItemEntity.Content>();
    /**
     * In-memory search history in insertion order, kept in step with the saved comma-joined
     * string.
     */
    private List<HotWordEntity> hotWords = new ArrayList<HotWordEntity>();
    private TextView clearButton;
    private RelativeLayout typeLayout;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search);

        // initViews must run before setupList, which needs listView. setupList must run before
        // loadCachedTypes, which either notifies the adapter or starts a refresh on scrollLayout.
        initViews();

        setupList();

        loadHotWords();

        loadCachedTypes();
    }

    private void setupList() {
        adapter = new SearchKeywordGroupAdapter(this, caseTypes,
                R.layout.listitem_lib_search_item);

        adapter.setOnKeywordClickListener(new SearchKeywordGroupAdapter.OnKeywordClickListener() {
            @Override
            public void onKeywordClick(int groupPosition, CaseTypeEntity.Content type) {
                // The remembered type is sent with every later search; until a keyword is clicked
                // it stays null.
                selectedType = type;

                // 重置其他组
                int childCount = listView.getChildCount();
                // Clears the selection in every other group's grid by setting its adapter's
                // selectedPosition to -1 and redrawing it. Only child views currently attached to
                // listView are visited.
                for (int i = 0; i < childCount; i++) {
                    if (i != groupPosition) {
                        // 取消其他
                        View groupView = listView.getChildAt(i);
                        NoScrollGridView typeGrid = (NoScrollGridView) groupView.findViewById(R.id.ngv_alsf);
                        CaseTypeAdapter mAdapter = (CaseTypeAdapter) typeGrid.getAdapter();
                        mAdapter.selectedPosition = -1;
                        mAdapter.notifyDataSetChanged();
                    }
                }
            }
        });

        listView.setAdapter(adapter);
    }

    private void initViews() {
        scrollLayout = (PullToRefreshScrollView) findViewById(R.id.ptrLayout);

        cancelButton = (TextView) findViewById(R.id.title_right_tv);
        cancelButton.setText("取消");
        findViewById(R.id.title_left).setVisibility(View.GONE);

        hotWordLayout = (FlowLayout) findViewById(R.id.flowLayout);
        searchEdit = (EditText) findViewById(R.id.etSearch);
        listView = (NoScrollListView) findViewById(R.id.lvData);
        clearButton = (TextView) findViewById(R.id.tv_clear);
        typeLayout = (RelativeLayout) findViewById(R.id.rl_type);

        // Both buttons share the ClickHandler logic, which tells them apart by view id.
        cancelButton.setOnClickListener(new ClickHandler());
        clearButton.setOnClickListener(new ClickHandler());

        searchEdit.setImeOptions(EditorInfo.IME_ACTION_SEARCH);
        searchEdit.setInputType(InputType.TYPE_CLASS_TEXT);
        searchEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    InputMethodManager imm = (InputMethodManager) searchEdit
                            .getContext().getSystemService(
                                    Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(SearchActivity.this.getCurrentFocus()
                            .getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);

                    // An empty text still starts a search, carrying only the type if one is
                    // chosen, but it is not added to the history.
                    String filter = searchEdit.getText().toString().trim();
                    startSearch(filter);

                    if (!StringUtils.isEmpty(filter)) {
                        HotWordEntity hotWordTpye = new HotWordEntity();
                        hotWordTpye.hotWordName = filter;
                        // A keyword is added only if no entry equals it exactly. Example: history
                        // a,b plus a search for c becomes a,b,c and is saved, while a search for b
                        // saves a,b again unchanged.
                        if (hotWords.size() > 0) {
                            boolean isNewType = true;
                            for (int i = 0, len = hotWords.size(); i < len; i++) {
                                if (hotWords.get(i).hotWordName.equals(filter)) {
                                    isNewType = false;
                                    break;
                                }
                            }
                            if (isNewType) {
                                hotWords.add(hotWordTpye);
                            }
                        } else {
                            hotWords.add(hotWordTpye);
                        }
                        showHotWords(hotWords, true);
                    }
                    return true;
                }
                return false;
            }
        });

        scrollLayout.setOnRefreshListener(this);
    }

    private void loadCachedTypes() {
        try {
            caseTypes.clear();
            // A missing or unparsable cache makes fromJson or getContent fail inside the try; the
            // exception is printed and caseTypes stays empty.
            String json = SharedPreferencesUtil.getString3(getApplicationContext(), "law_type_cache");
            LibSearchItemEntity cachedTypes = new Gson().fromJson(json, LibSearchItemEntity.class);
            caseTypes.addAll(cachedTypes.getContent());
        } catch (Exception e) {
            e.printStackTrace();
        }

        // If the cache gave no groups, they are fetched by starting a refresh; otherwise the
        // cached groups are shown at once.
        if (caseTypes.isEmpty()) {
            scrollLayout.setRefreshing();
        } else {
            adapter.notifyDataSetChanged();
        }
    }

    private void fetchCaseTypes() {
        InfoApiClient.getInstance().getAllLawTypes(SearchActivity.this, new ApiClient.ResultCallback() {

            @Override
            public void onSuccess(int status, String statusDes, Object bean) {
                try {
                    LibSearchItemEntity index = (LibSearchItemEntity) bean;
                    // The response is cached before the list is replaced, so the next launch can
                    // show it from the cache without fetching.
                    SharedPreferencesUtil.putString(getApplicationContext(), "law_type_cache", new Gson().toJson(index));
                    caseTypes.clear();
                    caseTypes.addAll(index.getContent());
                } catch (Exception e) {
                    // ignore
                }

                // Runs even when the try block failed, so a success callback always stops the
                // refresh indicator.
                runOnUiThread(new Runnable() {

                    @Override
                    public void run() {
                        scrollLayout.onRefreshComplete();
                        adapter.notifyDataSetChanged();
                    }

                });
            }

            @Override
            public void onFailure(int status, String statusDes, Object bean) {
                // On failure or error the current groups are kept; only a toast is shown and the
                // indicator is stopped.
                showToast(statusDes);
                stopRefreshing();
            }

            @Override
            public void onError() {
                showToast(getString(R.string.net_error));
                stopRefreshing();
            }

        });
    }

    private void stopRefreshing() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                scrollLayout.onRefreshComplete();
            }
        });
    }

    private void startSearch(String keyWord) {
        // selectedType may be null here. putExtra resolves to a Serializable or Parcelable
        // overload, so the entity type implements one of those.
        Intent intent = new Intent(this, SearchDetailActivity.class);
        intent.putExtra("keyword", keyWord);
        intent.putExtra("case_type", selectedType);
        startActivity(intent);
    }


    @Override
    public void onPullDownToRefresh(PullToRefreshBase refreshView) {
        // Pull-down only fetches the case types again; the history is not touched.
        fetchCaseTypes();
    }

    private class ClickHandler implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.title_right_tv:
                    finish();
                    break;
                case R.id.tv_clear:
                    // Clearing the list makes showHotWords save an empty string and hide the
                    // history block.
                    hotWords.clear();
                    showHotWords(hotWords, true);
                    break;
                default:
                    break;
            }
        }

    }


    private void loadHotWords() {

        // The stored history is one comma-joined string that is split back into entries. It is not
        // saved again here, because nothing has changed.
        if (!TextUtils.isEmpty(AccountStore.getFaguiHistory(this))) {
            String[] histories = AccountStore.getFaguiHistory(this).split(",");
            for (String history : histories) {
                HotWordEntity hotWordTpye = new HotWordEntity();
                hotWordTpye.hotWordName = history;
                hotWords.add(hotWordTpye);
            }
        }

        showHotWords(hotWords, false);
    }

    private void showHotWords(List<HotWordEntity> hotWordList, boolean isSave) {
        if (hotWordList.size() > 0) {
            typeLayout.setVisibility(View.VISIBLE);
            // Builds a string such as "a,b," and drops the trailing comma before saving, so
            // entries a and b are saved as "a,b".
            String down = "";
            for (HotWordEntity hot : hotWordList) {
                down += hot.hotWordName + ",";
            }
            if (isSave) {
                AccountStore.saveFaguiHistory(this, down.substring(0, down.length() - 1));
            }
        } else {
            if (isSave) {
                AccountStore.saveFaguiHistory(this, "");
            }
            typeLayout.setVisibility(View.GONE);
        }

        // All chips are rebuilt from the list on every call, so the layout always matches
        // hotWords.
        hotWordLayout.removeAllViews();

        for (final HotWordEntity hotWord : hotWordList) {
            TextView view = (TextView) LayoutInflater.from(SearchActivity.this).inflate(R.layout.view_searchkey_item, hotWordLayout, false);
            view.setBackgroundResource(R.drawable.btn_search_key_gray2);
            view.setTextColor(getResources().getColor(R.color.txt_gray));
            view.setText(hotWord.hotWordName);
            hotWordLayout.addView(view);

            // Tapping a chip fills the search box and searches at once. Because this bypasses the
            // editor action, the history is neither changed nor saved again.
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    searchEdit.setText(hotWord.hotWordName);
                    startSearch(hotWord.hotWordName);
                }
            });
        }
    }

}
