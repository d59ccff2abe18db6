/*
 * Shows the user's push messages in a pull-to-refresh list, newest first, and keeps their read
 * state in step with the detail screen. A pull in either direction, or a retry, reloads the whole
 * list through loadNotes, guarded by the loading flag. On success it stores the unread count in
 * shared preferences, posts an empty TextHolder, replaces and sorts the list, then updates the
 * state view and the adapter. The activity is also registered on EventBus, so a TextHolder
 * carrying a note id marks that note as read.
 */
package com.garsano.faluzhushou.section.self.selfnote;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.widget.TextView;

import com.garsano.faluzhushou.R;
import com.garsano.faluzhushou.general.base.ApiClient.ResultCallback;
import com.garsano.faluzhushou.general.base.BaseActivityNoSwipe;
import com.garsano.faluzhushou.general.utils.SharedPreferencesUtil;
import com.garsano.faluzhushou.general.widget.CustomView;
import com.garsano.faluzhushou.general.widget.pulltorefresh.PullToRefreshBase;
import com.garsano.faluzhushou.general.widget.pulltorefresh.PullToRefreshRecyclerView;
import com.garsano.faluzhushou.section.entity.NoteEntity;
import com.garsano.faluzhushou.section.entity.NoteItemEntity;
import com.garsano.faluzhushou.section.event.TextHolder;
import com.garsano.faluzhushou.section.self.adapter.NoteAdapter;
import com.garsano.faluzhushou.section.self.api.SelfApiClient;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * 消息记录
 *
 */
public class NoteActivity extends BaseActivityNoSwipe implements CustomView.LoadStateListener, PullToRefreshBase.OnRefreshListener2{

	private CustomView stateView;
	private PullToRefreshRecyclerView refreshView;
	/**
	 * Guards against overlapping requests. It is set in loadNotes and cleared when the answer
	 * arrives (finishRefresh).
	 */
	private boolean loading = false;
	private RecyclerView recyclerView;
	
	/**
	 * This single list instance is handed to the adapter; setNotes clears and refills it rather
	 * than replacing it, so the adapter always sees the current data.
	 */
	List<NoteItemEntity.Content> notes  = new ArrayList<>();
	NoteAdapter adapter;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_note);
		// The check avoids registering twice, which EventBus rejects with an exception.
		if(!EventBus.getDefault().isRegistered(this)){
			EventBus.getDefault().register(this);
		}
		initViews();
		initData();
	}

	private void initViews() {
		((TextView)findViewById(R.id.title_name)).setText("消息记录");
		stateView = (CustomView) findViewById(R.id.data_error);
		stateView.setLoadStateLinstener(this);
		refreshView = (PullToRefreshRecyclerView) findViewById(R.id.pull_refresh_recycler);
		recyclerView = refreshView.getRefreshableView();
		refreshView.setOnRefreshListener(this);
		recyclerView.setLayoutManager(new LinearLayoutManager(this));
		recyclerView.setHasFixedSize(true);
		// Only the refresh callbacks call loadNotes, so the first load depends on this refreshing
		// state reaching the listener.
		refreshView.setRefreshing();
	}
	
	private void initData() {
	}
	
	private void loadNotes(){
		loading = true;
		SelfApiClient.getInstance().getNoteList(this, new ResultCallback() {
			
			@Override
			public void onSuccess(int statusCode, String msg, Object obj) {
				NoteEntity entity = (NoteEntity) obj;
				NoteItemEntity itemEntity = entity.getData();
				
				// The stored count uses the key the detail screen decrements; the empty TextHolder
				// posted next notifies subscribers, and this class's own handler ignores it
				// because its text is empty.
				SharedPreferencesUtil.putInt(getApplicationContext(), "push_msg_unread_count", Integer.valueOf(itemEntity.getNoReadCount()));
				EventBus.getDefault().post(new TextHolder());
				setNotes(itemEntity.getList());
				finishRefresh();
			}
			
			@Override
			public void onFailure(int statusCode, String msg, Object obj) {
				finishRefresh();
				showToast(msg);
				// A failure shows the no-data hint and a network error shows the error hint, in
				// both cases only when the list is empty.
				showEmptyState(getResources().getString(R.string.no_data));
			}
			
			@Override
			public void onError() {
				finishRefresh();
				showToast(R.string.net_error);
				showEmptyState(getResources().getString(R.string.error_hint));
			}
		});
	}
	
	
	private void finishRefresh(){
		// The flag is cleared at once, while the widget updates are posted to the main thread.
		loading = false;
		runOnUiThread(new Runnable() {
			
			@Override
			public void run() {
				refreshView.onRefreshComplete();
				// After every load the mode becomes pull-from-start, so only pull-down refresh is
				// offered from then on.
				refreshView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
			}
		});
	}
	
	/**
	 * The choice depends on the current list, so a failed refresh keeps earlier notes visible
	 * instead of showing the message.
	 */
	private void showEmptyState(final String tip) {
		runOnUiThread(new Runnable() {
			
			@Override
			public void run() {
				// 0 when there are notes, 2 shows the empty text
				if(notes.size()>0){
					stateView.setLoadState(0);
				}else{
					stateView.setEmptyText(tip);
					stateView.setLoadState(2);
				}
			}
		});
	}
	
	private void setNotes(List<NoteItemEntity.Content> noteList) {
		this.loading = false;
		this.notes.clear();
		notes.addAll(noteList);
		
		// Sorts by push time, newest first: with push times 200 and 100 the difference is 100 > 0,
		// so 200 comes first; returning only the sign avoids casting a long difference to int.
		Collections.sort(notes, new Comparator(){
			@Override
			public int compare(Object v1, Object v2) {
				return comparePushTime((NoteItemEntity.Content)v1,(NoteItemEntity.Content)v2);
			}

			public int comparePushTime(NoteItemEntity.Content note1,NoteItemEntity.Content note2){
				long diffTime = note1.getPushTime() - note2.getPushTime();
				if(diffTime > 0){
					return -1;
				}else if(diffTime == 0){
					return 0;
				}
				return 1;
			}
			
		});
		showEmptyState(getResources().getString(R.string.no_data));
		refreshAdapter();
	}

	/**
	 * The adapter is created once, on the first data, and bound to the shared list; later loads
	 * only notify it.
	 */
	void refreshAdapter(){
		runOnUiThread(new Runnable() {
			
			@Override
			public void run() {
				if(adapter == null){
					adapter = new NoteAdapter(NoteActivity.this, notes);
					recyclerView.setAdapter(adapter);
				}else{
					adapter.notifyDataSetChanged();
				}
			}
		});
	}
	
	
	@Override
	public void onPullDownToRefresh(PullToRefreshBase base) {
		// Both pull directions do the same full reload, and a pull made while a request is in
		// flight starts nothing.
		if(!loading){
			loadNotes();
		}
	}

	@Override
	public void onPullUpToRefresh(PullToRefreshBase base) {
		if(!loading){
			loadNotes();
		}
	}
	
	@Override
	public void onRetry() {
		// Retry re-enters the refreshing state and so goes through the same load path.
		refreshView.setRefreshing();
	}

	
	/**
	 * EventBus delivers TextHolder events here on the main thread; empty text is skipped,
	 * otherwise the first note with a matching id is marked read.
	 */
	public void onEventMainThread(TextHolder holder) {    
		if(!TextUtils.isEmpty(holder.getText())){
			for (NoteItemEntity.Content note : notes) {
				if(note.getId().equals(holder.getText())){
					note.setIsRead(1);
					adapter.notifyDataSetChanged();
					break;
				}
			}
		}
	}
	
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		if(EventBus.getDefault().isRegistered(this)){
			EventBus.getDefault().unregister(this);
		}
	}

}
