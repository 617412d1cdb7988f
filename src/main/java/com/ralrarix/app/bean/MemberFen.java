/*
 * Holds one points record: date and path strings plus the ints night and num, all stored as set
 * with no range checks.
 */
package com.ralrarix.app.bean;

/**
 * 积分记录
 */
public class MemberFen {

	private String date;
	private int night;
	private int num;
	private String path;

	public String getDate() {
		return date;
	}
	public void setDate(String date) {
		this.date = date;
	}
	public int getNight() {
		return night;
	}
	public void setNight(int night) {
		this.night = night;
	}
	public int getNum() {
		return num;
	}
	public void setNum(int num) {
		this.num = num;
	}
	public String getPath() {
		return path;
	}
	public void setPath(String path) {
		this.path = path;
	}
}
