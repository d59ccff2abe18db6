/*
 * Holds one case's detail: a favourite flag, the title, the comment count and the body. None of
 * these values can be changed through the class.
 */
package com.garsano.faluzhushou.section.entity;

import com.garsano.faluzhushou.general.base.BaseEntity;

/**
 * 案例详情 (lawcase/detail): content is HTML.
 */
public class CaseDetailEntity extends BaseEntity {

    private static final long serialVersionUID = 1L;

    private Content data;

    public Content getContent() {
        return data;
    }

    public class Content {
        /**
         * An int flag; the class itself gives its values no meaning.
         */
        private int isFavorite;
        private String title;
        /**
         * A string, so callers must parse it before doing arithmetic.
         */
        private String commentCount;
        private String content;

        public int getIsFavorite() {
            return isFavorite;
        }

        public String getTitle() {
            return title;
        }

        public String getCommentCount() {
            return commentCount;
        }

        public String getContent() {
            return content;
        }
    }
}
