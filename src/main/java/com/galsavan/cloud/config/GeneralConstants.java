/*
 * Groups app-wide string constants: a phone number pattern, a prompt text, folder names from which
 * storage paths are composed, result codes and two scene codes.
 */
package com.galsavan.cloud.config;

/**
 * @Title: GeneralConstants
 * @Description: 
 * 常量类
 */
public interface GeneralConstants {
    //手机验证
    public final static String PHONE_REGEX = "^1[3-8]\\d{9}$";
    //提示信息
    public final static String EXIT_CONFIRM_MESSAGE = "确定退出公证云系统?";
    //评论目录名
    public final static String COMMENTS_DIR = "comments";
    //App文件夹
    public final static String APP_FOLDER = "GZYInfoFile";
    //相片目录名
    public final static String PICTURES_DIR = "pictures";
    //系统相机包名
    public final static String CAMERA_PACKAGE = "com.android.camera";
    //保存文件路径
    public final static String DOWNLOAD_PATH = "/"+APP_FOLDER+"/download";
    public final static String DOWNLOAD_EVIDS_PATH = DOWNLOAD_PATH+"/evids";
    //视频保存路径
    public final static String VIDEO_PATH = APP_FOLDER + "/video";
    //连接客服电话
    public final static String SERVICE_PHONE = "01000000000";
    //成功code码
    public final static String ZERO_CODE= "0";
    public final static String SUCCESS_CODE = "E00000";
    public final static String SCENE_PHOTO_CODE = "xjpz";
    public final static String SCENE_RECORD_CODE = "xjly";
}
