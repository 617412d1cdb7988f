/*
 * Holds one goods entry in which every field is a string: id, autocode, name, date, picture, num
 * and storeNum.
 */
package com.ralrarix.app.bean;

/**
 * 寄卖商品
 */
public class SendSell {

	private String autocode;
	private String date;
	private String id;
	private String name;
	/**
	 * num and storeNum are strings here, unlike the int counts in the other beans, so comparing
	 * them needs parsing, and nothing checks their format.
	 */
	private String num;
	private String pic;
	private String storeNum;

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
	public String getNum() {
		return num;
	}
	public void setNum(String num) {
		this.num = num;
	}
	public String getPic() {
		return pic;
	}
	public void setPic(String pic) {
		this.pic = pic;
	}
	public String getStoreNum() {
		return storeNum;
	}
	public void setStoreNum(String storeNum) {
		this.storeNum = storeNum;
	}
}
