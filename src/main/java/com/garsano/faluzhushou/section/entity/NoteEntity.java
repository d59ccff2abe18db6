/*
 * Response entity holding a single NoteItemEntity in data, reached through getData and setData; it
 * is null until set.
 */
package com.garsano.faluzhushou.section.entity;

import com.garsano.faluzhushou.general.base.BaseEntity;

public class NoteEntity extends BaseEntity {

    private static final long serialVersionUID = 1L;

    private NoteItemEntity data;

    public NoteItemEntity getData() {
        return data;
    }

    public void setData(NoteItemEntity data) {
        this.data = data;
    }
}
