/*
 * Holds the reply of a detail request: the body sits under data and is read through getContent,
 * whose Content pairs a short description with the main text.
 */
package com.garsano.faluzhushou.section.entity;

import com.garsano.faluzhushou.general.base.BaseEntity;

/**
 * A document or an ad (chargeDoc/detail, contractTemplat/detail, advertise/detail): both texts are HTML.
 */
public class LitigationDetailEntity extends BaseEntity {

    private static final long serialVersionUID = 1L;

    /**
     * Null until set, so callers of getContent must handle a reply that carries no data.
     */
    private Content data;

    public Content getContent() {
        return data;
    }

    public class Content {
        private String description;
        private String content;

        public String getDescription() {
            return description;
        }

        public String getContent() {
            return content;
        }
    }
}
