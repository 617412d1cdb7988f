/*
 * Serializable pair of an id string and an int position, both stored exactly as set through their
 * accessors.
 */
package com.ralrarix.app.bean;

import java.io.Serializable;

/**
 * 筛选选中位置
 */
public class FiltrateSign implements Serializable {

	private String id;
	private int position;

	public String getId() {
		return id;
	}
	public void setId(String id) {
		this.id = id;
	}
	public int getPosition() {
		return position;
	}
	public void setPosition(int position) {
		this.position = position;
	}
}
