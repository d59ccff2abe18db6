/*
 * Response wrapper carrying a list of LoginEntity.Content records, exposed through setContent and
 * getContent although the field is named data.
 */
package com.garsano.faluzhushou.section.entity;

import com.garsano.faluzhushou.general.base.BaseEntity;

import java.util.List;

public class UserEntity extends BaseEntity {

    private static final long serialVersionUID = 1L;

    private List<LoginEntity.Content> data;

    public void setContent(List<LoginEntity.Content> content) {
        this.data = content;
    }

    public List<LoginEntity.Content> getContent() {
        return data;
    }
}
