/*
 * Serializable record of one goods line inside an order: id, autocode, item, title, picture and
 * price strings, and the ints num, canCancelNum, source and status. Orders holds a list of these,
 * so the lines serialize along with it.
 */
package com.ralrarix.app.bean;

import java.io.Serializable;

/**
 * 订单商品
 */
public class Order implements Serializable {

	private String autocode;
	/**
	 * canCancelNum is stored independently of num; nothing here keeps it at or below num.
	 */
	private int canCancelNum;
	private String id;
	private String item;
	private int num;
	private String pic;
	private String price;
	/**
	 * source and status are int codes that read 0 when their setter never ran.
	 */
	private int source;
	private int status;
	private String title;

	public String getAutocode() {
		return autocode;
	}
	public void setAutocode(String autocode) {
		this.autocode = autocode;
	}
	public int getCanCancelNum() {
		return canCancelNum;
	}
	public void setCanCancelNum(int canCancelNum) {
		this.canCancelNum = canCancelNum;
	}
	public String getId() {
		return id;
	}
	public void setId(String id) {
		this.id = id;
	}
	public String getItem() {
		return item;
	}
	public void setItem(String item) {
		this.item = item;
	}
	public int getNum() {
		return num;
	}
	public void setNum(int num) {
		this.num = num;
	}
	public String getPic() {
		return pic;
	}
	public void setPic(String pic) {
		this.pic = pic;
	}
	public String getPrice() {
		return price;
	}
	public void setPrice(String price) {
		this.price = price;
	}
	public int getSource() {
		return source;
	}
	public void setSource(int source) {
		this.source = source;
	}
	public int getStatus() {
		return status;
	}
	public void setStatus(int status) {
		this.status = status;
	}
	public String getTitle() {
		return title;
	}
	public void setTitle(String title) {
		this.title = title;
	}
}
