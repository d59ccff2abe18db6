/*
 * Holds one generated piece of evidence as three strings that only the constructor sets. With
 * getters and no setters, an instance never changes after it is built and is serialized whole.
 */
package com.galsavan.cloud.entity;

import java.io.Serializable;

/**
 * 已生成的证据：证据ID、文件名和生成时间
 */
public class EvidInfoEntity implements Serializable {

    /**
     * Instances travel in LivePublisherActivity's saved-state bundle.
     */
    private static final long serialVersionUID = 1L;

    private String evidId;
    private String fileName;
    private String createTime;

    public EvidInfoEntity(String evidId, String fileName, String createTime) {
        this.evidId = evidId;
        this.fileName = fileName;
        this.createTime = createTime;
    }

    public String getEvidId() {
        return evidId;
    }

    public String getFileName() {
        return fileName;
    }

    public String getCreateTime() {
        return createTime;
    }
}
