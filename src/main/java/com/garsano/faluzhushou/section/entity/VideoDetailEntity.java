/*
 * Holds one video's detail under data: its id, video and cover addresses, title, uploader name and
 * picture, play count and favorite state.
 */
package com.garsano.faluzhushou.section.entity;

import com.garsano.faluzhushou.general.base.BaseEntity;

/**
 * 视频详情 (video/detail): isFavorite 0/1.
 */
public class VideoDetailEntity extends BaseEntity {

    private static final long serialVersionUID = 1L;

    private Content data;

    public Content getContent() {
        return data;
    }

    /**
     * Read-only: no field has a setter, so a changed favorite state cannot be stored in this
     * object.
     */
    public class Content {
        private String id;
        private String video;
        private String coverPic;
        private String title;
        private String addUser;
        private String addUserPic;
        /**
         * An int count defaults to 0 when not set, so a missing count shows as zero.
         */
        private int playCount;
        /**
         * An int, not a boolean like favorite in VideoItemEntity; test getIsFavorite() == 1 to
         * follow the 0/1 rule.
         */
        private int isFavorite;

        public String getId() {
            return id;
        }

        public String getVideo() {
            return video;
        }

        public String getCoverPic() {
            return coverPic;
        }

        public String getTitle() {
            return title;
        }

        public String getAddUser() {
            return addUser;
        }

        public String getAddUserPic() {
            return addUserPic;
        }

        public int getPlayCount() {
            return playCount;
        }

        public int getIsFavorite() {
            return isFavorite;
        }
    }
}
