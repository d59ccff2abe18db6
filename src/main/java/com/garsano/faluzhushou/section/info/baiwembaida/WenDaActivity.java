/*
 * Lists question-and-answer entries page by page, filtered by the search text typed in the input
 * and by a category picked from a row of hot-word tags loaded once at creation. Searching, tapping
 * a tag, pulling down, pulling up and a result from another screen all lead to loadWenda, which
 * sends the current category id, page number and trimmed search text. Its callback stores each
 * page through bindData into the shared wendaList, which the single adapter displays, and
 * finishRefresh then decides whether pulling up is allowed. pageNum, totalPage, hasMore, loading
 * and requestSeq carry paging state between these calls, and view updates are posted with
 * runOnUiThread.
 */
package com.garsano.faluzhushou.section.info.baiwembaida;

import android.content.Intent;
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
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.garsano.faluzhushou.R;
import com.garsano.faluzhushou.general.base.ApiClient;
import com.garsano.faluzhushou.general.base.BaseActivityNoSwipe;
import com.garsano.faluzhushou.general.dialog.SimpleAlertDialog;
import com.garsano.faluzhushou.general.utils.SharedPreferencesUtil;
import com.garsano.faluzhushou.general.utils.StringUtils;
import com.garsano.faluzhushou.general.widget.CustomView;
import com.garsano.faluzhushou.general.widget.FlowLayout;
import com.garsano.faluzhushou.general.widget.pulltorefresh.PullToRefreshBase;
import com.garsano.faluzhushou.general.widget.pulltorefresh.PullToRefreshRecyclerView;
import com.garsano.faluzhushou.section.entity.AskTypeEntity;
import com.garsano.faluzhushou.section.entity.HotWordEntity;
import com.garsano.faluzhushou.section.entity.WendaEntity;
import com.garsano.faluzhushou.section.info.adapter.WenDaAdapter;
import com.garsano.faluzhushou.section.info.api.InfoApiClient;

import java.util.ArrayList;
import java.util.List;

public class WenDaActivity extends BaseActivityNoSwipe implements CustomView.LoadStateListener, PullToRefreshBase.OnRefreshListener2 {
	private FlowLayout hotWordLayout;
	private EditText searchInput;
	private CustomView dataErrorView;
	private PullToRefreshRecyclerView refreshView;
	private RecyclerView recyclerView;
	WenDaAdapter adapter;
	/**
	 * 1-based page to request next; callers set or move it before loadWenda, and the failure
	 * callbacks move it back.
	 */
	private int pageNum = 1;
	private boolean hasMore = false;
	private int totalPage = 0;
	/**
	 * True from a loadWenda call until finishRefresh; only the pull callbacks check it, so a
	 * search or a tag tap can start a new request while one is in flight.
	 */
	private boolean loading = false;
	/**
	 * Incremented by each loadWenda call; a callback whose captured number no longer matches
	 * belongs to an older request and is dropped, e.g. tapping a tag (seq 2) while a pull-down
	 * (seq 1) is pending means the pull-down's response is ignored.
	 */
	private volatile int requestSeq = 0;
	List<WendaEntity.Content> wendaList = new ArrayList<>();
	private List<HotWordEntity> hotWords = new ArrayList<>();
	//选中的热词信息
	private String hotWordName = "";
	/**
	 * Empty until a hot-word tag is tapped, so requests start with no category filter; sent with
	 * every list request.
	 */
	private String hotWordId = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_wen_da);
		initViews();
		loadHotWords();
	}

	private void initViews() {
		hotWordLayout = (FlowLayout) findViewById(R.id.flowLayout);
		searchInput = (EditText) findViewById(R.id.etSearch);
		dataErrorView = ((CustomView) findViewById(R.id.data_error));
		dataErrorView.setLoadStateLinstener(this);
		refreshView = (PullToRefreshRecyclerView) findViewById(R.id.pull_refresh_recycler);
		recyclerView = refreshView.getRefreshableView();
		refreshView.setOnRefreshListener(this);
		recyclerView.setLayoutManager(new LinearLayoutManager(this));
		recyclerView.setHasFixedSize(true);
		// onCreate calls only loadHotWords, so the first list page relies on this refreshing state
		// reaching onPullDownToRefresh.
		refreshView.setRefreshing();
		searchInput.setImeOptions(EditorInfo.IME_ACTION_SEARCH);
		searchInput.setInputType(InputType.TYPE_CLASS_TEXT);
		searchInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId,
					KeyEvent event) {
				if (actionId == EditorInfo.IME_ACTION_SEARCH) {
					// Blank input only shows a toast; this check uses the untrimmed text while the
					// request sends the trimmed text.
					if (StringUtils.isEmpty(searchInput.getText().toString())) {
						Toast.makeText(getApplicationContext(), "请输入关键字搜索", Toast.LENGTH_LONG).show();
					} else {
						InputMethodManager imm = (InputMethodManager) searchInput.getContext().getSystemService(INPUT_METHOD_SERVICE);
						imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
						// A new search restarts at page 1 so bindData clears the old results
						// instead of appending.
						pageNum = 1;
						loadWenda(true);
					}
					return true;
				}
				return false;
			}
		});
		ImageView titleRightIcon = (ImageView) findViewById(R.id.title_right_iv2);
		titleRightIcon.setVisibility(View.VISIBLE);
		titleRightIcon.setImageResource(R.drawable.ic_op_guide);
		titleRightIcon.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				SimpleAlertDialog.showVideoGuide(self(), false, "question_collect");
			}
		});
		// The flag is written before the guide is shown, so the guide opens by itself only on the
		// first visit; the title icon reopens it at any time.
		if(SharedPreferencesUtil.getBoolean2(getApplicationContext(), "operate_problem", false)==false){
			SharedPreferencesUtil.putBoolean(getApplicationContext(), "operate_problem", true);
			SimpleAlertDialog.showVideoGuide(self(), true, "question_collect");
		}
	}

	private void loadHotWords() {
		InfoApiClient.getInstance().getAskTypes(this, new ApiClient.ResultCallback() {
			@Override
			public void onSuccess(int statusCode, String hint, Object content) {
				AskTypeEntity entity = (AskTypeEntity) content;
				// Each category becomes a HotWordEntity with its style name as the label and its
				// style id as the filter id.
				for (AskTypeEntity.Content askType : entity.getContent()) {
					HotWordEntity hotWord = new HotWordEntity();
					hotWord.hotWordName = askType.getStyleName();
					hotWord.hotWordId = askType.getStyleId();
					hotWords.add(hotWord);
				}
				showHotWords(hotWords);
			}

			@Override
			public void onFailure(int statusCode, String hint, Object content) {
				showToast(hint);
			}

			@Override
			public void onError() {
				showToast(R.string.net_error);
			}
		});
	}

	@Override
	public void onRetry() {
		// Retrying from the error view goes through the same refresh path as a pull-down.
		refreshView.setRefreshing();
	}

	private void loadWenda(boolean fromUser) {
		loading = true;
		final int seq = ++requestSeq;
		// The search box is read at send time, so a tag tap also applies whatever text is
		// currently typed.
		InfoApiClient.getInstance().getFaqConsultList(this,hotWordId, pageNum, searchInput.getText().toString().trim(), fromUser, new ApiClient.ResultCallback() {
			@Override
			public void onSuccess(int statusCode, String hint, Object content) {
				if (seq != requestSeq) return;
				WendaEntity.Data data = ((WendaEntity) content).getData();
				bindData(data);
				finishRefresh();
			}

			@Override
			public void onFailure(int statusCode, String hint, Object content) {
				if (seq != requestSeq) return;
				// Undoes the pull-up increment so the next pull-up asks for the same page again,
				// e.g. page 3 fails and pageNum returns to 2; page 1 is left as is.
				if (pageNum > 1) pageNum--;
				finishRefresh();
				showEmptyHint(getResources().getString(R.string.no_data));
			}

			@Override
			public void onError() {
				if (seq != requestSeq) return;
				if (pageNum > 1) pageNum--;
				finishRefresh();
				showEmptyHint(getResources().getString(R.string.error_hint));
			}
		});
	}

	private void finishRefresh() {
		// Cleared before posting, so a pull can start again as soon as the callback returns.
		loading = false;
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				refreshView.onRefreshComplete();
				// Pull-up is enabled only while bindData found pages beyond the current one; after
				// a failure hasMore keeps its previous value.
				if (hasMore) {
					refreshView.setMode(PullToRefreshBase.Mode.BOTH);
				} else {
					refreshView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
				}
			}
		});
	}

	private void showEmptyHint(final String hint) {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// A non-empty list keeps showing its rows even when a later page fails, so the
				// hint appears only when nothing is loaded.
				if (wendaList.size() > 0) {
					dataErrorView.setLoadState(0);
				} else {
					dataErrorView.setEmptyText(hint);
					dataErrorView.setLoadState(2);
				}
			}
		});
	}

	private void bindData(WendaEntity.Data data) {
		// totalPage is taken only from the first page's response and reused for later pages;
		// clearing here makes a refresh or a new search replace the list.
		if (pageNum == 1) {
			totalPage = data.getTotalPage();
			wendaList.clear();
		}
		// Example: totalPage 4 with pageNum 3 gives true, with pageNum 4 gives false, which
		// finishRefresh turns into start-only pulling.
		hasMore = (totalPage > pageNum);
		// A null page list adds nothing but still updates the hint and the adapter.
		if (data.getList() != null)
			wendaList.addAll(data.getList());
		showEmptyHint(getResources().getString(R.string.no_data));
		refreshAdapter();
	}

	void refreshAdapter() {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// The adapter is built once around wendaList itself, so later pages only need a
				// keyword update and notifyDataSetChanged.
				if (adapter == null) {
					adapter = new WenDaAdapter(WenDaActivity.this, wendaList);
					adapter.setKeyword(searchInput.getText().toString().trim());
					recyclerView.setAdapter(adapter);
				} else {
					adapter.setKeyword(searchInput.getText().toString().trim());
					adapter.notifyDataSetChanged();
				}
			}
		});
	}

	private void showHotWords(final List<HotWordEntity> hotWordList) {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// Clearing first keeps each child's position equal to its list index, which
				// highlightHotWord relies on.
				hotWordLayout.removeAllViews();
				if (hotWordList.size() > 0) {
					hotWordLayout.setVisibility(View.VISIBLE);
				} else {
					hotWordLayout.setVisibility(View.GONE);
				}
				for (final HotWordEntity hotWord : hotWordList) {
					TextView key = (TextView) LayoutInflater.from(WenDaActivity.this).inflate(R.layout.view_searchkey_item, hotWordLayout, false);
					key.setText(hotWord.hotWordName);
					hotWordLayout.addView(key);
					final int index = hotWordList.indexOf(hotWord);
					key.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							// Selecting a tag switches the filter and restarts at page 1; the
							// search text stays in effect.
							highlightHotWord(index);
							hotWordName = hotWord.hotWordName;
							hotWordId = hotWord.hotWordId;
							pageNum = 1;
							loadWenda(true);
						}
					});
				}
			}
		});
	}

	private void highlightHotWord(int index) {
		TextView textView;
		// Only the tapped tag gets the red colour and the selected state; every other tag is
		// reset.
		for (int i = 0; i < hotWordLayout.getChildCount(); i++) {
			View view = hotWordLayout.getChildAt(i);
			if (view instanceof TextView) {
				textView = (TextView) view;
				textView.setTextColor(
						getResources().getColor(i == index ? R.color.red_color : R.color.head_color));
				textView.setSelected(i == index ? true : false);
			}
		}
	}

	@Override
	public void onPullDownToRefresh(PullToRefreshBase refreshView) {
		// A pull that arrives while a request is running is ignored, and pageNum is left
		// unchanged.
		if (!loading) {
			pageNum = 1;
			loadWenda(false);
		}
	}

	@Override
	public void onPullUpToRefresh(PullToRefreshBase refreshView) {
		if (!loading) {
			// Advances before loading; loadWenda's failure callbacks step back if this page fails.
			pageNum = pageNum + 1;
			loadWenda(false);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only an OK result with request code 1 triggers a reload.
		if(resultCode==RESULT_OK){
			switch (requestCode) {
				// Reloads from page 1 so the list is replaced rather than appended to.
				case 1:
					pageNum = 1;
					loadWenda(true);
					break;
			}
		}
	}
}
