package com.ralrarix.app.gson.bean;

import java.util.ArrayList;

/**
 * A category filled by Gson from keys id, name, filter; also built by hand.
 */
public class KindBean {
	private String id;
	private String name;
	private ArrayList<SelectInfo.FilterBean> filter;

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
	public ArrayList<SelectInfo.FilterBean> getFilter() {
		return filter;
	}
}
