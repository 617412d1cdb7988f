/*
 * Serializable bundle of the values gathered to confirm an order. It holds the recipient name,
 * phone and address with addrId and the province, city and area ids; the ShoppingCart lines in
 * autos; and the bill id, pay type, sale id and sale type. It also holds the take id, delivery
 * fee, descr, remark, fen, worth, buse and type. Each of the twenty fields has a plain getter and
 * setter, money-like values stay strings, and choices are ints.
 */
package com.ralrarix.app.bean;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * 确认订单
 */
public class OrderAffirm implements Serializable {

	private String address;
	private String addrId;
	/**
	 * The region ids are ints that read 0 when unset, while addrId is a string.
	 */
	private int areaId;
	/**
	 * autos is stored and returned by reference, so later edits to the caller's list change this
	 * object. It is null until setAutos runs.
	 */
	private ArrayList<ShoppingCart> autos;
	private String billid;
	private int buse;
	private int cityId;
	/**
	 * deliverFee, fen and worth are strings, so totals built from them need parsing, and no format
	 * is checked here.
	 */
	private String deliverFee;
	private String descr;
	private String fen;
	private String name;
	private int paytype;
	private String phone;
	private int provId;
	private String remark;
	private String saleid;
	private int saletype;
	private String takeid;
	private int type;
	private String worth;

	public String getAddress() {
		return address;
	}
	public void setAddress(String address) {
		this.address = address;
	}
	public String getAddrId() {
		return addrId;
	}
	public void setAddrId(String addrId) {
		this.addrId = addrId;
	}
	public int getAreaId() {
		return areaId;
	}
	public void setAreaId(int areaId) {
		this.areaId = areaId;
	}
	public ArrayList<ShoppingCart> getAutos() {
		return autos;
	}
	public void setAutos(ArrayList<ShoppingCart> autos) {
		this.autos = autos;
	}
	public String getBillid() {
		return billid;
	}
	public void setBillid(String billid) {
		this.billid = billid;
	}
	public int getBuse() {
		return buse;
	}
	public void setBuse(int buse) {
		this.buse = buse;
	}
	public int getCityId() {
		return cityId;
	}
	public void setCityId(int cityId) {
		this.cityId = cityId;
	}
	public String getDeliverFee() {
		return deliverFee;
	}
	public void setDeliverFee(String deliverFee) {
		this.deliverFee = deliverFee;
	}
	public String getDescr() {
		return descr;
	}
	public void setDescr(String descr) {
		this.descr = descr;
	}
	public String getFen() {
		return fen;
	}
	public void setFen(String fen) {
		this.fen = fen;
	}
	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	public int getPaytype() {
		return paytype;
	}
	public void setPaytype(int paytype) {
		this.paytype = paytype;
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
	public String getRemark() {
		return remark;
	}
	public void setRemark(String remark) {
		this.remark = remark;
	}
	public String getSaleid() {
		return saleid;
	}
	public void setSaleid(String saleid) {
		this.saleid = saleid;
	}
	public int getSaletype() {
		return saletype;
	}
	public void setSaletype(int saletype) {
		this.saletype = saletype;
	}
	public String getTakeid() {
		return takeid;
	}
	public void setTakeid(String takeid) {
		this.takeid = takeid;
	}
	public int getType() {
		return type;
	}
	public void setType(int type) {
		this.type = type;
	}
	public String getWorth() {
		return worth;
	}
	public void setWorth(String worth) {
		this.worth = worth;
	}
}
