/*
 * Mutable holder for one order record: string ids, a name, a date and a price, two int codes
 * (agentStatus and type) and a list of image strings. Each field has a plain getter and setter,
 * and no value is checked.
 */
package com.ralrarix.app.bean;

import java.util.ArrayList;

/**
 * 代购订单
 */
public class AgentBan {

	private String agentid;
	private int agentStatus;
	private String code;
	private String date;
	/**
	 * Until setImgs runs this is null, not an empty list. The list passed in is stored as it is,
	 * so later changes made by the caller show through getImgs.
	 */
	private ArrayList<String> imgs;
	private String name;
	private String price;
	private int type;

	public String getAgentid() {
		return agentid;
	}
	public void setAgentid(String agentid) {
		this.agentid = agentid;
	}
	public int getAgentStatus() {
		return agentStatus;
	}
	public void setAgentStatus(int agentStatus) {
		this.agentStatus = agentStatus;
	}
	public String getCode() {
		return code;
	}
	public void setCode(String code) {
		this.code = code;
	}
	public String getDate() {
		return date;
	}
	public void setDate(String date) {
		this.date = date;
	}
	public ArrayList<String> getImgs() {
		return imgs;
	}
	public void setImgs(ArrayList<String> imgs) {
		this.imgs = imgs;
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
	public int getType() {
		return type;
	}
	public void setType(int type) {
		this.type = type;
	}
}
