/*
 * One advert time window, start s and end e, kept as strings; Serializable so ADVertBean's list of
 * them serializes too.
 */
package com.ralrarix.app.bean;

import java.io.Serializable;

/**
 * 广告时段 (开始/结束 "H:M")
 */
public class ADVTimeBean implements Serializable {

	private String s;
	private String e;

	public String getS() {
		return s;
	}
	public void setS(String s) {
		this.s = s;
	}
	public String getE() {
		return e;
	}
	public void setE(String e) {
		this.e = e;
	}
}
