package com.ralrarix.app.gson.bean;

/**
 * One value of a filter attribute.
 */
public class ValueBean {
	private String value;

	public String getValue() {
		return value;
	}
	public void setValue(String value) {
		this.value = value;
	}
}
