/*
 * Shows one article's detail screen and keeps its like, collect and comment counters in step with
 * the server. onCreate reads the article id from the Intent and asks ConnUtil for its details with
 * tag 300. Every reply is delivered to MessageHandler on the main looper. A good detail reply
 * builds a CowCoffeet, then initView fills the counters and loads the article URL in the WebView,
 * and intis sets up the Umeng share content. Taps on like and collect send requests tagged 100 and
 * 200, and their replies flip the local state and counts. If anything changed, leaving by the back
 * button or the back key returns the new values to the caller as RESULT_OK.
 */
package com.ralrarix.app;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ralrarix.app.bean.CowCoffeet;
import com.ralrarix.app.dao.manage.MainManager;
import com.ralrarix.app.dao.manage.PraiseSupport;
import com.ralrarix.app.dao.manage.UserInfoManager;
import com.ralrarix.app.other.ProgressDialogs;
import com.ralrarix.app.util.ConnUtil;
import com.ralrarix.app.util.Const;
import com.ralrarix.app.view.BindingPhoneDialog;
import com.umeng.socialize.bean.SHARE_MEDIA;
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

import org.json.JSONException;
import org.json.JSONObject;

public class CowCoffeetItemActivity extends TitleActivity implements View.OnClickListener {
	private ImageView back_btn;
	private WebView mWebView;
	private String id;
	private Button collect_btn;
	private int issearch;
	private CowCoffeet item;
	private MessageHandler messageHandler;
	/**
	 * Like count on screen: seeded from the detail reply and moved by one on each applied like or
	 * unlike.
	 */
	private int good=0;
	/**
	 * Collect count on screen: seeded from the server's star field and moved by one on each
	 * applied collect reply.
	 */
	private int collsize=0;
	private ImageView imggood,collection;
	 private TextView collectsize,zansize,commentsize;
	 private PraiseSupport praise;
	 /**
	  * 1 when this id is recorded in the local PraiseSupport store, else 0. It comes from that
	  * store, not from the server.
	  */
	 private int bGood;
	 /**
	  * Collected flag (0 or 1), seeded from the server's bStar field and flipped only after a
	  * successful collect reply.
	  */
	 private int bStar;
	 private LinearLayout commentId;
	 /**
	  * Share controller shared by intis, which registers content on it, and the share click, which
	  * opens its panel.
	  */
	 final UMSocialService mController = UMServiceFactory.getUMSocialService("com.umeng.share");
	 boolean flag = false;
	 private LinearLayout zan,collect,share;
	 /**
	  * Becomes 1 after any applied like, collect or comment change. The back paths send a result
	  * only when this is 1 and item is loaded.
	  */
	 private int ischange = 0;
		@Override
		protected void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			setContentView(R.layout.cowcoffeet_item);
			 // PraiseSupport must exist before a detail reply reaches initView, which queries it.
			 praise = new PraiseSupport(this);
			 // init has to run before the request below, because it reads id and creates
			 // messageHandler, which the request uses.
			 init();
			ProgressDialogs.commonDialog(this);
			// The reply comes back with arg2 300 and is handled in MessageHandler, which also
			// closes the progress dialog opened just above.
			ConnUtil.CowCoffeetDetil(UserInfoManager.getInstance(this).getUserid(), MainManager.getInstance(this).getPushindex(), id, 300, messageHandler);
	       }
		
		  public void init(){
			  
			  // If the Intent has no "id" extra, id stays null and is passed to the detail request
			  // as it is.
			  id=getIntent().getStringExtra("id");
			  issearch=getIntent().getIntExtra("issearch", 0);
			  // The handler is bound to the main looper so handleMessage can update views
			  // directly.
			  Looper looper = Looper.getMainLooper(); 
				messageHandler = new MessageHandler(looper);
			  back_btn = (ImageView) findViewById(R.id.back_btn);
			  mWebView=(WebView) findViewById(R.id.cowcoffeetitem_webview);
			  // With no cache, every load fetches the page again from the network.
			  mWebView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
			 collect_btn=(Button) findViewById(R.id.fragment_social_bn);
			 collect_btn.setVisibility(View.GONE);
			 zan=(LinearLayout) findViewById(R.id.zan);
			 commentId=(LinearLayout) findViewById(R.id.commentId);
			 collect=(LinearLayout) findViewById(R.id.collect);
			 imggood=(ImageView) findViewById(R.id.img_love);
			 collection=(ImageView) findViewById(R.id.collect_Img);
			 collectsize=(TextView) findViewById(R.id.collect_size);
			 zansize=(TextView) findViewById(R.id.zan_size);
			 commentsize=(TextView) findViewById(R.id.comment_size);
			 zan.setOnClickListener(this);
			 back_btn.setOnClickListener(this);
			 collect.setOnClickListener(this);
			 commentsize.setOnClickListener(this);
			 commentId.setOnClickListener(this);
			 collect_btn.setOnClickListener(this);
			 collectsize.setOnClickListener(this);
			 
			  
		  }
		  /**
		   * Needs item to be set, so it runs only after a successful detail reply. It registers
		   * QQ, QZone and WeChat friend and circle handlers, each with the same title, text, image
		   * and target URL.
		   */
		  public void intis(){
			  UMQQSsoHandler qqSsoHandler2=new UMQQSsoHandler(this, MyApplication.qqappId,MyApplication.qqappKey);

			  qqSsoHandler2.addToSocialSDK();

			  QQShareContent qqShareContent = new QQShareContent();

			  String title=item.getTitle();
			  
			  String content=item.getIntro();
			  String url=item.getPic();
			  
			  // A null or empty title or intro falls back to a fixed text. For example, an intro
			  // of "" is shared as that fallback.
			  if(title==null||"".equals(title)){
				  title="牛汽配";
			  }
			  if(content==null||"".equals(content)){
				  content="牛汽配";
			  }

			  qqShareContent.setShareContent(content);

			  qqShareContent.setTitle(title);

			  qqShareContent.setShareImage(new UMImage(this,item.getPic()));

			  qqShareContent.setTargetUrl(item.getUrl());

			  mController.setShareMedia(qqShareContent);
			  
			
			  QZoneSsoHandler qZoneSsoHandler=new QZoneSsoHandler(this, MyApplication.qqappId,MyApplication.qqappKey);

			  qZoneSsoHandler.addToSocialSDK();

			  QZoneShareContent qzone = new QZoneShareContent(); 
			  qzone.setShareContent(content);
			  qzone.setTargetUrl(item.getUrl());
			  qzone.setTitle(title);
			  qzone.setShareImage(new UMImage(this,item.getPic()));
			  mController.setShareMedia(qzone);
			
			  // Removes the Tencent platform from the share panel. The share click removes three
			  // more platforms.
			  mController.getConfig().removePlatform(SHARE_MEDIA.TENCENT);
			  UMWXHandler wxHandler = new UMWXHandler(this,MyApplication.wxappId,MyApplication.wxappSecret);
			
			  wxHandler.addToSocialSDK();

			  //设置微信好友分享内容 
			  WeiXinShareContent weixinContent = new WeiXinShareContent();
			  weixinContent.setShareContent(content);
			  weixinContent.setTitle(title);
			  weixinContent.setTargetUrl(item.getUrl());
			  weixinContent.setShareImage(new UMImage(getApplicationContext(), item.getPic()));
			  mController.setShareMedia(weixinContent);

			  //设置微信朋友圈分享内容
			  UMWXHandler wxCircleHandler = new UMWXHandler(this,MyApplication.wxappId, MyApplication.wxappSecret);
			  CircleShareContent circleMedia = new CircleShareContent();
			  circleMedia.setShareContent(content);
			  circleMedia.setTitle(title);
			  circleMedia.setShareImage(new UMImage(getApplicationContext(), item.getPic()));
			  circleMedia.setTargetUrl(item.getUrl());
			  mController.setShareMedia(circleMedia);
			  
			  // Marks this second WeChat handler for the circle target, so friend and circle
			  // sharing are registered as two separate handlers.
			  wxCircleHandler.setToCircle(true);
			  wxCircleHandler.addToSocialSDK();
			  // The share listener is attached only here, so the share row does nothing until
			  // details have loaded. Each new detail load registers everything again.
			  share=(LinearLayout) findViewById(R.id.share);	
			  share.setOnClickListener(this);
		  }
		 @Override
		public void onClick(View view) {
			switch(view.getId()){
			case R.id.back_btn:
				 // The result carries good, collsize, bStar, id and the comment count. It is set
				 // only after a change, and only when item exists.
				 if(ischange==1&&item!=null){
					 Intent intent=new Intent();
					 intent.putExtra("good", good);
					 intent.putExtra("collsize", collsize);
					 intent.putExtra("bStar", bStar);
					 intent.putExtra("id", id);
					 intent.putExtra("commentnum", item.getComment());
					 setResult(RESULT_OK, intent);
					 }
				finish();
				break;
			case R.id.zan:
				if(!UserInfoManager.getInstance(this).getbLogin()){
					
					// Asks for the opposite of bGood: 0 sends 1 (like) and 1 sends 0 (unlike).
					// Both login branches send the same request, tagged 100.
					ConnUtil.admireInfo(UserInfoManager.getInstance(this).getUserid(), MainManager.getInstance(this).getPushindex(), id, bGood==0?1:0, 100, messageHandler);

				}else{
					ConnUtil.admireInfo(UserInfoManager.getInstance(this).getUserid(), MainManager.getInstance(this).getPushindex(),id, bGood==0?1:0, 100, messageHandler);
				}
				break;
			case R.id.collect:
				if(UserInfoManager.getInstance(this).getbLogin()){
					// Along with the opposite of bStar as a number, the flag string is "1" when
					// collecting and "0" when removing a collect. The reply is tagged 200.
					if(bStar==0){
						ConnUtil.NiuKacollect(UserInfoManager.getInstance(this).getUserid(), MainManager.getInstance(this).getPushindex(),id, bStar==0?1:0,UserInfoManager.getInstance(this).getUserCode(),"1", 200, messageHandler);
					}else{
						ConnUtil.NiuKacollect(UserInfoManager.getInstance(this).getUserid(), MainManager.getInstance(this).getPushindex(),id, bStar==0?1:0,UserInfoManager.getInstance(this).getUserCode(),"0", 200, messageHandler);
					}
				}else{
					// A user who is not logged in is sent to login with request code 300. A
					// RESULT_OK from there starts the phone-binding check.
					Toast.makeText(CowCoffeetItemActivity.this, "您未登录，请登录！", Toast.LENGTH_LONG).show();
					Intent intent=new Intent(CowCoffeetItemActivity.this,LoginActivity.class);				
					startActivityForResult(intent,300);
				}
				break;
			case R.id.commentId:
				if(UserInfoManager.getInstance(this).getbLogin()){
					// The comment screen uses request code 200 and returns the new comment count
					// under "num".
					Intent intent=new Intent(this,CowCoffeetComentActivity.class);
					intent.putExtra("id", id);
					startActivityForResult(intent, 200);
				}else{
					Toast.makeText(CowCoffeetItemActivity.this, "您未登录，请登录！", Toast.LENGTH_LONG).show();
					Intent intent=new Intent(CowCoffeetItemActivity.this,LoginActivity.class);				
					startActivityForResult(intent,300);
				}
				break;
			case R.id.share://点击分享
			//设置分享内容， 跳转分享面板
				mController.getConfig().removePlatform(SHARE_MEDIA.RENREN,SHARE_MEDIA.DOUBAN,SHARE_MEDIA.SINA);
				mController.openShare(this, false);
				break;
			}
		}

		@Override
		protected void onActivityResult(int requestCode, int resultCode, Intent data) {
			super.onActivityResult(requestCode, resultCode, data);
			// Takes the new comment count from "num" (0 if it is absent) and marks a change, so
			// the caller receives it on exit.
			if(requestCode==200&&resultCode==RESULT_OK&&item!=null){
				ischange = 1;
				item.setComment(data.getIntExtra("num", 0));
				commentsize.setText(String.valueOf(item.getComment()));
			}
				// Runs after a successful login from either the collect row or the comment row.
				if(requestCode==300&&resultCode==RESULT_OK){
					getBindingPhone();
				}
			
		}
		/**登录后，判断是否需要绑定手机
		 */
		public void getBindingPhone(){
			// The dialog appears only when ConnUtil.getLoginType is true and the stored bound
			// phone is the empty string.
			if (ConnUtil.getLoginType(this)&&UserInfoManager.getInstance(this).getBindPhone().equals("")) {
				BindingPhoneDialog bind=new BindingPhoneDialog(this){
					@Override
					public void anewLogin() {
						super.anewLogin();
						
						// Clears the "login" preferences and then writes back only logintype and
						// bLogin=false, which leaves the user logged out.
						SharedPreferences shared = getSharedPreferences("login", MODE_PRIVATE);
						SharedPreferences.Editor editors = shared.edit();
						editors.clear();
						
						
						editors.putString("logintype",
								"blqp");
						editors.putBoolean("bLogin", false);
						editors.commit();
						// Also clears the default address, the "cattlepenmyapply" preferences and
						// sets Const.isActivity. It then reopens login with code 300, so the
						// binding check repeats after the next login.
						UserInfoManager.getInstance(CowCoffeetItemActivity.this).setDefaultAddressId("");
						UserInfoManager.getInstance(CowCoffeetItemActivity.this).setDefaultAddressObj(null);
						setResult(RESULT_OK);
						Const.isActivity=1;
						SharedPreferences mSharedPreferences = getSharedPreferences("cattlepenmyapply",
								MODE_PRIVATE);
						SharedPreferences.Editor editors1 = mSharedPreferences.edit();
						editors1.clear();
						editors1.commit();
						dismiss();
						Intent intent = new Intent(CowCoffeetItemActivity.this, LoginActivity.class);
						startActivityForResult(intent,300);
					}
					@Override
					public void exitdialog() {
						// Closes the dialog, the app's home activity if one is held in
						// MyApplication, and this screen.
						dismiss();
						if(MyApplication.home!=null){

							MyApplication.home.finish();

						}
						CowCoffeetItemActivity.this.finish();
						super.exitdialog();
					}
				};
				bind.show();
				
				
			}
		
		}
@SuppressLint("SetJavaScriptEnabled")	
private void initView() {
	
	// Needs item to be set. It copies the server counters into the fields that later like and
	// collect replies adjust.
	good=item.getGood();
	bStar=item.getbStar();
	collsize=item.getStar();
	// The like state comes only from the local store. For example, getPraiseId("42") returning
	// "42" gives bGood 1 and the pressed icon; any other value gives 0.
	String praiseid=praise.getPraiseId(id);
	if(praiseid.equals(id)){
		bGood=1;
	}else{
		bGood=0;
	}
	
	if(bGood==0){
		imggood.setImageResource(R.drawable.cowzink);
	}else{
		imggood.setImageResource(R.drawable.cowzinkpress);
	}
	if(item.getbStar()==0){
		collection.setImageResource(R.drawable.cowcollection);
	}else{
		collection.setImageResource(R.drawable.cowcollectionpress);
	}

	collectsize.setText(String.valueOf(item.getStar()));
	zansize.setText(String.valueOf(item.getGood()));
	commentsize.setText(String.valueOf(item.getComment()));
	WebSettings webSettings = mWebView.getSettings();
	// Enables JavaScript and DOM storage for the article page, and turns off file access and saved
	// passwords.
	webSettings.setJavaScriptEnabled(true);
	webSettings.setSavePassword(false);
	webSettings.setAllowFileAccess(false);
	webSettings.setBuiltInZoomControls(false);
	webSettings.setDomStorageEnabled(true);
	webSettings.setGeolocationEnabled(true);
	mWebView.setScrollBarStyle(WebView.SCROLLBARS_INSIDE_OVERLAY);
	  mWebView.getSettings().setJavaScriptEnabled(true);
	  // The client sends tel: links to the dialer and reloads details when the page's id query
	  // changes.
	  mWebView.setWebViewClient(new cowCallClient(this));
	  mWebView.loadUrl(item.getUrl());
	  mWebView.setFocusable(false);
	  mWebView.requestFocus();

	}
class cowCallClient extends WebViewClient {
private Context mContext;
public cowCallClient(Context c) {
	mContext = c;
}

@Override
public boolean shouldOverrideUrlLoading(WebView view, String url) {
	// An empty URL returns false, so the WebView handles it. A tel: URL opens the dialer with the
	// number filled in and returns true. Any other URL is loaded into this view, and false is
	// returned.
	if (url == null || "".equals(url))
		return false;			  if (url.startsWith("tel:")) {
				Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse(url));
				mContext.startActivity(intent);
				return true;
			} else {
				view.loadUrl(url);
			}
			return false;
		}

		//获取当前的webview页面链接 
		@Override
		public void onPageFinished(WebView view, String url) {
			// Takes the "id" query parameter of the finished page URL as the article id,
			// e.g. "...?id=42" gives "42". A URL without it is ignored.
			Uri pageUri = Uri.parse(url);
			String urls = pageUri.isHierarchical() ? pageUri.getQueryParameter("id") : null;
			// Only a non-empty id that differs from the current one triggers a new detail request.
			// Finishing a page that keeps the same id sends no request.
			if(urls!=null&&!"".equals(urls)&&!urls.equals(id)){
				id=urls;
				ProgressDialogs.commonDialog(CowCoffeetItemActivity.this);
				ConnUtil.CowCoffeetDetil(UserInfoManager.getInstance(CowCoffeetItemActivity.this).getUserid(), MainManager.getInstance(CowCoffeetItemActivity.this).getPushindex(), id, 300, messageHandler);

			}
			// Scrolls back to the top after every page finishes.
			view.scrollTo(0, 0);
             }
		}
	/**
	 * In each message, arg2 names the request (100 like, 200 collect, 300 detail), arg1 equal to 1
	 * means the call succeeded, and obj holds the JSON text of the reply.
	 */
	class MessageHandler extends Handler{

		public MessageHandler(Looper looper) {
			
			super(looper);
		}
		@Override
		public void handleMessage(Message msg) {
			// 请求点赞
			 if(msg.arg2==100){
					if(ProgressDialogs.isShowings()){
						ProgressDialogs.clones();
					}
					if (msg.arg1 == 1) {
						try {
							JSONObject jsonObject = new JSONObject(msg.obj.toString());
							// An outer status of 0 shows a network toast. Otherwise data.status
							// must be 1 for the toggle to count, and any other value changes
							// nothing.
							int status=jsonObject.getInt("status");
							if(status==0){
								Toast.makeText(CowCoffeetItemActivity.this, "网络连接失败，请重试！", Toast.LENGTH_LONG).show();
							}else{
								final JSONObject json = jsonObject.getJSONObject("data");
								Log.e("json", "json:" + json);
								int ss=json.optInt("status");
								if(ss==1){	
									ischange = 1;
									// For example, with good 5 and bGood 0, bGood becomes 1, good
									// becomes 6 and the id is added to PraiseSupport. The reverse
									// path subtracts one and removes the id.
									bGood=bGood==0?1:0;
									if(bGood==0){
										good=good-1;
										praise.getDeleteItem(id);
										imggood.setImageResource(R.drawable.cowzink);
									
									}else{
										good=good+1;
										praise.addPraise(id);
										imggood.setImageResource(R.drawable.cowzinkpress);
									   
									}
									zansize.setText(String.valueOf(good));	
					
								}
								
							}
							
						} catch (JSONException e) {
							e.printStackTrace();
							
						}
						
						
						
					} else {
						Toast.makeText(CowCoffeetItemActivity.this, "网络连接失败，请重试！", Toast.LENGTH_LONG).show();
					}
				}
				// 请求收藏
				if(msg.arg2==200){
					if(msg.arg1==1){
						try {
							JSONObject jsonObject=new JSONObject(msg.obj.toString());
							// getJSONObject throws when "data" is missing. The catch below then
							// shows a network toast.
							final JSONObject datajson=jsonObject.getJSONObject("data");
							int status=jsonObject.optInt("status");

							if(status==1){
								JSONObject json=jsonObject.getJSONObject("data");
								int  mstatus=json.optInt("status");
								// A data.status of 0 shows a failure toast, and values other than
								// 0 and 1 are ignored without a message.
								if(mstatus==0){
									Log.e("收藏", "收藏:" + json);
									Toast.makeText(CowCoffeetItemActivity.this, "收藏失败", Toast.LENGTH_LONG).show();			
						
								}else if(mstatus==1){
									ischange = 1;
									// The collect state only flips after the server reply. The
									// success toast is shown here, after that reply.
									bStar=bStar==0?1:0;
									// For example, with collsize 3 and bStar 0, an applied reply
									// makes bStar 1 and collsize 4, and the pressed icon is shown.
									if(bStar==0){
										collsize=collsize-1;
										collection.setImageResource(R.drawable.cowcollection);
									
									}else{
										collsize=collsize+1;
										collection.setImageResource(R.drawable.cowcollectionpress);
									   
									}
									collectsize.setText((String.valueOf(collsize)));
									Toast.makeText(CowCoffeetItemActivity.this, bStar==1?"您已收藏成功！":"您已取消成功！", Toast.LENGTH_LONG).show();
									
								}	
							}else{
							Toast.makeText(CowCoffeetItemActivity.this,"网络连接失败，请重试！", Toast.LENGTH_SHORT).show();
						}
							
							
						} catch (JSONException e) {
							e.printStackTrace();
							Toast.makeText(CowCoffeetItemActivity.this,"网络连接失败，请重试！", Toast.LENGTH_SHORT).show();
						}
						
					}else{
						Toast.makeText(CowCoffeetItemActivity.this,"网络连接失败，请重试", Toast.LENGTH_SHORT).show();
					}
				}
				//详情
				if(msg.arg2==300){
					if(ProgressDialogs.isShowings()){
						ProgressDialogs.clones();
					}
					if(msg.arg1==1){
						try {
							JSONObject mJSONObject = new JSONObject(msg.obj.toString());
							// Only status 1 builds a new item. Missing fields become "" or 0
							// through the opt getters.
							int status=mJSONObject.optInt("status");
							if(status==1){
								JSONObject datajson=mJSONObject.getJSONObject("data");	
								item=new CowCoffeet();
								item.setPic(datajson.optString("icon"));
								item.setTitle(datajson.optString("title"));
								item.setType(datajson.optString("type"));
								item.setUrl(datajson.optString("url"));
								item.setIntro(datajson.optString("intro"));
								item.setDate(datajson.optString("date"));
								item.setGood(datajson.optInt("good"));
								item.setComment(datajson.optInt("comment"));
								item.setStar(datajson.optInt("star"));
								item.setbStar(datajson.optInt("bStar"));
								// item is replaced before these calls. Both read it, so a later id
								// change refreshes the counters, the page and the share content
								// together.
								initView();
								intis();
								
							}else{
								Toast.makeText(CowCoffeetItemActivity.this,"网络连接失败，请重试！", Toast.LENGTH_LONG).show();
							}
						   } catch (JSONException e) {
							e.printStackTrace();
							Toast.makeText(CowCoffeetItemActivity.this,"网络连接失败，请重试！", Toast.LENGTH_LONG).show();
						  }
						
					}else{

						Toast.makeText(CowCoffeetItemActivity.this, "网络连接失败，请重试！", Toast.LENGTH_LONG).show();
					}
				}
		
		}
		
		
	}
	
	 
	 @Override
		public boolean onKeyDown(int keyCode, KeyEvent event) {// 监听返回键
			
			// Behaves like the back button: it sets the same result when something changed, then
			// finishes the screen.
			if (keyCode == KeyEvent.KEYCODE_BACK) {
				 if(ischange==1&&item!=null){
					 Intent intent=new Intent();
					 intent.putExtra("good", good);
					 intent.putExtra("collsize", collsize);
					 intent.putExtra("bStar", bStar);
					 intent.putExtra("id", id);
					 intent.putExtra("commentnum", item.getComment());
					 setResult(RESULT_OK, intent);
					 }
				finish();
			
		}
			return false;

	}

}
