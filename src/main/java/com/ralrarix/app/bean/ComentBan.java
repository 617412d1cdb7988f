/*
 * Holds one comment: content, date, image URL and name strings, plus an int type, set and read
 * through plain accessors with no checks.
 */
package com.ralrarix.app.bean;

/**
 * 评论
 */
public class ComentBan {

	private String content;
	private String date;
	private String imageUrl;
	private String name;
	/**
	 * type is an int code returned exactly as stored; it is 0 when its setter was never called.
	 */
	private int type;

	public String getContent() {
		return content;
	}
	public void setContent(String content) {
		this.content = content;
	}
	public String getDate() {
		return date;
	}
	public void setDate(String date) {
		this.date = date;
	}
	public String getImageUrl() {
		return imageUrl;
	}
	public void setImageUrl(String imageUrl) {
		this.imageUrl = imageUrl;
	}
	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	public int getType() {
		return type;
	}
	public void setType(int type) {
		this.type = type;
	}
}
