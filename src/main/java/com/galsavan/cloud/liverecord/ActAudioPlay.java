/*
 * Plays one local audio file on a full-screen page with volume and seek controls. onCreate reads
 * the path and name from the launching Intent and closes the page if the path is empty or the file
 * is missing. initViews then prepares a MediaPlayer, starts it at once and wires the controls. A
 * Timer thread ticks each second and, only while the player is playing, posts to PlayHandler on
 * the main thread, which advances playedSeconds and the progress bar; seeking and completion
 * overwrite that counter. The player is shared with the timer thread under the activity's own
 * lock, and finish and onDestroy cancel the timer and release the player.
 */
package com.galsavan.cloud.liverecord;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.galsavan.cloud.UserControl.AutoScrollTextView;
import com.galsavan.cloud.base.BaseActivity2;
import com.galsavan.cloud.util.DialogUtil;
import com.galsavan.cloud.util.ErrorLogger;
import com.galsavan.cloud.util.ResourceUtils;
import com.galsavan.cloud.util.StringUtil;

import java.io.File;
import java.util.Timer;
import java.util.TimerTask;

public class ActAudioPlay extends BaseActivity2 {

    private Button backButton;//返回按钮
    private AutoScrollTextView fileNameView;//文件名称
    private Button alterButton;//编辑按钮
    private SeekBar volumeSeekBar;//声音调节进度条
    private ImageView volumeDownView;//降低声音
    private ImageView volumeUpView;//提高声音
    private ImageView diskView;//光盘
    private TextView stateView;//播放状态
    private SeekBar progressSeekBar;//播放进度条
    private TextView playTimeView;//播放时间
    private TextView totalTimeView;//文件总时间
    private Button playPauseButton;//播放、暂停按钮

    private String filePath;//文件绝对路径
    private String evidId;//证据ID
    private String fileName;//文件名称
    /**
     * -1 means no list position was passed in; finish hands this value back to the caller
     * unchanged.
     */
    private int position = -1;//item的位置

    private MediaPlayer mediaPlayer;//Android系统自带的MediaPlayer播放器
    private AudioManager audioManager;//音量管理器
    private int duration;//文件时长
    /**
     * Counted up by PlayHandler, one per timer tick, rather than read from the player. A seek sets
     * it directly and completion resets it to 0.
     */
    private int playedSeconds = 0;//已播放的时间

    /**
     * Created with the activity. initViews schedules the one-second task on it, and finish and
     * onDestroy cancel it.
     */
    private Timer timer = new Timer();

    /**
     * These keys are used only for the saved instance state; the Intent extras use the separate
     * literal keys read in onCreate.
     */
    private static final String KEY_FILE_PATH = "filePath";
    private static final String KEY_FILE_ID = "fileId";
    private static final String KEY_FILE_NAME = "fileName";
    private static final String KEY_POSITION = "position";

    /**
     * Passes only a path and a display name, so evidId stays null and position stays -1, which
     * also hides the edit button.
     */
    public static void start(Activity act, String filePath, String fileName) {
        Intent intent = new Intent(act, ActAudioPlay.class);
        intent.putExtra("path", filePath);
        intent.putExtra("fileName", fileName);
        act.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(ResourceUtils.getResId(this, "gzysdk_act_audio_play", "layout"));

        Intent intent = getIntent();
        filePath = intent.getStringExtra("path");
        fileName = intent.getStringExtra("fileName");
        evidId = intent.getStringExtra("evidId");
        position = intent.getIntExtra("position", -1);

        // Only .mp3 and .wav names lose their extension, cut at the last dot, so "a.b.mp3" shows
        // as "a.b"; other names are shown as given.
        if (fileName.endsWith(".mp3") || fileName.endsWith(".wav")) {
            fileName = fileName.substring(0, fileName.lastIndexOf("."));
        }

        // Both checks come before initViews, so no MediaPlayer is created for an empty path or a
        // missing file; finish still runs its cleanup with a null player.
        if (StringUtil.isEmpty(filePath)) {
            DialogUtil.showToast(this, "没有指定文件路径！");
            finish();
            return;
        }
        if (!new File(filePath).exists()) {
            DialogUtil.showToast(this, "文件不存在！");
            finish();
            return;
        }
        initViews();

    }

    /**
     * Fills only fields the Intent left unset (null, or -1 for position), so Intent values take
     * precedence over saved ones.
     */
    private void restoreState(Bundle savedInstanceState) {
        if (savedInstanceState == null) return;
        filePath = filePath == null ? savedInstanceState.getString(KEY_FILE_PATH, "") : filePath;
        fileName = fileName == null ? savedInstanceState.getString(KEY_FILE_NAME, "") : fileName;
        evidId = evidId == null ? savedInstanceState.getString(KEY_FILE_ID, "") : evidId;
        position = position == -1 ? savedInstanceState.getInt(KEY_POSITION, -1) : position;
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        outState.putString(KEY_FILE_PATH, filePath);
        outState.putString(KEY_FILE_ID, evidId);
        outState.putString(KEY_FILE_NAME, fileName);
        outState.putInt(KEY_POSITION, position);
        super.onSaveInstanceState(outState);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        restoreState(savedInstanceState);
    }

    /**
     * Created on the main thread with the no-argument constructor, so its messages run on the main
     * looper where views may be touched. Each message adds one second but never goes past
     * duration, so the counter stops at the end even if further ticks arrive.
     */
    @SuppressLint("HandlerLeak")
    Handler PlayHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (playedSeconds < duration) {
                playedSeconds = playedSeconds + 1;
                progressSeekBar.setProgress(playedSeconds);
                playTimeView.setText(formatTime(playedSeconds));
            }
        }
    };

    /**
     * 初始化视图
     */
    private void initViews() {

        // Views are looked up by resource name at runtime through ResourceUtils, so the layout
        // must contain views with exactly these ids.
        backButton = (Button) findViewById(ResourceUtils.getResId(this, "button_back", "id"));
        fileNameView = (AutoScrollTextView) findViewById(ResourceUtils.getResId(this, "text_view_file_name", "id"));
        alterButton = (Button) findViewById(ResourceUtils.getResId(this, "button_alter", "id"));
        volumeSeekBar = (SeekBar) findViewById(ResourceUtils.getResId(this, "seek_bar_volume", "id"));
        volumeDownView = (ImageView) findViewById(ResourceUtils.getResId(this, "image_view_reduce", "id"));
        volumeUpView = (ImageView) findViewById(ResourceUtils.getResId(this, "image_view_add", "id"));
        diskView = (ImageView) findViewById(ResourceUtils.getResId(this, "image_view_img", "id"));
        stateView = (TextView) findViewById(ResourceUtils.getResId(this, "text_view_state", "id"));
        progressSeekBar = (SeekBar) findViewById(ResourceUtils.getResId(this, "seek_bar_schedule", "id"));
        playTimeView = (TextView) findViewById(ResourceUtils.getResId(this, "text_view_paly_time", "id"));
        totalTimeView = (TextView) findViewById(ResourceUtils.getResId(this, "text_view_file_time", "id"));
        playPauseButton = (Button) findViewById(ResourceUtils.getResId(this, "button_paly_pause", "id"));

        //初始化视图
        fileNameView.setText(fileName);
        fileNameView.init(getWindowManager());
        fileNameView.startScroll();

        // The volume bar mirrors STREAM_MUSIC: its max is the stream maximum and its start
        // position is the current level.
        audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        int maxVolume = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
        int currentVolume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);

        volumeSeekBar.setMax(maxVolume);
        volumeSeekBar.setProgress(currentVolume);

        mediaPlayer = new MediaPlayer();

        // prepare() is synchronous, so playback has started before the controls are wired. Any
        // failure while setting the source, preparing or starting releases the player under the
        // same lock the timer task uses, and then closes the page.
        try {
            mediaPlayer.setDataSource(filePath);
            mediaPlayer.prepare();
            mediaPlayer.start();
        } catch (Exception e) {
            synchronized (this) {
                mediaPlayer.release();
                mediaPlayer = null;
            }
            ErrorLogger.log("ActAudioPlay", "initUI", "", "mediaPlayer播放：" + e.getMessage());
            DialogUtil.showToast(this, "播放失败！");
            finish();
            return;
        }

        // Whole seconds by integer division: 125400 ms gives 125, which is shown as 2:05 and
        // becomes the progress bar max, so bar units are seconds.
        duration = mediaPlayer.getDuration() / 1000;  //文件时长
        totalTimeView.setText(formatTime(duration));  //显示录音总时间
        progressSeekBar.setMax(duration);             //设置录音进度条总时长
        // The task first runs one second after scheduling and then every second. It runs on the
        // timer's own thread, so it only checks the player under the activity lock and leaves all
        // view updates to PlayHandler.
        timer.schedule(new TimerTask() {              //每隔1秒执行任务
            @Override
            public void run() {
                synchronized (ActAudioPlay.this) {
                    if (mediaPlayer != null && mediaPlayer.isPlaying()) {
                        PlayHandler.sendEmptyMessage(0);
                    }
                }
            }
        }, 1000, 1000);

        //设置返回按钮点击事件
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        //设置编辑按钮点击事件
        if (StringUtil.isEmpty(evidId)){
            alterButton.setVisibility(View.GONE);
        }else {
            alterButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                }
            });
        }


        //设置降低声音按钮点击事件
        volumeDownView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //调低媒体音量，并播放提示音
                audioManager.adjustStreamVolume(AudioManager.STREAM_MUSIC,
                        AudioManager.ADJUST_LOWER, AudioManager.FLAG_PLAY_SOUND);
                // After each step the bar is set from the level the system actually applied, so it
                // stays in range at the stream limits.
                volumeSeekBar.setProgress(audioManager.getStreamVolume(AudioManager.STREAM_MUSIC));
            }
        });


        //设置提高声音按钮功能点击事件
        volumeUpView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //调高媒体音量，并播放提示音
                audioManager.adjustStreamVolume(AudioManager.STREAM_MUSIC,
                        AudioManager.ADJUST_RAISE, AudioManager.FLAG_PLAY_SOUND);
                volumeSeekBar.setProgress(audioManager.getStreamVolume(AudioManager.STREAM_MUSIC));
            }
        });

        //设置声音进度条调节监听
        volumeSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                //flags为0，不显示系统音量面板
                audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, progress, 0);

            }
            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }
            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });

        // 设置播放进度进度条拖动监听
        progressSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Programmatic updates from PlayHandler arrive with fromUser false and are
                // ignored, so the per-second ticks never move the player. Dragging to 90 seeks to
                // 90000 ms and shows 1:30.
                if (fromUser) {
                    playedSeconds = progress;       //点击播放条跳转时调整“已播放的时间”
                    mediaPlayer.seekTo(playedSeconds * 1000);     //点击播放条跳转
                    playTimeView.setText(formatTime(playedSeconds));
                }
            }
            public void onStartTrackingTouch(SeekBar seekBar) {
            }
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });

        //设置播放暂停按钮点击事件
        playPauseButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The state comes from the player itself. While paused, the timer task posts
                // nothing, so the counter and bar freeze until playback resumes.
                if (mediaPlayer.isPlaying()) {
                    mediaPlayer.pause();
                    diskView.setImageResource(ResourceUtils.getResId(ActAudioPlay.this, "paly_disk_pause", "drawable"));
                    stateView.setText("暂停");
                    playPauseButton.setBackgroundResource(ResourceUtils.getResId(ActAudioPlay.this, "paly_button_paly", "drawable"));
                } else {
                    mediaPlayer.start();
                    diskView.setImageResource(ResourceUtils.getResId(ActAudioPlay.this, "paly_disk_paly", "drawable"));
                    stateView.setText("播放中");
                    playPauseButton.setBackgroundResource(ResourceUtils.getResId(ActAudioPlay.this, "paly_button_pause", "drawable"));
                }
            }
        });

        //设置文件播放完毕监听
        mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                // Playback loops: the counter restarts at 0 and the player starts again; the bar
                // catches up on the next tick.
                playedSeconds = 0;
                mediaPlayer.start();
            }
        });
    }

    @Override
    public void finish() {
        // The timer is cancelled, and the player stopped and released under the lock, before the
        // result is set, so a pending timer task sees a null player.
        if (timer != null) {
            timer.cancel();
        }

        //释放mp
        synchronized (this) {
            if (mediaPlayer != null) {
                mediaPlayer.stop();
                mediaPlayer.release();
                mediaPlayer = null;
            }
        }
        // The caller receives the display name, extension already stripped, as evidName, together
        // with the position it passed in.
        Intent intent = new Intent();
        intent.putExtra("evidName", fileName);
        intent.putExtra("position", position);
        setResult(RESULT_OK, intent);
        super.finish();
    }

    @Override
    protected void onDestroy() {
        // On the normal path finish has already nulled the player, so the null check prevents a
        // second release.
        if (timer != null) {
            timer.cancel();
        }
        synchronized (this) {
            if (mediaPlayer != null) {
                mediaPlayer.release();
                mediaPlayer = null;
            }
        }
        super.onDestroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The hardware volume keys are consumed here and drive STREAM_MUSIC directly, keeping the
        // volume bar in step. The flags hold only FLAG_PLAY_SOUND, so no system volume panel is
        // requested. Other keys get the default handling.
        switch (keyCode) {
            case KeyEvent.KEYCODE_VOLUME_UP:
                audioManager.adjustStreamVolume(AudioManager.STREAM_MUSIC,
                        AudioManager.ADJUST_RAISE, AudioManager.FLAG_PLAY_SOUND);
                volumeSeekBar.setProgress(audioManager.getStreamVolume(AudioManager.STREAM_MUSIC));
                return true;
            case KeyEvent.KEYCODE_VOLUME_DOWN:
                audioManager.adjustStreamVolume(AudioManager.STREAM_MUSIC,
                        AudioManager.ADJUST_LOWER, AudioManager.FLAG_PLAY_SOUND);
                volumeSeekBar.setProgress(audioManager.getStreamVolume(AudioManager.STREAM_MUSIC));
                return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Formats whole seconds as minutes and zero-padded seconds: 65 gives 1:05 and 600 gives 10:00;
     * minutes are never folded into hours.
     */
    private String formatTime(int seconds) {
        int min = seconds / 60;
        int sec = seconds % 60;
        return min + ":" + (sec < 10 ? "0" + sec : "" + sec);
    }
}
