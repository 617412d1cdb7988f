/*
 * Caches two strings, an ad image and ad data, in the "ADVManager" preferences file through a
 * process-wide singleton. Each getter rereads the file when a context is set, stores the value in
 * a field and returns an empty string for a key never written. Each setter writes one key and
 * commits synchronously.
 */
package com.ralrarix.app.dao.manage;

import android.content.Context;
import android.content.SharedPreferences;

public class ADVertManager {
	/**
	 * Static, so every instance, including the singleton, uses the context passed to the most
	 * recent constructor call.
	 */
	private static Context mContext;
	private SharedPreferences mSharedPreferences;
	private String adimage;
	private String data;
	public ADVertManager(Context context) {
		mContext = context;
	}

	private static ADVertManager sUserInfoManager;

	/**
	 * Only the first call constructs the instance; later calls return it and do not use their
	 * context argument.
	 */
	public static ADVertManager getInstance(Context context) {
		if (sUserInfoManager == null) {
			sUserInfoManager = new ADVertManager(context);
		}
		return sUserInfoManager;
	}
	/**
	 * @return the cached ad image
	 */
	public String getAdimage() {
		if(mContext!=null){
			mSharedPreferences = mContext.getSharedPreferences(
					"ADVManager", 0);
			adimage = mSharedPreferences.getString(
					"adimage", "");
		}
		return adimage;
	}
	/**
	 * 缓存广告图片
	 * @param adimage
	 */
	public void setAdimage(String adimage) {
		mSharedPreferences = mContext.getSharedPreferences(
				"ADVManager", 0);
		SharedPreferences.Editor editor = mSharedPreferences.edit();
		editor.putString("adimage",adimage);
		editor.commit();
	}
	/**
	 * @return the cached ad data
	 */
	public String getData() {
		if(mContext!=null){
			mSharedPreferences = mContext.getSharedPreferences(
					"ADVManager", 0);
			data = mSharedPreferences.getString(
					"data", "");
		}
		return data;
	}
	/**
	 * 缓存广告数据
	 * @param data
	 */
	public void setData(String data) {
		mSharedPreferences = mContext.getSharedPreferences(
				"ADVManager", 0);
		SharedPreferences.Editor editor = mSharedPreferences.edit();
		editor.putString("data",data);
		editor.commit();
	}
}
