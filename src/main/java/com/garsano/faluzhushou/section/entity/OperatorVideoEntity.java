/*
 * Response entity with a public data field; its Content holds a video's author, column id, file
 * URL, source, title and type.
 */
package com.garsano.faluzhushou.section.entity;

import com.garsano.faluzhushou.general.base.BaseEntity;

public class OperatorVideoEntity extends BaseEntity {
     public Content data;

    public class Content {
        public String author;
        public String columnId;
        public String file_url;
        public String source;
        public String title;
        public String type;
    }
}
