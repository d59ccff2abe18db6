/*
 * Mutable wrapper around one text string; null until setText runs.
 */
package com.garsano.faluzhushou.section.event;

public class TextHolder {
    private String text;

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

}
