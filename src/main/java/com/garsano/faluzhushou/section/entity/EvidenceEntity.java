/*
 * Response entity whose data list holds evidence records. Each Content keeps snake_case field
 * names such as create_time and apply_status behind camelCase accessors, so getCreateTime reads
 * create_time. No field has an initializer: strings start null and numbers start at 0 until set.
 */
package com.garsano.faluzhushou.section.entity;

import com.garsano.faluzhushou.general.base.BaseEntity;

import java.util.List;

public class EvidenceEntity extends BaseEntity {

    private static final long serialVersionUID = 1L;

    /**
     * Null until setContent runs; getContent returns this same list, not a copy.
     */
    private List<Content> data;

    public void setContent(List<Content> content) {
        this.data = content;
    }

    public List<Content> getContent() {
        return data;
    }


    /**
     * Inner, non-static class, so Java code that creates one needs an enclosing EvidenceEntity.
     */
    public class Content {
        private String evidence_id;        //证据id
        private String id;
        private String name;
        /**
         * Both times are plain long values; nothing in this class converts or checks them.
         */
        private long create_time;
        private long upload_time;
        private String remarkname;
        private int apply_status;
        private String portraitUrl;
        private String evidUserId;

        public String getEvidUserId() {
            return evidUserId;
        }

        public void setEvidUserId(String evidUserId) {
            this.evidUserId = evidUserId;
        }

        public long getCreateTime() {
            return create_time;
        }

        public void setCreateTime(long create_time) {
            this.create_time = create_time;
        }

        public String getEvidenceId() {
            return evidence_id;
        }

        public void setEvidenceId(String evidence_id) {
            this.evidence_id = evidence_id;
        }

        public String getId() {
            return id;
        }

        public void setId(String id) {
            this.id = id;
        }

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public long getUploadTime() {
            return upload_time;
        }

        public void setUploadTime(long upload_tiem) {
            this.upload_time = upload_tiem;
        }

        public String getRemarkname() {
            return remarkname;
        }

        public void setRemarkname(String remarkname) {
            this.remarkname = remarkname;
        }

        /**
         * Returns 0 when the status was never set.
         */
        public int getApplyStatus() {
            return apply_status;
        }

        public void setApplyStatus(int apply_status) {
            this.apply_status = apply_status;
        }

        public String getPortraitUrl() {
            return portraitUrl;
        }

        public void setPortraitUrl(String portraitUrl) {
            this.portraitUrl = portraitUrl;
        }
    }
}
