/*
 * Holds one consultation row: asker name and portrait, date, major, text, reply count, reply
 * status and consultId, with getters only and no BaseEntity parent.
 */
package com.garsano.faluzhushou.section.entity;

/**
 * One consultation: consultDate in seconds; replyStatus 0 未回复, 1 咨询中, else 已结束.
 */
public class ZxItemEntity {

    private String userName;
    /**
     * A string of seconds; parse it and multiply by 1000 before building a Date.
     */
    private String consultDate;
    private String majorName;
    private String content;
    private int replyCount;
    /**
     * Only 0 and 1 name their own states and every other value, e.g. 2, means ended, so a switch
     * over it needs a default branch.
     */
    private int replyStatus;
    private String portrait;
    private String consultId;

    public String getUserName() {
        return userName;
    }

    public String getConsultDate() {
        return consultDate;
    }

    public String getMajorName() {
        return majorName;
    }

    public String getContent() {
        return content;
    }

    public int getReplyCount() {
        return replyCount;
    }

    public int getReplyStatus() {
        return replyStatus;
    }

    public String getPortrait() {
        return portrait;
    }

    public String getConsultId() {
        return consultId;
    }
}
