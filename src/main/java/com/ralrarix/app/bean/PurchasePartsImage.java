/*
 * Holds one purchased part as three strings: id, goods name and image URL. PurchaseParts collects
 * these in its partslist.
 */
package com.ralrarix.app.bean;

/**
 * 已购配件
 */
public class PurchasePartsImage {

	private String goodsname;
	private String id;
	private String imageurl;

	public String getGoodsname() {
		return goodsname;
	}
	public void setGoodsname(String goodsname) {
		this.goodsname = goodsname;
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
}
