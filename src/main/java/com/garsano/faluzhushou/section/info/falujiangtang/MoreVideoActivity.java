/*
 * Shows a paged list of recommended videos with pull-to-refresh, and a title button that opens
 * JiangTangActivity. Pulling down sets page to 1 and pulling up advances it; both call
 * requestVideos, which sets the loading flag. On success, results go to appendVideos. On failure,
 * the page is stepped back. Every outcome ends in finishLoading, which clears the flag and enables
 * or disables pull-up from hasMore. Event-bus LinkInfo events with key "1" raise the review count
 * of the matching listed video and redraw the list.
 */
package com.garsano.faluzhushou.section.info.falujiangtang;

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
import com.garsano.faluzhushou.section.entity.VideoItemEntity;
import com.garsano.faluzhushou.section.event.LinkInfo;
import com.garsano.faluzhushou.section.info.adapter.VideoAdapter;
import com.garsano.faluzhushou.section.info.api.InfoApiClient;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

public class MoreVideoActivity extends BaseActivityNoSwipe implements CustomView.LoadStateListener,
		PullToRefreshBase.OnRefreshListener2{

	private TextView titleRightText;
	private PullToRefreshRecyclerView pullRefreshView;
	private RecyclerView recyclerView;
	VideoAdapter videoAdapter;
	private CustomView dataErrorView;

	/**
	 * Current page, starting at 1; pull-down resets it, pull-up increments it before the request,
	 * and a failed request steps it back.
	 */
	private int page = 1;
	/**
	 * Set in requestVideos and cleared in finishLoading, so pulls that arrive while a request is
	 * running are ignored.
	 */
	private boolean loading = false;
	private boolean hasMore = true;

	/**
	 * Cleared and appended in place, never reassigned; the adapter is created once with this same
	 * list.
	 */
	List<VideoItemEntity.Content> videoList = new ArrayList<>();
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_more_video);

		initViews();
		initData();
	}
	private void initViews() {
		// The check avoids registering twice if the view setup runs again.
		if (!EventBus.getDefault().isRegistered(this)) {
			EventBus.getDefault().register(this);
		}
		((TextView) findViewById(R.id.title_name)).setText("重点推荐");

		dataErrorView = (CustomView)findViewById(R.id.data_error);
		dataErrorView.setLoadStateLinstener(this);

		titleRightText = (TextView)findViewById(R.id.title_right_tv);
		titleRightText.setVisibility(View.VISIBLE);
		titleRightText.setText("法治讲堂");
		titleRightText.setTextColor(getResources().getColor(R.color.white));
		titleRightText.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				Intent intent = new Intent(getApplicationContext(),JiangTangActivity.class);
				startActivity(intent);
			}
		});
		pullRefreshView = (PullToRefreshRecyclerView) findViewById(R.id.pull_refresh_recycler);
		recyclerView = pullRefreshView.getRefreshableView();
		pullRefreshView.setOnRefreshListener(this);
		recyclerView.setLayoutManager(new LinearLayoutManager(this));
		recyclerView.setHasFixedSize(true);
		// initData does nothing, so the first load depends on this programmatic refresh start.
		pullRefreshView.setRefreshing();
	}

	private void initData() {

	}

	private void requestVideos() {
		loading = true;
		// The result handlers do UI work only through helpers that use runOnUiThread.
		InfoApiClient.getInstance().getRecommendedVideos(this, page, "1", new ApiClient.ResultCallback(){
			@Override
			public void onSuccess(int statusCode, String message, Object data) {
				VideoItemEntity obj = (VideoItemEntity)data;
				List<VideoItemEntity.Content> videoEntities = obj.getContent();
				appendVideos(videoEntities);
				finishLoading();
			}
			@Override
			public void onFailure(int statusCode, String message, Object data) {
				// Stepping back means the next pull-up asks for the same page again; for example,
				// a failed page 3 leaves page at 2, and the next pull-up requests 3. Page 1 is
				// never decremented.
				if (page > 1) page--;
				finishLoading();
				showToast(message);
				showMessage(getResources().getString(R.string.no_data));
			}
			@Override
			public void onError() {
				if (page > 1) page--;
				finishLoading();
				showToast(R.string.net_error);
				showMessage(getResources().getString(R.string.error_hint));
			}
		});
	}

	private void finishLoading() {
		loading = false;
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				pullRefreshView.onRefreshComplete();
				// With no more pages only pull-from-start stays enabled, so pull-up cannot request
				// past the last page.
				if(!hasMore){
					pullRefreshView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
				}else{
					pullRefreshView.setMode(PullToRefreshBase.Mode.BOTH);
				}
			}
		});
	}

	private void showMessage(final String message) {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// With any item listed the error view gets state 0; only an empty list shows the
				// message with state 2.
				if (videoList.size() > 0) {
					dataErrorView.setLoadState(0);
				} else {
					dataErrorView.setEmptyText(message);
					dataErrorView.setLoadState(2);
				}
			}
		});
	}

	private void appendVideos(List<VideoItemEntity.Content> videoEntities){
		// Page 1 replaces the whole list and later pages append to it.
		if(page == 1){
			videoList.clear();
		}
		// Null content counts as the last page. A page of 15 items keeps pull-up enabled, and a
		// page of 9 items disables it.
		if (videoEntities != null) {
			// a full page of 15 means more pages may follow
			hasMore = (videoEntities.size() >= 15) ? true : false;
			videoList.addAll(videoEntities);
		} else {
			hasMore = false;
		}

		// This also runs on success, so an empty first page still shows the no-data text.
		showMessage(getResources().getString(R.string.no_data));
		refreshAdapter();
	}

	void refreshAdapter() {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// The adapter is built on the first result and only notified after that.
				if (videoAdapter == null) {
					videoAdapter = new VideoAdapter(MoreVideoActivity.this, videoList);
					videoAdapter.setTypeNameEnabled(true);
					recyclerView.setAdapter(videoAdapter);
				} else {
					videoAdapter.notifyDataSetChanged();
				}
			}
		});
	}

	@Override
	public void onPullDownToRefresh(PullToRefreshBase refreshView) {
		if (!loading) {
			page = 1;
			requestVideos();
		}
	}

	@Override
	public void onPullUpToRefresh(PullToRefreshBase refreshView) {
		if (!loading) {
			// The page is advanced before the request, which is why the failure handlers step it
			// back.
			page++;
			requestVideos();
		}
	}


	@Override
	public void onRetry() {
		// A retry goes through the same refresh path as a manual pull-down.
		pullRefreshView.setRefreshing();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		if(resultCode==RESULT_OK){
			switch (requestCode){
				case 1:
					// This reloads the current page without changing it.
					requestVideos();
					break;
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

	/**
	 * The event value is compared with video ids, and only the first match is updated. No match
	 * leaves the list untouched and does not redraw it.
	 */
	public void onEventMainThread(LinkInfo linkInfo) {
		if ("1".equals(linkInfo.getKey())) {
			for (VideoItemEntity.Content video : videoList) {
				if (video.getId().equals(linkInfo.getValue())) {
					video.setReviewCount(video.getReviewCount() + 1);
					refreshAdapter();
					return;
				}
			}
		}
	}
}
