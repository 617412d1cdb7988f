/*
 * Plain id-and-name pair, both strings, with a getter and setter for each.
 */
package com.ralrarix.app.bean;

/**
 * 省市区 (id + name)
 */
public class ProvinceCity {

	private String id;
	private String name;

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
}
