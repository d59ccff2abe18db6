/*
 * Holds the push-message list with its unread count at the top level rather than under data, and
 * does not extend BaseEntity like the other replies.
 */
package com.garsano.faluzhushou.section.entity;

import java.util.List;

/**
 * The push-message list (pushRecord/list): isRead 0 = unread, pushTime in milliseconds.
 */
public class NoteItemEntity {

    /**
     * Set only from the reply; setIsRead on an item does not change it, so a caller that marks a
     * message read must lower its own shown count.
     */
    private int noReadCount;
    private List<Content> list;

    public int getNoReadCount() {
        return noReadCount;
    }

    public List<Content> getList() {
        return list;
    }

    public class Content {
        private String id;
        private String title;
        private int isRead;
        /**
         * Milliseconds, unlike the seconds addTime in LitigationEntity, so it can go straight into
         * new Date(pushTime).
         */
        private long pushTime;

        public String getId() {
            return id;
        }

        public String getTitle() {
            return title;
        }

        public int getIsRead() {
            return isRead;
        }

        /**
         * Lets a caller mark an item read locally after opening it, by setting any value other
         * than 0, without reloading the list.
         */
        public void setIsRead(int isRead) {
            this.isRead = isRead;
        }

        public long getPushTime() {
            return pushTime;
        }
    }
}
