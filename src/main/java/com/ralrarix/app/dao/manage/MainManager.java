/*
 * Stores app-wide settings in shared preferences behind a singleton: update info, a push index, a
 * value under key "bsign", order-filter selections, a filter switch and a cart count. Everything
 * goes in the "login" file except the push index, which lives in "loginindex". Getters reread the
 * file when a context is set and cache the value in a field; setters commit synchronously. The
 * filter list is saved as a size key plus one string per entry, which getFiltrateSelectlist parses
 * back into maps.
 */
package com.ralrarix.app.dao.manage;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.ArrayList;
import java.util.LinkedHashMap;

import org.json.JSONObject;

public class MainManager {
	private static Context mContext;
	SharedPreferences mSharedPreferences;
	private String pushindex;
	private int bsing;
	private String FiltrateSelectToString;//订单筛选的Select表示
	private int istype;//是否使用筛选
	private 	int cartnum;//购物车数目
	public MainManager(Context context) {
		mContext = context;
	}

	private static MainManager sUserInfoManager;

	/**
	 * Only the first call constructs the instance; a context passed later is not used.
	 */
	public static MainManager getInstance(Context context) {
		if (sUserInfoManager == null) {
			sUserInfoManager = new MainManager(context);
		}
		return sUserInfoManager;
	}
	
	/**
	 * Copies three fields of a server response into "login", storing the "new" field under key
	 * "version", then saves "pushindex" in its own file. optString yields an empty string for a
	 * missing field, so an absent value overwrites the stored one with empty text.
	 */
	public void setMainMsgAll(JSONObject  data) {
		mSharedPreferences = mContext.getSharedPreferences("login", 0);
		SharedPreferences.Editor editor = mSharedPreferences.edit();
		editor.putString("update", data.optString("update"));
		editor.putString("url", data.optString("url"));
		editor.putString("version", data.optString("new"));
		editor.commit();
		setPushindex(data.optString("pushindex"));
	}
	
	/**
	 * @return the pushindex
	 */
	public String getPushindex() {
		if(mContext!=null){
			mSharedPreferences = mContext.getSharedPreferences(
					"loginindex", 0);
			pushindex = mSharedPreferences.getString(
					"pushindex", "");
		}
		return pushindex;
	}
	/**
	 * 保存pushindex到缓存
	 * @param pushindex
	 */
	public void setPushindex(String pushindex) {
		mSharedPreferences = mContext.getSharedPreferences(
				"loginindex", 0);
		SharedPreferences.Editor editor = mSharedPreferences.edit();
		editor.putString("pushindex",pushindex);
		editor.commit();
	}
	
	/**
	 * @return the bsing
	 */
	public int getBsing() {
		if(mContext!=null){
			mSharedPreferences = mContext.getSharedPreferences(
					"login", 0);
			// Reads key "bsign", the same key setBsing writes; 0 when it was never set.
			bsing = mSharedPreferences.getInt(
					"bsign", 0);
		}
		return bsing;
	}
	/**
	 * @param bsing
	 */
	public void setBsing(int bsing) {
		mSharedPreferences = mContext.getSharedPreferences(
				"login", 0);
		SharedPreferences.Editor editor = mSharedPreferences.edit();
		editor.putInt("bsign",bsing);
		editor.commit();
	}

	/**
	 * @return the filtrate select
	 */
	public String getFiltrateSelect() {
		if(mContext!=null){
			mSharedPreferences = mContext.getSharedPreferences(
					"login", 0);
			FiltrateSelectToString = mSharedPreferences.getString(
					"filtrateselect", "");
		}
		return FiltrateSelectToString;
	}
	/**
	 * 保存订单筛选的select表示
	 * @param filtrateselect
	 */
	public void setFiltrateSelect(String filtrateselect) {
		mSharedPreferences = mContext.getSharedPreferences(
				"login", 0);
		SharedPreferences.Editor editor = mSharedPreferences.edit();
		editor.putString("filtrateselect",filtrateselect);
		editor.commit();
	}
	
	/**
	 * 读取以"Status_"+序号保存的筛选列表，每项为map的toString形式
	 * @return the filtrate select list
	 */
	public ArrayList<LinkedHashMap<String, String>> getFiltrateSelectlist() {
		ArrayList<LinkedHashMap<String, String>> listfitrate = new ArrayList<LinkedHashMap<String, String>>();
		if(mContext!=null){
			mSharedPreferences = mContext.getSharedPreferences(
					"login", 0);
			// Count written by setFiltrateSelectlist; 0 when nothing was saved, which gives an
			// empty list.
			int size = mSharedPreferences.getInt("orderList_size",0);  
			for(int i=0;i<size;i++){
				// Each entry was saved as a map's toString, e.g. "{a=1, b=2}"; stripping braces
				// and spaces and splitting on commas gives ["a=1","b=2"]. Spaces inside keys or
				// values are removed as well.
				String[] statlist =  mSharedPreferences.getString("Status_"+i, "").replace("{", "").replace("}", "").replace(" ", "").split(",");
				LinkedHashMap<String, String> hash = new LinkedHashMap<String, String>();
				for(int is=0;is<statlist.length;is++){
					// Skips empty pieces, such as the single empty string produced from a missing
					// key or from "{}".
					if(statlist[is].length()==0) continue;
					// Splitting on "=" with limit -1 keeps a trailing empty value, so "a=" yields
					// key "a" with value "" rather than a one-element array.
					hash.put(statlist[is].split(",")[0].split("=", -1)[0], statlist[is].split(",")[0].split("=", -1)[1]);
				}
				listfitrate.add(hash);
			}
		}
		return listfitrate;
	}
	/**
	 * 保存订单筛选的select表示
	 * @param filtrateselect
	 */
	public void setFiltrateSelectlist(ArrayList<LinkedHashMap<String, String>> filtrateselect) {
		mSharedPreferences = mContext.getSharedPreferences(
				"login", 0);
		 SharedPreferences.Editor mEdit1 = mSharedPreferences.edit();    
	        // The size is written first so the reader knows how many Status_ keys to read; all
	        // keys go out in one commit.
	        mEdit1.putInt("orderList_size", filtrateselect.size());  
		for(int i=0;i<filtrateselect.size();i++){
			mEdit1.remove("Status_" + i);  
	        mEdit1.putString("Status_" + i, filtrateselect.get(i).toString());   
		}
		 mEdit1.commit();
	}
	
	/**
	 * @return the istype
	 */
	public int getIstype() {
		if(mContext!=null){
			mSharedPreferences = mContext.getSharedPreferences(
					"login", 0);
			istype = mSharedPreferences.getInt(
					"filtrateistype", 0);
		}
		return istype;
	}
	/**
	 * 保存是否使用筛选
	 * @param istype
	 */
	public void setIstype(int istype) {
		mSharedPreferences = mContext.getSharedPreferences(
				"login", 0);
		SharedPreferences.Editor editor = mSharedPreferences.edit();
		editor.putInt("filtrateistype",istype);
		editor.commit();
	}
	/**
	 * @return the cartnum
	 */
	public int getCartnum() {
		if(mContext!=null){
			mSharedPreferences = mContext.getSharedPreferences(
					"login", 0);
			cartnum = mSharedPreferences.getInt(
					"cartnum", 0);
		}
		return cartnum;
	}
	/**
	 * 保存购物车数目
	 * @param cartnum
	 */
	public void setCartnum(int cartnum) {
		mSharedPreferences = mContext.getSharedPreferences(
				"login", 0);
		SharedPreferences.Editor editor = mSharedPreferences.edit();
		editor.putInt("cartnum",cartnum);
		editor.commit();
	}

}
