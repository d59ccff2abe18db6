/*
 * Holds the list of document types under data, each a name and a value; getContent returns the
 * list as received, null when the reply has no data.
 */
package com.garsano.faluzhushou.section.entity;

import com.garsano.faluzhushou.general.base.BaseEntity;

import java.util.List;

/**
 * 诉讼文书类型 (chargeDoc/getType).
 */
public class LitigationTypeEntity extends BaseEntity {

    private static final long serialVersionUID = 1L;

    private List<Content> data;

    public List<Content> getContent() {
        return data;
    }

    public class Content {
        private String name;
        /**
         * A string even if it holds digits, so compare it with equals rather than ==.
         */
        private String value;

        public String getName() {
            return name;
        }

        public String getValue() {
            return value;
        }
    }
}
