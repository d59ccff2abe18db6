/*
 * Holds a list of test records parsed from a response, each a Content with its name, timing,
 * scores and per-attempt details. Content answers whether a test has ended or begun by comparing
 * its begin and end timestamps, in seconds, with the device clock. It caches each answer on the
 * first call, so later calls keep the result from that first moment even as time passes. The count
 * getters turn numeric strings into ints and read a missing value as zero.
 */
package com.garsano.faluzhushou.section.entity;

import com.garsano.faluzhushou.general.base.BaseEntity;
import com.garsano.faluzhushou.general.utils.AppUtils;

import java.util.Calendar;
import java.util.List;

public class TestListEntity extends BaseEntity {
    private static final long serialVersionUID = 1L;
    /**
     * Exposed through setContent and getContent rather than getData; the setter stores the given
     * list itself, so callers share it.
     */
    private List<Content> data;

    public void setContent(List<Content> content) {
        this.data = content;
    }

    public List<Content> getContent() {
        return data;
    }

    /**
     * Non-static inner class, so each Content instance belongs to an enclosing TestListEntity.
     */
    public class Content {

        private String id;
        private String name;

        private String difficulty; // 难度
        private String duration;//时长

        private String highest_time_cost;
        private String highest_score;//最高分
        public List<TestedItem> details;
        private String isSubmit;
        private int totalScore;
        /**
         * totalScore and total_score are separate fields with separate accessors; setting one
         * leaves the other unchanged.
         */
        private int total_score;
        private String timeCost;//答题用时
        private String exam_count;

        private String status;//状态
        private String tested_count; //考试次数
        private String beginTime;//开始时间 时间戳 精确到秒
        private String endTime;//结束时间 时间戳 精确到秒
        public String isTested;
        /**
         * Null until isTestEnd or isTestBegin first runs; after that the stored value is returned
         * and the timestamps are not read again.
         */
        private Boolean isTestEnd = null;
        private Boolean isTestBegin = null;

        /**
         * Parses endTime and compares it with the current time in seconds (milliseconds divided by
         * 1000); a parsed value of zero or less counts as no end and gives false. Example: endTime
         * "1000" at a clock of 1500 gives true, while at 900 it gives false and stays false after
         * 1000 passes, because of the cache.
         */
        public boolean isTestEnd() {
            if (isTestEnd == null) {
                isTestEnd = false;
                long endTime = AppUtils.parseLongSafe(getEndTime());
                long currentTime = Calendar.getInstance().getTime().getTime() / 1000;
                if (endTime > 0 && currentTime > endTime) {
                    isTestEnd = true;
                }
            }

            return isTestEnd;
        }

        /**
         * Mirrors isTestEnd with the opposite default: true unless a positive beginTime lies in
         * the future. Example: beginTime "2000" at a clock of 1500 gives false, and a non-positive
         * parsed time gives true.
         */
        public boolean isTestBegin() {
            if (isTestBegin == null) {
                isTestBegin = true;
                long beginTime = AppUtils.parseLongSafe(getBeginTime());
                long currentTime = Calendar.getInstance().getTime().getTime() / 1000;
                if (beginTime > 0 && currentTime < beginTime) {
                    isTestBegin = false;
                }
            }

            return isTestBegin;
        }

        /**
         * Null reads as 0; any other value must be a plain integer, since Integer.parseInt throws
         * NumberFormatException on text such as an empty string or "3.0".
         */
        public int getTestedCount() {
            return tested_count == null ? 0 : Integer.parseInt(tested_count);
        }

        public int getExamCount() {
            return exam_count == null ? 0 : Integer.parseInt(exam_count);
        }

        public String getStatus() {
            return status;
        }

        public void setStatus(String status) {
            this.status = status;
        }

        public String getHighest_time_cost() {
            return highest_time_cost;
        }

        public void setHighest_time_cost(String highest_time_cost) {
            this.highest_time_cost = highest_time_cost;
        }

        public String getHighest_score() {
            // Null is reported as "0" so display code always gets a string; highest_time_cost has
            // no such default.
            return highest_score == null ? "0" : highest_score;
        }

        public void setHighest_score(String highest_score) {
            this.highest_score = highest_score;
        }

        public String getDuration() {
            return duration;
        }

        public void setDuration(String duration) {
            this.duration = duration;
        }

        public String getId() {
            return id;
        }

        public void setId(String id) {
            this.id = id;
        }

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public String getDifficulty() {
            return difficulty;
        }

        public void setDifficulty(String difficulty) {
            this.difficulty = difficulty;
        }

        public String getIsSubmit() {
            return isSubmit;
        }

        public void setIsSubmit(String isSubmit) {
            this.isSubmit = isSubmit;
        }

        public int getTotal_score() {
            return total_score;
        }

        public void setTotal_score(int total_score) {
            this.total_score = total_score;
        }

        public int getTotalScore() {
            return totalScore;
        }

        public void setTotalScore(int totalScore) {
            this.totalScore = totalScore;
        }

        public String getTimeCost() {
            return timeCost;
        }

        public void setTimeCost(String timeCost) {
            this.timeCost = timeCost;
        }

        public String getBeginTime() {
            return beginTime;
        }

        public void setBeginTime(String beginTime) {
            this.beginTime = beginTime;
        }

        public String getEndTime() {
            return endTime;
        }

        public void setEndTime(String endTime) {
            this.endTime = endTime;
        }

        /**
         * 已测试题目数据
         */
        public class TestedItem {
            public int status; // 状态 1 表示通过
            public String statusName;
            public String result_score;
            public String examDetailId;
            public int num;

            /**
             * Only status 1 counts as a pass; every other value, including the int default 0, does
             * not.
             */
            public boolean isPass() {
                return status == 1;
            }
        }
    }
}
