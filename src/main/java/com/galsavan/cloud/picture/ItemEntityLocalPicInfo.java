/*
 * Holds one photo's data as a serializable record that travels in the activity's instance-state
 * bundle and feeds its result JSON. One constructor copies the caller's values; the other derives
 * the MD5, time and upload status itself. The remaining members are plain accessors over these
 * fields.
 */
package com.galsavan.cloud.picture;

import com.galsavan.cloud.util.DateUtils;
import com.galsavan.cloud.util.Md5Utils;

import java.io.Serializable;

/**
 * 照片信息
 */
public class ItemEntityLocalPicInfo implements Serializable {
    /**
     * Consecutive status codes; the class only stores them and returns them through
     * getUploadStatus.
     */
    public static final int UPLOAD_STATUS_DEFAULT = 1230; // 默认
    public static final int UPLOAD_STATUS_LOADING = 1231;    // 加载中
    public static final int UPLOAD_STATUS_LOADED = 1232;    // 已经上传
    public static final int UPLOAD_STATUS_NOT_LOAD = 1233;    // 未上传
    public static final int UPLOAD_STATUS_WAIT_LOAD = 1234; // 等待上传
    public static final int UPLOAD_STATUS_FAIL_LOAD = 1235; // 上传失败
    /**
     * Kept fixed so that lists saved in instance state can be deserialized again.
     */
    private static final long serialVersionUID = 1L;
    private String path = "";//图片绝对路径
    private String name = "";//图片名
    /**
     * Holds the literal "md5" until a constructor or setMd5 replaces it.
     */
    private String md5 = "md5";
    /**
     * After the metadata upload this holds the server fileId; in evidence mode it is overwritten
     * with evidId.
     */
    private String identId = "";//用于上传返回的使用
    private String Size = "0";//大小
    /**
     * A string rather than a number: the activity stores the yyyyMMddHHmmss capture stamp here,
     * and evidence mode replaces it with the server createTime.
     */
    private String time = "0";//图片上传时间
    /**
     * A string flag; the activity passes "false".
     */
    private String isUpload = "";//是否上传
    private boolean isOperate;
    private String remark = "";//用于显示图片上面的文字
    private String orgID;//公证处id

    /**
     * Epoch milliseconds, emitted as timeStamp in the result JSON.
     */
    private long takePictureTime;//拍摄时间

    private double latitude;//纬度
    private double longitude; //经度
    /**
     * The coordinate type name, set through setLocation.
     */
    private String coordinate; //坐标系类型
    private boolean isDelete;//删除状态
    private int uploadStatus = UPLOAD_STATUS_DEFAULT;

    public ItemEntityLocalPicInfo() {
    }

    /**
     * Copies all given values; Size stays "0", uploadStatus stays at its default, and location
     * stays at 0.0 until setLocation is called.
     */
    public ItemEntityLocalPicInfo(String path, String name, String md5, String identId, long takePictureTime, String time, String isUpload, String orgID) {
        super();
        this.path = path;
        this.name = name;
        this.md5 = md5;
        this.identId = identId;
        this.takePictureTime = takePictureTime;
        this.time = time;
        this.isUpload = isUpload;
        this.orgID = orgID;
    }

    /**
     * md5 is derived from identId's bytes in the platform charset, not from file content, and a
     * null identId throws. time is formatted from the argument while the takePictureTime field
     * stays 0. Size is fixed at "134" and the status becomes LOADED.
     */
    public ItemEntityLocalPicInfo(String path, String name, String identId, long takePictureTime, String orgID) {
        super();
        this.path = path;
        this.name = name;
        this.md5 = Md5Utils.bytesMd5(identId.getBytes());
        this.identId = identId;
        this.Size = "134";
        this.time = DateUtils.formatDateTime(takePictureTime);
        this.uploadStatus = UPLOAD_STATUS_LOADED;
        this.orgID = orgID;
    }

    /**
     * Sets all three location fields together, which the activity does right after construction.
     */
    public void setLocation(double latitude, double longitude, String coordinate) {
        this.latitude = latitude;
        this.longitude = longitude;
        this.coordinate = coordinate;
    }

    public String getOrgID() {
        return orgID;
    }

    public void setOrgID(String orgID) {
        this.orgID = orgID;
    }

    public boolean isDelete() {
        return isDelete;
    }

    public void setDelete(boolean delete) {
        isDelete = delete;
    }

    /**
     * 此状态值 参见 UPLOAD_STATUS_
     *
     * @return
     */
    public int getUploadStatus() {
        return uploadStatus;
    }

    /**
     * 设置上传状态
     *
     * @param uploadStatus
     */
    public void setUploadStatus(int uploadStatus) {
        this.uploadStatus = uploadStatus;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getMd5() {
        return md5;
    }

    public void setMd5(String md5) {
        this.md5 = md5;
    }

    public String getIdentId() {
        return identId;
    }

    public void setIdentId(String id) {
        this.identId = id;
    }

    public String getSize() {
        return Size;
    }

    public void setSize(String size) {
        Size = size;
    }

    public String getTime() {
        return time;
    }

    /**
     * The lowercase name is the one evidence mode calls.
     */
    public void settime(String time) {
        this.time = time;
    }

    public String getIsUpload() {
        return isUpload;
    }

    public void setIsUpload(String isUpload) {
        this.isUpload = isUpload;
    }

    public boolean isOperate() {
        return isOperate;
    }

    public void setOperate(boolean isOperate) {
        this.isOperate = isOperate;
    }

    public String getRemark() {
        return remark;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    public double getLatitude() {
        return latitude;
    }

    public void setLatitude(double latitude) {
        this.latitude = latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public void setLongitude(double longitude) {
        this.longitude = longitude;
    }

    public String getCoordinate() {
        return coordinate;
    }

    public void setCoordinate(String coordinate) {
        this.coordinate = coordinate;
    }

    public long getTakePictureTime() {
        return takePictureTime;
    }

    public void setTakePictureTime(long takePictureTime) {
        this.takePictureTime = takePictureTime;
    }

    @Override
    public String toString() {
        // The output leaves out location, takePictureTime, orgID, remark, delete and upload
        // status.
        return "LocalPicInfo [path=" + path + ", name=" + name + ", md5=" + md5 + ", identId=" + identId + ", Size=" + Size + ", time=" + time + ", isUpload=" + isUpload + ", isOperate=" + isOperate + "]";
    }


}
