/*
 * Holds a page of questions and answers under data: totalPage for paging and a list of Content
 * entries, each with the question, reply, role and major names, date, asker name and portrait and
 * an optional sourceId. Content implements Serializable, but as a non-static inner class it also
 * writes its enclosing WendaEntity, which must then be serializable too.
 */
package com.garsano.faluzhushou.section.entity;

import com.garsano.faluzhushou.general.base.BaseEntity;

import java.io.Serializable;
import java.util.List;

/**
 * 百问百答 (consult/faqConsultList): consultDate in seconds; a question with a sourceId links to a consultation.
 */
public class WendaEntity extends BaseEntity {

    private static final long serialVersionUID = 1L;

    private Data data;

    public Data getData() {
        return data;
    }

    public class Data {
        /**
         * Counts pages, not items; the item count of this page is getList().size().
         */
        private int totalPage;
        private List<Content> list;

        public int getTotalPage() {
            return totalPage;
        }

        public List<Content> getList() {
            return list;
        }
    }

    public class Content implements Serializable {
        private String question;
        private String reply;
        private String roleName;
        private String majorName;
        /**
         * Seconds as a string, so parse it and multiply by 1000 before building a Date.
         */
        private String consultDate;
        /**
         * Null or empty when the question has no linked consultation, so check with
         * TextUtils.isEmpty before following it.
         */
        private String sourceId;
        private String consultUserName;
        private String consultUserPortrait;

        public String getQuestion() {
            return question;
        }

        public String getReply() {
            return reply;
        }

        public String getRoleName() {
            return roleName;
        }

        public String getMajorName() {
            return majorName;
        }

        public String getConsultDate() {
            return consultDate;
        }

        public String getSourceId() {
            return sourceId;
        }

        public String getConsultUserName() {
            return consultUserName;
        }

        public String getConsultUserPortrait() {
            return consultUserPortrait;
        }
    }
}
