/*
 * Response wrapper whose data field carries a list of SubjectEntity items, read and replaced
 * through getData and setData.
 */
package com.garsano.faluzhushou.section.entity;

import com.garsano.faluzhushou.general.base.BaseEntity;

import java.util.List;

public class TestSubjectEntity extends BaseEntity {

    private static final long serialVersionUID = 1L;

    private List<SubjectEntity> data;

    public List<SubjectEntity> getData() {
        return data;
    }

    public void setData(List<SubjectEntity> data) {
        this.data = data;
    }
}
