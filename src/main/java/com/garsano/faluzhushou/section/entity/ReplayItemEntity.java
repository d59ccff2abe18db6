package com.garsano.faluzhushou.section.entity;

/**
 * One message of a consultation: type "consult" is the user's, anything else the reply; consultTime in seconds.
 */
public class ReplayItemEntity {

    private String content;
    private String consultTime;
    private String type;
    private String portrait;
    private String consultUser;

    public String getContent() {
        return content;
    }

    public String getConsultTime() {
        return consultTime;
    }

    public String getType() {
        return type;
    }

    public String getPortrait() {
        return portrait;
    }

    public String getConsultUser() {
        return consultUser;
    }
}
