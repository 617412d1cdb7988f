/*
 * Hands a login JSON response and its type to setUserAll on the UserInfoManager instance obtained
 * for the given context.
 */
package com.ralrarix.app.util;

import android.content.Context;

import com.ralrarix.app.dao.manage.UserInfoManager;

import org.json.JSONObject;

public class ParseJSONDate {
	
	public static void parseUserLogin(JSONObject data, Context context,String type) {
		UserInfoManager.getInstance(context).setUserAll(data,type);
	}
	
	
}
