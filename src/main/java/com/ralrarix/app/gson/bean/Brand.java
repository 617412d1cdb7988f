/*
 * Wraps one list of SimpleBean entries, held under the name brand, with a getter and setter.
 */
package com.ralrarix.app.gson.bean;

import java.util.ArrayList;

public class Brand {
	private ArrayList<SimpleBean> brand;

	public ArrayList<SimpleBean> getBrand() {
		return brand;
	}

	public void setBrand(ArrayList<SimpleBean> brand) {
		this.brand = brand;
	}
	
	
}
