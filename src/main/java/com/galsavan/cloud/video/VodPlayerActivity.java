/*
 * Plays one evidence recording made of several video clips, one after another, in a full-window
 * player with standard controls. onCreate collects the clip URLs and starts clip 0. play stores
 * the index in current, and each completion moves to the next clip until the list ends. onDestroy
 * stops playback.
 */
package com.galsavan.cloud.video;

import android.graphics.Color;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.view.Gravity;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.MediaController;
import android.widget.VideoView;

import com.galsavan.cloud.act.Enotary;
import com.galsavan.cloud.base.BaseActivity2;
import com.galsavan.cloud.util.DialogUtil;

import java.util.ArrayList;

/**
 * 录像证据点播：按顺序播放手机录像的各段视频。
 * The clips come as the extra Enotary.INTENT_FOR_PLAY_URL_LIST, or one clip as
 * Enotary.INTENT_FOR_PLAY_URL.
 */
public class VodPlayerActivity extends BaseActivity2 implements MediaPlayer.OnCompletionListener {

    private VideoView videoView;
    private ArrayList<String> playUrls;
    /**
     * Index into playUrls of the clip playing now; onCompletion uses it to pick the next clip.
     */
    private int current;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Keeps the screen awake for as long as this window is showing.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON,
                WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        // The list extra wins. The single URL is read only when no list was sent, and if that is
        // absent too the list stays empty.
        playUrls = getIntent().getStringArrayListExtra(Enotary.INTENT_FOR_PLAY_URL_LIST);
        if (playUrls == null) {
            playUrls = new ArrayList<>();
            String playUrl = getIntent().getStringExtra(Enotary.INTENT_FOR_PLAY_URL);
            if (playUrl != null) {
                playUrls.add(playUrl);
            }
        }
        if (playUrls.isEmpty()) {
            DialogUtil.showToast(this, "证据播放地址空，无法播放");
            // Returning before the views exist leaves videoView null, which is why onDestroy
            // checks for it.
            finish();
            return;
        }

        FrameLayout root = new FrameLayout(this);
        root.setBackgroundColor(Color.BLACK);
        videoView = new VideoView(this);
        // The video takes the full width at its natural height, centred on the black background.
        root.addView(videoView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        setContentView(root);

        videoView.setMediaController(new MediaController(this));
        videoView.setOnCompletionListener(this);
        play(0);
    }

    private void play(int index) {
        current = index;
        videoView.setVideoURI(Uri.parse(playUrls.get(index)));
        videoView.start();
    }

    /**
     * Goes on with the next clip; after the last one the screen stays on its final frame.
     */
    @Override
    public void onCompletion(MediaPlayer mp) {
        if (current + 1 < playUrls.size()) {
            play(current + 1);
        }
    }

    @Override
    protected void onDestroy() {
        if (videoView != null) {
            videoView.stopPlayback();
        }
        super.onDestroy();
    }
}
