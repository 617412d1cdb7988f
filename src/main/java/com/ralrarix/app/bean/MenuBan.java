/*
 * Serializable menu entry with id, name, memo, tag and image URL strings and an int type, each
 * read and written through a plain getter and setter.
 */
package com.ralrarix.app.bean;

import java.io.Serializable;

/**
 * 菜单项
 */
public class MenuBan implements Serializable {

	private String id;
	private String memo;
	private String name;
	private String tag;
	/**
	 * type is the only int field and reads 0 when unset. The tag string is kept separately, and
	 * nothing here links the two.
	 */
	private int type;
	private String urlimage;

	public String getId() {
		return id;
	}
	public void setId(String id) {
		this.id = id;
	}
	public String getMemo() {
		return memo;
	}
	public void setMemo(String memo) {
		this.memo = memo;
	}
	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	public String getTag() {
		return tag;
	}
	public void setTag(String tag) {
		this.tag = tag;
	}
	public int getType() {
		return type;
	}
	public void setType(int type) {
		this.type = type;
	}
	public String getUrlimage() {
		return urlimage;
	}
	public void setUrlimage(String urlimage) {
		this.urlimage = urlimage;
	}
}
