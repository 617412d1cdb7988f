/*
 * A delivery address with contact name and phone, the id and name of province, city and area, and
 * a detail line. toString returns the JSON form used to store and read back the address, not a
 * display string.
 */
package com.ralrarix.app.bean;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 收货地址
 */
public class Address {

	private int id;
	private String name;
	private String phone;
	private int provId;
	private String provName;
	private int cityId;
	private String cityName;
	private int areaId;
	private String areaName;
	private String detail;

	public int getId() {
		return id;
	}
	public void setId(int id) {
		this.id = id;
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
	public String getProvName() {
		return provName;
	}
	public void setProvName(String provName) {
		this.provName = provName;
	}
	public int getCityId() {
		return cityId;
	}
	public void setCityId(int cityId) {
		this.cityId = cityId;
	}
	public String getCityName() {
		return cityName;
	}
	public void setCityName(String cityName) {
		this.cityName = cityName;
	}
	public int getAreaId() {
		return areaId;
	}
	public void setAreaId(int areaId) {
		this.areaId = areaId;
	}
	public String getAreaName() {
		return areaName;
	}
	public void setAreaName(String areaName) {
		this.areaName = areaName;
	}
	public String getDetail() {
		return detail;
	}
	public void setDetail(String detail) {
		this.detail = detail;
	}

	/**
	 * JSON stored as the default address and parsed back by OrderAffirmActivity and
	 * CattlePenMyApplySendActivity.
	 */
	@Override
	public String toString() {
		// Keys are the field names, so the code that reads this JSON back must use exactly these
		// names.
		JSONObject obj = new JSONObject();
		try {
			// The int fields are always written; an id that was never set appears as 0.
			obj.put("id", id);
			// org.json's put removes the key when the value is null, so unset string fields are
			// missing from the output rather than written as null.
			obj.put("name", name);
			obj.put("phone", phone);
			obj.put("provId", provId);
			obj.put("provName", provName);
			obj.put("cityId", cityId);
			obj.put("cityName", cityName);
			obj.put("areaId", areaId);
			obj.put("areaName", areaName);
			obj.put("detail", detail);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return obj.toString();
	}
}
