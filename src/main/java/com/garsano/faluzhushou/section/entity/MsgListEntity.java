/*
 * Response entity whose data holds two lists: friends as LoginEntity.Content entries and groups as
 * HXGroupMessageEntity.Content entries. Each list is null until set and is returned as stored. Its
 * accessors are getData and setData, not the getContent pair some other entities here use.
 */
package com.garsano.faluzhushou.section.entity;

import com.garsano.faluzhushou.general.base.BaseEntity;

import java.util.List;

public class MsgListEntity extends BaseEntity {

    private static final long serialVersionUID = 1L;


    private Content data;


    public Content getData() {
        return data;
    }

    public void setData(Content content) {
        this.data = content;
    }


    public class Content {
        private List<LoginEntity.Content> friendsList;
        private List<HXGroupMessageEntity.Content> groupsList;

        public List<LoginEntity.Content> getFriendsList() {
            return friendsList;
        }

        public void setFriendsList(List<LoginEntity.Content> friendsList) {
            this.friendsList = friendsList;
        }

        public List<HXGroupMessageEntity.Content> getGroupsList() {
            return groupsList;
        }

        public void setGroupsList(List<HXGroupMessageEntity.Content> groupsList) {
            this.groupsList = groupsList;
        }
    }
}
