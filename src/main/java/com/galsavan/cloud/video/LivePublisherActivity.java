/*
 * Runs a full-screen camera screen that pushes a live RTMP stream and hands the resulting evidence
 * records back to the activity that started it. A record tap checks permissions and a location
 * fix, asks the server for a push URL using the chosen quality and coordinates, then starts
 * TXLivePusher and a one-second countdown timer limited by the server's allowed minutes. Recording
 * stops through the button, the back key, the countdown reaching zero or an SDK error event. Each
 * stop resets the UI and may call the finish endpoint, whose evidence id is added to evidList and
 * returned as JSON through setResult. The flags livePushing, pushStartTold and requestLoading,
 * together with streamId, are shared by the click handlers, the timer, the HTTP callbacks and the
 * SDK callbacks.
 */
package com.galsavan.cloud.video;

import android.Manifest;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.galsavan.cloud.base.BaseActivity2;
import com.galsavan.cloud.config.SessionManager;
import com.galsavan.cloud.util.DialogUtil;
import com.galsavan.cloud.util.LocationHelper;
import com.galsavan.cloud.util.Logger;
import com.galsavan.cloud.util.NetworkUtil;
import com.galsavan.cloud.util.ResourceUtils;
import com.galsavan.cloud.util.StringUtil;
import com.galsavan.cloud.entity.EvidInfoEntity;
import com.galsavan.cloud.net.HttpClient;
import com.tencent.liteav.basic.log.TXCLog;
import com.tencent.rtmp.ITXLivePushListener;
import com.tencent.rtmp.TXLivePushConfig;
import com.tencent.rtmp.TXLivePusher;
import com.tencent.rtmp.ui.TXCloudVideoView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Live Publisher
 * <p>
 * 直播推流录像界面，主要涉及接口为TXLivePusher与TXLivePushConfig
 */
public class LivePublisherActivity extends BaseActivity2 implements ITXLivePushListener {
    private final static String TAG = "LivePublisher";

    /**
     * Its tag holds the elapsed seconds written by each timer tick, and stopRecording reads that
     * tag to enforce the minimum recording length.
     */
    private TextView timeText;                              //时间显示TextView
    private TXCloudVideoView videoView;                     //视频显示控件
    /**
     * Shown only while pushing on network type 3; updateNetworkTip hides it in every other state.
     */
    private View wifiIcon;                    //网络状态指示


    //顶部网络提示TextView
    private TextView netTipView;
    //分辨率视频与高清超清选择视图布局 & 标准和高清 border
    private View bitrateLayout, bitrate360View, bitrate720View;

    //标清，高清 分辨率设置TextView
    private TextView bitrateText;

    //闪光灯 imageView
    private ImageView flashLightView;

    //摄像头切换imageView
    private View cameraSwitchView;
    //录制按钮 & 按钮描述TV
    private View startStopButton;
    private TextView videoText;



    //闪光灯 开 & 前置摄像 标识位
    private boolean flashOn, frontCamera;

    //直播推流SDK
    private TXLivePusher livePusher;
    //SDK 配置类
    private TXLivePushConfig pushConfig;
    //是否录像中
    private boolean livePushing;
    //本次推流是否已通知服务器开始
    private boolean pushStartTold;
    //录像时长 timer
    private Timer countdownTimer;

    //剩余录像时长
    private int remainingTime;
    //视频录制警告时长(预警通知时长)
    private int warnTime;

    //录制完成后回传数据队列
    private ArrayList<EvidInfoEntity> evidList = new ArrayList<>();
    //直播流ID（每次获取推流地址动态生成）
    private String streamId;

    /**
     * Set from checkPermissions in onCreate and again on a record tap while false;
     * onRequestPermissionsResult can only turn it true, never back to false.
     */
    private boolean permissionGranted;

    //防止多次点击
    private boolean requestLoading;

    /**
     * Started in onCreate so a fix can arrive before the user taps record; requestPushUrl reads it
     * and onDestroy stops and clears it.
     */
    private LocationHelper locationHelper ;

    /**
     * Uses startActivityForResult so that the caller receives the JSON extra placed by
     * setResultData under the given requestCode.
     */
    public static void start(Activity context, int requestCode) {
        Intent intent = new Intent(context, LivePublisherActivity.class);
        context.startActivityForResult(intent, requestCode);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //全屏并保持屏幕常亮
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON,
                WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        // initViews must run before initPusher, because startCameraPreview is given videoView,
        // which initViews looks up.
        initViews();//初始化视图
        initPusher();//初始化直播推流SDK
        // Each connectivity broadcast refreshes the network tip; onDestroy unregisters this same
        // receiver.
        registerReceiver(networkReceiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));

        locationHelper = new LocationHelper(); //启动定位
        locationHelper.start(this);


        // Runs after the preview has already started; when permissions are missing, the system
        // request is shown and the answer arrives in onRequestPermissionsResult.
        permissionGranted = checkPermissions();
    }

    //直播推流SDK初始化
    private void initPusher() {
        TXCLog.init();
        livePusher = new TXLivePusher(this);//初始化SDK
        pushConfig = new TXLivePushConfig();//初始化参数
        // Below API 18 hardware encoding is off from the start; setVideoQuality and the 1103 and
        // 1008 events may change the setting later through setHardwareAcceleration.
        if (Build.VERSION.SDK_INT < 18) {
            //关闭或开启硬件加速
            pushConfig.setHardwareAcceleration(0);
        } else {
            pushConfig.setHardwareAcceleration(1);
        }
        DialogUtil.showToast(LivePublisherActivity.this, "已开启手动对焦");//提示
        //Push 监听器
        livePusher.setPushListener(this);
        //是否使用前置摄像头
        pushConfig.setFrontCamera(frontCamera);
        //设置本地配置
        livePusher.setConfig(pushConfig);
        //start camera preview to video view 参数为等传入的cameraView
        livePusher.startCameraPreview(videoView);
    }

    /**
     * 初始化视图
     */
    private void initViews() {
        // Every view is resolved by resource name at runtime rather than through generated
        // constants, so each name string here must match the layout's own names.
        super.setContentView(ResourceUtils.getResId(this, "gzysdk_act_phone_video_start", "layout"));

        timeText = (TextView) findViewById(ResourceUtils.getResId(this, "text_view_time", "id"));
        videoView = (TXCloudVideoView) findViewById(ResourceUtils.getResId(this, "video_view", "id"));

        wifiIcon = findViewById(ResourceUtils.getResId(this, "imageView_wifi", "id"));
        netTipView = (TextView) findViewById(ResourceUtils.getResId(this, "tv_net_tip", "id"));

        bitrateLayout = findViewById(ResourceUtils.getResId(this, "layout_bitrate_select", "id"));
        bitrate360View = findViewById(ResourceUtils.getResId(this, "tv_bitrate_360p", "id"));
        bitrate720View = findViewById(ResourceUtils.getResId(this, "tv_bitrate_720p", "id"));

        bitrateText = (TextView) findViewById(ResourceUtils.getResId(this, "tv_bitrate", "id"));

        // These countdown fields are declared further down, next to startCountdown, which is the
        // only code that drives them.
        countDownLayout = findViewById(ResourceUtils.getResId(this, "layout_count_down", "id"));
        countDownText = (TextView) findViewById(ResourceUtils.getResId(this, "text_view_count_down", "id"));
        countDownTipsText = (TextView) findViewById(ResourceUtils.getResId(this, "count_down_tips", "id"));

        flashLightView = (ImageView) findViewById(ResourceUtils.getResId(this, "imageView_flash_light", "id"));
        cameraSwitchView = findViewById(ResourceUtils.getResId(this, "imageview_carema_switch", "id"));
        startStopButton = findViewById(ResourceUtils.getResId(this, "button_start_and_stop", "id"));

        videoText = (TextView) findViewById(ResourceUtils.getResId(this, "tv_video", "id"));
        timePointView = findViewById(ResourceUtils.getResId(this, "iv_time_point", "id"));


        // Each listener carries a string tag that handleClick switches on, so every tag passed
        // here must match a case label there exactly.
        startStopButton.setOnClickListener(createClickListener("mBtnRecord"));
        cameraSwitchView.setOnClickListener(createClickListener("mIvSwitchCamera"));
        bitrateText.setOnClickListener(createClickListener("mTvBitrate"));
        bitrate360View.setOnClickListener(createClickListener("mBitrateStandard"));
        bitrate720View.setOnClickListener(createClickListener("mBitrateHigh"));
        flashLightView.setOnClickListener(createClickListener("mIvFlashLight"));

        View ivBack = findViewById(ResourceUtils.getResId(this, "ivBack", "id"));
        ivBack.setOnClickListener(createClickListener("ivBack"));
        // The default is standard quality; requestPushUrl and startPushing both read
        // bitrate720View.isSelected() to decide which quality to use.
        bitrate360View.setSelected(true);//默认 标准
    }

    /**
     * Wraps the tag in a listener that forwards to handleClick; the parameter is final so the
     * anonymous class can capture it.
     */
    private View.OnClickListener createClickListener(final String tag) {
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                LivePublisherActivity.this.handleClick(tag);
            }
        };
    }

    /**
     * Dispatches on the tag string; a tag with no matching case does nothing.
     */
    private void handleClick(String tag) {
        switch (tag) {
            case "mIvSwitchCamera": {
                if (livePusher == null) return;
                // XOR with true flips the flag; the flash button is hidden on the front camera,
                // which has no torch.
                frontCamera ^= true;
                flashLightView.setVisibility(frontCamera ? View.GONE : View.VISIBLE);
                livePusher.switchCamera();
                pushConfig.setFrontCamera(frontCamera);
                // Moving to the front camera only resets flashOn and the icon to the off image,
                // without calling turnOnFlashLight.
                if (frontCamera) {
                    flashOn = false;
                    flashLightView.setImageResource(ResourceUtils.getResId(LivePublisherActivity.this, "img_flash_light_turn_on", "drawable"));
                } else {
                    pushConfig.setTouchFocus(true);
                    // The manual-focus toast is shown only if a push is running at the time of the
                    // switch.
                    if (livePusher.isPushing()) DialogUtil.showToast(LivePublisherActivity.this, "已开启手动对焦");//提示
                }
                break;
            }
            case "ivBack": {
                onBackPressed();
                break;
            }
            case "mTvBitrate":
                // Bitrate Selection
                if (bitrateLayout.getVisibility() == View.VISIBLE) {
                    //visible
                    bitrateLayout.setVisibility(View.GONE);
                    // When the picker closes, the label goes back to the current selection, so
                    // "选择" appears only while the picker is open.
                    bitrateText.setText(bitrate360View.isSelected() ? "标清" : "超清");//标清与更换触发TV变化
                } else {
                    //gone
                    bitrateLayout.setVisibility(View.VISIBLE);
                    bitrateText.setText("选择");//切换清晰度选择布局时，提示文本
                }
                break;
            case "mBitrateStandard":
                //标准
                applyBitrate(true);
                break;
            case "mBitrateHigh":
                //高清
                applyBitrate(false);
                break;
            case "mIvFlashLight": {
                //开启与关闭闪光灯
                if (livePusher == null) return;
                // The flag flips before the SDK call, and the icon changes only when
                // turnOnFlashLight returns true.
                flashOn ^= true;
                if (livePusher.turnOnFlashLight(flashOn)) {
                    int flashResId = flashOn ?
                            ResourceUtils.getResId(LivePublisherActivity.this, "img_flash_light_turn_up", "drawable")
                            : ResourceUtils.getResId(LivePublisherActivity.this, "img_flash_light_turn_on", "drawable");
                    flashLightView.setImageResource(flashResId);
                }
                break;
            }
            case "mBtnRecord": {
                // Record control button
                if (livePusher == null) return;
                if (livePushing) {
                    // Stopping by button updates the server stream state, keeps the activity open
                    // and applies the 5-second minimum check.
                    stopRecording(true, false, true);
                } else {
                    // When permissions are missing, the tap requests them again and returns, so
                    // the user has to tap once more after granting them.
                    if (!permissionGranted) {
                        permissionGranted = checkPermissions();
                        DialogUtil.showToast(this, "录像相关权限未开通");
                        return;
                    }
                    requestPushUrl();
                }
                break;
            }
        }
    }

    // 选择超清与标清
    private void applyBitrate(boolean standard) {
        // The selection only affects the next push, because setVideoQuality and the request's
        // ratio parameter are read when recording starts.
        bitrateLayout.setSelected(!standard);
        bitrate360View.setSelected(standard);
        bitrate720View.setSelected(!standard);
        bitrateText.setText(standard ? "标清" : "超清");
        bitrateLayout.setVisibility(View.GONE);
    }

    //按钮视图与TV控制
    private void updateRecordButton(boolean v) {
        // A true value puts the button into its recording look with the stop label; false restores
        // the start label.
        videoText.setSelected(v);
        startStopButton.setSelected(v);
        if (v) {
            videoText.setText("结束录像");
        } else {
            videoText.setText("开始录像");
        }
    }

    /**
     * 请求视频流地址
     */
    private void requestPushUrl() {

        // Without a valid location fix, the method returns before the button is disabled or any
        // loading dialog appears.
        LocationHelper.LocationInfo info = locationHelper.getLocationInfo();
        if (!info.hasValidLocation()) {
            DialogUtil.showToast(this, "定位启动失败，请检查网络");
            Logger.log(TAG, "定位启动失败，请检查网络");
            return;
        }
        String lng = String.valueOf(info.getLongitude());
        String lat = String.valueOf(info.getLatitude());
        showLoadingDialog(null, "正在请求数据，请稍后");
        // Disabled to block repeat taps until onFinish re-enables it.
        startStopButton.setEnabled(false);
        //分辨率
        final String quality = bitrate720View.isSelected() ? "720p" : "360p";
        //请求参数
        HashMap params = new HashMap();
        params.put("userId", SessionManager.getInstance().userInfo.getUserId());
        params.put("orgId", SessionManager.getInstance().userInfo.getOrgId());
        params.put("appId", SessionManager.getInstance().getAppId());
        params.put("ratio", quality);
        params.put("longitude", lng);
        params.put("latitude", lat);
        //请求 我方服务器获取推流地址
        HttpClient.get("/live/getPushUrl.action", params, new HttpClient.Callback() {
            //请求成功
            @Override
            public void onResponse(JSONObject result) {
                // allowRecordTime is in minutes, since startPushing multiplies it by 60. streamId
                // is stored before any network confirmation, and notifyPushStart and
                // finishLiveStream later send it.
                final JSONObject json = result.optJSONObject("resultData");
                final String pushUrl = json.optString("pushUrl");//推流地址
                final int allowRecordTime = json.optInt("allowRecordTime");//可录像时长
                streamId = json.optString("streamId");//推流Id
                // 3 为 WiFi 网络，其余情况需确认流量消耗
                if (NetworkUtil.getNetworkType(self()) == 3) {
                    startPushing(pushUrl, allowRecordTime);
                } else {
                    DialogUtil.createTwoButtonDialogWithLabels(
                            self(), "网络确认",
                            "当前为移动网络，开启直播录制将会消耗流量（标清录制10分钟约52MB，超清约100MB），是否继续操作？",
                            new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    startPushing(pushUrl, allowRecordTime);
                                }
                            }, null, "继续使用", "取消");
                }
            }

            @Override
            public void onMsgData(String result, String status, JSONObject otherData) {
                super.onMsgData(result, status, otherData);
                String resultCode = otherData.optString("resultCode") ;
                String resultDesc = otherData.optString("resultDesc") ;
                // No dialog is shown only when both resultCode and resultDesc are empty.
                if(resultCode.length() == 0 && resultDesc.length() == 0) {
                    return;
                }
                String tips ;
                switch (resultCode) {
                    case "E100101":
                        tips = "用户已欠费" ;
                        break;

                    case "E100102":
                        tips = "同时直播人数超过限制，请稍后重试" ;
                        break;

                    default:
                        tips = TextUtils.isEmpty(resultDesc) ? "请求错误，请重试" : resultDesc ;
                        break;
                }
                DialogUtil.createOneButtonDialog(self(),"提示",tips,null);
            }

            @Override
            public void onFinish() {
                // Re-enables the button that was disabled before the request and closes the
                // loading dialog.
                super.onFinish();
                startStopButton.setEnabled(true);
                dismissLoading();
            }
        });

    }

    //开始推流
    private void startPushing(String pushInfo, int maxTime) {
        if (livePusher == null) {
            return;
        }
        String rtmpUrl = "";
        if (!TextUtils.isEmpty(pushInfo)) {
            // 多个地址以 ### 分隔，取第一个
            String[] rtmpUrls = pushInfo.split("###");
            if (rtmpUrls.length > 0) {
                rtmpUrl = rtmpUrls[0];
            }
        }
        if (!rtmpUrl.startsWith("rtmp://")) {
            DialogUtil.showToast(self(), "推流地址不合法，目前只支持rtmp推流!");
            return;
        }

        //设置质量
        setVideoQuality(!bitrate720View.isSelected());
        //开始直播推流
        livePusher.startPusher(rtmpUrl.trim());
        // livePushing becomes true right away rather than on event 1002. Clearing pushStartTold
        // lets the next begin event notify the server exactly once for this push.
        livePushing = true;//标志
        pushStartTold = false;
        // Minutes become timer seconds; for example, allowRecordTime 10 gives a 600-second
        // countdown.
        startCountdown(maxTime * 60);//录像时长设置
        ((View) bitrateText.getParent()).setVisibility(View.GONE);//清晰度选择 gone
        cameraSwitchView.setVisibility(View.GONE);//摄像头 切换功能 gone
        updateRecordButton(true);//按钮视图变化

        // Runs after livePushing is set, so the tip reflects the current network instead of being
        // hidden.
        updateNetworkTip();
    }

    // @param updateStreamState 结束后向服务器更新流状态
    private void stopRecording(boolean updateStreamState, boolean finishActivity, boolean checkIsTooShort) {
        // The button stays disabled through teardown and is re-enabled by the early return, by the
        // else branch, or by finishLiveStream.
        startStopButton.setEnabled(false);
        // 录制时长太短
        int ykTimes = timeText.getTag() == null ? 0 : (int) timeText.getTag();
        if (checkIsTooShort && ykTimes <= 5) {
            DialogUtil.showToast(self(), "请录制最少5秒的视频");
            startStopButton.setEnabled(true);
            return;
        }

        livePushing = false;

        // The timer stops before the UI reset so that no later tick updates the time or triggers
        // another stop.
        stopCountdown();//录像倒计时停止
        updateRecordButton(false);//按钮视图变化

        ((View) bitrateText.getParent()).setVisibility(View.VISIBLE);//显示
        cameraSwitchView.setVisibility(View.VISIBLE);

        updateNetworkTip();

        // With false, which only the -1301 event passes, no server call is made and stopPusher is
        // not called here; only the button comes back.
        if (updateStreamState) {
            finishLiveStream(finishActivity);
        } else {
            startStopButton.setEnabled(true);
        }
    }

    /**
     * 上传完成
     *
     * @param finishActivity 成功后结束当前界面
     */
    private void finishLiveStream(final boolean finishActivity) {
        // Without a streamId, or while a finish request is already in flight, the pusher is
        // stopped locally with no server call. requestLoading is what keeps a second finish
        // request from being sent.
        if (TextUtils.isEmpty(streamId) || requestLoading) {
            Logger.log(TAG, "mStreamId=" + streamId + ";mRequestLoading=" + requestLoading);
            livePusher.stopPusher();//直播推流sdk 结束直播
            startStopButton.setEnabled(true);
            if (finishActivity) finish();
            return;
        }
        showLoadingDialog(null, "请稍候...");
        requestLoading = true;
        HashMap params = new HashMap();
        params.put("userId", SessionManager.getInstance().userInfo.getUserId());
        params.put("streamId", streamId);
        HttpClient.get("/live/finishLiveVideo.action", params, new HttpClient.Callback() {
            @Override
            public void onResponse(JSONObject result) {
                // Only a non-empty evidId is added to the list and reported back; otherwise the
                // server's resultDesc is shown when it has text, and the reply is logged.
                JSONObject resultData = result.optJSONObject("resultData");
                String resultDesc = result.optString("resultDesc");
                EvidInfoEntity eviEntity = new EvidInfoEntity(resultData.optString("evidId"), resultData.optString("fileName"), resultData.optString("createTime"));
                if (!StringUtil.isEmpty(eviEntity.getEvidId())) {
                    // evidList grows with each successful recording during the activity's life, so
                    // the returned result lists every recording, not only the latest one.
                    evidList.add(eviEntity);
                    // Rebuilds and replaces the activity result each time, so the caller always
                    // receives the full list.
                    sendResultBack();
                    DialogUtil.showToast(self(), "录制成功");
                } else {
                    if (!TextUtils.isEmpty(resultDesc)) {
                        DialogUtil.showToast(self(), resultDesc);
                    }
                    Logger.log(TAG, "notifyPushStop,onSuccess,result=" + result.toString() + ";streamId=" + streamId);
                }
            }

            @Override
            public void onFinish() {
                super.onFinish();
                dismissLoading();
                // The push keeps running until the finish request completes, and only then is it
                // stopped, requestLoading cleared and the activity closed when asked.
                if (livePusher != null) livePusher.stopPusher();//直播推流sdk 结束直播
                startStopButton.setEnabled(true);
                requestLoading = false;
                if (finishActivity) finish();//当前Activity end
            }

        });

    }

    /**
     * 标清 & 超清
     *
     * @param hd true 标清，false 超清
     */
    private void setVideoQuality(boolean hd) {
        // Standard uses quality level 1 with auto bitrate off and a fixed 700 Kbps, with hardware
        // encoding off. High uses level 3, with hardware off only below API 18. The pushConfig
        // changes take effect through the setConfig call inside setHardwareAcceleration, which is
        // why that call comes last.
        if (hd) {
            livePusher.setVideoQuality(1, true, false);
            pushConfig.setAutoAdjustBitrate(false);//是否自动调整码率
            pushConfig.setVideoBitrate(700);//视频码率，单位是Kbps
            setHardwareAcceleration(true);
        } else {
            livePusher.setVideoQuality(3, true, false);
            setHardwareAcceleration(Build.VERSION.SDK_INT < 18 ? true : false);
        }
    }

    // v 为 true 时关闭硬件加速
    private void setHardwareAcceleration(boolean v) {
        // 0 turns hardware acceleration off and 1 turns it on; each call pushes the whole
        // pushConfig to the pusher, including any earlier changes to it.
        pushConfig.setHardwareAcceleration(v ? 0 : 1);
        livePusher.setConfig(pushConfig);
    }

    private TextView countDownText, countDownTipsText;
    private View countDownLayout, timePointView;

    /**
     * 启动录像倒计时
     *
     * @param seconds
     */
    private void startCountdown(int seconds) {
        // warnTime is the smaller of 300 seconds (3*5*20) and the total. For example, 600 seconds
        // shows the overlay from 300 remaining, while 120 seconds gives warnTime 120, so the
        // overlay shows from the first tick.
        remainingTime = seconds;
        warnTime = remainingTime - (3 * 5 * 20) >= 0 ? 3 * 5 * 20 : remainingTime;
        countDownTipsText.setText("即将到达最大录制时间，倒计时");
        countDownLayout.setVisibility(View.GONE);

        // Cancels any earlier timer so that only one counts at a time.
        stopCountdown();
        countdownTimer = new Timer();
        // The Timer fires at once and then every 1000 ms on its own thread. Each tick posts its
        // work to the UI thread, so the counters and views change only there.
        countdownTimer.schedule(new TimerTask() {

            // This counter is per timer, so each new push starts again from 0.
            int mRecordTime = 0;

            @Override
            public void run() {
                runOnUiThread(new Runnable() { // UI change run on UiThread
                    @Override
                    public void run() {
                        // Because the first run has no delay, the display reads 00:00:01 as soon
                        // as pushing starts.
                        mRecordTime++;
                        remainingTime--;
                        if (remainingTime <= warnTime) { //倒计时
                            countDownLayout.setVisibility(View.VISIBLE); //可视化
                            countDownText.setText(formatMinuteTime(remainingTime * 1000));
                        }

                        timeText.setText(formatHourTime(mRecordTime * 1000));
                        timeText.setTag(mRecordTime);
                        // Alternates the selected state each second so the recording dot blinks.
                        timePointView.setSelected(mRecordTime % 2 == 0);

                        if (remainingTime <= 0) {
                            // Reaching zero stops with a server update and skips the
                            // minimum-length check; stopRecording already cancels the timer, so
                            // the next call just finds it null.
                            stopRecording(true, false, false);
                            stopCountdown();
                        }
                    }
                });
            }
        }, 0, 1000);
    }

    //倒计时停止
    private void stopCountdown() {
        // Nulling the field makes repeated calls do nothing, which is why startCountdown and
        // stopRecording can both call this.
        if (countdownTimer != null) {
            countdownTimer.cancel();
            countdownTimer.purge();
            countdownTimer = null;
        }
    }

    //时间格式 00:00:00
    private String formatHourTime(int time) {
        // Converts milliseconds to HH:MM:SS with hours not wrapped; for example, 3725000 gives
        // 01:02:05.
        int seconds = (time / 1000) % 60;
        int minutes = ((time / 1000) / 60) % 60;
        int hours = (((time / 1000) / 60) / 60);
        return String.format(Locale.CHINA, "%02d:%02d:%02d", hours, minutes, seconds);
    }

    //时间格式 00:00
    private String formatMinuteTime(int time) {
        // Minutes are not wrapped at 60, so 300000 gives 05:00 and 3900000 gives 65:00.
        int seconds = (time / 1000) % 60;
        int minutes = (time / 1000) / 60;
        return String.format(Locale.CHINA, "%02d:%02d", minutes, seconds);
    }

    /*
     * 释放资源
     */
    private void releasePusher() {
        // Clearing the listener and the field makes later null checks skip the pusher, and stops
        // further callbacks into this activity.
        if (livePusher != null) {
            livePusher.stopCameraPreview(true);
            livePusher.stopPusher();
            livePusher.setPushListener(null);
            livePusher = null;
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Forwards pause and resume to the video view and the pusher, so the push pauses while the
        // screen is in the background.
        if (videoView != null) videoView.onPause();
        if (livePusher != null) livePusher.pausePusher();
    }

    @Override
    public void onResume() {
        super.onResume();
        if (videoView != null) videoView.onResume();
        if (livePusher != null) livePusher.resumePusher();
    }

    @Override
    public void onDestroy() {
        // The timer is cancelled before the pusher is released; the receiver registered in
        // onCreate is removed, and location updates are stopped.
        super.onDestroy();
        stopCountdown();
        releasePusher();
        unregisterReceiver(networkReceiver);

        if (locationHelper != null) {
            locationHelper.stop();
        }

        locationHelper = null;
    }

    /**
     * 退出当前activity
     */
    @Override
    public void onBackPressed() {
        // Back while pushing follows the button's stop path but closes the activity after the
        // finish request, so back within the first 5 seconds only shows the toast.
        if (livePushing) {
            stopRecording(true, true, true);
        } else {
            finish();
        }
    }

    //网络广播
    private BroadcastReceiver networkReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // A null intent becomes "", which never equals the connectivity action.
            String action = (intent == null ? "" : intent.getAction());
            if (ConnectivityManager.CONNECTIVITY_ACTION.equals(action)) {
                updateNetworkTip();
            }
        }
    };

    /**
     * Builds {"data":[{"evidId","evidName","createTime"},...]}, with the entity's file name under
     * the key evidName; an empty list still produces {"data":[]}.
     */
    private void sendResultBack() {
        try {
            JSONObject resultJSONObject = new JSONObject();
            JSONArray resultJSONArray = new JSONArray();
            if (evidList != null && evidList.size() > 0) {
                for (EvidInfoEntity item : evidList) {
                    JSONObject itemJSONObject = new JSONObject();
                    itemJSONObject.put("evidId", item.getEvidId());
                    itemJSONObject.put("evidName", item.getFileName());
                    itemJSONObject.put("createTime", item.getCreateTime());

                    resultJSONArray.put(itemJSONObject);
                }
            }
            resultJSONObject.put("data", resultJSONArray);
            setResultData(resultJSONObject.toString());
        } catch (JSONException e) {
            e.printStackTrace();
            Logger.log(TAG, "backData,JSONException=" + e.getMessage());
        }
    }

    /**
     * The caller of start reads the JSON string from this extra key together with RESULT_OK.
     */
    private void setResultData(String data) {
        Intent intent = new Intent();
        intent.putExtra("com.gzysdk.dataForPhoneVideo", data);
        setResult(RESULT_OK, intent);
    }

    /**
     * 检查相关权限
     */
    private boolean checkPermissions() {
        // Below API 23 runtime checks do not apply and the method returns true. From 23 on it
        // requests only the missing permissions among the four, using code 100, and returns false
        // whenever a request was made.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            List<String> requiredPermissions = new ArrayList<>();
            if (ActivityCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                requiredPermissions.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
            }
            if (ActivityCompat.checkSelfPermission(this, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
                requiredPermissions.add(Manifest.permission.CAMERA);
            }
            if (ActivityCompat.checkSelfPermission(this, Manifest.permission.RECORD_AUDIO) != PackageManager.PERMISSION_GRANTED) {
                requiredPermissions.add(Manifest.permission.RECORD_AUDIO);
            }
            if (ActivityCompat.checkSelfPermission(this, Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {
                requiredPermissions.add(Manifest.permission.READ_PHONE_STATE);
            }
            if (requiredPermissions.size() != 0) {
                ActivityCompat.requestPermissions(this, requiredPermissions.toArray(new String[0]), 100);
                return false;
            }
        }
        return true;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Code 100 matches the request made in checkPermissions, and every permission in the
        // result must be granted before recording is allowed.
        if (requestCode == 100) {
            boolean granted = true;
            for (int result : grantResults) {
                if (result != PackageManager.PERMISSION_GRANTED) {
                    granted = false;
                    break;
                }
            }
            if (granted) {
                permissionGranted = true;
            }
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // Keeps the stream id, the collected records and the push flag across recreation, so
        // onRestoreInstanceState can rebuild the result list.
        outState.putString("StreamId", streamId);
        outState.putSerializable("BackDataList", evidList);
        outState.putBoolean("isLivePushing", livePushing);
        super.onSaveInstanceState(outState);
    }

    @SuppressWarnings("unchecked")
    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        // A missing list is replaced with an empty one so that finishLiveStream can still add to
        // it.
        evidList = ((ArrayList<EvidInfoEntity>) savedInstanceState.getSerializable("BackDataList"));
        if (evidList == null) evidList = new ArrayList<>();
        streamId = savedInstanceState.getString("StreamId");
        livePushing = savedInstanceState.getBoolean("isLivePushing", false);
    }

    //直播推流事件回调
    @Override
    public void onPushEvent(int event, Bundle param) {
        String msg = param.getString("EVT_MSG");
        Logger.log(TAG, "receive event: " + event + ", " + msg);

        switch (event) {
            // success begin push
            case 1002:
                //推流开始
                Logger.log(TAG, "begin push " + livePushing);
                // The server is told once per push (startPushing clears pushStartTold), so
                // repeated begin events send at most one start request.
                if (!pushStartTold) {
                    // This also sets livePushing for a push that began without startPushing
                    // setting it.
                    livePushing = true;
                    pushStartTold = true;
                    notifyPushStart();
                }
                break;
            // 推流出错，录像中则结束录像
            case -1307:
            case -1308:
            case -1309:
                // These events stop with a server update but without the minimum-length check, and
                // only while a recording is marked active.
                if (livePushing) {
                    stopRecording(true, false, false);
                }
                break;
            case -1301:
                // Stops without any server call and without the length check, even when
                // livePushing is already false.
                stopRecording(false, false, false);
                break;
            // network busy
            case 1101:
                DialogUtil.showSnackbarLong(this, "当前网络质量很糟糕，建议您拉近离路由器的距离，避免WiFi穿墙！");
                Logger.log(TAG, "net busy....");
                break;
            // logic service auto switch bitrate
            case 1006:
                int bitrate = param.getInt("EVT_PARAM1");
                Logger.log(TAG, "change bitrate to" + bitrate);
                break;
            // logic service auto switch resolution
            case 1005:
                int resolution = param.getInt("EVT_PARAM2");
                int bitrate2 = param.getInt("EVT_PARAM1");
                Logger.log(TAG, "change resolution to " + resolution + ", bitrate to" + bitrate2);
                break;
            case 1103:
                // Event 1103 always switches hardware acceleration off, while event 1008 switches
                // it off unless EVT_PARAM1 is 1.
                setHardwareAcceleration(true);
                break;
            case 1008:
                setHardwareAcceleration(param.getInt("EVT_PARAM1") != 1);
                break;
            case -1302:
                // Shows the SDK's own event message text as a toast.
                DialogUtil.showToast(self(), msg);
                break;
            default:
                break;
        }
    }

    /**
     * Tells the server the stream with streamId has begun; the reply is only logged, and the empty
     * onMsg drops any message callback.
     */
    private void notifyPushStart() {
        HashMap params = new HashMap();
        params.put("streamId", streamId);
        HttpClient.get("/live/startPullStream.action", params, new HttpClient.Callback() {
            @Override
            public void onMsg(String result, String msg) {
            }

            @Override
            public void onResponse(JSONObject result) {
                Logger.log(TAG, "notifyPushStart，onSuccess，result=" + result);
            }
        });
    }

    //直播状态 数据回调
    @Override
    public void onNetStatus(Bundle status) {
        // Each status bundle is formatted and written to the pusher's log only, and nothing on
        // screen changes.
        String strNetStatus = formatNetStatus(status);
        if (livePusher != null) livePusher.onLogRecord("[net state]:\n" + strNetStatus + "\n");
    }

    //format 网络状态
    protected String formatNetStatus(Bundle status) {
        // Twelve fixed-width fields over four lines, taking 3, 4, 3 and 2 values in the order
        // given; each "%-14s" pads its value to 14 characters, left-aligned.
        return String.format(
                "%-14s %-14s %-12s\n" +
                        "%-8s %-8s %-8s %-8s\n" +
                        "%-14s %-14s %-12s\n" +
                        "%-14s %-14s",

                "CPU:" + status.getString("CPU_USAGE"),
                "RES:" + status.getInt("VIDEO_WIDTH") + "*" + status.getInt("VIDEO_HEIGHT"),
                "SPD:" + status.getInt("NET_SPEED") + "Kbps",
                "JIT:" + status.getInt("NET_JITTER"),

                "FPS:" + status.getInt("VIDEO_FPS"),
                "GOP:" + status.getInt("VIDEO_GOP") + "s",
                "ARA:" + status.getInt("AUDIO_BITRATE") + "Kbps",
                "QUE:" + status.getInt("CODEC_CACHE") + "|" + status.getInt("CACHE_SIZE"),
                "DRP:" + status.getInt("CODEC_DROP_CNT") + "|" + status.getInt("DROP_SIZE"),

                "VRA:" + status.getInt("VIDEO_BITRATE") + "Kbps",
                "SVR:" + status.getString("SERVER_IP"),
                "AUDIO:" + status.getString("AUDIO_PLAY_INFO")
        );
    }

    /**
     * 更新网络状况提示TV
     */
    private void updateNetworkTip() {
        // Called from startPushing, stopRecording and the connectivity receiver. When not pushing,
        // both indicators are hidden; when pushing on type 3, the icon shows; on any other type,
        // the tip shows with the unknown-network text for type 0.
        if (livePushing) {
            int networkType = NetworkUtil.getNetworkType(this);
            // 3 为 WiFi，0 为未知网络
            if (networkType != 3) {
                wifiIcon.setVisibility(View.GONE);
                netTipView.setVisibility(View.VISIBLE);
                if (networkType == 0) {
                    // setText receives a string resource id, so the text comes from the named
                    // resource.
                    netTipView.setText(ResourceUtils.getResId(this, "live_publisher_un_know_net", "string"));
                } else {
                    netTipView.setText(ResourceUtils.getResId(this, "live_publisher_net_tip", "string"));
                }
            } else {
                wifiIcon.setVisibility(View.VISIBLE);
                netTipView.setVisibility(View.GONE);
            }
        } else {
            wifiIcon.setVisibility(View.GONE);
            netTipView.setVisibility(View.GONE);
        }
    }

}
