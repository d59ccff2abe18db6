/*
 * Response entity whose data list holds collected items of several kinds. Each Content has fields
 * for a law case, a law, an official case and a video, plus an id, a video string and a review
 * count. When a Content is built through its constructor, every String field starts as an empty
 * string and every int at 0, so unset text reads as empty, not null. Callers reach the list
 * through getContent.
 */
package com.garsano.faluzhushou.section.entity;

import com.garsano.faluzhushou.general.base.BaseEntity;

import java.util.List;

public class CollectItemEntity extends BaseEntity {
    private static final long serialVersionUID = 1L;

    /**
     * Null until setContent runs; getContent hands back this same list object, so a caller's edits
     * show up here.
     */
    private List<Content> data;

    public void setContent(List<Content> content) {
        this.data = content;
    }

    public List<Content> getContent() {
        return data;
    }

    /**
     * Inner, non-static class: Java code needs an enclosing entity to create one, as in entity.new
     * Content().
     */
    public class Content {
        /**
         * Law-case fields: title, id, comment count, add date and cover picture.
         */
        private String lawCaseTitle = "";
        private String lawCaseId = "";
        private int lawCaseCommentCount = 0;
        private String lawCaseAddDate = "";
        private String lawCaseCoverPic = "";
        /**
         * Law fields: title, add time, id and read count.
         */
        private String lawTitle = "";
        private String lawAddTime = "";
        private String lawId = "";
        private int lawReadCounts = 0;
        /**
         * Official-case fields: title, add date, id and read count.
         */
        private String officialCaseTitle = "";
        private String officialCaseAddDate = "";
        private String officialCaseId = "";
        private int offCaseReadCount = 0;
        /**
         * Video fields: add date, cover picture, description and title.
         */
        private String videoAddDate = "";
        private String videoCoverPic = "";
        private String videoDescription = "";
        private String videoTitle = "";
        /**
         * id and video carry no kind prefix, unlike the fields above them.
         */
        private String id = "";
        private String video = "";
        private int videoCommentCount = 0;
        /**
         * The only field without an initializer; as an int it still starts at 0.
         */
        private int reviewCount;

        /**
         * Setters store their argument as is, so passing null replaces the empty default and the
         * matching getter then returns null.
         */
        public String getLawCaseTitle() {
            return lawCaseTitle;
        }

        public void setLawCaseTitle(String lawCaseTitle) {
            this.lawCaseTitle = lawCaseTitle;
        }

        public String getLawCaseId() {
            return lawCaseId;
        }

        public void setLawCaseId(String lawCaseId) {
            this.lawCaseId = lawCaseId;
        }

        /**
         * A count of 0 cannot be told apart from a count that was never set.
         */
        public int getLawCaseCommentCount() {
            return lawCaseCommentCount;
        }

        public void setLawCaseCommentCount(int lawCaseCommentCount) {
            this.lawCaseCommentCount = lawCaseCommentCount;
        }

        public String getLawCaseAddDate() {
            return lawCaseAddDate;
        }

        public void setLawCaseAddDate(String lawCaseAddDate) {
            this.lawCaseAddDate = lawCaseAddDate;
        }

        public String getLawCaseCoverPic() {
            return lawCaseCoverPic;
        }

        public void setLawCaseCoverPic(String lawCaseCoverPic) {
            this.lawCaseCoverPic = lawCaseCoverPic;
        }

        public String getLawTitle() {
            return lawTitle;
        }

        public void setLawTitle(String lawTitle) {
            this.lawTitle = lawTitle;
        }

        public String getLawAddTime() {
            return lawAddTime;
        }

        public void setLawAddTime(String lawAddTime) {
            this.lawAddTime = lawAddTime;
        }

        public String getLawId() {
            return lawId;
        }

        public void setLawId(String lawId) {
            this.lawId = lawId;
        }

        public String getOfficialCaseTitle() {
            return officialCaseTitle;
        }

        public void setOfficialCaseTitle(String officialCaseTitle) {
            this.officialCaseTitle = officialCaseTitle;
        }

        public String getOfficialCaseAddDate() {
            return officialCaseAddDate;
        }

        public void setOfficialCaseAddDate(String officialCaseAddDate) {
            this.officialCaseAddDate = officialCaseAddDate;
        }

        public String getOfficialCaseId() {
            return officialCaseId;
        }

        public void setOfficialCaseId(String officialCaseId) {
            this.officialCaseId = officialCaseId;
        }

        public String getVideoAddDate() {
            return videoAddDate;
        }

        public void setVideoAddDate(String videoAddDate) {
            this.videoAddDate = videoAddDate;
        }

        public String getVideoCoverPic() {
            return videoCoverPic;
        }

        public void setVideoCoverPic(String videoCoverPic) {
            this.videoCoverPic = videoCoverPic;
        }

        public String getVideoDescription() {
            return videoDescription;
        }

        public void setVideoDescription(String videoDescription) {
            this.videoDescription = videoDescription;
        }

        public String getVideoTitle() {
            return videoTitle;
        }

        public void setVideoTitle(String videoTitle) {
            this.videoTitle = videoTitle;
        }

        /**
         * Read-count accessor names follow the field names, so the official-case one is
         * getOffCaseReadCount and the law one is getLawReadCounts.
         */
        public int getOffCaseReadCount() {
            return offCaseReadCount;
        }

        public void setOffCaseReadCount(int offCaseReadCount) {
            this.offCaseReadCount = offCaseReadCount;
        }

        public int getLawReadCounts() {
            return lawReadCounts;
        }

        public void setLawReadCounts(int lawReadCounts) {
            this.lawReadCounts = lawReadCounts;
        }

        public int getVideoCommentCount() {
            return videoCommentCount;
        }

        public void setVideoCommentCount(int videoCommentCount) {
            this.videoCommentCount = videoCommentCount;
        }

        public String getId() {
            return id;
        }

        public void setId(String id) {
            this.id = id;
        }

        public String getVideo() {
            return video;
        }

        public void setVideo(String video) {
            this.video = video;
        }

        public int getReviewCount() {
            return reviewCount;
        }

        public void setReviewCount(int reviewCount) {
            this.reviewCount = reviewCount;
        }
    }
}
