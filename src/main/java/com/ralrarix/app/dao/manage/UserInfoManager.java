/*
 * Keeps login, sharing, version, date and default-address values in Android SharedPreferences
 * behind one shared UserInfoManager obtained through getInstance. Each getter re-opens its named
 * preferences file on every call, reads one key into a same-named field and returns that field.
 * Each setter writes one key and commits synchronously. The values are spread over several files
 * ("login", "niulanArea", "defaultAddress", "defaultObj", "login_version", "nowDates"), so a
 * getter must read the same file and key that its setter writes. setUserAll fills most "login"
 * keys in one call and also writes the default-address files.
 */
package com.ralrarix.app.dao.manage;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;

import com.ralrarix.app.util.StringUtil;

import org.json.JSONArray;
import org.json.JSONObject;

public class UserInfoManager {

	/**
	 * Created lazily by getInstance. It holds no values itself, since every getter reads from
	 * storage again.
	 */
	private static UserInfoManager sUserInfoManager;
	/**
	 * Reassigned by every getter and setter, so it holds only whichever preferences file was
	 * opened last.
	 */
	SharedPreferences mSharedPreferences;
	/**
	 * Static, so any call to the constructor replaces the Context that the singleton uses too.
	 */
	private static Context mContext;
	private String userid;
	private String code;
	/**
	 * Boxed Boolean, so it stays null until getbLogin has read it once with a Context present.
	 */
	private Boolean bLogin;
	/**
	 * Getters fall back to these cached fields only when mContext is null. That happens only
	 * before any instance has been constructed, when Strings are still null and this flag is
	 * false.
	 */
	private boolean isThirdparty;
	private String defaultId;
	private String defaultObj;
	private String updatemsg;
	private String versionCode;
	private String sharetitle;
	private String sharecontent;
	private String shareurl;
	private String sharenum;
	private String shareWicketTitle;
	private String shareWicketContent;
	private String logintype;
    private String niulanArea;
    private String nowDate;
    private String bindphone;

	public String getNiulanArea() {
        if (mContext != null) {
            // Mode 0 is Context.MODE_PRIVATE. The area value lives in its own "niulanArea" file,
            // not in "login".
            mSharedPreferences = mContext.getSharedPreferences("niulanArea",
                    0);
            niulanArea = mSharedPreferences.getString("niulanArea", "");
        }
        return niulanArea;
    }

    public void setNiulanArea(String mNiulanArea) {
    	mSharedPreferences = mContext.getSharedPreferences("niulanArea",
                0);
        Editor editor = mSharedPreferences.edit();
        editor.putString("niulanArea", mNiulanArea);
        editor.commit();
    }

	/**
	 * Public, so callers can bypass the singleton, but the Context still ends up in the shared
	 * static field.
	 */
	public UserInfoManager(Context context) {
		mContext = context;
	}

	//获取UserInfoManager单例
	public static UserInfoManager getInstance(Context context) {
		// Only the Context from the first call is used to create the instance. Later calls return
		// that instance with their argument ignored.
		if (sUserInfoManager == null) {
			sUserInfoManager = new UserInfoManager(context);
		}
		return sUserInfoManager;
	}

	/**
	 * function:设置URL
	 */
	public void setUrl(String url){
		// The URL is stored under "durl" in "login"; no getter here reads that key.
		mSharedPreferences = mContext.getSharedPreferences("login",0);
		Editor editor = mSharedPreferences.edit();
		editor.putString("durl", url);
		editor.commit();
	}


	/**
	 * function:获取userCode
	 * @return
	 */
	public String getUserCode() {
        if (mContext != null) {
            mSharedPreferences = mContext.getSharedPreferences("login",
                    0);
            // optString in setUserAll stores "" for a missing "code", so a returned "" can mean
            // either never stored or absent from the server data.
            code = mSharedPreferences.getString("code", "");
        }
        return code;
    }


	/**
	 * @param object 返回的用户信息
	 */
	public void setUserAll(JSONObject object,String logintype) {
		// The editor stays bound to the "login" file, even though the address setters below
		// reassign mSharedPreferences.
		mSharedPreferences = mContext.getSharedPreferences("login",0);
		Editor editor = mSharedPreferences.edit();
		editor.putString("logintype", logintype);
		// org.json opt methods never throw on missing keys: absent "userid" becomes "" and absent
		// "bsign" becomes 0.
		editor.putString("userid", object.optString("userid"));
		editor.putInt("bsign", object.optInt("bsign"));
		editor.putString("code", object.optString("code"));
		editor.putString("bindphone",object.optString("bindphone"));

		// If "info" is absent or not an array, the stored default address is left unchanged.
		JSONArray mainInfoArray = object.optJSONArray("info");
		if(mainInfoArray !=null){
			// Every entry overwrites the same two keys, so only the last one survives. For
			// example, info entries with id 3 and then id 7 leave DEFUALT_ID as "7" and
			// DEFUALT_OBJ as the id-7 JSON.
			for (int i = 0; i < mainInfoArray.length(); i++) {
				JSONObject mainInfo = mainInfoArray.optJSONObject(i);
				// optInt yields 0 when "id" is missing, giving "0"; the + "" turns the int into a
				// String.
				setDefaultAddressId(mainInfo.optInt("id")+"");
                // Stored under the separate "defaultObj" file as the entry's JSON text, to be
                // parsed again by whoever reads getDefaultAddressObj.
                setDefaultAddressObj(mainInfo.toString());
			}
		}
		// The login flag is whatever StringUtil.islogin returns for the given logintype.
		editor.putBoolean("bLogin", StringUtil.islogin(logintype));
		// The address files were already committed inside the loop, so they persist before these
		// login fields do.
		editor.commit();
	}


    public String getLogintype() {
		if (mContext != null) {
			mSharedPreferences = mContext.getSharedPreferences("login", 0);
			logintype = mSharedPreferences.getString("logintype", "");
		}
		return logintype;
	}

	public String getUserid() {
		if (mContext != null) {
			mSharedPreferences = mContext.getSharedPreferences("login", 0);
			userid = mSharedPreferences.getString("userid", "");
		}
		return userid;
	}

    public Boolean getbLogin() {
        if (mContext != null) {
            mSharedPreferences = mContext.getSharedPreferences("login",0);
            // Defaults to false when no user data has been saved yet.
            bLogin = mSharedPreferences.getBoolean("bLogin", false);
        }
        return bLogin;
    }

	/**
	 * function:保存默认地址ID
	 */
	public void setDefaultAddressId(String defaultId){
		mSharedPreferences = mContext.getSharedPreferences("defaultAddress",
				0);
		Editor editor = mSharedPreferences.edit();
		// The key is spelled "DEFUALT_ID", and getDefaultAddressId must read exactly this key.
		editor.putString("DEFUALT_ID", defaultId);
		editor.commit();
	}

	/**
	 * function:获取默认地址ID
	 * @return
	 */
	public String getDefaultAddressId(){
        if (mContext != null) {
            mSharedPreferences = mContext.getSharedPreferences("defaultAddress",
                    0);
            defaultId = mSharedPreferences.getString("DEFUALT_ID", "");
        }
        return defaultId;
	}

	/**
	 * function:保存默认地址信息
	 */
	public void setDefaultAddressObj(String defaultId){
		mSharedPreferences = mContext.getSharedPreferences("defaultObj",
				0);
		Editor editor = mSharedPreferences.edit();
		// The parameter name says id, but the value written is the whole address JSON string.
		editor.putString("DEFUALT_OBJ", defaultId);
		editor.commit();
	}

	public String getDefaultAddressObj(){
        if (mContext != null) {
            mSharedPreferences = mContext.getSharedPreferences("defaultObj",
                    0);
            defaultObj = mSharedPreferences.getString("DEFUALT_OBJ", "");
        }
        return defaultObj;
	}

    public boolean isThirdparty() {
        if (mContext != null) {
            mSharedPreferences = mContext.getSharedPreferences("login",
                    0);
            // Unlike the other flags, this defaults to true when the key was never written.
            isThirdparty = mSharedPreferences.getBoolean("isThirdparty", true);
        }
        return isThirdparty;
    }

    public void setThirdparty(boolean isThirdparty) {
        mSharedPreferences = mContext.getSharedPreferences("login",
                0);
        Editor editor = mSharedPreferences.edit();
        editor.putBoolean("isThirdparty", isThirdparty);
        editor.commit();
    }

    public String getVersion() {
		if (mContext != null) {
			// Kept in its own "login_version" file, apart from "login".
			mSharedPreferences = mContext.getSharedPreferences("login_version", 0);
			versionCode = mSharedPreferences.getString("versionCode", "");
		}
		return versionCode;
	}

    public void setVersion(String version) {
    	mSharedPreferences = mContext.getSharedPreferences("login_version", 0);
        Editor editor = mSharedPreferences.edit();
        editor.putString("versionCode", version);
        editor.commit();
    }

	/**
	 * Read from "login" under "updatemsg", the same key that setUpdatemsg writes.
	 */
	public String getUpdatemsg() {
		if (mContext != null) {
			mSharedPreferences = mContext.getSharedPreferences("login",
					0);
			updatemsg = mSharedPreferences.getString("updatemsg", "");
		}
		return updatemsg;
	}

	public void setUpdatemsg(String updatemsg) {
		mSharedPreferences = mContext.getSharedPreferences("login",
				0);
		Editor editor = mSharedPreferences.edit();
		editor.putString("updatemsg", updatemsg);
		editor.commit();
	}

	public String getShareTitle(){
		if(mContext!=null){
			mSharedPreferences = mContext.getSharedPreferences("login",
					0);
			sharetitle = mSharedPreferences.getString("sharetitle","");
		}
		return sharetitle;
	}

	public void setShareTitle(String sharetitle){
		mSharedPreferences = mContext.getSharedPreferences("login",0);
		Editor editor = mSharedPreferences.edit();
		editor.putString("sharetitle", sharetitle);
		editor.commit();
	}

	public String getShareContent(){
		if(mContext!=null){
			mSharedPreferences = mContext.getSharedPreferences("login",
					0);
			sharecontent = mSharedPreferences.getString("sharecontent","");
		}
		return sharecontent;
	}

	public void setShareContent(String sharecontent){
		mSharedPreferences = mContext.getSharedPreferences("login",0);
		Editor editor = mSharedPreferences.edit();
		editor.putString("sharecontent", sharecontent);
		editor.commit();
	}

	public String getShareUrl(){
		if(mContext!=null){
			mSharedPreferences = mContext.getSharedPreferences("login",
					0);
			shareurl = mSharedPreferences.getString("shareurl","");
		}
		return shareurl;
	}

	public void setShareUrl(String shareurl){
		mSharedPreferences = mContext.getSharedPreferences("login",0);
		Editor editor = mSharedPreferences.edit();
		editor.putString("shareurl", shareurl);
		editor.commit();
	}

	public String getShareNum(){
		if(mContext!=null){
			mSharedPreferences = mContext.getSharedPreferences("login",
					0);
			sharenum = mSharedPreferences.getString("sharenum","");
		}
		return sharenum;
	}

	public void setShareNum(String sharenum){
		mSharedPreferences = mContext.getSharedPreferences("login",0);
		Editor editor = mSharedPreferences.edit();
		editor.putString("sharenum", sharenum);
		editor.commit();
	}

	/**
	 * The Wicket title and content share the "login" file with the other share keys, each under
	 * its own key.
	 */
	public void setShareWicketTitle(String shareWicketTitle){
		mSharedPreferences = mContext.getSharedPreferences("login",0);
		Editor editor = mSharedPreferences.edit();
		editor.putString("shareWicketTitle", shareWicketTitle);
		editor.commit();
	}

	public void setShareWicketContent(String shareWicketContent){
		mSharedPreferences = mContext.getSharedPreferences("login",0);
		Editor editor = mSharedPreferences.edit();
		editor.putString("shareWicketContent", shareWicketContent);
		editor.commit();
	}

	public String getShareWicketTitle(){
		if(mContext!=null){
			mSharedPreferences = mContext.getSharedPreferences("login",
					0);
			shareWicketTitle = mSharedPreferences.getString("shareWicketTitle","");
		}
		return shareWicketTitle;
	}

	public String getShareWicketContent(){
		if(mContext!=null){
			mSharedPreferences = mContext.getSharedPreferences("login",
					0);
			shareWicketContent = mSharedPreferences.getString("shareWicketContent","");
		}
		return shareWicketContent;
	}

	public String getNowDate() {
		if (mContext != null) {
			// Read from the "nowDates" file under the singular key "nowDate", matching setNowDate.
			mSharedPreferences = mContext.getSharedPreferences("nowDates",
					0);
			nowDate = mSharedPreferences.getString("nowDate", "");
		}
		return nowDate;
	}

	public void setNowDate(String nowDate) {
		mSharedPreferences = mContext.getSharedPreferences("nowDates",
				0);
		Editor editor = mSharedPreferences.edit();
		editor.putString("nowDate", nowDate);
		editor.commit();
	}


	/**
	 * function:获取绑定的手机号码
	 * @return
	 */
	public String getBindPhone() {
        if (mContext != null) {
            mSharedPreferences = mContext.getSharedPreferences("login",
                    0);
            bindphone = mSharedPreferences.getString("bindphone", "");
        }
        return bindphone;
    }

    /**
     * Writes the same "bindphone" key in "login" that setUserAll fills from the server data, so
     * whichever call runs later wins.
     */
    public void setBindPhone(String phone) {
    	mSharedPreferences = mContext.getSharedPreferences("login",
                0);
        Editor editor = mSharedPreferences.edit();
        editor.putString("bindphone", phone);
        editor.commit();
    }
}
