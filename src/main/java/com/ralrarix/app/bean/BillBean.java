/*
 * Serializable record of invoice details: title and content, tax, bank, account, address, phone,
 * id number, person and empower text, a bill id, and the two ints bFirst and normal. Every one of
 * the thirteen fields has a setter, and each stores its value as given with no checks.
 */
package com.ralrarix.app.bean;

import java.io.Serializable;

/**
 * 发票
 */
public class BillBean implements Serializable {

	private String account;
	private String address;
	private String bank;
	/**
	 * bFirst and normal start at 0, so an object whose setter never ran reads 0 rather than a
	 * missing value.
	 */
	private int bFirst;
	/**
	 * billid is a string, so ids are kept and passed as text.
	 */
	private String billid;
	private String content;
	private String empower;
	private String idnumber;
	private int normal;
	private String person;
	private String phone;
	private String tax;
	private String title;

	public String getAccount() {
		return account;
	}
	public void setAccount(String account) {
		this.account = account;
	}
	public String getAddress() {
		return address;
	}
	public void setAddress(String address) {
		this.address = address;
	}
	public String getBank() {
		return bank;
	}
	public void setBank(String bank) {
		this.bank = bank;
	}
	public int getbFirst() {
		return bFirst;
	}
	public void setbFirst(int bFirst) {
		this.bFirst = bFirst;
	}
	public String getBillid() {
		return billid;
	}
	public void setBillid(String billid) {
		this.billid = billid;
	}
	public String getContent() {
		return content;
	}
	public void setContent(String content) {
		this.content = content;
	}
	public void setEmpower(String empower) {
		this.empower = empower;
	}
	public String getIdnumber() {
		return idnumber;
	}
	public void setIdnumber(String idnumber) {
		this.idnumber = idnumber;
	}
	public int getNormal() {
		return normal;
	}
	public void setNormal(int normal) {
		this.normal = normal;
	}
	public void setPerson(String person) {
		this.person = person;
	}
	public String getPhone() {
		return phone;
	}
	public void setPhone(String phone) {
		this.phone = phone;
	}
	public void setTax(String tax) {
		this.tax = tax;
	}
	public String getTitle() {
		return title;
	}
	public void setTitle(String title) {
		this.title = title;
	}
}
