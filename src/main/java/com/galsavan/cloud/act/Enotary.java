/*
 * Public entry point for evidence operations: it configures networking, logging and an optional
 * host override, then registers with the session as an observer. Each public method passes its
 * required strings through validate, which shows a toast for the first empty one. On failure the
 * method only logs, with the key masked. Otherwise it forwards the call to one shared
 * TransferStation, tagged with an OperateType or routed to a user or upload method. Evidence ids
 * that reach Update are collected in the session. A constructor must run before any call, because
 * it stores the activity that every toast is shown on.
 */
package com.galsavan.cloud.act;

import android.app.Activity;
import android.util.Log;

import com.jacky.log.Logger;
import com.galsavan.cloud.config.ApiConfig;
import com.galsavan.cloud.config.SessionManager;
import com.galsavan.cloud.evidence.Observer;
import com.galsavan.cloud.net.HttpClient;
import com.galsavan.cloud.util.AppContext;
import com.galsavan.cloud.util.DialogUtil;
import com.galsavan.cloud.util.ErrorLogger;
import com.galsavan.cloud.util.LogUtil;
import com.galsavan.cloud.util.ResourceUtils;
import com.galsavan.cloud.util.StringUtil;

public class Enotary implements Observer {

	private static final String TAG = "Enotary";

	public static final String DATA_FOR_CAMERA_PREVIEW = "com.gzysdk.dataForCameraPreview";
	public static final String DATA_FOR_CAMERA = "com.gzysdk.dataForCamera";
	public static final String DATA_FOR_LIVE_RECORD = "com.gzysdk.dataForLiveRecord";
	public static final String DATA_FOR_PHONE_RECORD = "com.gzysdk.dataForPhoneRecord";
	public static final String INTENT_FOR_PLAY_URL_LIST = "com.gzysdk.VodPlayerActivity.playUrlList";
	public static final String INTENT_FOR_PLAY_URL = "com.gzysdk.VodPlayerActivity.playUrl";
	public static final String DATA_FOR_SAVE_RECORD = "com.gzysdk.dataForSaveRecord";
	public static final String DATA_FOR_SAVE_PICTURE = "com.gzysdk.dataForSavePicture";
	public static final String DATA_FOR_PHONE_VIDEO = "com.gzysdk.dataForPhoneVideo";

	/**
	 * Request codes run from 1001 to 1007 and are all distinct, so each result can be told apart.
	 */
	public static final int REQUEST_CODE_FOR_CAMERA = 1001;
	public static final int REQUEST_CODE_FOR_LIVE_RECORD = 1002;
	public static final int REQUEST_CODE_FOR_PHONE_RECORD = 1003;
	public static final int REQUEST_CODE_FOR_SAVE_RECORD = 1004;
	public static final int REQUEST_CODE_FOR_SAVE_PICTURE = 1005;
	public static final int REQUEST_CODE_FOR_PHONE_VIDEO = 1006;

	public static final int REQUEST_FOR_CAMERA_PREVIEW = 1007;
	

	/**
	 * Built once in init and shared by every operation, so all calls go through the same station.
	 */
	private TransferStation transferStation;

	/**
	 * Behaves like the four-argument constructor, with an empty string handed to setDataKey.
	 */
	public Enotary(Activity context, boolean isReleaseVer, boolean isDeug) {
		init(context, "", isReleaseVer, isDeug);
	}

	public Enotary(Activity context, String key, boolean isReleaseVer,
			boolean isDeug) {
		init(context, key, isReleaseVer, isDeug);
	}

	/**
	 * Order matters here: the environment and default hosts are set first, so a host from
	 * resources can override them afterwards.
	 */
	private void init(Activity context, String key, boolean isReleaseVer,
			boolean isDeug) {
		HttpClient.init(isReleaseVer, isDeug);
		ApiConfig.setEnvironment(isReleaseVer);
		// With the debug flag every level is logged; without it only errors are logged.
		Logger.setLogLevel(isDeug ? Log.VERBOSE : Log.ERROR);
		// A host the app names (string evidence_cloud_url) takes the place of the fixed ones.
		int hostId = ResourceUtils.getResId(context, "evidence_cloud_url", "string");
		// A zero id means the app has no such string resource, and the defaults set above stay in
		// force.
		if (hostId != 0) {
			String host = context.getString(hostId);
			HttpClient.setHost(host);
			// Both the HTTP client and the API config get the same host, so they point at one
			// server.
			ApiConfig.instance.setBaseUrl(host);
		}
		// Created before the try block, so the station exists even if the session setup below
		// throws.
		transferStation = new TransferStation();
		try {
			// The current activity is stored first, because every toast from validate and the
			// checks below is shown on it.
			SessionManager.getInstance().setCurrentActivity(context);
			SessionManager.getInstance().observers.addObserver(this);
			SessionManager.getInstance().clearEvidIds();
			SessionManager.getInstance().setDataKey(key);
			AppContext.init(context, true);
			ErrorLogger.register(context);
		} catch (Exception e) {
			// Any exception is only recorded; the constructor still returns, and the session steps
			// after the failing one are skipped.
			ErrorLogger.record(TAG, "Enotary", "context", e.getMessage());
		}
	}

	// keeps the key itself out of the log
	private static String maskKey(String key) {
		// Null or empty keys are returned unchanged, so the log still shows when the key was
		// missing; a key such as "abc" is logged as ***.
		return StringUtil.isEmpty(key) ? key : "***";
	}

	/**
	 * Like the other capture methods, this passes a one-element array holding an empty id and a
	 * null callback, so only the OperateType tells the operations apart.
	 */
	public void savePicture(String appkey, String userId, String signKey,
			String orgId) {
		// When validate fails it has already shown a toast, so this branch only writes the log
		// line.
		if (validate(appkey, signKey, userId, orgId))
			transferStation.operate(appkey, userId, signKey, new String[] { "" },
					null, OperateType.Picture, orgId);
		else
			LogUtil.log(TAG, "savePicture方法出现为空参数，appId=" + appkey
					+ ";userId=" + userId + ";key=" + maskKey(signKey) + ";orgId=" + orgId);
	}

	/**
	 * Same flow as savePicture, tagged LiveRecord.
	 */
	public void saveLiveRecord(String appkey, String userId, String signKey,
			String orgId) {
		if (validate(appkey, signKey, userId, orgId))
			transferStation.operate(appkey, userId, signKey, new String[] { "" },
					null, OperateType.LiveRecord, orgId);
		else
			LogUtil.log(TAG, "saveLiveRecord方法出现为空参数，appId=" + appkey
					+ ";userId=" + userId + ";key=" + maskKey(signKey) + ";orgId=" + orgId);
	}

	/**
	 * Same flow as savePicture, tagged PhoneCall.
	 */
	public void savePhone(String appkey, String userId, String signKey,
			String orgId) {
		if (validate(appkey, signKey, userId, orgId))
			transferStation.operate(appkey, userId, signKey, new String[] { "" },
					null, OperateType.PhoneCall, orgId);
		else
			LogUtil.log(TAG, "savePhone方法出现为空参数，appId=" + appkey + ";userId="
					+ userId + ";key=" + maskKey(signKey) + ";orgId=" + orgId);
	}

	/**
	 * Same flow as savePicture, tagged phoneVideo.
	 */
	public void savePhoneVideo(String appkey, String userId, String signKey,
			String orgId) {
		if (validate(appkey, signKey, userId, orgId))
			transferStation.operate(appkey, userId, signKey, new String[] { "" },
					null, OperateType.phoneVideo, orgId);
		else
			LogUtil.log(TAG, "savePhoneVideo方法出现为空参数，appId=" + appkey
					+ ";userId=" + userId + ";key=" + maskKey(signKey) + ";orgId=" + orgId);
	}

	/**
	 * The evidId is wrapped into the id array without an emptiness check, unlike showEvidFile and
	 * showEvidLetter.
	 */
	public void playVideo(String appkey, String userId, String signKey,
			String orgId, String evidId) {
		if (validate(appkey, signKey, userId, orgId))
			transferStation.operate(appkey, userId, signKey,
					new String[] { evidId }, null, OperateType.videoPlay, orgId);
		else
			LogUtil.log(TAG, "playVideo方法出现为空参数，appId=" + appkey + ";userId="
					+ userId + ";key=" + maskKey(signKey) + ";orgId=" + orgId);
	}

	/**
	 * Same flow as savePicture, tagged takePicture.
	 */
	public void takePicture(String appkey, String userId, String signKey,
			String orgId) {
		if (validate(appkey, signKey, userId, orgId))
			transferStation.operate(appkey, userId, signKey, new String[] { "" },
					null, OperateType.takePicture, orgId);
		else
			LogUtil.log(TAG, "takePicture方法出现为空参数，appId=" + appkey + ";userId="
					+ userId + ";key=" + maskKey(signKey) + ";orgId=" + orgId);
	}

	/**
	 * Same flow as savePicture, tagged takePreviewPicture.
	 */
	public void takePreviewPicture(String appkey, String userId, String signKey,
			String orgId) {
		if (validate(appkey, signKey, userId, orgId))
			transferStation.operate(appkey, userId, signKey, new String[] { "" },
					null, OperateType.takePreviewPicture, orgId);
		else
			LogUtil.log(TAG, "takePreviewPicture方法出现为空参数，appId=" + appkey
					+ ";userId=" + userId + ";key=" + maskKey(signKey) + ";orgId=" + orgId);
	}

	/**
	 * Same flow as savePicture, tagged takeRecord.
	 */
	public void takeRecord(String appkey, String userId, String signKey,
			String orgId) {
		if (validate(appkey, signKey, userId, orgId))
			transferStation.operate(appkey, userId, signKey, new String[] { "" },
					null, OperateType.takeRecord, orgId);
		else
			LogUtil.log(TAG, "takeRecord方法出现为空参数，appId=" + appkey + ";userId="
					+ userId + ";key=" + maskKey(signKey) + ";orgId=" + orgId);
	}

	public void getEvidList(String appkey, String userId, String signKey,
			String orgId, String[] evidList, IGetEvid getEvidCallBack) {
		if (validate(appkey, signKey, userId, orgId)) {
			// Null and zero-length arrays are both rejected; the log tells them apart, e.g. an
			// empty array logs evidList.length=0.
			if (evidList == null || evidList.length == 0) {
				DialogUtil
						.showToast(SessionManager.getInstance()
								.getCurrentActivity(), "参数evidList不可为空");
				LogUtil.log(TAG, "getEvidList方法evidList为空，"
						+ (evidList == null ? "evidList==null" : "evidList.length="
								+ evidList.length));
				return;
			}
			// The whole caller array and the callback are handed on, tagged GetList.
			transferStation.operate(appkey, userId, signKey, evidList,
					getEvidCallBack, OperateType.GetList, orgId);
		} else {
			LogUtil.log(TAG, "getEvidList方法出现为空参数，appId=" + appkey + ";userId="
					+ userId + ";key=" + maskKey(signKey) + ";orgId=" + orgId);
		}
	}

	public void showEvidFile(String appkey, String userId, String signKey,
			String orgId, String evidId, IGetEvid getEvidCallBack) {
		if (validate(appkey, signKey, userId, orgId)) {
			// An empty id stops the call after a toast and a log line, so the station never sees
			// it.
			if (StringUtil.isEmpty(evidId)) {
				DialogUtil
						.showToast(SessionManager.getInstance()
								.getCurrentActivity(), "参数evidId不可为空");
				LogUtil.log(TAG, "showEvidFile方法,参数evidId不可为空");
				return;
			}
			transferStation.operate(appkey, userId, signKey,
					new String[] { evidId }, getEvidCallBack,
					OperateType.ShowEvidInfo, orgId);
		} else {
			LogUtil.log(TAG, "showEvidFile方法出现为空参数，appId=" + appkey + ";userId="
					+ userId + ";key=" + maskKey(signKey) + ";orgId=" + orgId);
		}
	}

	/**
	 * Same checks as showEvidFile, but tagged ShowLetter.
	 */
	public void showEvidLetter(String appkey, String userId, String signKey,
			String orgId, String evidId, IGetEvid getEvidCallBack) {
		if (validate(appkey, signKey, userId, orgId)) {
			if (StringUtil.isEmpty(evidId)) {
				DialogUtil
						.showToast(SessionManager.getInstance()
								.getCurrentActivity(), "参数evidId不可为空");
				LogUtil.log(TAG, "showEvidLetter方法,参数evidId不可为空");
				return;
			}
			transferStation.operate(appkey, userId, signKey,
					new String[] { evidId }, getEvidCallBack,
					OperateType.ShowLetter, orgId);
		} else {
			LogUtil.log(TAG, "showEvidLetter方法出现为空参数，appId=" + appkey + ";userId="
					+ userId + ";key=" + maskKey(signKey) + ";orgId=" + orgId);
		}
	}

	public void saveOrgUser(String appkey, String token, String cardType,
			String businessLicenseId, String orgName, String contactsPhone,
			String legalName, String legalCardNum, String legalPhone,
			String legalEmail, String key, String userId,
			IGetEvid getEvidCallBack) {
		// The literal "userId" fills validate's user slot and always passes, while userId sits in
		// the orgId slot; an empty userId therefore produces the orgId toast.
		if (validate(appkey, key, "userId", userId)) {
			if (StringUtil.isEmpty(cardType)) {
				DialogUtil
						.showToast(SessionManager.getInstance()
								.getCurrentActivity(), "参数cardType不可为空！");
				LogUtil.log(TAG, "saveOrgUser,参数cardType不可为空");
				return;
			}
			if (StringUtil.isEmpty(cardType)) {
				DialogUtil
						.showToast(SessionManager.getInstance()
								.getCurrentActivity(), "参数cardType不可为空！");
				LogUtil.log(TAG, "saveOrgUser,参数cardType不可为空");
				return;
			}
			// Only cardType, businessLicenseId and contactsPhone are required here; token, orgName
			// and the legal-person fields go through unchecked.
			if (StringUtil.isEmpty(businessLicenseId)) {
				DialogUtil
						.showToast(SessionManager.getInstance()
								.getCurrentActivity(), "参数businessLicenseId不可为空！");
				LogUtil.log(TAG, "saveOrgUser,参数businessLicenseId不可为空");
				return;
			}
			if (StringUtil.isEmpty(contactsPhone)) {
				DialogUtil
						.showToast(SessionManager.getInstance()
								.getCurrentActivity(), "参数contactsPhone不可为空！");
				LogUtil.log(TAG, "saveOrgUser,参数contactsPhone不可为空");
				return;
			}
			transferStation.submitBusinessUser(appkey, token, cardType,
					businessLicenseId, orgName, contactsPhone, legalName,
					legalCardNum, legalPhone, legalEmail, key, userId,
					getEvidCallBack);
		} else {
			// The userId value is logged under the label orgId, matching the slot it took in
			// validate.
			LogUtil.log(TAG, "saveOrgUser方法出现为空参数，appId=" + appkey + ";key=" + maskKey(key)
					+ ";orgId=" + userId);
		}
	}

	public void saveOrgChildUser(String appkey, String appToken,
			String businessUserEvidId, String contactsName,
			String contactsPhone, String key, IGetEvid getEvidCallBack) {
		// The appToken takes the key slot, businessUserEvidId the user slot, and the literal
		// "orgId" always passes the last check.
		if (validate(appkey, appToken, businessUserEvidId, "orgId")) {
			if (StringUtil.isEmpty(contactsName)) {
				DialogUtil
						.showToast(SessionManager.getInstance()
								.getCurrentActivity(), "参数contactsName不可为空！");
				LogUtil.log(TAG, "saveOrgChildUser,参数contactsName不可为空");
				return;
			}
			if (StringUtil.isEmpty(contactsPhone)) {
				DialogUtil
						.showToast(SessionManager.getInstance()
								.getCurrentActivity(), "参数contactsPhone不可为空！");
				LogUtil.log(TAG, "saveOrgChildUser,参数contactsPhone不可为空");
				return;
			}
			// The key argument is passed on without a check.
			transferStation.submitSonBusinessUser(appkey, appToken,
					businessUserEvidId, contactsName, contactsPhone, key,
					getEvidCallBack);
		} else {
			LogUtil.log(TAG, "saveOrgChildUser方法出现为空参数，appId=" + appkey + ";key="
					+ maskKey(appToken) + ";parentUserId=" + businessUserEvidId);
		}
	}

	public void savePersonalUser(String appkey, String appToken,
			String userName, String cardType, String cardNum, String mobile,
			String key, IGetEvid getEvidCallBack) {
		// The key takes the orgId slot behind the literal "userId"; cardType is never checked.
		if (validate(appkey, appToken, "userId", key)) {
			if (StringUtil.isEmpty(cardNum)) {
				DialogUtil
						.showToast(SessionManager.getInstance()
								.getCurrentActivity(), "参数cardNum不可为空！");
				LogUtil.log(TAG, "saveOrgChildUser,参数cardNum不可为空");
				return;
			}
			if (StringUtil.isEmpty(userName)) {
				DialogUtil
						.showToast(SessionManager.getInstance()
								.getCurrentActivity(), "参数userName不可为空！");
				LogUtil.log(TAG, "saveOrgChildUser,参数userName不可为空");
				return;
			}
			if (StringUtil.isEmpty(mobile)) {
				DialogUtil
						.showToast(SessionManager.getInstance()
								.getCurrentActivity(), "参数mobile不可为空！");
				LogUtil.log(TAG, "saveOrgChildUser,参数mobile不可为空");
				return;
			}
			transferStation.submitUser(appkey, appToken, userName, cardType,
					cardNum, mobile, key, getEvidCallBack);
		} else {
			LogUtil.log(TAG, "savePersonalUser方法出现为空参数，appId=" + appkey + ";key="
					+ maskKey(appToken) + ";orgId=" + key);
		}
	}

	public void uploadPictureByForm(String appkey, String appToken,
			String userId, String fileId, String sign, String hash,
			IGetEvid getEvidCallBack) {
		// The appToken takes the key slot, and the literal "orgId" always passes the last check.
		if (validate(appkey, appToken, userId, "orgId")) {
			if (StringUtil.isEmpty(fileId)) {
				DialogUtil
						.showToast(SessionManager.getInstance()
								.getCurrentActivity(), "参数fileId不可为空！");
				LogUtil.log(TAG, "saveOrgChildUser,参数fileId不可为空");
				return;
			}
			// An empty sign triggers the message naming filePath; hash is not checked.
			if (StringUtil.isEmpty(sign)) {
				DialogUtil
						.showToast(SessionManager.getInstance()
								.getCurrentActivity(), "参数filePath不可为空！");
				LogUtil.log(TAG, "saveOrgChildUser,参数filePath不可为空");
				return;
			}
			transferStation.uploadPhotoEvid(appkey, appToken, userId, fileId,
					sign, hash, getEvidCallBack);
		} else {
			LogUtil.log(TAG, "uploadPictureByForm,出现为空参数，appId=" + appkey
					+ ";key=" + maskKey(appToken) + ";userId=" + userId);
		}
	}

	public void uploadRecordByForm(String appkey, String appToken,
			String userId, String fileId, String sign, String hash,
			IGetEvid getEvidCallBack) {
		// Same checks as uploadPictureByForm, but the call goes to uploadRecordEvid.
		if (validate(appkey, appToken, userId, "orgId")) {
			if (StringUtil.isEmpty(fileId)) {
				DialogUtil
						.showToast(SessionManager.getInstance()
								.getCurrentActivity(), "参数fileId不可为空！");
				LogUtil.log(TAG, "saveOrgChildUser,参数fileId不可为空");
				return;
			}
			if (StringUtil.isEmpty(sign)) {
				DialogUtil
						.showToast(SessionManager.getInstance()
								.getCurrentActivity(), "参数filePath不可为空！");
				LogUtil.log(TAG, "saveOrgChildUser,参数filePath不可为空");
				return;
			}
			transferStation.uploadRecordEvid(appkey, appToken, userId, fileId,
					sign, hash, getEvidCallBack);
		} else {

			LogUtil.log(TAG, "uploadRecordByForm,出现为空参数，appId=" + appkey + ";key="
					+ maskKey(appToken) + ";userId=" + userId);
		}
	}

	/**
	 * Passed to TransferStation.operate, where it selects which action a shared call performs.
	 */
	public enum OperateType {
		Picture, LiveRecord, PhoneCall, GetList, ShowLetter, ShowEvidInfo, takePicture, takeRecord, phoneVideo, videoPlay, takePreviewPicture
	}

	/**
	 * Called through the observer registration made in init; each id reported is added to the
	 * session's evidence ids, which init cleared.
	 */
	@Override
	public void Update(String evidId) {
		SessionManager.getInstance().addEvidId(evidId);
	}

	/**
	 * Checks the values in the order appId, key, userId, orgId and stops at the first empty one
	 * with a toast naming that slot; for example, ("a", "", "u", "o") shows the key toast and
	 * returns false.
	 */
	private boolean validate(String appId, String key, String userId,
			String orgId) {
		if (StringUtil.isEmpty(appId)) {
			DialogUtil.showToast(SessionManager.getInstance()
					.getCurrentActivity(), "参数appId不可为空！");
			return false;
		}
		if (StringUtil.isEmpty(key)) {
			DialogUtil.showToast(SessionManager.getInstance()
					.getCurrentActivity(), "参数key不可为空！");
			return false;
		}
		if (StringUtil.isEmpty(userId)) {
			DialogUtil.showToast(SessionManager.getInstance()
					.getCurrentActivity(), "参数userId不可为空！");
			return false;
		}
		if (StringUtil.isEmpty(orgId)) {
			DialogUtil.showToast(SessionManager.getInstance()
					.getCurrentActivity(), "参数orgId不可为空！");
			return false;
		}
		return true;
	}

}
