/*
 * Holds one goods list entry: id, autocode, name, picture and address strings, price and sale as
 * text along with a salename, and the ints num, stockNum, promotion and type.
 */
package com.ralrarix.app.bean;

/**
 * 商品列表项
 */
public class Goods {

	private String address;
	private String autocode;
	private String id;
	private String name;
	/**
	 * num and stockNum are separate ints. Nothing here limits num to stockNum or keeps either one
	 * non-negative.
	 */
	private int num;
	private String pic;
	/**
	 * price and sale are strings, so any arithmetic on them needs parsing by the caller. A null or
	 * non-numeric value is not rejected here.
	 */
	private String price;
	/**
	 * promotion and type are int codes that read 0 when unset.
	 */
	private int promotion;
	private String sale;
	private String salename;
	private int stockNum;
	private int type;

	public String getAddress() {
		return address;
	}
	public void setAddress(String address) {
		this.address = address;
	}
	public String getAutocode() {
		return autocode;
	}
	public void setAutocode(String autocode) {
		this.autocode = autocode;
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
	public int getPromotion() {
		return promotion;
	}
	public void setPromotion(int promotion) {
		this.promotion = promotion;
	}
	public String getSale() {
		return sale;
	}
	public void setSale(String sale) {
		this.sale = sale;
	}
	public String getSalename() {
		return salename;
	}
	public void setSalename(String salename) {
		this.salename = salename;
	}
	public int getStockNum() {
		return stockNum;
	}
	public void setStockNum(int stockNum) {
		this.stockNum = stockNum;
	}
	public int getType() {
		return type;
	}
	public void setType(int type) {
		this.type = type;
	}
}
