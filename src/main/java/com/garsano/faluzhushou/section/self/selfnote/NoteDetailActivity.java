/*
 * Shows one message's title, sender and content, fetched by the id passed in the "noteid" extra.
 * When the "isread" extra says the message was unread, a successful load decrements the stored
 * unread count and posts a TextHolder with the id, so the list screen can mark that note as read.
 */
package com.garsano.faluzhushou.section.self.selfnote;

import android.os.Bundle;
import android.widget.TextView;

import com.garsano.faluzhushou.R;
import com.garsano.faluzhushou.general.base.ApiClient.ResultCallback;
import com.garsano.faluzhushou.general.base.BaseActivityNoSwipe;
import com.garsano.faluzhushou.general.utils.SharedPreferencesUtil;
import com.garsano.faluzhushou.section.entity.NoteDetailEntity;
import com.garsano.faluzhushou.section.event.TextHolder;
import com.garsano.faluzhushou.section.self.api.SelfApiClient;

import de.greenrobot.event.EventBus;

/**
 * 消息详情
 */
public class NoteDetailActivity extends BaseActivityNoSwipe {
	
	private TextView contentView;
	private TextView pushUserView;
	private TextView titleView;
	private String noteId;
	/**
	 * This defaults to true, so an intent without the extra skips all unread bookkeeping.
	 */
	private boolean isRead = true;
	
	@Override
	protected void onCreate(Bundle savedInstanceState ){
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_note_detail);
		initViews();
		loadDetail();
	}

	private void initViews() {
		noteId = getIntent().getStringExtra("noteid");
		isRead = getIntent().getBooleanExtra("isread", true);
		((TextView)findViewById(R.id.title_name)).setText("消息详情");
		contentView = (TextView) findViewById(R.id.tv_content);
		pushUserView = (TextView) findViewById(R.id.tv_pushUser);
		titleView = (TextView) findViewById(R.id.tv_title);
	}

	private void loadDetail(){
		SelfApiClient.getInstance().getNoteDetail(this, noteId, new ResultCallback() {
			
			@Override
			public void onSuccess(int statusCode, String msg, Object obj) {
				NoteDetailEntity entity = (NoteDetailEntity) obj;
				final NoteDetailEntity.Content content = entity.getContent();
				runOnUiThread(new Runnable() {
					
					@Override
					public void run() {
						
						//更新消息记录标记
						if(!isRead){
							// The stored count drops by one on each successful load of a note
							// opened as unread, for example from 3 to 2.
							int unReadCount = SharedPreferencesUtil.getInt2(getApplicationContext(), "push_msg_unread_count"); 
							SharedPreferencesUtil.putInt(getApplicationContext(), "push_msg_unread_count", Integer.valueOf(unReadCount - 1));
							TextHolder holder = new TextHolder();
							holder.setText(noteId);
							// NoteActivity matches this id against its list and sets the note's
							// read flag to 1.
							EventBus.getDefault().post(holder);
						}
						
						contentView.setText(content.getContent());
						pushUserView.setText(content.getPushUser());
						titleView.setText(content.getTitle());
					}
				});
			}
			
			@Override
			public void onFailure(int statusCode, String msg, Object obj) {
				showToast(msg);
			}
			
			@Override
			public void onError() {
				showToast(R.string.net_error);
			}
		});
	}
}
