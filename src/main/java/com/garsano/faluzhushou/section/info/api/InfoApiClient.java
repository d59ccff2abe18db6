/*
 * Builds the HTTP request bodies for the app's information section and hands each one to the
 * request or requestWithDialog method inherited from ApiClient. Each call passes an endpoint path,
 * a 0/1 flag and the entity class the reply is read into. The section covers advertisements, laws
 * and official cases, exams, evidence, comments, favorites, videos, consultations and document
 * templates. Callers get the one shared instance from getInstance; every other method is void and
 * makes a single call, packing its arguments into an OkHttp FormBody, or a MultipartBody when a
 * file is attached, with results coming back through the ResultCallback. Apart from the shared
 * instance no state is kept between calls. Most paged lists fix pageSize at 15, while getVideoList
 * takes it as an argument.
 */
package com.garsano.faluzhushou.section.info.api;

import android.content.Context;
import android.text.TextUtils;

import com.garsano.faluzhushou.general.base.ApiClient;
import com.garsano.faluzhushou.general.base.BaseEntity;
import com.garsano.faluzhushou.general.utils.PicCompressor;
import com.garsano.faluzhushou.section.entity.AskItemEntity;
import com.garsano.faluzhushou.section.entity.AskTypeEntity;
import com.garsano.faluzhushou.section.entity.CaseDetailEntity;
import com.garsano.faluzhushou.section.entity.CaseEvaluationItemEntity;
import com.garsano.faluzhushou.section.entity.CaseItemEntity;
import com.garsano.faluzhushou.section.entity.CaseTypeEntity;
import com.garsano.faluzhushou.section.entity.EvidenceEntity;
import com.garsano.faluzhushou.section.entity.FaGuiDetailEntity;
import com.garsano.faluzhushou.section.entity.FaGuiEntity;
import com.garsano.faluzhushou.section.entity.FaGuiNewItemEntity;
import com.garsano.faluzhushou.section.entity.InfoEntity;
import com.garsano.faluzhushou.section.entity.LibSearchItemEntity;
import com.garsano.faluzhushou.section.entity.LitigationDetailEntity;
import com.garsano.faluzhushou.section.entity.LitigationEntity;
import com.garsano.faluzhushou.section.entity.LitigationTypeEntity;
import com.garsano.faluzhushou.section.entity.OperatorVideoEntity;
import com.garsano.faluzhushou.section.entity.RuleEntity;
import com.garsano.faluzhushou.section.entity.SearchEntity;
import com.garsano.faluzhushou.section.entity.StringDataEntity;
import com.garsano.faluzhushou.section.entity.TestListEntity;
import com.garsano.faluzhushou.section.entity.TestResultEntity;
import com.garsano.faluzhushou.section.entity.TestSubjectEntity;
import com.garsano.faluzhushou.section.entity.TimeStampEntity;
import com.garsano.faluzhushou.section.entity.VideoDetailEntity;
import com.garsano.faluzhushou.section.entity.VideoItemEntity;
import com.garsano.faluzhushou.section.entity.WendaEntity;

import java.io.File;
import java.util.List;

import okhttp3.FormBody;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

public class InfoApiClient extends ApiClient {
    /**
     * Shared client; it stays null until getInstance first runs and afterwards always refers to
     * that same object.
     */
    static InfoApiClient instance;

    public static InfoApiClient getInstance() {
        // Created on the first call and returned unchanged on later calls, so all screens share
        // one client.
        if (null == instance) instance = new InfoApiClient();
        return instance;
    }

    /**
     * 获取广告
     *
     * @param context
     * @param callback
     */
    public void getAdvertiseList(Context context, ResultCallback callback) {
        // No parameters are sent; the empty form still gives request a body, as every other call
        // here has.
        FormBody body = new FormBody.Builder()
                .build();
        // The reply is parsed as InfoEntity with the flag fixed at 0.
        request(context, "advertise/list", body, 0, callback, InfoEntity.class);
    }

    /**
     * 提交在线咨询
     *
     * @param context
     * @param isPublic
     * @param urgentLevel
     * @param type
     * @param content
     * @param picturePaths
     * @param mobile
     * @param callback
     */
    public void submitConsultation(Context context, boolean isPublic, String type, String urgentLevel, String content,
                                   List<String> picturePaths, String mobile, ResultCallback callback) {
        // A multipart body is used because pictures are sent as file parts alongside the plain
        // text fields.
        MultipartBody.Builder builder = new MultipartBody.Builder();
        // An empty list adds no "pics" parts, and the text fields below are still sent.
        for (int i = 0; i < picturePaths.size(); i++) {
            String tempPath = picturePaths.get(i);
            // Each path goes through PicCompressor together with its list position, and the file
            // it returns, not the original path, is what gets uploaded.
            File compress = PicCompressor.getInstance().compressImage(tempPath, i);
            RequestBody body = RequestBody.create(MediaType.parse("application/octet-stream"), compress);
            // Every picture uses the same part name "pics", so the server receives them as
            // repeated parts in list order, each named after the compressed file.
            builder.addFormDataPart("pics", compress.getName(), body);
        }
        builder.addFormDataPart("type", type);
        builder.addFormDataPart("urgent_level", urgentLevel);
        builder.addFormDataPart("content", content);
        builder.addFormDataPart("mobile", mobile);
        // The visibility flag is inverted into text: isPublic true sends "0" and false sends "1".
        builder.addFormDataPart("status", isPublic ? "0" : "1");
        // Sent with the flag 1, and the reply is read only as a BaseEntity.
        request(context, "consult/addConsult", builder.build(), 1, callback, BaseEntity.class);
    }

    /**
     * 获取法规或案例列表
     */

    public void searchLaws(Context context, int type, boolean isTitle, String text, String bigType, int pageIndex, boolean isOperator, ResultCallback callback) {
        // isTitle picks which field carries the text: "title" for a title search, "content"
        // otherwise, while library, pageIndex and pageSize are sent either way. For example,
        // isTitle false with text "contract", bigType "A" and pageIndex 2 sends library=A,
        // content=contract, pageIndex=2, pageSize=15.
        FormBody formBody = isTitle ? new FormBody.Builder()
                .add("library", bigType)
                .add("pageIndex", String.valueOf(pageIndex + ""))
                .add("title", text)
                .add("pageSize", String.valueOf(15 + ""))
                .build() : new FormBody.Builder()
                .add("library", bigType)
                .add("content", text)
                .add("pageIndex", String.valueOf(pageIndex + ""))
                .add("pageSize", String.valueOf(15 + ""))
                .build();
        // type 0 goes to the law list and any other value to the official-case list, and
        // isOperator true becomes flag 1, false flag 0.
        request(context, type == 0 ? "law/list" : "officialCase/list", formBody, isOperator ? 1 : 0, callback, FaGuiEntity.class);
    }

    /**
     * Same title-or-content choice as searchLaws, but without paging or a library field.
     */
    public void getLawLibraryList(Context context, int type, boolean isTitle, String text, boolean isOperator, ResultCallback callback) {
        FormBody formBody1 = isTitle ? new FormBody.Builder()
                .add("title", text)
                .build() : new FormBody.Builder()
                .add("content", text)
                .build();
        // Endpoint selection follows the same rule as searchLaws: type 0 selects law, anything
        // else selects officialCase.
        request(context, type == 0 ? "law/libraryList" : "officialCase/libraryList", formBody1, isOperator ? 1 : 0, callback, FaGuiEntity.class);
    }
     public void searchLibrary(Context context,String library,int pageIndex,String title,boolean isOperator,ResultCallback callback ){
         // Empty or null library and title are replaced with "" so the form always carries all
         // four fields. For example, library null, pageIndex 3 and title "x" send library="",
         // pageIndex=3, pageSize=15, title=x.
         FormBody formBody = new FormBody.Builder()
                 .add("library", TextUtils.isEmpty(library)? "":library)
                 .add("pageIndex", pageIndex+"")
                 .add("pageSize", 15+"")
                 .add("title",TextUtils.isEmpty(title)?"":title)
                 .build();
        request(context,"library/list",formBody,isOperator?1:0,callback,SearchEntity.class);
     }
    /**
     * 法规详情
     */
    public void getLawDetail(Context context, int type, String id, ResultCallback callback) {
        FormBody body = new FormBody.Builder()
                .add("id", id)
                .build();
        // type 0 reads a law detail and any other value an official-case detail, both parsed into
        // FaGuiDetailEntity with flag 1.
        request(context, type == 0 ? "law/detail" : "officialCase/detail", body, 1, callback, FaGuiDetailEntity.class);
    }

    public void getNewLaws(Context context, ResultCallback callback) {
        FormBody body = new FormBody.Builder()
                .build();
        // Takes no arguments beyond the callback; the reply is parsed as FaGuiNewItemEntity.
        request(context, "law/list/isNew", body, 0, callback, FaGuiNewItemEntity.class);
    }

    /**
     * 获取考试题目
     *
     * @param context
     * @param examType
     * @param isOperator
     * @param callback
     */
    public void getExamPapers(Context context, int examType, boolean isOperator, ResultCallback callback) {
        // examType is sent as its decimal text, for example 2 becomes "2".
        FormBody body = new FormBody.Builder()
                .add("examType", examType + "")
                .build();
        // The flag passed to request is fixed at 0 here, whatever isOperator holds.
        request(context, "exam/paperList", body, 0, callback, TestListEntity.class);
    }

    /**
     * 按是否已测试获取考试题目
     *
     * @param context
     * @param isTested
     * @param callback
     */
    public void getTestedExamPapers(Context context, boolean isTested, ResultCallback callback) {
        // Shares the exam/paperList endpoint with getExamPapers but filters by isTested, sending
        // "1" for true and "0" for false, instead of by examType.
        FormBody body = new FormBody.Builder()
                .add("isTested", isTested ? "1" : "0")
                .build();
        request(context, "exam/paperList", body, 0, callback, TestListEntity.class);
    }

    /**
     * 开始考试
     *
     * @param context
     * @param id
     * @param callback
     */
    public void startExam(Context context, String id, ResultCallback callback) {
        FormBody body = new FormBody.Builder()
                .add("id", id)
                .build();
        // The reply to starting a paper is parsed as TestSubjectEntity.
        request(context, "exam/startTheExam", body, 1, callback, TestSubjectEntity.class);
    }

    /**
     * 提交试卷
     *
     * @param context
     * @param examId
     * @param examDetailId
     * @param answer
     * @param timeCost
     * @param callback
     */
    public void submitExam(Context context, String examId, String examDetailId, String answer,
                           String timeCost, String totalScore, ResultCallback callback) {
        // All five values are passed through as strings exactly as given; answer and timeCost are
        // not formatted or checked here.
        FormBody body = new FormBody.Builder()
                .add("examId", examId)
                .add("examDetailId", examDetailId)
                .add("answer", answer)
                .add("timeCost", timeCost)
                .add("totalScore", totalScore)
                .build();
        // Hands in the paper with flag 1, and only a BaseEntity is read back.
        request(context, "exam/handIn", body, 1, callback, BaseEntity.class);
    }

    /**
     * 获取考试结果
     *
     * @param context
     * @param examId
     * @param examDetailId
     * @param callback
     */
    public void getExamResult(Context context, String examId, String examDetailId, ResultCallback callback) {
        // Identifies the result by the same examId and examDetailId pair that submitExam sends.
        FormBody body = new FormBody.Builder()
                .add("examId", examId)
                .add("examDetailId", examDetailId)
                .build();
        request(context, "exam/testResult", body, 1, callback, TestResultEntity.class);
    }

    /**
     * 报错或纠错
     *
     * @param context
     * @param examId
     * @param examDetailId
     * @param status
     * @param callback
     */
    public void reportErrorParsing(Context context, String examId, String examDetailId, String status, ResultCallback callback) {
        // status is forwarded as given, and the reply is parsed as TestSubjectEntity, the same
        // type startExam reads.
        FormBody formBody = new FormBody.Builder()
                .add("examDetailId", examDetailId)
                .add("examId", examId)
                .add("status", status)
                .build();
        request(context, "exam/errorParsing", formBody, 1, callback, TestSubjectEntity.class);
    }

    /**
     * 获取当前系统时间戳
     *
     * @param context
     * @param callback
     */
    public void getCurrentTimeStamp(Context context, ResultCallback callback) {
        // Empty form; the timestamp comes from the server reply parsed as TimeStampEntity.
        FormBody formBody = new FormBody.Builder().build();
        request(context, "exam/currentTimeStamp", formBody, 0, callback, TimeStampEntity.class);
    }

    /**
     * 修改证据的备注名
     *
     * @param context
     * @param evidenceId
     * @param remarkName
     * @param callback
     */
    public void renameEvidence(Context context, String evidenceId, String remarkName, ResultCallback callback) {
        // The server field names here are the all-lowercase "evidenceid" and "remarkname".
        FormBody body = new FormBody.Builder()
                .add("evidenceid", evidenceId)
                .add("remarkname", remarkName)
                .build();
        request(context, "userEvidences/getEvidenceRemarkName", body, 1, callback, BaseEntity.class);
    }

    /**
     * 删除证据
     *
     * @param context
     * @param evidId
     * @param callback
     */
    public void deleteEvidence(Context context, String evidId, ResultCallback callback) {
        FormBody formBody = new FormBody.Builder()
                .add("evidId", evidId)
                .build();
        // Deletes by the single "evidId" field with flag 1.
        request(context, "userEvidences/delevidence", formBody, 1, callback, BaseEntity.class);
    }

    /**
     * 获取考试规则
     * @param context
     * @param examId
     * @param callback
     */
    public void getExaminationRule(Context context,String examId, ResultCallback callback) {
        FormBody formBody = new FormBody.Builder()
                .add("examId", examId)
                .build();
        // Looks the rule up by examId and parses it into RuleEntity.
        request(context, "exam/getExaminationRule", formBody, 1, callback, RuleEntity.class);
    }

    /**
     * 获取法规案例分类
     *
     * @param context
     * @param callback
     */
    public void getCaseTypes(Context context, ResultCallback callback) {
        FormBody formBody = new FormBody.Builder().build();
        // Empty form; the categories come back as CaseTypeEntity.
        request(context, "lawcase/getType", formBody, 1, callback, CaseTypeEntity.class);
    }

    /**
     * 获取法规或案例分类
     */
    public void getLawTypes(Context context, int type, ResultCallback callback) {
        // The int type is turned into text: 0 sends "law" and any other value "officialCase". Both
        // go to the same law/getType endpoint.
        FormBody formBody = new FormBody.Builder().add("type", type == 0 ? "law" : "officialCase").build();
        // Goes through requestWithDialog rather than request.
        requestWithDialog(context, "law/getType", formBody, 1, callback, CaseTypeEntity.class);
    }

    /**
     * 获取所有 law  类型
     *
     * @param context
     * @param callback
     */
    public void getAllLawTypes(Context context, ResultCallback callback) {
        FormBody formBody = new FormBody.Builder().build();
        // Also uses requestWithDialog, with flag 0, and reads the reply as LibSearchItemEntity.
        requestWithDialog(context, "/law/getAllType", formBody, 0, callback, LibSearchItemEntity.class);
    }

    /**
     * 获取案例列表
     *
     * @param context
     * @param pageIndex
     * @param isOperator
     * @param caseType
     * @param callback
     */
    public void getCaseList(Context context, int pageIndex, boolean isOperator, String caseType, String searchText, ResultCallback callback) {
        // Page size is fixed at 15, and caseType and searchText are sent as given under "type" and
        // "title".
        FormBody body = new FormBody.Builder()
                .add("pageIndex", pageIndex + "")
                .add("pageSize", String.valueOf(15))
                .add("type", caseType)
                .add("title", searchText)
                .build();
        // isOperator true becomes flag 1, false flag 0.
        request(context, "lawcase/list", body, isOperator ? 1 : 0, callback, CaseItemEntity.class);
    }

    /**
     * 案例搜索
     */

    public void searchCases(Context context, int pageIndex, boolean isOperator, String caseType, String searchText, ResultCallback callback) {
        // Sends the same fields to the same lawcase/list endpoint as getCaseList.
        FormBody body = new FormBody.Builder()
                .add("pageIndex", pageIndex + "")
                .add("pageSize", String.valueOf(15))
                .add("type", caseType)
                .add("title", searchText)
                .build();
        // Differs from getCaseList only in parsing the reply as SearchEntity instead of
        // CaseItemEntity.
        request(context, "lawcase/list", body, isOperator ? 1 : 0, callback, SearchEntity.class);
    }

    public void getCaseDetail(Context context, String caseId, ResultCallback callback) {
        FormBody body = new FormBody.Builder()
                .add("id", caseId)
                .build();
        // Fetches one case by its id with flag 1.
        request(context, "lawcase/detail", body, 1, callback, CaseDetailEntity.class);
    }

    /**
     * get Comments
     *
     * @param context
     * @param objId
     * @param callback
     */
    public void getComments(Context context, String objId, ResultCallback callback) {
        FormBody body = new FormBody.Builder()
                .add("objId", objId)
                .build();
        // Top-level comments and replies (getCommentReplies) are both parsed as
        // CaseEvaluationItemEntity.
        request(context, "comment/list", body, 0, callback, CaseEvaluationItemEntity.class);
    }

    /**
     * publish Comment
     *
     * @param content
     * @param callback
     */
    public void publishComment(Context context, String objType, String objId, String content, String replyCommentId, ResultCallback callback) {
        // replyCommentId goes out under the field name "replyComment".
        FormBody body = new FormBody.Builder()
                .add("objType", objType)
                .add("objId", objId)
                .add("content", content)
                .add("replyComment", replyCommentId)
                .build();
        request(context, "comment/publish", body, 1, callback, BaseEntity.class);
    }

    /**
     * get discuss replies
     *
     * @param context
     * @param commentId
     * @param callback
     */
    public void getCommentReplies(Context context, String commentId, ResultCallback callback) {
        FormBody body = new FormBody.Builder()
                .add("commentId", commentId)
                .build();
        // Replies are fetched by the parent comment's id with flag 0.
        request(context, "comment/replyComments", body, 0, callback, CaseEvaluationItemEntity.class);
    }

    /**
     * thumbUp comment
     *
     * @param context
     * @param commentId
     * @param callback
     */
    public void thumbUpComment(Context context, String commentId, ResultCallback callback) {
        FormBody body = new FormBody.Builder()
                .add("commentId", commentId)
                .build();

        // Only the comment id is sent, and the reply is a plain BaseEntity.
        request(context, "comment/thumbUp", body, 1, callback, BaseEntity.class);
    }

    /**
     * 添加文章收藏
     *
     * @param context
     * @param objId
     * @param type
     * @param callback
     */
    public void addFavorite(Context context, String objId, String type, ResultCallback callback) {
        // Adds by objId plus type, whereas cancelFavorite below removes by a single "id".
        FormBody body = new FormBody.Builder()
                .add("objId", objId)
                .add("type", type)
                .build();
        request(context, "favorite/favorite", body, 1, callback, BaseEntity.class);
    }

    /**
     * 取消文章收藏
     *
     * @param context
     * @param id
     * @param callback
     */
    public void cancelFavorite(Context context, String id, ResultCallback callback) {
        FormBody body = new FormBody.Builder()
                .add("id", id)
                .build();
        // The endpoint path spells the word "cancle", and it must match the server exactly.
        request(context, "favorite/cancleFavorite", body, 1, callback, BaseEntity.class);
    }

    /**
     * 获取图文/视频类型
     *
     * @param context
     * @param callback
     */
    public void getVideoTypes(Context context, ResultCallback callback) {
        FormBody formBody = new FormBody.Builder().build();
        // Video and picture-text categories come back as CaseTypeEntity, the same type used for
        // case categories.
        request(context, "video/getType", formBody, 1, callback, CaseTypeEntity.class);
    }

    /**
     * 获取图文/视频列表
     *
     * @param context
     * @param orderBy
     * @param type
     * @param pageIndex
     * @param pageSize
     * @param isOperator
     * @param callback
     */
    public void getVideoList(Context context, String orderBy, int type, int pageIndex, int pageSize, boolean isOperator, ResultCallback callback) {
        // Four bodies are possible. An empty or null orderBy leaves out "orderByCountOrComment",
        // and type -1 leaves out "type". For example, orderBy "" with type 3, pageIndex 1 and
        // pageSize 10 sends type=3, pageIndex=1, pageSize=10, while orderBy "1" with type -1 sends
        // pageIndex, orderByCountOrComment=1 and pageSize.
        FormBody formBody =!TextUtils.isEmpty(orderBy) ? (type==-1? new FormBody.Builder()
                .add("pageIndex", pageIndex + "")
                .add("orderByCountOrComment", orderBy)
                .add("pageSize", pageSize + "")
                .build():new FormBody.Builder()
                .add("type", type+"")
                .add("pageIndex", pageIndex + "")
                .add("orderByCountOrComment", orderBy)
                .add("pageSize", pageSize + "")
                .build()) : (type==-1?new FormBody.Builder()
                .add("pageIndex", pageIndex + "")
                .add("pageSize", pageSize + "")
                .build() :new FormBody.Builder()
                .add("type", type+"")
                .add("pageIndex", pageIndex + "")
                .add("pageSize", pageSize + "")
                .build() );
        // Any of the four bodies goes to video/list, with isOperator mapped to 1 or 0.
        request(context, "video/list", formBody, isOperator ? 1 : 0, callback, VideoItemEntity.class);

    }

    /**
     * 推荐视频
     *
     * @param context
     * @param getTuijian
     * @param pageIndex
     * @param callback
     */

    public void getRecommendedVideos(Context context, int pageIndex, String getTuijian, ResultCallback callback) {
        // Uses the same video/list endpoint but filters by the "recommended" value, with the page
        // size fixed at 15 and the type and order fields left out.
        FormBody formBody = new FormBody.Builder()
                .add("pageIndex", pageIndex + "")
                .add("pageSize", String.valueOf(15))
                .add("recommended", getTuijian)
                .build();
        request(context, "video/list", formBody, 1, callback, VideoItemEntity.class);
    }

    /**
     * 获取图文/视频详情
     *
     * @param context
     * @param videoId
     * @param callback
     */
    public void getVideoDetail(Context context, String videoId, ResultCallback callback) {
        FormBody formBody = new FormBody.Builder()
                .add("id", videoId)
                .build();
        // The id goes out as "id", and the reply is parsed into VideoDetailEntity.
        request(context, "video/detail", formBody, 1, callback, VideoDetailEntity.class);
    }

    /**
     * like item
     *
     * @param context
     * @param objId
     * @param callback
     */
    public void likeObject(Context context, String objId, ResultCallback callback) {
        // type is hard-coded to "1", so every call sends the same action kind for the given objId.
        FormBody formBody = new FormBody.Builder()
                .add("type", "1")
                .add("objId", objId)
                .build();
        request(context, "thumb_up/action", formBody, 1, callback, BaseEntity.class);
    }

    /**
     * 获取问答列表
     *
     * @param context
     * @param ask_type
     * @param pageIndex
     * @param searchText
     * @param isOperator
     * @param callback
     */
    public void getFaqConsultList(Context context, String ask_type, int pageIndex, String searchText, boolean isOperator, ResultCallback callback) {
        // This endpoint pages with "pageNo" instead of "pageIndex", and pageIndex is sent under
        // that name.
        FormBody formBody = new FormBody.Builder()
                .add("consultType", ask_type)
                .add("searchContent", searchText)
                .add("pageSize", String.valueOf(15))
                .add("pageNo", String.valueOf(pageIndex))
                .build();
        // isOperator maps to flag 1 or 0, and the reply is parsed as WendaEntity.
        request(context, "consult/faqConsultList", formBody, isOperator ? 1 : 0, callback, WendaEntity.class);
    }

    /**
     * 获取问答分类
     *
     * @param context
     * @param callback
     */
    public void getAskTypes(Context context, ResultCallback callback) {
        FormBody formBody = new FormBody.Builder().build();
        // Empty form with flag 1; categories are parsed into AskTypeEntity.
        request(context, "consult/faqConsultStyleList", formBody, 1, callback, AskTypeEntity.class);
    }

    /**
     * 获取周报回复
     *
     * @param context
     * @param pageIndex
     * @param callback
     */
    public void getWeeklyReplies(Context context, int pageIndex, String searchText, boolean isOperator, ResultCallback callback) {
        // Also pages with "pageNo", and searchText is sent as "keyword".
        FormBody formBody = new FormBody.Builder()
                .add("pageNo", String.valueOf(pageIndex))
                .add("keyword", searchText)
                .add("pageSize", String.valueOf(15))
                .build();
        request(context, "consult/weeklyReply", formBody, isOperator ? 1 : 0, callback, AskItemEntity.class);
    }

    /**
     * 保存数据包
     *
     * @param context
     * @param jsonString
     * @param callback
     */
    public void saveEvidence(Context context, String jsonString, ResultCallback callback) {
        // The caller's JSON text is sent untouched as the single "data" field; nothing here builds
        // or checks it.
        FormBody body = new FormBody.Builder()
                .add("data", jsonString)
                .build();
        request(context, "userEvidences/saveEvidence", body, 1, callback, BaseEntity.class);
    }

    /**
     * submit evidence to Server
     *
     * @param context
     * @param uid
     * @param picturePath
     * @param type
     * @param create_time
     * @param name
     * @param fileId
     * @param evidUserId
     * @param isOperator
     * @param callback
     */
    public void uploadEvidence(Context context, String uid, String picturePath,
                               String type, String create_time, String name, String fileId,
                               String evidUserId, boolean isOperator, ResultCallback callback) {
        // Unlike submitConsultation, the picture is uploaded as the file at picturePath without
        // going through PicCompressor.
        MultipartBody.Builder builder = new MultipartBody.Builder();

        File compress = new File(picturePath);
        RequestBody body = RequestBody.create(MediaType.parse("application/octet-stream"), compress);
        builder.addFormDataPart("pics", compress.getName(), body);
        builder.addFormDataPart("upload_user", uid);
        builder.addFormDataPart("type", type);
        builder.addFormDataPart("create_time", create_time);
        // name fills both "name" and "remarkname".
        builder.addFormDataPart("name", name);
        builder.addFormDataPart("fileId", fileId); //文件unique id
        builder.addFormDataPart("remarkname", name);// 备注名
        // deviceType is a fixed value.
        builder.addFormDataPart("deviceType", "8");
        builder.addFormDataPart("evidUserId", evidUserId);
        // uid fills both "upload_user" and "userId".
        builder.addFormDataPart("userId", uid);

        // Sent through requestWithDialog, with isOperator mapped to flag 1 or 0.
        requestWithDialog(context, "userEvidences/saveEvidences", builder.build(), isOperator ? 1 : 0, callback, BaseEntity.class);

    }

    /**
     * 获取文字内容
     *
     * @param context
     * @param code
     * @param callback
     */
    public void getContentInfo(Context context, String code, ResultCallback callback) {
        FormBody body = new FormBody.Builder()
                .add("code", code)
                .build();
        request(context, "content/info", body, 0, callback, StringDataEntity.class);
    }

    /**
     * 逐条读取证据
     *
     * @param context
     * @param isOperator
     * @param callback
     */
    public void getEvidenceList(Context context, int type, String id, String file_name, boolean isOperator, ResultCallback callback) {
        FormBody body;
        // type is converted with String.valueOf, for example 2 becomes "2", and file_name goes out
        // as "filename".
        body = new FormBody.Builder().add("filename", file_name)
                .add("id", id)
                .add("type", String.valueOf(type))
                .build();
        // Parsed as EvidenceEntity, with the flag taken from isOperator.
        request(context, "userEvidences/evidencelist", body, isOperator ? 1 : 0, callback, EvidenceEntity.class);
    }

    /**
     * 获取诉讼文书(律所)
     */
    public void getLitigationList(Context context, int type, String case_type, int pageIndex, String search, boolean isOperator, ResultCallback callback) {
        FormBody formBody;
        // An empty or null case_type leaves the "type" field out, and title, pageSize 15 and
        // pageIndex are sent in both branches.
        if (TextUtils.isEmpty(case_type)) {
            formBody = new FormBody.Builder().add("title", search)
                    .add("pageSize", String.valueOf(15))
                    .add("pageIndex", String.valueOf(pageIndex))
                    .build();


        } else {
            formBody = new FormBody.Builder()
                    .add("title", search)
                    .add("type", case_type)
                    .add("pageSize", String.valueOf(15))
                    .add("pageIndex", String.valueOf(pageIndex))
                    .build();
        }
        // Only type 1 selects chargeDoc/list; every other value selects contractTemplat/list.
        request(context, type == 1 ? "chargeDoc/list" : "contractTemplat/list", formBody, isOperator ? 1 : 0, callback, LitigationEntity.class);
    }

    public void getLitigationTypes(Context context, ResultCallback callback) {
        FormBody body = new FormBody.Builder().build();
        // Categories are requested from chargeDoc with flag 1 and parsed as LitigationTypeEntity.
        request(context, "chargeDoc/getType", body, 1, callback, LitigationTypeEntity.class);
    }

    public void getLitigationDetail(Context context, int type, String id, boolean isOperator, ResultCallback callback) {
        FormBody body = new FormBody.Builder()
                .add("id", id)
                .build();
        // Uses the same type rule as getLitigationList: 1 reads from chargeDoc, anything else from
        // contractTemplat.
        request(context, type == 1 ? "chargeDoc/detail" : "contractTemplat/detail", body, isOperator ? 1 : 0, callback, LitigationDetailEntity.class);
    }

    public void getAdvertiseDetail(Context context, String id, boolean isOperator, ResultCallback callback) {
        FormBody body = new FormBody.Builder()
                .add("id", id)
                .build();
        // The advertisement detail is parsed into LitigationDetailEntity, the same type as a
        // litigation detail.
        request(context, "advertise/detail", body, isOperator ? 1 : 0, callback, LitigationDetailEntity.class);

    }

    public void uploadWebThread(Context context, String uid, String eviduid, String webUrls,
                                String path, String name, ResultCallback callback) {
        // The file at path is attached as-is under "pics", as in uploadEvidence.
        MultipartBody.Builder builder = new MultipartBody.Builder();
        File compress = new File(path);
        RequestBody body = RequestBody.create(MediaType.parse("application/octet-stream"), compress);
        builder.addFormDataPart("pics", compress.getName(), body);
        builder.addFormDataPart("upload_user", uid);
        // uid fills "upload_user" and "userId", and eviduid fills "evidUserId".
        builder.addFormDataPart("evidUserId", eviduid);
        builder.addFormDataPart("userId", uid);
        builder.addFormDataPart("name", name);
        builder.addFormDataPart("webUrls", webUrls);
        // name fills both "name" and "remark"; this endpoint uses "remark", not the "remarkname"
        // that uploadEvidence sends.
        builder.addFormDataPart("remark", name);
        builder.addFormDataPart("deviceType", "8");

        // Always sent with flag 1 through requestWithDialog, and the reply is parsed as
        // EvidenceEntity.
        requestWithDialog(context, "userEvidences/addWebThread", builder.build(), 1, callback, EvidenceEntity.class);
    }

    /**
     * 获取栏目内容
     * @param context
     * @param operationType
     * @param callback
     */
    public void getColumnContent(Context context,String operationType, boolean isShowProcess,ResultCallback callback){
        // operationType goes out under the field name "code".
        FormBody formBody = new FormBody.Builder().add("code",operationType).build();
        // isShowProcess true becomes flag 1, false flag 0, and the reply is parsed as
        // OperatorVideoEntity.
        request(context,"content/getOneByColumnId",formBody,isShowProcess? 1:0,callback,OperatorVideoEntity.class);
    }


}
