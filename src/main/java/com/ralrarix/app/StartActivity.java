/*
 * Runs the splash screen: it sends the user to LoginCartoonActivity, or shows the start layout
 * with an optional cached advert, silently logs a remembered user back in, and then waits on a
 * countdown before opening HomeTabHostAcitivity. onCreate must call initStartADV before it builds
 * the TimeCount, because the advert sets adTimer, which sizes the countdown; goLogin comes after
 * that. Login replies come back through MessageHandler, keyed by a request id in arg2. For ids
 * 200, 300 and 800, every branch ends in intentActivity, which starts the countdown. The timestop
 * flag is shared by the timer, the click listener and onDestroy, so no navigation happens once the
 * user skips or the activity is destroyed.
 */
package com.ralrarix.app;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ralrarix.app.bean.ADVTimeBean;
import com.ralrarix.app.bean.ADVertBean;
import com.ralrarix.app.dao.manage.ADVertManager;
import com.ralrarix.app.dao.manage.MainManager;
import com.ralrarix.app.dao.manage.OtherInfoManager;
import com.ralrarix.app.dao.manage.PushidManager;
import com.ralrarix.app.dao.manage.UserInfoManager;
import com.ralrarix.app.other.ProgressDialogs;
import com.ralrarix.app.util.Axis;
import com.ralrarix.app.util.ConnUtil;
import com.ralrarix.app.util.ImageUtils;
import com.ralrarix.app.util.ParseJSONDate;
import com.ralrarix.app.util.StringUtil;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class StartActivity extends Activity {
	private MessageHandler messageHandler;
	/**
	 * Countdown length in seconds. It stays 3 unless initStartADV shows an advert, and the skip
	 * label is shown only when it is above 3.
	 */
	private int adTimer=3;// 3s
	/**
	 * Holds 0 while navigation is allowed. onDestroy or a skip or advert click sets it to 1, and
	 * both intentActivity and onFinish check it.
	 */
	private int timestop=0;
	/**
	 * Read from the launching Intent, defaulting to 0. A nonzero value lets onCreate continue even
	 * when this activity is not the task root.
	 */
	private int cartoon_state;
	ProgressDialog progressDialog;
	private TextView text_adTimer;
	 /**
	  * Set by every onCreate and returned by getInstance, so it refers to the most recently
	  * created instance.
	  */
	 private static StartActivity instance;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		cartoon_state=getIntent().getIntExtra("cartoon_state",0);
		instance = this;
		Axis.init();
		 // Launched with cartoon_state 0 into a task where it is not the root, the activity
		 // finishes at once instead of showing the splash over the running task.
		 if (cartoon_state==0&&!isTaskRoot()) {  
			 finish();  
		 }
		else{

			SharedPreferences islogin = getSharedPreferences("loginstat", 0);
			// A missing "stat" value defaults to true, so a first run with nothing stored goes to
			// LoginCartoonActivity.
			boolean bislogin = islogin.getBoolean("stat", true);

			// 设置首页引导页1
			OtherInfoManager.getInstance(StartActivity.this).setStartTo(1);
			// Any home activity held in MyApplication.home is finished and the reference cleared
			// before routing.
			if (MyApplication.home != null) {
				MyApplication.home.finish();
				MyApplication.home = null;
			}
			// 设置是否第一次登陆
			if (bislogin) {
				UserInfoManager.getInstance(StartActivity.this).setVersion(
						MyApplication.cur_version);
				Intent intent = new Intent(this, LoginCartoonActivity.class);
				startActivity(intent);
				finish();
			} else {

				// The splash is shown only when the stored version equals the current one.
				// Otherwise the current version is stored and LoginCartoonActivity opens, so after
				// an upgrade that screen appears once.
				if (UserInfoManager.getInstance(StartActivity.this).getVersion()
						.equals(MyApplication.cur_version)) {
					setContentView(R.layout.start_layout);

					start_back_1 = (ImageView) findViewById(R.id.start_back_1);
					text_adTimer = (TextView) findViewById(R.id.text_adTimer);
					text_adTimer.getBackground().setAlpha(100);// 0~255透明度值
					start_back_2 = (LinearLayout) findViewById(R.id.start_back_2);
					LinearLayout.LayoutParams lay2 = new LinearLayout.LayoutParams(MyApplication.width, 
							Axis.scaleX(322, 0)); // 创建一个线性布局
					start_back_2.setLayoutParams(lay2);
					start_back_2.setBackgroundResource(R.drawable.start_back_2);

					// onCreate runs on the main thread, so login results are handled on the thread
					// that may touch the views.
					Looper looper = Looper.myLooper();
					messageHandler = new MessageHandler(looper);
					MobclickAgent.setDebugMode(true);
					MobclickAgent.openActivityDurationTrack(false);
					MobclickAgent.updateOnlineConfig(this);
					text_adTimer.setOnClickListener(new onOnClick());
					start_back_1.setOnClickListener(new onOnClick());
					// Must run before TimeCount is created, since a shown advert replaces adTimer;
					// for example an advert with adTimer 5 gives a 5000 ms countdown.
					initStartADV();
					// The countdown length comes from the adTimer set by initStartADV, 3 → 3000 ms
					// with 1000 ms ticks.
					time = new TimeCount(adTimer*1000, 1 * 1000);
					goLogin();

				} else {
					UserInfoManager.getInstance(StartActivity.this).setVersion(
							MyApplication.cur_version);
					Intent intent = new Intent(this, LoginCartoonActivity.class);
					startActivity(intent);
					finish();
				}

			}
		}
	}

	/**
	 * If the "login" prefs mark the user as logged in, a re-login request is sent according to
	 * logintype (sina, qq or weixin with id 200, lqp with 300, klqp with 800), and the countdown
	 * waits for MessageHandler. If not logged in, the countdown starts at once.
	 */
	public void goLogin() {
		//-------------------登录接口--------------------------------
		SharedPreferences shareds = getSharedPreferences("login", 0);
		SharedPreferences loginmsg = getSharedPreferences("loginmsg", 0);
		if (shareds.getBoolean("bLogin", false)) {
			// 开启去登陆接口
			if (shareds.getString("logintype", "").equals("sina")
					|| shareds.getString("logintype", "").equals("qq")
					|| shareds.getString("logintype", "").equals("weixin")) {
				ConnUtil.qqandweiboLogin(loginmsg.getString("openid", ""),
						loginmsg.getString("token", "0"), PushidManager
								.getInstance(StartActivity.this).getPushid(),
						shareds.getString("logintype", ""),
						MainManager.getInstance(StartActivity.this)
								.getPushindex(), messageHandler, 200);
			} else if (shareds.getString("logintype", "").equals("lqp")) {
				ConnUtil.userlogin(loginmsg.getString("token", "0"),
						loginmsg.getString("openid", ""), MainManager
								.getInstance(StartActivity.this)
								.getPushindex(), messageHandler, 300);
			} else if (shareds.getString("logintype", "").equals("klqp")) {
				ConnUtil.userNologin(loginmsg.getString("token", "0"),
						loginmsg.getString("openid", ""), MainManager
								.getInstance(StartActivity.this)
								.getPushindex(), messageHandler, 800);
			}
		} else {
			// 去启动页面
			if(adTimer>3){
				text_adTimer.setVisibility(View.VISIBLE);
			}else{
				text_adTimer.setVisibility(View.GONE);
			}
			intentActivity();
		}
	}

	@Override
	protected void onDestroy() {
		// Set before cancelling, so a login reply arriving later cannot start the timer through
		// intentActivity.
		timestop=1;
		if (time != null) {
			time.cancel();
		}
		super.onDestroy();
	}

	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	private ImageView start_back_1;
	private LinearLayout start_back_2;

	// 定义handler类，继承Handler
	class MessageHandler extends Handler {

		// 含一个Looper参数的构造函数
		public MessageHandler(Looper looper) {
			super(looper);
		}

		@Override
		// 接收到消息后的处理方法
		public void handleMessage(Message msg) {
			// 将消息中的arg2参数与请求id做比较
			if (msg.arg2 == 200) {
				// 网络请求完毕，除菊花
				if (ProgressDialogs.isShowings()) {
					ProgressDialogs.clones();
				}

				if (msg.arg1 == 1) {
					try {
						// 得到数据
						JSONObject allobject = new JSONObject(msg.obj
								.toString());

						// 获取返回状态
						int status = allobject.getInt("status");

						if (status == 1) {
							// userInfo message data区结果
							JSONObject data = allobject.getJSONObject("data");
							int state = data.getInt("status");
							if (state == 1) {
								ParseJSONDate.parseUserLogin(data,
										StartActivity.this, UserInfoManager
												.getInstance(
														StartActivity.this)
												.getLogintype());
								intentActivity();
							} else {
								// 设置为未登录
								setnologin();
								intentActivity();
							}
						} else {
							// 设置为未登录
							setnologin();
							intentActivity();
						}
					} catch (JSONException e) {
						e.printStackTrace();
						intentActivity();
					}
				} else {
					intentActivity();
				}
			}
			// Same as id 200, but the login type passed is fixed to "lqp" and no progress dialog
			// is closed.
			if (msg.arg2 == 300) {
				if (msg.arg1 == 1) {
					try {
						// 得到数据
						JSONObject allobject = new JSONObject(msg.obj
								.toString());

						// 获取返回状态
						int status = allobject.getInt("status");

						if (status == 1) {
							// userInfo message data区结果
							JSONObject data = allobject.getJSONObject("data");
							int state = data.getInt("status");
							if (state == 1) {
								ParseJSONDate.parseUserLogin(data,
										StartActivity.this, "lqp");
								// 跳转首页界面
								intentActivity();
							} else {
								// 设置为未登录
								setnologin();
								intentActivity();
							}
						} else {
							// 设置为未登录
							setnologin();
							intentActivity();
						}
					} catch (JSONException e) {
						e.printStackTrace();
						intentActivity();
					}
				} else {
					intentActivity();
				}
			}
			// Id 800 dismisses the progressDialog field rather than ProgressDialogs.
			if (msg.arg2 == 800) {
				// 网络请求完毕，除菊花
				if (progressDialog!=null) {
					progressDialog.dismiss();
				}

				if (msg.arg1 == 1) {
					try {
						// 得到数据
						JSONObject allobject = new JSONObject(msg.obj
								.toString());

						// 获取返回状态
						int status = allobject.getInt("status");

						if (status == 1) {
							// userInfo message data区结果
							JSONObject data = allobject.getJSONObject("data");
							int state = data.getInt("status");
							if (state == 1) {
								ParseJSONDate.parseUserLogin(data,
										StartActivity.this, UserInfoManager
												.getInstance(
														StartActivity.this)
												.getLogintype());
								intentActivity();
							} else {
								// 设置为未登录
								setnologin();
								intentActivity();
							}
						} else {
							// 设置为未登录
							setnologin();
							intentActivity();
						}
					} catch (JSONException e) {
						e.printStackTrace();
						intentActivity();
					}
				} else {
					intentActivity();
				}
			
			}
			
			//是否显示广告倒计时，当时间大于3时显示
			if(adTimer>3){
				text_adTimer.setVisibility(View.VISIBLE);
			}else{
				text_adTimer.setVisibility(View.GONE);
			}
		}
	}

	/**
	 * Wipes every "login" preference, then writes logintype "blqp" and bLogin false, so the next
	 * goLogin goes straight to the countdown. It also clears the default address id and object.
	 */
	public void setnologin() {
		SharedPreferences shared = getSharedPreferences("login", 0);
		SharedPreferences.Editor editor = shared.edit();
		editor.clear();
		editor.putString("logintype", "blqp");
		editor.putBoolean("bLogin", false);
		editor.commit();
		UserInfoManager.getInstance(StartActivity.this).setDefaultAddressId("");
		UserInfoManager.getInstance(StartActivity.this)
				.setDefaultAddressObj(null);

	}
//----------------------广告加载---------------------------
	private ADVertBean adVertBean;
	/**
	 * Loads the cached advert JSON. The advert is shown only when today lies within sDate to eDate
	 * inclusive, the current minute falls inside some adTimeList window, and the image file exists
	 * in the app files directory. On success it sets adTimer from the advert, shows the image and
	 * returns.
	 */
	public void initStartADV(){
		
		// An empty cached image url means no advert and a 3-second countdown.
		if(!ADVertManager.getInstance(StartActivity.this).getAdimage().equals("")){
			try {
				JSONObject data=new JSONObject(ADVertManager.getInstance(StartActivity.this).getData());
				adVertBean=new ADVertBean();
				adVertBean.setAdid(data.optString("adid"));
				adVertBean.setAdimage(data.optString("adimage"));
				adVertBean.setType(data.optInt("type"));
				adVertBean.setId(data.optString("id"));
				adVertBean.setH5(data.optString("h5"));
				adVertBean.setTitle(data.optString("title"));
				adVertBean.setAdTimer(data.optInt("adTimer"));
				adVertBean.setsDate(data.optString("sDate"));
				adVertBean.seteDate(data.optString("eDate"));
				ArrayList<ADVTimeBean> advtimelist=new ArrayList<ADVTimeBean>();
				JSONArray adTimeArray=data.optJSONArray("adTimeList");
				// A missing adTimeList gives an empty list, so no time window can match.
				for(int i=0;adTimeArray!=null&&i<adTimeArray.length();i++){
					JSONObject obj=adTimeArray.getJSONObject(i);
					ADVTimeBean advtime=new ADVTimeBean();
					advtime.setS(obj.optString("s"));
					advtime.setE(obj.optString("e"));
					advtimelist.add(advtime);
				}
				adVertBean.setAdTimeList(advtimelist);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}else{
			adVertBean=null;
			adTimer=3;
		}
		//验证时间，和当前时间做判断
		if(adVertBean!=null){
			//1.判断大日期
			SimpleDateFormat sdf=new SimpleDateFormat("yyyy-MM-dd");//设置时间格式     
			Date	 currentDate;    
			Date startdate;    
			Date enddate;    
			try {
				// Formatting and then parsing drops the time of day, so the comparison is made
				// against dates parsed at midnight; a current day equal to eDate still passes.
				currentDate = sdf.parse(sdf.format(new Date()));//当前日期
				//日历类
				Calendar calendar = Calendar.getInstance();  
				//设置当前的时间
				calendar.setTime(currentDate);
				
				startdate = sdf.parse(adVertBean.getsDate());
				Calendar startrcalendar = Calendar.getInstance();  
				startrcalendar.setTime(startdate);
				
				enddate = sdf.parse(adVertBean.geteDate());
				calendar.setTime(enddate);
				if(!(currentDate.getTime()>=startdate.getTime()&&currentDate.getTime()<=enddate.getTime())){
					// Outside the date range the method returns with adTimer unchanged.
					return;
				}
			} catch (ParseException e) {
				e.printStackTrace();
				// An unparseable sDate or eDate means no advert.
				return;
			}
			
			//2.判断时间区间
			for(int i=0;i<adVertBean.getAdTimeList().size();i++){
				ADVTimeBean advtime=adVertBean.getAdTimeList().get(i);
				String[] starttime=advtime.getS().split(":");
				String[] endtime=advtime.getE().split(":");
				// Each window must look like "H:M"; an entry with fewer than two parts is skipped.
				if(starttime.length<2||endtime.length<2){
					continue;
				}
				Calendar ca = Calendar.getInstance();
				int hour = ca.get(Calendar.HOUR_OF_DAY);// 小时  
		        int minute = ca.get(Calendar.MINUTE);// 分 
		        // Minutes since midnight, for example "08:30" gives 8*60+30 = 510. Both ends of
		        // the window are inclusive.
		        int curminute=hour*60+minute;
		        int curstartminute=Integer.valueOf(starttime[0])*60+Integer.valueOf(starttime[1]);
		        int curendminute=Integer.valueOf(endtime[0])*60+Integer.valueOf(endtime[1]);
		        if(!(curminute>=curstartminute&&curminute<=curendminute)){
		        	continue;
		        }
		        
		        //判断图片是否存在
				String filename = StringUtil.getFileName(adVertBean.getAdimage());// 通过url获取图片名称
				String filepath = getFilesDir()
						+ File.separator + filename;
				File imgFile = new File(filepath);
				if (imgFile.exists()) {
						adTimer=adVertBean.getAdTimer();
						Bitmap bmp=ImageUtils.getBitmap(StartActivity.this, filename);
						start_back_1.setImageBitmap(bmp);
						start_back_1.setScaleType(ImageView.ScaleType.FIT_XY);// 设置显示方式
						// The tag marks that an advert image is really shown, and onOnClick checks
						// it before opening the advert.
						start_back_1.setTag(1);
						return;
				} else{
					//图片不存在
					adTimer=3;
					
				}
		      
			}

		}
	}
	/**
	 * Adds a push alias through MyApplication.mPushAgent off the main thread. Any exception leaves
	 * the result false, and only success is printed.
	 */
	public static class AddAliasTask extends AsyncTask<Void, Void, Boolean> {

		String aliasType;
		String alias;

		public AddAliasTask(String aliasTypeString, String aliasString) {
			aliasType = aliasTypeString;
			alias = aliasString;
		}

		@Override
		protected Boolean doInBackground(Void... params) {
			Boolean b = false;
			try {
				b = MyApplication.mPushAgent.addAlias(alias, aliasType);
			} catch (Exception e) {
				e.printStackTrace();
			}

			return b;
		}

		@Override
		protected void onPostExecute(Boolean result) {
			if (Boolean.TRUE.equals(result))
				System.out.println("alias was set successfully.");
		}
	}
	public static StartActivity getInstance() {
		return instance;
	}

	//时间
	private TimeCount time ;
	/**
	 * Starts the countdown unless timestop is 1. It is called once a login reply is handled, or
	 * directly by goLogin when no user is remembered.
	 */
	public void intentActivity() {
		if (timestop==0) {
			time.start(); // 开始计时
		}
		
	}
	/* 定义一个倒计时的内部类 */
	class TimeCount extends CountDownTimer {

		public TimeCount(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);// 参数依次为总时长,和计时的时间间隔
		}

		@Override
		public void onFinish() {// 计时完毕时触发
			// Guards against navigating after a skip, an advert click or onDestroy.
			if(timestop==0){
				Intent intent = new Intent(StartActivity.this,
						HomeTabHostAcitivity.class);
				startActivity(intent);
				finish();
			}
			
		}

		/**
		 * Ticks do nothing, so the text of text_adTimer is not changed here.
		 */
		@Override
		public void onTick(long millisUntilFinished) {// 计时过程显示
			 
		}
	}
	/**
	 * One listener serves both the skip label and the advert image, told apart by view id.
	 */
	class onOnClick implements View.OnClickListener {
		@Override
		public void onClick(View arg0) {
			switch (arg0.getId()) {
			case R.id.text_adTimer:
				timestop=1;
				time.cancel();
				// 点击立即启动
				Intent skipIntent = new Intent(StartActivity.this,
						HomeTabHostAcitivity.class);
				startActivity(skipIntent);
				finish();
				break;
			case R.id.start_back_1:
				if(adVertBean!=null){
					boolean isvaildImage=start_back_1.getTag()!=null?true:false;
					// An advert click leaves early only when the advert type is nonzero and its
					// image was shown; the bean is then passed to the home screen as "adVertBean".
					// Otherwise the click is ignored and the countdown continues.
					if(adVertBean.getType()!=0&&isvaildImage){
						timestop=1;
						time.cancel();
						// 点击立即启动
						Intent intent = new Intent(StartActivity.this,
								HomeTabHostAcitivity.class);
						intent.putExtra("adVertBean", adVertBean);
						startActivity(intent);
						finish();
					}
				}
				break;
				
			}
		}
	}
}
