/*
 * Mutable cart-item record whose fields are reached only through paired getters and setters, with
 * no validation or derived values. It implements Serializable, so a whole item can go through Java
 * serialization.
 */
package com.ralrarix.app.bean;

import java.io.Serializable;

/**
 * 购物车商品
 */
public class ShoppingCart implements Serializable {

	private int actFlag;
	/**
	 * count and stockNum are independent ints; setCount does not keep count above zero or within
	 * stockNum, so callers must enforce those limits.
	 */
	private int count;
	private String describe;
	private int goodstype;
	private String id;
	private String imageurl;
	private String item;
	private String item_key;
	private String name;
	/**
	 * Price is kept as text rather than a number, so any arithmetic on it has to parse it first; a
	 * malformed string is stored exactly as given.
	 */
	private String price;
	private int source;
	private int state;
	private int stockNum;
	private int type;

	public int getActFlag() {
		return actFlag;
	}
	public void setActFlag(int actFlag) {
		this.actFlag = actFlag;
	}
	public int getCount() {
		return count;
	}
	public void setCount(int count) {
		this.count = count;
	}
	public String getDescribe() {
		return describe;
	}
	public void setDescribe(String describe) {
		this.describe = describe;
	}
	public int getGoodstype() {
		return goodstype;
	}
	public void setGoodstype(int goodstype) {
		this.goodstype = goodstype;
	}
	public String getId() {
		return id;
	}
	public void setId(String id) {
		this.id = id;
	}
	public String getImageurl() {
		return imageurl;
	}
	public void setImageurl(String imageurl) {
		this.imageurl = imageurl;
	}
	public String getItem() {
		return item;
	}
	public void setItem(String item) {
		this.item = item;
	}
	public String getItem_key() {
		return item_key;
	}
	public void setItem_key(String item_key) {
		this.item_key = item_key;
	}
	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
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
	public int getState() {
		return state;
	}
	public void setState(int state) {
		this.state = state;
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
