/*
 * Serializable holder for one brand name, read and written through a plain getter and setter.
 */
package com.ralrarix.app.bean;

import java.io.Serializable;

/**
 * 摩托车品牌
 */
public class Brand implements Serializable {

	private String name;

	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
}
