/*
 * Holds the exam rules as one HTML string under data, read through getContent().getRules().
 */
package com.garsano.faluzhushou.section.entity;

import com.garsano.faluzhushou.general.base.BaseEntity;

/**
 * 考试规则 (exam/getExaminationRule): HTML.
 */
public class RuleEntity extends BaseEntity {

    private static final long serialVersionUID = 1L;

    private Content data;

    public Content getContent() {
        return data;
    }

    public class Content {
        /**
         * Markup, so it needs a view that renders HTML rather than plain text.
         */
        private String rules;

        public String getRules() {
            return rules;
        }
    }
}
