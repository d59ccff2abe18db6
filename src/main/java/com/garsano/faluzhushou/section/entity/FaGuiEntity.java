/*
 * Holds groups of type WG, each with an id, title, total and a list of DataContent items. Each
 * item has a title, read count, time, content and favourite flag. Unlike the other entities, its
 * getter is getData rather than getContent.
 */
package com.garsano.faluzhushou.section.entity;

import com.garsano.faluzhushou.general.base.BaseEntity;

import java.util.List;

/**
 * Laws and official cases grouped by library (law/list, law/libraryList and the officialCase ones): addTime in milliseconds.
 */
public class FaGuiEntity extends BaseEntity {

    private static final long serialVersionUID = 1L;

    private List<WG> data;

    public List<WG> getData() {
        return data;
    }

    public class WG {
        private String id;
        private String title;
        /**
         * The total is a string, while each item's readCount is an int.
         */
        private String total;
        private List<DataContent> list;

        public String getId() {
            return id;
        }

        public String getTitle() {
            return title;
        }

        public String getTotal() {
            return total;
        }

        public List<DataContent> getList() {
            return list;
        }
    }

    public class DataContent {
        private String id;
        private String title;
        private int readCount;
        /**
         * In milliseconds, so it can go straight into a java.util.Date, unlike CaseItemEntity's
         * seconds.
         */
        private long addTime;
        private String content;
        /**
         * An int flag, like isFavorite in CaseDetailEntity.
         */
        private int isFavorite;

        public String getId() {
            return id;
        }

        public String getTitle() {
            return title;
        }

        public int getReadCount() {
            return readCount;
        }

        public long getAddTime() {
            return addTime;
        }

        public String getContent() {
            return content;
        }

        public int getIsFavorite() {
            return isFavorite;
        }
    }
}
