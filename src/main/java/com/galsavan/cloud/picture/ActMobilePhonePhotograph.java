/*
 * Drives a take-photo-and-upload loop and hands the collected results back to the calling
 * activity. onResume opens the system camera, which writes to a time-named file under saveDir.
 * onActivityResult marks the file for upload, and the next onResume sends its MD5, name and
 * current location to the server. Depending on operateType, the record is either kept directly or
 * the file is also posted as evidence. Each kept record is added to picInfoList and rebuilt into
 * the result JSON, and then the camera opens again. The loop ends when the user cancels the
 * camera, and the activity finishes with the last result it set. Fields and session values are
 * saved to and restored from the instance-state bundle so the loop survives activity recreation.
 */
package com.galsavan.cloud.picture;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.provider.MediaStore;

import com.galsavan.cloud.act.Enotary;
import com.galsavan.cloud.base.BaseActivity2;
import com.galsavan.cloud.config.SessionManager;
import com.galsavan.cloud.entity.UserInfoEntity;
import com.galsavan.cloud.net.HttpClient;
import com.galsavan.cloud.net.TokenManager;
import com.galsavan.cloud.util.CommonUtils;
import com.galsavan.cloud.util.DateUtils;
import com.galsavan.cloud.util.DialogUtil;
import com.galsavan.cloud.util.LocationHelper;
import com.galsavan.cloud.util.Logger;
import com.galsavan.cloud.util.Md5Utils;
import com.galsavan.cloud.util.NetworkUtil;
import com.galsavan.cloud.util.ResourceUtils;
import com.galsavan.cloud.util.StorageUtils;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 拍照类
 */
public class ActMobilePhonePhotograph extends BaseActivity2 {

    private static final String TAG = "ActMobilePhonePhotograph";

    /**
     * Bundle keys that onSaveInstanceState writes and restoreFromBundle reads back; each pair must
     * use the same key or the restored value silently falls back to its default.
     */
    private static final String USER_INFO_KEY = "com.gzy.ActMobilePhonePhotograph.userInfo";
    private static final String UPLOAD_IMAGE_KEY = "com.gzy.ActMobilePhonePhotograph.upload_image";
    private static final String FILE_NAME_KEY = "com.gzy.ActMobilePhonePhotograph.fileName";
    private static final String FILE_TIME_KEY = "com.gzy.ActMobilePhonePhotograph.fileTime";

    private static final String OPERATE_TYPE_KEY = "com.gzy.ActMobilePhonePhotograph.operateType";
    private static final String PIC_INFO_LIST_KEY = "com.gzy.ActMobilePhonePhotograph.picInfoList";
    private static final String SIGN_KEY_KEY = "com.gzy.ActMobilePhonePhotograph.signKey";
    private static final String APP_ID_KEY = "appId";

    private static final String FIRST_TAKE_PICTURE_KEY = "com.gzy.ActMobilePhonePhotograph.firstTakePicture";

    /**
     * onActivityResult acts only on results carrying this code.
     */
    private static final int REQUEST_TAKE_PICTURE = 0;

    /**
     * Built once per instance; every later step rebuilds the photo path as saveDir + separator +
     * fileName, so all of them must agree on this directory.
     */
    private final String saveDir = StorageUtils.getSdCardPath() + File.separator + "GZYInfoFile" + File.separator + "pictures";
    /**
     * Comes from the "OperateType" intent extra and is null when that extra is absent. takePicture
     * keeps the record after the metadata call, and any other value (null included) goes on to
     * uploadEvidence. It also picks the JSON fields and the result extra key.
     */
    private Enotary.OperateType operateType;

    /**
     * Set together by openCamera for each shot and saved in the bundle, so the returned photo can
     * still be located after recreation.
     */
    private String fileTime = "";
    private String fileName = "";
    /**
     * Photos that completed their upload path, in order; the whole list is turned into the result
     * JSON each time one is added.
     */
    private ArrayList<ItemEntityLocalPicInfo> picInfoList = new ArrayList<ItemEntityLocalPicInfo>();

    /**
     * Lets onResume launch the camera only on the first showing; later resumes, such as returning
     * from the camera, rely on the upload callbacks to reopen it.
     */
    private boolean firstTakePicture = true;

    private LocationHelper locationHelper = new LocationHelper();


    /**
     * Set by onActivityResult and consumed by the next onResume, because a camera result arrives
     * before the activity resumes.
     */
    private boolean uploadImage = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(ResourceUtils.getResId(this, "gzysdk_act_mobile_phone_photograph", "layout"));
        readIntentOperateType();
        // Location tracking starts here so a fix may be available by the time the first photo is
        // uploaded.
        locationHelper.start(self());
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The pending upload is handled first; onActivityResult has already cleared
        // firstTakePicture, so returning from the camera never opens it twice.
        if (uploadImage) {
            uploadTakenPhoto();
            uploadImage = false;
        }
        // The flag is cleared even when openCamera returns early on a storage or network check.
        if (firstTakePicture) {
            openCamera();
            firstTakePicture = false;
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    /**
     * Runs from onRestoreInstanceState, which Android calls after onCreate and before onResume, so
     * the restored flags are in place when onResume reads them.
     */
    private void restoreFromBundle(Bundle savedInstanceState) {
        if (savedInstanceState == null) {
            return;
        }
        fileName = savedInstanceState.getString(FILE_NAME_KEY, "");
        fileTime = savedInstanceState.getString(FILE_TIME_KEY, "");
        // The intent value read in onCreate wins; the saved value is used only when the intent had
        // none, and takePicture is the fallback.
        if (operateType == null) {
            Enotary.OperateType type = (Enotary.OperateType) savedInstanceState.getSerializable(OPERATE_TYPE_KEY);
            operateType = type == null ? Enotary.OperateType.takePicture : type;
        }
        picInfoList = (ArrayList<ItemEntityLocalPicInfo>) savedInstanceState.getSerializable(PIC_INFO_LIST_KEY);
        if (picInfoList == null) {
            picInfoList = new ArrayList<ItemEntityLocalPicInfo>();
        }
        // Session singletons can be empty after recreation; saved user, sign key and app id only
        // fill missing values. The upload code later calls userInfo.getUserId() without a null
        // check.
        if (SessionManager.getInstance().userInfo == null
                || SessionManager.getInstance().userInfo.getUserId() == null) {
            UserInfoEntity userInfoEntity = (UserInfoEntity) savedInstanceState.getSerializable(USER_INFO_KEY);
            SessionManager.getInstance().setUserInfo(userInfoEntity);
        }

        if (TokenManager.getInstance().SIGN_KEY == null) {
            TokenManager.getInstance().SIGN_KEY = savedInstanceState.getString(SIGN_KEY_KEY);
        }
        if (SessionManager.getInstance().getAppId() == null) {
            SessionManager.getInstance().setAppId(savedInstanceState.getString(APP_ID_KEY));
        }


        // getBoolean yields false for an absent key.
        uploadImage = savedInstanceState.getBoolean(UPLOAD_IMAGE_KEY);
        firstTakePicture = savedInstanceState.getBoolean(FIRST_TAKE_PICTURE_KEY);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // Session values live outside the activity, so they are saved here as well, to be put back
        // if the singletons come back empty.
        outState.putString(FILE_NAME_KEY, fileName);
        outState.putString(FILE_TIME_KEY, fileTime);
        outState.putSerializable(OPERATE_TYPE_KEY, operateType);
        outState.putSerializable(PIC_INFO_LIST_KEY, picInfoList);
        outState.putString(FILE_NAME_KEY, fileName);
        outState.putSerializable(USER_INFO_KEY, SessionManager.getInstance().userInfo);
        outState.putBoolean(UPLOAD_IMAGE_KEY, uploadImage);
        outState.putBoolean(FIRST_TAKE_PICTURE_KEY, firstTakePicture);
        outState.putString(SIGN_KEY_KEY, TokenManager.getInstance().SIGN_KEY);
        outState.putString(APP_ID_KEY, SessionManager.getInstance().getAppId());
        super.onSaveInstanceState(outState);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        restoreFromBundle(savedInstanceState);
    }

    private void readIntentOperateType() {
        Intent intent = getIntent();
        // With no extra present, this leaves operateType null.
        operateType = (Enotary.OperateType) intent.getSerializableExtra("OperateType");
    }

    /**
     * 调用系统相机拍照
     */
    private void openCamera() {
        // Either failed check shows a toast and returns without starting the camera or changing
        // fileName.
        if (!StorageUtils.isSdCardMounted()) {
            DialogUtil.showToast(this, "存储卡不可用！");
            return;
        }
        if (!NetworkUtil.isNetworkAvailable(this)) {
            DialogUtil.showToast(this, "拍照需要网络可用，请检查网络设置！");
            return;
        }
        // The result of mkdirs is not checked; a missing directory shows up later as a missing
        // file in onActivityResult.
        File file = new File(saveDir);
        if (!file.exists()) {
            file.mkdirs();
        }

        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // The file name is the prefix "xjpz", then the 14-digit yyyyMMddHHmmss stamp, then ".jpg";
        // fileTime keeps the stamp for the takePhotoTime parameter.
        fileTime = DateUtils.formatCurrentTime("yyyyMMddHHmmss");
        fileName = "xjpz" + fileTime + ".jpg";
        // With EXTRA_OUTPUT the camera writes the image to this file instead of returning it in
        // the result intent, which is why onActivityResult checks the file and ignores data.
        intent.putExtra(MediaStore.EXTRA_OUTPUT, CommonUtils.getFileUri(this, new File(saveDir, fileName)));
        // 调用activity时根据requestCode判断是哪个activity返回的结果
        startActivityForResult(intent, REQUEST_TAKE_PICTURE);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Cleared here too, so that the onResume following this result only handles the upload.
        firstTakePicture = false;
        Logger.log(TAG, "onActivityResult requestCode=" + requestCode + ";resultCode=" + resultCode);
        // Only an OK result with an existing file schedules an upload; a missing file just returns
        // and leaves the activity open with no camera.
        if (requestCode == REQUEST_TAKE_PICTURE && resultCode == RESULT_OK) {
            Logger.log(TAG, "uploadingMD5，requestCode == RESULT_TAKE_PICTURE,resultCode == RESULT_OK");
            // 照片存储路径
            File file = new File(saveDir + File.separator + fileName);

            if (!file.exists()) {

                Logger.log(TAG, "uploadingMD5，拍照文件不存在!file.exists()==true,saveDir=" + saveDir + ";fileName=" + fileName);
                return;
            }
            uploadImage = true;
        } else if (requestCode == REQUEST_TAKE_PICTURE && resultCode == RESULT_CANCELED) {
            Logger.log(TAG, "uploadingMD5，requestCode == RESULT_TAKE_PICTURE,resultCode == RESULT_CANCELED");

            // Delivers whatever readPref last set; if no photo was recorded, the caller gets
            // Android's default RESULT_CANCELED.
            finish();
        }
    }

    /**
     * 上传拍的照片
     */
    private void uploadTakenPhoto() {

        // Null once onDestroy has run.
        if (locationHelper == null) {
            return;
        }
        showLoadingDialog(null, "照片处理中...");

        // Location is read at upload time, not at capture time, and its values are sent as they
        // are.
        final LocationHelper.LocationInfo locationInfo = locationHelper.getLocationInfo();

        // Epoch milliseconds at upload; this is separate from fileTime, which was fixed when the
        // camera opened.
        final long takeTime = new Date().getTime();
        final String fileMd5;
        try {
            // If the file cannot be read, the dialog closes and a toast is shown; nothing is
            // uploaded and the camera is not reopened.
            fileMd5 = Md5Utils.fileMd5(saveDir + File.separator + fileName);
        } catch (IOException e) {
            dismissLoading();
            DialogUtil.showToast(this, "照片处理失败");
            Logger.log(TAG, "uploadingMD5，IOException=" + e.getMessage());
            return;
        }
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("userId", SessionManager.getInstance().userInfo.getUserId());
        params.put("orgId", SessionManager.getInstance().userInfo.getOrgId());

        params.put("fileMd5", fileMd5);
        params.put("fileName", fileName);
        params.put("takePhotoTime", fileTime);
        params.put("latitude", String.valueOf(locationInfo.getLatitude()));
        params.put("longitude", String.valueOf(locationInfo.getLongitude()));
        params.put("addStr", locationInfo.getAddress());
        params.put("coordinateType", locationInfo.getCoordTypeName());
        params.put("mapType", String.valueOf(locationInfo.getCoordTypeCode()));

        // Sends metadata only; the fileId in the response becomes the record's identId.
        HttpClient.get("/photo/uploadphotomsg.action", params, new HttpClient.Callback() {

            @Override
            public void onResponse(JSONObject response) {
                dismissLoading();
                // optString gives "" when fileId is absent, and the record is still built.
                String fileId = response.optString("fileId");
                final ItemEntityLocalPicInfo itemEntityLocalPicInfo = new ItemEntityLocalPicInfo(saveDir + File.separator + fileName,
                        fileName, fileMd5, fileId, takeTime, fileTime, "false", SessionManager.getInstance().userInfo.getOrgId());
                itemEntityLocalPicInfo.setLocation(locationInfo.getLatitude(), locationInfo.getLongitude(), locationInfo.getCoordTypeName());
                // In takePicture mode the record is kept, the result is refreshed and the camera
                // reopens at once; other modes reopen it from uploadEvidence instead.
                if (operateType == Enotary.OperateType.takePicture) {
                    picInfoList.add(itemEntityLocalPicInfo);
                    buildResultJson();
                    openCamera();
                } else {
                    uploadEvidence(itemEntityLocalPicInfo);
                }
            }

            @Override
            public void onMsg(String code, String msg) {
                super.onMsg(code, msg);
                dismissLoading();
            }
        });

    }

    /**
     * 上传证据文件
     *
     * @param itemEntityLocalPicInfo
     */
    private void uploadEvidence(final ItemEntityLocalPicInfo itemEntityLocalPicInfo) {
        // Posts the image file together with userId, the fileId from the metadata step and the
        // session appId.
        showLoadingDialog(null, "证据上传中...");


        HashMap<String, String> params = new HashMap<String, String>();
        params.put("userId", SessionManager.getInstance().userInfo.getUserId());
        params.put("fileId", itemEntityLocalPicInfo.getIdentId());
        params.put("appId", SessionManager.getInstance().getAppId());

        HttpClient.post("/sdk/savePhotoEvid.do", params, new File(itemEntityLocalPicInfo.getPath()), new HttpClient.Callback() {
            @Override
            public void onResponse(JSONObject response) {
                dismissLoading();


                // resultData holds a JSON string that is parsed a second time; a record is kept
                // only if it contains evidId.
                if (!response.isNull("resultData")) {
                    DialogUtil.showToast(self(), "存证成功");
                    String resultData = response.optString("resultData");
                    try {
                        JSONObject jsonObject = new JSONObject(resultData);
                        if (!jsonObject.isNull("evidId")) {
                            String evidId = jsonObject.optString("evidId");
                            String createTime = jsonObject.optString("createTime");
                            // This local variable shadows the field, so fileName and the local
                            // path stay unchanged.
                            String fileName = jsonObject.optString("fileName");

                            // Server values replace identId, time and name, so the Picture-mode
                            // JSON reports evidId, evidName and createTime.
                            itemEntityLocalPicInfo.setIdentId(evidId);
                            itemEntityLocalPicInfo.settime(createTime);
                            itemEntityLocalPicInfo.setName(fileName);

                            picInfoList.add(itemEntityLocalPicInfo);

                            buildResultJson();

                        }
                    } catch (JSONException e) {
                        // On a parse failure the item is dropped, and only the stack trace records
                        // it.
                        e.printStackTrace();
                    }
                }
                // The camera reopens whether or not evidence was recorded.
                openCamera();
            }

            @Override
            public void onFinish() {
                super.onFinish();
                dismissLoading();
            }
        });


    }

    /**
     * Launches this screen for a result; the caller finds the JSON string under the extra key
     * chosen in readPref for the given type.
     */
    public static void start(Activity activity, Enotary.OperateType type, int requestCode) {
        Intent intent = new Intent(activity, ActMobilePhonePhotograph.class);
        intent.putExtra("OperateType", type);
        intent.putExtra(FIRST_TAKE_PICTURE_KEY, true);
        activity.startActivityForResult(intent, requestCode);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (locationHelper != null) {
            locationHelper.stop();
        }
        // Nulling this field makes a later uploadTakenPhoto return early.
        locationHelper = null;
    }

    @Override
    public void finish() {
        super.finish();
    }


    /**
     * 构建json字符串
     */
    private void buildResultJson() {

        // Produces {"data":[...]} with one object per list entry, in list order. For example, two
        // photos in takePicture mode give two objects, each with userId, filePath, fileId,
        // timeStamp in ms, longitude, latitude and coordinateType.
        JSONObject jsonResult = new JSONObject();
        JSONArray jsonArray = new JSONArray();
        try {
            String userId = SessionManager.getInstance().userInfo.getUserId();
            for (int i = 0; i < picInfoList.size(); i++) {
                JSONObject obj = new JSONObject();
                ItemEntityLocalPicInfo itemEntityLocalPicInfo = picInfoList.get(i);
                if (itemEntityLocalPicInfo == null) {
                    // A null entry stops the loop, so any entries after it are left out.
                    break;
                }
                if (operateType == Enotary.OperateType.takePicture) {
                    obj.put("userId", userId);
                    obj.put("filePath", itemEntityLocalPicInfo.getPath());
                    obj.put("fileId", itemEntityLocalPicInfo.getIdentId());
                    obj.put("timeStamp", itemEntityLocalPicInfo.getTakePictureTime());
                    obj.put("longitude", itemEntityLocalPicInfo.getLongitude());
                    obj.put("latitude", itemEntityLocalPicInfo.getLatitude());
                    obj.put("coordinateType", itemEntityLocalPicInfo.getCoordinate());
                } else if (operateType == Enotary.OperateType.Picture) {
                    obj.put("evidId", itemEntityLocalPicInfo.getIdentId());
                    obj.put("evidName", itemEntityLocalPicInfo.getName());
                    obj.put("createTime", itemEntityLocalPicInfo.getTime());
                }

                jsonArray.put(obj);

            }
            jsonResult.put("data", jsonArray);
        } catch (JSONException e) {
            e.printStackTrace();
            Logger.log(TAG, "backData,JSONException=" + e.getMessage());
        }
        readPref(jsonResult.toString());
    }

    /**
     * 把结果放入返回的Intent
     */
    private void readPref(String jsonString) {
        // Sets RESULT_OK again on every call, so the last call, holding the full list, is what the
        // caller receives at finish; any other mode gets an intent with no extra.
        Intent intent = new Intent();
        if (operateType == Enotary.OperateType.takePicture) {
            intent.putExtra("com.gzysdk.dataForCamera", jsonString);
        } else if (operateType == Enotary.OperateType.Picture) {
            intent.putExtra("com.gzysdk.dataForSavePicture", jsonString);
        }
        setResult(RESULT_OK, intent);
    }

}
