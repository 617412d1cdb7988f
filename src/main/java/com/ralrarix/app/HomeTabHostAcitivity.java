/*
 * Hosts the app's four bottom tabs, each an Activity, and forwards the user to a detail screen
 * from a launch banner or a tapped push message. onCreate reads an optional ADVertBean, starts
 * either the motorcycle image screen or the screen chosen by the bean's type, sets up the Umeng
 * push agent, adds the tabs through init and setIndicator, and after a 300 ms delay wires tab
 * icons and colours in initBottomMenu. onResume reads a pending "selectindex" from shared
 * preferences, maps its push type through PushidManager to a class in classlist, launches it, then
 * resets the index to -1. MessageHandler takes the advert reply on the main looper and caches the
 * splash image and data. Back must be pressed twice within 2 seconds to leave.
 */
package com.ralrarix.app;

import android.app.TabActivity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TabHost;
import android.widget.TabWidget;
import android.widget.TextView;
import android.widget.Toast;

import com.ralrarix.app.bean.ADVertBean;
import com.ralrarix.app.dao.manage.ADVertManager;
import com.ralrarix.app.dao.manage.MainManager;
import com.ralrarix.app.dao.manage.PushidManager;
import com.ralrarix.app.view.SystemScreenInfo;
import com.ralrarix.app.service.MyPushIntentService;
import com.ralrarix.app.util.Axis;
import com.ralrarix.app.util.BitmapManager;
import com.ralrarix.app.util.ConnUtil;
import com.ralrarix.app.util.StringUtil;
import com.ralrarix.app.view.AnimationTabHost;
import com.umeng.analytics.MobclickAgent;
import com.umeng.message.IUmengRegisterCallback;
import com.umeng.message.IUmengUnregisterCallback;
import com.umeng.message.PushAgent;

import java.io.File;
import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

 /**
  * 程序主界面
  */
public class HomeTabHostAcitivity extends TabActivity {
	/**
	 * Static so the push agent and callbacks are shared; mPushAgent is assigned in onCreate before
	 * init registers the callbacks on it.
	 */
	public static PushAgent mPushAgent;
	public static IUmengRegisterCallback mRegisterCallback;
	public static IUmengUnregisterCallback mUnregisterCallback;
	private MessageHandler messageHandler;
	private TabWidget mTabWidget;
	private ADVertBean adVertBean;
	/**
	 * Set in onCreate; getInstance returns null before the first onCreate.
	 */
	private static HomeTabHostAcitivity instance;
	private AnimationTabHost mTabHost;
	/**
	 * Selected tab index; onTabChanged reads it to unhighlight the old tab before onPageSelected
	 * overwrites it.
	 */
	private int currIndex = 0;
	private ImageView[] views;
	private TextView[] texts;
	/**
	 * Analytics event names indexed by tab id 0 to 3, in the order init adds the tabs.
	 */
	private String[] onEvents = {"main_market","main_news","main_oxer","main_info"};
	/**
	 * True only during the 2-second window after the first back press.
	 */
	private boolean isExit = false;
	/**
	 * Indexed by pushindex in onResume, so this order must match the push-type mapping there (type
	 * 1 goes to index 0, up to type 6 at index 5). Names are resolved under the com.ralrarix.app
	 * package.
	 */
	private String []classlist={
			"GoodsDetilsActivity",
			"CowCoffeetItemActivity",
			"WebViewShow",
			"GiftActivity",
			"OrderDetilsActivity",
			"MessageSystemDetilActivity"
	};
	/**
	 * Index into classlist chosen in onResume; -1 means the push targets the home screen and
	 * nothing is launched.
	 */
	private int pushindex;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ConnUtil.settitlebg(this);
		setContentView(2130903177);

		adVertBean = (ADVertBean) getIntent().getSerializableExtra("adVertBean");
		// Bound to the main looper so handleMessage runs on the UI thread, where it shows a toast.
		Looper looper = Looper.getMainLooper(); 
		messageHandler = new MessageHandler(looper);
		instance= this;
		MyApplication.home=this;

		mPushAgent = PushAgent.getInstance(HomeTabHostAcitivity.this);
		if(mPushAgent!=null && mPushAgent.getRegistrationId()!=null)
		new StartActivity.AddAliasTask("ralrarix",mPushAgent.getRegistrationId()).execute();
		
		//友盟推送
		mPushAgent.onAppStart();
		mPushAgent.setDebugMode( true );
		
		
    	Axis.init(); //初始化设置基准坐标数据
    	SystemScreenInfo.getSystemInfo(this);
    	
		// Without a banner the motorcycle image screen opens; with one, its type picks the target,
		// and types not listed, such as 5 or 6, open nothing.
		if(adVertBean==null){  //为空的时候打开车型图片界面
			Intent mIntent = new Intent(HomeTabHostAcitivity.this, MotorcycleTypeImageViewActivity.class);
			startActivity(mIntent);
		}else        //adBean 不为空的时候，根据type的类型，跳转到相应的页面
		{
			switch (adVertBean.getType()) {
			case 1:
				Intent mIntent = new Intent(HomeTabHostAcitivity.this, GoodsDetilsActivity.class);
				mIntent.putExtra("goodsid", adVertBean.getId());
				startActivity(mIntent);
				break;

			case 2:
				Intent CowCoffeetItemIntent = new Intent(HomeTabHostAcitivity.this, CowCoffeetItemActivity.class);
				CowCoffeetItemIntent.putExtra("id", adVertBean.getId());
				startActivity(CowCoffeetItemIntent);
				break;

			case 3:
				Intent PersonalHelpDetailIntent = new Intent(HomeTabHostAcitivity.this, PersonalHelpDetailActivity.class);
				PersonalHelpDetailIntent.putExtra("id", adVertBean.getId());
				PersonalHelpDetailIntent.putExtra("name", adVertBean.getTitle());
				PersonalHelpDetailIntent.putExtra("url", adVertBean.getH5());
				startActivity(PersonalHelpDetailIntent);
				break;

			case 4:
				Intent GiftIntent = new Intent(HomeTabHostAcitivity.this, GiftActivity.class);
				GiftIntent.putExtra("type", 1);
				GiftIntent.putExtra("id", adVertBean.getId());
				GiftIntent.putExtra("discountType", 1);
				startActivity(GiftIntent);
				break;

			// Type 7 passes the banner's adid, not its id, together with list type 10.
			case 7:
				Intent mIntent7 = new Intent(HomeTabHostAcitivity.this, GoodsListActivity.class);
				mIntent7.putExtra("type", 10);
				mIntent7.putExtra("bannerid", adVertBean.getAdid()); //将bannerid传递到商品列表
				startActivity(mIntent7);
				break;

			default:
				break;
			}
		}
		mTabWidget = (TabWidget) findViewById(android.R.id.tabs);
		mTabHost = (AnimationTabHost) findViewById(android.R.id.tabhost);

		// Deferred so that onCreate finishes and init has added the tabs, because initBottomMenu
		// reads the tab widget's children; until it runs, tab changes have no listener.
		new Handler().postDelayed(new Runnable() {
			public void run() {
				initBottomMenu();
			}
		}, 300);

		init();
		
		// Uses the register callback that init creates, so it must come after init().
		mPushAgent.enable(mRegisterCallback);
		PushidManager.getInstance(HomeTabHostAcitivity.this).setPushid(mPushAgent.getRegistrationId());
		mPushAgent.setPushIntentServiceClass(MyPushIntentService.class);
		
	}

	/**
	 * Gives the selected or unselected icon for tabs 0 to 3; any other index yields -1.
	 */
	private int getImageId(int index, boolean isSelect) {
		int result = -1;
		switch (index) {
		case 0:
			if (isSelect)
				result = 2130837606;
			else
				result = 2130837575;
			break;
		case 1:
			if (isSelect)
				result = 2130837608;
			else
				result = 2130837849;
			break;
		case 2:
			if (isSelect)
				result =2130837610;
			else
				result =2130838090;
			break;
		case 3:
			if (isSelect)
				result =2130837607;
			else
				result =2130837833;
			break;
		default:
			break;
		}
		return result;
	}

	/**
	 * All four tabs share the same selected and unselected colour pair; an index outside 0 to 3
	 * yields -1.
	 */
	private int getTextColcor(int index, boolean isSelect) {
		int result = -1;
		switch (index) {
		case 0:
			if (isSelect)
				result=getResources().getColor(2131230778);
			else
				result=getResources().getColor(2131230728);
			break;
		case 1:
			if (isSelect)
				result=getResources().getColor(2131230778);
			else
				result=getResources().getColor(2131230728);
			break;
		case 2:
			if (isSelect)
				result=getResources().getColor(2131230778);
			else
				result=getResources().getColor(2131230728);
			break;
		case 3:
			if (isSelect)
				result=getResources().getColor(2131230778);
			else
				result=getResources().getColor(2131230728);
			break;
		default:
			break;
		}
		return result;
	}

	private void initBottomMenu() {
		// Arrays are sized by the real tab count, so index i matches the tab added with id i.
		int viewCount = mTabWidget.getChildCount();
		views = new ImageView[viewCount];
		texts = new TextView[viewCount];
		for (int i = 0; i < views.length; i++) {
			LinearLayout v = (LinearLayout) mTabWidget.getChildAt(i);
			views[i] = (ImageView) v.findViewById(R.id.imageView);
			texts[i] = (TextView) v.findViewById(R.id.textview);
		}
		mTabHost.setOnTabChangedListener(new TabHost.OnTabChangeListener() {
			@Override
			public void onTabChanged(String tabId) {
				// The tab id is the index string set in setIndicator; switching from tab 0 to 2
				// dims tab 0's icon and text, highlights tab 2, then currIndex becomes 2.
				int tabID = Integer.valueOf(tabId);
				MobclickAgent.onEvent(HomeTabHostAcitivity.this,onEvents[tabID]);
				views[currIndex].setImageResource(getImageId(currIndex, false));
				views[tabID].setImageResource(getImageId(tabID, true));
				texts[currIndex].setTextColor(getTextColcor(currIndex, false));
				texts[tabID].setTextColor(getTextColcor(tabID, true));
				onPageSelected(tabID);
			}
		});
	}

	private void init() {
		// Tab order fixes ids 0 to 3, used by onEvents, getImageId and getTextColcor; the icons
		// passed equal getImageId's selected image for tab 0 and unselected images for the rest.
		setIndicator("牛市", 0, new Intent(this, AutoPartsActivity.class),2130837606);
		setIndicator("牛咖", 1, new Intent(this, CowCoffeetActivity.class),2130837849);
		setIndicator("牛栏", 2, new Intent(this, CattlePenActivity.class),2130838090);
		setIndicator("牛圈", 3, new Intent(this, MySettintActivity.class),2130837833);
		mTabHost.setOpenAnimation(true);
		
		//友盟推送的回调
		mRegisterCallback = new IUmengRegisterCallback(){
			@Override
			public void onRegistered(String registrationId) {
				//onRegistered方法的参数registrationId即是device_token
				Intent intent = new Intent("callback_receiver_action");
				sendBroadcast(intent);
			}
		};
		mPushAgent.setRegisterCallback(mRegisterCallback);
		mUnregisterCallback = new IUmengUnregisterCallback(){
			@Override
			public void onUnregistered(String registrationId) {
				Intent intent = new Intent("callback_receiver_action");
				sendBroadcast(intent);
			}
		};
		mPushAgent.setUnregisterCallback(mUnregisterCallback);
		
		//获取广告数据
		ConnUtil.getAdvert(MainManager.getInstance(this).getPushindex(), messageHandler, 100);

	}

	/**
	 * 添加底部选项卡，tabId作为选项卡的标签
	 */
	private void setIndicator(String ss, int tabId, Intent intent, int image_id) {
		View localView = LayoutInflater.from(mTabHost.getContext()).inflate(
				2130903280, null);
		ImageView mimage = (ImageView) localView.findViewById(R.id.imageView);
		mimage.setImageResource(image_id);
		TextView text = (TextView) localView.findViewById(R.id.textview);
		text.setText(ss);
		// Only tab 0 starts with the selected colour, matching currIndex's start value of 0.
		if (tabId == 0) {
			text.setTextColor(getResources().getColor(2131230778));
		}
		// The tab's tag is its index as text, parsed back to an int in onTabChanged.
		String str = String.valueOf(tabId);
		TabHost.TabSpec localTabSpec = mTabHost.newTabSpec(str).setIndicator(localView)
				.setContent(intent);
		mTabHost.addTab(localTabSpec);
	}

	public void onPageSelected(int index) {
		currIndex = index;
	}
	
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // A repeat count of 0 keeps a held key from counting as the second press.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
        	exit();
        }
        return false;
    }

	public static HomeTabHostAcitivity getInstance() {
		return instance;
	}

	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
		//打开推送消息对应的界面
		SharedPreferences mshare= getSharedPreferences("pushindex",Context.MODE_PRIVATE);  
		// -1 is the default meaning no pending push, so nothing below runs.
		int selectindex = mshare.getInt("selectindex", -1);
		if(selectindex!=-1){
		if(PushidManager.getInstance(HomeTabHostAcitivity.this).getType(selectindex)!=-1){
			
		Intent notifyIntent = new Intent();
		// Push types 1 to 6 map to pushindex 0 to 5 with type-specific extras; type 0 is the home
		// screen and opens nothing.
		if(PushidManager.getInstance(HomeTabHostAcitivity.this).getType(selectindex)==1){//商品
			pushindex=0;
			notifyIntent.putExtra("goodsid", PushidManager.getInstance(HomeTabHostAcitivity.this).getP1(selectindex));
		}else
		if(PushidManager.getInstance(HomeTabHostAcitivity.this).getType(selectindex)==2){//牛咖
			pushindex=1;
			notifyIntent.putExtra("id", PushidManager.getInstance(HomeTabHostAcitivity.this).getP1(selectindex));
		}else
		if(PushidManager.getInstance(HomeTabHostAcitivity.this).getType(selectindex)==3){//h5
			pushindex=2;
			notifyIntent.putExtra("ExtraWebUrl", PushidManager.getInstance(HomeTabHostAcitivity.this).getP1(selectindex));
			notifyIntent.putExtra("ExtraTitle", PushidManager.getInstance(HomeTabHostAcitivity.this).getP2(selectindex));
		}else
		if(PushidManager.getInstance(HomeTabHostAcitivity.this).getType(selectindex)==4){//礼券
			pushindex=3;
			notifyIntent.putExtra("id", PushidManager.getInstance(HomeTabHostAcitivity.this).getP1(selectindex));
		}else
		if(PushidManager.getInstance(HomeTabHostAcitivity.this).getType(selectindex)==5){//订单详情
			pushindex=4;
			notifyIntent.putExtra("orderid", PushidManager.getInstance(HomeTabHostAcitivity.this).getP1(selectindex));
		}else
		if(PushidManager.getInstance(HomeTabHostAcitivity.this).getType(selectindex)==6){//系统消息详情
			pushindex=5;
			notifyIntent.putExtra("msgid", PushidManager.getInstance(HomeTabHostAcitivity.this).getP1(selectindex));
			notifyIntent.putExtra("time", PushidManager.getInstance(HomeTabHostAcitivity.this).getDate(selectindex));
			notifyIntent.putExtra("state", PushidManager.getInstance(HomeTabHostAcitivity.this).getP2(selectindex));
		}else
		if(PushidManager.getInstance(HomeTabHostAcitivity.this).getType(selectindex)==0){//首页
			pushindex=-1;
		}
		if (pushindex!=-1) {
			// The full class name is the package plus the classlist entry, e.g. type 5 gives
			// pushindex 4, which opens com.ralrarix.app.OrderDetilsActivity with extra "orderid".
			ComponentName cn = new ComponentName("com.ralrarix.app", "com.ralrarix.app."+classlist[pushindex]);
			notifyIntent.setAction("android.intent.action.MAIN");
			notifyIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			notifyIntent.setComponent(cn);
		}
		if (pushindex!=-1) {
			this.startActivity(notifyIntent);
		}
		// The handled message is cleared so it is not opened again.
		PushidManager.getInstance(HomeTabHostAcitivity.this).clearmsg(selectindex);//清除成功点击后的消息
		}
		// Resetting to -1 stops the next onResume from reopening the same push.
		SharedPreferences.Editor mEditor = mshare.edit();
		mEditor.putInt("selectindex", -1);
		mEditor.commit();
		}
	}

	
	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	
	private void exit() {
		if (!isExit) {
			isExit = true;
			Toast.makeText(this, "再按一次退出程序", Toast.LENGTH_SHORT).show();
			// After 2000 ms the timer clears the flag and cancels itself, ending its thread.
			final Timer timer = new Timer();
			timer.schedule(new TimerTask() {
				@Override
				public void run() {
					isExit = false;
					timer.cancel();
				}
			}, 2000); // 2秒后重置退出标志
		} else {
			// Second press within the window: replaces MyApplication's shared lists with empty
			// ones, then finishes.
			MyApplication.listlayout=new ArrayList<>();
			MyApplication.listactivity=new ArrayList<>();
			MyApplication.listactivity2=new ArrayList<>();
			finish();
		}

	}
	
	class MessageHandler extends Handler{
		public MessageHandler(Looper looper) {
			super(looper);
		}
		@Override
		public void handleMessage(Message msg) {
			// Acts only when arg2 is 100, arg1 is 1, status is 1 and data has an adimage
			// containing "http".
			if(msg.arg2==100){
				if(msg.arg1 == 1){
					try {
						JSONObject mJSONObject = new JSONObject(msg.obj.toString());
						int status= mJSONObject.optInt("status");
						if(status==1){
						JSONObject data=mJSONObject.optJSONObject("data");
						if(data!=null && data.optString("adimage").contains("http")){
							// The local copy lives under the app's files directory, named from the
							// URL; the download runs only when it is missing, while adimage and
							// data are stored on every such reply.
							String filename = StringUtil.getFileName(data.optString("adimage"));
							String filepath = getFilesDir() + File.separator+filename;
							File file = new File(filepath);
							if(!file.exists()){
								new Thread(new getRunnableNet(data.optString("adimage"))).start();   //下载开屏广告
							}
							ADVertManager.getInstance(HomeTabHostAcitivity.this).setAdimage(data.optString("adimage"));
							ADVertManager.getInstance(HomeTabHostAcitivity.this).setData(data.toString());
						}
						}
					} catch (JSONException e) {
						e.printStackTrace();
						Toast.makeText(HomeTabHostAcitivity.this, "网络连接失败，请重试！", Toast.LENGTH_LONG).show();	
					}
				}
			}
		}
	}
	
	
	
	/**
	 * 下载网络图片
	 *
	 */
	class getRunnableNet implements Runnable{
		String iamge;
		getRunnableNet(String iamge ){
		this.iamge=iamge;
		}
		@Override
		public void run() {
			// Runs on the worker thread started in handleMessage; a null address skips the
			// download.
			if(iamge!=null)
			BitmapManager.downloadBitmap(HomeTabHostAcitivity.this, iamge);
		}
		
	}
    
}
