/*
 * Holds one pickup point: takeid, name, address and phone strings, big and small picture strings,
 * and an int defaults.
 */
package com.ralrarix.app.bean;

/**
 * 自提点
 */
public class OrderOwnCarryDot {

	private String address;
	private String bigpic;
	/**
	 * defaults is an int that reads 0 when never set. Nothing here makes sure only one point in a
	 * list has it set.
	 */
	private int defaults;
	private String name;
	private String phone;
	private String smallpic;
	private String takeid;

	public String getAddress() {
		return address;
	}
	public void setAddress(String address) {
		this.address = address;
	}
	public void setBigpic(String bigpic) {
		this.bigpic = bigpic;
	}
	public int getDefaults() {
		return defaults;
	}
	public void setDefaults(int defaults) {
		this.defaults = defaults;
	}
	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	public String getPhone() {
		return phone;
	}
	public void setPhone(String phone) {
		this.phone = phone;
	}
	public void setSmallpic(String smallpic) {
		this.smallpic = smallpic;
	}
	public String getTakeid() {
		return takeid;
	}
	public void setTakeid(String takeid) {
		this.takeid = takeid;
	}
}
