/*
 * Connects an embedding app to the backend's account, evidence and media screens, routing every
 * result back through an IGetEvid callback as JSON text. The submit and upload methods set the
 * signing key on HttpClient and then send one request each, handing the raw response to the
 * callback. operate first logs in and stores the user and token in SessionManager and
 * TokenManager, then dispatches on the operation type: it starts a capture activity or queries the
 * evidence list. The evidence query reuses the session user, so it works only after a successful
 * login. With a callback, a list result is reshaped into a compact JSON list. Without one, the
 * first evidence is played from its live URLs or downloaded to external storage and opened in a
 * viewer.
 */
package com.galsavan.cloud.act;

import android.app.Activity;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.os.Environment;
import android.support.v4.util.ArrayMap;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.galsavan.cloud.call.PhoneRecordAct;
import com.galsavan.cloud.config.ApiConfig;
import com.galsavan.cloud.config.SessionManager;
import com.galsavan.cloud.util.CommonUtils;
import com.galsavan.cloud.util.DialogUtil;
import com.galsavan.cloud.util.ErrorLogger;
import com.galsavan.cloud.util.Logger;
import com.galsavan.cloud.util.NetworkUtil;
import com.galsavan.cloud.util.UiUtils;
import com.galsavan.cloud.entity.UserInfoEntity;
import com.galsavan.cloud.evidence.EvidenceLetterActivity;
import com.galsavan.cloud.evidence.EvidencePlayActivity;
import com.galsavan.cloud.evidence.ItemEntityCloudEvid;
import com.galsavan.cloud.liverecord.ActLiveRecord;
import com.galsavan.cloud.net.HttpClient;
import com.galsavan.cloud.net.TokenManager;
import com.galsavan.cloud.picture.ActMobilePhonePhotograph;
import com.galsavan.cloud.picture.TakePhotoActivity;
import com.galsavan.cloud.video.LivePublisherActivity;
import com.galsavan.cloud.video.VodPlayerActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 转站
 * 1.第三方登录，保留登录状态
 * 2.拍照，录音，打开照相机，录像机，录音机
 * 3.上传录音录像
 * 4.播放视频（多个，一个）显示存证证书
 * 5.获取存证信息
 */

public class TransferStation {

    /**
     * 法人云接口 提交企业的接口
     */
    public void submitBusinessUser(final String appId, String businessUserName, String cardType, String businessLincenseId,
                String contactstName, String contactsPhone, final String email, String address, final String mobileCode,
                           final String liveRecord, final String signKey, final String orgId, final IGetEvid evid) {
        // Delegates unchanged; the caller gets the outcome only through evid, as the response JSON
        // text.
        doSubmitBusinessUser(appId, businessUserName, cardType, businessLincenseId, contactstName, contactsPhone, email, address,
                mobileCode, liveRecord, signKey, orgId, evid);
    }

    /**
     * Sends the ten business fields as query parameters. signKey is not a parameter; it only
     * configures HttpClient before the request.
     */
    private void doSubmitBusinessUser(final String appId, String businessUserName, String cardType, String businessLincenseId,
                          String contactstName, String contactsPhone, final String email, String address, final String mobileCode,
                          final String liveRecord, final String signKey, final String orgId, final IGetEvid evid) {

        // Values are stored exactly as given, nulls included; how HttpClient encodes them is
        // decided there.
        final Map<String, String> paramsMap = new HashMap<String, String>();
        paramsMap.put("appId", appId);
        paramsMap.put("name", businessUserName);
        paramsMap.put("cardType", cardType);
        paramsMap.put("businessLicenseId", businessLincenseId);
        paramsMap.put("contactsName", contactstName);
        paramsMap.put("contactsPhone", contactsPhone);
        paramsMap.put("orgId", orgId);
        paramsMap.put("email", email);
        paramsMap.put("address", address);
        paramsMap.put("mobileCode", mobileCode);

        // The dialog is shown on whichever activity is current at this moment and is closed in
        // onFinish.
        final Dialog dialog = UiUtils.showLoadingDialog(SessionManager.getInstance().getCurrentActivity(), "正在请求...", null);
        // Letting a touch outside cancel the dialog only hides it; nothing here ties the dialog to
        // the request, so the call still completes and evid is still invoked.
        dialog.setCanceledOnTouchOutside(true);

        // The key is set immediately before get so that this request is made with this caller's
        // key.
        HttpClient.setKey(signKey);
        HttpClient.get("/sdk/submitBusinessUserMsg.do", paramsMap, new HttpClient.Callback() {
            @Override
            public void onResponse(JSONObject response) {
                // No returnCode check happens here, so the caller must decide from the JSON
                // whether the submission succeeded.
                evid.getEvidInfo(response.toString());
            }

            @Override
            public void onFinish() {
                super.onFinish();
                // Dismisses only while the current activity exists and is not finishing, so a
                // closed screen does not get a dismiss on its window.
                if (SessionManager.getInstance().getCurrentActivity() != null && !SessionManager.getInstance().getCurrentActivity().isFinishing()) {
                    dialog.dismiss();
                }
            }
        });
    }

    public void submitSonBusinessUser(final String appId, final String signKey, final String parentId, final String contact,
                                      final String contactPhone, final String email, final IGetEvid evid) {
        // Same delegation pattern as the business submit; the result arrives only through evid.
        doSubmitSonBusinessUser(appId, signKey, parentId, contact, contactPhone, email, evid);
    }

    /**
     *  提交法人子账号信息
     * @param contact 联系人姓名
     * @param contactPhone 联系人电话
     */
    private void doSubmitSonBusinessUser(final String appId, final String signKey, final String parentId, final String contact,
                                        final String contactPhone, final String email, final IGetEvid evid) {
        // Requires a current activity, since its application context is read. With no network, it
        // shows a toast and returns, and evid is never called.
        if (!NetworkUtil.isNetworkAvailable(SessionManager.getInstance().getCurrentActivity().getApplicationContext())) {
            DialogUtil.showToast(SessionManager.getInstance().getCurrentActivity(),
                    "当前网络不可用");
            return;
        }

        final Dialog dialog = UiUtils.showLoadingDialog(SessionManager.getInstance().getCurrentActivity(), "正在请求...", null);
        dialog.setCanceledOnTouchOutside(true);

        // parentId ties the new sub-account to its parent business account; the phone goes under
        // the key contactsPhone while the name goes under contact.
        HashMap<String, String> paramsMap = new HashMap<>();
        paramsMap.put("appId", appId);
        paramsMap.put("parentId", parentId);
        paramsMap.put("contact", contact);
        paramsMap.put("contactsPhone", contactPhone);
        paramsMap.put("email", email);

        // Set before the request, as in the other submit calls, so this request uses this signKey.
        HttpClient.setKey(signKey);
        HttpClient.get("/sdk/submitSonBusinessUserMsg.do", paramsMap, new HttpClient.Callback() {
            @Override
            public void onResponse(JSONObject response) {
                // The raw response is forwarded as-is; success and failure are both left to the
                // caller to read.
                evid.getEvidInfo(response.toString());
            }

            @Override
            public void onFinish() {
                super.onFinish();
                // Same guard as the other submit calls: no dismiss once the current activity is
                // gone or finishing.
                if (SessionManager.getInstance().getCurrentActivity() != null && !SessionManager.getInstance().getCurrentActivity().isFinishing()) {
                    dialog.dismiss();
                }
            }
        });
    }

    /**
     * 提交自然人信息
     */
    public void submitUser(String appId, String signKey, String name, String cardType, String cardNo, String mobile, String orgId, IGetEvid evid) {
        // Passes everything through; cardType and cardNo together identify the person's document.
        doSubmitUser(appId, signKey, name, cardType, cardNo, mobile, orgId, evid);
    }

    /**
     * 提交自然人信息接口
     */
    private void doSubmitUser(String appId, String signKey, String name, String cardType, String cardNo, String mobile, String orgId, final IGetEvid evid) {
        // Without a network, it shows a toast and returns before any dialog or request, so evid is
        // never called.
        if (!NetworkUtil.isNetworkAvailable(SessionManager.getInstance().getCurrentActivity().getApplicationContext())) {
            DialogUtil.showToast(SessionManager.getInstance().getCurrentActivity(),
                    "当前网络不可用");
            return;
        }

        final Dialog dialog = UiUtils.showLoadingDialog(SessionManager.getInstance().getCurrentActivity(), "正在请求...", null);
        dialog.setCanceledOnTouchOutside(true);

        // Six fields go out as query parameters; signKey is kept out of the map and applied via
        // setKey.
        HashMap<String, String> paramsMap = new HashMap<>();
        paramsMap.put("appId", appId);
        paramsMap.put("name", name);
        paramsMap.put("cardType", cardType);
        paramsMap.put("cardNo", cardNo);
        paramsMap.put("mobile", mobile);
        paramsMap.put("orgId", orgId);


        HttpClient.setKey(signKey);
        // The result is sent to evid as the full response text, with no interpretation here.
        HttpClient.get("/sdk/submitUserMsg.do", paramsMap, new HttpClient.Callback() {
            @Override
            public void onResponse(JSONObject response) {

                evid.getEvidInfo(response.toString());
            }

            @Override
            public void onFinish() {
                super.onFinish();
                // Same dismiss guard as above, so a finishing screen is left alone.
                if (SessionManager.getInstance().getCurrentActivity() != null && !SessionManager.getInstance().getCurrentActivity().isFinishing()) {
                    dialog.dismiss();
                }
            }
        });
    }

    public void uploadPhotoEvid(String token, String signKey, String userId, String fileId, String imgPath, String descript, IGetEvid evid) {
        // Photo evidence goes to the photo endpoint, with the full URL built by ApiConfig.
        uploadEvid(ApiConfig.instance.buildUrl("/sdk/savePhotoEvid.do"), token, signKey, userId, fileId, imgPath, descript, MediaType.parse("image/*"), evid);
    }

    public void uploadRecordEvid(String token, String signKey, String userId, String fileId, String recordPath, String descript, IGetEvid evid) {
        // Recordings share the upload path with photos; only the endpoint and the declared audio
        // type differ.
        uploadEvid(ApiConfig.instance.buildUrl("/sdk/saveRecordEvid.do"), token, signKey, userId, fileId, recordPath, descript, MediaType.parse("audio/*"), evid);
    }

    /**
     * Uploads one file plus metadata in a single post. It shows no dialog and does no network
     * check, so the caller sees the outcome only through evid.
     */
    private void uploadEvid(String url, final String token, String signKey, String userId, String fileId, String imgPath, String descript, MediaType type, final IGetEvid evid) {
        // The key is stored both in TokenManager and in HttpClient, matching what the login path
        // does.
        TokenManager.getInstance().SIGN_KEY = signKey;
        HttpClient.setKey(signKey);

        // A TreeMap keeps the fields sorted by key: appId, comment, fileId, userId. The token
        // argument is sent under the appId key.
        TreeMap<String, String> mapData = new TreeMap<>();
        mapData.put("userId", userId);
        mapData.put("fileId", fileId);
        mapData.put("comment", descript);
        mapData.put("appId", token);
        Map<String, File> fileMap = new LinkedHashMap<>();
        fileMap.put("file", new File(imgPath));
        // The file at imgPath is posted as given; whether it exists is not checked here.
        HttpClient.post(url, mapData, new File(imgPath), new HttpClient.Callback() {

            @Override
            public void onResponse(JSONObject response) {
                // The response text goes straight to evid, with no returnCode check.
                evid.getEvidInfo(response.toString());
            }
        });
    }

    public void operate(String appId, String userId, String signKey, final String[] evidIds, final IGetEvid getEvid, final Enotary.OperateType type, final String orgId) {
        // Login always comes first; the requested operation runs only from the login callback,
        // after login info has been parsed.
        thirdPartyLogin(appId, userId, signKey, evidIds, getEvid, type, orgId);
    }

    /**
     * 第三方登陆
     */
    private void thirdPartyLogin(String appId, String userId, String signKey, final String[] evidIds, final IGetEvid getEvid, final Enotary.OperateType type, final String orgId) {
        // The signing key is stored before anything else, so the login request and later list
        // queries use it.
        TokenManager.getInstance().SIGN_KEY = signKey;
        HttpClient.setKey(signKey);

        // This URL is built only for SessionManager to parse. The actual login request is sent
        // below from paramsMap, to the same path.
        String loginUrl = ApiConfig.instance.buildUrl("/sdk/thirdBusinnessLogin.do");
        // Query values are appended as they are. For appId A1 and userId U9, the result is the
        // login URL followed by ?appId=A1&userId=U9, before addToken extends it.
        StringBuffer buffer = new StringBuffer();
        buffer.append(loginUrl);
        buffer.append("?").append("appId").append("=").append(appId);
        buffer.append("&").append("userId").append("=").append(userId);
        String url = buffer.toString();
        String path = TokenManager.getInstance().addToken(url);

        // This runs before the network check, so the session sees the URL even when the login
        // request is never sent.
        SessionManager.getInstance().parseAppIdFromUrl(path);

        // With no network, the method returns after the key and URL steps; no login happens and
        // getEvid is never called.
        if (!NetworkUtil.isNetworkAvailable(SessionManager.getInstance().getCurrentActivity().getApplicationContext())) {
            DialogUtil.showToast(SessionManager.getInstance().getCurrentActivity(),
                    "当前网络不可用");
            return;
        }

        final Dialog dialog = UiUtils.showLoadingDialog(SessionManager.getInstance().getCurrentActivity(), "正在请求...", null);
        dialog.setCanceledOnTouchOutside(true);

        // An ArrayMap holds just the two login fields, appId and userId.
        Map<String, String> paramsMap = new ArrayMap<>();
        paramsMap.put("appId", appId);
        paramsMap.put("userId", userId);

        new HttpClient.Builder(true, "/sdk/thirdBusinnessLogin.do", paramsMap).
                request(new HttpClient.Callback() {
                    @Override
                    public void onResponse(JSONObject response) {
                        // Login must be parsed before dispatching, because findEvidList reads the
                        // user id and org id from the session user set here. If parsing throws,
                        // the error is logged and nothing is dispatched.
                        if (!parseLoginInfo(response, orgId)) {
                            // When parsing fails, the user sees this toast and getEvid receives
                            // nothing.
                            DialogUtil.showToast(SessionManager.getInstance().getCurrentActivity(), "登录信息解析失败");
                            return;
                        }
                        // Reached only after parseLoginInfo has stored the user and orgId that
                        // findEvidList reads.
                        dispatchOperate(evidIds, type, getEvid);
                    }

                    @Override
                    public void onFinish() {
                        // The dialog is closed with the same current-activity guard as the other
                        // requests.
                        if (SessionManager.getInstance().getCurrentActivity() != null && !SessionManager.getInstance().getCurrentActivity().isFinishing()) {
                            dialog.dismiss();
                        }
                    }
                });
    }

    /**
     * 处理登陆接口
     */
    private boolean parseLoginInfo(JSONObject response, String orgId) {
        // Accepts two response shapes: user data nested under resultData, or the user fields at
        // the top level of the response. Returns false only on a JSONException, which it logs.
        try {

            // isNull is true both when resultData is missing and when it is JSON null. Either way,
            // the top-level response is treated as the user record.
            if (!response.isNull("resultData")) {
                // If resultData is not a JSON object, for example an array, new JSONObject throws
                // and the method returns false.
                Object userInfo = response.get("resultData");
                String result = userInfo.toString();
                UserInfoEntity info = new UserInfoEntity(new JSONObject(result));
                info.setOrgId(orgId);
                SessionManager.getInstance().setUserInfo(info);
                // The same resultData text is parsed again to get a separate object for
                // TokenManager.
                String resultData = response.optString("resultData");//解析token
                JSONObject jObject = new JSONObject(resultData);
                TokenManager.getInstance().resolveToke(jObject);
            } else {
                // In the flat shape, the whole response object serves both as user data and as the
                // token source.
                UserInfoEntity info = new UserInfoEntity(response);
                info.setOrgId(orgId);
                SessionManager.getInstance().setUserInfo(info);
                TokenManager.getInstance().resolveToke(response);
            }
            // True means the session user, with the caller's orgId, and the token have both been
            // replaced.
            return true;
        } catch (JSONException e) {
            // The logged result part is left empty, so the log records only orgId and the
            // exception message.
            ErrorLogger.logError("TransferStation", "parseLoginInfo", "response,orgId="+orgId,
                    "解析失败："+e.getMessage()+";result="+"");
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Runs only after login. Capture types start a screen with request codes 1001 to 1007, and the
     * evidence types need at least one evidence id. A type that matches no case does nothing.
     */
    private void dispatchOperate(String[] evidIds, Enotary.OperateType type, final IGetEvid getEvid) {
        // Every branch uses the activity that is current at dispatch time, which the login
        // callback does not re-check for null.
        Activity ac = SessionManager.getInstance().getCurrentActivity();
        switch (type) {
            case takePicture:
                ActMobilePhonePhotograph.start(ac, Enotary.OperateType.takePicture, 1001);
                break;
            case takeRecord:
                ActLiveRecord.start(ac, Enotary.OperateType.takeRecord, 1002);
                break;
            case PhoneCall:
                PhoneRecordAct.startPhoneRecord(ac, 1003);
                break;
            case LiveRecord:
                ActLiveRecord.start(ac, Enotary.OperateType.LiveRecord, 1004);
                break;
            case Picture:
                ActMobilePhonePhotograph.start(ac, Enotary.OperateType.Picture, 1005);
                break;
            case phoneVideo:
                LivePublisherActivity.start(ac, 1006);
                break;
            case takePreviewPicture:
                // This is the only branch that calls startActivityForResult directly, so the
                // result returns to ac with code 1007.
                ac.startActivityForResult(new Intent(ac, TakePhotoActivity.class), 1007);
                break;
            case videoPlay:
                // Only the first id is used. For the ids {"e1","e2"}, only e1 is queried for
                // playback.
                if (evidIds != null && evidIds.length > 0) {
                    // Passing a null callback makes findEvidList route the response to
                    // parsePlayVideo instead of to a caller.
                    findEvidList(ac, new String[]{evidIds[0]}, null);
                } else {
                    DialogUtil.showToast(ac, "播放证据ID不能为空");
                }
                break;
            case ShowEvidInfo:
                if (evidIds != null && evidIds.length > 0) {
                    // The preview screen receives the first id and the caller's callback.
                    EvidencePlayActivity.start(ac, evidIds[0], getEvid);
                } else {
                    DialogUtil.showToast(ac, "播放证据ID不能为空");
                }
                break;
            case ShowLetter:
                if (evidIds != null && evidIds.length > 0) {
                    // Like ShowEvidInfo, only the first id is passed, here to the letter screen.
                    EvidenceLetterActivity.start(ac, evidIds[0], getEvid);
                } else {
                    DialogUtil.showToast(SessionManager.getInstance().getCurrentActivity(), "播放证据ID不能为空");
                }
                break;
            case GetList:
                // All ids are queried and the reshaped list goes to getEvid; evidIds must not be
                // null here, because findEvidList loops over it.
                findEvidList(ac, evidIds, getEvid);
                break;
        }
    }

    /**
     * 解析播放视频的结果
     */
    private void parsePlayVideo(String response) {
        // Plays the first evidence in a list response. It plays the URLs of undeleted live videos,
        // and falls back to downloading when no such URL exists.
        Activity activity = SessionManager.getInstance().getCurrentActivity();

        try {
            JSONObject jsonObject = new JSONObject(response);
            String returnCode = jsonObject.optString("returnCode");
            String resultData = jsonObject.optString("resultData");

            // Both "0" and "E00000" count as success; any other code, including an empty one, is a
            // failure.
            boolean isResultOk = "0".equals(returnCode) || "E00000".equals(returnCode);
            JSONObject parentJson = new JSONObject();
            parentJson.put("returnCode", returnCode);

            // A missing or null message becomes an empty string for the failure toast.
            String message = jsonObject.isNull("message") ? "" : jsonObject.optString("message");
            if (!isResultOk) {//获取失败
                DialogUtil.showToast(activity, message);
            } else {//获取成功
                // Throws when resultData is not a JSON array; the catch below then logs and shows
                // the exception message.
                JSONArray jsonArray = new JSONArray(resultData);
                // Only index 0 is read. optString returns an empty string for an empty array.
                ItemEntityCloudEvid entity = ItemEntityCloudEvid.getItemEntityCloudEvid(jsonArray.optString(0));
                // An evidence with an empty name is treated as no evidence, and the user gets the
                // empty-info toast.
                if (entity != null && !TextUtils.isEmpty(entity.getEvidName())) {
                    ArrayList<ItemEntityCloudEvid.LiveVideo> liveVideos = entity.getLiveJsonArray();
                    if (liveVideos != null && liveVideos.size() > 0) {
                        ArrayList<String> playList = new ArrayList<>();
                        for (ItemEntityCloudEvid.LiveVideo liveVideo : liveVideos) {
                            // A video is kept only when its deleted flag is exactly "0". Of three
                            // videos flagged "0", "1", "0", two URLs are played.
                            if ("0".equals(liveVideo.getQcloudIsDeleted())) {
                                playList.add(liveVideo.getVideoUrl());
                            }
                        }
                        if (playList.size() > 0) {
                            // The activity is re-checked here, because it was read before parsing
                            // and may have finished since.
                            if (activity != null && !activity.isFinishing()) {
                                Intent intent = new Intent(activity, VodPlayerActivity.class);
                                // All kept URLs go to the player in one extra, in their original
                                // order.
                                intent.putExtra("com.gzysdk.VodPlayerActivity.playUrlList", playList);
                                activity.startActivity(intent);
                            }
                        } else {
                            // Runs when live videos exist but all are flagged deleted. The boolean
                            // result is not checked here.
                            downloadVideo(entity, SessionManager.getInstance().getCurrentActivity());
                        }
                    } else {
                        if (entity.getDownloadUrl() != null) {
                            // Used when the evidence has no live videos but has a download URL.
                            downloadVideo(entity, SessionManager.getInstance().getCurrentActivity());
                        } else {
                            DialogUtil.showToast(activity,
                                    "证据播放地址空，无法播放");
                        }
                    }
                } else {
                    DialogUtil.showToast(activity,
                            "证据信息为空，无法播放");
                }
            }
        } catch (Exception e) {
            ErrorLogger.logError("TransferStation", "getPlayVideo,onFailed", "",
                    "解析失败："+e.getMessage()+";result="+response);
            // The exception message itself is shown to the user.
            DialogUtil.showToast(SessionManager.getInstance().getCurrentActivity(), e.getMessage());
            Logger.log("Enotary", "getPlayVideo,Exception=" + e.getMessage());
        }
    }

    /**
     * Downloads the evidence file into a fixed external folder and then asks the system to open it
     * as video. It returns false without doing anything if the activity or entity is missing. True
     * means only that the request was queued, not that the download succeeded.
     */
    private boolean downloadVideo(final ItemEntityCloudEvid entity, Activity activity) {
        if(activity ==null || activity.isFinishing() || entity==null){
            return false;
        }
        // Videos go to a fixed folder on external storage. A failed mkdirs is only logged; opening
        // the file below then fails with an IOException that is logged and shown.
        final String path = Environment.getExternalStorageDirectory().getAbsolutePath() + "/GZYInfoFile/video";
        File file = new File(path);
        if (!file.exists()) {
            boolean mkdirs = file.mkdirs();
            Log.e("Enotary", "downloadVideo is Path exists=" + mkdirs);
        }
        // The name is fixed before the request, so the success and failure paths use the same
        // file.
        final String saveName = buildVideoFileName(entity, "flv");

        // Long timeouts, 5 minutes to connect and 30 to read, allow large videos. A fresh client
        // is built for each download.
        OkHttpClient okHttpClient = new OkHttpClient.Builder()
                .connectTimeout(5, TimeUnit.MINUTES)
                .readTimeout(30, TimeUnit.MINUTES)
                .build();
        // The download URL must be a valid http or https URL, or building the request throws.
        Request request = new Request.Builder()
                .url(entity.getDownloadUrl())
                .build();
        Call call = okHttpClient.newCall(request);
        //异步请求
        final Dialog loadingDialog = UiUtils.showLoadingDialog(activity, "正在请求...", null);
        // Here the dialog is null-checked before use, unlike in the other request methods.
        if(loadingDialog!=null){
            loadingDialog.setCanceledOnTouchOutside(true);
        }
        // enqueue runs the callbacks on OkHttp's worker thread, which is why each toast is posted
        // with runOnUiThread.
        call.enqueue(new okhttp3.Callback() {
            @Override
            public void onFailure(Call call, final IOException e) {
                Log.e("mainActivity", "IOException=" + e.getMessage());
                // The activity is read again, because the one passed in may have been replaced
                // while the request was running.
                Activity activity = SessionManager.getInstance().getCurrentActivity();
                if (activity == null || activity.isFinishing()) {
                    return;
                }
                if(loadingDialog!=null && loadingDialog.isShowing()){
                    loadingDialog.dismiss();
                }
                final String message = e.getMessage();
                SessionManager.getInstance().getCurrentActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        showToast("下载失败!"+message);
                    }
                });
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                //下载文件
                byte[] buffer = new byte[2048];

                // Both streams start as null so that the finally block can close only those that
                // were actually opened.
                InputStream is = null;
                FileOutputStream fos = null;
                try {
                    // Reading the current activity here lets the dialog close even when the
                    // response is an error.
                    Activity currentActivity = SessionManager.getInstance().getCurrentActivity();
                    if(currentActivity !=null && !currentActivity.isFinishing()){
                        if(loadingDialog!=null && loadingDialog.isShowing()){
                            loadingDialog.dismiss();
                        }
                    }
                    // For an HTTP error, the body is closed and no file is created.
                    if (!response.isSuccessful()) {
                        response.body().close();
                        // The status code is copied for the toast, for example 404 shows 下载失败!404.
                        final int code = response.code();
                        if (currentActivity != null && !currentActivity.isFinishing()) {
                            currentActivity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    showToast("下载失败!" + code);
                                }
                            });
                        }
                        return;
                    }
                    is = response.body().byteStream();
                    File file = new File(path, saveName);
                    //如果文件存在，删除它，所有数据重新下载
                    if (file.exists()) {
                        // A leftover file with the same name is removed, so the new download never
                        // mixes with old data.
                        file.delete();
                    }
                    fos = new FileOutputStream(file);
                    // The running total is a double and is used only for the log line below.
                    double sum = 0;
                    int len = 0;
                    // Copies 2048 bytes at a time until read returns -1 at the end of the body.
                    while ((len = is.read(buffer)) != -1) {
                        sum += len;
                        fos.write(buffer, 0, len);
                    }
                    Log.e("mainActivity", "download current------>" + sum);
                    fos.flush();

                    // If the screen is gone after the write, the file stays on disk but nothing is
                    // shown or opened.
                    final Activity activity = SessionManager.getInstance().getCurrentActivity();
                    if (activity == null || activity.isFinishing()) {
                        return;
                    }
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            showToast("下载成功");
                        }
                    });

                    Intent intent = new Intent();
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    intent.setAction(Intent.ACTION_VIEW);
                    CommonUtils.setFileIntentData(activity, file, intent, "video/*");
                    // Without an app that can play the video, the user gets a toast instead of a
                    // crash.
                    try {
                        activity.startActivity(intent);
                    } catch (ActivityNotFoundException e) {
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                showToast("文件打开失败");
                            }
                        });
                    }
                } catch (IOException e) {
                    // The download URL is logged with the message, so a failed transfer can be
                    // traced to its source.
                    ErrorLogger.logError("TransferStation", "downloadVideo,onResponse", "url="+entity.getDownloadUrl(),
                            "下载视频中读写失败："+e.getMessage());
                    Log.e("Enotary", "downloadVideo,IOException=" + e.getMessage());
                    // The partial file is deleted, so a failed download leaves no truncated video
                    // behind.
                    new File(path, saveName).delete();
                    final Activity failActivity = SessionManager.getInstance().getCurrentActivity();
                    if (failActivity != null && !failActivity.isFinishing()) {
                        final String message = e.getMessage();
                        failActivity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                showToast("下载失败!" + message);
                            }
                        });
                    }
                } finally {
                    // Each stream is closed in its own try, so a failure closing one still lets
                    // the other close.
                    try {
                        if (is != null) {
                            is.close();
                        }
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                    try {
                        if (fos != null) {
                            fos.close();
                        }
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        });
        // Returned as soon as the call is queued; the outcome is reported only through toasts.
        return true;
    }

    /**
     * 生成视频文件名
     */
    private String buildVideoFileName(final ItemEntityCloudEvid entity, String defaultExt) {
        // The dot sits in a character class because split takes a regex. A trailing dot, as in
        // "clip.", yields one piece and keeps the default extension.
        String[] strArray = entity.getEvidName().split("[.]");
        if (strArray.length > 1) {
            defaultExt = strArray[strArray.length - 1];
        }
        // Only the last dot-separated piece of the evidence name becomes the extension. For
        // evidId "77": "clip.mp4" gives "77.mp4", "a.b.mp4" gives "77.mp4", and "clip" keeps the
        // default, giving "77.flv". The evidence name must not be null.
        return entity.getEvidId() + "." + defaultExt;
    }

    /**
     * Queries the evidence list for the given ids using the logged-in session user. With a
     * callback, the result is reshaped for the caller; without one, the first evidence is played
     * or downloaded.
     */
    private void findEvidList(Activity activity, String[] evidIds, final IGetEvid evid) {
        // Without a network, it shows a toast and returns; the callback, if any, is not called.
        if (!NetworkUtil.isNetworkAvailable(activity.getApplicationContext())) {
            DialogUtil.showToast(activity,
                    "当前网络不可用");
            return;
        }

        // Each id is followed by a comma, so {"a","b"} first becomes "a,b,".
        StringBuffer sbf = new StringBuffer("");
        for (String evidId : evidIds) {
            sbf.append(evidId);
            sbf.append(",");
        }
        String strEvidIds = sbf.toString();
        // Strips only the final comma, giving "a,b". An empty array leaves an empty string, and
        // the contains check prevents a substring call on it.
        if (strEvidIds.contains(",")) {
            strEvidIds = strEvidIds.substring(0, strEvidIds.length() - 1);
        }

        // The dialog is shown on the activity that was passed in, which may differ from the
        // current one when onFinish runs.
        final Dialog dialog = UiUtils.showLoadingDialog(activity, "正在请求...", null);
        dialog.setCanceledOnTouchOutside(true);

        HashMap<String, String> paramsMap = new HashMap<>();
        paramsMap.put("evidIds", strEvidIds);
        // The app id comes from the session, which received the login URL in thirdPartyLogin.
        paramsMap.put("appId", SessionManager.getInstance().getAppId());
        // userInfo must already be set by parseLoginInfo, or this throws a NullPointerException.
        paramsMap.put("userId", SessionManager.getInstance().userInfo.getUserId());
        paramsMap.put("orgId", SessionManager.getInstance().userInfo.getOrgId());

        // No key is set here; the call uses the key that thirdPartyLogin set before login.
        HttpClient.get("/sdk/findEvidList.do", paramsMap, new HttpClient.Callback() {
            @Override
            public void onResponse(JSONObject response) {
                // The null check on the callback is what separates the GetList path from the
                // videoPlay path.
                if (evid != null) {
                    parseEvidenceListResponse(response.toString(), evid);
                } else {
                    parsePlayVideo(response.toString());
                }
            }

            @Override
            public void onFinish() {
                super.onFinish();
                if (SessionManager.getInstance().getCurrentActivity() != null && !SessionManager.getInstance().getCurrentActivity().isFinishing()) {
                    dialog.dismiss();
                }
            }
        });
    }

    /**
     * Gives the caller either the unchanged response, on a failure code or any exception, or a new
     * JSON object with returnCode, message and a list of evidence summaries.
     */
    private void parseEvidenceListResponse(String response, IGetEvid getEvid) {
        try {
            JSONObject jsonObject = new JSONObject(response);
            String returnCode = jsonObject.optString("returnCode");
            String resultData = jsonObject.optString("resultData");

            JSONObject parentJson = new JSONObject();
            // Uses the same success codes as playback: "0" or "E00000".
            boolean isResultOk = "0".equals(returnCode) || "E00000".equals(returnCode);

            if (!isResultOk) {//获取失败
                // On failure, the caller receives the server's own JSON, message included.
                getEvid.getEvidInfo(response);
            } else {//获取成功
                parentJson.put("returnCode", returnCode);
                parentJson.put("message", jsonObject.isNull("message") ? "" : jsonObject.optString("message"));
                // A resultData that is not a JSON array throws here, and the catch passes the raw
                // response on.
                JSONArray jsonArray = new JSONArray(resultData);
                JSONArray array = new JSONArray();

                // Each element is converted to an entity and copied into a summary object with
                // fixed field names.
                for (int i = 0; i < jsonArray.length(); i++) {
                    ItemEntityCloudEvid entity = ItemEntityCloudEvid.getItemEntityCloudEvid(jsonArray.optString(i));
                    JSONObject childJson = new JSONObject();
                    // An entry without an evidence id stops the loop; earlier entries are kept.
                    // For entries ok, ok, bad, ok, the list has two items.
                    if (entity != null && entity.getEvidId() != null) {
                        childJson.put("evidId", entity.getEvidId());
                        childJson.put("evidName", entity.getEvidName());
                        childJson.put("createTime", entity.getTime());
                        childJson.put("evidType", String.valueOf(entity.getType()));
                        childJson.put("orgName", entity.getOrgName());
                        childJson.put("letterOfCreditUrl", entity.getLetterUrl());
                        childJson.put("downloadUrl", entity.getDownloadUrl());
                        childJson.put("detailUrl", entity.getDetailUrl());
                        if (entity.getLiveJsonArray() != null && entity.getLiveJsonArray().size() > 0) {
                            int playNum = entity.getLiveJsonArray().size();
                            JSONArray playUrlList = new JSONArray();
                            for (int j = 0; j < playNum; j++) {
                                JSONObject playUrlObj = new JSONObject();
                                playUrlObj.put("videoUrl", entity.getLiveJsonArray().get(j).getVideoUrl());
                                playUrlObj.put("playUrlIsDeleted", entity.getLiveJsonArray().get(j).getQcloudIsDeleted());
                                playUrlList.put(playUrlObj);
                            }
                            childJson.put("livePlayUrlList", playUrlList);
                        }
                    } else {//解析证据有异常，停止解析后续证据
                        // Leaving the loop here also skips adding the empty childJson below.
                        break;
                    }
                    array.put(childJson);
                }
                // The list key is always present on success, as an empty array if the first entry
                // fails.
                parentJson.put("list", array);
                getEvid.getEvidInfo(parentJson.toString());
            }
        } catch (Exception e) {
            ErrorLogger.logError("TransferStation", "parseEvidenceListResponse", "response,getEvid",
                    "解析失败："+e.getMessage()+";response="+response);
            // Anything that throws while reshaping sends the unmodified response to the caller
            // instead.
            getEvid.getEvidInfo(response);
        }
    }

    /**
     * Shows a long toast on the current activity. It does nothing when there is no activity, when
     * the activity is finishing, or when the message is empty.
     */
    private void showToast(String msg){
        if(SessionManager.getInstance().getCurrentActivity()!=null
                && !SessionManager.getInstance().getCurrentActivity().isFinishing()
                && !TextUtils.isEmpty(msg)) {
            // Callers on OkHttp threads post this through runOnUiThread, because Toast.makeText
            // needs a thread with a Looper.
            Toast.makeText(SessionManager.getInstance().getCurrentActivity(), msg,
                    Toast.LENGTH_LONG).show();
        }
    }
}
