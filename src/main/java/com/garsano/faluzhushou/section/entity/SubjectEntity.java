/*
 * Holds one exam question: its type, text, four options, correct answer, score and explanation,
 * plus the user's choice kept on the device. The class and its Item implement Serializable so the
 * question can be written with Java serialization as a whole. The two choice fields are the only
 * state set after loading, through their setters.
 */
package com.garsano.faluzhushou.section.entity;

import java.io.Serializable;

/**
 * One exam question (exam/startTheExam, exam/errorParsing). questionType "1" single, "2" multiple,
 * "3" judge; answer and selected hold letters, a multiple answer as "A,C". selected and selectDuox
 * are the user's choice, kept on the device.
 */
public class SubjectEntity implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * Public, unlike every other field, and has no getter, so callers read it directly.
     */
    public String examDetailId;
    private String questionType;
    private String questionTypeName;
    private String content;
    private Item item;
    private String answer;
    private String score;
    /**
     * A string, not a boolean; the class gives it no fixed values, so keep it as received.
     */
    private String isAnswer;
    private String explanation;
    private String userAnswer;
    /**
     * Starts empty, never null, so selected.isEmpty() or selected.equals(answer) works before any
     * choice is made.
     */
    private String selected = "";
    /**
     * Also starts empty; to match a multiple answer such as "A,C", the stored choice needs the
     * same letter order and comma format.
     */
    private String selectDuox = "";

    public String getQuestionType() {
        return questionType;
    }

    public String getQuestionTypeName() {
        return questionTypeName;
    }

    public String getContent() {
        return content;
    }

    public Item getItem() {
        return item;
    }

    public String getAnswer() {
        return answer;
    }

    public String getScore() {
        return score;
    }

    public String getIsAnswer() {
        return isAnswer;
    }

    public String getExplanation() {
        return explanation;
    }

    public String getUserAnswer() {
        return userAnswer;
    }

    public String getSelected() {
        return selected;
    }

    /**
     * For a single question store one letter, e.g. "B", which equals answer "B" when correct.
     */
    public void setSelected(String selected) {
        this.selected = selected;
    }

    public String getSelectDuox() {
        return selectDuox;
    }

    public void setSelectDuox(String selectDuox) {
        this.selectDuox = selectDuox;
    }

    /**
     * A non-static inner class, so serializing an Item also writes its enclosing SubjectEntity,
     * which is itself Serializable.
     */
    public class Item implements Serializable {
        private String optionA;
        private String optionB;
        private String optionC;
        private String optionD;

        public String getOptionA() {
            return optionA;
        }

        public String getOptionB() {
            return optionB;
        }

        public String getOptionC() {
            return optionC;
        }

        public String getOptionD() {
            return optionD;
        }
    }
}
