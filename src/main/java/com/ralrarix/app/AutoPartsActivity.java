/*
 * Runs the auto-parts home screen. Each resume sends the home request through ConnUtil.getMain,
 * and MessageHandler on the main looper receives the reply, caches the data object in the "login"
 * preferences and passes it to AnalysisAuto. AnalysisAuto rebuilds the recommended goods list, the
 * banner pager with its dots, and the function, marketing and recommended-car image slots. When
 * the request fails or its status is not 1, the cached copy is parsed instead. The same reply may
 * open a timed sale dialog and then the update dialog, whose confirm button downloads an APK on a
 * worker thread, reports progress through mHandler in a notification, and installs it only if its
 * package name and signatures match this app. Sign-in, login and phone binding run through request
 * codes 200 and 300 and the "loginmsg" preference flag.
 */
package com.ralrarix.app;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnKeyListener;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.text.Html;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.RemoteViews;
import android.widget.TextView;
import android.widget.Toast;

import com.ralrarix.app.adapter.AdvAdapter;
import com.ralrarix.app.adapter.CowBigRecommendAdapter;
import com.ralrarix.app.bean.ADBean;
import com.ralrarix.app.bean.CowBigRecommend;
import com.ralrarix.app.bean.MenuBan;
import com.ralrarix.app.dao.manage.MainManager;
import com.ralrarix.app.dao.manage.OtherInfoManager;
import com.ralrarix.app.dao.manage.PushidManager;
import com.ralrarix.app.dao.manage.ShoppingCartSupport;
import com.ralrarix.app.dao.manage.UserInfoManager;
import com.ralrarix.app.other.ProgressDialogs;
import com.ralrarix.app.util.Axis;
import com.ralrarix.app.util.BitmapManager;
import com.ralrarix.app.util.ConnUtil;
import com.ralrarix.app.util.Const;
import com.ralrarix.app.util.NetworkReceiverImpl;
import com.ralrarix.app.util.StringUtil;
import com.ralrarix.app.util.Utils;
import com.ralrarix.app.util.Utils.OnLoadImageListener;
import com.ralrarix.app.view.AutoScrollViewPager;
import com.ralrarix.app.view.BindingPhoneDialog;
import com.ralrarix.app.view.MotorcycleTypeGuideDialog;
import com.ralrarix.app.view.MyCustomDialog;
import com.ralrarix.app.view.MyCustomDialog.OnCustomDialogListener;
import com.ralrarix.app.view.MyItemListView;
import com.ralrarix.app.view.PullToRefreshLayout;
import com.ralrarix.app.view.PullToRefreshLayout.OnRefreshListener;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 首页（汽配）
 */
public class AutoPartsActivity extends FragmentActivity implements
		NetworkReceiverImpl {
	/**
	 * Banner entries built by AnalysisAuto, at most five. Its size decides whether onPageSelected
	 * moves the dots and whether the touch listener restarts auto-scroll. It is refilled in place
	 * with clear(), so the object handed to each pager adapter is always this same list.
	 */
	private List<ADBean> list = null;
	/** 小点图片 */
	private List<ImageView> points = null;
	/**广告位自动轮播*/
	private AutoScrollViewPager view_pager = null;
	/** 圆点组 */
	private LinearLayout group;

	private AdvAdapter advadapter;

	/** 索引下标 */
	private int index;
	/** 定时器控制 */
	private int interval = 4000;

	/** 推荐商品 */
	private MyItemListView recommend_goods;
	/**
	 * Recommended goods parsed from the "recommend" array. The list is cleared and refilled on
	 * every AnalysisAuto call, then wrapped in a new CowBigRecommendAdapter.
	 */
	private ArrayList<CowBigRecommend> cowbig_recommend;
	/** 刷新时间的格式 */
	private SimpleDateFormat mDateFormat = new SimpleDateFormat("MM-dd HH:mm");
	//位图管理
	private BitmapManager bmpManager;
	/**
	 * Receives replies to the home request, tagged arg2 100, and to the sign-in request, tagged
	 * arg2 200. ConnUtil is given it as the reply target.
	 */
	private MessageHandler messageHandler;
	//购物车缓存
	private ShoppingCartSupport cartsupport;

	//下载进度
	int handmsg = 1;
	/**
	 * A pull-to-refresh request sets this to 1, so the next home reply calls refreshFinish and
	 * resets it to 0. A reply triggered by onResume or Refresh(int) therefore does not finish a
	 * refresh that never started.
	 */
	int Refresh = 0;
	/**
	 * The home reply shows fail_layout and hides autoparts_layout when the transfer fails (arg1
	 * not 1), and does the reverse on success.
	 */
	private LinearLayout fail_layout;
	private LinearLayout autoparts_layout;
	//签到
	private LinearLayout sign;
	private ImageView functionimage_2;
	private ImageView functionimage_3;
	//电话联系
	private ImageView phone_image;
	//功能块image
	private ImageView functionimage[] = new ImageView[1];
	//营销块image
	private ImageView menuimage[] = new ImageView[4];
	//推荐车型块image
	private ImageView recomCarimage[] = new ImageView[4];
	
	private LinearLayout motorcycleType_layout;
	private LinearLayout search_layout;
	//购物车
	private LinearLayout cart_layout;
	//购物车角标
	private TextView cart_count;
	private LinearLayout settingn_network_layout;
	private LinearLayout settingn_etwork;
	private LinearLayout loading_layout;
	private PullToRefreshLayout refresh_view;
	/**
	 * Forced-update switch taken from the home reply. A value of 1, together with forceversion,
	 * makes the update dialog non-cancelable in udpateDig.
	 */
	private int force;
	/**
	 * Version text from the home reply. udpateDig strips its dots and compares the rest as an
	 * integer with the running version.
	 */
	private String forceversion;
	//活动弹层是否需要再次显示
	private boolean flag;

	/**
	 * Builds the handler and the views. The home request is not sent here but from onResume, which
	 * always follows onCreate, so initView has filled every field that MessageHandler touches
	 * before the first reply can arrive.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.autoparts_activity);
		// The handler is bound to the main looper, so replies delivered through it run
		// handleMessage on the UI thread and may change views.
		Looper looper = Looper.getMainLooper();
		messageHandler = new MessageHandler(looper);
		bmpManager=new BitmapManager(R.drawable.blquan);
		
		cartsupport=new ShoppingCartSupport(this);//购物车缓存
		
		initView();
		// Registers this activity in the application-wide list; exit() later replaces that list
		// with an empty one.
		MyApplication.listlayout.add(this);
		
		view_pager.setSlideBorderMode(1);//锁定广告滑动
		// 广告位滑动点击
		view_pager.setOnTouchListener(new OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// ViewPager的上级(LinearLayout)不进入触摸事件处理
                v.getParent().requestDisallowInterceptTouchEvent(true);  
                // Until the finger lifts, the parent may not intercept, so the surrounding
                // pull-to-refresh layout cannot take horizontal swipes from the pager. ACTION_UP
                // clears the flag again.
                switch (event.getAction())  
                {  
                case MotionEvent.ACTION_DOWN:  
                	// Auto-scroll stops on touch down so the page does not move under the finger.
                	view_pager.stopAutoScroll();
                    break;  
                case MotionEvent.ACTION_MOVE:
                	// With one banner or none, auto-scroll is not started here, which matches
                	// AnalysisAuto, where it starts only for more than one entry.
                	if(list.size()>1){  
                     view_pager.startAutoScroll();
                	}
                    break;  
                case MotionEvent.ACTION_UP:
                
                	if(list.size()>1){  
                	view_pager.startAutoScroll();
	                }
                	v.getParent().requestDisallowInterceptTouchEvent(false);  
                    break;  
                }  
				// Returning false leaves the event unconsumed, so the pager still handles the
				// swipe itself.
				return false;
			}
		});
		//推荐商品
		recommend_goods.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int position,
					long arg3) {
				CowBigRecommend cow=(CowBigRecommend) arg0.getItemAtPosition(position);
				// The analytics event is sent for every click, before the type is checked.
				MobclickAgent.onEvent(AutoPartsActivity.this, "main_recommend");
				// Type 1 opens goods details and type 4 opens a gift package, both with
				// discountType 1. A recommendation of any other type logs the click but opens
				// nothing.
				if(cow.getType()==1){
					//一般商品点击触发
					Intent intent=new Intent(AutoPartsActivity.this,GoodsDetilsActivity.class);
					intent.putExtra("goodsid", cow.getId());
					intent.putExtra("discountType", 1);
					startActivity(intent);
				}else if(cow.getType()==4){
					//礼包商品点击触发
					Intent intent=new Intent(AutoPartsActivity.this,GiftActivity.class);
					intent.putExtra("type", 1);
					intent.putExtra("id", cow.getId());
					intent.putExtra("discountType", 1);
					startActivity(intent);
				}
			}
		});
	}
	
	/**
	 * Notification objects for the download progress. initDownloadViews and startDownload create
	 * them, and mHandler updates them from progress messages.
	 */
	private NotificationManager nm=null;
	private Notification nn = null;
	private RemoteViews view=null;
	/**
	 * Looks up every view and wires one onAllClickListener to each clickable view. It also creates
	 * the banner and recommendation lists that AnalysisAuto later fills and the touch listener
	 * reads.
	 */
	public void initView() {
		// The lists are created empty here, so later calls to clear() and size() always have an
		// object to work on.
		list = new ArrayList<ADBean>();
		cowbig_recommend=new ArrayList<CowBigRecommend>();
		//购物车
		cart_layout=(LinearLayout) findViewById(R.id.cart_layout);
		cart_count=(TextView) findViewById(R.id.cart_count);
		//车型筛选
		motorcycleType_layout=(LinearLayout) findViewById(R.id.motorcycleType_layout);
		//签到
		sign=(LinearLayout) findViewById(R.id.sign);
		//搜索
		search_layout=(LinearLayout) findViewById(R.id.search_layout);

		loading_layout=(LinearLayout) findViewById(R.id.loading_layout);
		refresh_view=(PullToRefreshLayout) findViewById(R.id.refresh_view);
		phone_image=(ImageView) findViewById(R.id.phone_image);
		settingn_etwork=(LinearLayout) findViewById(R.id.settingn_etwork);
		settingn_network_layout=(LinearLayout) findViewById(R.id.settingn_network_layout);
		fail_layout=(LinearLayout) findViewById(R.id.fail_layout);
		autoparts_layout=(LinearLayout) findViewById(R.id.autoparts_layout);
		
		view_pager = (AutoScrollViewPager) findViewById(R.id.view_pager);
		group = (LinearLayout) findViewById(R.id.group);
		functionimage_2 = (ImageView) findViewById(R.id.functionimage_2);
		functionimage_3 = (ImageView) findViewById(R.id.functionimage_3);
		recommend_goods = (MyItemListView) findViewById(R.id.recommend_goods);
		// Making the list unfocusable keeps it from taking focus when its adapter is set inside
		// the scrolling page.
		recommend_goods.setFocusable(false);  
		recommend_goods.setFocusableInTouchMode(false);
		
		//功能块image
		functionimage[0] = (ImageView) findViewById(R.id.functionimage_1);
		
		//营销块image
		menuimage[0] = (ImageView) findViewById(R.id.menuimage_1);
		menuimage[1] = (ImageView) findViewById(R.id.menuimage_2);
		menuimage[2] = (ImageView) findViewById(R.id.menuimage_3);
		menuimage[3] = (ImageView) findViewById(R.id.menuimage_4);
		
		//推荐车型image
		recomCarimage[0] = (ImageView) findViewById(R.id.recomCarimage_1);
		recomCarimage[1] = (ImageView) findViewById(R.id.recomCarimage_2);
		recomCarimage[2] = (ImageView) findViewById(R.id.recomCarimage_3);
		recomCarimage[3] = (ImageView) findViewById(R.id.recomCarimage_4);
		
		// Each view gets its own listener instance, but onAllClickListener dispatches only on the
		// view id, so every instance behaves the same.
		cart_layout.setOnClickListener(new onAllClickListener());
		motorcycleType_layout.setOnClickListener(new onAllClickListener());
		sign.setOnClickListener(new onAllClickListener());
		search_layout.setOnClickListener(new onAllClickListener());
		settingn_etwork.setOnClickListener(new onAllClickListener());
		functionimage_2.setOnClickListener(new onAllClickListener());
		functionimage_3.setOnClickListener(new onAllClickListener());
		phone_image.setOnClickListener(new onAllClickListener());
		
		//网络加载
		loading_layout.setVisibility(View.VISIBLE);
		refresh_view.setOnRefreshListener(new MyListener());
		
		// The guide dialog is shown on every creation of this activity for as long as the stored
		// vehicle type is 0.
		if(OtherInfoManager.getInstance(this).getVehicle_Type()==0){
			MotorcycleTypeGuideDialog motorecycledialog=new MotorcycleTypeGuideDialog(this) {
			};
			motorecycledialog.show();
		}
	}

	/**
	 * Keeps the banner dots in step with the pager. AnalysisAuto sets a new instance each time it
	 * parses banners.
	 */
	public class MyOnPageChangeListener implements ViewPager.OnPageChangeListener{

		@Override
		public void onPageScrollStateChanged(int arg0) {
			
		}

		@Override
		public void onPageScrolled(int position, float positionOffset,
				int positionOffsetPixels) {
			
			
		}

		@Override
		public void onPageSelected(int position) {
			// With one banner there are no dots, so nothing changes. Otherwise every dot is reset
			// and the page position is folded onto a dot with modulo. For example, with 3 dots,
			// position 1501 lights dot 1.
			if (list.size() > 1) {
				index = position;
				// 重置所有点的背景
				for (int i = 0; i < group.getChildCount(); i++) {
					if (points.get(i) != null) {
						points.get(i).setBackgroundResource(
								R.drawable.banner_icon);
					}
				}
				// 改变当前点的背景
				points.get(position % group.getChildCount())
						.setBackgroundResource(R.drawable.banner_default_icon);
			}
			
		}
		
	}
	
	/**
	 * Fills the function slots from the parsed module entries. The loop stops at the shorter of
	 * the list and the one-element functionimage array, so extra entries are ignored. When the
	 * list is empty, the slot keeps its earlier image and listener.
	 */
	public void setFunction(ArrayList<MenuBan> functionItem) {
		int FUNCTIONVIEWLENGTH = functionimage.length;
		for (int i = 0; i < functionItem.size()&&i<FUNCTIONVIEWLENGTH; i++) {
			functionimage[i].setAdjustViewBounds(true);
			functionimage[i].setScaleType(ScaleType.FIT_XY);
			bmpManager.loadBitmap(functionItem.get(i).getUrlimage(), functionimage[i]);
			functionimage[i].setOnClickListener(new onFunctionClickListener(functionItem.get(i).getType(), functionItem.get(i).getTag(),functionItem.get(i).getName()));
		}
	}
	
	/**
	 * Fills the four marketing slots from recomKind entries and skips any entry past the fourth.
	 * Each slot gets full width, a height of Axis.scaleX(250,0), and an onMenuClickListener
	 * carrying its 1-based slot number.
	 */
	public void setdefault(ArrayList<MenuBan> lstImageItem) {
	final int MENUVIEW = 4;
	for (int i = 0; i < lstImageItem.size()&&MENUVIEW>=(i+1); i++) {
		menuimage[i].setAdjustViewBounds(true);
		menuimage[i].setScaleType(ScaleType.FIT_XY);
		bmpManager.loadBitmap(lstImageItem.get(i).getUrlimage(), menuimage[i]);
		LayoutParams lay = new LayoutParams(LayoutParams.FILL_PARENT,Axis.scaleX(250,0));
		menuimage[i].setLayoutParams(lay);
		// The slot number passed is i+1, and onMenuClickListener adds one more when logging, so
		// the first slot reports analytics key "2".
		menuimage[i].setOnClickListener(new onMenuClickListener(lstImageItem.get(i).getId(), lstImageItem.get(i).getName(), (i+1)));
		}
	}
	
	//推荐车型image
	public void setMotorcycleType(ArrayList<MenuBan> recomCarItem) {
		// Follows the same pattern as setdefault for the four recommended-car slots. Each slot
		// gets a scaled height of 260, weight 1 so the row is shared equally, and a listener
		// holding the brand id, name and 1-based slot.
		final int RECOMCARVIEW = 4;
		for (int i = 0; i < recomCarItem.size()&&RECOMCARVIEW>=(i+1); i++) {
			recomCarimage[i].setAdjustViewBounds(true);
			recomCarimage[i].setScaleType(ScaleType.FIT_XY);
			bmpManager.loadBitmap(recomCarItem.get(i).getUrlimage(), recomCarimage[i]);			
			LayoutParams lay = new LayoutParams(LayoutParams.FILL_PARENT,Axis.scaleX(260,0));
			lay.weight = 1.0f;
			recomCarimage[i].setLayoutParams(lay);
			recomCarimage[i].setOnClickListener(new onMotorcycleTypeClickListener(recomCarItem.get(i).getId(), recomCarItem.get(i).getName(), (i+1)));
		}
	}

	/**
	 * Stamps the pull-to-refresh label with the current time in mDateFormat. It is called on every
	 * home reply, success or failure.
	 */
	private void setLastUpdateTime() {
		String text = formatDateTime(System.currentTimeMillis());
		refresh_view.setLastUpdatedLabel(text);
	}
	
	private String formatDateTime(long time) {
		// A time of zero gives an empty label rather than the epoch start.
		return (0 == time) ? "" : mDateFormat.format(new Date(time));
	}

	/**
	 * The home request is sent on every resume, so returning from any screen reloads the banners,
	 * sign-in state and cart count. The cart badge is first set at once from locally stored
	 * counts, before the reply arrives.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		
		//重置登录后绑定手机的标志
		SharedPreferences loginmsg=getSharedPreferences("loginmsg",0);
		// Android delivers onActivityResult before onResume. The binding flag set to 1 for request
		// 300 therefore lasts only until this reset in the following onResume.
		if(loginmsg.getInt("loginbsign", 0)==1){
			SharedPreferences.Editor editor=loginmsg.edit();
			editor.putInt("loginbsign",0);
			editor.commit();
		}
		
		ConnUtil.getMain(UserInfoManager.getInstance(this).getUserid(), MainManager.getInstance(this).getPushindex(),PushidManager.getInstance(this).getPushid(),2, messageHandler, 100);
		MobclickAgent.onResume(this);
		// The sign entry is hidden while the stored bsign is 1 and shown otherwise.
		if(MainManager.getInstance(this).getBsing()==1){
			sign.setVisibility(View.GONE);
		}else{
			sign.setVisibility(View.VISIBLE);
		}
		//登陆前购物车
		if(!UserInfoManager.getInstance(this).getbLogin()){
			//本地购物车
			if(cartsupport.getAllShoppingCartCount()>0){
				cart_count.setText(StringUtil.setShopCartCount(cartsupport.getAllShoppingCartCount()+""));
				cart_count.setVisibility(View.VISIBLE);				
			}else{
				cart_count.setVisibility(View.GONE);
			}
		}else{
			if(MainManager.getInstance(this).getCartnum()>0){
				cart_count.setVisibility(View.VISIBLE);				
			}else{
				cart_count.setVisibility(View.GONE);
			}
			cart_count.setText(StringUtil.setShopCartCount(MainManager.getInstance(this).getCartnum()+""));
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Auto-scroll stops while the screen is hidden. After the next resume, AnalysisAuto
		// restarts it once a reply or the cache has been parsed with more than one banner.
		view_pager.stopAutoScroll();
		MobclickAgent.onPause(this);
	}

	//网络重试
	@Override
	public void Refresh(int isnetwork) {
		// The network receiver passes 1 when connectivity returns and any other value when it is
		// lost. A reload is sent only if the loading layout is already gone, that is, after the
		// first home reply has arrived.
		if(isnetwork==1){
			settingn_network_layout.setVisibility(View.GONE);
			if(loading_layout.getVisibility()==View.GONE){
				ConnUtil.getMain(UserInfoManager.getInstance(this).getUserid(), MainManager.getInstance(this).getPushindex(),PushidManager.getInstance(this).getPushid(),2, messageHandler, 100);
			}
		}else{
			settingn_network_layout.setVisibility(View.VISIBLE);
		}
	}
	
	@Override
	protected void onActivityResult(int arg0, int arg1, Intent data) {
		// Request 200 comes from the sign-in screen and 300 from the login screen, both started in
		// this class. Other codes, including 100 from the vehicle-type screen, are not handled
		// here.
		super.onActivityResult(arg0, arg1, data);
		// 签到返回
		if (arg0 == 200 && arg1 == RESULT_OK) {
			// Storing bsign 1 hides the sign entry at once, without waiting for the next home
			// reply.
			MainManager.getInstance(this).setBsing(1);
			if(MainManager.getInstance(this).getBsing()==1){
				sign.setVisibility(View.GONE);
			}else{
				sign.setVisibility(View.VISIBLE);
			}
		}
		if (arg0 == 300 && arg1 == RESULT_OK) {
			//判断绑定手机
			SharedPreferences loginmsg=getSharedPreferences("loginmsg",0);
			SharedPreferences.Editor editor=loginmsg.edit();
			editor.putInt("loginbsign",1);
			editor.commit();
			getBindingPhone();
		}
	}
	//判断手机绑定
	public void getBindingPhone(){
		// The binding dialog appears only when ConnUtil.getLoginType returns true and the stored
		// bound phone is the empty string.
		if(ConnUtil.getLoginType(this)&&UserInfoManager.getInstance(this).getBindPhone().equals("")){
			// anewLogin clears the whole "login" preference file, including the cached
			// "mainString" home data. It then writes back only the login type and a logged-out
			// flag and reopens login with request 300, which returns through onActivityResult to
			// this same check. exitdialog closes the dialog and finishes this activity.
			BindingPhoneDialog bind=new BindingPhoneDialog(this) {
				
				@Override
				public void anewLogin() {
					super.anewLogin();
					//操作shared更新一些数据
					SharedPreferences shared = getSharedPreferences("login", 0);
					SharedPreferences.Editor editor = shared.edit();
					editor.clear();
					editor.putString("logintype", "blqp"); //登录的类型
					editor.putBoolean("bLogin", false);
					editor.commit();
					UserInfoManager.getInstance(AutoPartsActivity.this).setDefaultAddressId("");
					UserInfoManager.getInstance(AutoPartsActivity.this).setDefaultAddressObj(null);
					setResult(RESULT_OK);
					Const.isActivity=1;
					SharedPreferences mSharedPreferences = getSharedPreferences("cattlepenmyapply", Context.MODE_PRIVATE);
					SharedPreferences.Editor editors = mSharedPreferences.edit();
					// The "cattlepenmyapply" preferences are cleared as well, so nothing stored
					// there for the previous login remains.
					editors.clear();
					editors.commit();
					dismiss();
					Intent intent=new Intent(AutoPartsActivity.this, LoginActivity.class);
					startActivityForResult(intent, 300);
				}
				
				@Override
				public void exitdialog() {
					dismiss();
					finish();
					super.exitdialog();
				}
			};
			bind.show();
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Returns false for every key without calling super, so the base class key handling never
		// runs from this method.
		return false;
	}

	/**
	 * Dispatches on arg2, the request tag given to ConnUtil: 100 is the home request and 200 the
	 * sign-in request. An arg1 of 1 means the transfer succeeded and obj holds JSON text, whose
	 * "status" field then says whether the server accepted the request.
	 */
	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	@SuppressLint("HandlerLeak")
	class MessageHandler extends Handler {
		public MessageHandler(Looper looper) {
			super(looper);
		}

		@Override
		public void handleMessage(Message msg) {
			// 首页数据请求的成功或失败
			if (msg.arg2 == 100) {
				// The loading layout is hidden on any home reply, success or failure, which also
				// lets Refresh(int) send new requests from now on.
				loading_layout.setVisibility(View.GONE);
				//刷新回调
				if(Refresh==1){
					Refresh=0;
					refresh_view.refreshFinish(0);
				}
				setLastUpdateTime();
				if (msg.arg1 == 1) {
					fail_layout.setVisibility(View.GONE);
					autoparts_layout.setVisibility(View.VISIBLE);

					try {
						JSONObject mJSONObject = new JSONObject(msg.obj
								.toString());
						if (mJSONObject.optInt("status") == 1) {
							JSONObject data = mJSONObject
									.getJSONObject("data");
							Log.e("data", "data:" + data);
							// The raw data object is saved before parsing, so a later failed or
							// rejected request can fall back to it.
							SharedPreferences shared = getSharedPreferences(
									"login", 0);
							SharedPreferences.Editor editor = shared.edit();
							editor.putString("mainString", data.toString());
							editor.commit();

							// 保存请求状态
							MainManager.getInstance(AutoPartsActivity.this)
									.setBsing(data.optInt("bsign"));
							MainManager.getInstance(AutoPartsActivity.this)
									.setPushindex(data.optString("pushindex"));
							AnalysisAuto(data.toString());

							if (!UserInfoManager.getInstance(
									AutoPartsActivity.this).getbLogin()) {
								// 本地购物车
								if (cartsupport.getAllShoppingCartCount() > 0) {
									cart_count.setText(StringUtil
											.setShopCartCount(cartsupport
													.getAllShoppingCartCount()
													+ ""));
									cart_count.setVisibility(View.VISIBLE);
								} else {
									cart_count.setVisibility(View.GONE);
								}
							} else {
								// The server cart count is used for logged-in users. It is stored
								// so that onResume can show it before the next reply arrives.
								int cartnum = data.optInt("cartnum");
								if (cartnum > 0) {
									cart_count.setVisibility(View.VISIBLE);
								} else {
									cart_count.setVisibility(View.GONE);
								}
								MainManager.getInstance(AutoPartsActivity.this)
										.setCartnum(cartnum);
								cart_count.setText(StringUtil
										.setShopCartCount(cartnum + ""));
							}
							String url = data.optString("url");
							UserInfoManager.getInstance(AutoPartsActivity.this)
									.setUrl(url);
							UserInfoManager.getInstance(AutoPartsActivity.this)
									.setUpdatemsg(data.optString("content"));
							Const.registerURL = data.optString("agreement"); // 用户注册协议URL
							// force and forceversion have to be set before udpateDig runs below,
							// because it reads both.
							force = data.optInt("force");
							forceversion = data.optString("forceversion");
							// When a "sale" object exists, activityDig calls udpateDig itself:
							// after the sale image has loaded, or at once if the sale dialog is
							// not due.
							JSONObject activityData = data.optJSONObject(
									"sale");
							if (activityData != null) {
								// 首页活动弹层
								activityDig(
										activityData,
										data.optInt("update"),
										data.optString("url"),
										data.optString("new")
										);
							} else {
								// 升级版本dialog
								udpateDig(data.optInt("update"),
										data.optString("url"),
										data.optString("new"));
							}
							// A start-to value of 1 is reset to 0 once a home reply has been
							// processed, on both status branches.
							if (OtherInfoManager.getInstance(
									AutoPartsActivity.this).getStartTo() == 1) {
								OtherInfoManager.getInstance(
										AutoPartsActivity.this).setStartTo(0);
							}
							
						} else {
							// For any status other than 1, the cached copy, if present, is parsed
							// so the page still shows content, and an error toast follows.
							SharedPreferences shared = getSharedPreferences(
									"login", 0);
							String jsondata = shared
									.getString("mainString", null);
							if (jsondata != null) {
								AnalysisAuto(jsondata);
							}
							if (OtherInfoManager.getInstance(
									AutoPartsActivity.this).getStartTo() == 1) {
								OtherInfoManager.getInstance(
										AutoPartsActivity.this).setStartTo(0);
							}
							Toast.makeText(AutoPartsActivity.this,
									"网络连接失败，请重试！", Toast.LENGTH_LONG)
									.show();
						}
					} catch (JSONException e) {
						// A reply that is not valid JSON, or that has no "data" object, produces
						// only the toast.
						e.printStackTrace();
						Toast.makeText(AutoPartsActivity.this,
								"网络连接失败，请重试！", Toast.LENGTH_LONG)
								.show();
					}
				} else {
					// On a transfer failure the error layout replaces the content. The cache is
					// still parsed into the hidden content views, which are filled when a later
					// success shows them.
					fail_layout.setVisibility(View.VISIBLE);
					autoparts_layout.setVisibility(View.GONE);

					SharedPreferences shared = getSharedPreferences("login", 0);
					String jsondata = shared.getString("mainString", null);
					if (jsondata != null) {
						AnalysisAuto(jsondata);
					}

					Toast.makeText(AutoPartsActivity.this,
							"网络连接失败，请重试！", Toast.LENGTH_LONG).show();
				}
			}
			if (msg.arg2 == 200) {
				// The loading dialog opened by the sign click is closed first, whatever the
				// outcome.
				if(ProgressDialogs.isShowings()){
					ProgressDialogs.clones();
				}
				if (msg.arg1 == 1) {
					try {
						JSONObject mJSONObject = new JSONObject(msg.obj
								.toString());
						if (mJSONObject.optInt("status") == 1) {
							MobclickAgent.onEvent(AutoPartsActivity.this, "main_sign");
								JSONObject data = mJSONObject
										.getJSONObject("data");
								// On success SignActivity receives the "nfen" value. Its RESULT_OK
								// returns as request 200, which hides the sign entry.
								Intent intent = new Intent(
										AutoPartsActivity.this, SignActivity.class);
								intent.putExtra("nfen", data.getString("nfen"));
								startActivityForResult(intent, 200);
						} else {
							Toast.makeText(AutoPartsActivity.this,
									"网络连接失败，请重试！", Toast.LENGTH_LONG)
									.show();
						}
					} catch (JSONException e) {
						e.printStackTrace();
						Toast.makeText(AutoPartsActivity.this,
								"网络连接失败，请重试！", Toast.LENGTH_LONG)
								.show();
					}
				} else {
					Toast.makeText(AutoPartsActivity.this,
							"网络连接失败，请重试！", Toast.LENGTH_LONG).show();
				}
			}
		}
	}
	
	/**
	 * 解析主推荐数据
	 * @param datas
	 */
	public void AnalysisAuto(String datas) {
		// Parses one home data object in a fixed order: stored state, recommended goods, banners,
		// then the function, marketing and car slots. A missing required array throws
		// JSONException, which stops parsing there and leaves the later sections as they were.
		try {
			JSONObject data = new JSONObject(datas);
				// The data is stored in MainManager first, because the next lines read bsign back
				// from it.
				MainManager.getInstance(AutoPartsActivity.this).setMainMsgAll(data);
				
				if(MainManager.getInstance(AutoPartsActivity.this).getBsing()==1){
					sign.setVisibility(View.GONE);
				}else{
					sign.setVisibility(View.VISIBLE);
				}

				cowbig_recommend.clear();
				//推荐商品
	    		JSONArray recommend=data.getJSONArray("recommend");
	    		for(int i=0;i<recommend.length();i++){
	    			JSONObject rec=recommend.getJSONObject(i);
	    			CowBigRecommend cow=new CowBigRecommend();
	    			cow.setId(rec.optString("id"));
	    			cow.setPic(rec.optString("pic"));
	    			cow.setType(rec.optInt("type"));
	    			cowbig_recommend.add(cow);
	    		}
	    		CowBigRecommendAdapter adapter=new CowBigRecommendAdapter(AutoPartsActivity.this, cowbig_recommend);
	    		recommend_goods.setAdapter(adapter);
	    		
				// The dot row is hidden for zero or one banner. This is judged on the raw array
				// length, before the five-item cap below.
				JSONArray banner = data.getJSONArray("banner");

				/** 如果只有一个点，则不显示点 */
				if (banner.length() <= 1)
					group.setVisibility(View.GONE);
				else
					group.setVisibility(View.VISIBLE);

				points = new LinkedList<ImageView>();
				group.removeAllViews();
				LinearLayout.LayoutParams lp = new LayoutParams(
						ViewGroup.LayoutParams.WRAP_CONTENT,
						ViewGroup.LayoutParams.WRAP_CONTENT);

				// At most five banners are used: 7 entries give 5 pages and 5 dots, while 3
				// entries give 3 of each.
				int length = banner.length() > 5 ? 5:banner.length();

				list.clear();
				for (int i = 0; i < length; i++) {
					JSONObject obj = banner.optJSONObject(i);
					ADBean ad = new ADBean();

					ad.setId(obj.optString("id"));
					ad.setBannerId(obj.optString("bannerId"));
					ad.setLogo(obj.optString("pic"));
					ad.setType(obj.optInt("type"));
					ad.setUrl(obj.optString("h5"));

					list.add(ad);

					// 添加小点
					ImageView point = new ImageView(this);
					// The dot at index % banner.length() gets banner_icon and the others get
					// banner_default_icon. For example, with index 0 and 3 banners, dot 0 gets
					// banner_icon.
					if (i == index % banner.length()) {
						point.setBackgroundResource(R.drawable.banner_icon);
					} else {
						point.setBackgroundResource(R.drawable.banner_default_icon);
					}
					point.setLayoutParams(lp);
					points.add(point);
					group.addView(point);
				}
				//判断是否能自动滚动
				boolean banneris=false;
				if(list.size()>1){
					banneris=true;
				}
				// With no banners the cached data is parsed instead, unless it is the very text
				// being parsed, which stops the recursion after one level. Returning here skips
				// the pager and all three slot sections.
				if(list==null||list.size()==0){
					// 没有广告时改用缓存的首页数据
					SharedPreferences shared = getSharedPreferences("login", 0);
					String jsondata = shared.getString("mainString", null);
					if (jsondata != null && !jsondata.equals(datas)) {
						AnalysisAuto(jsondata);
					}
					return;
				}
				
				if(advadapter==null){
					advadapter=new AdvAdapter(this, list,view_pager,list.size());
				}
				// A new adapter is set on every parse and receives the current banner count.
				view_pager.setAdapter(new AdvAdapter(this, list,view_pager,list.size()));
				view_pager.setOnPageChangeListener(new MyOnPageChangeListener());
				if(banneris==true){
					// Starting at list.size()*500 puts the pager on a multiple of the banner
					// count, which maps to the first banner. With 3 banners the item is 1500, and
					// 1500 % 3 is 0. onPageSelected folds positions back onto dots with the same
					// modulo.
					view_pager.setCurrentItem(list.size()*500);
					view_pager.setInterval(interval);
				}
				if(list.size()>1){  
					view_pager.startAutoScroll();
				}
				
				//功能块
				ArrayList<MenuBan> functionItem = new ArrayList<MenuBan>();
				JSONArray module = data.getJSONArray("module");
				for (int i = 0; i < module.length(); i++) {
					JSONObject obj = module.getJSONObject(i);
					MenuBan map = new MenuBan();
					map.setUrlimage(obj.optString("pic"));
					map.setName(obj.optString("title"));
					map.setType(obj.optInt("type"));
					map.setMemo(obj.optString("subtitle"));
					map.setTag(obj.optString("tag"));
					functionItem.add(map);
				}
				setFunction(functionItem);
				
				//营销块
				ArrayList<MenuBan> recomKindItem = new ArrayList<MenuBan>();
				// Marketing entries carry their id in "kindid", which onMenuClickListener sends to
				// the category screen.
				JSONArray recomKind = data.getJSONArray("recomKind");
				for (int i = 0; i < recomKind.length(); i++) {
					JSONObject obj = recomKind.getJSONObject(i);
					MenuBan map = new MenuBan();
					map.setId(obj.optString("kindid"));
					map.setUrlimage(obj.optString("pic"));
					map.setName(obj.optString("title"));
					map.setType(obj.optInt("type"));
					map.setMemo(obj.optString("subtitle"));
					map.setTag(obj.optString("tag"));
					recomKindItem.add(map);
				}
				setdefault(recomKindItem);
				
				//推荐车型
				ArrayList<MenuBan> recomCarItem = new ArrayList<MenuBan>();
				// Car entries carry "brandid". An id of "0" opens the vehicle-type screen instead
				// of a brand goods list.
				JSONArray recomCar = data.getJSONArray("recomCar");
				for (int i = 0; i < recomCar.length(); i++) {
					JSONObject obj = recomCar.getJSONObject(i);
					MenuBan map = new MenuBan();
					map.setId(obj.optString("brandid"));
					map.setUrlimage(obj.optString("pic"));
					map.setName(obj.optString("title"));
					map.setType(obj.optInt("type"));
					map.setMemo(obj.optString("subtitle"));
					map.setTag(obj.optString("tag"));
					recomCarItem.add(map);
				}
				setMotorcycleType(recomCarItem);

			} catch (JSONException e) {
				e.printStackTrace();
				return;
			}
	}

	/**
	 * Holds the sale dialog so that runnable can dismiss it three seconds after it is shown.
	 */
	private MyCustomDialog dialog;
	/**
	 * Parsed form of the last date the sale dialog was shown. It is kept across calls, so a parse
	 * failure leaves the previous value in place.
	 */
	private Date tempDate;
	/**
	 * Day-only format, so stored show dates carry no time of day.
	 */
	private SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");

	/**
	 * Builds the sale dialog, whose tap opens a screen chosen by type. It is shown only when no
	 * show date is stored, or when StringUtil.daysOfTwo reports at least one day since the stored
	 * date. The image loads first, and only a non-null bitmap shows the dialog, records today's
	 * date and then calls udpateDig. When the dialog is not due, udpateDig is called at once.
	 */
	@SuppressWarnings("deprecation")
	public void activityDig(JSONObject obj,final int update, final String updateUrl, final String version) {
		
		//广告弹层数据
		final String id = obj.optString("id");
		final String bannerid =  obj.optString("bannerId");
		String pic =  obj.optString("pic");
		final String h5 =  obj.optString("h5");
		final String title =  obj.optString("title");
		//type说明 1为商品详情，2为相关文章,3为H5页面,4为礼包详情，7为商品列表页
		final int type =  obj.optInt("type");
		
		dialog = new MyCustomDialog(this,new OnCustomDialogListener() {
			@Override
			public void back() {
				// Sale types other than 1, 2, 3, 4 and 7 open nothing.
				switch (type) {
				case 1:
					Intent intent=new Intent(AutoPartsActivity.this,GoodsDetilsActivity.class);
					intent.putExtra("goodsid", id);
					startActivity(intent);
					break;
				case 2:
					Intent intent2=new Intent(AutoPartsActivity.this,CowCoffeetItemActivity.class);
					intent2.putExtra("id", id);
					startActivity(intent2);
					break;
				case 3:
					Intent intent3=new Intent(AutoPartsActivity.this,PersonalHelpDetailActivity.class);
					intent3.putExtra("id", id);
					intent3.putExtra("name",title);
					intent3.putExtra("url",h5);
					startActivity(intent3);
					break;
				case 4:
					Intent intent4=new Intent(AutoPartsActivity.this,GiftActivity.class);
					intent4.putExtra("type", 1);
					intent4.putExtra("id",id);
					intent4.putExtra("discountType", 1);
					startActivity(intent4);
					break;
				case 7:
					Intent intent7=new Intent(AutoPartsActivity.this,GoodsListActivity.class);
					intent7.putExtra("type", 10);
					intent7.putExtra("bannerid", bannerid);
					startActivity(intent7);
					break;


				default:
					break;
				}
			}
		});
		Date nowdate = new Date();
		String saveDateStr = UserInfoManager.getInstance(this).getNowDate();
		// flag is recomputed only when a date is stored. With an empty stored date, the check
		// below passes through its equals("") test instead.
		if (!TextUtils.isEmpty(saveDateStr)) {
			try {
				tempDate = dateFormat.parse(saveDateStr);
			} catch (ParseException e1) {
				e1.printStackTrace();
			}
			Log.e("", "saveDateStr:" + saveDateStr);
			Log.e("", "tempDate:" + tempDate);
			int tepmDay = StringUtil.daysOfTwo(tempDate, nowdate);
			if (tepmDay >= 1) {
				flag = true;
			} else {
				flag = false;
			}
		}
		if (!TextUtils.isEmpty(pic) && (saveDateStr.equals("") || flag)) {
			try {
				URL picUrl = new URL(pic);
				Utils.onLoadImage(picUrl, new OnLoadImageListener() {
					@Override
					public void OnLoadImage(Bitmap bitmap, String bitmapPath) {
						if (bitmap != null) {
							// 调用自定义的dialog类
							dialog.show();
							dialog.setImageBg(bitmap);
							// The dialog closes itself after 3000 ms through runnable.
							handler.postDelayed(runnable, 3000);
							// Saving the current date here is what holds the dialog back until
							// daysOfTwo reports a new day.
							UserInfoManager.getInstance(AutoPartsActivity.this)
									.setNowDate(dateFormat.format(new Date()));
							udpateDig(update, updateUrl, version);
						}
					}
				});
			} catch (MalformedURLException e1) {
				e1.printStackTrace();
			}

		} else {
			udpateDig(update, updateUrl, version);
		}
	}

	/**
	 * Created during activity construction on the main thread, so runnable runs on the main looper
	 * and may dismiss the dialog.
	 */
	final Handler handler = new Handler();
	/**
	 * Removes any further pending copies of itself, then dismisses the sale dialog if it is still
	 * showing.
	 */
	Runnable runnable = new Runnable() {
		public void run() {
			if (this != null) {
				handler.removeCallbacks(this);
				// 判断该层是否显示，显示则取消掉
				if (dialog != null && dialog.isShowing()) {
					dialog.dismiss();
				}
			}
		}
	};
	// 是否升级标志
	private boolean isUpdate = true;

	/**
	 * A single dialog instance is reused across calls, and its content view is replaced each time.
	 */
	private Dialog updateDialog = null;

	/**
	 * Shows the update prompt when the reply sets update to 1 and the user has not answered it yet
	 * in this activity; either button sets isUpdate to false. The download paths are prepared
	 * first, so confirm can start the download at once.
	 */
	public void udpateDig(int update, String url, String version) {
		if (update == 1 && isUpdate) {
			initDownloadViews(url);
			if (updateDialog == null) {
				updateDialog = new Dialog(AutoPartsActivity.this,
						R.style.dialog_data_style);
			}
			View view = LayoutInflater.from(AutoPartsActivity.this).inflate(
					R.layout.dialog_update, null);
			TextView title = (TextView) view
					.findViewById(R.id.dialogCommonTitle);
			TextView msgs = (TextView) view.findViewById(R.id.updatemsg);
			Button cancel = (Button) view.findViewById(R.id.cancel);
			Button confrim = (Button) view.findViewById(R.id.confrim);

			title.setText("发现新版本——" + version);
			msgs.setText(UserInfoManager.getInstance(this).getUpdatemsg());
			cancel.setText("以后再说");
			confrim.setText("立即更新");
			
			// Versions are compared as integers with their dots removed. Current "2.1.3" gives 213
			// and forceversion "2.2.0" gives 220, so with force 1 the condition 213 <= 220 makes
			// the dialog forced: it cannot be cancelled and has no cancel button.
			int curVersion = Integer.parseInt(MyApplication.cur_version.replace(".", ""));
			int targetVersion = Integer.parseInt(forceversion.replace(".", ""));
			if (force == 1 && curVersion <= targetVersion) {
				updateDialog.setCancelable(false);
				cancel.setVisibility(View.GONE);
				confrim.setBackgroundResource(R.drawable.anniu_xiayibu_bg);
			}

			confrim.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					isUpdate = false;
					// In forced mode the dialog stays open while the download runs.
					if(force != 1)
						updateDialog.dismiss();
					startDownload();
				}
			});
			cancel.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {
					isUpdate = false;
					updateDialog.dismiss();
				}
			});
			updateDialog.setContentView(view);
			if (!updateDialog.isShowing() && !isFinishing())
				updateDialog.show();

			// Every key is consumed and any key press runs exit(), so two presses within two
			// seconds finish the activity, even in forced mode.
			updateDialog.setOnKeyListener(new OnKeyListener() {
				public boolean onKey(DialogInterface arg0, int keyCode,
						KeyEvent event) {
					if (event.getAction() == KeyEvent.ACTION_DOWN) {
						exit();
					}
					return true;
				}
			});

			if(!TextUtils.isEmpty(forceversion)
					&& TextUtils.isEmpty(MyApplication.cur_version)){
			}
		}
	}

	/**
	 * Stores the download URL and the target file path under external storage. It has to run
	 * before startDownload, whose thread reads apkDownloadPath, savePath and saveFileName.
	 */
	public void initDownloadViews(String updateUrl) {
		nm = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
		nn = new Notification();
		apkDownloadPath = updateUrl;
		savePath = Environment.getExternalStorageDirectory().getAbsolutePath()
						+ "/NotificationDemo";
		// 最终要下载的文件
		saveFileName = savePath + "/sopell.apk";
	}

	// 下载过程需要用到到的变量
	private String apkDownloadPath; // 下载地址
	private String savePath; // 存储路径
	private String saveFileName; // 要保存到的文件名(包括绝对路径)

	/**
	 * Latest percentage written by the download thread; it is compared with handmsg after each
	 * read.
	 */
	private int progress; // 下载进度百分比
	/**
	 * Prepares the notification icon and the custom progress layout, then starts mdownApkRunnable
	 * on a new thread. The notification is first posted by mHandler on the first progress message.
	 */
	public void startDownload() {
		ShowToast("开始下载新版本", this);

		nn.icon = R.drawable.ic_launcher;
		view = new RemoteViews(getPackageName(), R.layout.noti_system_update);

		nn.icon = R.drawable.ic_launcher;
		view.setImageViewResource(R.id.update_icon, R.drawable.ic_launcher);

		new Thread(mdownApkRunnable).start();
	}

	// 线程处理
	private Runnable mdownApkRunnable = new Runnable() {
		// Streams the file in reads of up to 1024 bytes. After each read, progress is recomputed;
		// when it is ahead of handmsg, handmsg moves up by exactly one and message 0 is posted.
		// For example, length 204800 and count 102400 give progress 50. A read of zero or less
		// posts message 1 and ends the loop, while an exception is printed and ends the thread
		// without message 1.
		public void run() {
			InputStream ins = null;
			FileOutputStream fos = null;
			try {
				URL url = new URL(apkDownloadPath);
				HttpURLConnection conn = (HttpURLConnection) url
						.openConnection();
				conn.connect();
				int length = conn.getContentLength();
				ins = conn.getInputStream();
				File file = new File(savePath);
				// mkdir creates only this last directory level, directly under the external
				// storage root.
				if (!file.exists())
					file.mkdir();
				String apkFile = saveFileName;
				File ApkFile = new File(apkFile);
				fos = new FileOutputStream(ApkFile);

				int count = 0;
				byte buf[] = new byte[1024];

				while (true) {
					int numread = ins.read(buf);

					count += numread;
					// 更新进度条
					progress = (int) (((float) count / length) * 100);

					if (handmsg < progress) {
						handmsg++;
						mHandler.sendEmptyMessage(0);
					}

					if (numread <= 0) {
						// 下载完成
						mHandler.sendEmptyMessage(1);
						break;
					}
					fos.write(buf, 0, numread);

				}

			} catch (MalformedURLException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			} finally {
				// Both streams are closed here, whether the loop ended normally or through an
				// exception.
				try {
					if (fos != null) {
						fos.close();
					}
					if (ins != null) {
						ins.close();
					}
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	};

	// 更新进度条
	private Handler mHandler = new Handler() {
		// Created during activity construction, so it runs on the main looper. Message 0 redraws
		// notification id 0 with handmsg, and message 1 hands over to installApk.
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				view.setProgressBar(R.id.prog_bar, 100, handmsg, false);
				view.setTextViewText(R.id.content_view_text1, handmsg + "%");
				nn.contentView = view;
				// Reusing id 0 replaces the same notification instead of adding a new one for each
				// percent.
				nm.notify(0, nn);
				super.handleMessage(msg);
				break;
			case 1:
				// 下载完毕后安装 APK
				ShowToast("下载完成", AutoPartsActivity.this);
				installApk();
				break;
			}
		}
	};

	private static void ShowToast(Object msg, Context context) {
		// Concatenating with "" turns any object, including null, into text.
		Toast.makeText(context, "" + msg, Toast.LENGTH_SHORT).show();
	}

	// 下载完成后安装 APK
	private void installApk() {
		// Installation goes ahead only when the file exists and isSignedLikeThisApp accepts it. A
		// rejected file is deleted and the user is asked to download again.
		File apkfile = new File(saveFileName);
		if (!apkfile.exists()) {
			ShowToast("要安装的文件不存在，请检查路径", this);
			return;
		} else if (!isSignedLikeThisApp(apkfile)) {
			apkfile.delete();
			ShowToast("安装包校验失败，请重新下载", this);
			return;
		} else {
			// Opens the system installer on a file URI. NEW_TASK lets it start in its own task.
			Intent i = new Intent(Intent.ACTION_VIEW);
			i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			i.setDataAndType(Uri.parse("file://" + apkfile.toString()),
					"application/vnd.android.package-archive");
			startActivity(i);
		}
	}

	// 安装包须与当前应用同包名、同签名
	private boolean isSignedLikeThisApp(File apk) {
		// Reads the package name and signatures from both the archive and the installed app. The
		// archive is rejected when it cannot be parsed, has no signatures or names a different
		// package. The two signature sets are compared as HashSets, so order does not matter but
		// each side must contain exactly the same signatures.
		PackageManager pm = getPackageManager();
		PackageInfo archive = pm.getPackageArchiveInfo(apk.getAbsolutePath(),
				PackageManager.GET_SIGNATURES);
		if (archive == null || archive.signatures == null
				|| archive.signatures.length == 0
				|| !getPackageName().equals(archive.packageName)) {
			return false;
		}
		try {
			PackageInfo installed = pm.getPackageInfo(getPackageName(),
					PackageManager.GET_SIGNATURES);
			return new HashSet<Signature>(Arrays.asList(installed.signatures))
					.equals(new HashSet<Signature>(Arrays.asList(archive.signatures)));
		} catch (PackageManager.NameNotFoundException e) {
			return false;
		}
	}
	
	@Override
	protected void onDestroy() {
		// After the normal teardown, reflection looks up the support Fragment field
		// mChildFragmentManager and writes null to it on this object. Each of the three caught
		// reflection exceptions is printed and otherwise ignored.
		super.onDestroy();
		try {
	        Field childFragmentManager = Fragment.class.getDeclaredField("mChildFragmentManager");
	 
	        childFragmentManager.setAccessible(true);
	        childFragmentManager.set(this, null);
	 
	    } catch (NoSuchFieldException e) {
	        e.printStackTrace();
	    } catch (IllegalAccessException e) {
	        e.printStackTrace();
	    } catch (IllegalArgumentException e) {
	        e.printStackTrace();
	    }
	}
	
	/**
	 * True during the two seconds after the first exit request.
	 */
	private boolean isExit = false;
	
	/**
	 * The first call sets isExit and shows a toast, and a Timer thread resets the flag after 2000
	 * ms. A second call within that window replaces the three application-level activity lists
	 * with empty ones and finishes this activity.
	 */
	private void exit() {
		if (!isExit) {
			isExit = true;
			Toast.makeText(this, "再按一次退出程序", Toast.LENGTH_SHORT).show();
			// 延迟恢复退出状态
			final Timer timer = new Timer();
			timer.schedule(new TimerTask() {
				@Override
				public void run() {
					isExit = false;
					timer.cancel();
				}
			}, 2000);
		} else {
			//清空保存的界面
			MyApplication.listlayout = new ArrayList<>();
			MyApplication.listactivity = new ArrayList<Activity>();
			MyApplication.listactivity2 = new ArrayList<Activity>();
			finish();
		}
	}
	
	
	/** 首页按钮监听 */
	class onAllClickListener implements OnClickListener {
		@Override
		public void onClick(View arg0) {
			Intent intent = null;
			// Dispatches on the id of the clicked view. Targets that need a login, the help list
			// and sign-in, open LoginActivity with request 300 when logged out, and
			// onActivityResult then runs the phone-binding check.
			switch (arg0.getId()) {
			case R.id.functionimage_2:
				MobclickAgent.onEvent(AutoPartsActivity.this, "main_help");
				intent=new Intent(AutoPartsActivity.this,DemandActivity.class);
				startActivity(intent);
				break;
			case R.id.functionimage_3:
				if(UserInfoManager.getInstance(AutoPartsActivity.this).getbLogin()){
					MobclickAgent.onEvent(AutoPartsActivity.this, "help_list");
					intent=new Intent(AutoPartsActivity.this,CowbigHelpActivity.class);
					startActivity(intent);
				}else{
					intent=new Intent(AutoPartsActivity.this,LoginActivity.class);
					startActivityForResult(intent, 300);
				}
				break;
			case R.id.phone_image:
				// The confirm button of the hotline dialog places the call directly with
				// ACTION_CALL, which Android allows only with the call-phone permission.
				MobclickAgent.onEvent(AutoPartsActivity.this, "telephone");
				// create dialogs
				final Dialog dialog = new Dialog(AutoPartsActivity.this,
						R.style.dialog_data_style);
				View view1 = LayoutInflater.from(AutoPartsActivity.this)
						.inflate(R.layout.dialog_complete, null);
				TextView msgs = (TextView) view1.findViewById(R.id.updatemsg);
				Button cancel = (Button) view1.findViewById(R.id.cancel);
				Button confrim = (Button) view1.findViewById(R.id.confrim);
				confrim.setText("拨号");
				msgs.setText(Html.fromHtml(getString(R.string.hotline)));
				confrim.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						MobclickAgent.onEvent(AutoPartsActivity.this, "telephone_confirm");
						Intent intent = new Intent();
						intent.setAction(Intent.ACTION_CALL);
						intent.setData(Uri.parse("tel:" + getResources().getString(R.string.hotlinenumber)));
						startActivity(intent);
						dialog.dismiss();
					}
				});
				cancel.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View arg0) {
						dialog.dismiss();
					}
				});
				dialog.setContentView(view1);
				dialog.show();
				break;
			case R.id.sign:
				if(UserInfoManager.getInstance(AutoPartsActivity.this).getbLogin()){
					//加载框
					ProgressDialogs.commonDialog(AutoPartsActivity.this);
					// The sign-in reply returns to messageHandler with arg2 200, where the
					// progress dialog is closed.
					ConnUtil.getsign(UserInfoManager.getInstance(AutoPartsActivity.this).getUserid(), 
							MainManager.getInstance(AutoPartsActivity.this).getPushindex(),
							UserInfoManager.getInstance(AutoPartsActivity.this).getUserCode(),messageHandler, 200);
				}else{
					intent=new Intent(AutoPartsActivity.this,LoginActivity.class);
					startActivityForResult(intent, 300);
				}
				break;
			case R.id.motorcycleType_layout:
				MobclickAgent.onEvent(AutoPartsActivity.this, "main_ghost");
				intent=new Intent(AutoPartsActivity.this,MotorcycleTypeImageViewActivity.class);
				intent.putExtra("autostate", 1);
				// onActivityResult does not handle request 100. The home data reloads anyway in
				// the onResume that follows.
				startActivityForResult(intent, 100);
				break;
			case R.id.search_layout:
				MobclickAgent.onEvent(AutoPartsActivity.this, "main_search");
				intent=new Intent(AutoPartsActivity.this,SearchActivity.class);
				intent.putExtra("ismain", true);
				startActivity(intent);
				break;
			case R.id.cart_layout:
				MobclickAgent.onEvent(AutoPartsActivity.this, "main_cart");
				intent=new Intent(AutoPartsActivity.this,ShoppingCartActivity.class);
				startActivity(intent);
				break;
			case R.id.settingn_etwork:
				// API levels above 13 open the general settings screen; older levels open the
				// wireless settings.
				if (Build.VERSION.SDK_INT > 13) {
					startActivity(new Intent(android.provider.Settings.ACTION_SETTINGS));
		        }else{
		        	startActivity(new Intent(android.provider.Settings.ACTION_WIRELESS_SETTINGS));
		        }
				break;
			}
		}
	}
	
	/** 功能块监听 */
	class onFunctionClickListener implements OnClickListener {
		String tag;
		String title;
		int type = 0;

		onFunctionClickListener(int type,String tag,String name) {
			super();
			this.type = type;
			this.tag = tag;
			this.title = name;
		}

		@Override
		public void onClick(View arg0) {
			// The event is logged for every type, but only type 1 opens MainShareActivity.
			Map<String, String> m = new HashMap<String, String>();
			m.put("1", "1");
			MobclickAgent.onEventValue(AutoPartsActivity.this, "main_module", m, 0);
			if (type == 1) {
				//事故件
				Intent intentt = new Intent(AutoPartsActivity.this, MainShareActivity.class);
				intentt.putExtra("title", "事故件");				
				intentt.putExtra("type", 1);
				startActivity(intentt);
			} 
		}
	}

	/**
	 * 营销块监听
	 */
	class onMenuClickListener implements OnClickListener {
		String id;
		String title;
		int index;

		onMenuClickListener(String id, String name, int index) {
			super();
			this.id = id;
			this.title = name;
			this.index = index;
		}

		@Override
		public void onClick(View arg0) {
			Map<String, String> m = new HashMap<String, String>();
			// With the slot number from setdefault, slot 1 logs key "2" and slot 4 logs key "5".
			m.put(String.valueOf(index+1), String.valueOf(index+1));
			MobclickAgent.onEventValue(AutoPartsActivity.this, "main_module", m, 0);
			Intent intents =new Intent(AutoPartsActivity.this,MotorcycleTypeActivity.class);
			intents.putExtra("type", 1);
			intents.putExtra("kindid", id);
			intents.putExtra("kindname", title);
			startActivity(intents);
		}
	}
	
	/**
	 * 推荐车型块监听
	 */
	class onMotorcycleTypeClickListener implements OnClickListener {
		String id;
		String title;
		int index;

		onMotorcycleTypeClickListener(String id, String name, int index) {
			super();
			this.id = id;
			this.title = name;
			this.index = index;
		}

		@Override
		public void onClick(View arg0) {
			Map<String, String> m = new HashMap<String, String>();
			// Logs the slot number exactly as setMotorcycleType passed it, 1 to 4.
			m.put(String.valueOf(index), String.valueOf(index));
			MobclickAgent.onEventValue(AutoPartsActivity.this, "main_brand", m, 0);
			Intent intents = null;
			// Id "0" opens the general vehicle-type screen. Any other id opens the goods list for
			// that brand id and name.
			if(id.equals("0") || null == id){
				intents =new Intent(AutoPartsActivity.this,MotorcycleTypeActivity.class);
				intents.putExtra("type", 1);
			}else{
				intents =new Intent(AutoPartsActivity.this,GoodsListActivity.class);
				intents.putExtra("carid", id);
				intents.putExtra("carbrand",title);
			}
			startActivity(intents);
		}
	}
	
	class MyListener implements OnRefreshListener{
		@Override
		public void onRefresh(final PullToRefreshLayout pullToRefreshLayout) {
			// 下拉刷新操作
			new Handler() {
				@Override
				public void handleMessage(Message msg) {
					// Runs 500 ms after the pull. Refresh=1 tells MessageHandler to end the
					// refresh when the reply arrives, and the request sent is the same home
					// request as in onResume.
					Refresh=1;
					ConnUtil.getMain(UserInfoManager.getInstance(AutoPartsActivity.this).getUserid(), MainManager.getInstance(AutoPartsActivity.this).getPushindex(),PushidManager.getInstance(AutoPartsActivity.this).getPushid(),2, messageHandler, 100);
				}
			}.sendEmptyMessageDelayed(0, 500);
		}
		@Override
		public void onLoadMore(final PullToRefreshLayout pullToRefreshLayout) {
			// 加载操作
			new Handler() {
				// Load-more fetches nothing; after 5000 ms the control is simply told that loading
				// has finished.
				@Override
				public void handleMessage(Message msg) {
					// 通知控件加载完毕
					pullToRefreshLayout.loadmoreFinish(0);
				}
			}.sendEmptyMessageDelayed(0, 5000);
		}
	}
}
