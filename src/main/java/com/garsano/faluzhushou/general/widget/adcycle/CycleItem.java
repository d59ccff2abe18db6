/*
 * Holds one carousel entry: its id, picture address, name, description, subtitle and import flag.
 * Every text field except the flag starts as an empty string.
 */
package com.garsano.faluzhushou.general.widget.adcycle;

/**
* 无限轮播视图每一个对象的基类
*/
public class CycleItem{
	String isImport;

	/**
	 * True only for the exact string "1"; null or any other text gives false.
	 */
	public boolean isImport() {
		return "1".equals(isImport);
	}

	public void setIsImport(String isImport) {
		this.isImport = isImport;
	}

	String id = "";
	String pic = "";
	String description = "";
	String name = "";
	String subtitle = "";
	
	public String getId() {
		return id;
	}
	public void setId(String id) {
		this.id = id;
	}
	public String getPic() {
		return pic;
	}
	public void setPic(String pic) {
		this.pic = pic;
	}
	public void setDescription(String description) {
		this.description = description;
	}
	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}

}
