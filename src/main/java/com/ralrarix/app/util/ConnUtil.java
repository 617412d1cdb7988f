/*
 * Builds the JSON bodies for the server's actions and hands each one to a worker thread, alongside
 * a few local helpers for the status bar, login type and resource bitmaps. Each public request
 * method passes its action path, the caller's Handler and tag, and alternating key/value arguments
 * to post. post turns them through json and entity into a UTF-8 application/json StringEntity,
 * then starts an InternetThread with it. setaddCart builds the same entity but starts
 * InternetThread_Position, so a list position goes along too. Every method is static, and the only
 * shared state is the public static URL fields.
 */
package com.ralrarix.app.util;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.os.Handler;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.ralrarix.app.R;
import com.ralrarix.app.bean.BillBean;
import com.ralrarix.app.bean.CattlePen;
import com.ralrarix.app.bean.OrderAffirm;
import com.ralrarix.app.bean.ShoppingCart;
import com.ralrarix.app.bean.ShoppingCartReduce;
import com.ralrarix.app.dao.manage.ShoppingCartSupport;
import com.ralrarix.app.dao.manage.UserInfoManager;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

import org.apache.http.entity.StringEntity;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 服务器接口: one static method per request. Each builds its JSON body and starts a worker thread
 * that POSTs it to SERVICE_URL + version + action + ".do"; the reply comes back to the caller's
 * Handler with arg2 = the caller's tag (arg1 1 = obj is the reply JSONObject).
 */
public class ConnUtil {
	/** Server base URL, a setting (system property "service.url"); MySettintActivity switches it. */
	public static String SERVICE_URL = System.getProperty("service.url", "http://127.0.0.1:8080/m/");
	/** Alipay notify URL, under the same server. */
	public static String NOTIFY_URL = SERVICE_URL + "payment/alipayNotify.do";
	/** Version path segment put between SERVICE_URL and the action. */
	public static String version_1_0_0 = "v1_0_0/";

	/** Key/value pairs to a JSONObject; a null value is sent as "", lists and maps as JSON. */
	private static JSONObject json(Object... kv) {
		// kv is read two at a time: an even index holds the key, cast to String, and the next
		// index holds its value, so callers must pass an even number of arguments. For example,
		// json("id", 7, "tag", null) yields {"id":7,"tag":""}.
		JSONObject json = new JSONObject();
		try {
			for (int i = 0; i < kv.length; i += 2) {
				// JSONObject.wrap turns a Collection into a JSONArray and a Map into a JSONObject,
				// and leaves strings, boxed numbers and already-built JSONObject or JSONArray
				// values as they are. That is how nested bodies from reduce or an inner json call
				// reach the request intact.
				json.put((String) kv[i], kv[i + 1] == null ? "" : JSONObject.wrap(kv[i + 1]));
			}
		} catch (JSONException e) {
			// A JSONException thrown by put ends the loop, so the pair that failed and every pair
			// after it are missing from the returned object, which is still used for the request.
			e.printStackTrace();
		}
		return json;
	}

	private static StringEntity entity(Object... kv) {
		// The body is the JSON text encoded as UTF-8. The content type is set explicitly because
		// StringEntity would otherwise label it as plain text.
		try {
			StringEntity params = new StringEntity(json(kv).toString(), "UTF-8");
			params.setContentType("application/json");
			return params;
		} catch (Exception e) {
			// On any failure while building the entity this returns null, and post passes that
			// null on to InternetThread unchanged.
			e.printStackTrace();
			return null;
		}
	}

	/** Builds the request from key/value pairs and starts an InternetThread for action. */
	private static void post(String action, Handler handler, int arg2, Object... kv) {
		// post starts the thread and returns at once, so no request method in this class waits for
		// the network.
		new InternetThread(entity(kv), action, handler, arg2).start();
	}

	// ---------------- 本地工具 ----------------

	/** Translucent status bar tinted with the title colour. */
	public static void settitlebg(Activity activity) {
		// Uses the title colour resource, so every screen calling this overload gets the same
		// status bar tint as its title area.
		settitlebg(activity, R.color.title_bg);
	}

	/**
	 * From API 19 the window draws under the status bar (the tab screens pad themselves by
	 * getStatusHeight); from API 21 the bar is coloured with color.
	 */
	public static void settitlebg(Activity activity, int color) {
		// Below API 19 the window flags are left untouched.
		if (Build.VERSION.SDK_INT < 19) {
			return;
		}
		Window window = activity.getWindow();
		if (Build.VERSION.SDK_INT >= 21) {
			// LAYOUT_FULLSCREEN together with LAYOUT_STABLE lays the content out behind the status
			// bar, and keeps that layout from shifting when system bar visibility changes.
			window.getDecorView().setSystemUiVisibility(
					View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
			// setStatusBarColor only takes effect when the window draws its own system bar
			// backgrounds and FLAG_TRANSLUCENT_STATUS is not set. That is why the translucent flag
			// is kept to the API 19–20 branch.
			window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
			window.setStatusBarColor(activity.getResources().getColor(color));
		} else {
			// API 19 and 20 have no setStatusBarColor, so the bar is made translucent and shows
			// whatever is drawn beneath it; color is not used on this path.
			window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
		}
	}

	/** Status bar height in px, 0 if unknown. */
	public static int getStatusHeight(Context context) {
		// The height comes from the platform's own dimension resource, looked up by name.
		// getIdentifier gives 0 when that resource is absent, and the check then skips
		// getDimensionPixelSize, which would throw for id 0.
		int resourceId = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
		return resourceId > 0 ? context.getResources().getDimensionPixelSize(resourceId) : 0;
	}

	/** true for a logged-in third-party account (qq/sina/weixin), which may have no bound phone. */
	public static boolean getLoginType(Context context) {
		// The result is false for a logged-out user even if a third-party login type is still
		// stored.
		UserInfoManager user = UserInfoManager.getInstance(context);
		String type = user.getLogintype();
		// The literals sit on the left of equals, so a null stored login type simply yields false.
		return user.getbLogin() && ("qq".equals(type) || "sina".equals(type) || "weixin".equals(type));
	}

	/** Decodes a drawable resource scaled down to fit width x height; null on failure. */
	public static Bitmap ReadBitmapById(Context context, int resId, int width, int height) {
		// Decodes in two passes. This first pass, with inJustDecodeBounds, only fills outWidth and
		// outHeight, so the full-size image is never allocated.
		BitmapFactory.Options opt = new BitmapFactory.Options();
		opt.inJustDecodeBounds = true;
		BitmapFactory.decodeResource(context.getResources(), resId, opt);
		// The scale is the larger of the two ceiling ratios, so both sides fit the target. For
		// example, a 1200x800 image fit into 300x300 gives max(ceil(4.0), ceil(2.67)) = max(4, 3)
		// = 4, which decodes at about 300x200.
		int scale = Math.max((int) Math.ceil((double) opt.outWidth / width),
				(int) Math.ceil((double) opt.outHeight / height));
		// A scale of 1 or less becomes 1, so images already smaller than the target decode at full
		// size. The decoder rounds other values down to a power of two, so a scale of 3 acts as 2.
		opt.inSampleSize = scale > 1 ? scale : 1;
		opt.inJustDecodeBounds = false;
		// RGB_565 stores two bytes per pixel instead of four and has no alpha channel, which
		// halves memory at the cost of transparency.
		opt.inPreferredConfig = Bitmap.Config.RGB_565;
		return BitmapFactory.decodeResource(context.getResources(), resId, opt);
	}

	// ---------------- 首页 / 配件 ----------------

	public static void getMain(String userid, String pushindex, String pushid, int type, Handler handler, int arg2) {
		// Every request method forwards its parameters as named pairs. Ints are boxed and go out
		// as JSON numbers, Strings as JSON strings, and null Strings as "", so each listed key is
		// always present in the body.
		post("main/getMain", handler, arg2, "userid", userid, "pushindex", pushindex, "pushid", pushid, "type", type);
	}

	/**
	 * getMainShare, getHotWord and getCityList take arg2 before handler, unlike getMain. In all of
	 * them the tag is still handed to post as its third argument.
	 */
	public static void getMainShare(String userid, String pushindex, int type, int flag, int arg2, Handler handler) {
		post("main/getMainShare", handler, arg2, "userid", userid, "pushindex", pushindex, "type", type, "flag", flag);
	}

	public static void getAdvert(String pushindex, Handler handler, int arg2) {
		post("main/getAdvert", handler, arg2, "pushindex", pushindex);
	}

	public static void getHotWord(String userid, String pushindex, int type, int arg2, Handler handler) {
		post("main/getHotWord", handler, arg2, "userid", userid, "pushindex", pushindex, "type", type);
	}

	public static void getCityList(String pushindex, int level, String id, int arg2, Handler handler) {
		post("main/getCityList", handler, arg2, "pushindex", pushindex, "level", level, "id", id);
	}

	/** action "main/getCarBrand": motorcycle brands grouped by letter. */
	public static void getAutoPartsKind(String action, String userid, String pushindex, Handler handler, int arg2) {
		// The action path is used as the caller gives it, so this overload serves any action whose
		// body is just userid and pushindex.
		post(action, handler, arg2, "userid", userid, "pushindex", pushindex);
	}

	/** action "main/getAutoPartsKind": part kinds of class type, below shareid if given. */
	public static void getAutoPartsKind(String action, String userid, String pushindex, String shareid, int type,
			Handler handler, int arg2) {
		// Differs from the five-argument overload only by also sending shareid and type; a null
		// shareid goes out as "".
		post(action, handler, arg2, "userid", userid, "pushindex", pushindex, "shareid", shareid, "type", type);
	}

	public static void getAutoPartsBrand(String userid, String pushindex, String kindid, int type, String alias, int hot,
			Handler handler, int arg2) {
		// This fixed-action overload sends alias and hot. The overload below takes its action from
		// the caller and sends only type, userid, pushindex and kindid.
		post("main/getAutoPartsBrand", handler, arg2, "userid", userid, "pushindex", pushindex, "kindid", kindid,
				"type", type, "alias", alias, "hot", hot);
	}

	public static void getAutoPartsBrand(String action, int type, String userid, String pushindex, String kindid,
			Handler handler, int arg2) {
		post(action, handler, arg2, "type", type, "userid", userid, "pushindex", pushindex, "kindid", kindid);
	}

	public static void getKindInfo(String userid, String pushindex, int type, int hot, Handler handler, int arg2) {
		post("main/getKindInfo", handler, arg2, "userid", userid, "pushindex", pushindex, "type", type, "hot", hot);
	}

	public static void getCarBrand(String userid, String pushindex, String kindid, int type, int hot, Handler handler,
			int arg2) {
		post("main/getCarBrand", handler, arg2, "userid", userid, "pushindex", pushindex, "kindid", kindid,
				"type", type, "hot", hot);
	}

	public static void getCarModel(String userid, String pushindex, String brandid, Handler handler, int arg2) {
		post("main/getCarModel", handler, arg2, "userid", userid, "pushindex", pushindex, "brandid", brandid);
	}

	public static void getCarModel(String userid, String pushindex, String brandid, int type, int hot,
			Handler handler, int arg2) {
		// Both getCarModel overloads use the same action. The shorter one leaves out type and hot
		// completely, so the server gets neither key rather than default values.
		post("main/getCarModel", handler, arg2, "userid", userid, "pushindex", pushindex, "brandid", brandid,
				"type", type, "hot", hot);
	}

	public static void getCarOut(String userid, String pushindex, String brandid, String mrandid, int type,
			Handler handler, int arg2) {
		post("main/getCarOut", handler, arg2, "userid", userid, "pushindex", pushindex, "brandid", brandid,
				"mrandid", mrandid, "type", type);
	}

	public static void getCarYear(String userid, String pushindex, String brandid, String mrandid, String outid,
			Handler handler, int arg2) {
		post("main/getCarYear", handler, arg2, "userid", userid, "pushindex", pushindex, "brandid", brandid,
				"mrandid", mrandid, "outid", outid);
	}

	public static void getCarYearOut(String userid, String pushindex, String carid, String outid, String yearid,
			Handler handler, int arg2) {
		post("main/getCarYearOut", handler, arg2, "userid", userid, "pushindex", pushindex, "carid", carid,
				"outid", outid, "yearid", yearid);
	}

	public static void getCarInfo(String userid, String pushindex, String id, Handler handler, int arg2) {
		post("main/getCarInfo", handler, arg2, "userid", userid, "pushindex", pushindex, "id", id);
	}

	public static void getSelectInfo(String userid, String pushindex, int type, String kindid, String carbrand,
			String carseries, String carout, String caryear, Handler handler, int arg2) {
		post("main/getSelectInfo", handler, arg2, "userid", userid, "pushindex", pushindex, "type", type,
				"kindid", kindid, "carbrand", carbrand, "carseries", carseries, "carout", carout, "caryear", caryear);
	}

	public static void getAutoPartsList(String userid, String pushindex, String key, String tag, int type,
			String brand, String carbrand, String carseries, String carout, String caryear, String kindid,
			String alias, ArrayList<Map<String, String>> list, ArrayList<Map<String, String>> para, int norder,
			int porder, int page, Handler handler, int arg2) {
		// list and para are lists of string maps, which json wraps into JSON arrays of objects.
		// norder, porder and page travel as numbers, and every filter String, including the car
		// brand/series/out/year chain, is sent even when empty.
		post("main/getAutoPartsList", handler, arg2, "userid", userid, "pushindex", pushindex, "key", key,
				"tag", tag, "type", type, "brand", brand, "carbrand", carbrand, "carseries", carseries,
				"carout", carout, "caryear", caryear, "kindid", kindid, "alias", alias, "list", list,
				"para", para, "norder", norder, "porder", porder, "page", page);
	}

	public static void getAutoPartsNum(String userid, String pushindex, String key, int arg2, Handler handler) {
		post("main/getAutoPartsNum", handler, arg2, "userid", userid, "pushindex", pushindex, "key", key);
	}

	public static void getSaleAutoList(String userid, String pushindex, String bannerid, int page, Handler handler,
			int arg2) {
		post("main/getSaleAutoList", handler, arg2, "userid", userid, "pushindex", pushindex, "bannerid", bannerid,
				"page", page);
	}

	public static void getSalesPromotionList(String userid, String pushindex, String tag, int type, int page,
			Handler handler, int arg2) {
		post("main/getSalesPromotionList", handler, arg2, "userid", userid, "pushindex", pushindex, "tag", tag,
				"type", type, "page", page);
	}

	/** Note: the first int is arg2. */
	public static void getAutoPartsDetail(String userid, String pushindex, String goodsid, int arg2,
			int discountType, Handler handler) {
		// The tag sits between goodsid and discountType, so swapping the two ints at a call site
		// sends the tag as discountType without any error.
		post("main/getAutoPartsDetail", handler, arg2, "userid", userid, "pushindex", pushindex, "goodsid", goodsid,
				"discountType", discountType);
	}

	public static void getAutoPartsItems(String userid, String pushindex, String goodsid, Handler handler, int arg2) {
		post("main/getAutoPartsItems", handler, arg2, "userid", userid, "pushindex", pushindex, "goodsid", goodsid);
	}

	public static void getAutoPartsParas(String userid, String pushindex, String goodsid, Handler handler, int arg2) {
		post("main/getAutoPartsParas", handler, arg2, "userid", userid, "pushindex", pushindex, "goodsid", goodsid);
	}

	public static void getRecomDetail(String userid, String pushindex, String id, Handler handler, int arg2) {
		post("main/getRecomDetail", handler, arg2, "userid", userid, "pushindex", pushindex, "id", id);
	}

	// ---------------- 牛咖 ----------------

	public static void getInfoList(String userid, String pushindex, String key, int page, int arg2, Handler handler) {
		// All the info/ request methods take arg2 before handler, matching getInfoList.
		post("info/getInfoList", handler, arg2, "userid", userid, "pushindex", pushindex, "key", key, "page", page);
	}

	public static void CowCoffeetDetil(String userid, String pushindex, String id, int arg2, Handler handler) {
		post("info/CowCoffeetDetil", handler, arg2, "userid", userid, "pushindex", pushindex, "id", id);
	}

	public static void admireInfo(String userid, String pushindex, String id, int bGood, int arg2, Handler handler) {
		post("info/admireInfo", handler, arg2, "userid", userid, "pushindex", pushindex, "id", id, "bGood", bGood);
	}

	public static void NiuKacollect(String userid, String pushindex, String id, int bStar, String code,
			String isCollect, int arg2, Handler handler) {
		// bStar is sent as a number while isCollect is a String, so the two collection flags reach
		// the server with different JSON types.
		post("info/NiuKacollect", handler, arg2, "userid", userid, "pushindex", pushindex, "id", id, "bStar", bStar,
				"code", code, "isCollect", isCollect);
	}

	public static void commentInfo(String userid, String code, String pushindex, String id, String content, int arg2,
			Handler handler) {
		post("info/commentInfo", handler, arg2, "userid", userid, "code", code, "pushindex", pushindex, "id", id,
				"content", content);
	}

	public static void getCommentList(String userid, String usercode, String pushindex, String id, int page,
			int arg2, Handler handler) {
		post("info/getCommentList", handler, arg2, "userid", userid, "usercode", usercode, "pushindex", pushindex,
				"id", id, "page", page);
	}

	public static void getCollectInfoList(String userid, String pushindex, String usercode, int page, int arg2,
			Handler handler) {
		post("info/getCollectInfoList", handler, arg2, "userid", userid, "pushindex", pushindex,
				"usercode", usercode, "page", page);
	}

	// ---------------- 用户 ----------------

	public static void getVerifyCode(String phone, String imei, int arg2, int type, Handler handler) {
		// type goes out as a number, while phone and imei are strings; a null imei is sent as "".
		post("user/getVerifyCode", handler, arg2, "phone", phone, "imei", imei, "type", type);
	}

	public static void commitFail(String phone, String imei, int arg2, Handler handler) {
		post("user/commitFail", handler, arg2, "phone", phone, "imei", imei);
	}

	public static void userRegister(String imei, String password, String name, String verifycode, String phone,
			int arg2, Handler handler) {
		post("user/userRegister", handler, arg2, "imei", imei, "password", password, "name", name,
				"verifycode", verifycode, "phone", phone);
	}

	public static void userlogin(String username, String password, String pushindex, Handler handler, int arg2) {
		post("user/userlogin", handler, arg2, "username", username, "password", password, "pushindex", pushindex);
	}

	public static void userNologin(String phone, String verifycode, String pushindex, Handler handler, int arg2) {
		post("user/userNologin", handler, arg2, "phone", phone, "verifycode", verifycode, "pushindex", pushindex);
	}

	/**
	 * logintype is passed through unchanged; getLoginType above treats qq, sina and weixin as the
	 * third-party values.
	 */
	public static void qqandweiboLogin(String openid, String token, String pushid, String logintype,
			String pushindex, Handler handler, int arg2) {
		post("user/qqandweiboLogin", handler, arg2, "openid", openid, "token", token, "pushid", pushid,
				"logintype", logintype, "pushindex", pushindex);
	}

	public static void getFindPassword(String phone, String verifycode, String pushindex, int arg2, Handler handler) {
		post("user/getFindPassword", handler, arg2, "phone", phone, "verifycode", verifycode, "pushindex", pushindex);
	}

	public static void getSetPassWord(String phone, String code, String pushindex, String newpsw, int arg2,
			Handler handler) {
		post("user/getSetPassWord", handler, arg2, "phone", phone, "code", code, "pushindex", pushindex,
				"newpsw", newpsw);
	}

	public static void getCheckBindPhone(String userid, String usercode, String pushindex, String phone,
			Handler handler, int arg2) {
		post("user/getCheckBindPhone", handler, arg2, "userid", userid, "usercode", usercode,
				"pushindex", pushindex, "phone", phone);
	}

	public static void getbindPhone(String userid, String pushindex, String code, String phone, String verifycode,
			Handler handler, int arg2) {
		post("user/getbindPhone", handler, arg2, "userid", userid, "pushindex", pushindex, "code", code,
				"phone", phone, "verifycode", verifycode);
	}

	public static void getUserInfo(String userid, String pushindex, String code, int arg2, Handler handler) {
		post("user/getUserInfo", handler, arg2, "userid", userid, "pushindex", pushindex, "code", code);
	}

	public static void setUserInfo(String userid, String pushindex, String code, int type, String name, String phone,
			int role, String oldpass, String newpass, String garageName, String head, int arg2, Handler handler) {
		// All 11 keys are sent on every call, so a caller changing one field still has to pass the
		// others; null Strings arrive as "" and role as whatever int is given.
		post("user/setUserInfo", handler, arg2, "userid", userid, "pushindex", pushindex, "code", code, "type", type,
				"name", name, "phone", phone, "role", role, "oldpass", oldpass, "newpass", newpass,
				"garageName", garageName, "head", head);
	}

	public static void uploadImage(String userid, String pushindex, String code, ArrayList<String> images,
			Handler handler, int arg2) {
		// images becomes a JSON array of strings, for example ["a","b"]. An empty list is sent as
		// [], while a null list is sent as "".
		post("user/uploadImage", handler, arg2, "userid", userid, "pushindex", pushindex, "code", code,
				"images", images);
	}

	public static void getHelpInfo(String userid, String pushindex, String usercode, int arg2, Handler handler) {
		post("user/getHelpInfo", handler, arg2, "userid", userid, "pushindex", pushindex, "usercode", usercode);
	}

	public static void getsign(String userid, String pushindex, String code, Handler handler, int arg2) {
		post("user/getsign", handler, arg2, "userid", userid, "pushindex", pushindex, "code", code);
	}

	public static void getMemberFen(String userid, String pushindex, String usercode, int page, int arg2,
			Handler handler) {
		post("user/getMemberFen", handler, arg2, "userid", userid, "pushindex", pushindex, "usercode", usercode,
				"page", page);
	}

	public static void getSaleTicket(String userid, String pushindex, String code, int type, int arg2,
			Handler handler) {
		post("user/getSaleTicket", handler, arg2, "userid", userid, "pushindex", pushindex, "code", code,
				"type", type);
	}

	public static void setAdvice(String userid, String pushindex, String code, String memo, int arg2,
			Handler handler) {
		post("user/setAdvice", handler, arg2, "userid", userid, "pushindex", pushindex, "code", code, "memo", memo);
	}

	public static void getAddress(String userid, String pushindex, String code, int arg2, Handler handler) {
		post("user/getAddress", handler, arg2, "userid", userid, "pushindex", pushindex, "code", code);
	}

	/** flag 1 add, 2 edit, 3 delete. */
	public static void editAddress(String userid, String pushindex, String code, int flag, String id, String name,
			String phone, String detail, int provId, int cityId, int areaId, int arg2, Handler handler) {
		// provId, cityId and areaId are sent as numbers while id is a String; when a caller passes
		// a null id, json sends it as "".
		post("user/editAddress", handler, arg2, "userid", userid, "pushindex", pushindex, "code", code, "flag", flag,
				"id", id, "name", name, "phone", phone, "detail", detail, "provId", provId, "cityId", cityId,
				"areaId", areaId);
	}

	public static void setDefaultAddress(String userid, String pushindex, String code, String id, int arg2,
			Handler handler) {
		post("user/setDefaultAddress", handler, arg2, "userid", userid, "pushindex", pushindex, "code", code,
				"id", id);
	}

	/** type 1 = save; extra is not sent. */
	public static void getInvoice(int type, String invoiceid, int normal, BillBean invoice, Object extra,
			String userid, String pushindex, String usercode, int arg2, Handler handler) {
		// invoice is read field by field, so it must not be null. Its seven fields are flattened
		// into top-level keys beside type, invoiceid and normal rather than nested.
		post("user/getInvoice", handler, arg2, "type", type, "invoiceid", invoiceid, "normal", normal,
				"title", invoice.getTitle(), "idnumber", invoice.getIdnumber(), "address", invoice.getAddress(),
				"phone", invoice.getPhone(), "bank", invoice.getBank(), "account", invoice.getAccount(),
				"content", invoice.getContent(), "userid", userid, "pushindex", pushindex, "usercode", usercode);
	}

	/** type 3 = delete. */
	public static void getDeleteInvoice(int type, String billid, String userid, String pushindex, String usercode,
			int arg2, Handler handler) {
		// Deletion has its own action, with billid naming the invoice, instead of going through
		// getInvoice.
		post("user/getDeleteInvoice", handler, arg2, "type", type, "billid", billid, "userid", userid,
				"pushindex", pushindex, "usercode", usercode);
	}

	public static void getBankList(String pushindex, int arg2, Handler handler) {
		// This action lives under invoice/ rather than user/, and its body holds only pushindex.
		post("invoice/getBankList", handler, arg2, "pushindex", pushindex);
	}

	// ---------------- 消息 ----------------

	public static void getNewMsg(String userid, String pushindex, String usercode, Handler handler, int arg2) {
		post("msg/getNewMsg", handler, arg2, "userid", userid, "pushindex", pushindex, "usercode", usercode);
	}

	public static void getHistoryMsg(String userid, String pushindex, String usercode, Handler handler, int arg2) {
		post("msg/getHistoryMsg", handler, arg2, "userid", userid, "pushindex", pushindex, "usercode", usercode);
	}

	public static void getMsgDetail(String userid, String pushindex, String usercode, String msgid, Handler handler,
			int arg2) {
		post("msg/getMsgDetail", handler, arg2, "userid", userid, "pushindex", pushindex, "usercode", usercode,
				"msgid", msgid);
	}

	public static void DeleteMessage(String userid, String pushindex, String code, String id, int all, int type,
			Handler handler, int arg2) {
		post("msg/DeleteMessage", handler, arg2, "userid", userid, "pushindex", pushindex, "code", code, "id", id,
				"all", all, "type", type);
	}

	public static void setGetMsg(String userid, String pushindex, int status, int arg2, Handler handler) {
		post("msg/setGetMsg", handler, arg2, "userid", userid, "pushindex", pushindex, "status", status);
	}

	// ---------------- 购物车 ----------------

	public static void getCart(String userid, String pushindex, String usercode, Handler handler, int arg2) {
		post("cart/getCart", handler, arg2, "userid", userid, "pushindex", pushindex, "usercode", usercode);
	}

	public static void getNoLoginCart(String pushindex, ArrayList<LinkedHashMap<String, String>> goods,
			Handler handler, int arg2) {
		// goods is the guest cart as a list of insertion-ordered string maps. It is sent as a JSON
		// array of objects, with no user id or code.
		post("cart/getNoLoginCart", handler, arg2, "pushindex", pushindex, "goods", goods);
	}

	/** type 1 add, 4 change spec (cartid = the line replaced). */
	public static void setCart(String userid, String pushindex, String code, String id, String num, int type,
			String price, String cartid, int actType, Handler handler, int arg2) {
		// actType is sent on every setCart call. num and price are Strings, so their text is
		// forwarded exactly as the caller formatted it.
		post("cart/setCart", handler, arg2, "userid", userid, "pushindex", pushindex, "code", code, "id", id,
				"num", num, "type", type, "price", price, "cartid", cartid, "actType", actType);
	}

	/** type 2 set count; position comes back in msg.what. */
	public static void setaddCart(String userid, String pushindex, String code, String id, String num, int type,
			String price, Handler handler, int arg2, int position) {
		// Skips post because the position has to reach InternetThread_Position as an extra
		// constructor argument. The body is still built by entity, so the same null and wrapping
		// rules apply.
		new InternetThread_Position(entity("userid", userid, "pushindex", pushindex, "code", code, "id", id,
				"num", num, "type", type, "price", price), "cart/setaddCart", handler, arg2, position).start();
	}

	/** type 3 delete; goodsid = ids joined with "|". */
	public static void deleteCart(String userid, String pushindex, String code, String goodsid, int type,
			Handler handler, int arg2) {
		// For example, goodsid "12|15" removes two lines in one request; the ids are neither split
		// nor checked here.
		post("cart/deleteCart", handler, arg2, "userid", userid, "pushindex", pushindex, "code", code,
				"goodsid", goodsid, "type", type);
	}

	/** Sends the local guest cart to be merged into the user's cart after login. */
	public static void setLoginCartMsg(Context context, String userid, String pushindex, String code,
			Handler handler, int arg2) {
		// The local cart is read on the calling thread when this method runs, before the worker
		// starts, so local changes made afterwards are not included. The list that
		// getAllShoppingCartList returns is wrapped into a JSON array by json.
		post("cart/setLoginCartMsg", handler, arg2, "userid", userid, "pushindex", pushindex, "code", code,
				"goods", new ShoppingCartSupport(context).getAllShoppingCartList());
	}

	// ---------------- 订单 / 退货 ----------------

	public static void getDeliverInfo(String userid, String pushindex, String usercode, int cityId, int areaId,
			ArrayList<LinkedHashMap<String, String>> goods, int arg2, Handler handler) {
		post("order/getDeliverInfo", handler, arg2, "userid", userid, "pushindex", pushindex, "usercode", usercode,
				"cityId", cityId, "areaId", areaId, "goods", goods);
	}

	public static void geTakeInfo(String userid, String pushindex, String code, int cityid, int areaid, int arg2,
			Handler handler) {
		post("order/geTakeInfo", handler, arg2, "userid", userid, "pushindex", pushindex, "code", code,
				"cityid", cityid, "areaid", areaid);
	}

	private static JSONObject reduce(ShoppingCartReduce reduce) {
		// A missing level is sent as an empty object {} rather than "", so suplierReduce and
		// sellerReduce always hold an object on the server side. A present level becomes an object
		// with its min and reduce values.
		return reduce == null ? new JSONObject() : json("min", reduce.getMin(), "reduce", reduce.getReduce());
	}

	/** Submits the order; the reduce levels may be null. */
	public static void getOrderMealSubmitList(Context context, OrderAffirm orderaffirm,
			ShoppingCartReduce suplierReducetotal, ShoppingCartReduce sellerReducetotal, String userid,
			String usercode, String pushindex, int arg2, Handler handler) {
		// Each cart line becomes an object with id, num (taken from getCount), price, actFlag,
		// item and item_key. A null autos list leaves the array empty instead of failing.
		JSONArray autos = new JSONArray();
		if (orderaffirm.getAutos() != null) {
			for (ShoppingCart cart : orderaffirm.getAutos()) {
				autos.put(json("id", cart.getId(), "num", cart.getCount(), "price", cart.getPrice(),
						"actFlag", cart.getActFlag(), "item", cart.getItem(), "item_key", cart.getItem_key()));
			}
		}
		// orderaffirm must not be null. Its fields are flattened into top-level keys, and only
		// autos and the two reduce levels are nested.
		OrderAffirm o = orderaffirm;
		post("order/getOrderMealSubmitList", handler, arg2, "userid", userid, "usercode", usercode,
				"pushindex", pushindex, "addrId", o.getAddrId(), "provId", o.getProvId(), "cityId", o.getCityId(),
				"areaId", o.getAreaId(), "name", o.getName(), "phone", o.getPhone(), "address", o.getAddress(),
				"type", o.getType(), "deliverFee", o.getDeliverFee(), "descr", o.getDescr(), "takeid", o.getTakeid(),
				"billid", o.getBillid(), "buse", o.getBuse(), "remark", o.getRemark(), "paytype", o.getPaytype(),
				"saletype", o.getSaletype(), "saleid", o.getSaleid(), "worth", o.getWorth(), "fen", o.getFen(),
				"autos", autos, "suplierReduce", reduce(suplierReducetotal),
				"sellerReduce", reduce(sellerReducetotal));
	}

	public static void getOrderPayInfo(String userid, String pushindex, String usercode, String orderid,
			String price, int paytype, int arg2, Handler handler) {
		// price is a String and paytype an int. getAgentOrderPayInfo sends the same shape but
		// names the order ordercode instead of orderid.
		post("payment/getOrderPayInfo", handler, arg2, "userid", userid, "pushindex", pushindex,
				"usercode", usercode, "orderid", orderid, "price", price, "paytype", paytype);
	}

	/** Note: arg2 comes between type and page. */
	public static void getOrderList(String userid, String pushindex, String usercode, int type, int arg2, int page,
			Handler handler) {
		// Of the three trailing ints only type and page reach the body, so swapping arg2 and page
		// at a call site would send the tag as the page number.
		post("order/getOrderList", handler, arg2, "userid", userid, "pushindex", pushindex, "usercode", usercode,
				"type", type, "page", page);
	}

	public static void getOrderDetail(String userid, String pushindex, String usercode, String orderid, int arg2,
			Handler handler) {
		post("order/getOrderDetail", handler, arg2, "userid", userid, "pushindex", pushindex, "usercode", usercode,
				"orderid", orderid);
	}

	/** status 1 cancel (with reason), 2 confirm receipt. */
	public static void reviseOrderStatus(String userid, String pushindex, String code, String orderid, int status,
			String reason, int arg2, Handler handler) {
		// reason is sent on every call; when it is null, for example on a receipt confirmation, it
		// goes out as "".
		post("order/reviseOrderStatus", handler, arg2, "userid", userid, "pushindex", pushindex, "code", code,
				"orderid", orderid, "status", status, "reason", reason);
	}

	public static void deleteOrder(String userid, String pushindex, String code, String orderid, Handler handler,
			int arg2) {
		post("order/deleteOrder", handler, arg2, "userid", userid, "pushindex", pushindex, "code", code,
				"orderid", orderid);
	}

	public static void getFormerAutoParts(String userid, String pushindex, String usercode, int page, int arg2,
			Handler handler) {
		post("order/getFormerAutoParts", handler, arg2, "userid", userid, "pushindex", pushindex,
				"usercode", usercode, "page", page);
	}

	public static void submitCancelOrder(String userid, String pushindex, String code, String id, String orderid,
			ArrayList<LinkedHashMap<String, String>> images, int type, String remark, int num, String total,
			int arg2, Handler handler) {
		// images is a list of string maps and becomes a JSON array of objects; num is an int and
		// total a String.
		post("order/submitCancelOrder", handler, arg2, "userid", userid, "pushindex", pushindex, "code", code,
				"id", id, "orderid", orderid, "images", images, "type", type, "remark", remark, "num", num,
				"total", total);
	}

	public static void editCancelOrder(String userid, String pushindex, String code, String id, String orderid,
			ArrayList<LinkedHashMap<String, String>> images, int type, String remark, int num, String total,
			int arg2, Handler handler) {
		// Sends exactly the same keys as submitCancelOrder and differs only in the action, so a
		// field added to one should also be added to the other.
		post("order/editCancelOrder", handler, arg2, "userid", userid, "pushindex", pushindex, "code", code,
				"id", id, "orderid", orderid, "images", images, "type", type, "remark", remark, "num", num,
				"total", total);
	}

	public static void getCancelOrder(String userid, String pushindex, String code, String id, String orderid,
			int arg2, Handler handler) {
		post("order/getCancelOrder", handler, arg2, "userid", userid, "pushindex", pushindex, "code", code,
				"id", id, "orderid", orderid);
	}

	public static void getCancelStatus(String userid, String pushindex, String code, String id, String orderid,
			int type, int arg2, Handler handler) {
		post("order/getCancelStatus", handler, arg2, "userid", userid, "pushindex", pushindex, "code", code,
				"id", id, "orderid", orderid, "type", type);
	}

	public static void reviseCancelStatus(String userid, String pushindex, String code, String id, String orderid,
			int type, int arg2, Handler handler) {
		post("order/reviseCancelStatus", handler, arg2, "userid", userid, "pushindex", pushindex, "code", code,
				"id", id, "orderid", orderid, "type", type);
	}

	// ---------------- 牛大帮购 ----------------

	public static void createAgent(String userid, String pushindex, String code, String addrId, String name,
			String phone, int provId, int cityId, int areaId, String address, String remark, String numUrl,
			ArrayList<String> urlList, Handler handler, int arg2) {
		// urlList becomes a JSON array of strings while numUrl stays a single string. The address
		// is sent both as addrId and as its separate region ids and text.
		post("agent/createAgent", handler, arg2, "userid", userid, "pushindex", pushindex, "code", code,
				"addrId", addrId, "name", name, "phone", phone, "provId", provId, "cityId", cityId,
				"areaId", areaId, "address", address, "remark", remark, "numUrl", numUrl, "urlList", urlList);
	}

	public static void getAgentList(String userid, String pushindex, String code, int type, int page,
			Handler handler, int arg2) {
		post("agent/getAgentList", handler, arg2, "userid", userid, "pushindex", pushindex, "code", code,
				"type", type, "page", page);
	}

	public static void getAgentDetail(String userid, String pushindex, String code, String agentid, Handler handler,
			int arg2) {
		post("agent/getAgentDetail", handler, arg2, "userid", userid, "pushindex", pushindex, "code", code,
				"agentid", agentid);
	}

	/** status 5 cancel, 10 delete. */
	public static void editAgent(String userid, String pushindex, String code, String agentid, int status,
			Handler handler, int arg2) {
		post("agent/editAgent", handler, arg2, "userid", userid, "pushindex", pushindex, "code", code,
				"agentid", agentid, "status", status);
	}

	public static void getAgentOrderPayInfo(String userid, String pushindex, String code, String ordercode,
			String price, int paytype, int arg2, Handler handler) {
		post("agent/getAgentOrderPayInfo", handler, arg2, "userid", userid, "pushindex", pushindex, "code", code,
				"ordercode", ordercode, "price", price, "paytype", paytype);
	}

	// ---------------- 牛栏 ----------------

	public static void searchMarketList(String userid, String pushindex, String province, String city, String area,
			String key, int page, Handler handler, int arg2) {
		// province, city and area are sent as Strings, unlike the numeric provId, cityId and
		// areaId used by the address and cattle pen requests.
		post("market/searchMarketList", handler, arg2, "userid", userid, "pushindex", pushindex,
				"province", province, "city", city, "area", area, "key", key, "page", page);
	}

	public static void joinMarketUser(String userid, String pushindex, String code, CattlePen cattlepen,
			Handler handler, int arg2) {
		// cattlepen must not be null. Its 14 fields, including company and the bank details, are
		// nested as one object under the key cattlepen.
		CattlePen c = cattlepen;
		post("market/joinMarketUser", handler, arg2, "userid", userid, "pushindex", pushindex, "code", code,
				"cattlepen", json("company", c.getCompany(), "name", c.getName(), "phone", c.getPhone(),
						"address", c.getAddress(), "provId", c.getProvId(), "cityId", c.getCityId(),
						"areaId", c.getAreaId(), "provname", c.getProvname(), "cityname", c.getCityname(),
						"areaname", c.getAreaname(), "bank", c.getBank(), "account", c.getAccount(),
						"accname", c.getAccname(), "bankExt", c.getBankExt()));
	}

	public static void newToSell(String userid, String pushindex, String code, CattlePen cattlepen, Handler handler,
			int arg2) {
		CattlePen c = cattlepen;
		// Nests only the 9 contact and region fields of cattlepen; company and the bank fields are
		// not sent.
		post("market/newToSell", handler, arg2, "userid", userid, "pushindex", pushindex, "code", code,
				"cattlepen", json("name", c.getName(), "phone", c.getPhone(), "address", c.getAddress(),
						"provId", c.getProvId(), "cityId", c.getCityId(), "areaId", c.getAreaId(),
						"provname", c.getProvname(), "cityname", c.getCityname(), "areaname", c.getAreaname()));
	}

	public static void getToSellList(String userid, String pushindex, String code, Handler handler, int arg2) {
		post("market/getToSellList", handler, arg2, "userid", userid, "pushindex", pushindex, "code", code);
	}

	public static void getToSellDetail(String userid, String pushindex, String code, String toSellId,
			Handler handler, int arg2) {
		// Same keys as getToSellList plus toSellId, which picks a single entry.
		post("market/getToSellDetail", handler, arg2, "userid", userid, "pushindex", pushindex, "code", code,
				"toSellId", toSellId);
	}
}
