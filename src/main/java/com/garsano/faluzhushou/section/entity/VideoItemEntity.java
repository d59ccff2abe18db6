/*
 * Holds one page of videos under data; each Content carries display fields, counts and the user's
 * favorite and like state. The counts and the two booleans have setters, which let a caller update
 * an item in place after a like, favorite or review, while the other fields stay as loaded.
 */
package com.garsano.faluzhushou.section.entity;

import com.garsano.faluzhushou.general.base.BaseEntity;

import java.util.List;

/**
 * A page of videos (video/list): addTime in milliseconds, isstick 1 = pinned.
 */
public class VideoItemEntity extends BaseEntity {

    private static final long serialVersionUID = 1L;

    private List<Content> data;

    public List<Content> getContent() {
        return data;
    }

    public class Content {
        private String id;
        private String video;
        private String typeName;
        private String title;
        private String coverPic;
        /**
         * Milliseconds, unlike the seconds addTime in LitigationEntity; mixing the two puts dates
         * off by a factor of 1000.
         */
        private long addTime;
        private int commentCount;
        private int thumbUpCount;
        private int favoriteCount;
        /**
         * Kept apart from favoriteCount; after a toggle set both, e.g. setFavorite(true) with
         * setFavoriteCount(getFavoriteCount() + 1), or the two disagree.
         */
        private boolean favorite;
        /**
         * Kept apart from thumbUpCount in the same way; a like needs setThumbUp(true) and
         * setThumbUpCount(getThumbUpCount() + 1) together.
         */
        private boolean thumbUp;
        /**
         * An int, not a boolean; only 1 means pinned, so test getIsstick() == 1.
         */
        private int isstick;
        private boolean lastLawCase;
        /**
         * Separate from commentCount; setReviewCount changes only this field.
         */
        private int reviewCount;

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

        public int getIsstick() {
            return isstick;
        }

        public boolean isLastLawCase() {
            return lastLawCase;
        }

        public int getReviewCount() {
            return reviewCount;
        }

        public void setReviewCount(int reviewCount) {
            this.reviewCount = reviewCount;
        }
    }
}
