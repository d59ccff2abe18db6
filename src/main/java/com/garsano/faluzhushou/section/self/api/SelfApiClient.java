/*
 * Builds the request bodies for the user's own-account screens (password, portrait, personal info,
 * push messages, consultations and favorites) and hands each one to the inherited request method.
 * Each call passes the context, an endpoint path, a body, an integer flag, the caller's callback
 * and an entity class, which callers such as the collection screen later cast the success object
 * to. All methods send URL-encoded form fields except uploadPortrait, which sends a multipart
 * body. Two methods choose their endpoint from an integer type before sending.
 */
package com.garsano.faluzhushou.section.self.api;

import android.content.Context;

import com.garsano.faluzhushou.general.base.ApiClient;
import com.garsano.faluzhushou.general.base.BaseEntity;
import com.garsano.faluzhushou.general.utils.PicCompressor;
import com.garsano.faluzhushou.section.entity.AskItemEntity;
import com.garsano.faluzhushou.section.entity.CollectItemEntity;
import com.garsano.faluzhushou.section.entity.LoginEntity;
import com.garsano.faluzhushou.section.entity.MyInfoEntity;
import com.garsano.faluzhushou.section.entity.NoteDetailEntity;
import com.garsano.faluzhushou.section.entity.NoteEntity;
import com.garsano.faluzhushou.section.entity.UploadImageEntity;
import com.garsano.faluzhushou.section.entity.ZiXunDetailEntity;

import java.io.File;

import okhttp3.FormBody;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

public class SelfApiClient extends ApiClient {
    /**
     * Shared instance, null until the first getInstance call and assigned nowhere else in this
     * class.
     */
    static SelfApiClient instance;

    public static SelfApiClient getInstance() {
        if (instance == null) {
            instance = new SelfApiClient();
        }
        return instance;
    }

    /**
     * 修改密码
     **/
    public void changePassword(final Context mContext, String oldPassword, String password, final ResultCallback callback) {
        // Both passwords go as plain form fields, with flag 1 like the other account-changing
        // calls.
        RequestBody requestBody = new FormBody.Builder()
                .add("oldPassword", oldPassword)
                .add("password", password)
                .build();
        request(mContext, "user/changePassword", requestBody, 1, callback, BaseEntity.class);
    }

    /**
     * 上传头像
     */
    public void uploadPortrait(final Context mContext, String path, final ResultCallback callback) {
        MultipartBody.Builder builder = new MultipartBody.Builder();
        // The compressor's output file is sent, not the file at path, so the part's filename is
        // the compressed file's name.
        File file = PicCompressor.getInstance().compressImage(path, 0);
        MediaType MEDIA_TYPE_PNG = MediaType.parse("application/octet-stream");
        RequestBody pic = RequestBody.create(MEDIA_TYPE_PNG, file);
        // The image goes as a single part under the form field "pics".
        builder.addFormDataPart("pics", file.getName(), pic);
        request(mContext, "user/uploadPortrait", builder.build(), 1, callback, UploadImageEntity.class);
    }

    /***
     * 推送消息列表
     */
    public void getNoteList(final Context mContext, final ResultCallback callback) {
        // Sends an empty form body; unlike the detail call it uses flag 0.
        RequestBody body = new FormBody.Builder().build();
        request(mContext, "pushRecord/list", body, 0, callback, NoteEntity.class);
    }

    /***
     * 推送消息详情
     */
    public void getNoteDetail(final Context mContext, String id, final ResultCallback callback) {
        RequestBody body = new FormBody.Builder().add("id", id)
                .build();
        request(mContext, "pushRecord/detail", body, 1, callback, NoteDetailEntity.class);
    }

    /***
     * 获取咨询列表
     */
    public void viewConsults(final Context mContext, String userId, int pageNo, final ResultCallback callback) {
        // pageNo is sent as given and the page size is fixed, so a caller asking for page 2 sends
        // pageNo "2" and pageSize "15".
        RequestBody body = new FormBody.Builder().add("userId", userId)
                .add("pageNo", String.valueOf(pageNo))
                .add("pageSize", 15 + "")
                .build();
        request(mContext, "consult/viewConsult", body, 0, callback, AskItemEntity.class);
    }

    /**
     * 获取咨询详情，类型3使用另一个接口
     */
    public void getConsultDetail(final Context mContext, int get_type, String consultId, final ResultCallback callback) {
        String url;
        // Only type 3 uses the FAQ endpoint; any other value, including 1 and 2, uses
        // consultDetail with the same body and result class.
        if (get_type == 3) {
            url = "consult/faqConsultListDetail";
        } else {
            url = "consult/consultDetail";
        }
        RequestBody body = new FormBody.Builder().add("consultId", consultId).build();
        request(mContext, url, body, 0, callback, ZiXunDetailEntity.class);
    }


    /**
     * 继续追问
     */
    public void keepAskingConsult(final Context mContext, String consultId, String replyContent, final ResultCallback callback) {
        // Sends the consultation id together with the follow-up text as two form fields.
        RequestBody body = new FormBody.Builder().add("consultId", consultId).add("replyContent", replyContent).build();
        request(mContext, "consult/keepAskingConsult", body, 1, callback, BaseEntity.class);
    }

    /**
     * 终止对话
     */

    public void terminateConsult(final Context mContext, String consultId, final ResultCallback callback) {
        RequestBody body = new FormBody.Builder().add("consultId", consultId).build();
        request(mContext, "consult/terminateConsult", body, 1, callback, BaseEntity.class);
    }

    /**
     * 获取个人信息
     */
    public void getPersonalInfo(final Context mContext, final ResultCallback callback) {
        RequestBody body = new FormBody.Builder().build();
        request(mContext, "user/getPersonalInformation", body, 1, callback, MyInfoEntity.class);
    }

    /**
     * 修改个人信息
     */
    public void updateUserInfo(final Context mContext, String mobile, String email, final ResultCallback callback) {
        // Mobile and email are always sent together as two form fields, and LoginEntity is the
        // result class.
        RequestBody body = new FormBody.Builder().add("mobile", mobile)
                .add("email", email).build();
        request(mContext, "user/updateUserInfo", body, 1, callback, LoginEntity.class);
    }

    /***
     * 我的收藏列表
     * 1 与案相关的法规案例
     * 2收藏法律法规
     * 3收藏官方案例
     * 4收藏专家语音
     */
    public void getCollectList(final Context mContext, int type, boolean hasMore, final ResultCallback callback) {
        String url;
        // Types 1 to 3 map to their own favorites endpoint; 4 and any value outside 1 to 3, such
        // as 0, fall through to videoList.
        if (type == 1) {
            url = "favorite/lawCaseList";
        } else if (type == 2) {
            url = "favorite/lawList";
        } else if (type == 3) {
            url = "favorite/officialCaseList";
        } else {
            url = "favorite/videoList";
        }
        RequestBody body = new FormBody.Builder().build();
        // hasMore true becomes flag 1 and false becomes 0; the collection screen passes true on
        // tab taps and false on pull gestures.
        request(mContext, url, body, hasMore ? 1 : 0, callback, CollectItemEntity.class);
    }

    /**
     * 删除咨询
     */
    public void deleteConsult(final Context mContext, String consultId, final ResultCallback callback) {
        // Deletion uses only the consultation id, with the BaseEntity result class like the other
        // account-changing calls.
        RequestBody body = new FormBody.Builder().add("consultId", consultId).build();
        request(mContext, "consult/delConsult", body, 1, callback, BaseEntity.class);
    }


}
