/*
 * Runs the on-site recording flow and hands the finished recordings back to the caller as JSON. A
 * tap on the record area fetches the device location, asks the server for a LiveRecordKey, then
 * starts RecordAct for a result with a generated file path. When RecordAct returns OK, the
 * duration and finish time are stored and a flag defers the upload to onResume. There the server
 * is told the recording is complete, the digest file is uploaded and, for types other than
 * takeRecord, the audio itself is saved as evidence. Each success adds the entry to recordItems,
 * and sendBackData turns the list into the activity result; flow state lives in the saved instance
 * state so the chain survives recreation.
 */
package com.galsavan.cloud.liverecord;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;

import com.baidu.location.BDLocation;
import com.galsavan.cloud.UserControl.ViewModeActionBar;
import com.galsavan.cloud.UserControl.uc_top;
import com.galsavan.cloud.act.Enotary;
import com.galsavan.cloud.base.BaseActivity2;
import com.galsavan.cloud.config.SessionManager;
import com.galsavan.cloud.entity.UserInfoEntity;
import com.galsavan.cloud.net.HttpClient;
import com.galsavan.cloud.util.DialogUtil;
import com.galsavan.cloud.util.ErrorLogger;
import com.galsavan.cloud.util.LocationHelper;
import com.galsavan.cloud.util.Logger;
import com.galsavan.cloud.util.Md5Utils;
import com.galsavan.cloud.util.ResourceUtils;
import com.galsavan.cloud.util.StorageUtils;
import com.galsavan.cloud.util.StringUtil;
import com.galsavan.cloud.util.UiUtils;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 录音保存证据、保存/取证 录音的集合界面
 */
public class ActLiveRecord extends BaseActivity2 {

    /**
     * Request code used when starting RecordAct and matched in onActivityResult.
     */
    private final int REQUEST_RECORD = 1001;
    public static final int REQUEST_SAVE_EVID = 1003;
    /**
     * These keys are for the saved instance state only; the Intent extras use the plain keys read
     * in onCreate and set in start.
     */
    private static final String KEY_USER_INFO = "com.gzy.ActLiveRecord.userInfo";
    public static final String KEY_FILE_PATH = "com.gzy.ActLiveRecord.filePath";
    public static final String KEY_FILE_NAME = "com.gzy.ActLiveRecord.fileName";
    private static final String KEY_DURATION = "com.gzy.ActLiveRecord.duration";
    public static final String KEY_START_TIME = "com.gzy.ActLiveRecord.startTime";
    public static final String KEY_LIVE_KEY = "com.gzy.ActLiveRecord.key";
    public static final String KEY_OPERATE_TYPE = "com.gzy.ActLiveRecord.operateType";
    public static final String KEY_RECORD_INFO = "com.gzy.ActLiveRecord.recordInfo";
    private static final String KEY_CREATE_TIME = "com.gzy.ActLiveRecord.createTime";
    private static final String KEY_UPLOAD_IMAGE = "com.gzy.ActMobilePhonePhotograph.upload_image";

    private uc_top toolbar;
    private RelativeLayout recordLayout;


    private Enotary.OperateType operateType;            //当前操作类型
    private String duration;                            //时长
    private String filePath;                            //录音存放的路径
    private String fileName;                            //录音名称
    private String fileMd5;                             //md5
    private String startTime;                           //录音开始时间
    /**
     * Key returned by startRecord.action; its file id identifies the recording in every later
     * request.
     */
    private LiveRecordKey liveRecordKey;
    /**
     * Entries waiting to be returned. sendBackData clears the list after each result, so it
     * normally holds only the entry just uploaded.
     */
    private ArrayList<ItemEntityRecordBendi> recordItems = new ArrayList<>();       //返回的录音列表
    private String createTime;                          //录音完成时间
    private boolean uploadImage = false;                //是否需要在onResume()中执行uploadRecord

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(ResourceUtils.getResId(this, "gzysdk_act_save_record", "layout"));

        //获取当前操作类型
        operateType = (Enotary.OperateType) getIntent().getSerializableExtra("OperateType");
        initViews();
    }


    //重新获得Activity
    private void restoreState(Bundle savedInstanceState) {
        // onRestoreInstanceState runs before onResume, so these fields are back in place by the
        // time uploadRecord reads them when the saved flag is set.
        if (savedInstanceState == null) return;
        Enotary.OperateType type = (Enotary.OperateType) savedInstanceState.getSerializable(KEY_OPERATE_TYPE);
        // Precedence is the Intent's type, then the saved type, then takeRecord as the default.
        operateType = operateType == null ? (type == null ? Enotary.OperateType.takeRecord : type) : operateType;
        filePath = savedInstanceState.getString(KEY_FILE_PATH);
        fileName = savedInstanceState.getString(KEY_FILE_NAME);
        startTime = savedInstanceState.getString(KEY_START_TIME);
        liveRecordKey = (LiveRecordKey) savedInstanceState.getSerializable(KEY_LIVE_KEY);
        ArrayList<ItemEntityRecordBendi> list = (ArrayList<ItemEntityRecordBendi>) savedInstanceState.getSerializable(KEY_RECORD_INFO);
        // An empty or missing saved list leaves the current list in place.
        recordItems = (list == null || list.size() == 0) ? recordItems : list;
        UserInfoEntity userInfoEntity = SessionManager.getInstance().userInfo;
        // If the session has lost its user, the copy saved with this activity is put back into
        // SessionManager, so later requests still have a user id and an org id.
        if (userInfoEntity == null || userInfoEntity.getUserId() == null) {
            userInfoEntity = (UserInfoEntity) savedInstanceState.getSerializable(KEY_USER_INFO);
            SessionManager.getInstance().setUserInfo(userInfoEntity);
        }
        uploadImage = savedInstanceState.getBoolean(KEY_UPLOAD_IMAGE);
        duration = savedInstanceState.getString(KEY_DURATION);
        createTime = savedInstanceState.getString(KEY_CREATE_TIME);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        outState.putString(KEY_FILE_PATH, filePath);
        outState.putString(KEY_FILE_NAME, fileName);
        outState.putString(KEY_START_TIME, startTime);
        outState.putSerializable(KEY_LIVE_KEY, liveRecordKey);
        outState.putSerializable(KEY_OPERATE_TYPE, operateType);
        outState.putSerializable(KEY_RECORD_INFO, recordItems);
        outState.putSerializable(KEY_USER_INFO, SessionManager.getInstance().userInfo);
        outState.putString(KEY_DURATION, duration);
        outState.putString(KEY_CREATE_TIME, createTime);
        outState.putBoolean(KEY_UPLOAD_IMAGE, uploadImage);
        super.onSaveInstanceState(outState);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        restoreState(savedInstanceState);
    }

    @Override
    protected void onResume() {
        super.onResume();
        toolbar.setViewMode(ViewModeActionBar.SAVE_EVIDENCE_NOT_OPERATE);
        // onActivityResult is delivered before onResume, so a recording that has just come back is
        // uploaded here. The flag is cleared so a later resume does not upload it again.
        if (uploadImage) {
            uploadRecord();
            uploadImage = false;
        }
    }

    private void uploadRecord() {

        //录音结束后，为结束录音传递信息
        try {
            // MD5 of the finished audio file; it is sent to completeRecording and also kept on the
            // list entry.
            fileMd5 = Md5Utils.fileMd5(new File(filePath));
            // The list entry is built from the field values as they are when the request is sent.
            // Its status text marks it as not yet uploaded.
            final ItemEntityRecordBendi entityInfo = new ItemEntityRecordBendi(
                    liveRecordKey.getFileId(),
                    fileName,
                    duration,
                    createTime,
                    "未上传",
                    false, filePath, "", fileMd5, startTime);
            HashMap<String, String> paramsMap = new HashMap<>();
            paramsMap.put("fileId", liveRecordKey.getFileId());
            paramsMap.put("fileMd5", fileMd5);
            paramsMap.put("fileName", fileName);
            paramsMap.put("duration", duration);

            /*****完成录音******/
            HttpClient.get("/recording/completeRecording.action", paramsMap, new HttpClient.Callback() {
                @Override
                public void onResponse(JSONObject response) {
                    uploadRecordFile(entityInfo);
                }
            });

        } catch (Exception e) {
            Logger.log("ActLiveRecord", "onActivityResult录音完，Exception=" + e.getMessage());
        }

        // The record area is re-enabled as soon as the request is sent, not when it finishes.
        recordLayout.setEnabled(true);
    }

    /**
     * 取key调用录音Activity
     */
    private void fetchLocationAndStart() {
        // The location request comes first; the key request is sent from its callback.
        final LocationHelper helper = new LocationHelper();
        helper.start(this, new LocationHelper.LocationCallback() {
            @Override
            public void onLocationReceived(BDLocation location) {

                HashMap<String, String> paramsMap = new HashMap<>();
                paramsMap.put("userId", SessionManager.getInstance().userInfo.getUserId());
                paramsMap.put("orgId", SessionManager.getInstance().userInfo.getOrgId());
                // Without a location, the request carries only the user and org ids.
                if (location != null) {
                    paramsMap.put("longitude", String.valueOf(location.getLongitude()));
                    paramsMap.put("latitude", String.valueOf(location.getLatitude()));
                    paramsMap.put("addStr", String.valueOf(location.getAddrStr()));
                }

                /*****开始录音******/
                HttpClient.get("/recording/startRecord.action", paramsMap, new HttpClient.Callback() {
                    @Override
                    public void onResponse(JSONObject response) {
                        // The whole response is parsed into a key. If the result is null, a toast
                        // is shown and RecordAct is not opened.
                        liveRecordKey = new LiveRecordKey().getJSON(response.toString());
                        if (liveRecordKey == null) {
                            DialogUtil.showToast(ActLiveRecord.this, "录音密钥解析失败");
                            return;
                        }

                        //打开RecordAct页面
                        startRecordActivity(liveRecordKey);
                    }

                    @Override
                    public void onFinish() {
                        super.onFinish();
                        recordLayout.setEnabled(true);
                    }
                });
            }
        });
    }

    /**
     * 打开RecordAct页面（录音界面）
     *
     * @param recordKey
     */
    private void startRecordActivity(LiveRecordKey recordKey) {
        //录音时间
        Date date = new Date();
        // One Date feeds both the start time and the file name, so they match to the second.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA);
        startTime = sdf.format(date);

        //生成文件名
        sdf = new SimpleDateFormat("yyyyMMddHHmmss", Locale.CHINA);
        // The name is the fixed prefix plus a 14-digit timestamp and .mp3. uploadRecordFile later
        // derives the digest path from it by swapping .mp3 for .txt.
        fileName = "xjly" + sdf.format(date) + ".mp3";

        //生成文件路径
        filePath = StorageUtils.getSdCardPath()
                + File.separator + "GZYInfoFile"
                + File.separator + "record"
                + File.separator + fileName;

        //跳转到录音界面
        Intent intent = new Intent(this, RecordAct.class);
        // RecordAct receives the directory as path, the full file path as filePath, and the key as
        // a serialized extra under key.
        intent.putExtra("path", StorageUtils.getSdCardPath()
                + File.separator + "GZYInfoFile"
                + File.separator + "record");

        intent.putExtra("filePath", filePath);
        Bundle bundle = new Bundle();
        bundle.putSerializable("key", recordKey);
        intent.putExtras(bundle);
        startActivityForResult(intent, REQUEST_RECORD);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Enabled before the result check, so a cancelled recording also frees the record area.
        recordLayout.setEnabled(true);
        if (resultCode != RESULT_OK) {
            return;
        }

        switch (requestCode) {
            case REQUEST_RECORD:
                // duration is the string RecordAct returned. createTime is stamped when the result
                // arrives here.
                duration = data.getStringExtra("duration");
                createTime = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault()).format(new Date());

                //在onResume()中上传录音
                uploadImage = true;

                break;
            case REQUEST_SAVE_EVID:
                if (data == null) return;
                int position = data.getIntExtra("position", -1);
                String evidName = data.getStringExtra("evidName");

                if (!StringUtil.isEmpty(evidName)){

                }
                break;
            default:
                break;
        }
    }


    private void initViews() {

        //绑定XML
        toolbar = (uc_top) findViewById(ResourceUtils.getResId(this, "uc_title", "id"));
        recordLayout = (RelativeLayout) findViewById(ResourceUtils.getResId(this, "relative_layout_record", "id"));

        //设置点击事件
        recordLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Stays disabled until the key request, the recording result or the completion
                // request re-enables it, so repeated taps do not start several recordings.
                recordLayout.setEnabled(false);
                fetchLocationAndStart();
            }
        });
        toolbar.setTitle("现场录音");

        UiUtils.applyTouchBackground(recordLayout);

    }

    /**
     * Uploads the digest file that sits next to the recording. It then either returns the entry
     * (takeRecord) or goes on to save the audio as evidence.
     */
    private void uploadRecordFile(final ItemEntityRecordBendi entityInfo) {
        showLoadingDialog(null, "正在上传录音信息...");
        HashMap<String, String> paramsMap = new HashMap<>();
        paramsMap.put("userId", SessionManager.getInstance().userInfo.getUserId());
        paramsMap.put("orgId", SessionManager.getInstance().userInfo.getOrgId());
        paramsMap.put("fileId", entityInfo.getFileId());

        // Swaps every .mp3 in the path for .txt, so .../record/a.mp3 becomes .../record/a.txt.
        String digestFilePath = entityInfo.getFilePath().replace(".mp3", ".txt");
        File file = new File(digestFilePath);
        // If the digest file is absent, the chain stops with a toast and nothing is added to
        // recordItems.
        if (!file.exists()) {
            dismissLoading();
            DialogUtil.showToast(this, "文件不存在,上传失败！");
            return;
        }
        HttpClient.get("/recording/uploadRecordFileDigest.action", paramsMap, file, new HttpClient.Callback() {
            @Override
            public void onResponse(JSONObject response) {
                dismissLoading();

                //显示到录音的集合界面
                if (operateType == Enotary.OperateType.takeRecord) {
                    //定义返回值
                    recordItems.add(entityInfo);
                    sendBackData();
                    DialogUtil.showToast(ActLiveRecord.this, "取证成功");
                } else {
                    saveRecordEvid(entityInfo);
                }
            }

            @Override
            public void onMsg(String code, String msg) {
                // A server error message only closes the loading dialog; the entry is not
                // returned.
                super.onMsg(code, msg);
                dismissLoading();
            }
        });
    }

    // 保存证据
    private void saveRecordEvid(final ItemEntityRecordBendi entityInfo) {
        showLoadingDialog(null, "证据上传中...");
        HashMap<String, String> paramsMap = new HashMap<>();
        paramsMap.put("userId", SessionManager.getInstance().userInfo.getUserId());
        paramsMap.put("fileId", entityInfo.getFileId());
        paramsMap.put("appId", SessionManager.getInstance().getAppId());
        // Posts the audio file itself, together with the user, file and app ids.
        HttpClient.post("/sdk/saveRecordEvid.do", paramsMap, new File(entityInfo.getFilePath()), new HttpClient.Callback() {
            @Override
            public void onResponse(JSONObject response) {
                dismissLoading();
                // resultData holds a JSON string nested in the response. Only when it contains an
                // evidId is the entry updated and returned.
                if (!response.isNull("resultData")) {
                    DialogUtil.showToast(ActLiveRecord.this, "存证成功");
                    String evidInfo = response.optString("resultData");
                    try {
                        JSONObject resultJson = new JSONObject(evidInfo);
                        if (!resultJson.isNull("evidId")) {
                            String evidId = resultJson.optString("evidId");
                            String evidTime = resultJson.optString("createTime");
                            String evidName = resultJson.optString("fileName");
                            //更新集合
                            entityInfo.setFileId(evidId);
                            entityInfo.setStartTime(evidTime);
                            entityInfo.setFileName(evidName);


                            recordItems.add(entityInfo);
                            sendBackData();
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public void onFinish() {
                super.onFinish();
                dismissLoading();
            }
        });
    }

    /**
     * 启动本activity
     *
     * @param activity
     * @param operateType 取证(takeRecord)或OperateType.LiveRecord(保存证据)
     */
    public static void start(Activity activity, Enotary.OperateType operateType, int requestCode) {
        Intent openAlbumIntent = new Intent(activity, ActLiveRecord.class);
        openAlbumIntent.putExtra("OperateType", operateType);
        activity.startActivityForResult(openAlbumIntent, requestCode);
    }

    @Override
    public void finish() {
        super.finish();
    }

    //封装为json返回给第三方
    private void sendBackData() {
        try {
            JSONObject json = new JSONObject();
            JSONArray jsonArray = new JSONArray();
            int count = recordItems.size();
            for (int i = 0; i < count; i++) {
                JSONObject snapJson = new JSONObject();
                ItemEntityRecordBendi itemInfo = recordItems.get(i);
                if (operateType == Enotary.OperateType.takeRecord) {
                    snapJson.put("userId", SessionManager.getInstance().userInfo.getUserId());
                    snapJson.put("filePath", itemInfo.getFilePath());
                    snapJson.put("fileId", itemInfo.getFileId());
                } else if (operateType == Enotary.OperateType.LiveRecord) {
                    snapJson.put("evidId", itemInfo.getFileId());
                    snapJson.put("evidName", itemInfo.getFileName());
                    snapJson.put("createTime", itemInfo.getStartTime());
                }
                jsonArray.put(snapJson);
            }
            json.put("data", jsonArray);
            // Only sets the activity result; the page stays open, and the caller gets the result
            // when the user leaves it.
            readPref(json.toString());
            recordItems.clear();
        } catch (JSONException e) {
            ErrorLogger.log("ActLiveRecord", "backData", "", "返回数据json报错：" + e.getMessage());
            Logger.log("ActLiveRecord", "backData,返回数据json报错：" + e.getMessage());
            e.printStackTrace();
        }
    }


    //设置返回给调用方的结果
    private void readPref(String dataStr) {
        // The extra key depends on the type; for any other type the result is RESULT_OK with no
        // data.
        Intent backIntent = new Intent();
        //取证返回的值
        if (operateType == Enotary.OperateType.takeRecord) {
            backIntent.putExtra("com.gzysdk.dataForLiveRecord", dataStr);
            //保存证据返回的值
        } else if (operateType == Enotary.OperateType.LiveRecord) {
            backIntent.putExtra("com.gzysdk.dataForSaveRecord", dataStr);
        }
        setResult(RESULT_OK, backIntent);
    }

}
