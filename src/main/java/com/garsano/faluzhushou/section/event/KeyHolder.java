/*
 * Immutable wrapper around one key string, fixed by the constructor.
 */
package com.garsano.faluzhushou.section.event;

public class KeyHolder {
    private String key;

    public String getKey() {
        return key;
    }

    public KeyHolder(String key) {
        this.key = key;
    }
}
