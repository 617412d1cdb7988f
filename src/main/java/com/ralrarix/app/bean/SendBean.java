/*
 * Holds one delivery option: cost and description strings plus an int type, each stored as set
 * through plain accessors.
 */
package com.ralrarix.app.bean;

/**
 * 配送方式
 */
public class SendBean {

	private String cost;
	private String descr;
	private int type;

	public String getCost() {
		return cost;
	}
	public void setCost(String cost) {
		this.cost = cost;
	}
	public String getDescr() {
		return descr;
	}
	public void setDescr(String descr) {
		this.descr = descr;
	}
	public int getType() {
		return type;
	}
	public void setType(int type) {
		this.type = type;
	}
}
