/*
 * Holds two int values, price and request, both 0 until set; the accessors do no checks or
 * conversion.
 */
package com.ralrarix.app.bean;

/** 
* @ClassName: Rule 
* @Description: 规则 
*  
*/

public class Rule {

	/**
	 * 可兑换牛粪
	 */
	private int price;
	/**
	 * 牛粪限制
	 */
	private int request;
	
	public int getPrice() {
		return price;
	}
	public void setPrice(int price) {
		this.price = price;
	}
	public int getRequest() {
		return request;
	}
	public void setRequest(int request) {
		this.request = request;
	}
	
}
