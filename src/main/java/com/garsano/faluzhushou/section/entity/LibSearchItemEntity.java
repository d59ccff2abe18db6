/*
 * Response entity whose data list holds named groups, each Content pairing a name with a list of
 * CaseTypeEntity.Content entries. The outer list and each inner list are null until set, and the
 * getters return the stored lists themselves.
 */
package com.garsano.faluzhushou.section.entity;

import com.garsano.faluzhushou.general.base.BaseEntity;

import java.util.List;

public class LibSearchItemEntity extends BaseEntity {
    private static final long serialVersionUID = 1L;

    private List<Content> data;

    public void setContent(List<Content> content) {
        this.data = content;
    }

    public List<Content> getContent() {
        return data;
    }

    public class Content {
        private String name;
        private List<CaseTypeEntity.Content> list;

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public List<CaseTypeEntity.Content> getList() {
            return list;
        }

        public void setList(List<CaseTypeEntity.Content> list) {
            this.list = list;
        }
    }
}
