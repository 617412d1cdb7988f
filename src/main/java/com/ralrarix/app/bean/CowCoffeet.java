/*
 * Serializable article record: id, title, intro, date, picture and URL strings, a type string with
 * its own typeurl, the int counters good, star and comment, and the ints bGood and bStar. Every
 * field is reached only through its own getter and setter.
 */
package com.ralrarix.app.bean;

import java.io.Serializable;

/**
 * 牛咖文章
 */
public class CowCoffeet implements Serializable {

	/**
	 * Nothing in this class ties bGood to good or bStar to star. Each value changes only through
	 * its own setter, so a caller that changes one of a pair must update the other itself.
	 */
	private int bGood;
	private int bStar;
	private int comment;
	private String date;
	private int good;
	private String id;
	private String intro;
	private String pic;
	private int star;
	private String title;
	/**
	 * Unlike the int type fields in the other beans here, type is a String in this class.
	 */
	private String type;
	private String typeurl;
	private String url;

	public int getbGood() {
		return bGood;
	}
	public void setbGood(int bGood) {
		this.bGood = bGood;
	}
	public int getbStar() {
		return bStar;
	}
	public void setbStar(int bStar) {
		this.bStar = bStar;
	}
	public int getComment() {
		return comment;
	}
	public void setComment(int comment) {
		this.comment = comment;
	}
	public String getDate() {
		return date;
	}
	public void setDate(String date) {
		this.date = date;
	}
	public int getGood() {
		return good;
	}
	public void setGood(int good) {
		this.good = good;
	}
	public String getId() {
		return id;
	}
	public void setId(String id) {
		this.id = id;
	}
	public String getIntro() {
		return intro;
	}
	public void setIntro(String intro) {
		this.intro = intro;
	}
	public String getPic() {
		return pic;
	}
	public void setPic(String pic) {
		this.pic = pic;
	}
	public int getStar() {
		return star;
	}
	public void setStar(int star) {
		this.star = star;
	}
	public String getTitle() {
		return title;
	}
	public void setTitle(String title) {
		this.title = title;
	}
	public String getType() {
		return type;
	}
	public void setType(String type) {
		this.type = type;
	}
	public String getTypeurl() {
		return typeurl;
	}
	public void setTypeurl(String typeurl) {
		this.typeurl = typeurl;
	}
	public String getUrl() {
		return url;
	}
	public void setUrl(String url) {
		this.url = url;
	}
}
