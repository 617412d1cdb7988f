/*
 * Holds one share entry as three strings, id, image URL and name, each set and read through a
 * plain accessor.
 */
package com.ralrarix.app.bean;

/**
 * 分享
 */
public class MainShareBan {

	private String id;
	private String imageurl;
	private String name;

	public String getId() {
		return id;
	}
	public void setId(String id) {
		this.id = id;
	}
	public String getImageurl() {
		return imageurl;
	}
	public void setImageurl(String imageurl) {
		this.imageurl = imageurl;
	}
	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
}
