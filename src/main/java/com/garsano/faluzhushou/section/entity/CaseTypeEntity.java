/*
 * Wraps a list of categories, each with an id, name, icon, value and type, all strings read
 * through getters.
 */
package com.garsano.faluzhushou.section.entity;

import com.garsano.faluzhushou.general.base.BaseEntity;

import java.io.Serializable;
import java.util.List;

/**
 * Categories (lawcase/getType, law/getType, video/getType); also the types of a library group.
 */
public class CaseTypeEntity extends BaseEntity {

    private static final long serialVersionUID = 1L;

    private List<Content> data;

    public List<Content> getContent() {
        return data;
    }

    /**
     * Serializable so a single category can be passed on by itself. Being a non-static inner
     * class, it also serialises its enclosing CaseTypeEntity, which must therefore be serializable
     * too.
     */
    public class Content implements Serializable {
        private String id;
        private String name;
        private String icon;
        private String value;
        private String type;

        public String getId() {
            return id;
        }

        public String getName() {
            return name;
        }

        public String getIcon() {
            return icon;
        }

        public String getValue() {
            return value;
        }

        public String getType() {
            return type;
        }
    }
}
