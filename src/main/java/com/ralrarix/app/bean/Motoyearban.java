/*
 * Serializable id-and-name pair, both strings, exposed through plain accessors with no checks.
 */
package com.ralrarix.app.bean;

import java.io.Serializable;

/**
 * 年款/车型/排量 (id + name)
 */
public class Motoyearban implements Serializable {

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
