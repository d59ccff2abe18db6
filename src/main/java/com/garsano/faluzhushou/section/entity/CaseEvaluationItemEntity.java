/*
 * Carries a list of comments, each with author, time, avatar, like count, like state and reply
 * count. Only the like count, like state and reply count have setters, so those are the values a
 * screen can change on an entry in place. The other fields can only be read.
 */
package com.garsano.faluzhushou.section.entity;

import com.garsano.faluzhushou.general.base.BaseEntity;

import java.util.List;

/**
 * Comments and replies (comment/list, comment/replyComments): isThumb "1" = liked.
 */
public class CaseEvaluationItemEntity extends BaseEntity {

    private static final long serialVersionUID = 1L;

    /**
     * getContent returns this list itself, not a copy.
     */
    private List<Content> data;

    public List<Content> getContent() {
        return data;
    }

    public class Content {
        private String commentId;
        private String content;
        private String userName;
        private String commentTime;
        private String headPic;
        /**
         * Counts are strings, so a caller changing one must parse it, adjust it and write back
         * text, for example "4" to "5".
         */
        private String thumbCount;
        /**
         * Compared as text; going by the class comment, only "1" means liked.
         */
        private String isThumb;
        private String replyCount;

        public String getCommentId() {
            return commentId;
        }

        public String getContent() {
            return content;
        }

        public String getUserName() {
            return userName;
        }

        public String getCommentTime() {
            return commentTime;
        }

        public String getHeadPic() {
            return headPic;
        }

        public String getThumbCount() {
            return thumbCount;
        }

        public void setThumbCount(String thumbCount) {
            this.thumbCount = thumbCount;
        }

        public String getIsThumb() {
            return isThumb;
        }

        public void setIsThumb(String isThumb) {
            this.isThumb = isThumb;
        }

        public String getReplyCount() {
            return replyCount;
        }

        public void setReplyCount(String replyCount) {
            this.replyCount = replyCount;
        }
    }
}
