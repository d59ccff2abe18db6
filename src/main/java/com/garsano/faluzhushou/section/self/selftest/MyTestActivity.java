/*
 * Shows the user's exam records in a pull-to-refresh list with two tabs that set a tested-mode
 * flag. Switching tabs marks the selected tab, stores the flag and starts a refresh. Only the
 * refresh callbacks call loadTests, which asks the server for papers in the current mode. Results
 * refill the list behind a single adapter, which is built on first use and afterwards told whether
 * to show scores. Failures show a message and, when the list is empty, an empty state. A retry
 * from that view, or a result OK for request code 1, refreshes again.
 */
package com.garsano.faluzhushou.section.self.selftest;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.garsano.faluzhushou.R;
import com.garsano.faluzhushou.general.base.ApiClient;
import com.garsano.faluzhushou.general.base.BaseActivityNoSwipe;
import com.garsano.faluzhushou.general.widget.CustomView;
import com.garsano.faluzhushou.general.widget.pulltorefresh.PullToRefreshBase;
import com.garsano.faluzhushou.general.widget.pulltorefresh.PullToRefreshRecyclerView;
import com.garsano.faluzhushou.section.entity.TestListEntity;
import com.garsano.faluzhushou.section.info.adapter.TestListAdapter;
import com.garsano.faluzhushou.section.info.api.InfoApiClient;

import java.util.ArrayList;
import java.util.List;

public class MyTestActivity extends BaseActivityNoSwipe implements CustomView.LoadStateListener, PullToRefreshBase.OnRefreshListener2<RecyclerView> {
	
	
	private TextView noTestText;
	private TextView testedText;
	private CustomView dataErrorView;
	private PullToRefreshRecyclerView refreshLayout;
	private RecyclerView recyclerView;
	/**
	 * False selects the no-test tab and true the tested tab; each load and each adapter update
	 * reads it.
	 */
	private boolean isTestedMode;
	
	/**
	 * The adapter is built with this list object, so updates clear and refill it in place before
	 * notifying.
	 */
	List<TestListEntity.Content> testList = new ArrayList<>();
	TestListAdapter adapter;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_my_test);
		initViews();
		initData();
	}
	
	private void initViews() {
		((TextView) findViewById(R.id.title_name)).setText("考试记录");
		dataErrorView = (CustomView) findViewById(R.id.data_error);
		dataErrorView.setLoadStateLinstener(this);
		noTestText = (TextView) findViewById(R.id.no_test);
		testedText = (TextView) findViewById(R.id.tested);
		refreshLayout = (PullToRefreshRecyclerView) findViewById(R.id.pull_refresh_recycler);
		recyclerView = refreshLayout.getRefreshableView();
		refreshLayout.setOnRefreshListener(this);
		LinearLayoutManager layoutManager = new LinearLayoutManager(this);
		recyclerView.setLayoutManager(layoutManager);
		recyclerView.setHasFixedSize(true);
		
		
		noTestText.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Tapping the tab that is already selected does nothing, so it does not start a
				// second load.
				if (!isTestedMode) {
					return;
				}
				switchMode(false);
			}
		});
		
		testedText.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (isTestedMode) {
					return;
				}
				switchMode(true);
			}
		});
		// Starts on the no-test tab; this refresh is what starts the first load, so initData has
		// nothing to do.
		switchMode(false);
		
	}
	
	private void switchMode(boolean isTestedMode) {
		noTestText.setSelected(!isTestedMode);
		testedText.setSelected(isTestedMode);
		this.isTestedMode = isTestedMode;
		// The list is not cleared first, so the previous tab's rows stay visible until the new
		// result arrives.
		refreshLayout.setRefreshing();
	}
	
	private void loadTests() {
		
		// UI work in these callbacks goes through runOnUiThread helpers, so it does not depend on
		// which thread the client calls back on.
		InfoApiClient.getInstance().getTestedExamPapers(this, isTestedMode, new ApiClient.ResultCallback() {
			@Override
			public void onSuccess(int code, String msg, Object data) {
				hideRefreshing();
				TestListEntity testListEntity = (TestListEntity) data;
				List<TestListEntity.Content> content = testListEntity.getContent();
				updateTests(content);
			}
			
			@Override
			public void onFailure(int code, String msg, Object data) {
				hideRefreshing();
				showToast(msg);
				showEmptyState(getResources().getString(R.string.no_data));
			}
			
			@Override
			public void onError() {
				hideRefreshing();
				showToast(R.string.net_error);
				showEmptyState(getResources().getString(R.string.error_hint));
			}
		});
		
	}
	
	private void hideRefreshing() {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				refreshLayout.onRefreshComplete();
			}
		});
	}
	
	
	/**
	 * If the list already has rows, the view is set to state 0 and the text is ignored, so old
	 * rows stay visible after a failed reload. Only an empty list gets the text with state 2.
	 */
	private void showEmptyState(final String text) {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if (testList.size() > 0) {
					dataErrorView.setLoadState(0);
				} else {
					dataErrorView.setEmptyText(text);
					dataErrorView.setLoadState(2);
				}
			}
		});
	}
	
	private void updateTests(List<TestListEntity.Content> data) {
		// After a successful load only pull-down refresh is left enabled.
		refreshLayout.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
		testList.clear();
		testList.addAll(data);
		
		// Passing the no-data text means an empty successful result shows the same empty state as
		// a server failure.
		showEmptyState(getResources().getString(R.string.no_data));
		
		refreshAdapter();
	}
	
	void refreshAdapter() {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// The adapter is built once; later loads reuse it, update the score flag for the
				// current mode and notify it of the change.
				if (adapter == null) {
					adapter = new TestListAdapter(MyTestActivity.this, testList);
					// Request code 1 matches the check in onActivityResult, which reloads on
					// return.
					adapter.setRequestCode(1);
					adapter.setShowScore(isTestedMode);
					recyclerView.setAdapter(adapter);
				} else {
					adapter.setShowScore(isTestedMode);
					adapter.notifyDataSetChanged();
				}
			}
		});
	}
	
	
	@Override
	public void onPullDownToRefresh(PullToRefreshBase refreshView) {
		loadTests();
	}
	
	@Override
	public void onPullUpToRefresh(PullToRefreshBase refreshView) {
		// Pull-up runs the same full reload as pull-down, with no paging.
		loadTests();
	}
	
	@Override
	public void onRetry() {
		refreshLayout.setRefreshing();
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// A result OK from a screen started with request code 1 reloads the current tab.
		if (requestCode == 1 && resultCode == RESULT_OK) {
			refreshLayout.setRefreshing();
		}
	}
	
	private void initData() {
	}
	
}
