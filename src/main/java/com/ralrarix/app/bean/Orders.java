/*
 * Serializable order with an id, a date and a total as strings, the ints canBack and type, and a
 * list of Order lines. Because Order is also Serializable, the whole order serializes together
 * with its lines.
 */
package com.ralrarix.app.bean;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * 订单
 */
public class Orders implements Serializable {

	private int canBack;
	private String date;
	/**
	 * The list is held by reference and is null until setGoodsList runs.
	 */
	private ArrayList<Order> goodsList;
	private String orderid;
	private String total;
	private int type;

	public int getCanBack() {
		return canBack;
	}
	public void setCanBack(int canBack) {
		this.canBack = canBack;
	}
	public String getDate() {
		return date;
	}
	public void setDate(String date) {
		this.date = date;
	}
	public ArrayList<Order> getGoodsList() {
		return goodsList;
	}
	public void setGoodsList(ArrayList<Order> goodsList) {
		this.goodsList = goodsList;
	}
	public String getOrderid() {
		return orderid;
	}
	public void setOrderid(String orderid) {
		this.orderid = orderid;
	}
	public String getTotal() {
		return total;
	}
	public void setTotal(String total) {
		this.total = total;
	}
	public int getType() {
		return type;
	}
	public void setType(int type) {
		this.type = type;
	}
}
