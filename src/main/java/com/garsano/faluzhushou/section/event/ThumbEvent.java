/*
 * Immutable event carrying a type string and a commentId, set once in the constructor and read
 * through getters.
 */
package com.garsano.faluzhushou.section.event;

public class ThumbEvent {
    private String type;
    private String commentId;

    public ThumbEvent(String type, String commentId) {
        this.type = type;
        this.commentId = commentId;
    }

    public String getType() {
        return type;
    }

    public String getCommentId() {
        return commentId;
    }
}
