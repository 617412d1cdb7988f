/*
 * Serializable form data holding a name and phone, province, city and area ids and names, a
 * detailed address, and bank, bankExt, account, accname and company text. toString turns only the
 * contact and region subset into a JSON object string. The bank, account and company fields stay
 * in the object and never appear in that JSON.
 */
package com.ralrarix.app.bean;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.Serializable;

/**
 * 牛栏申请/寄卖信息
 */
public class CattlePen implements Serializable {

	private String accname;
	private String account;
	/**
	 * The name, phone, address and region-name fields start as empty strings, not null, so
	 * toString writes each of those keys even when no setter ran. If a setter is given null,
	 * org.json's put drops that key instead.
	 */
	private String address = "";
	/**
	 * Region ids are ints that default to 0, so an unset id is written as 0 in the JSON.
	 */
	private int areaId;
	private String areaname = "";
	private String bank;
	private String bankExt;
	private int cityId;
	private String cityname = "";
	private String company;
	private String name = "";
	private String phone = "";
	private int provId;
	private String provname = "";

	public String getAccname() {
		return accname;
	}
	public void setAccname(String accname) {
		this.accname = accname;
	}
	public String getAccount() {
		return account;
	}
	public void setAccount(String account) {
		this.account = account;
	}
	public String getAddress() {
		return address;
	}
	public void setAddress(String address) {
		this.address = address;
	}
	public int getAreaId() {
		return areaId;
	}
	public void setAreaId(int areaId) {
		this.areaId = areaId;
	}
	public String getAreaname() {
		return areaname;
	}
	public void setAreaname(String areaname) {
		this.areaname = areaname;
	}
	public String getBank() {
		return bank;
	}
	public void setBank(String bank) {
		this.bank = bank;
	}
	public String getBankExt() {
		return bankExt;
	}
	public void setBankExt(String bankExt) {
		this.bankExt = bankExt;
	}
	public int getCityId() {
		return cityId;
	}
	public void setCityId(int cityId) {
		this.cityId = cityId;
	}
	public String getCityname() {
		return cityname;
	}
	public void setCityname(String cityname) {
		this.cityname = cityname;
	}
	public String getCompany() {
		return company;
	}
	public void setCompany(String company) {
		this.company = company;
	}
	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	public String getPhone() {
		return phone;
	}
	public void setPhone(String phone) {
		this.phone = phone;
	}
	public int getProvId() {
		return provId;
	}
	public void setProvId(int provId) {
		this.provId = provId;
	}
	public String getProvname() {
		return provname;
	}
	public void setProvname(String provname) {
		this.provname = provname;
	}

	/**
	 * JSON in the key names of Address.toString (address as "detail"), stored as the draft that
	 * CattlePenMyApplySendActivity.setaddress parses back.
	 */
	@Override
	public String toString() {
		// For example, with name "A", provId 11 and nothing else set, the result has name "A",
		// provId 11, cityId 0, areaId 0 and empty strings for phone, the three names and detail.
		// If a JSONException occurs, its trace is printed and the keys already put are still
		// returned.
		JSONObject obj = new JSONObject();
		try {
			obj.put("name", name);
			obj.put("phone", phone);
			obj.put("provId", provId);
			obj.put("provName", provname);
			obj.put("cityId", cityId);
			obj.put("cityName", cityname);
			obj.put("areaId", areaId);
			obj.put("areaName", areaname);
			obj.put("detail", address);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return obj.toString();
	}
}
