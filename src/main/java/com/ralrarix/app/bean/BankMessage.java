/*
 * Serializable pair of a bank's name and an image URL string, set and read through plain accessors
 * with no checks.
 */
package com.ralrarix.app.bean;

import java.io.Serializable;

/**
 * 银行
 */
public class BankMessage implements Serializable {

	private String imageurl;
	private String name;

	public String getImageurl() {
		return imageurl;
	}
	public void setImageurl(String imageurl) {
		this.imageurl = imageurl;
	}
	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
}
