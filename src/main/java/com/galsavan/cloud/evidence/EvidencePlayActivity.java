/*
 * Fetches one evidence item and opens its downloaded file with a viewer chosen by its type. start
 * stores the result callback in a static field and passes the evidence id in the intent. onCreate
 * restores any saved session data and posts /sdk/findEvidList.do. The response is reduced to a
 * returnCode/message summary and an evidence entry. playEvidence downloads that entry's file, and
 * openEvidenceFile routes it to a video or text viewer, the image preview screen or the audio
 * player. finish always delivers the summary to the stored callback.
 */
package com.galsavan.cloud.evidence;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.galsavan.cloud.act.IGetEvid;
import com.galsavan.cloud.base.BaseActivity2;
import com.galsavan.cloud.config.SessionManager;
import com.galsavan.cloud.entity.UserInfoEntity;
import com.galsavan.cloud.liverecord.ActAudioPlay;
import com.galsavan.cloud.net.HttpClient;
import com.galsavan.cloud.net.IGetNetResult;
import com.galsavan.cloud.net.NetDownloadEvidFile;
import com.galsavan.cloud.util.CommonUtils;
import com.galsavan.cloud.util.DialogUtil;
import com.galsavan.cloud.util.ErrorLogger;
import com.galsavan.cloud.util.Logger;
import com.galsavan.cloud.util.ResourceUtils;
import com.galsavan.cloud.util.StringUtil;

import java.io.File;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 回放证据界面
 *
 */
public class EvidencePlayActivity extends BaseActivity2 implements View.OnClickListener {

    /**
     * Shared by all instances and replaced by each call to start. It is read in finish, which may
     * run long after a different caller has started another screen.
     */
    private static IGetEvid sCallback;

    private static final String EXTRA_EVID_ID = "evidId";
    private static final String EXTRA_EVID_INFO_LIST = "evidInfoList";
    private static final String EXTRA_USER_INFO = "userInfo";
    private static final String EXTRA_APP_ID = "appId";

    private String evidId;
    private ItemEntityCloudEvid evid;
    private String resultInfo = "";// 保存到回调函数返回数据,其中包含returnCode和message

    public static void start(Activity self, String evidId, IGetEvid iGetEvid) {
        EvidencePlayActivity.sCallback = iGetEvid;
        Intent intent = new Intent(self, EvidencePlayActivity.class);
        intent.putExtra(EXTRA_EVID_ID, evidId);
        self.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(ResourceUtils.getResId(this, "gzysdk_act_evidence_play", "layout"));
        Intent intent = getIntent();
        evidId = intent.getStringExtra(EXTRA_EVID_ID);
        // The request uses the intent's evidId. Saved state fills the empty session values first.
        restoreState(savedInstanceState);
        readPref(evidId);
    }

    /**
     * Same rules as the letter screen. Bundle values fill only the id, session user and appId that
     * are still empty, while resultInfo is always overwritten, becoming null if its key is absent.
     */
    private void restoreState(Bundle savedInstanceState) {
        if (savedInstanceState == null)
            return;
        if (StringUtil.isEmpty(evidId))
            evidId = savedInstanceState.getString(EXTRA_EVID_ID);
        resultInfo = savedInstanceState.getString(EXTRA_EVID_INFO_LIST);
        if (SessionManager.getInstance().userInfo == null || SessionManager.getInstance().userInfo.getUserId() == null) {
            UserInfoEntity userInfo = (UserInfoEntity) savedInstanceState.getSerializable(EXTRA_USER_INFO);
            SessionManager.getInstance().setUserInfo(userInfo);
        }
        if (StringUtil.isEmpty(SessionManager.getInstance().getAppId()))
            SessionManager.getInstance().setAppId(savedInstanceState.getString(EXTRA_APP_ID));
    }

    /**
     * Saves the session user and appId beside the screen's own state, so the request can be
     * rebuilt after the process is recreated.
     */
    @Override
    protected void onSaveInstanceState(Bundle savedInstanceState) {
        savedInstanceState.putString(EXTRA_EVID_ID, evidId);
        savedInstanceState.putString(EXTRA_EVID_INFO_LIST, resultInfo);
        savedInstanceState.putSerializable(EXTRA_USER_INFO, SessionManager.getInstance().userInfo);
        savedInstanceState.putString(EXTRA_APP_ID, SessionManager.getInstance().getAppId());
        super.onSaveInstanceState(savedInstanceState);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        restoreState(savedInstanceState);
    }


    /**
     * An empty id stops with a toast. Otherwise SessionManager's userInfo must be non-null,
     * because its userId and orgId go straight into the parameters.
     */
    private void readPref(String evidId) {
        if (StringUtil.isEmpty(evidId)) {
            DialogUtil.showToast(this, "证据id不可为空");
            return;
        }
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("evidIds", evidId);
        params.put("userId", SessionManager.getInstance().userInfo.getUserId());
        params.put("orgId", SessionManager.getInstance().userInfo.getOrgId());
        params.put("appId", SessionManager.getInstance().getAppId());
        String requestAddress = "/sdk/findEvidList.do";
        boolean needShowDialog = true;
        HttpClient.Builder builder = new HttpClient.Builder(needShowDialog, requestAddress, params);

        HttpClient.Callback request = new HttpClient.Callback() {
            @Override
            public void onResponse(JSONObject jsonObject) {
                // The response is turned into text and parsed again, so parse failures are logged
                // with the whole response. playEvidence then reads the field evid, which may still
                // be null.
                parseEvidenceListResponse(jsonObject.toString());
                playEvidence(evid);
            }
        };
        builder.request(request);
    }

    /**
     * resultInfo is set before the success check, so the callback sees the returnCode even when
     * the request failed. Any exception is logged and leaves evid as it was when the error
     * occurred.
     */
    private void parseEvidenceListResponse(String jsonInfo) {
        try {
            JSONObject result = new JSONObject(jsonInfo);
            String returnCode = result.optString("returnCode");

            JSONObject resultInfoJson = new JSONObject();
            resultInfoJson.put("returnCode", returnCode);
            resultInfoJson.put("message", result.isNull("message") ? "" : result.getString("message"));

            resultInfo = resultInfoJson.toString();
            // Only "E00000" and "0" count as success. Any other code skips resultData, so on a
            // first load evid stays null and playEvidence shows a toast.
            boolean flag = "E00000".equals(returnCode) || "0".equals(returnCode);
            if (!flag)
                return;

            String resultData = result.optString("resultData");
            JSONArray jSONArray = new JSONArray(resultData);

            // Each element overwrites evid, so the last one wins. With three entries, evid ends up
            // parsed from index 2.
            for (int i = 0; i < jSONArray.length(); i++) {
                evid = ItemEntityCloudEvid.getItemEntityCloudEvid(jSONArray.getString(i));
            }
        } catch (Exception e) {
            ErrorLogger.logError("EvidencePlayActivity", "parseEvidenceListResponse", "response=" + jsonInfo, "证据播放：" + e.getMessage());
        }
    }

    @Override
    public void finish() {
        if (sCallback != null) {
            sCallback.getEvidInfo(resultInfo);
        } else {
            Logger.log("EvidencePlayActivity", "finish,iGetEvid==null,result=" + resultInfo);
        }
        super.finish();


    }

    /**
     * Requires an evid with a non-empty download URL. The file is saved under the evidence name,
     * and the local path that comes back is passed on with the type.
     */
    private void playEvidence(final ItemEntityCloudEvid evid) {
        if (evid == null || StringUtil.isEmpty(evid.getDownloadUrl())) {
            DialogUtil.showToast(EvidencePlayActivity.this, "获取证据数据失败");
            return;
        }
        IGetNetResult iGetNetResult = new IGetNetResult() {
            @Override
            public void onSuccess(final String result) {
                openEvidenceFile(EvidencePlayActivity.this, evid.getType(), result, evid.getEvidName());
            }

            @Override
            public void onFailed(String result) {
                DialogUtil.showToast(EvidencePlayActivity.this, "获取证据数据失败");
            }
        };
        new NetDownloadEvidFile(this, evid.getDownloadUrl(), evid.getEvidName(), iGetNetResult);
    }

    public void openEvidenceFile(Activity self, String evidType, String filePath, String fileName) {
        final Intent intent = new Intent();
        if (self == null || filePath == null) {
            DialogUtil.showToast(this, "获取证据数据失败");
            return;
        }
        if ("6".equals(evidType) || "14".equals(evidType)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.setAction(android.content.Intent.ACTION_VIEW);
            CommonUtils.setFileIntentData(self, new File(filePath), intent, "video/*");
            try {
                // startActivity throws when no installed app handles the intent. The error is
                // logged and shown as a toast instead of crashing the screen.
                self.startActivity(intent);
            } catch (Exception e) {
                ErrorLogger.logError("EvidencePlayActivity", "openEvidenceFile", "evidId=" + evidId + ";filePath=" + filePath, "打开视频：" + e.getMessage());
                DialogUtil.showToast(this, "文件打开失败");
            }
        } else if ("5".equals(evidType) || "11".equals(evidType) || "1".equals(evidType)) {
            ImagePreviewAct.start(this, filePath);
            finish();
        } else if ("8".equals(evidType) || "4".equals(evidType)) {
            ActAudioPlay.start(this, filePath, fileName);
            finish();
        } else if ("9".equals(evidType)) {
            // Same pattern as the video branch, with a separate intent and an extra log line.
            try {
                Intent intent_file = new Intent();
                intent_file.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent_file.setAction(android.content.Intent.ACTION_VIEW);
                CommonUtils.setFileIntentData(self, new File(filePath), intent_file, "text/plain");
                self.startActivity(intent_file);
            } catch (Exception e) {
                ErrorLogger.logError("EvidencePlayActivity", "openEvidenceFile", "evidId=" + evidId + ";filePath=" + filePath, "打开文档：" + e.getMessage());
                DialogUtil.showToast(this, "文件打开失败");
                Logger.log("EvidencePlayAct", "openEvidenceFile,Exception=" + e.getMessage());
            }
        }
    }

}
