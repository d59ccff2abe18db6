/*
 * Lists lecture videos with a category strip, a sort popup and pull-to-refresh paging.
 * loadCategories fills a one-row grid. Tapping a category, choosing a sort row or pulling sets
 * page, categoryId and sortKey and then calls loadVideos. Results pass through updateVideos, which
 * replaces or appends to videoList and then refreshes the adapter and the empty hint. requestSeq
 * makes each response check that it still belongs to the latest request. ThumbEvents received over
 * EventBus bump the review count of the matching video.
 */
package com.garsano.faluzhushou.section.info.falujiangtang;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.garsano.faluzhushou.R;
import com.garsano.faluzhushou.general.base.ApiClient;
import com.garsano.faluzhushou.general.base.BaseActivityNoSwipe;
import com.garsano.faluzhushou.general.dialog.SimpleAlertDialog;
import com.garsano.faluzhushou.general.utils.AppUtils;
import com.garsano.faluzhushou.general.utils.SharedPreferencesUtil;
import com.garsano.faluzhushou.general.widget.CustomView;
import com.garsano.faluzhushou.general.widget.SimplePopView;
import com.garsano.faluzhushou.general.widget.pulltorefresh.PullToRefreshBase;
import com.garsano.faluzhushou.general.widget.pulltorefresh.PullToRefreshRecyclerView;
import com.garsano.faluzhushou.section.entity.CaseTypeEntity;
import com.garsano.faluzhushou.section.entity.VideoItemEntity;
import com.garsano.faluzhushou.section.event.ThumbEvent;
import com.garsano.faluzhushou.section.info.adapter.CaseTypeAdapter;
import com.garsano.faluzhushou.section.info.adapter.VideoAdapter;
import com.garsano.faluzhushou.section.info.adapter.VideoSortAdapter;
import com.garsano.faluzhushou.section.info.api.InfoApiClient;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

/**
 * 影视
 */
public class JiangTangActivity extends BaseActivityNoSwipe implements CustomView.LoadStateListener, PullToRefreshBase.OnRefreshListener2 {
	VideoAdapter videoAdapter;
	CaseTypeAdapter keywordAdapter;
	private PullToRefreshRecyclerView refreshLayout;
	private RecyclerView recyclerView;
	private CustomView dataErrorView;
	private GridView keywordGrid;
	private SimplePopView filterPop;

	private VideoSortAdapter sortAdapter;
	private ListView sortList;

	/**
	 * Pages are 1-based. Choosing a category or sort row, or pulling down, resets page to 1, and
	 * pulling up advances it.
	 */
	private int page = 1;
	/**
	 * Each loadVideos call takes the next number, and callbacks that carry an older number are
	 * dropped. Example: tap category A (seq 3) and then B (seq 4); A's response arrives with 3 ≠
	 * 4, so it cannot clear or append to B's list.
	 */
	private int requestSeq = 0;
	private int pageSize = 10;
	/**
	 * Stays -1 until a category is tapped, and is passed to the list request unchanged.
	 */
	private int categoryId =-1;
	List<VideoItemEntity.Content> videoList = new ArrayList<>();
	private List<CaseTypeEntity.Content> categories = new ArrayList<>();
	/**
	 * Starts null. Sort row 0 sets it to "playCount" and any other row sets it to "". Because
	 * "".equals(null) is false, the first pick of a non-zero row still reloads once; repeating
	 * that pick does not.
	 */
	private String sortKey;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_jiang_tang);
		initViews();
		loadCategories();
	}

	private void initViews() {
		if (!EventBus.getDefault().isRegistered(this)) {
			EventBus.getDefault().register(this);
		}
		((TextView) findViewById(R.id.title_name)).setText("法治讲堂");
		TextView sort = ((TextView) findViewById(R.id.title_right_tv));
		sort.setVisibility(View.VISIBLE);
		sort.setText("排序");
		sort.setTextColor(getResources().getColor(R.color.white));
		keywordGrid = (GridView) findViewById(R.id.ngv_alsf);
		dataErrorView = (CustomView) findViewById(R.id.data_error);
		dataErrorView.setLoadStateLinstener(this);

		refreshLayout = (PullToRefreshRecyclerView) findViewById(R.id.pull_refresh_recycler);
		recyclerView = refreshLayout.getRefreshableView();
		refreshLayout.setOnRefreshListener(this);

		//设置垂直布局
		recyclerView.setLayoutManager(new LinearLayoutManager(this));
		recyclerView .setHasFixedSize(true);
		refreshLayout.setRefreshing();

		filterPop = (SimplePopView) findViewById(R.id.llPop);
		sortList = (ListView) findViewById(R.id.lvDefault);
		filterPop.setDismissListener(null);
		keywordGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				keywordAdapter.selectedPosition = position;
				keywordAdapter.notifyDataSetChanged();
				// Integer.parseInt throws if the category value is not integer text.
				categoryId = Integer.parseInt(categories.get(position).getValue());
				page = 1;
				loadVideos(categoryId, true);
			}
		});
		sort.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				if (filterPop.getVisibility() == View.VISIBLE) {
					filterPop.hidePopup();
				} else {
					filterPop.showPopup();
				}
			}
		});
		sortList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
				filterPop.hidePopup();
				// Only row 0 maps to a named sort key, and every other row falls back to the
				// default order.
				String key = i == 0 ? "playCount" : "";
				if (!key.equals(sortKey)) {
					sortKey = key;
					sortAdapter.setSelectedPosition(i);
					sortAdapter.notifyDataSetChanged();
					page = 1;
					loadVideos(categoryId, true);
				}
			}
		});
		sortAdapter = new VideoSortAdapter(this);
		sortList.setAdapter(sortAdapter);

		ImageView rightView2 = (ImageView) findViewById(R.id.title_right_iv2);
		rightView2.setVisibility(View.VISIBLE);
		rightView2.setImageResource(R.drawable.ic_op_guide);
		rightView2.setOnClickListener(new View.OnClickListener() {
			@Override public void onClick(View view) {
				SimpleAlertDialog.showVideoGuide(self(), false, "law_forum");
			}
		});
		// The flag is written before the guide opens, so the guide appears automatically only on
		// the first visit, and the icon reopens it later.
		boolean isShow = SharedPreferencesUtil.getBoolean2(getApplicationContext(), "operate_rule_or_law", false);
		if (!isShow) {
			SharedPreferencesUtil.putBoolean(getApplicationContext(), "operate_rule_or_law", true);
			SimpleAlertDialog.showVideoGuide(self(), true, "law_forum");
		}
	}

	private void loadCategories() {
		InfoApiClient.getInstance().getCaseTypes(this, new ApiClient.ResultCallback() {
			@Override
			public void onSuccess(int code, String msg, Object data) {
				List<CaseTypeEntity.Content> list = ((CaseTypeEntity) data).getContent();
				showCategories(list);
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

	private void showCategories(List<CaseTypeEntity.Content> list) {
		// An empty category list hides the strip but still clears the stored categories.
		if (list.size() > 0) {
			keywordGrid.setVisibility(View.VISIBLE);
		} else {
			keywordGrid.setVisibility(View.GONE);
		}
		categories.clear();
		categories.addAll(list);
		refreshKeywordGrid();
	}
	/**
	 * One column per category keeps every item on a single row that scrolls sideways. Example: 4
	 * categories give a width of 4 × 173dp + 10dp = 702dp, converted to pixels. A 165dp column
	 * plus 8dp spacing equals the 173dp per item.
	 */
	private void refreshKeywordGrid() {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				//----判断gridview的列数
				int itemWidth = AppUtils.dpToPx(getApplicationContext(), 173.0);
				int gridviewWidth = itemWidth * categories.size();
				// A new adapter is built on every call, so any earlier selection highlight is
				// lost.
				keywordAdapter = new CaseTypeAdapter(JiangTangActivity.this, categories, R.layout.view_search_keywords_item);
				keywordGrid.setNumColumns(categories.size());
				LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(gridviewWidth
						+ AppUtils.dpToPx(getApplicationContext(), 10.0), ViewGroup.LayoutParams.WRAP_CONTENT);
				keywordGrid.setLayoutParams(params);
				keywordGrid.setColumnWidth(AppUtils.dpToPx(getApplicationContext(), 165.0));
				keywordGrid.setHorizontalSpacing(AppUtils.dpToPx(getApplicationContext(), 8.0));
				keywordGrid.setStretchMode(GridView.NO_STRETCH);
				keywordGrid.setAdapter(keywordAdapter);
			}
		});
	}
	@Override
	public void onRetry() {
		refreshLayout.setRefreshing();
	}


	private void loadVideos(int category, boolean showLoading) {
		final int seq = ++requestSeq;
		InfoApiClient.getInstance().getVideoList(this, sortKey, category, page, pageSize, showLoading, new ApiClient.ResultCallback() {
			@Override
			public void onSuccess(int code, String msg, Object data) {
				// A stale response returns before touching the refresh indicator or the list.
				if (seq != requestSeq) return;
				finishRefresh();
				final List<VideoItemEntity.Content> content = ((VideoItemEntity) data).getContent();
				updateVideos(content);
			}

			@Override
			public void onFailure(int code, String msg, Object data) {
				if (seq != requestSeq) return;
				finishRefresh();
				showToast(msg);
				// The hint appears only when videoList is empty, so a failed page load keeps the
				// items already shown.
				showEmptyHint(getResources().getString(R.string.no_data));
			}

			@Override
			public void onError() {
				if (seq != requestSeq) return;
				finishRefresh();
				showToast(R.string.net_error);
				showEmptyHint(getResources().getString(R.string.error_hint));
			}
		});
	}

	private void finishRefresh() {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				refreshLayout.onRefreshComplete();
				// Paging is turned off after every response. updateVideos posts after this, so it
				// can turn paging back on once a full page arrives.
				refreshLayout.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
			}
		});
	}

	private void showEmptyHint(final String hint) {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if (videoList.size() > 0) {
					dataErrorView.setLoadState(0);
				} else {
					dataErrorView.setEmptyText(hint);
					dataErrorView.setLoadState(2);
				}
			}
		});
	}
	private void updateVideos(final List<VideoItemEntity.Content> videos) {
		// Page 1 replaces the list and later pages append. Example: a second page of 10 items
		// grows the list from 10 to 20.
		if (page == 1) {
			videoList.clear();
		}
		videoList.addAll(videos);
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// A short page counts as the last one. Example: 7 < 10 leaves only pull-down
				// enabled.
				if (videos.size() < pageSize) {
					refreshLayout.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
				} else {
					refreshLayout.setMode(PullToRefreshBase.Mode.BOTH);
				}
			}
		});
		showEmptyHint(getResources().getString(R.string.no_data));
		refreshVideoList();
	}

	void refreshVideoList() {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// The adapter is created once and reused. Sticky items are enabled only while
				// sortKey is null or empty, which is the default order.
				if (videoAdapter == null) {
					videoAdapter = new VideoAdapter(JiangTangActivity.this, videoList);
					videoAdapter.setStickEnabled(TextUtils.isEmpty(sortKey));
					recyclerView.setAdapter(videoAdapter);
				} else {
					videoAdapter.setStickEnabled(TextUtils.isEmpty(sortKey));
					videoAdapter.notifyDataSetChanged();
				}
			}
		});
	}

	@Override
	public void onPullDownToRefresh(PullToRefreshBase refreshView) {
		page = 1;
		loadVideos(categoryId, false);
	}

	@Override
	public void onPullUpToRefresh(PullToRefreshBase refreshView) {
		// The page is advanced before the request, and the request uses the new value.
		page++;
		loadVideos(categoryId, false);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (EventBus.getDefault().isRegistered(this)) {
			EventBus.getDefault().unregister(this);
		}
	}

	public void onEventMainThread(ThumbEvent info) {
		//评论数量的变化
		if ("1".equals(info.getType())) {
			for (VideoItemEntity.Content video : videoList) {
				if (video.getId().equals(info.getCommentId())) {
					video.setReviewCount(video.getReviewCount() + 1);
					refreshVideoList();
					break;
				}
			}
		}
	}
}
