/*
 * Holds one return request: image strings, an int quantity, price, remark and total as strings,
 * and an int type.
 */
package com.ralrarix.app.bean;

/**
 * 退货申请
 */
public class CancelOrder {

	/**
	 * The array is stored and returned as the same reference, so editing it after setImages also
	 * changes this request.
	 */
	private String[] images;
	private int num;
	private String price;
	private String remark;
	private String total;
	private int type;

	public String[] getImages() {
		return images;
	}
	public void setImages(String[] images) {
		this.images = images;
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
	public String getRemark() {
		return remark;
	}
	public void setRemark(String remark) {
		this.remark = remark;
	}
	public String getTotal() {
		return total;
	}
	public void setTotal(String total) {
		this.total = total;
	}
	public int getType() {
		return type;
	}
	public void setType(int type) {
		this.type = type;
	}
}
