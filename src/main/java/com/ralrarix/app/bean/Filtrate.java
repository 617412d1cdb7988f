/*
 * Holds one filter option: id and name strings, plus an int select value that reads 0 until
 * setSelect is called.
 */
package com.ralrarix.app.bean;

/**
 * 筛选项
 */
public class Filtrate {

	private String id;
	private String name;
	private int select;

	public String getId() {
		return id;
	}
	public void setId(String id) {
		this.id = id;
	}
	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	public int getSelect() {
		return select;
	}
	public void setSelect(int select) {
		this.select = select;
	}
}
