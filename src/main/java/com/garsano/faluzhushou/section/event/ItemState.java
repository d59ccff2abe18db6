/*
 * Mutable holder of a position, a label and an enabled flag; enabled starts true, position at 0
 * and label at null until set.
 */
package com.garsano.faluzhushou.section.event;

public class ItemState {
    private int position;
    private String label;
    private  boolean enabled = true;

    public int getPosition() {
        return position;
    }

    public void setPosition(int position) {
        this.position = position;
    }

    public String getLabel() {
        return label;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }
}
