/*
 * Response wrapper for one detail page: data carries a ZxItemEntity detail, a list of
 * ReplayItemEntity replies and a total page count.
 */
package com.garsano.faluzhushou.section.entity;

import com.garsano.faluzhushou.general.base.BaseEntity;

import java.util.List;

public class ZiXunDetailEntity extends BaseEntity {

    private static final long serialVersionUID = 1L;

    private Content data;

    public Content getData() {
        return data;
    }

    public void setData(Content data) {
        this.data = data;
    }

    /**
     * Non-static inner class, so each Content is tied to an enclosing ZiXunDetailEntity; its
     * fields are plain holders with no defaults, so list and detail stay null when absent.
     */
    public class Content {

        private List<ReplayItemEntity> list;
        private ZxItemEntity detail;

        private int totalPage;  //总页数

        public List<ReplayItemEntity> getList() {
            return list;
        }

        public void setList(List<ReplayItemEntity> list) {
            this.list = list;
        }

        public ZxItemEntity getDetail() {
            return detail;
        }

        public void setDetail(ZxItemEntity detail) {
            this.detail = detail;
        }

        public int getTotalPage() {
            return totalPage;
        }

        public void setTotalPage(int totalPage) {
            this.totalPage = totalPage;
        }
    }

}
