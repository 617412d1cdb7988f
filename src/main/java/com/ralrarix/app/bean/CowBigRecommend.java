/*
 * Holds one recommendation entry: an id, a picture string and an int type, each with a plain
 * getter and setter.
 */
package com.ralrarix.app.bean;

/**
 * 牛大推荐
 */
public class CowBigRecommend {

	private String id;
	private String pic;
	private int type;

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
	public int getType() {
		return type;
	}
	public void setType(int type) {
		this.type = type;
	}
}
