/*
 * Holds an exam's result under data: time spent, total score, user name, question count and the
 * wrong question numbers, all as strings with getters only.
 */
package com.garsano.faluzhushou.section.entity;

import com.garsano.faluzhushou.general.base.BaseEntity;

/**
 * 考试结果 (exam/testResult): timeCost in seconds, errorStr the wrong question numbers joined by ",".
 */
public class TestResultEntity extends BaseEntity {

    private static final long serialVersionUID = 1L;

    private Content data;

    public Content getContent() {
        return data;
    }

    public class Content {
        /**
         * Seconds as a string, e.g. "125" parsed gives 125 / 60 = 2 minutes and 125 % 60 = 5
         * seconds.
         */
        private String timeCost;
        private String totalScore;
        private String userName;
        private String totalNum;
        /**
         * Split on ",", e.g. "3,7" gives questions 3 and 7; "".split(",") gives one empty item,
         * not zero, so check for empty first.
         */
        private String errorStr;

        public String getTimeCost() {
            return timeCost;
        }

        public String getTotalScore() {
            return totalScore;
        }

        public String getUserName() {
            return userName;
        }

        public String getTotalNum() {
            return totalNum;
        }

        public String getErrorStr() {
            return errorStr;
        }
    }
}
