/*
 * Plain holder for one quoted part line: car and name text, an int quantity, and a price and
 * subtotal kept as strings.
 */
package com.ralrarix.app.bean;

/**
 * 报价配件
 */
public class Aotus {

	private String car;
	private String name;
	private int num;
	/**
	 * Price and subtotal stay strings, and nothing here works out subtotal from num and price;
	 * each keeps exactly what its setter was given.
	 */
	private String price;
	private String subtotal;

	public String getCar() {
		return car;
	}
	public void setCar(String car) {
		this.car = car;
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
	public String getSubtotal() {
		return subtotal;
	}
	public void setSubtotal(String subtotal) {
		this.subtotal = subtotal;
	}
}
