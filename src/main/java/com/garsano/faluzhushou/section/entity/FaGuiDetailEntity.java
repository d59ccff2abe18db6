/*
 * Response entity carrying one FaGuiEntity.DataContent in data, read and written through
 * getContent and setContent; it is null until set.
 */
package com.garsano.faluzhushou.section.entity;

import com.garsano.faluzhushou.general.base.BaseEntity;

public class FaGuiDetailEntity extends BaseEntity {
    private static final long serialVersionUID = 1L;

    private FaGuiEntity.DataContent data;

    public void setContent(FaGuiEntity.DataContent content) {
        this.data = content;
    }

    public FaGuiEntity.DataContent getContent() {
        return data;
    }
}
