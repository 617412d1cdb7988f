/*
 * Describes the state of one returned line: the ids id, orderid and autocode, a name, a date and a
 * picture string, the total as text, and three ints, num, canCancelNum and status.
 */
package com.ralrarix.app.bean;

/**
 * 退货状态
 */
public class CancelStatus {

	private String autocode;
	/**
	 * Nothing in this class relates num to canCancelNum. Each count is stored exactly as set.
	 */
	private int canCancelNum;
	private String ctotal;
	private String date;
	private String id;
	private String name;
	private int num;
	private String orderid;
	private String pic;
	/**
	 * status is an int code that this class does not interpret. It reads 0 when its setter never
	 * ran.
	 */
	private int status;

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
	public String getCtotal() {
		return ctotal;
	}
	public void setCtotal(String ctotal) {
		this.ctotal = ctotal;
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
	public int getNum() {
		return num;
	}
	public void setNum(int num) {
		this.num = num;
	}
	public String getOrderid() {
		return orderid;
	}
	public void setOrderid(String orderid) {
		this.orderid = orderid;
	}
	public String getPic() {
		return pic;
	}
	public void setPic(String pic) {
		this.pic = pic;
	}
	public int getStatus() {
		return status;
	}
	public void setStatus(int status) {
		this.status = status;
	}
}
