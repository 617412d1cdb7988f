/*
 * One option of a group, holding only its name.
 */
package com.ralrarix.app.bean;

/**
 * 规格选项
 */
public class AddShoppingList {

	private String name;

	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
}
