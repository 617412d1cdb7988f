/*
 * Holds one home advertisement as plain get/set fields with no checks; unlike ADVertBean it is not
 * Serializable, so it cannot be put in an Intent extra as is.
 */
package com.ralrarix.app.bean;

/**
 * 首页广告
 */
public class ADBean {

	private String bannerId;
	private String id;
	private String logo;
	private int type;
	private String url;

	public String getBannerId() {
		return bannerId;
	}
	public void setBannerId(String bannerId) {
		this.bannerId = bannerId;
	}
	public String getId() {
		return id;
	}
	public void setId(String id) {
		this.id = id;
	}
	public String getLogo() {
		return logo;
	}
	public void setLogo(String logo) {
		this.logo = logo;
	}
	public int getType() {
		return type;
	}
	public void setType(int type) {
		this.type = type;
	}
	public String getUrl() {
		return url;
	}
	public void setUrl(String url) {
		this.url = url;
	}
}
