/*
 * Carries a list of Content objects that declare no fields, so an entry holds no data of its own.
 */
package com.garsano.faluzhushou.section.entity;

import com.garsano.faluzhushou.general.base.BaseEntity;

import java.util.List;

/**
 * A chat group of the message list (MsgListEntity.groupsList).
 */
public class HXGroupMessageEntity extends BaseEntity {

    private static final long serialVersionUID = 1L;

    private List<Content> data;

    public List<Content> getContent() {
        return data;
    }

    public class Content {
    }
}
