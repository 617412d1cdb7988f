package com.ralrarix.app.util;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.OvalShape;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.text.TextUtils;
import android.util.Base64;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.google.gson.Gson;
import com.ralrarix.app.MyApplication;
import com.umeng.socialize.controller.UMServiceFactory;
import com.umeng.socialize.controller.UMSocialService;
import com.umeng.socialize.media.QQShareContent;
import com.umeng.socialize.media.QZoneShareContent;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.sso.QZoneSsoHandler;
import com.umeng.socialize.sso.UMQQSsoHandler;
import com.umeng.socialize.weixin.controller.UMWXHandler;
import com.umeng.socialize.weixin.media.CircleShareContent;
import com.umeng.socialize.weixin.media.WeiXinShareContent;

import java.io.ByteArrayOutputStream;
import java.math.BigDecimal;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class StringUtil {
	/** 支付宝商户号与收款账号 (set for a real merchant account). */
	public static String ALIPAY_PARTNER = "YOUR_ALIPAY_PARTNER_ID", ALIPAY_SELLER = "YOUR_ALIPAY_SELLER_ID";
	private static long lastClickTime;

	/** Whole calendar days from fDate to oDate (0 on the same day). */
	public static int daysOfTwo(Date fDate, Date oDate) {
		// rounded, so a daylight-saving day still counts as one
		return (int) Math.round((midnight(oDate) - midnight(fDate)) / 86400000.0);
	}

	private static long midnight(Date date) {
		Calendar c = Calendar.getInstance();
		c.setTime(date);
		c.set(Calendar.HOUR_OF_DAY, 0);
		c.set(Calendar.MINUTE, 0);
		c.set(Calendar.SECOND, 0);
		c.set(Calendar.MILLISECOND, 0);
		return c.getTimeInMillis();
	}

	public static int dip2px(Context context, int dp) {
		return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
	}

	public static int sp2px(Context context, int sp) {
		return (int) (sp * context.getResources().getDisplayMetrics().scaledDensity + 0.5f);
	}

	/** Gson parse; lenient, so the unquoted text of FiltrateSelect.toString() reads back too. */
	public static <T> T fromJson(String json, Class<T> cls) {
		return new Gson().fromJson(json, cls);
	}

	/** Undoes the "/" → "!&" escape Filtrates2Activity applies before fromJson. */
	public static String Stringchange(String s) {
		return s.replaceAll("!&", "/");
	}

	/** The last path segment of a URL: "http://h/a/b.jpg" → "b.jpg". */
	public static String getFileName(String url) {
		return url.substring(url.lastIndexOf('/') + 1);
	}

	/** 支付宝订单信息 (mobile.securitypay.pay), to be signed with Rsa.sign. */
	public static String getOrderInfo(String outTradeNo, String subject, String price) {
		return "partner=\"" + ALIPAY_PARTNER + "\"&seller_id=\"" + ALIPAY_SELLER + "\"&out_trade_no=\"" + outTradeNo
				+ "\"&subject=\"" + subject + "\"&body=\"" + subject + "\"&total_fee=\"" + price + "\"&notify_url=\""
				+ ConnUtil.NOTIFY_URL + "\"&service=\"mobile.securitypay.pay\"&payment_type=\"1\"&_input_charset=\"utf-8\""
				+ "&it_b_pay=\"30m\"";
	}

	public static int getSystemVersion() {
		return Build.VERSION.SDK_INT;
	}

	public static String getVersionName(Context context) throws PackageManager.NameNotFoundException {
		return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
	}

	/** Share panel content (QQ, QZone, WeChat, Moments) for one page. */
	public static UMSocialService initShare(Activity activity, String title, String content, String pic, String url) {
		UMSocialService controller = UMServiceFactory.getUMSocialService("com.umeng.share");
		UMImage image = new UMImage(activity, pic);
		new UMQQSsoHandler(activity, MyApplication.qqappId, MyApplication.qqappKey).addToSocialSDK();
		new QZoneSsoHandler(activity, MyApplication.qqappId, MyApplication.qqappKey).addToSocialSDK();
		new UMWXHandler(activity, MyApplication.wxappId, MyApplication.wxappSecret).addToSocialSDK();
		UMWXHandler circle = new UMWXHandler(activity, MyApplication.wxappId, MyApplication.wxappSecret);
		circle.setToCircle(true);
		circle.addToSocialSDK();
		QQShareContent qq = new QQShareContent();
		qq.setTitle(title);
		qq.setShareContent(content);
		qq.setShareImage(image);
		qq.setTargetUrl(url);
		controller.setShareMedia(qq);
		QZoneShareContent qzone = new QZoneShareContent();
		qzone.setTitle(title);
		qzone.setShareContent(content);
		qzone.setShareImage(image);
		qzone.setTargetUrl(url);
		controller.setShareMedia(qzone);
		WeiXinShareContent weixin = new WeiXinShareContent();
		weixin.setTitle(title);
		weixin.setShareContent(content);
		weixin.setShareImage(image);
		weixin.setTargetUrl(url);
		controller.setShareMedia(weixin);
		CircleShareContent moments = new CircleShareContent();
		moments.setTitle(title);
		moments.setShareContent(content);
		moments.setShareImage(image);
		moments.setTargetUrl(url);
		controller.setShareMedia(moments);
		return controller;
	}

	/** True for a second click within 500 ms of the last one. */
	public static boolean isFastDoubleClick() {
		long now = System.currentTimeMillis();
		boolean fast = now - lastClickTime < 500;
		lastClickTime = now;
		return fast;
	}

	/** Every login type but "blqp" (logged out) is a signed-in user: lqp, klqp, qq, sina, weixin. */
	public static boolean islogin(String logintype) {
		return !TextUtils.isEmpty(logintype) && !"blqp".equals(logintype);
	}

	/** Stores the state in MyApplication.isnetwork: 1 connected, 0 not. */
	public static void isNetworkConnected(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
		MyApplication.isnetwork = info != null && info.isConnected() ? 1 : 0;
	}

	/** True for null, blank or "null". */
	public static boolean isNulls(String s) {
		return s == null || s.trim().length() == 0 || "null".equals(s.trim());
	}

	/** The three amounts added up, with two decimals. */
	public static String priceToString(String total, String cowpentotal, String cowtotal) {
		return new BigDecimal(total).add(new BigDecimal(cowpentotal)).add(new BigDecimal(cowtotal))
				.setScale(2, BigDecimal.ROUND_HALF_UP).toString();
	}

	/** The photo as base64 JPEG text, as the upload requests carry it. */
	public static String sendPhoto(Bitmap bitmap) {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		bitmap.compress(Bitmap.CompressFormat.JPEG, 80, out);
		return Base64.encodeToString(out.toByteArray(), Base64.NO_WRAP);
	}

	/**
	 * 加入购物车动画: a dot flies from startLocation (window coordinates) to the cart icon and is
	 * removed when it lands.
	 */
	public static void setAnim(int[] startLocation, View shopcar, Window window, Context context) {
		final ViewGroup root = (ViewGroup) window.getDecorView();
		final ImageView ball = new ImageView(context);
		ShapeDrawable dot = new ShapeDrawable(new OvalShape());
		dot.getPaint().setColor(0xFFFF4400);
		ball.setImageDrawable(dot);
		int size = dip2px(context, 16);
		FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(size, size);
		lp.leftMargin = startLocation[0];
		lp.topMargin = startLocation[1];
		root.addView(ball, lp);
		int[] end = new int[2];
		shopcar.getLocationInWindow(end);
		TranslateAnimation anim = new TranslateAnimation(0, end[0] + shopcar.getWidth() / 2 - size / 2 - startLocation[0],
				0, end[1] + shopcar.getHeight() / 2 - size / 2 - startLocation[1]);
		anim.setInterpolator(new AccelerateInterpolator());
		anim.setDuration(600);
		anim.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}

			@Override
			public void onAnimationEnd(Animation animation) {
				ball.post(new Runnable() {
					@Override
					public void run() {
						root.removeView(ball);
					}
				});
			}
		});
		ball.startAnimation(anim);
	}

	/** "yyyy-MM-dd HH:mm:ss": today's messages show the time "HH:mm", older ones the date. */
	public static String setDivideTime(String time) {
		if (time == null || time.length() < 16) {
			return time;
		}
		String today = new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(new Date());
		return time.startsWith(today) ? time.substring(11, 16) : time.substring(0, 10);
	}

	/** "yyyy-MM-dd" → "yyyy年MM月dd日"; other text stays as it is. */
	public static String setDivideTime2(String date) {
		try {
			Date d = new SimpleDateFormat("yyyy-MM-dd", Locale.US).parse(date);
			return new SimpleDateFormat("yyyy年MM月dd日", Locale.US).format(d);
		} catch (ParseException e) {
			return date;
		}
	}

	/** Cart badge text: the count, or "99+" above 99. */
	public static String setShopCartCount(String count) {
		try {
			return Integer.parseInt(count.trim()) > 99 ? "99+" : count.trim();
		} catch (NumberFormatException e) {
			return count;
		}
	}

	/** True when price reaches minPrice (a coupon's lower limit). */
	public static boolean StringcompareTo(String price, String minPrice) {
		return new BigDecimal(price).compareTo(new BigDecimal(minPrice)) >= 0;
	}

	/** 全角转半角: full-width characters and the ideographic space become their ASCII forms. */
	public static String ToDBC(String input) {
		char[] c = input.toCharArray();
		for (int i = 0; i < c.length; i++) {
			if (c[i] == '\u3000') {
				c[i] = ' ';
			} else if (c[i] > '\uFF00' && c[i] < '\uFF5F') {
				c[i] = (char) (c[i] - 0xFEE0);
			}
		}
		return new String(c);
	}
}
