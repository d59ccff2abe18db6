/*
 * Collects the relative endpoint paths that ApiConfig.buildUrl appends to the base URL, plus two
 * numeric error codes and one absolute store page address. The paths are grouped by server area:
 * voice binding, photo and recording upload, evidence listing, SDK calls and live streaming.
 */
package com.galsavan.cloud.config;

public interface ApiEndpoints {
	/**
	 * Two fixed error code values; their meaning is not defined in this interface.
	 */
	public static final int ERROR_CODE_PRIMARY = 1414;
    public static final int ERROR_CODE_SECONDARY = 1424;
    public static final String ERROR_LOG_PATH="/api/addErrorLogs.action";
    /**
     * A full absolute address rather than a path, so it must not be passed through buildUrl.
     */
    public static final String APP_STORE_URL="http://a.app.qq.com/o/simple.jsp?pkgname=com.example.cloud";
	public static final String VOICE_BIND_PHONE_PATH = "/voice/v_bindingphone.action";
	public static final String VOICE_IS_BINDING_PATH = "/voice/v_isbinding.action";
	public static final String VOICE_BIND_PATH = "/voice/o_binding.action";
	public static final String PHOTO_UPLOAD_MSG_PATH = "/photo/uploadphotomsg.action";
	public static final String PHOTO_UPLOAD_PATH="/photo/uploadPhoto.action";
	public static final String RECORDING_START_PATH = "/recording/startRecord.action";
	public static final String RECORDING_COMPLETE_PATH = "/recording/completeRecording.action";
	public static final String RECORDING_DIGEST_PATH = "/recording/uploadRecordFileDigest.action";
	public static final String RECORDING_CHECK_PATH = "/recording/uploadRecordFileCheck.action";
	public static final String EVID_LIST_PATH = "/evid/list.action";
	public static final String VOICE_ADD_CALLED_PATH = "/voice/o_addcalledphone.action";
	/**
	 * The SDK paths end in .do while the others end in .action, so the suffix is part of each
	 * constant and buildUrl adds none.
	 */
	public static final String SDK_SUBMIT_BUSINESS_USER_PATH="/sdk/submitBusinessUserMsg.do";
	public static final String SDK_SUBMIT_SON_BUSINESS_USER_PATH="/sdk/submitSonBusinessUserMsg.do";
	public static final String SDK_SUBMIT_USER_PATH="/sdk/submitUserMsg.do";
	public static final String SDK_FIND_EVID_LIST_PATH="/sdk/findEvidList.do";
	public static final String SDK_THIRD_LOGIN_PATH="/sdk/thirdBusinnessLogin.do";
	public static final String SDK_SAVE_PHOTO_EVID_PATH = "/sdk/savePhotoEvid.do";
	public static final String SDK_SAVE_RECORD_EVID_PATH = "/sdk/saveRecordEvid.do";
	public static final String LIVE_PUSH_URL_PATH = "/live/getPushUrl.action";
	public static final String LIVE_FINISH_PATH = "/live/finishLiveVideo.action";
    public static final String LIVE_START_PULL_PATH  = "/live/startPullStream.action";
	
}
