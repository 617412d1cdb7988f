/*
 * Holds a launch advert as plain get/set fields with no checks. It is Serializable and so is
 * ADVTimeBean, the type of its time-window list, so the whole object can be passed as an Intent
 * extra.
 */
package com.ralrarix.app.bean;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * 启动广告
 */
public class ADVertBean implements Serializable {

	private String adid;
	private String adimage;
	/**
	 * Null until set; the getter returns the stored list itself, so a caller that changes it
	 * changes this bean.
	 */
	private ArrayList<ADVTimeBean> adTimeList;
	private int adTimer;
	private String eDate;
	private String h5;
	private String id;
	private String sDate;
	private String title;
	private int type;

	public String getAdid() {
		return adid;
	}
	public void setAdid(String adid) {
		this.adid = adid;
	}
	public String getAdimage() {
		return adimage;
	}
	public void setAdimage(String adimage) {
		this.adimage = adimage;
	}
	public ArrayList<ADVTimeBean> getAdTimeList() {
		return adTimeList;
	}
	public void setAdTimeList(ArrayList<ADVTimeBean> adTimeList) {
		this.adTimeList = adTimeList;
	}
	public int getAdTimer() {
		return adTimer;
	}
	public void setAdTimer(int adTimer) {
		this.adTimer = adTimer;
	}
	/**
	 * The accessors follow the field names as geteDate and seteDate; sDate likewise uses getsDate
	 * and setsDate.
	 */
	public String geteDate() {
		return eDate;
	}
	public void seteDate(String eDate) {
		this.eDate = eDate;
	}
	public String getH5() {
		return h5;
	}
	public void setH5(String h5) {
		this.h5 = h5;
	}
	public String getId() {
		return id;
	}
	public void setId(String id) {
		this.id = id;
	}
	public String getsDate() {
		return sDate;
	}
	public void setsDate(String sDate) {
		this.sDate = sDate;
	}
	public String getTitle() {
		return title;
	}
	public void setTitle(String title) {
		this.title = title;
	}
	public int getType() {
		return type;
	}
	public void setType(int type) {
		this.type = type;
	}
}
