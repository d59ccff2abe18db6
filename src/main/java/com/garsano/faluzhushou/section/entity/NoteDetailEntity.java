/*
 * Holds one push message opened in full under data: its title, its body content and the pushUser
 * who sent it.
 */
package com.garsano.faluzhushou.section.entity;

import com.garsano.faluzhushou.general.base.BaseEntity;

/**
 * 推送消息详情 (pushRecord/detail).
 */
public class NoteDetailEntity extends BaseEntity {

    private static final long serialVersionUID = 1L;

    private Content data;

    public Content getContent() {
        return data;
    }

    public class Content {
        /**
         * Returned as received; whoever shows it decides how to render it.
         */
        private String content;
        private String pushUser;
        private String title;

        public String getContent() {
            return content;
        }

        public String getPushUser() {
            return pushUser;
        }

        public String getTitle() {
            return title;
        }
    }
}
