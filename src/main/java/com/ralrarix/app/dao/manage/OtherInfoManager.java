/*
 * Keeps two integers, startto and vehicle_type, in the "otherinfo" preferences file behind a
 * singleton. Getters reread the file when a context is set and return 0 for a key never written;
 * otherwise they return the value last cached in the field. Setters commit each value
 * synchronously.
 */
package com.ralrarix.app.dao.manage;

import android.content.Context;
import android.content.SharedPreferences;

public class OtherInfoManager {
	private static Context mContext;
	SharedPreferences mSharedPreferences;
	private int startto;
	private int vehicle_type;
	public OtherInfoManager(Context context) {
		mContext = context;
	}

	private static OtherInfoManager sUserInfoManager;

	/**
	 * Only the first call builds the instance; later calls return it and do not use their context.
	 */
	public static OtherInfoManager getInstance(Context context) {
		if (sUserInfoManager == null) {
			sUserInfoManager = new OtherInfoManager(context);
		}
		return sUserInfoManager;
	}

	/**
	 * @return the startto
	 */
	public int getStartTo() {
		if(mContext!=null){
			mSharedPreferences = mContext.getSharedPreferences(
					"otherinfo", 0);
			startto = mSharedPreferences.getInt("startto", 0);
		}
		return startto;
	}
	/**
	 * @param startto
	 */
	public void setStartTo(int startto) {
		mSharedPreferences = mContext.getSharedPreferences(
				"otherinfo", 0);
		SharedPreferences.Editor editor = mSharedPreferences.edit();
		editor.putInt("startto",startto);
		editor.commit();
	}
	/**
	 * @return the vehicle type
	 */
	public int getVehicle_Type() {
		if(mContext!=null){
			mSharedPreferences = mContext.getSharedPreferences(
					"otherinfo", 0);
			vehicle_type = mSharedPreferences.getInt("vehicle_type", 0);
		}
		return vehicle_type;
	}
	/**
	 * @param type the vehicle type
	 */
	public void setVehicle_Type(int type) {
		mSharedPreferences = mContext.getSharedPreferences(
				"otherinfo", 0);
		SharedPreferences.Editor editor = mSharedPreferences.edit();
		editor.putInt("vehicle_type",type);
		editor.commit();
	}
}
