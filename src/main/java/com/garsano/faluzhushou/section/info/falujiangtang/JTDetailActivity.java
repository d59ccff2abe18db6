/*
 * Shows the details of one video, fetched by the id the intent carries, and lets the user play it,
 * favorite or unfavorite it, and queue it for download. initViews reads the intent and wires the
 * buttons. loadVideoDetail then fills the views and builds localVideo, which both the play and
 * download buttons depend on. The favorite field mirrors the server's state: it decides whether a
 * tap adds or cancels, and it is posted on EventBus as an ItemState when the user leaves by the
 * back key or the left title button. The screen registers with EventBus in initViews and
 * unregisters in onDestroy.
 */
package com.garsano.faluzhushou.section.info.falujiangtang;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Environment;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.garsano.faluzhushou.App;
import com.garsano.faluzhushou.R;
import com.garsano.faluzhushou.general.base.ApiClient;
import com.garsano.faluzhushou.general.base.BaseActivityNoSwipe;
import com.garsano.faluzhushou.general.utils.ImageLoader;
import com.garsano.faluzhushou.general.utils.StatusBarUtils;
import com.garsano.faluzhushou.general.widget.CircleImageView;
import com.garsano.faluzhushou.general.widget.CustomView;
import com.garsano.faluzhushou.general.widget.pulltorefresh.PullToRefreshBase;
import com.garsano.faluzhushou.section.VideoActivity;
import com.garsano.faluzhushou.section.event.ItemState;
import com.garsano.faluzhushou.section.event.LinkInfo;
import com.garsano.faluzhushou.section.event.ThumbEvent;
import com.garsano.faluzhushou.section.entity.LocalVideoBean;
import com.garsano.faluzhushou.section.entity.VideoDetailEntity;
import com.garsano.faluzhushou.section.info.api.InfoApiClient;
import com.garsano.faluzhushou.section.self.VideoCacheActivity;

import de.greenrobot.event.EventBus;

import java.io.File;

/**
 * video detail page
 */

public class JTDetailActivity extends BaseActivityNoSwipe implements CustomView.LoadStateListener, PullToRefreshBase.OnRefreshListener2 {

	private ImageView playBg;
	private ImageView playBtn;
	private CircleImageView headImage;
	private TextView headTitle;
	private TextView askTitle;
	private TextView playNum;
	private EditText contentEdit;
	private TextView sendText;
	private ImageView collectIcon;
	private RelativeLayout titleLayout;

	private String videoId;
	private String sourceType = "1";
	/**
	 * Stays null until the detail request succeeds, so the play and download handlers check it
	 * before use.
	 */
	private LocalVideoBean localVideo;
	String videoUrl = "http://clips.vorwaerts-gmbh.de/big_buck_bunny.mp4";

	/**
	 * toggleFavorite treats 0 as not favorited and any other value as favorited, but
	 * finishWithResult reports enabled only when the value is exactly 1.
	 */
	private int favorite =0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_j_t_detail);
		initViews();
		loadVideoDetail();
	}

	@Override
	protected void initHeadColor() {
		StatusBarUtils.setTranslucentStatus(this);
	}

	private void initViews() {
		// The guard avoids registering twice, which EventBus rejects.
		if (!EventBus.getDefault().isRegistered(this)) {
			EventBus.getDefault().register(this);
		}
		videoId = getIntent().getStringExtra("videoId");
		// This replaces the field's default with the caller's address, and it is null if the extra
		// is absent.
		videoUrl = getIntent().getStringExtra("videoUrl");
		titleLayout = (RelativeLayout) findViewById(R.id.rl_video_title);
		playBtn = (ImageView) findViewById(R.id.play_btn); //播放按钮
		headImage = (CircleImageView) findViewById(R.id.img_head_bg); //头像
		collectIcon = (ImageView) findViewById(R.id.iv_video_collect); //收藏
		contentEdit = (EditText) findViewById(R.id.etContent);
		sendText = (TextView) findViewById(R.id.tv_send);
		headTitle = (TextView) findViewById(R.id.tv_head_title);
		askTitle = (TextView) findViewById(R.id.tv_ask_title);
		playNum = (TextView) findViewById(R.id.tv_paly_num);
		((CustomView) findViewById(R.id.data_error)).setVisibility(View.INVISIBLE);
		playBg = (ImageView) findViewById(R.id.play_bg);

		// All four buttons dispatch through the same switch on the view id, so a new button needs
		// a case there as well.
		playBtn.setOnClickListener(new ControlClickListener());
		collectIcon.setOnClickListener(new ControlClickListener());
		sendText.setOnClickListener(new ControlClickListener());
		findViewById(R.id.download).setOnClickListener(new ControlClickListener());
	}
	private void loadVideoDetail() {
		InfoApiClient.getInstance().getVideoDetail(this, videoId, new ApiClient.ResultCallback() {
			@Override public void onSuccess(int code, String msg, Object data) {
				// The callback may arrive off the UI thread, so only the unpacking happens here
				// and all view work is posted through runOnUiThread.
				final VideoDetailEntity.Content content = ((VideoDetailEntity) data).getContent();
				runOnUiThread(new Runnable() {
					@Override public void run() {
						localVideo = new LocalVideoBean();
						localVideo.img = content.getCoverPic();
						localVideo.setVideo(content.getVideo(),content.getId());
						localVideo.title = content.getTitle();
						// This stamps the time the detail loaded, not the time a download starts.
						localVideo.time = System.currentTimeMillis();
						headTitle.setText(content.getAddUser());
						askTitle.setText(content.getTitle());
						// Concatenating with an empty string makes the count a String, because
						// setText with an int would be read as a resource id.
						playNum.setText(""+content.getPlayCount());
						favorite = content.getIsFavorite();
						// The play button reads this field, so before this point playback uses the
						// address the list passed.
						videoUrl = content.getVideo();
						ImageLoader.getInstance().loadImage(JTDetailActivity.this, content.getCoverPic(), playBg, 2);
						ImageLoader.getInstance().loadImage(JTDetailActivity.this, content.getAddUserPic(), headImage, 0);
						playBg.setVisibility(View.VISIBLE);
						// The icon follows the server's value: 0 gives the unselected drawable and
						// anything else gives the selected one.
						if (content.getIsFavorite() == 0) {
							collectIcon.setBackgroundResource(R.drawable.ic_video_play_n);
						} else {
							collectIcon.setBackgroundResource(R.drawable.ic_video_play_p);
						}
						titleLayout.setVisibility(View.VISIBLE);
					}
				});
			}

			@Override public void onFailure(int code, String msg, Object data) {
				showToast(msg);
			}

			@Override public void onError() {
				showToast(R.string.net_error);
			}
		});
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (EventBus.getDefault().isRegistered(this)) {
			EventBus.getDefault().unregister(this);
		}
	}

	@Override
	public void onConfigurationChanged(Configuration conf) {
		super.onConfigurationChanged(conf);
		if (conf.orientation == Configuration.ORIENTATION_LANDSCAPE) {
			collectIcon.setVisibility(View.GONE);
		} else {
			collectIcon.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * The request is chosen from the cached flag. The flag and the icon change only in the success
	 * callbacks, so a failed or errored request leaves both as they were.
	 */
	private void toggleFavorite() {
		if (favorite == 0) {
			InfoApiClient.getInstance().addFavorite(this, videoId,"2", new ApiClient.ResultCallback() {
				@Override
				public void onSuccess(int code, String msg, Object data) {
					// The flag is updated on the callback thread, and only the drawable change is
					// posted to the UI thread.
					favorite = 1;
					showToast("收藏成功");
					runOnUiThread(new Runnable() {
						@Override public void run() {
							collectIcon.setBackgroundResource(R.drawable.ic_video_play_p);
						}
					});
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
		} else {
			InfoApiClient.getInstance().cancelFavorite(this, videoId, new ApiClient.ResultCallback() {
				@Override
				public void onSuccess(int code, String msg, Object data) {
					favorite = 0;
					showToast("取消收藏成功");
					runOnUiThread(new Runnable() {
						@Override public void run() {
							collectIcon.setBackgroundResource(R.drawable.ic_video_play_n);
						}
					});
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
	}

	@Override
	public void onPullDownToRefresh(PullToRefreshBase refreshView) {
		reload();
	}

	@Override
	public void onPullUpToRefresh(PullToRefreshBase refreshView) {
		reload();
	}


	/**
	 * Returning true consumes the back key, so the default finish is skipped and finishWithResult
	 * posts the state before closing.
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finishWithResult();
			return true;
		}

		return super.onKeyDown(keyCode, event);
	}

	private void finishWithResult() {
		ItemState status = new ItemState();
		// Listeners can match the event to their item through the label, which carries videoId.
		status.setEnabled(favorite == 1);
		status.setLabel(videoId);
		status.setPosition(4);
		EventBus.getDefault().post(status);
		this.finish();
	}


	@Override
	public void onClickLeft(View view) {
		finishWithResult();
	}

	@Override public void onRetry() {
	}

	private void reload(){
	}
	public void onEventMainThread(ThumbEvent event) {
	}
	public void onEventMainThread(LinkInfo event) {

	}
	private class ControlClickListener implements View.OnClickListener {

		@Override
		public void onClick(View view) {

			switch (view.getId()) {
				case R.id.play_btn: // 播放按钮
					// It starts from the remote address and switches to a downloaded copy when a
					// file named by localVideo.getLocalName() exists in the app's folder under
					// external storage.
					String playUrl = videoUrl;
					if (localVideo != null) {
						File dir = new File(Environment.getExternalStorageDirectory(), getString(R.string.xmfczc_video_sdcard));
						File videoFile = new File(dir, localVideo.getLocalName());
						if (videoFile.exists()) {
							playUrl = videoFile.getAbsolutePath();
						}
					}
					VideoActivity.start(self(), playUrl, askTitle.getText().toString());
					break;
				case R.id.iv_video_collect: // 收藏按钮
					toggleFavorite();
					break;
				case R.id.download: // 下载按钮
					// Before the details load, a tap does nothing. Afterwards it stores the video
					// in the app database and opens the cache screen.
					if (localVideo != null) {
						App.getDatabase().addVideos(new LocalVideoBean[]{localVideo});
						startActivity(new Intent(JTDetailActivity.this, VideoCacheActivity.class));
					}
					break;
				default:
					break;
			}
		}
	}
}
