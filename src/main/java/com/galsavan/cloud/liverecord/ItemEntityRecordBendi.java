/*
 * Carries one local recording's details between screens and through saved state. Only the ID, the
 * name and the start time can be replaced after construction. This lets a recording be relabelled
 * as stored evidence while its path, duration, MD5 and upload fields stay as they were built.
 */
package com.galsavan.cloud.liverecord;

import java.io.Serializable;

/**
 * 本地录音信息
 */
public class ItemEntityRecordBendi implements Serializable {

    /**
     * Instances travel in ActLiveRecord's saved-state bundle.
     */
    private static final long serialVersionUID = 1L;

    private String fileId;      //录音文件ID，存证后为证据ID
    private String fileName;    //录音名称
    private String duration;    //时长
    private String createTime;  //录音完成时间
    private String uploadState; //上传状态文字，如“未上传”
    private boolean isUpload;   //是否已上传
    private String filePath;    //录音存放的路径
    private String remark;      //备注
    private String fileMd5;     //md5
    private String startTime;   //录音开始时间，存证后为证据生成时间

    /**
     * The ten arguments are positional, in field order. Nine are strings, so two swapped arguments
     * still compile and only show up later as wrong values.
     */
    public ItemEntityRecordBendi(String fileId, String fileName, String duration, String createTime,
                                 String uploadState, boolean isUpload, String filePath, String remark,
                                 String fileMd5, String startTime) {
        this.fileId = fileId;
        this.fileName = fileName;
        this.duration = duration;
        this.createTime = createTime;
        this.uploadState = uploadState;
        this.isUpload = isUpload;
        this.filePath = filePath;
        this.remark = remark;
        this.fileMd5 = fileMd5;
        this.startTime = startTime;
    }

    public String getFileId() {
        return fileId;
    }

    public void setFileId(String fileId) {
        this.fileId = fileId;
    }

    public String getFileName() {
        return fileName;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public String getStartTime() {
        return startTime;
    }

    public void setStartTime(String startTime) {
        this.startTime = startTime;
    }

    /**
     * Of the fields that have no setter, only the path has a getter here.
     */
    public String getFilePath() {
        return filePath;
    }
}
