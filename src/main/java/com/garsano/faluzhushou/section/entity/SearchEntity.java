/*
 * Holds search results under data: a Content with the result list and the total count, where each
 * Result carries only an id and a title.
 */
package com.garsano.faluzhushou.section.entity;

import com.garsano.faluzhushou.general.base.BaseEntity;

import java.util.List;

/**
 * Search results (library/list, lawcase/list).
 */
public class SearchEntity extends BaseEntity {

    private static final long serialVersionUID = 1L;

    private Content data;

    public Content getContent() {
        return data;
    }

    public class Content {
        private List<Result> resultList;
        /**
         * A string, so parse it before arithmetic, e.g. Integer.parseInt("25") gives 25; a null
         * total would throw there.
         */
        private String total;

        public List<Result> getResultList() {
            return resultList;
        }

        public String getTotal() {
            return total;
        }
    }

    /**
     * Declared on the outer class, not inside Content, though only Content refers to it.
     */
    public class Result {
        private String id;
        private String title;

        public String getId() {
            return id;
        }

        public String getTitle() {
            return title;
        }
    }
}
