/*
 * Holds one product's detail: autocode, name, price, sale and salename strings, a list of image
 * strings, shareimg and sendpos text, and the ints num, bexist and bsale.
 */
package com.ralrarix.app.bean;

import java.util.ArrayList;

/**
 * 商品详情
 */
public class GoodsDetail {

	private String autocode;
	/**
	 * bexist and bsale are ints that read 0 when never set.
	 */
	private int bexist;
	private int bsale;
	/**
	 * The image list is stored and returned by reference. It is null until setImage runs, and it
	 * shows any later edits made by whoever passed it in.
	 */
	private ArrayList<String> image;
	private String name;
	private int num;
	private String price;
	private String sale;
	private String salename;
	private String sendpos;
	private String shareimg;

	public String getAutocode() {
		return autocode;
	}
	public void setAutocode(String autocode) {
		this.autocode = autocode;
	}
	public int getBexist() {
		return bexist;
	}
	public void setBexist(int bexist) {
		this.bexist = bexist;
	}
	public void setBsale(int bsale) {
		this.bsale = bsale;
	}
	public ArrayList<String> getImage() {
		return image;
	}
	public void setImage(ArrayList<String> image) {
		this.image = image;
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
	public String getPrice() {
		return price;
	}
	public void setPrice(String price) {
		this.price = price;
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
	public void setSendpos(String sendpos) {
		this.sendpos = sendpos;
	}
	public String getShareimg() {
		return shareimg;
	}
	public void setShareimg(String shareimg) {
		this.shareimg = shareimg;
	}
}
