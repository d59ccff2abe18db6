/*
 * Holds one page of documents as a list under data; each Content carries an id, a title, an
 * addTime in seconds and a read count kept as a string.
 */
package com.garsano.faluzhushou.section.entity;

import com.garsano.faluzhushou.general.base.BaseEntity;

import java.util.List;

/**
 * A page of documents (chargeDoc/list, contractTemplat/list): addTime in seconds.
 */
public class LitigationEntity extends BaseEntity {

    private static final long serialVersionUID = 1L;

    private List<Content> data;

    public List<Content> getData() {
        return data;
    }

    public class Content {
        private String id;
        private String title;
        /**
         * Seconds, so multiply by 1000 before building a java.util.Date, which counts
         * milliseconds.
         */
        private long addTime;
        private String readCount;

        public String getId() {
            return id;
        }

        public String getTitle() {
            return title;
        }

        public long getAddTime() {
            return addTime;
        }

        public String getReadCount() {
            return readCount;
        }

        /**
         * The only setter in the class, so a caller can change the shown read count on a loaded
         * item without fetching the page again.
         */
        public void setReadCount(String readCount) {
            this.readCount = readCount;
        }
    }
}
