/*
 * Holds one response's page of consultations: the total item count, the page count and the list of
 * ZxItemEntity rows, all read through getters.
 */
package com.garsano.faluzhushou.section.entity;

import com.garsano.faluzhushou.general.base.BaseEntity;

import java.util.List;

/**
 * A page of consultations (consult/viewConsult, consult/weeklyReply).
 */
public class AskItemEntity extends BaseEntity {

    private static final long serialVersionUID = 1L;

    /**
     * getContent returns this field as it is, null if it was never set.
     */
    private Content data;

    public Content getContent() {
        return data;
    }

    /**
     * An inner (non-static) class, so every instance is tied to an enclosing AskItemEntity.
     */
    public class Content {
        private int totalCount;
        private int totalPage;
        private List<ZxItemEntity> list;

        public int getTotalCount() {
            return totalCount;
        }

        public int getTotalPage() {
            return totalPage;
        }

        public List<ZxItemEntity> getList() {
            return list;
        }
    }
}
