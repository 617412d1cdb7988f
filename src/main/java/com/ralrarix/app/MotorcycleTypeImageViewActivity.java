/*
 * Shows a full-screen picture with tappable pins for motorcycle kinds and lists the chosen kind's
 * sub-kinds as buttons that open a goods list. onCreate sizes the layout, caches a screen-sized
 * copy of the picture, routes any saved push message to its target screen, checks phone binding
 * and requests the kind list from the server. The reply comes back through MessageHandler, which
 * builds dislist and hands it to the PinView as pins. A confirmed single tap maps the touch into
 * picture coordinates, finds the pin under it and fills layout_item with sliding sub-kind rows.
 * Back must be pressed twice within two seconds to close the app.
 */
package com.ralrarix.app;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.PointF;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.StyleSpan;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ralrarix.app.bean.Displacement;
import com.ralrarix.app.bean.Motoyearban;
import com.ralrarix.app.dao.manage.MainManager;
import com.ralrarix.app.dao.manage.PushidManager;
import com.ralrarix.app.dao.manage.UserInfoManager;
import com.ralrarix.app.other.ProgressDialogs;
import com.ralrarix.app.util.Axis;
import com.ralrarix.app.util.ConnUtil;
import com.ralrarix.app.util.Const;
import com.ralrarix.app.util.ImageUtils;
import com.ralrarix.app.view.BindingPhoneDialog;
import com.ralrarix.app.zoom.ImageSource;
import com.ralrarix.app.zoom.PinView;
import com.umeng.analytics.MobclickAgent;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 摩托车选择器类型
 * 
 */
public class MotorcycleTypeImageViewActivity extends Activity {

	/**
	 * Top-left button; its icon depends on autostate, and tapping it releases the picture and
	 * closes this screen.
	 */
	private ImageView skip_image;	
	/**
	 * Zoomable picture that draws one pin per dislist entry and converts touch points to picture
	 * coordinates.
	 */
	private PinView imageView2;
	private LinearLayout layout;
	/**
	 * Container that is emptied and refilled with sub-kind rows on each pin hit.
	 */
	private LinearLayout layout_item;
	/**
	 * Index in dislist of the selected entry; the reply handler sets it to the entry with id 1001,
	 * and a pin hit moves it.
	 */
	private int position=0;
	/**
	 * Kinds that have a known pin position, in server order; shared by the reply handler, the tap
	 * handler and the PinView.
	 */
	private ArrayList<Displacement> dislist;
	/**
	 * Sub-kinds of the selected entry, rebuilt from its year list on each pin hit.
	 */
	private ArrayList<Motoyearban> listitem;
	private MessageHandler messageHandler;
	
	/**
	 * Maps a module id from the server to its pin position in picture coordinates; ids not in this
	 * map are never shown.
	 */
	private HashMap<Integer, PointF> pointf;
	
	/**
	 * Index into classlist for the saved push message; -1 means no screen is opened.
	 */
	private int pushindex;
	
	/**
	 * True for two seconds after the first back press; a second press in that window closes the
	 * app.
	 */
	private boolean isExit = false;
	
	/**
	 * Intent extra; 1 shows a back icon on skip_image, any other value shows a home icon.
	 */
	private int autostate;
	/**
	 * Activity class names in the app package, indexed by push type minus one (type 1 is index 0,
	 * type 6 is index 5).
	 */
	private String[] classlist = { "GoodsDetilsActivity", "CowCoffeetItemActivity",
			"WebViewShow", "GiftActivity","OrderDetilsActivity","MessageSystemDetilActivity" };
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_image_dept);		
		autostate=getIntent().getIntExtra("autostate", 0);
		// The handler is bound to the main looper so server replies are handled on the UI thread,
		// where views can be touched.
		Looper looper = Looper.getMainLooper();
		messageHandler = new MessageHandler(looper);
		dislist = new ArrayList<Displacement>();
		skip_image = (ImageView) findViewById(R.id.skip);
		layout_item = (LinearLayout) this.findViewById(R.id.layout_item);
		layout = (LinearLayout)this.findViewById(R.id.hearmenu);
		if(autostate==1){
			skip_image.setImageResource(R.drawable.dp_back_selector);
		} else{
			skip_image.setImageResource(R.drawable.dp_home_press);
		}	
		// The layout fills the screen minus the status bar, so the picture is not pushed below the
		// bottom edge.
		int height=MyApplication.height - getStatusBarHeight();
		FrameLayout.LayoutParams ls=new FrameLayout.LayoutParams(MyApplication.width, height);
		layout.setLayoutParams(ls);
		listitem = new ArrayList<Motoyearban>();	
		try {
			// Only the first run decodes the asset, scales it to the screen size and saves it;
			// later runs find the saved copy and skip this work.
			if (ImageUtils.getBitmap(MotorcycleTypeImageViewActivity.this,"squirrel1.jpg") == null) {
				Bitmap bmp=	BitmapFactory.decodeStream(getAssets().open("squirrel.jpg"));
				Bitmap bitmap=	ImageUtils.zoomBitmap(bmp,MyApplication.width,MyApplication.height);
				ImageUtils.saveImage(MotorcycleTypeImageViewActivity.this, "squirrel1.jpg", bitmap);
			    // Both bitmaps are recycled once saved, because the view loads the picture again
			    // by name.
			    bmp.recycle();
			   	bitmap.recycle();
			}	
		} catch (IOException e) {
			e.printStackTrace();
		}
		// Pin positions must exist before the server reply arrives, since the handler looks up
		// every entry in pointf.
		setPointFValue();
		imageView2 = (PinView) findViewById(R.id.imageView2);
		RelativeLayout.LayoutParams l = new RelativeLayout.LayoutParams(MyApplication.width, MyApplication.height - getStatusBarHeight());
		imageView2.setLayoutParams(l);		
		imageView2.setImage(ImageSource.asset(this,"squirrel1.jpg"),MyApplication.height - getStatusBarHeight());		
		initialiseImage();
		
		//解析推送
		SharedPreferences shared = getSharedPreferences("pushindex", Context.MODE_PRIVATE);
		// -1 means no push message is waiting to be opened.
		int selectindex = shared.getInt("selectindex", -1);
			if (selectindex != -1) {
				// A type of -1 means there is nothing stored for this index, so nothing is opened
				// or cleared.
				if(PushidManager.getInstance(this).getType(selectindex)!=-1){
					Intent notifyIntent = new Intent();
					if (PushidManager.getInstance(this).getType(selectindex) == 1) {
						pushindex=0;	
						notifyIntent.putExtra("goodsid", PushidManager.getInstance(this).getP1(selectindex));
					} else if (PushidManager.getInstance(this).getType(selectindex) == 2) {	
						pushindex=1;
						notifyIntent.putExtra("id", PushidManager.getInstance(this).getP1(selectindex));
					} else if (PushidManager.getInstance(this).getType(selectindex) == 3) {
						pushindex=2;
						notifyIntent.putExtra("ExtraWebUrl", PushidManager.getInstance(this).getP1(selectindex));
						notifyIntent.putExtra("ExtraTitle", PushidManager.getInstance(this).getP2(selectindex));
					} else if (PushidManager.getInstance(this).getType(selectindex) == 4) {
						pushindex=3;
						notifyIntent.putExtra("id", PushidManager.getInstance(this).getP1(selectindex));
					} else if (PushidManager.getInstance(this).getType(selectindex) == 5) {
						pushindex=4;
						notifyIntent.putExtra("orderid", PushidManager.getInstance(this).getP1(selectindex));
					}else if (PushidManager.getInstance(this).getType(selectindex) == 6) {
						pushindex=5;
						notifyIntent.putExtra("msgid", PushidManager.getInstance(this).getP1(selectindex));
						notifyIntent.putExtra("time", PushidManager.getInstance(this).getDate(selectindex));
						notifyIntent.putExtra("state", PushidManager.getInstance(this).getP2(selectindex));
					}else if (PushidManager.getInstance(this).getType(selectindex) == 0) {
						 pushindex=-1 ;
					} 
					// Types 1 to 6 pick a class from classlist and the extras that class reads;
					// type 0 sets pushindex to -1 so no screen starts.
					if(pushindex!=-1){
						ComponentName cn = new ComponentName(
								"com.ralrarix.app", "com.ralrarix.app."
										+ classlist[pushindex]);
						notifyIntent.setAction(Intent.ACTION_MAIN);
				 	    notifyIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						notifyIntent.setComponent(cn);
					}
					if (pushindex != -1) {
						startActivity(notifyIntent);
	    			}
					// Drops the stored message so it is not handled again.
					PushidManager.getInstance(this).clearmsg(selectindex);
				}
				SharedPreferences.Editor editor = shared.edit();
				// Reset on every path, so a saved index is processed at most once even when its
				// type was -1.
				editor.putInt("selectindex", -1);
				editor.commit();
		}
		getBindingPhone();//判定是否绑定电话号码
		// The dialog stays open until MessageHandler closes it on the reply.
		if(!ProgressDialogs.isShow()){
			ProgressDialogs.commonDialog(this);
		}
		ConnUtil.getMainShare(UserInfoManager.getInstance(this).getUserid(),
				MainManager.getInstance(MotorcycleTypeImageViewActivity.this).getPushindex(), 1,1,100,
				messageHandler);
	}	

	/*判定登陆方式，是否绑定手机号码*/
	public void getBindingPhone(){ 
			// The dialog is shown only when the login type check passes and no phone number is
			// stored for the user.
			if (ConnUtil.getLoginType(this) && UserInfoManager.getInstance(this).getBindPhone().equals("")) {
				BindingPhoneDialog bind = new BindingPhoneDialog(this) {	
					@Override
					public void anewLogin() {	
						// Logs the user out: login prefs are cleared, only the login type and a
						// false logged-in flag are written back, the default address and the
						// cattlepenmyapply prefs are wiped, and LoginActivity is started with
						// request code 100.
						super.anewLogin();
						//清空登陆信息
						SharedPreferences shared = getSharedPreferences("login",Context.MODE_PRIVATE);
						SharedPreferences.Editor editor = shared.edit();
						editor.clear();
						editor.putString("logintype", "blqp");
				 		editor.putBoolean("bLogin", false);
						editor.commit();
						UserInfoManager.getInstance(MotorcycleTypeImageViewActivity.this).setDefaultAddressId("");
						UserInfoManager.getInstance(MotorcycleTypeImageViewActivity.this).setDefaultAddressObj(null);
					    setResult(Activity.RESULT_OK);
						Const.isActivity = 1;
						SharedPreferences mSharedPreferences = getSharedPreferences("cattlepenmyapply",
								Context.MODE_PRIVATE);
						SharedPreferences.Editor editors = mSharedPreferences.edit();
						editors.clear();
						editors.commit();
						this.dismiss();		
						Intent intent =new Intent(MotorcycleTypeImageViewActivity.this,LoginActivity.class);
						startActivityForResult(intent,100);	
					}
					@Override
					public void exitdialog() {
				    	// Closing without binding finishes the home screen when it exists and then
				    	// this screen.
				    	this.dismiss();
				    	if(MyApplication.home!=null){
				    		MyApplication.home.finish();
				    	}
				    	MotorcycleTypeImageViewActivity.this.finish();
						super.exitdialog();
					}				   
				};
			   bind.show();	
			}
	}
	
	@Override
	public void onResume() {
		super.onResume();
		// Session tracking for the analytics agent must be paired with onPause.
		MobclickAgent.onResume(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	/**
	 * Wires the picture's touches to a gesture detector for pin hits and the skip button to close
	 * the screen.
	 */
	private void initialiseImage() {	
		final GestureDetector gestureDetector = new GestureDetector(this, new GestureDetector.SimpleOnGestureListener() {			  
		    @Override
		    public boolean onSingleTapConfirmed(MotionEvent e) {
		    	if (imageView2.isReady()) {
		        // Taps arrive in view pixels; pin positions are in picture coordinates, so the
		        // point is converted before comparing.
		        PointF sCoord = imageView2.viewToSourceCoord(e.getX(), e.getY());
		        for(int i=0;i<dislist.size();i++){
		        	if(dislist.get(i).getPointf()!=null){
		        		Float ix=dislist.get(i).getPointf().x-sCoord.x;
		            	Float iy=dislist.get(i).getPointf().y-sCoord.y;
		            	// Hit box half-size shrinks as the view zooms in. For an 80-pixel pin:
		            	// scale 1.0 gives 40, scale 1.5 gives 25, scale 2.5 gives 20, since the
		            	// second test overrides the first.
		            	float w=imageView2.getPin().getWidth()/2;
		            	float h=imageView2.getPin().getHeight()/2;		        
		            	if(imageView2.getScale()>1.4){
		            		w=imageView2.getPin().getWidth()/2-15;
		            		h=imageView2.getPin().getHeight()/2-15;
		            	}
		            	if(imageView2.getScale()>2.0f){
		            		w=imageView2.getPin().getWidth()/2/2;
		            		h=imageView2.getPin().getHeight()/2/2;
		            	}
		            	if(Math.abs(ix)<=w&&Math.abs(iy)<=h){
		            		// Clears the old selection's mark before moving position to the hit
		            		// entry, so one entry at a time has istype 2.
		            		dislist.get(position).setIstype(0);
		            		position=i;
		            		dislist.get(position).setIstype(2);
		            		listitem.clear();
		            		// entries without sub-kinds carry no year list
		            		if(dislist.get(position).getYearlist()!=null){
				        		listitem.addAll(dislist.get(position).getYearlist());
		            		}
				        	// Rows from the previous selection are removed before the new ones are
				        	// added.
				        	layout_item.removeAllViews();	
				        	for(int j=0;j<listitem.size();j++){			        	        	
				        		LayoutInflater inflater=LayoutInflater.from(MotorcycleTypeImageViewActivity.this);
				        		View v=inflater.inflate(R.layout.cow_pen_name_selector,null);
				        		LinearLayout itemlayout = (LinearLayout) v.findViewById(R.id.click_confirm);
				        		// Row starts hidden; slideview makes it visible when its delayed
				        		// animation starts.
				        		itemlayout.setVisibility(View.GONE);
				        		TextView name=(TextView)v.findViewById(R.id.name);
				        		SpannableStringBuilder builders = new SpannableStringBuilder(listitem.get(j).getName());
				        		StyleSpan span = new StyleSpan(
				    					android.graphics.Typeface.ITALIC);
				        		builders.setSpan(span, 0, listitem.get(j).getName().length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);
				        		name.setText(builders);
				        		// Each row slides in from the left, delayed 100 ms per index. At
				        		// density 2.0, px2dip gives (int)(500 / 2 + 0.5) = 250, so rows
				        		// start 250 pixels left.
				        		slideview(-px2dip(MotorcycleTypeImageViewActivity.this,500),0,itemlayout,j);
				        		layout_item.addView(v);
				        		itemlayout.setOnClickListener(new onItemClick(dislist.get(position).getName(),listitem.get(j)));   				        		
				        }
		            		// Stops at the first pin whose box contains the tap.
		            		return true;  		            		
		            	}
		        	}		        	
		        }		        
		        return true;
		    	}else{
		            Toast.makeText(getApplicationContext(), "Single tap: Image not ready", Toast.LENGTH_SHORT).show();
		            return true;
		        }
		    }	
		    @Override
		    public boolean onDoubleTap(MotionEvent e) {
		        return true;
		    }
			@Override
			public void onLongPress(MotionEvent e) {
				
			}
		});
		   imageView2.setOnTouchListener(new View.OnTouchListener() {
		        @Override
		        public boolean onTouch(View view, MotionEvent motionEvent) {		           
		               // Every touch goes through the detector; what it returns decides whether
		               // the view consumes the event.
		               return gestureDetector.onTouchEvent(motionEvent);
		        }
		    });
		   skip_image.setOnClickListener(new View.OnClickListener() {

				public void onClick(View arg0) {
					// Pending work the view posted is removed before its bitmaps are recycled, so
					// it cannot run against freed bitmaps.
					imageView2.getHandler().removeCallbacks(imageView2.getR());
					imageView2.getPin().recycle();
					imageView2.recycle();
					MotorcycleTypeImageViewActivity.this.finish();
				    overridePendingTransition(0,R.anim.exit_fade_out);					
				}
			});
	}
	
	/**
	 * Returns the system status bar height in pixels, or 0 when the platform has no such
	 * dimension.
	 */
	public int getStatusBarHeight() {
		int result = 0;
		int resourceId = getResources().getIdentifier("status_bar_height","dimen", "android");
		if (resourceId > 0) {
			/** 根据资源ID获取响应的尺寸值 */
		    result = getResources().getDimensionPixelSize(resourceId);
		}
		return result;
	}
	
	/**
	 * Pin positions per module id; both numbers of each pair go through Axis.scaleX with the same
	 * second argument.
	 */
	public void setPointFValue(){
		pointf=new HashMap<Integer, PointF>();
		pointf.put(1138, new PointF(Axis.scaleX(850, 0),
				Axis.scaleX(590, 0)));
		pointf.put(1143, new PointF(Axis.scaleX(840, 0),
				Axis.scaleX(850, 0)));
		pointf.put(1139, new PointF(Axis.scaleX(705, 0),
				Axis.scaleX(960, 0)));
		pointf.put(1140, new PointF(Axis.scaleX(360, 0),
				Axis.scaleX(880, 0)));
		pointf.put(1001, new PointF(Axis.scaleX(610, 0),
				Axis.scaleX(1070, 0)));
		pointf.put(1144, new PointF(Axis.scaleX(420, 0),
				Axis.scaleX(1080, 0)));
		pointf.put(1137, new PointF(Axis.scaleX(230, 0),
				Axis.scaleX(1150, 0)));
		pointf.put(1000, new PointF(Axis.scaleX(560, 0),
				Axis.scaleX(1260, 0)));
		pointf.put(1142, new PointF(Axis.scaleX(265, 0),
				Axis.scaleX(1280, 0)));
		pointf.put(1135, new PointF(Axis.scaleX(110, 0),
				Axis.scaleX(1390, 0)));
		pointf.put(1004, new PointF(Axis.scaleX(180, 0),
				Axis.scaleX(1420, 0)));
		pointf.put(1134, new PointF(Axis.scaleX(250, 0),
				Axis.scaleX(1440, 0)));
		pointf.put(1003, new PointF(Axis.scaleX(330, 0),
				Axis.scaleX(1490, 0)));
		pointf.put(1136, new PointF(Axis.scaleX(175, 0),
				Axis.scaleX(1510, 0)));
		pointf.put(1002, new PointF(Axis.scaleX(250, 0),
				Axis.scaleX(1570, 0)));
	}
	
	/**
	 * Opens GoodsListActivity for one sub-kind, carrying the parent kind's name for the alias.
	 */
	class onItemClick implements View.OnClickListener {
		Motoyearban moto;
		private String name;		
		public onItemClick(String name, Motoyearban moto) {
			this.moto = moto;
			this.name=name;
		}
		@Override
		public void onClick(View v) {
			Intent intent = new Intent(
					MotorcycleTypeImageViewActivity.this,
					GoodsListActivity.class);
			intent.putExtra("alias", name+"-"+moto.getName());		
			// For the sub-kind whose name equals that literal, the parent kind name is sent as
			// kindname; otherwise the sub-kind name is. The alias is always parent plus a dash
			// plus the sub-kind name.
			if(moto.getName().equals("更多")){
				intent.putExtra("kindname",name);
			}else{
				intent.putExtra("kindname",moto.getName());
			}
			intent.putExtra("type",1);
			MotorcycleTypeImageViewActivity.this.startActivity(intent);
		}
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Only the first event of a held back key counts, so holding the key does not pass the
		// two-second check at once.
		if (keyCode == KeyEvent.KEYCODE_BACK
				&& event.getRepeatCount() == 0) {
			exit();
			return false;
		}
		return false;
	}

	/**
	 * First call sets isExit and shows a toast; a timer clears it after 2000 ms. A call while
	 * isExit is set resets the app's shared lists and finishes the home tab screen and this
	 * screen.
	 */
	private void exit() {
		if (!isExit) {
			isExit = true;
			Toast.makeText(this, "再按一次退出程序", Toast.LENGTH_SHORT).show();
			final Timer timer = new Timer();
			timer.schedule(new TimerTask() {
				@Override
				public void run() {
					isExit = false;
					// Cancels the timer so its thread ends after the one run.
					timer.cancel();
				}
			}, 2000);
		} else {
			MyApplication.listlayout = new ArrayList<>();
			MyApplication.listactivity = new ArrayList<>();
			MyApplication.listactivity2 = new ArrayList<>();
			HomeTabHostAcitivity.getInstance().finish();
			finish();
		}
	}
	
	/**
	 * Plays a 200 ms horizontal move from x to y on view, started order*100 ms later; fill-after
	 * keeps the view at its end point.
	 */
	public void slideview(int x,int y,final View view, int order){
		final TranslateAnimation animation = new TranslateAnimation(x, y, 0, 0);  
		animation.setFillAfter(true);
        animation.setDuration(200);      
        animation.setAnimationListener(new Animation.AnimationListener(){
           public void onAnimationStart(Animation animation){
            view.setVisibility(View.VISIBLE);
           }
           public void onAnimationRepeat(Animation animation){              
           }  
           public void onAnimationEnd(Animation animation){  
                  //动画结束后，原来的位置空间隐藏，所以我们给它设置可见  
                  view.setVisibility(View.VISIBLE);
           }
         });   
         // The Handler uses the calling thread's looper, here the UI thread's, since this is
         // called from the tap handler.
         Handler handler = new Handler();
         Runnable r = new Runnable() {
         public void run() { 
           view.setVisibility(View.VISIBLE);  
           view.startAnimation(animation);
          }
         };   
        handler.postDelayed(r, order*100);
	}
	/**
	 * Divides pixels by screen density and rounds by adding 0.5 before the int cast; for 500 at
	 * density 3.0 that is (int)(166.67 + 0.5) = 167.
	 */
	public static int px2dip(Context context, float pxValue) {
	    final float scale = context.getResources().getDisplayMetrics().density;
	    return (int) (pxValue / scale + 0.5f);
	} 
	class MessageHandler extends Handler {
		public MessageHandler(Looper looper) {
			super(looper);
		}

		@Override
		public void handleMessage(Message msg) {
			// Only messages whose arg2 is 100 are handled; arg1 of 1 means the request succeeded
			// and obj holds the JSON text.
			if (msg.arg2 == 100) {
				if (ProgressDialogs.isShowings()) {
					ProgressDialogs.clones();
				}
			
				if (msg.arg1 == 1) {
						try {
							JSONObject jsonObject = new JSONObject(msg.obj.toString());
							int status = jsonObject.getInt("status");
							// Status 0 is a server-side failure; any other value is read as data.
							if (status == 0) {
								Toast.makeText(MotorcycleTypeImageViewActivity.this,
										R.string.server_error,
										Toast.LENGTH_LONG).show();
							} else {					
								JSONArray sList = null;
								// The old list is cleared first, so a reply with no module array
								// leaves dislist empty and the pins unchanged.
								dislist.clear();
								JSONObject object = jsonObject.getJSONObject("data");
								sList = object.optJSONArray("module");																
								if (sList != null && sList.length() != 0) {		
									for (int i = 0; i < sList.length(); i++) {
										Displacement mainshare = new Displacement();
										JSONObject s = sList.optJSONObject(i);
										mainshare.setId(s.optString("id"));
										mainshare.setName(s.optString("title"));
										mainshare.setImageUrl(s.optString("pic"));
										// Id 1001 starts preselected with istype 1, and position
										// records its index in dislist.
										if(s.optInt("id")==1001){
											mainshare.setIstype(1);
											position=dislist.size();
										}
										ArrayList<Motoyearban> yearlist=null;
										// A missing skind array counts as empty, giving whether 0
										// and a null year list, which the tap handler checks.
										JSONArray skind = s.optJSONArray("skind");
										if (skind == null) {
											skind = new JSONArray("[]");
										}
										if(skind.length()>0){
											yearlist=new ArrayList<Motoyearban>();
											for(int j=0;j<skind.length();j++){
												Motoyearban mb=new Motoyearban();
												
												mb.setName(skind.optString(j));
												yearlist.add(mb);
											}
											 mainshare.setWhether(1);
											 mainshare.setYearlist(yearlist);
											} else{
												mainshare.setWhether(0);
												mainshare.setYearlist(yearlist);
											}
										
										// Entries with no pin position are dropped, so dislist
										// indexes match the pins drawn.
										if(pointf.get(s.optInt("id"))!=null){
											mainshare.setPointf(pointf.get(s.optInt("id")));
											dislist.add(mainshare);
										}
																					
									}
									// Pins are set only when the module array has entries.
									imageView2.setPin(dislist);											
								}
							}
						} catch (JSONException e) {
							e.printStackTrace();
							Toast.makeText(MotorcycleTypeImageViewActivity.this,
									R.string.server_error, Toast.LENGTH_LONG)
									.show();
						}
					
				} else {
					Toast.makeText(MotorcycleTypeImageViewActivity.this,
							R.string.server_error, Toast.LENGTH_LONG).show();
				}
			}
		}
	}
	@Override
	   protected void  onActivityResult  (int requestCode, int resultCode, Intent data){
		super.onActivityResult(requestCode, resultCode, data);
		// Request code 100 is the LoginActivity started from the binding dialog; after a
		// successful login the phone binding is checked again.
		if(requestCode==100&&resultCode==Activity.RESULT_OK){
			getBindingPhone();	
		}
	}
}
