/*
 * Holds the details of one order as plain fields, each with a getter and setter: receiver contact
 * and address, amounts kept as strings, int codes, the their_ and invoice_ field groups, two Order
 * lists, and share data. No method computes or checks anything, so callers must interpret totals
 * and codes themselves. Unlike several other beans in this package, it does not implement
 * Serializable.
 */
package com.ralrarix.app.bean;

import java.util.ArrayList;

/** 
* @ClassName: OrderDetail 
* @Description: 订单详情 
*  
*/

public class OrderDetail {

	/**
	 * 收货人姓名
	 */
	private String name;
	/**
	 * 收货人电话
	 */
	private String phone;
	/**
	 * 地址
	 */
	private String address;
	/**
	 * 套餐金额
	 */
	private String sum;
	/**
	 * 配送方式
	 * 0.自提
	 * 1.物流
	 */
	private int saletype;
	/**
	 * 用户选择牛粪抵用金额
	 */
	private String worth;
	/**
	 * 物流费用(saletype ==1时有意义)
	 */
	private String cost;
	/**
	 * The order time is a string as set; nothing here parses or formats it.
	 */
	private String ordertime;
	/**
	 * paytype, buse, marketUser, their_type, invoice_normal and sendRed are ints, so an unset
	 * value reads as 0 rather than null, and a caller cannot tell an unset value from an explicit
	 * 0.
	 */
	private int paytype;
	private String remark;
	/**
	 * buse, btitle, bremark and bcontent form one b-prefixed group, and each is set on its own.
	 */
	private int buse;
	private String btitle;
	private String bremark;
	private String bcontent;
	private int marketUser;
	/**
	 * The their_ group holds five values side by side; their_type is the only int among them.
	 */
	private int their_type;
	private String their_descr;
	private String their_address;
	private String their_name;
	private String their_phone;
	/**
	 * The invoice group has six strings plus the int invoice_normal, all null or 0 until set.
	 */
	private String  invoice_idnumber;
	private String  invoice_phone;
	private String  invoice_address;
	private String  invoice_bank; 
	private int invoice_normal;
	private String       invoice_title;
	private String       invoice_account;
	/**
	 * fenworth, like worth, sum and cost, is a string amount, so it must be parsed before
	 * arithmetic; for example, sum "100" minus worth "10" needs both converted to numbers first.
	 */
	private String fenworth;
	/**
	 * goodsList and niulanList both hold Order items; each setter stores the caller's list
	 * reference and each getter returns it, so edits made on either side are shared.
	 */
	private ArrayList<Order> goodsList;
	private ArrayList<Order> niulanList;
	/**
	 * 折扣金额
	 */
	private String discountWorth;
	private int sendRed;
	/**
	 * 订单对公转账标识码
	 */
	private String remitIdentifyCode;
	/**
	 * 订单的分享连接
	 */
	private String shareh5; 
	
	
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
	public String getAddress() {
		return address;
	}
	public void setAddress(String address) {
		this.address = address;
	}
	public String getSum() {
		return sum;
	}
	public void setSum(String sum) {
		this.sum = sum;
	}
	public int getSaletype() {
		return saletype;
	}
	/**
	 * Accepts any int; nothing here limits it to the values listed in the field's comment.
	 */
	public void setSaletype(int saletype) {
		this.saletype = saletype;
	}
	public String getWorth() {
		return worth;
	}
	public void setWorth(String worth) {
		this.worth = worth;
	}
	public String getCost() {
		return cost;
	}
	public void setCost(String cost) {
		this.cost = cost;
	}
	public String getOrdertime() {
		return ordertime;
	}
	public void setOrdertime(String ordertime) {
		this.ordertime = ordertime;
	}
	public int getPaytype() {
		return paytype;
	}
	public void setPaytype(int paytype) {
		this.paytype = paytype;
	}
	public String getRemark() {
		return remark;
	}
	public void setRemark(String remark) {
		this.remark = remark;
	}
	public int getBuse() {
		return buse;
	}
	public void setBuse(int buse) {
		this.buse = buse;
	}
	public String getBtitle() {
		return btitle;
	}
	public void setBtitle(String btitle) {
		this.btitle = btitle;
	}
	public String getBremark() {
		return bremark;
	}
	public void setBremark(String bremark) {
		this.bremark = bremark;
	}
	public String getBcontent() {
		return bcontent;
	}
	public void setBcontent(String bcontent) {
		this.bcontent = bcontent;
	}
	public ArrayList<Order> getGoodsList() {
		return goodsList;
	}
	public void setGoodsList(ArrayList<Order> goodsList) {
		this.goodsList = goodsList;
	}
	public int getMarketUser() {
		return marketUser;
	}
	public void setMarketUser(int marketUser) {
		this.marketUser = marketUser;
	}
	public int getTheir_type() {
		return their_type;
	}
	public void setTheir_type(int their_type) {
		this.their_type = their_type;
	}
	public String getTheir_descr() {
		return their_descr;
	}
	public void setTheir_descr(String their_descr) {
		this.their_descr = their_descr;
	}
	public String getTheir_address() {
		return their_address;
	}
	public void setTheir_address(String their_address) {
		this.their_address = their_address;
	}
	public String getTheir_name() {
		return their_name;
	}
	public void setTheir_name(String their_name) {
		this.their_name = their_name;
	}
	public String getTheir_phone() {
		return their_phone;
	}
	public void setTheir_phone(String their_phone) {
		this.their_phone = their_phone;
	}
	public int getInvoice_normal() {
		return invoice_normal;
	}
	public void setInvoice_normal(int invoice_normal) {
		this.invoice_normal = invoice_normal;
	}
	public String getInvoice_title() {
		return invoice_title;
	}
	public void setInvoice_title(String invoice_title) {
		this.invoice_title = invoice_title;
	}
	public String getInvoice_idnumber() {
		return invoice_idnumber;
	}
	public void setInvoice_idnumber(String invoice_idnumber) {
		this.invoice_idnumber = invoice_idnumber;
	}
	public String getInvoice_address() {
		return invoice_address;
	}
	public void setInvoice_address(String invoice_address) {
		this.invoice_address = invoice_address;
	}
	public String getInvoice_phone() {
		return invoice_phone;
	}
	public void setInvoice_phone(String invoice_phone) {
		this.invoice_phone = invoice_phone;
	}
	public String getInvoice_bank() {
		return invoice_bank;
	}
	public void setInvoice_bank(String invoice_bank) {
		this.invoice_bank = invoice_bank;
	}
	public String getInvoice_account() {
		return invoice_account;
	}
	public void setInvoice_account(String invoice_account) {
		this.invoice_account = invoice_account;
	}
	public String getFenworth() {
		return fenworth;
	}
	public void setFenworth(String fenworth) {
		this.fenworth = fenworth;
	}
	/**
	 * Returns the niulanList reference as stored, which is null if setNiulanList was never called.
	 */
	public ArrayList<Order> getNiulanList() {
		return niulanList;
	}
	public void setNiulanList(ArrayList<Order> niulanList) {
		this.niulanList = niulanList;
	}
	public String getDiscountWorth() {
		return discountWorth;
	}
	public void setDiscountWorth(String discountWorth) {
		this.discountWorth = discountWorth;
	}
	public int getSendRed() {
		return sendRed;
	}
	public void setSendRed(int sendRed) {
		this.sendRed = sendRed;
	}
	/**
	 * remitIdentifyCode and shareh5 are strings returned as set, with no formatting or validation
	 * here.
	 */
	public String getRemitIdentifyCode() {
		return remitIdentifyCode;
	}
	public void setRemitIdentifyCode(String remitIdentifyCode) {
		this.remitIdentifyCode = remitIdentifyCode;
	}
	public String getShareh5() {
		return shareh5;
	}
	public void setShareh5(String shareh5) {
		this.shareh5 = shareh5;
	}

}
