/*
 * Holds a hot word's name and id; only the id starts non-null, as an empty string.
 */
package com.garsano.faluzhushou.section.entity;

public class HotWordEntity {
    public String hotWordName;  //热词名称
    public String hotWordId = "";    //热词id

}
