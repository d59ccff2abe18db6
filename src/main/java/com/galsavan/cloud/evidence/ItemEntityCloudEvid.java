/*
 * Holds one evidence record built from server JSON: ids, name, time, URLs, call details, notary
 * organisation and a list of live videos. getItemEntityCloudEvid parses a JSON string into a
 * record, filling an empty organisation id or name from orgInfo, and returns null on any failure.
 * getStatus maps the raw evidStatus code to one of the three EVID_STATE constants, and getShowName
 * picks the display text by type. equals and hashCode use only evidId, so two records with the
 * same id count as the same in sets and maps.
 */
package com.galsavan.cloud.evidence;

import com.galsavan.cloud.base.TimeInfo;
import com.galsavan.cloud.util.ErrorLogger;
import com.galsavan.cloud.util.StringUtil;
import com.galsavan.cloud.entity.NotaryPlace;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class ItemEntityCloudEvid extends TimeInfo implements Serializable {
	private static final long serialVersionUID = 1L;
	private String duration;// 录音时长
	private String calledName;// 被叫人姓名
	private String time;// 证据生成时间
	private String evidName;// 证据名称
	private String evidId;// 证据ID
	private String detailUrl;
	private String downloadUrl;// 下载地址
	private String deleteUrl;// 删除地址
	/**
	 * 微公证相关
	 */
	private String orgID;
	private String webUrl;
	/**
	 * Both constructors overwrite this default with the type they are given.
	 */
	private String type = "10000";

	/**
	 * 添加webStatus
	 */
	private int webStatus = -1;
	private String orgName;

	private NotaryPlace notaryPlace;

	/**
	 * 通话记录 添加 增加字段----用于显示被叫号码
	 */
	private String calledNumber;// 被叫号码

	/**
	 * 证据列表添加备注名称
	 */
	protected String remark;

	/**
	 * 
	 * 添加剩余保存天数
	 */
	private String dayRemain;

	/**
	 * 
	 * 添加个人备注的字段
	 */
	private String tagName;

	private String letterOfCreditUrl;

	/**
	 * 
	 * 证据状态（录像证据和拍照证据）
	 */
	private String evidStatus;

	/**
	 * The parser always supplies a list, which is empty when the JSON has no video array.
	 */
	private ArrayList<LiveVideo> liveJsonArray = new ArrayList<LiveVideo>();

	/**
	 * This form leaves webUrl and orgName null.
	 */
	public ItemEntityCloudEvid(String time, String evidName, String evidId,
			String detailUrl, String downloadUrl, String deleteUrl,
			String orgID, String duration, String calledName, String type) {
		this.duration = duration;
		this.calledName = calledName;
		this.time = time;
		this.evidName = evidName;
		this.evidId = evidId;
		this.detailUrl = detailUrl;
		this.downloadUrl = downloadUrl;
		this.deleteUrl = deleteUrl;
		this.orgID = orgID;
		this.type = type;
	}

	public ItemEntityCloudEvid(String time, String evidName, String evidId,
			String detailUrl, String downloadUrl, String deleteUrl,
			String webUrl, String orgID, String orgName, String duration,
			String calledName, String type) {
		this.duration = duration;
		this.calledName = calledName;
		this.time = time;
		this.evidName = evidName;
		this.evidId = evidId;
		this.detailUrl = detailUrl;
		this.downloadUrl = downloadUrl;
		this.deleteUrl = deleteUrl;
		this.orgID = orgID;
		this.webUrl = webUrl;
		this.orgName = orgName;
		this.type = type;
	}

	/**
	 * optString returns "" for a missing key, so any field absent from the JSON ends up as ""
	 * rather than null.
	 */
	public static ItemEntityCloudEvid getItemEntityCloudEvid(String jsonStr) {
		try {
			JSONObject jRsJSonObject = new JSONObject(jsonStr);

			String evidId = jRsJSonObject.optString("evidId");
			// 证据名称
			String evidName = jRsJSonObject.optString("evidName");
			// 生成时间
			String time = jRsJSonObject.optString("createTime");
			// 详细信息链接
			String detailUrl = jRsJSonObject.optString("detailUrl");
			// 下载链接
			String downloadUrl = jRsJSonObject.optString("downloadUrl");
			// 删除链接
			String deleteUrl = jRsJSonObject.optString("deleteUrl");
			// 信用证链接
			String letterUrl = jRsJSonObject.optString("letterOfCreditUrl");
			String webUrl = jRsJSonObject.optString("webUrl");

			// 个人备注
			String remarkName = jRsJSonObject.optString("remarkName");

			String evidType = jRsJSonObject.optString("evidType");

			String dayRemain = jRsJSonObject.optString("daysRemain");

			// 通话记录 新增字段
			String calledName = jRsJSonObject.optString("calledName");
			String duration = jRsJSonObject.optString("duration");

			String evidStatus = jRsJSonObject.optString("evidStatus");

			// A missing or non-array value gives null here, which becomes an empty list below.
			JSONArray liveJsonObject = jRsJSonObject
					.optJSONArray("liveJsonArray");

			ArrayList<LiveVideo> liveArray = new ArrayList<LiveVideo>();
			if (liveJsonObject != null) {
				for (int j = 0; j < liveJsonObject.length(); j++) {
					// A non-object element gives null here, and the NullPointerException on the
					// next line sends the whole parse to the catch, which returns null.
					JSONObject videoJsonObj = liveJsonObject.optJSONObject(j);
					String qcloudIsDeleted = videoJsonObj
							.optString("qcloudIsDeleted");
					String videoUrl = videoJsonObj.optString("videoUrl");
					liveArray.add(new LiveVideo(qcloudIsDeleted, videoUrl));
				}

			}

			// 微公证新增字段
			NotaryPlace notaryPlace = null;
			// isNull is true both for a missing key and for JSON null. optString returns a nested
			// object's JSON text, so both an object and a string containing JSON parse here.
			if (!jRsJSonObject.isNull("orgInfo")) {
				String jsonString = jRsJSonObject.optString("orgInfo");
				JSONObject orgInfo = new JSONObject(jsonString);
				notaryPlace = NotaryPlace.resolveToEntity(orgInfo);
			}

			// 有的是在orgId,orgName上来取
			String orgID = jRsJSonObject.optString("orgId");
			String orgName = jRsJSonObject.optString("orgName");

			// Top-level orgId and orgName take priority; orgInfo only fills in values that are
			// empty.
			if ("".equals(orgID) && notaryPlace != null) {
				orgID = notaryPlace.getOrgId();
			}

			if ("".equals(orgName) && notaryPlace != null) {
				orgName = notaryPlace.getOrgName();
			}

			// The JSON field evidType becomes the record's type.
			ItemEntityCloudEvid itemEntityCloudEvid = new ItemEntityCloudEvid(
					time, evidName, evidId, detailUrl, downloadUrl, deleteUrl,
					webUrl, orgID, orgName, duration, calledName, evidType);

			itemEntityCloudEvid.setLetterUrl(letterUrl);

			// 被叫号码 通话记录 新增字段
			String calledNumber = jRsJSonObject.optString("calledNumber");

			// 证据备注
			String comments = jRsJSonObject.optString("comments");

			// After parsing, calledNumber is "" rather than null when absent; getShowName treats
			// both alike for other types.
			itemEntityCloudEvid.setCalledNumber(calledNumber);

			itemEntityCloudEvid.setRemark(comments);
			// 个人备注
			itemEntityCloudEvid.setTagName(remarkName);

			itemEntityCloudEvid.setDayRemain(dayRemain);

			itemEntityCloudEvid.setLiveJsonArray(liveArray);

			itemEntityCloudEvid.setEvidStatus(evidStatus);

			return itemEntityCloudEvid;

		} catch (Exception e) {
			ErrorLogger.log("ItemEntityCloudEvid", "getItemEntityCloudEvid",
					"jsonStr=" + jsonStr, "证据实体解析：" + e.getMessage());
			e.printStackTrace();
		}

		return null;
	}

	/**
	 * Null or empty maps to SAVED, "2" to "6" to SAVED and "41" to NO_EVID. Any other code, such
	 * as "1" or "40", maps to NO_SAVE.
	 */
	public int getStatus() {
		if (evidStatus == null || evidStatus.length() == 0) {
			return ItemEntityCloudEvid.EVID_STATE_SAVED;
		}

		switch (evidStatus) {
		case "2":
		case "3":
		case "4":
		case "5":
		case "6":
			return EVID_STATE_SAVED;
		case "41":
			return EVID_STATE_NO_EVID;

		default:
			return EVID_STATE_NO_SAVE;

		}
	}

	public String getEvidStatus() {
		return evidStatus;
	}

	public void setEvidStatus(String evidStatus) {
		this.evidStatus = evidStatus;
	}

	public ArrayList<LiveVideo> getLiveJsonArray() {
		return liveJsonArray;
	}

	public void setLiveJsonArray(ArrayList<LiveVideo> liveJsonArray) {
		this.liveJsonArray = liveJsonArray;
	}

	public int getWebStatus() {
		return webStatus;
	}

	public void setWebStatus(int webStatus) {
		this.webStatus = webStatus;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getCalledName() {
		return calledName;
	}

	public void setCalledName(String calledName) {
		this.calledName = calledName;
	}

	public String getDuration() {
		return duration;
	}

	public void setDuration(String duration) {
		this.duration = duration;
	}

	public String getOrgID() {
		return orgID;
	}

	public NotaryPlace getNotaryPlace() {
		return notaryPlace;
	}

	public void setNotaryPlace(NotaryPlace notaryPlace) {
		this.notaryPlace = notaryPlace;
	}

	public String getCalledNumber() {
		return calledNumber;
	}

	public void setCalledNumber(String calledNumber) {
		this.calledNumber = calledNumber;
	}

	public String getWebUrl() {
		return webUrl;
	}

	public String getRemark() {
		return remark;
	}

	public void setRemark(String remark) {
		this.remark = remark;
	}

	public String getEvidId() {
		return evidId;
	}

	public String getEvidName() {
		return evidName;
	}

	/**
	 * Type "4" shows "拨号：" plus the number, with the name in full-width brackets when it is
	 * present. Type "5" strips a trailing ".jpg", type "1" shows webUrl and type "8" shows the raw
	 * name. Any other type shows the number the same way as type "4"; with no number, it shows the
	 * name when a duration exists, otherwise webUrl, or the stripped name when webUrl is empty.
	 * For example, "IMG_01.jpg" becomes "IMG_01", while the case-sensitive check leaves "A.JPG"
	 * unchanged.
	 */
	public String getShowName() {
		if ("4".equals(type)) {
			if (!StringUtil.isEmpty(getCalledName())) {
				return "拨号：" + getCalledNumber() + "（" + getCalledName() + "）";
			} else {
				return "拨号：" + getCalledNumber();
			}
		} else if ("5".equals(type)) {
			return getEvidName().endsWith(".jpg") ? getEvidName().substring(0,
					getEvidName().length() - 4) : getEvidName();
		} else if ("1".equals(type)) {
			return getWebUrl();
		} else if ("8".equals(type)) {
			return getEvidName();
		} else {
			if (!StringUtil.isEmpty(getCalledNumber())) {
				if (!StringUtil.isEmpty(getCalledName())) {
					return "拨号：" + getCalledNumber() + "（" + getCalledName()
							+ "）";
				} else {
					return "拨号：" + getCalledNumber();
				}

			} else {
				if (StringUtil.isEmpty(duration)) {
					return StringUtil.isEmpty(getWebUrl()) ? (getEvidName()
							.endsWith(".jpg") ? getEvidName().substring(0,
							getEvidName().length() - 4) : getEvidName())
							: getWebUrl();
				}
				return getEvidName();
			}
		}
	}

	public String getTime() {
		return time;
	}

	public void setEvidName(String evidName) {
		this.evidName = evidName;
	}

	public String getDetailUrl() {
		return detailUrl;
	}

	public String getDownloadUrl() {
		return downloadUrl;
	}

	public String getDeleteUrl() {
		return deleteUrl;
	}

	/**
	 * The hash depends only on evidId, which matches equals.
	 */
	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		result = prime * result + ((evidId == null) ? 0 : evidId.hashCode());
		return result;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		// The exact class must match, so an instance of a subclass never equals a base instance.
		if (getClass() != obj.getClass())
			return false;
		ItemEntityCloudEvid other = (ItemEntityCloudEvid) obj;
		if (evidId == null) {
			if (other.evidId != null)
				return false;
		} else if (!evidId.equals(other.evidId))
			return false;
		return true;
	}

	@Override
	public String toString() {
		return "ItemEntityCloudEvid [evidName=" + evidName + "]";
	}

	public String getDayRemain() {
		return dayRemain;
	}

	public void setDayRemain(String dayRemain) {
		this.dayRemain = dayRemain;
	}

	public String getTagName() {
		return tagName;
	}

	public void setTagName(String tagName) {
		this.tagName = tagName;
	}

	public String getLetterUrl() {
		return letterOfCreditUrl;
	}

	public void setLetterUrl(String letterUrl) {
		this.letterOfCreditUrl = letterUrl;
	}

	/**
	 * The values returned by getStatus.
	 */
	public static final int EVID_STATE_SAVED = 17; // 远程已有
	public static final int EVID_STATE_NO_SAVE = 18; // 远程未产生
	public static final int EVID_STATE_NO_EVID = 19; // 远程已删除

	public String getOrgName() {
		return orgName;
	}

	public void setOrgName(String orgName) {
		this.orgName = orgName;
	}

	/**
	 * One element of liveJsonArray, keeping the two JSON strings exactly as parsed.
	 */
	public static class LiveVideo implements Serializable {
		public LiveVideo(String qcloudIsDeleted, String videoUrl) {
			this.qcloudIsDeleted = qcloudIsDeleted;
			this.videoUrl = videoUrl;
		}

		private String qcloudIsDeleted;

		private String videoUrl;

		public String getQcloudIsDeleted() {
			return qcloudIsDeleted;
		}

		public void setQcloudIsDeleted(String qcloudIsDeleted) {
			this.qcloudIsDeleted = qcloudIsDeleted;
		}

		public String getVideoUrl() {
			return videoUrl;
		}

		public void setVideoUrl(String videoUrl) {
			this.videoUrl = videoUrl;
		}
	}
}
