/*
 * Holds the values of a push-URL request for evidence preservation: the live push address, a
 * stream id and the allowed recording time. It can be passed around as a Serializable value, and
 * every field has a getter and setter.
 */
package com.galsavan.cloud.entity;

import java.io.Serializable;

/**
 * 证据保全pushUrl申请
 */
public class PushUrlEntity implements Serializable
{
    /**
     * Fixed serial id. Serialized copies stay readable only while the field layout is compatible.
     */
    private static final long serialVersionUID = 1L;

    /**
     * 直播地址
     */
    private String pushUrl;
    
    private String streamId;
    
    /**
     * 允许的录屏时间
     */
    private int allowRecordTime;
    
    /**
     * Stores the three values as given; nothing is checked, so null strings and any int are
     * accepted.
     */
    public PushUrlEntity(String pushUrl, String streamId, int allowRecordTime)
    {
        super();
        this.pushUrl = pushUrl;
        this.streamId = streamId;
        this.allowRecordTime = allowRecordTime;
    }

    public String getPushUrl()
    {
        return pushUrl;
    }

    public void setPushUrl(String pushUrl)
    {
        this.pushUrl = pushUrl;
    }

    public String getStreamId()
    {
        return streamId;
    }

    public void setStreamId(String streamId)
    {
        this.streamId = streamId;
    }

    public int getAllowRecordTime()
    {
        return allowRecordTime;
    }

    public void setAllowRecordTime(int allowRecordTime)
    {
        this.allowRecordTime = allowRecordTime;
    }
    
}
