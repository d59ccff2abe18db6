/*
 * Holds one page of cases: a total kept as a string and a list of Result rows. Each row has an id,
 * title, subtitle, date, comment count, cover picture and a last-case flag.
 */
package com.garsano.faluzhushou.section.entity;

import com.garsano.faluzhushou.general.base.BaseEntity;

import java.util.List;

/**
 * A page of cases (lawcase/list): addDate in seconds.
 */
public class CaseItemEntity extends BaseEntity {

    private static final long serialVersionUID = 1L;

    private Content data;

    public Content getContent() {
        return data;
    }

    public class Content {
        private List<Result> list;
        /**
         * A string, not a number, so callers must parse it to compare it with the list size.
         */
        private String total;

        public List<Result> getList() {
            return list;
        }

        public String getTotal() {
            return total;
        }
    }

    /**
     * Declared in the entity, not in Content, although only Content's list holds Result rows; it
     * is still an inner class.
     */
    public class Result {
        private String id;
        private String title;
        private String subTitle;
        /**
         * In seconds, unlike the millisecond addTime of FaGuiEntity and InfoEntity, so multiply by
         * 1000 before building a java.util.Date.
         */
        private String addDate;
        private String commentCount;
        /**
         * A primitive boolean, so it reads false unless set.
         */
        private boolean lastLawCase;
        private String coverPic;

        public String getId() {
            return id;
        }

        public String getTitle() {
            return title;
        }

        public String getSubTitle() {
            return subTitle;
        }

        public String getAddDate() {
            return addDate;
        }

        public String getCommentCount() {
            return commentCount;
        }

        /**
         * The only setter here, so the comment count is the one value a list can update on a row
         * in place.
         */
        public void setCommentCount(String commentCount) {
            this.commentCount = commentCount;
        }

        public boolean isLastLawCase() {
            return lastLawCase;
        }

        public String getCoverPic() {
            return coverPic;
        }
    }
}
