/*
 * Serializable record for one displacement entry: an id and name, two int selection markers, its
 * list of Motoyearban year entries, and display extras (an image URL, an item name, istype and a
 * PointF). It only stores and returns values; no method validates or derives anything.
 */
package com.ralrarix.app.bean;

import android.graphics.PointF;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * 排量实体类
 * 
 */
public class Displacement implements Serializable{
	
	/**
	 * Fixed at 1 so that serialized instances stay readable after compatible edits to the class.
	 */
	private static final long serialVersionUID = 1L;
	/**
	 * 排量ID
	 */
	private String id;
	/**
	 * 排量名
	 */
	private String name;
	/**
	 * 是否被选中
	 */
	private int whether = 0;
	/**
	 * A second int marker beside whether; both start at 0 and change only through their setters.
	 */
	private int select = 0;
	/**
	 * 车系排量下年款
	 */
	private ArrayList<Motoyearban> yearlist;
	
	private String ImageUrl;
	private String itemname;
	/**
	 * istype also defaults to 0 when no setter has run.
	 */
	private int istype=0;
	private PointF pointf;
	
	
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
	
	
	public ArrayList<Motoyearban> getYearlist() {
		return yearlist;
	}
	public void setYearlist(ArrayList<Motoyearban> yearlist) {
		this.yearlist = yearlist;
	}
	public int getWhether() {
		return whether;
	}
	public void setWhether(int whether) {
		this.whether = whether;
	}
	public int getSelect() {
		return select;
	}
	public void setSelect(int select) {
		this.select = select;
	}
	public String getImageUrl() {
		return ImageUrl;
	}
	public void setImageUrl(String imageUrl) {
		ImageUrl = imageUrl;
	}
	public String getItemname() {
		return itemname;
	}
	public void setItemname(String itemname) {
		this.itemname = itemname;
	}
	public int getIstype() {
		return istype;
	}
	public void setIstype(int istype) {
		this.istype = istype;
	}
	public PointF getPointf() {
		return pointf;
	}
	public void setPointf(PointF pointf) {
		this.pointf = pointf;
	}


}
