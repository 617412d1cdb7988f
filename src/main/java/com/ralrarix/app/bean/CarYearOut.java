/*
 * Holds one id with its year and out strings, all text, each exposed through a plain getter and
 * setter.
 */
package com.ralrarix.app.bean;

/**
 * 车型年款/排量
 */
public class CarYearOut {

	private String id;
	private String out;
	private String year;

	public String getId() {
		return id;
	}
	public void setId(String id) {
		this.id = id;
	}
	public String getOut() {
		return out;
	}
	public void setOut(String out) {
		this.out = out;
	}
	public String getYear() {
		return year;
	}
	public void setYear(String year) {
		this.year = year;
	}
}
