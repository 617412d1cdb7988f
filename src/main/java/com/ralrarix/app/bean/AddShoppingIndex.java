/*
 * One option combination as plain get/set fields: item id, name, the count num, a list of picture
 * strings, a price and a select value, with no checks.
 */
package com.ralrarix.app.bean;

import java.util.ArrayList;

/**
 * 规格组合, 以选择字符串为键
 */
public class AddShoppingIndex {

	private String itemid;
	private String name;
	private int num;
	private ArrayList<String> pic;
	/**
	 * Kept as text, so callers must parse it before doing any arithmetic.
	 */
	private String price;
	private int select;

	public String getItemid() {
		return itemid;
	}
	public void setItemid(String itemid) {
		this.itemid = itemid;
	}
	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	public int getNum() {
		return num;
	}
	public void setNum(int num) {
		this.num = num;
	}
	public ArrayList<String> getPic() {
		return pic;
	}
	public void setPic(ArrayList<String> pic) {
		this.pic = pic;
	}
	public String getPrice() {
		return price;
	}
	public void setPrice(String price) {
		this.price = price;
	}
	public int getSelect() {
		return select;
	}
	public void setSelect(int select) {
		this.select = select;
	}
}
