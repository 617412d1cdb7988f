/*
 * Saves a push id in the "Pushid" preferences file and push messages, each in its own file named
 * "Pushmsg" plus an index. setPushObj writes all six fields of one message in a single commit; the
 * getters read type, p1, p2 and date back by the same index, and clearmsg wipes one file. Getters
 * cache into shared fields, so a read made with no context returns whatever value the last read
 * produced, from any index.
 */
package com.ralrarix.app.dao.manage;

import android.content.Context;
import android.content.SharedPreferences;

public class PushidManager {
	private static Context mContext;
	SharedPreferences mSharedPreferences;
	private String Pushid;
	private int type;
	private String p1;
	private String p2;
	private String Date;
	public PushidManager(Context context) {
		mContext = context;
	}

	private static PushidManager sUserInfoManager;

	public static PushidManager getInstance(Context context) {
		if (sUserInfoManager == null) {
			sUserInfoManager = new PushidManager(context);
		}
		return sUserInfoManager;
	}

	public void setPushid(String userId) {
		mSharedPreferences = mContext.getSharedPreferences("Pushid", 0);
		SharedPreferences.Editor editor = mSharedPreferences.edit();
		editor.putString("Pushid", userId);
		editor.commit();
	}

	/**
	 * @return the pushid
	 */
	public String getPushid() {
		if (mContext != null) {
			mSharedPreferences = mContext.getSharedPreferences("Pushid", 0);
			Pushid = mSharedPreferences.getString("Pushid", "");
		}
		return Pushid;
	}
	
	/**
	 * 按index保存推送消息
	 */
	public void setPushObj(int index,int type,String p1,String p2,String p3,String date,String msgtitle) {
		// The index selects the file, e.g. index 3 writes to "Pushmsg3", so messages at different
		// indexes never overwrite each other.
		mSharedPreferences = mContext.getSharedPreferences("Pushmsg"+index, 0);
		SharedPreferences.Editor editor = mSharedPreferences.edit();
		editor.putInt("type", type);
		editor.putString("p1", p1);
		editor.putString("p2", p2);
		editor.putString("p3", p3);
		editor.putString("date", date);
		editor.putString("msgtitle", msgtitle);
		editor.commit();
	}
	
	/**
	 * @return the type, -1 if not set
	 */
	public int getType(int index) {
		if (mContext != null) {
			mSharedPreferences = mContext.getSharedPreferences("Pushmsg"+index, 0);
			// -1 marks an index with no saved message, including one wiped by clearmsg.
			type = mSharedPreferences.getInt("type", -1);
		}
		return type;
	}
	/**
	 * @return the p1
	 */
	public String getP1(int index) {
		if (mContext != null) {
			mSharedPreferences = mContext.getSharedPreferences("Pushmsg"+index, 0);
					p1 = mSharedPreferences.getString("p1", "");
		}
		return p1;
	}
	/**
	 * @return the p2
	 */
	public String getP2(int index) {
		if (mContext != null) {
			mSharedPreferences = mContext.getSharedPreferences("Pushmsg"+index, 0);
					p2 = mSharedPreferences.getString("p2", "");
		}
		return p2;
	}
	/**
	 * @return the date
	 */
	public String getDate(int index) {
		if (mContext != null) {
			mSharedPreferences = mContext.getSharedPreferences("Pushmsg"+index, 0);
					Date = mSharedPreferences.getString("date", "");
		}
		return Date;
	}
	
	public void clearmsg(int index){
		mSharedPreferences = mContext.getSharedPreferences("Pushmsg"+index, 0);
		SharedPreferences.Editor editor = mSharedPreferences.edit();
		// Removes every key in that index's file, after which getType returns -1 and the string
		// getters return empty text.
		editor.clear();
		editor.commit();
	}
}
