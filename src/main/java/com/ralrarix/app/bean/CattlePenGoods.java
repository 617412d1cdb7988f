/*
 * Holds one goods entry: id, autocode, name, date and image URL as strings, plus the two int
 * counts hnum and snum.
 */
package com.ralrarix.app.bean;

/**
 * 牛栏商品
 */
public class CattlePenGoods {

	private String autocode;
	private String date;
	/**
	 * hnum and snum are independent ints that default to 0. Nothing here checks their sign or how
	 * they relate to each other.
	 */
	private int hnum;
	private String id;
	private String name;
	private int snum;
	private String urlimage;

	public String getAutocode() {
		return autocode;
	}
	public void setAutocode(String autocode) {
		this.autocode = autocode;
	}
	public String getDate() {
		return date;
	}
	public void setDate(String date) {
		this.date = date;
	}
	public int getHnum() {
		return hnum;
	}
	public void setHnum(int hnum) {
		this.hnum = hnum;
	}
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
	public int getSnum() {
		return snum;
	}
	public void setSnum(int snum) {
		this.snum = snum;
	}
	public String getUrlimage() {
		return urlimage;
	}
	public void setUrlimage(String urlimage) {
		this.urlimage = urlimage;
	}
}
