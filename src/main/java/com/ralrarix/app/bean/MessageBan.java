/*
 * Serializable message record: autosid and id strings, memo text, a time string and an int type.
 */
package com.ralrarix.app.bean;

import java.io.Serializable;

/**
 * 消息
 */
public class MessageBan implements Serializable {

	private String autosid;
	private String id;
	private String memo;
	/**
	 * time is kept as a string, so ordering by it is textual unless a caller parses it.
	 */
	private String time;
	private int type;

	public String getAutosid() {
		return autosid;
	}
	public void setAutosid(String autosid) {
		this.autosid = autosid;
	}
	public String getId() {
		return id;
	}
	public void setId(String id) {
		this.id = id;
	}
	public String getMemo() {
		return memo;
	}
	public void setMemo(String memo) {
		this.memo = memo;
	}
	public String getTime() {
		return time;
	}
	public void setTime(String time) {
		this.time = time;
	}
	public int getType() {
		return type;
	}
	public void setType(int type) {
		this.type = type;
	}
}
