/*
 * Holds the home page: a list of top images, one bottom image, a list of videos and an evidence
 * string. imgaeList serves both as the shape of each topList entry and as the single bottom item.
 * Only VideoList has setters, for its three counts and its favourite and like flags, so a screen
 * can update a video in place after a user action.
 */
package com.garsano.faluzhushou.section.entity;

import com.garsano.faluzhushou.general.base.BaseEntity;

import java.util.List;

/**
 * The home page (advertise/list): banner, bottom ad, videos (addTime in milliseconds) and the evidence ad.
 */
public class InfoEntity extends BaseEntity {

    private static final long serialVersionUID = 1L;

    private Content data;

    public Content getContent() {
        return data;
    }

    public class Content {
        private List<imgaeList> topList;
        /**
         * A single object despite its name, with the same fields as each topList entry.
         */
        private imgaeList bottomList;
        private List<VideoList> videoList;
        private String evidence;

        public List<imgaeList> getTopList() {
            return topList;
        }

        public imgaeList getBottomList() {
            return bottomList;
        }

        public List<VideoList> getVideoList() {
            return videoList;
        }

        public String getEvidence() {
            return evidence;
        }
    }

    public class imgaeList {
        private String id;
        private String pic;
        private String name;
        private String description;
        /**
         * A string, not a boolean; the class gives its values no meaning.
         */
        private String isImport;

        public String getId() {
            return id;
        }

        public String getPic() {
            return pic;
        }

        public String getName() {
            return name;
        }

        public String getDescription() {
            return description;
        }

        public String getIsImport() {
            return isImport;
        }
    }

    public class VideoList {
        private String id;
        private String video;
        private String typeName;
        private String title;
        private String coverPic;
        /**
         * In milliseconds, ready for a java.util.Date.
         */
        private long addTime;
        /**
         * Counts here are ints, unlike the string counts of the case entities, so they can be
         * changed with plain arithmetic, for example setThumbUpCount(getThumbUpCount() + 1).
         */
        private int commentCount;
        private int thumbUpCount;
        private int favoriteCount;
        /**
         * favorite and thumbUp are primitive booleans, so they read false unless set.
         */
        private boolean favorite;
        private boolean thumbUp;

        public String getId() {
            return id;
        }

        public String getVideo() {
            return video;
        }

        public String getTypeName() {
            return typeName;
        }

        public String getTitle() {
            return title;
        }

        public String getCoverPic() {
            return coverPic;
        }

        public long getAddTime() {
            return addTime;
        }

        public int getCommentCount() {
            return commentCount;
        }

        public void setCommentCount(int commentCount) {
            this.commentCount = commentCount;
        }

        public int getThumbUpCount() {
            return thumbUpCount;
        }

        public void setThumbUpCount(int thumbUpCount) {
            this.thumbUpCount = thumbUpCount;
        }

        public int getFavoriteCount() {
            return favoriteCount;
        }

        public void setFavoriteCount(int favoriteCount) {
            this.favoriteCount = favoriteCount;
        }

        public boolean isFavorite() {
            return favorite;
        }

        public void setFavorite(boolean favorite) {
            this.favorite = favorite;
        }

        public boolean isThumbUp() {
            return thumbUp;
        }

        public void setThumbUp(boolean thumbUp) {
            this.thumbUp = thumbUp;
        }
    }
}
