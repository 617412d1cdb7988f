package com.umeng.message.entity;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stand-in for the Umeng push SDK's message: parses the message body (a JSON object) into the one
 * field the app reads, custom = the text of its "custom" member (a JSON object or its text).
 */
public class UMessage {
	public String custom;

	public UMessage(JSONObject json) throws JSONException {
		custom = json.getString("custom");
	}
}
