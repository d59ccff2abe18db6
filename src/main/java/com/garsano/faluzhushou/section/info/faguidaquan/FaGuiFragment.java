/*
 * Shows a screen with a search box, a horizontal row of category chips and a pull-to-refresh list.
 * It first fetches the chips for the "type" argument and then loads a list. With no chip selected
 * it fetches grouped results into mData for FaGuiListAdapter. With a chip selected it fetches
 * paged rows into countData for MoreFaGuiAdapter. Callbacks share the fields id, currentPage,
 * isTitle, numCount and requestSeq, and do their UI work through runOnUiThread.
 */
package com.garsano.faluzhushou.section.info.faguidaquan;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.InputType;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.garsano.faluzhushou.R;
import com.garsano.faluzhushou.general.base.ApiClient;
import com.garsano.faluzhushou.general.utils.AppUtils;
import com.garsano.faluzhushou.general.widget.CustomView;
import com.garsano.faluzhushou.general.widget.pulltorefresh.PullToRefreshBase;
import com.garsano.faluzhushou.general.widget.pulltorefresh.PullToRefreshRecyclerView;
import com.garsano.faluzhushou.section.entity.CaseTypeEntity;
import com.garsano.faluzhushou.section.entity.FaGuiEntity;
import com.garsano.faluzhushou.section.info.adapter.CaseTypeAdapter;
import com.garsano.faluzhushou.section.info.adapter.FaGuiListAdapter;
import com.garsano.faluzhushou.section.info.adapter.MoreFaGuiAdapter;
import com.garsano.faluzhushou.section.info.api.InfoApiClient;

import java.util.ArrayList;
import java.util.List;

/**
 * Implements OnRefreshListener2, so both a pull-down and a pull-up gesture call back into this
 * fragment.
 */
public class FaGuiFragment extends Fragment implements PullToRefreshBase.OnRefreshListener2 {
    private CustomView errorView;
    private EditText etSearch;
    /**
     * Read from the "type" argument in loadAlsfList. It is sent with every request and passed to
     * the started activities as "status".
     */
    private int category;
    private PullToRefreshRecyclerView pullRefreshRecycler;
    private RecyclerView mRecyclerView;
    /**
     * Groups from the library-list request, replaced as a whole on each success.
     */
    List<FaGuiEntity.WG> mData  = new ArrayList<>();
    /**
     * Flat rows for the selected chip. Its size is compared with numCount in finishRefresh to
     * decide whether pull-up stays enabled.
     */
    List<FaGuiEntity.DataContent> countData = new ArrayList<>();
    private CaseTypeAdapter adapter;
    /**
     * One-based page for searchLaws. Pull-up raises it before the request, and a failed later page
     * lowers it again.
     */
    private int currentPage = 1;
    /**
     * Each loadFaGuiList call raises this and captures the new value. A callback whose captured
     * value no longer matches returns at once. For example, a search sends request 3 and a chip
     * tap then sends request 4. A late reply for 3 is dropped, so it cannot overwrite the newer
     * results.
     */
    private int requestSeq = 0;
    private TextView tvSearchType;
    /**
     * Sent with each request to choose title or content search. It follows the label toggled in
     * onCreateView.
     */
    private boolean isTitle = true;
    /**
     * Chips from getLawTypes. Their indexes match the GridView positions used in the item click.
     */
    private List<CaseTypeEntity.Content> data = new ArrayList<>();
    MoreFaGuiAdapter countAdapter;
    FaGuiListAdapter mAdapter;
    private GridView ngvAlsf;
    /**
     * An empty value selects the library-list request and the grouped adapter. Once a chip is
     * tapped it holds that chip's id, and searchLaws is used instead.
     */
    private String id;
    /**
     * Total row count for the selected chip, kept as text from the reply. It is shown in the
     * header label and parsed in finishRefresh.
     */
    private String numCount;
    private View hsv_keys;

    /**
     * Stores the index under "type", which loadAlsfList reads back with a default of 0.
     */
    public static FaGuiFragment newInstance(int index) {
        FaGuiFragment fragment = new FaGuiFragment();
        Bundle args = new Bundle();
        args.putInt("type", index);
        fragment.setArguments(args);
        return fragment;
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_fa_gui, null);
        tvSearchType = (TextView) rootView.findViewById(R.id.tvSearchType);
        etSearch = (EditText) rootView.findViewById(R.id.etSearch);
        errorView = (CustomView) rootView.findViewById(R.id.data_error);
        ngvAlsf = (GridView) rootView.findViewById(R.id.ngv_alsf);
        hsv_keys = rootView.findViewById(R.id.hsv_keys);
        pullRefreshRecycler = (PullToRefreshRecyclerView) rootView.findViewById(R.id.pull_refresh_recycler);
        // Sets the layout manager before any callback can attach an adapter to mRecyclerView.
        initRecyclerView();
        // Makes the keyboard's action key report IME_ACTION_SEARCH, which the editor listener
        // below handles.
        etSearch.setImeOptions(EditorInfo.IME_ACTION_SEARCH);
        etSearch.setInputType(InputType.TYPE_CLASS_TEXT);
        tvSearchType.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The label switches between its two texts and isTitle follows it. Any text other
                // than the first one switches back to the first one with isTitle true.
                if (tvSearchType.getText().equals("标题")) {
                    tvSearchType.setText("内容");
                    isTitle = false;
                } else {
                    tvSearchType.setText("标题");
                    isTitle = true;
                }
            }
        });
        etSearch.setOnFocusChangeListener(new View.OnFocusChangeListener() {

            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) etSearch.getLayoutParams();
                    // A width of -1 equals LayoutParams.MATCH_PARENT, so the box widens on focus.
                    // Nothing here narrows it again.
                    layoutParams.width = -1;
                    etSearch.setLayoutParams(layoutParams);
                }

            }
        });
        ngvAlsf.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Marks the chip in the adapter and redraws the row to move the highlight. Setting
                // id then sends the next loads through searchLaws, starting again from page 1.
                adapter.selectedPosition = position;
                adapter.notifyDataSetChanged();
                FaGuiFragment.this.id = data.get(position).getId();
                currentPage = 1;
                loadFaGuiList(true);

            }
        });

        etSearch.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    InputMethodManager manager = (InputMethodManager) etSearch.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                    manager.hideSoftInputFromWindow(getActivity().getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                    currentPage = 1;
                    loadFaGuiList(true);
                    return true;
                }
                // Other editor actions return false and keep their default handling.
                return false;
            }
        });

        // Starts the load chain. When the chips arrive, the first list load and the chip display
        // follow.
        loadAlsfList();
        return rootView;
    }

    private void loadAlsfList() {
        Bundle arguments = getArguments();
        category = arguments.getInt("type", 0);
        InfoApiClient.getInstance().getLawTypes(getActivity(), category, new ApiClient.ResultCallback() {
            @Override
            public void onSuccess(int status, String message, Object result) {
                // The reply may arrive after the fragment has left its activity. In that case
                // nothing is touched.
                if (getActivity() == null) return;
                List<CaseTypeEntity.Content> list = ((CaseTypeEntity) result).getContent();
                // Clears before adding so a repeat fetch does not duplicate chips. A null list
                // leaves data empty, and the chip row is then hidden.
                data.clear();
                if (list != null) {
                    data.addAll(list);
                }
                onAlfsListLoadOver();
            }

            @Override
            public void onFailure(int status, String message, Object result) {

            }

            @Override
            public void onError() {
                if (getActivity() == null) return;
                AppUtils.showToast(getActivity(), getString(R.string.net_error));
            }
        });
    }


    private void initRecyclerView() {
        pullRefreshRecycler.setOnRefreshListener(this);
        mRecyclerView = pullRefreshRecycler.getRefreshableView();
        mRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        // The RecyclerView's own size does not depend on its content, so adapter changes skip a
        // full relayout of the view.
        mRecyclerView.setHasFixedSize(true);
    }


    private void onAlfsListLoadOver() {
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Runs only after data has been filled. The first list load happens here with id
                // still empty, so it uses the grouped request.
                loadFaGuiList(true);
                showKeywords();
            }
        });
    }

    private void showKeywords() {
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (data.isEmpty()) {
                    hsv_keys.setVisibility(View.GONE);
                } else {
                    hsv_keys.setVisibility(View.VISIBLE);
                    //设置列宽
                    int columnWidth = AppUtils.dpToPx(getActivity(), 173.0);
                    adapter = new CaseTypeAdapter(getActivity(), data, R.layout.view_search_keywords_item);
                    ngvAlsf.setNumColumns(data.size());
                    LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(columnWidth * data.size(), LinearLayout.LayoutParams.WRAP_CONTENT);
                    ngvAlsf.setLayoutParams(layoutParams);
                    ngvAlsf.setColumnWidth(AppUtils.dpToPx(getActivity(), 165.0));
                    ngvAlsf.setHorizontalSpacing(AppUtils.dpToPx(getActivity(), 8.0));
                    ngvAlsf.setStretchMode(GridView.NO_STRETCH);
                    ngvAlsf.setAdapter(adapter);
                }

            }
        });

    }


    private void loadFaGuiList(final boolean isFirstPage) {
        // Captured here so the callbacks below can detect that a newer request has replaced this
        // one.
        final int seq = ++requestSeq;
        if (TextUtils.isEmpty(id)) {
            // The first page flag is true for the first load, a chip tap and a search, and false
            // for a pull-down.
            InfoApiClient.getInstance().getLawLibraryList(getActivity(), category, isTitle, etSearch.getText().toString()
                            .trim(), isFirstPage
                    , new ApiClient.ResultCallback() {
                        @Override
                        public void onSuccess(int status, String message, Object result) {
                            if (seq != requestSeq || getActivity() == null) return;
                            finishRefresh();
                            FaGuiEntity entity = (FaGuiEntity) result;
                            // Replaces the earlier groups rather than adding to them, so a refresh
                            // never duplicates them.
                            mData.clear();
                            mData.addAll(entity.getData());
                            // The message is shown only when mData ends up empty; otherwise the
                            // error view gets state 0.
                            showEmptyView(getResources().getString(R.string.no_data));
                            setupAdapter();
                        }

                        @Override
                        public void onFailure(int status, String message, Object result) {
                            if (seq != requestSeq || getActivity() == null) return;
                            finishRefresh();
                            showEmptyView(getResources().getString(R.string.no_data));
                        }

                        @Override
                        public void onError() {
                            if (seq != requestSeq || getActivity() == null) return;
                            finishRefresh();
                            showEmptyView(getResources().getString(R.string.error_hint));
                        }
                    }
            );
        } else {
            // Sends the chip id and the current page, so pull-up can fetch further rows.
            InfoApiClient.getInstance().searchLaws(getActivity(), category, isTitle, etSearch.getText()
                            .toString().trim(), id, currentPage, isFirstPage
                    , new ApiClient.ResultCallback() {
                        @Override
                        public void onSuccess(int status, String message, Object result) {
                            if (seq != requestSeq || getActivity() == null) return;
                            // An empty or null data list throws here and is caught. A first page
                            // without groups then shows no rows instead of the earlier ones, and
                            // the refresh and empty-state steps below still run.
                            try {
                                FaGuiEntity entity = (FaGuiEntity) result;
                                // Only the first group of the reply is used. Its total, list and
                                // title feed the header and the paging check.
                                FaGuiEntity.WG wg = entity.getData().get(0);
                                numCount = wg.getTotal();
                                appendResults(wg.getList(), wg.getTitle());
                            } catch (Exception e) {
                                // Only a failed first page resets the results. A failed later page
                                // keeps the rows already shown and the earlier total.
                                if (currentPage == 1) {
                                    numCount = "0";
                                    appendResults(new ArrayList<FaGuiEntity.DataContent>(), "");
                                }
                            }

                            // Runs after appendResults so that finishRefresh compares numCount
                            // with the updated countData size.
                            finishRefresh();
                            showEmptyView(getResources().getString(R.string.no_data));
                        }

                        @Override
                        public void onFailure(int status, String message, Object result) {
                            if (seq != requestSeq || getActivity() == null) return;
                            // Undoes the increment made by pull-up. For example, a pull-up from
                            // page 2 asks for page 3, it fails, and the next pull-up asks for page
                            // 3 again.
                            if (currentPage > 1) currentPage--;
                            finishRefresh();
                            showEmptyView(getResources().getString(R.string.no_data));
                        }

                        @Override
                        public void onError() {
                            if (seq != requestSeq || getActivity() == null) return;
                            if (currentPage > 1) currentPage--;
                            finishRefresh();
                            showEmptyView(getResources().getString(R.string.error_hint));
                        }
                    }
            );
        }
    }

    /**
     * Ends the refresh animation and picks which gestures stay active. Grouped results allow only
     * pull-down.
     */
    private void finishRefresh() {
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                pullRefreshRecycler.onRefreshComplete();


                if (TextUtils.isEmpty(id)) {
                    pullRefreshRecycler.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
                } else {
                    // Pull-up stays enabled while the parsed total exceeds the rows held. With
                    // numCount "45" and 20 rows the mode is BOTH. With 45 rows only pull-down
                    // remains.
                    if (AppUtils.parseIntSafe(numCount) > countData.size()) {
                        pullRefreshRecycler.setMode(PullToRefreshBase.Mode.BOTH);
                    } else {
                        pullRefreshRecycler.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
                    }
                }

            }
        });
    }


    private void showEmptyView(final String msg) {
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {

                // Checks the list that the current mode fills: mData when no chip is selected,
                // countData otherwise.
                if (TextUtils.isEmpty(id)) {
                    if (mData.size() > 0) {
                        errorView.setLoadState(0);
                    } else {
                        errorView.setEmptyText(msg);
                        errorView.setLoadState(2);
                    }
                } else {
                    if (countData.size() > 0) {
                        errorView.setLoadState(0);
                    } else {
                        errorView.setEmptyText(msg);
                        errorView.setLoadState(2);
                    }
                }
            }
        });

    }


    private void appendResults(List<FaGuiEntity.DataContent> content, String title) {
        // Page 1 replaces the results and later pages append to them. A pull-down, a chip tap and
        // a new search reset currentPage to 1.
        if (currentPage == 1)
            countData.clear();
        // Adds the new rows and rebuilds the adapter over the whole of countData, with the group
        // title in its header label.
        countData.addAll(content);
        setupCountAdapter(title);
    }

    /**
     * Builds a new grouped adapter on each success. Its listeners start the follow-up screens with
     * the fragment's current search settings.
     */
    void setupAdapter() {
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mAdapter = new FaGuiListAdapter(getActivity(), mData);
                mAdapter.setListener(new FaGuiListAdapter.OnFaGuiClickListener() {
                    @Override
                    public void onHeaderClick(String lib, String title) {
                        Intent intent = new Intent(getActivity(), FaGuiMoreActivity.class);
                        intent.putExtra("lib", lib);
                        intent.putExtra("searchByTitle", isTitle);
                        // The keyword is read when the header is clicked, not when the list was
                        // loaded. Text edited after loading is what the next screen receives.
                        intent.putExtra("keyword", etSearch.getText().toString().trim());
                        intent.putExtra("status", category);
                        intent.putExtra("title", title);
                        startActivity(intent);
                    }

                    @Override
                    public void onItemClick(String id) {
                        // Only the row id and category are passed to the detail screen.
                        Intent intent = new Intent(getActivity(), FaGuiDetailctivity.class);
                        intent.putExtra("id", id);
                        intent.putExtra("status", category);
                        startActivity(intent);
                    }
                });
                mRecyclerView.setAdapter(mAdapter);

            }
        });
    }

    void setupCountAdapter(final String title) {
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The label joins the title, the total in parentheses and a fixed suffix. A title
                // "X" with numCount "12" gives "X(12)篇".
                countAdapter = new MoreFaGuiAdapter(getActivity(), countData, category, title + "(" + numCount + ")篇");
                mRecyclerView.setAdapter(countAdapter);

            }
        });
    }


    @Override
    public void onPullDownToRefresh(PullToRefreshBase refreshView) {//下拉刷新
        // Starts again from page 1 and passes false as the first page flag.
        currentPage = 1;
        loadFaGuiList(false);
    }

    @Override
    public void onPullUpToRefresh(PullToRefreshBase refreshView) {//上拉加载
        // Raises the page before the request. Both failure callbacks lower it again if the page is
        // above 1.
        currentPage++;
        loadFaGuiList(false);
    }

}
