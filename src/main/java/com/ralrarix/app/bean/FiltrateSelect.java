/*
 * Serializable carrier for one filter choice: id and name pairs for brand, motorcycle type,
 * vehicle series, displacement and year, plus a list of string maps. Each accessor reads or writes
 * one field, and toString prints the ten id and name strings on one line.
 */
package com.ralrarix.app.bean;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.LinkedHashMap;

/**
 * 筛选界面传回数据的实体类
 * @ClassName: FiltrateSelect
 *
 */
public class FiltrateSelect implements Serializable{
	
	/**
	 * 品牌Id
	 */
	String brand_typeid;
	/**
	 * 品牌name
	 */
	String brand_typename;
	/**
	 * 摩托类别Id
	 */
	String motorcycle_typeid;
	/**
	 * 摩托类别Name
	 */
	String motorcycle_typename;
	/**
	 * 车系Id
	 */
	String vehicle_tieid;
	/**
	 * 车系Name
	 */
	String vehicle_tiename;
	/**
	 * 排量Id
	 */
	String displacementid;
	/**
	 * 排量name
	 */
	String displacementname;
	/**
	 * 年款Id
	 */
	String yearid;
	/**
	 * 年款Name
	 */
	String yearname;
	/**
	 * 车系型号
	 */
	ArrayList<LinkedHashMap<String,String>> list ;
	
	/**
	 * Returns the stored list itself, so changes made through it show up in this object;
	 * LinkedHashMap keeps each map's keys in insertion order.
	 */
	public ArrayList<LinkedHashMap<String, String>> getList() {
		return list;
	}
	/**
	 * Stores the given reference without copying, so the caller and this object share one list.
	 */
	public void setList(ArrayList<LinkedHashMap<String, String>> list) {
		this.list = list;
	}
	public String getBrand_typeid() {
		return brand_typeid;
	}
	public void setBrand_typeid(String brand_typeid) {
		this.brand_typeid = brand_typeid;
	}
	public String getBrand_typename() {
		return brand_typename;
	}
	public void setBrand_typename(String brand_typename) {
		this.brand_typename = brand_typename;
	}
	public String getMotorcycle_typeid() {
		return motorcycle_typeid;
	}
	public void setMotorcycle_typeid(String motorcycle_typeid) {
		this.motorcycle_typeid = motorcycle_typeid;
	}
	public String getMotorcycle_typename() {
		return motorcycle_typename;
	}
	public void setMotorcycle_typename(String motorcycle_typename) {
		this.motorcycle_typename = motorcycle_typename;
	}
	public String getVehicle_tieid() {
		return vehicle_tieid;
	}
	public void setVehicle_tieid(String vehicle_tieid) {
		this.vehicle_tieid = vehicle_tieid;
	}
	public String getVehicle_tiename() {
		return vehicle_tiename;
	}
	public void setVehicle_tiename(String vehicle_tiename) {
		this.vehicle_tiename = vehicle_tiename;
	}
	public String getDisplacementid() {
		return displacementid;
	}
	public void setDisplacementid(String displacementid) {
		this.displacementid = displacementid;
	}
	public String getDisplacementname() {
		return displacementname;
	}
	public void setDisplacementname(String displacementname) {
		this.displacementname = displacementname;
	}
	public String getYearid() {
		return yearid;
	}
	public void setYearid(String yearid) {
		this.yearid = yearid;
	}
	public String getYearname() {
		return yearname;
	}
	public void setYearname(String yearname) {
		this.yearname = yearname;
	}
	/**
	 * Builds brace-wrapped key:value text without quotes, so a null field prints as the word null,
	 * and list is left out; for example, with only brand_typeid set to "5" the result starts
	 * {brand_typeid:5, brand_typename:null, ...}.
	 */
	@Override
	public String toString() {
		return "{brand_typeid:" + brand_typeid + ", brand_typename:"
				+ brand_typename + ", motorcycle_typeid:" + motorcycle_typeid
				+ ", motorcycle_typename:" + motorcycle_typename
				+ ", vehicle_tieid:" + vehicle_tieid + ", vehicle_tiename:"
				+ vehicle_tiename + ", displacementid:" + displacementid
				+ ", displacementname:" + displacementname + ", yearid:"
				+ yearid + ", yearname:" + yearname + "}";
	}
	
	
	
}
