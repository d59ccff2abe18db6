/*
 * Shows the letter image for one evidence item. start stores the result callback in a static field
 * and launches the screen with the evidence id. onCreate restores any saved session data and then
 * posts /sdk/findEvidList.do, using the id together with the user and app values from
 * SessionManager. The response yields a returnCode/message summary and the first evidence entry.
 * showLetter downloads that entry's letter to a .jpg file and decodes it into the ImageView.
 * finish releases the image and hands the summary to the stored callback.
 */
package com.galsavan.cloud.evidence;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.widget.ImageView;

import com.galsavan.cloud.act.IGetEvid;
import com.galsavan.cloud.base.BaseActivity2;
import com.galsavan.cloud.config.SessionManager;
import com.galsavan.cloud.entity.UserInfoEntity;
import com.galsavan.cloud.net.HttpClient;
import com.galsavan.cloud.net.IGetNetResult;
import com.galsavan.cloud.net.NetDownloadEvidFile;
import com.galsavan.cloud.util.DialogUtil;
import com.galsavan.cloud.util.ErrorLogger;
import com.galsavan.cloud.util.Logger;
import com.galsavan.cloud.util.ResourceUtils;
import com.galsavan.cloud.util.StringUtil;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class EvidenceLetterActivity extends BaseActivity2
{
    private static final String LOG_TAG = "ActEvidenceLetter";
    private static final String EXTRA_EVID_ID = "evidId";
    private static final String EXTRA_EVID_INFO_LIST = "evidInfoList";
    private static final String EXTRA_USER_INFO = "userInfo";
    private static final String EXTRA_APP_ID = "appId";
	private String evidId;
	private ItemEntityCloudEvid evid;
	/**
	 * Holds JSON text that is kept across recreation through onSaveInstanceState and passed to the
	 * callback in finish. It stays "" if no response arrived.
	 */
	private String resultInfo = "";// 保存到回调函数返回数据,其中包含returnCode和message
	
    /**
     * Static, so every instance shares one callback. Each call to start replaces it, and it
     * outlives the activity that set it.
     */
    private static IGetEvid iGetEvid;

	public static void start(Activity self, String evidId, IGetEvid iGetEvid)
	{
	    EvidenceLetterActivity.iGetEvid = iGetEvid;
		Intent intent = new Intent(self, EvidenceLetterActivity.class);
		intent.putExtra(EXTRA_EVID_ID, evidId);
		self.startActivity(intent);
	}

	private ImageView imageView;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(ResourceUtils.getResId(this, "gzysdk_act_evidence_letter", "layout"));

		Intent intent = getIntent();
		evidId = intent.getStringExtra(EXTRA_EVID_ID);

		imageView = (ImageView) findViewById(ResourceUtils.getResId(this, "image_view_pic", "id"));

		// The request uses the evidId from the intent. Saved state is applied before the request
		// so the session user is in place.
		restoreState(savedInstanceState);
		readPref(evidId);
	}

    /**
     * Called from onCreate and again from onRestoreInstanceState with the same bundle. evidId is
     * taken from the bundle only when the intent left it empty. The session user is replaced only
     * when it is null or has a null userId, and appId only when it is empty, so live session
     * values win over saved ones.
     */
    private void restoreState(Bundle savedInstanceState)
    {
        if (savedInstanceState == null)
            return;
        if (StringUtil.isEmpty(evidId))
            evidId = savedInstanceState.getString(EXTRA_EVID_ID);
        // Overwrites resultInfo unconditionally. A bundle without this key sets it to null.
        resultInfo = savedInstanceState.getString(EXTRA_EVID_INFO_LIST);
        if (SessionManager.getInstance().userInfo == null || SessionManager.getInstance().userInfo.getUserId() == null)
        {
            UserInfoEntity userInfo = (UserInfoEntity) savedInstanceState.getSerializable(EXTRA_USER_INFO);
            SessionManager.getInstance().setUserInfo(userInfo);
        }
        if (StringUtil.isEmpty(SessionManager.getInstance().getAppId()))
            SessionManager.getInstance().setAppId(savedInstanceState.getString(EXTRA_APP_ID));
    }

    /**
     * Saves the session user and appId beside the screen's own state, so that restoreState can
     * rebuild the session SessionManager needs for the request.
     */
    @Override
    protected void onSaveInstanceState(Bundle savedInstanceState)
    {
        savedInstanceState.putString(EXTRA_EVID_ID, evidId);
        savedInstanceState.putString(EXTRA_EVID_INFO_LIST, resultInfo);
        savedInstanceState.putSerializable(EXTRA_USER_INFO, SessionManager.getInstance().userInfo);
        savedInstanceState.putString(EXTRA_APP_ID, SessionManager.getInstance().getAppId());
        super.onSaveInstanceState(savedInstanceState);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState)
    {
        super.onRestoreInstanceState(savedInstanceState);
        restoreState(savedInstanceState);
    }

	/**
	 * An empty id shows a toast and sends nothing. Otherwise SessionManager's userInfo must be
	 * non-null, because its userId and orgId are read directly into the request parameters.
	 */
	private void readPref(String evidId)
	{
		if (StringUtil.isEmpty(evidId))
		{
			DialogUtil.showToast(this, "证据id不能");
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

		HttpClient.Callback request = new HttpClient.Callback()
		{
			@Override
			public void onResponse(JSONObject jsonObject)
			{
				// The summary keeps only returnCode and message, and a null message becomes "". It
				// is stored before resultData is looked at, so the callback gets it even when
				// parsing the evidence fails.
				JSONObject result= new JSONObject();
				try
				{
					result.put("returnCode", jsonObject.optString("returnCode"));
					result.put("message", jsonObject.isNull("message")?"":jsonObject.optString("message"));
				}
				catch (JSONException e)
				{
					e.printStackTrace();
				}
				resultInfo = result.toString();
				
				// resultData must be a JSON array, and only element 0 is used. An empty array or
				// unparseable text leaves evid unchanged, null on a first load. showLetter still
				// runs in that case.
				String resultData = jsonObject.optString("resultData");
				try
				{
					JSONArray evidInfoJSONArray = new JSONArray(resultData);
					if (0 < evidInfoJSONArray.length())
						evid = ItemEntityCloudEvid.getItemEntityCloudEvid(evidInfoJSONArray.getString(0));
				}
				catch (JSONException e)
				{
					e.printStackTrace();
				}
				showLetter(evid);
			}

            // Runs the base handling first, then replaces the summary with the full response JSON
            // text.
            @Override
            public void onMsgData(String returnCode, String message, JSONObject jsonObject)
            {
                super.onMsgData(returnCode, message, jsonObject);
                resultInfo = jsonObject.toString();
                
            }
		};
		builder.request(request);
	}
	
    /**
     * The image is recycled before the callback and before super.finish. If start was never
     * called, the result is only logged.
     */
    @Override
    public void finish()
    {
        DialogUtil.recycleImage(imageView);
        if(iGetEvid!=null)
            iGetEvid.getEvidInfo(resultInfo);
        else
            Logger.log("EvidenceLetterActivity", "finish,iGetEvid==null,result="+resultInfo);
        super.finish();
    }
    
    /**
     * A null evid throws on getStatus. The catch below turns that into a log entry and the
     * "数据下载失败" toast.
     */
    private void showLetter(final ItemEntityCloudEvid evid) {
    	try{
    		final int status = evid.getStatus();
    		// 18：上传中
    		if (status == 18) {
    			DialogUtil.showToast(self(), "上传中，请稍后再下载");
    			return;
    		}
    		String letterUrl = evid.getLetterUrl();
    		String fileName = evid.getEvidName();
    		// endsWith is case-sensitive: "letter" becomes "letter.jpg", but "scan.JPG" becomes
    		// "scan.JPG.jpg".
    		if(!fileName.endsWith(".jpg"))
    			fileName += ".jpg";
    		IGetNetResult iGetNetResult = new IGetNetResult() {
    			@Override
    			public void onSuccess(String result) {
    				FileInputStream istream = null;
    				try {
    					istream = new FileInputStream(result);
    					Bitmap bitmap=BitmapFactory.decodeStream(istream);
    					imageView.setImageBitmap(bitmap);
    				} catch (FileNotFoundException e) {
    					e.printStackTrace();
    					ErrorLogger.logError("EvidenceLetterActivity", "showLetter，onSuccess", "evidId="+evidId, "下载："+e.getMessage());
    					DialogUtil.showToast(EvidenceLetterActivity.this, "数据下载失败");
    					Logger.log(LOG_TAG, "showLetter，FileNotFoundException="+e.getMessage());
    				} finally {
    					// Runs on both success and FileNotFoundException, so the stream opened
    					// above is always closed.
    					if (istream != null) {
    						try {
    							istream.close();
    						} catch (IOException e) {
    							e.printStackTrace();
    						}
    					}
    				}
    			}

    			@Override
    			public void onFailed(String result) {
    				Logger.log(LOG_TAG, "showLetter，onFailed,result="+result);
    				// 19：手机录像尚未推流
    				if (status == 19) {
    					DialogUtil.showToast(self(), "手机录像未开始推流，无证据文件");
    				} else {
    					DialogUtil.showToast(EvidenceLetterActivity.this, result);
    				}
    			}
    		};
    		// No reference to the downloader is kept; the outcome arrives only through
    		// iGetNetResult.
    		new NetDownloadEvidFile(this, letterUrl, fileName, iGetNetResult);
    	} catch (Exception exception) {
    		ErrorLogger.logError("EvidenceLetterActivity", "showLetter", "evidId="+evidId, "下载："+exception.getMessage());
    		DialogUtil.showToast(this, "数据下载失败");
			Logger.log(LOG_TAG, "showLetter，Exception="+exception.getMessage());
    	}
    }
}
