/*
 * Wraps the list of consultation styles, each an id and a display name, both only readable through
 * getters.
 */
package com.garsano.faluzhushou.section.entity;

import com.garsano.faluzhushou.general.base.BaseEntity;

import java.util.List;

/**
 * 咨询类型 (consult/faqConsultStyleList).
 */
public class AskTypeEntity extends BaseEntity {

    private static final long serialVersionUID = 1L;

    /**
     * getContent hands back this list itself, so changes a caller makes show in the entity.
     */
    private List<Content> data;

    public List<Content> getContent() {
        return data;
    }

    public class Content {
        private String styleId;
        private String styleName;

        public String getStyleId() {
            return styleId;
        }

        public String getStyleName() {
            return styleName;
        }
    }
}
