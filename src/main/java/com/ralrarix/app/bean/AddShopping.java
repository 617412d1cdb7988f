/*
 * One named group of options: a name plus a list of AddShoppingList entries, whose getter returns
 * the stored list itself, not a copy.
 */
package com.ralrarix.app.bean;

import java.util.ArrayList;

/**
 * 规格组 (名称 + 选项)
 */
public class AddShopping {

	private ArrayList<AddShoppingList> addshopping;
	private String name;

	public ArrayList<AddShoppingList> getAddshopping() {
		return addshopping;
	}
	public void setAddshopping(ArrayList<AddShoppingList> addshopping) {
		this.addshopping = addshopping;
	}
	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
}
