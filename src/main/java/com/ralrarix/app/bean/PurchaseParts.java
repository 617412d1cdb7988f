/*
 * Groups purchased parts under one date and order id, holding them as a list of PurchasePartsImage
 * entries that each carry an id, a goods name and an image URL.
 */
package com.ralrarix.app.bean;

import java.util.ArrayList;

/**
 * 已购配件 (按日期)
 */
public class PurchaseParts {

	private String date;
	private String orderid;
	/**
	 * The list is stored by reference and is null until setPartslist runs.
	 */
	private ArrayList<PurchasePartsImage> partslist;

	public String getDate() {
		return date;
	}
	public void setDate(String date) {
		this.date = date;
	}
	public String getOrderid() {
		return orderid;
	}
	public void setOrderid(String orderid) {
		this.orderid = orderid;
	}
	public ArrayList<PurchasePartsImage> getPartslist() {
		return partslist;
	}
	public void setPartslist(ArrayList<PurchasePartsImage> partslist) {
		this.partslist = partslist;
	}
}
