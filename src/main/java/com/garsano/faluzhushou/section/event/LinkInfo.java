/*
 * Holds a key fixed at construction, plus a name and a value that can change later; name and value
 * stay null until their setters run.
 */
package com.garsano.faluzhushou.section.event;

public class LinkInfo {
    private String key;
    private String name;
    private String value;
    public String getKey() {
        return key;
    }

    public LinkInfo(String key) {
        this.key = key;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }
}
