/*
 * Holds one filter attribute's name and its ValueBean list; value stays null until set. SelectInfo
 * has a nested FilterBean of the same shape, but the two types are not interchangeable.
 */
package com.ralrarix.app.gson.bean;

import java.util.ArrayList;

/**
 * A filter attribute: its name and values.
 */
public class FilterBean {
	private String name;
	private ArrayList<ValueBean> value;

	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	public ArrayList<ValueBean> getValue() {
		return value;
	}
	public void setValue(ArrayList<ValueBean> value) {
		this.value = value;
	}
}
