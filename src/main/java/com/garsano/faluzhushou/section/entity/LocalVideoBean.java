/*
 * Row type for the local_video table, holding a video's title, image, time, source URL and owning
 * account. setVideo sets the URL, the account and the primary key together, so call it before
 * getId or getLocalName.
 */
package com.garsano.faluzhushou.section.entity;

import com.jacky.table.Column;
import com.jacky.table.Table;
import com.garsano.faluzhushou.App;
import com.garsano.faluzhushou.general.utils.SharedPreferencesUtil;

import java.util.Locale;
import java.util.Objects;

@Table(name = "local_video")
public class LocalVideoBean {
    /**
     * Matches the userId column name.
     */
    public static final String USER_ID = "userId";

    /**
     * Names the cache file from the URL's hash code: a URL hashing to -42 gives cache_-42.mp4, and
     * a null URL hashes to 0, giving cache_0.mp4.
     */
    public static String getLocalName(String url){
        int code = Objects.hashCode(url);
        return String.format(Locale.CHINA, "cache_%d.mp4", code);
    }

    public  String getLocalName(){
       return getLocalName(video);
    }

    @Column(name = "title")
    public String title;

    @Column(name = "img")
    public String img;

    @Column(name = "time")
    public long time;

    @Column(name = "video")
    private String video;

    @Column(name = "userId")
    private String userId;

    @Column(name = "pid", primaryKey = true)
    private int id;

    /**
     * For key v1 and a stored account id of 42, the id is the hash of v1+42.
     */
    public void setVideo(String url, String key) {
        video = url;
        this.userId = SharedPreferencesUtil.getString3(App.getInstance(), "account_id");
        // the row id combines the given key with the logged-in account
        id = String.format("%s+%s", key, this.userId).hashCode();
    }

    public String getVideo() {
        return video;
    }

    public int getId() {
        return id;
    }
}
