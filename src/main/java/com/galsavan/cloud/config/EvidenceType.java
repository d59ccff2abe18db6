/*
 * Defines the string codes for each kind of evidence, and two keys under which a file id and a
 * type are passed between screens. It also maps a code to a display name or to a generated file
 * name. Both mapping methods switch on the same twelve codes and fall back to a generic
 * cloud-evidence label for anything else.
 */
package com.galsavan.cloud.config;

/**
 * 存证类型</br>
 *
 */
public class EvidenceType {
    //请求证据的 fileId Key
    public final static String EXTRA_FILE_ID = "key_file_id";
    //请求证据的 type  Key
    public final static String EXTRA_EVIDENCE_TYPE = "key_evidence_type";
    /**
     * 未知
     * */
    public final static String TYPE_UNKNOWN = "-1";
    /**
     *其他存证
     */
    public final static String TYPE_OTHER = "0";
    /**
     *网页存证
     */
    public final static String TYPE_WEB= "1";
    /**
     *版权存证
     */
    public final static String TYPE_COPYRIGHT = "2";
    /**
     *在线交易摄像
     */
    public final static String TYPE_TRADE_VIDEO = "3";
    /**
     *电话录音
     */
    public final static String TYPE_PHONE_RECORD = "4";
    /**
     *手机拍照
     */
    public final static String TYPE_PHONE_PHOTO = "5";
    /**
     *手机摄像
     */
    public final static String TYPE_PHONE_VIDEO = "6";
    /**
     * Neither mapping method has a case for this code, so it gets the default label.
     */
    public final static String TYPE_RESERVED_14 = "14";
    /**
     *邮件存证
     */
    public final static String TYPE_EMAIL = "7";
    /**
     *现场录音
     */
    public final static String TYPE_SCENE_AUDIO = "8";
    /**
     *文档保全
     */
    public final static String TYPE_DOCUMENT = "9";
    /**
     * Neither mapping method has a case for this code, so it gets the default label; the 10000
     * code has its own case instead.
     */
    public final static String TYPE_ALL = "10";
    /**
     *图片保全
     */
    public final static String TYPE_PICTURE = "11";
    /**
     *所有证据类型
     */
    public final static String TYPE_ALL_LEGACY = "10000";

    /** 根据存证类型生成 文件名*/
    public static String buildEvidenceFileName(String type) {
        String fileName;
        // Current epoch milliseconds keep names apart between calls; two calls with the same type
        // in the same millisecond give the same name.
        String date = String.valueOf(System.currentTimeMillis());
        // Switching on a String throws NullPointerException when type is null; an unlisted code
        // reaches the default branch.
        switch (type) {
            case EvidenceType.TYPE_WEB:
                // Only the web, scene audio, phone photo and phone record names carry an
                // extension; the rest are prefix plus timestamp. Example: type "8" at millisecond
                // value 123 gives 现场录音123.mp3.
                fileName = "网页证据" + date + ".jpg";
                break;
            case EvidenceType.TYPE_EMAIL:
                fileName = "邮件证据" + date;
                break;
            case EvidenceType.TYPE_SCENE_AUDIO:
                fileName = "现场录音" + date + ".mp3";
                break;
            case EvidenceType.TYPE_DOCUMENT:
                fileName = "文档保全" + date;
                break;
            case EvidenceType.TYPE_PICTURE:
                fileName = "图片保全" + date;
                break;
            case EvidenceType.TYPE_OTHER:
                fileName = "其它类型" + date;
                break;
            case EvidenceType.TYPE_PHONE_PHOTO:
                fileName = "手机拍照" + date + ".jpg";
                break;
            case EvidenceType.TYPE_PHONE_RECORD:
                fileName = "电话录音" + date + ".wav";
                break;
            case EvidenceType.TYPE_PHONE_VIDEO:
                fileName = "手机录像" + date;
                break;
            case EvidenceType.TYPE_COPYRIGHT:
                fileName = "版权证据" + date;
                break;
            case EvidenceType.TYPE_TRADE_VIDEO:
                fileName = "交易录像" + date;
                break;
            case EvidenceType.TYPE_ALL_LEGACY:
                fileName = "所有证据类型" + date;
                break;
            // Covers -1, 10, 14 and every other unlisted value.
            default:
                fileName = "云端存证" + date;
                break;
        }
        return fileName;
    }
    /**
     * 通过evidenceType获取name
     */
    public static String getEvidenceTypeName(String evidenceType){
        String name;
        // Returns the same prefixes buildEvidenceFileName uses, without timestamp or extension; a
        // null code throws NullPointerException and an unknown one gets the default.
        switch (evidenceType) {
            case EvidenceType.TYPE_WEB:
                name= "网页证据";
                break;
            case EvidenceType.TYPE_EMAIL:
                name= "邮件证据";
                break;
            case EvidenceType.TYPE_SCENE_AUDIO:
                name= "现场录音";
                break;
            case EvidenceType.TYPE_DOCUMENT:
                name= "文档保全";
                break;
            case EvidenceType.TYPE_PICTURE:
                name= "图片保全";
                break;
            case EvidenceType.TYPE_OTHER:
                name= "其它类型";
                break;
            case EvidenceType.TYPE_PHONE_PHOTO:
                name= "手机拍照";
                break;
            case EvidenceType.TYPE_PHONE_RECORD:
                name= "电话录音";
                break;
            case EvidenceType.TYPE_PHONE_VIDEO:
                name= "手机录像";
                break;
            case EvidenceType.TYPE_COPYRIGHT:
                name= "版权证据";
                break;
            case EvidenceType.TYPE_TRADE_VIDEO:
                name= "交易录像";
                break;
            case EvidenceType.TYPE_ALL_LEGACY:
                name= "所有证据类型";
                break;
            default:
                name= "云端存证";
                break;
        }
        return name;
    }
}
