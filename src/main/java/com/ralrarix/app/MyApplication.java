/*
 * Sets up process-wide services when the app starts and holds static fields that any screen can
 * read or overwrite. onCreate initialises the Baidu map SDK, a shared Volley queue, the screen
 * size, the registration lists, the version name, the Umeng channel from manifest metadata and the
 * push agent. The activities shown in this program store themselves in these fields:
 * MyOrderActivity fills mMyOrderActivity and OrderActivity fills orderActivity. Each of them sets
 * its own field back to null on destroy.
 */
package com.ralrarix.app;

import android.app.Activity;
import android.app.Application;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.util.DisplayMetrics;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;
import com.baidu.mapapi.SDKInitializer;
import com.ralrarix.app.fragment.OrderListFragment;
import com.ralrarix.app.util.NetworkReceiverImpl;
import com.ralrarix.app.util.StringUtil;
import com.umeng.message.PushAgent;

import java.util.ArrayList;

public class MyApplication extends Application{
	public static HomeTabHostAcitivity home;
	//网络状态
	public static int isnetwork=1;
	//版本信息
	public static TextView update_anim_text;
	public static RelativeLayout check_update_layout;
	public static ProgressBar listview_foot_progress;
	//平台
	public static String phone= "android";
	public static String  sdkVersion = android.os.Build.VERSION.RELEASE;//设备系统版本
	public static String  company = android.os.Build.MANUFACTURER;//获取手机厂商
	public static String  model = android.os.Build.MODEL;// 手机型号
	/**
	 * Null until onCreate creates it, like the two activity lists below, so reads before
	 * application start-up would fail.
	 */
	public static ArrayList<NetworkReceiverImpl> listlayout;
	//存当前Activity，以便消失
	public static ArrayList<Activity> listactivity;
	//存当前Activity，以便消失
	public static ArrayList<Activity> listactivity2;
	/**
	 * One Volley queue for the whole process, built in onCreate from the application context.
	 */
	public static RequestQueue mQueue;

	public static String remitIdentifyCode;
	
	public static int sendRed;
	
	
	//分享链接
	public static String shareh5;
	//微信appid,secret，qq appID,qqkey
	public static String wxappId="YOUR_WX_APP_ID",wxappSecret="YOUR_WX_APP_SECRET",qqappId="YOUR_QQ_APP_ID",qqappKey="YOUR_QQ_APP_KEY";
	//当前版本号
	public static String cur_version;
	//友盟渠道
	public static String installchannel;
	//推送服务
	public static PushAgent mPushAgent;
	
	//支付方式Activity
	public static Activity payMoneyActivity;
	
	//我的订单页面
	public static MyOrderActivity mMyOrderActivity;
	//待付款Fragment
	public static OrderListFragment mOrderListFragments1;
	//待收货Fragment
	public static OrderListFragment mOrderListFragments2;
	//已完成Fragment 
	public static OrderListFragment mOrderListFragments3;
	//退货Fragment
	public static OrderListFragment mOrderListFragments4;
	
		public static Bitmap bmp;

		public static String orderid;

	
	//订单详情
	public static OrderDetilsActivity mOrderDetilsActivity;
	public static OrderActivity orderActivity;
	
	public void onCreate() {
		super.onCreate();
		SDKInitializer.initialize(this);
      	 mQueue= Volley.newRequestQueue(this);
      	 DisplayMetrics dm = this.getResources().getDisplayMetrics();
      	 // Raw pixel sizes of the current display, with no density scaling.
      	 width = dm.widthPixels;
		height = dm.heightPixels;
		 
		System.out.println("项目启动");
		listlayout=new ArrayList<NetworkReceiverImpl>();
		listactivity=new ArrayList<Activity>();
		listactivity2=new ArrayList<Activity>();
		// The return value is not kept here.
		StringUtil.isNetworkConnected(this);
		try {
			// If the package lookup fails, cur_version stays null.
			cur_version=StringUtil.getVersionName(this);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		// 获取友盟渠道商code
		String packageName = this.getApplicationContext().getPackageName();
		try {
			ApplicationInfo appInfo = this.getPackageManager()
					.getApplicationInfo(packageName,
							PackageManager.GET_META_DATA);
			// installchannel stays null when the manifest has no metadata or no UMENG_CHANNEL
			// entry.
			if (appInfo.metaData != null) {
				installchannel = appInfo.metaData.getString("UMENG_CHANNEL");
			}
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		mPushAgent = PushAgent.getInstance(this);
	}
	public static int width,height;

	

	
}
