/*
 * Holds the server time under data as a long, read through getData().getTimeStamp().
 */
package com.garsano.faluzhushou.section.entity;

import com.garsano.faluzhushou.general.base.BaseEntity;

/**
 * 服务器时间 (exam/currentTimeStamp).
 */
public class TimeStampEntity extends BaseEntity {

    private static final long serialVersionUID = 1L;

    private Content data;

    public Content getData() {
        return data;
    }

    public class Content {
        /**
         * A primitive long defaults to 0 when not set, so 0 cannot be told apart from a missing
         * value.
         */
        private long timeStamp;

        public long getTimeStamp() {
            return timeStamp;
        }
    }
}
