/*
 * Coupon record of eight fields set and read through accessors; it holds values only and applies
 * no rule of its own.
 */
package com.ralrarix.app.bean;

/**
 * 优惠券
 */
public class Ticket {

	private String desc;
	/**
	 * The expiry is a raw string; nothing here parses it or checks it against the current time.
	 */
	private String expireDt;
	private String id;
	private int minPrice;
	private String name;
	private int status;
	private int type;
	/**
	 * worth is text while minPrice is an int, so they must be brought to a common type before
	 * being compared.
	 */
	private String worth;

	public String getDesc() {
		return desc;
	}
	public void setDesc(String desc) {
		this.desc = desc;
	}
	public String getExpireDt() {
		return expireDt;
	}
	public void setExpireDt(String expireDt) {
		this.expireDt = expireDt;
	}
	public String getId() {
		return id;
	}
	public void setId(String id) {
		this.id = id;
	}
	public void setMinPrice(int minPrice) {
		this.minPrice = minPrice;
	}
	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	public int getStatus() {
		return status;
	}
	public void setStatus(int status) {
		this.status = status;
	}
	public int getType() {
		return type;
	}
	public void setType(int type) {
		this.type = type;
	}
	public String getWorth() {
		return worth;
	}
	public void setWorth(String worth) {
		this.worth = worth;
	}
}
