package com.garsano.faluzhushou.section.entity;

import com.garsano.faluzhushou.general.base.BaseEntity;

/**
 * 上传头像: data is the URL of the stored portrait.
 */
public class UploadImageEntity extends BaseEntity {

    private static final long serialVersionUID = 1L;

    private String data;

    public String getData() {
        return data;
    }
}
