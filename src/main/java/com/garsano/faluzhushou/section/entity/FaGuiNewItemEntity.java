/*
 * Response entity carrying a list of FaGuiEntity.DataContent, the item type FaGuiDetailEntity
 * holds singly; getContent returns the stored list itself.
 */
package com.garsano.faluzhushou.section.entity;

import com.garsano.faluzhushou.general.base.BaseEntity;

import java.util.List;

public class FaGuiNewItemEntity extends BaseEntity {

    private static final long serialVersionUID = 1L;

    private List<FaGuiEntity.DataContent> data;

    public void setContent(List<FaGuiEntity.DataContent> content) {
        this.data = content;
    }

    public List<FaGuiEntity.DataContent> getContent() {
        return data;
    }
}
