/*
 * Full-screen player screen for a single URL. start and startAudio pack the URL, the title and an
 * optional audio flag into an explicit intent. onCreate reads them back and begins playback at
 * once on a CustomeJzvdStd, and onPause releases every Jzvd player.
 */
package com.garsano.faluzhushou.section;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import cn.jzvd.Jzvd;

import com.jacky.log.Logger;
import com.garsano.faluzhushou.R;
import com.garsano.faluzhushou.general.base.BaseActivityNoSwipe;
import com.garsano.faluzhushou.general.widget.CustomeJzvdStd;

public class VideoActivity extends BaseActivityNoSwipe {
    CustomeJzvdStd player;

    /**
     * onCreate reads these extras back under the same keys, url and title. With no mp3 extra the
     * player keeps its video style.
     */
    public static void start(Context context, String url, String title) {
        Intent intent = new Intent();
        intent.setClass(context, VideoActivity.class);
        intent.putExtra("url", url);
        intent.putExtra("title", title);
        context.startActivity(intent);
    }

    /**
     * Same as start, plus mp3 set to true, which makes onCreate switch the player to its disk
     * style before setUp.
     */
    public static void startAudio(Context context, String url, String title) {
        Intent intent = new Intent();
        intent.setClass(context, VideoActivity.class);
        intent.putExtra("url", url);
        intent.putExtra("title", title);
        intent.putExtra("mp3", true);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.video_activity);

        Intent intent = getIntent();
        String url = intent.getStringExtra("url");
        String title = intent.getStringExtra("title");
        boolean isMp3 = intent.getBooleanExtra("mp3", false);

        Logger.info(title, isMp3, url);
        player = (CustomeJzvdStd) findViewById(R.id.player_view);
        player.enableBack();
        if (isMp3) player.enableDiskStyle();
        player.setUp(url, title);
        player.startVideo();

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }


    @Override
    protected void onPause() {
        super.onPause();
        // Releases all players on pause, so playback stops when the screen leaves the foreground;
        // nothing in this class restarts it on return.
        Jzvd.releaseAllVideos();
    }
}
