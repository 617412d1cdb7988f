/*
 * Runs the product detail screen: initView requests the product by id, and the result comes back
 * to MessageHandler. That handler sorts replies by msg.arg2: 100 fills the detail, the image
 * carousel and the spec data, 200 handles a server cart add, 300 handles buy-now, and 400 builds
 * the parameter rows. The three AddShoppingDiaog subclasses made in onAllClickListener all read
 * specificationlist, listindex, valuelist and itemsString, which the detail reply builds. They
 * also share the chosen spec through selectDetils, select_specification_Detils and
 * specification_itemid, so a choice made in one dialog is preset in the next. Logged-in cart adds
 * go to the server, while guest adds go to the local ShoppingCartSupport store and are capped at
 * 999 items. On leaving, a logged-in user's cart count or add flag is returned to the caller
 * through setResult.
 */
package com.ralrarix.app;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.google.gson.Gson;
import com.ralrarix.app.adapter.DetilsAdvAdapter;
import com.ralrarix.app.bean.AddShopping;
import com.ralrarix.app.bean.AddShoppingIndex;
import com.ralrarix.app.bean.AddShoppingList;
import com.ralrarix.app.bean.GoodsDetail;
import com.ralrarix.app.bean.ShoppingCart;
import com.ralrarix.app.bean.ShoppingCartReduce;
import com.ralrarix.app.dao.manage.MainManager;
import com.ralrarix.app.dao.manage.ShoppingCartSupport;
import com.ralrarix.app.dao.manage.UserInfoManager;
import com.ralrarix.app.other.ProgressDialogs;
import com.ralrarix.app.util.ConnUtil;
import com.ralrarix.app.util.StringUtil;
import com.ralrarix.app.view.AddShoppingDiaog;
import com.ralrarix.app.view.AutoScrollViewPager;
import com.ralrarix.app.view.GoodsDetilsFullDiaog;
import com.ralrarix.app.view.MTextView;
import com.ralrarix.app.view.MotorcycleTypeExplainDialog;
import com.ralrarix.app.view.MyYScrollView;
import com.umeng.analytics.MobclickAgent;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.controller.UMServiceFactory;
import com.umeng.socialize.controller.UMSocialService;
import com.umeng.socialize.media.QQShareContent;
import com.umeng.socialize.media.QZoneShareContent;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.sso.QZoneSsoHandler;
import com.umeng.socialize.sso.SinaSsoHandler;
import com.umeng.socialize.sso.UMQQSsoHandler;
import com.umeng.socialize.sso.UMSsoHandler;
import com.umeng.socialize.utils.Log;
import com.umeng.socialize.weixin.controller.UMWXHandler;
import com.umeng.socialize.weixin.media.CircleShareContent;
import com.umeng.socialize.weixin.media.WeiXinShareContent;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 商品详情页 Activity
 */
@SuppressLint("SetJavaScriptEnabled")
public class GoodsDetilsActivity extends Activity {
	/**回到顶部按钮*/
	private ImageView goodsdetil_up;
	/**商品详情数据*/
	private GoodsDetail mGoodsDetail;
	/**规格说明*/
	private String item;
	/**规格说明索引*/
	private String item_key;
	/**商品id*/
	private String goodid;
	/**返回上一页*/
	private LinearLayout back;
	/**基本信息*/
	private TextView name;
	/**售卖信息*/
	private TextView salename;
	/**售卖价格*/
	private TextView sale_price;
	/**原价*/
	private TextView original_price;
	/**选择规格布局*/
	private LinearLayout specification_layout;
	/**车型匹配布局*/
	private LinearLayout vehicle_model;
	/**支付条例布局*/
	private LinearLayout pay_explain_layout;
	/**服务保障布局*/
	private LinearLayout service_safeguard_layout;
	/**立即购布局*/
	private LinearLayout direct_buy_layout;
	/**规格布局说明*/
	private TextView specification;
	/**响应的context*/
	private Context mSelf;
	/**分享图标*/
	private LinearLayout share;
	/**广告使用viewpager*/
	private AutoScrollViewPager view_pager;
	/**加入购物车*/
	private LinearLayout add_shopping;
	/**详情是否由购物车进入*/
	private int iscart;
	/**促销价格布局*/
	private LinearLayout sale_layout;
	/**由购物车进入时是否已加入购物车*/
	private int addcart;
	/**是否是牛栏商品*/
	private boolean isCattlePen;
	/**数据加载*/
	private LinearLayout loading_layout;
	/**是否活动，0没活动,1活动*/
	private int promotion;
	/**购物车布局*/
    private RelativeLayout shopping_cart;
    /**购物车数量*/
    private TextView shopcat_count;
    /**当前选择的规格商品id*/
    private String specification_itemid="";
	/**购物车数量*/
    private int shopcatcount;
    /**商品详情请求的消息标识*/
    private int flag = 100;
	/**是否是图集的详情，用不同的显示*/
    private int isPhoto =0;
    /**商品的多尺寸*/
	private ArrayList<AddShopping> specificationlist;
	/**选择的商品的多尺寸信息，用这个查询多尺寸，得到具体的商品不同规格的价格*/
	private Map<String,AddShoppingIndex>  valuelist;
	/**需要显示的规格索引*/
	private List<String>  listindex;
	/**需要显示的规格名称*/
	private List<String>  itemsString;
	/**选择的具体的数据*/
	private String[] selectDetils;
	/**已经选择的规格说明*/
	private String[] select_specification_Detils;
	/**商品的h5说明,0车型匹配,1支付条例,2服务保证*/
	private ArrayList<String> orderurl;
	/**显示的基本与其他参数*/
	private LinearLayout basic_parameter;
	
	/**
	 * Log tag for the status and data lines that MessageHandler logs while parsing the detail
	 * reply.
	 */
	private final String TAG = "GoodsDetilsActivity";

	/** 中间紧凑的LinearLayout,图片轮播点 */
	private LinearLayout viewGroup;
	
	/** 保存轮播点的数组 */
	private ImageView[] imageViews = null;

	/**
	 * The cart store, the empty GoodsDetail and both reduce lists are created before initView
	 * starts the network request. The lifecycle methods, the touch listener and the handler can
	 * then use them without null checks. The empty GoodsDetail stays in place until the detail
	 * reply swaps in a filled one, so onResume's getImage() check runs against it on the first
	 * resume.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.goodsdetails);
		// Registers the screen in the app-wide activity list; onDestroy removes it again.
		MyApplication.listactivity.add(this);
		cartsupport = new ShoppingCartSupport(this);
		mGoodsDetail = new GoodsDetail();
		suplierReduce = new ArrayList<ShoppingCartReduce>();
		sellerReduce = new ArrayList<ShoppingCartReduce>();
		// iscart 1 means the screen was opened from the cart page. It hides the cart entry here
		// and changes what the back paths return.
		iscart = getIntent().getIntExtra("iscart", 0);
		// promotion decides in setData whether a struck-through list price is shown beside the
		// sale price (non-zero) or only the sale price (0).
		promotion = getIntent().getIntExtra("promotion", 0);
		initView();
		if(iscart==1){
			//详情由购物车进入
			shopping_cart.setVisibility(View.GONE);
		}
		// Lets horizontal swipes on the carousel reach the ViewPager instead of being taken by the
		// vertical scroll view. Auto-scroll stops while a finger is down. Returning false keeps
		// the pager's own touch handling running.
		view_pager.setOnTouchListener(new View.OnTouchListener() {  
            @Override  
            public boolean onTouch(View v, MotionEvent event) {
            	// Blocks the pager's parent from intercepting during this gesture, and releases
            	// the scroll view's parent for the same gesture.
            	v.getParent().requestDisallowInterceptTouchEvent(true);
            	mScrollView.getParent().requestDisallowInterceptTouchEvent(
						false);
                int action = event.getAction();  
                switch (action) {  
                case MotionEvent.ACTION_DOWN:  
                    //停止广播
                    view_pager.stopAutoScroll();  
                    break;  
                case MotionEvent.ACTION_UP:  
                	// Auto-scroll restarts only when there is more than one image, the same rule
                	// onResume uses.
                	if(mGoodsDetail.getImage()!=null&&mGoodsDetail.getImage().size()>1){
                	    //开始广播
                		view_pager.startAutoScroll();  
                	}
                	// On lift the interception flags are turned back, so the scroll view takes
                	// vertical drags again.
                	v.getParent().requestDisallowInterceptTouchEvent(false);
					mScrollView.getParent().requestDisallowInterceptTouchEvent(
							true);
                    break;  
                // A drag also restarts auto-scroll when there are several images, so the carousel
                // does not stay paused after a swipe.
                case MotionEvent.ACTION_MOVE:  
                	if(mGoodsDetail.getImage()!=null&&mGoodsDetail.getImage().size()>1){
                	    //开始广播
                		view_pager.startAutoScroll();  
                	}
                    break;  
                default:  
                    break;  
                }  
                // Not consuming the event lets the ViewPager still page on the swipe.
                return false;
            }  
        });  
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// getImage() is only set by the detail reply, so nothing happens here before it arrives. A
		// single-image carousel has cycling turned off and stays still.
		if(mGoodsDetail.getImage()!=null){
			if(mGoodsDetail.getImage().size()>1){
				view_pager.startAutoScroll();  
			}else{
				view_pager.setCycle(false);  
				view_pager.stopAutoScroll();  
			}
		}
		// Guests have no server count, so the badge is rebuilt from the local cart store each time
		// the screen comes back. Logged-in counts are set by the detail reply, the add-to-cart
		// reply and the cart page result instead.
		if(!UserInfoManager.getInstance(this).getbLogin()){
    		//用户没登录
    		shopcatcount = cartsupport.getAllShoppingCartCount();
    		if(shopcatcount>0){
    			shopcat_count.setVisibility(View.VISIBLE);
    		}else{
    			shopcat_count.setVisibility(View.GONE);
    		}
    		shopcat_count.setText(StringUtil.setShopCartCount(shopcatcount+""));
    	}
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Stops the carousel while the screen is hidden; onResume starts it again if there are
		// several images.
		view_pager.stopAutoScroll();
		MobclickAgent.onPause(this);
	}

    /**
     * 初始化,初始化view,数据
     */
	public void initView(){
		mSelf = GoodsDetilsActivity.this;
		Looper looper = Looper.getMainLooper();
		// The handler is bound to the main looper, so every network reply is handled on the UI
		// thread and can change views directly.
		messageHandler = new MessageHandler(looper);
		// goodid starts as the product id from the intent. The spec dialog's confirm later
		// replaces it with the chosen spec item id.
		goodid = getIntent().getStringExtra("goodsid");
		isPhoto = getIntent().getIntExtra("isPhoto", 0);
		// discountType is sent with the detail and cart requests. In a buy-now reply, a value of 1
		// forces actFlag 1 on every line.
		discountType = getIntent().getIntExtra("discountType", 0);
		isCattlePen = getIntent().getBooleanExtra("isCattlePen", false);
		mScrollView = (MyYScrollView) findViewById(R.id.mScrollView);
		add_layout = (LinearLayout) findViewById(R.id.add_layout);
		view_pager = (AutoScrollViewPager) findViewById(R.id.view_pager);
		back = (LinearLayout) findViewById(R.id.back);
		shopping_cart = (RelativeLayout) findViewById(R.id.shopping_cart);
		shopcat_count = (TextView) findViewById(R.id.shopcat_count);
		share = (LinearLayout) findViewById(R.id.share);
		sale_layout = (LinearLayout) findViewById(R.id.sale_layout);
		loading_layout = (LinearLayout) findViewById(R.id.loading_layout);
		goodsdetil_up = (ImageView) findViewById(R.id.goodsdetil_up);
		sold_out = (LinearLayout) findViewById(R.id.sold_out);
		sold_out_text = (TextView) findViewById(R.id.sold_out_text);
		name = (TextView) findViewById(R.id.name);
		salename = (TextView) findViewById(R.id.salename);
		sale_price = (TextView) findViewById(R.id.sale_price);
		original_price = (TextView) findViewById(R.id.original_price);
		viewGroup = (LinearLayout) findViewById(R.id.viewGroup);
		direct_buy_layout = (LinearLayout) findViewById(R.id.direct_buy_layout);
		specification = (TextView) findViewById(R.id.specification);
		specification_layout = (LinearLayout) findViewById(R.id.specification_layout);
		vehicle_model = (LinearLayout) findViewById(R.id.vehicle_model);
		pay_explain_layout = (LinearLayout) findViewById(R.id.pay_explain_layout);
		service_safeguard_layout = (LinearLayout) findViewById(R.id.service_safeguard_layout);
		basic_parameter = (LinearLayout) findViewById(R.id.baseparam_layout);
		add_shopping = (LinearLayout) findViewById(R.id.bt_add_shopping);
		
		// Image-set details are view-only: both the cart entry and the bottom buy bar are hidden.
		if(isPhoto==1){
			//这个是图集的详情，购物车和加入购物车隐藏
			shopping_cart.setVisibility(View.GONE);
			add_layout.setVisibility(View.GONE);
		}
		// Each view gets its own listener instance, but all of them branch on the view id in one
		// switch.
		back.setOnClickListener(new onAllClickListener());
		direct_buy_layout.setOnClickListener(new onAllClickListener());
		share.setOnClickListener(new onAllClickListener());
		shopping_cart.setOnClickListener(new onAllClickListener());
		specification_layout.setOnClickListener(new onAllClickListener());
		vehicle_model.setOnClickListener(new onAllClickListener());
		pay_explain_layout.setOnClickListener(new onAllClickListener());
		add_shopping.setOnClickListener(new onAllClickListener());
		goodsdetil_up.setOnClickListener(new onAllClickListener());
		pay_explain_layout.setOnClickListener(new onAllClickListener());
		service_safeguard_layout.setOnClickListener(new onAllClickListener());
		// The loading layout stays visible until a reply tagged with flag (100) arrives, whether
		// it succeeds or fails.
		loading_layout.setVisibility(View.VISIBLE);
		// Starts the detail request. Its reply reaches MessageHandler with arg2 equal to flag, and
		// that reply in turn triggers the parameter request tagged 400.
		ConnUtil.getAutoPartsDetail(
				UserInfoManager.getInstance(mSelf).getUserid(), MainManager
						.getInstance(this).getPushindex(), goodid, flag,
				discountType, messageHandler);

		// Scroll position drives whether the back-to-top button is shown.
		mScrollView.setOnScrollListener(new ScrollViewListener());
	}
	
	/**
	 * Shows the back-to-top button once the scroll view is more than 300 px down. It reads
	 * mScrollView.getScrollY() directly rather than the scrollY argument.
	 */
	class ScrollViewListener implements MyYScrollView.OnScrollListener {
		/**
		 * 滑动时的监听，可以获得滑动时，ScrollView的y坐标响应变化
		 * 
		 * @param scrollY
		 */
		@Override
		public void onScroll(int scrollY) {
			System.out.println(mScrollView.getScrollY());
			// At 301 px the button shows; at 300 px or less it hides.
			if (mScrollView.getScrollY() > 300) {
				goodsdetil_up.setVisibility(View.VISIBLE);
			} else {
				goodsdetil_up.setVisibility(View.GONE);
			}
		}
	}

	/**
	 * 所有点击事件
	 *
	 */
	class onAllClickListener implements View.OnClickListener {
		public void onClick(View v) {
			switch (v.getId()) {
			// For a logged-in user who did not come from the cart, the current cart count is
			// returned as "count". For one who came from the cart, "addcart" is returned only
			// after a server add succeeded. Guests finish with no result set.
			case R.id.back: // 返回上一页
				if (UserInfoManager.getInstance(mSelf).getbLogin()) {
					if (iscart == 0) {
						if (shopcatcount >= 0) {
							Intent intent = new Intent();
							intent.putExtra("count", shopcatcount);
							GoodsDetilsActivity.this.setResult(RESULT_OK, intent);
						}
					} else {
						if (addcart == 1) {
							Intent intent = new Intent();
							intent.putExtra("addcart", addcart);
							GoodsDetilsActivity.this.setResult(RESULT_OK, intent);
						}
					}
				}
				GoodsDetilsActivity.this.finish();
				break;
			// Spec picker. It hooks the dialog so that selections persist in this activity, the
			// spec label is updated, and confirming switches the page to the chosen spec item.
			case R.id.specification_layout://选择规格  跳转至商品详情页  选择规格项界面
				 addshopping = new AddShoppingDiaog(GoodsDetilsActivity.this, mGoodsDetail.getNum(),mGoodsDetail.getShareimg(),mGoodsDetail.getSale(),specificationlist,listindex,valuelist,itemsString) {
				        public void setViewInit() {
				                shopname.setText(mGoodsDetail.getName());
				        	super.setViewInit();
				        }
					// Restores the previous choice if there is one. Otherwise it marks every spec
					// group with "-1", meaning nothing is picked. It then uses the dialog's select
					// key to find the combination in valuelist; if none matches, the confirm
					// button is greyed.
					public void doSetSelect() {
						specificationid = specification_itemid;
						if(selectDetils!=null){
							selectobj = selectDetils;
							select_specification_String = select_specification_Detils;
						}else{
						selectobj = new String[addshopping.size()];
						select_specification_String = new String[addshopping.size()];
						for (int i = 0; i < selectobj.length; i++) {
							selectobj[i] = "-1";
							select_specification_String[i] = "-1";
						}
						}
						// Products without spec groups skip the lookup, so the confirm button
						// keeps its default look.
						if(addshopping.size()==0){
						}else{
							selectString();
							if(GoodsDetilsActivity.this.valuelist.get(select)==null){
								confirm.setBackgroundColor(getResources().getColor(R.color.textgary));
							}else{
								// A match fixes the chosen item id, its image, its stock limit and
								// the stock text in one step.
								selectobjindex = GoodsDetilsActivity.this.valuelist.get(select);
								specificationid = selectobjindex.getItemid();
								setimage();
								countto = GoodsDetilsActivity.this.valuelist.get(select).getNum();
								inventory_count.setText("当前库存"+GoodsDetilsActivity.this.valuelist.get(select).getNum()+"件");
								confirm.setBackgroundColor(getResources().getColor(R.color.gou));
							}
						}
					}
					// Copies the dialog's choice back to the activity and rebuilds the spec label
					// from the value part of each picked "name:value" entry. For example,
					// ["color:red", "-1", "size:L"] gives "red  L  ", two spaces after each value.
					@Override
					public void setselectindex() {
						super.setselectindex();
						selectDetils = selectobj;
						select_specification_Detils = select_specification_String;
						String specifications ="";
						if(select_specification_String!=null){
							for(int i=0;i<select_specification_String.length;i++){
								if(!select_specification_String[i].equals("-1")){
									if(specifications.equals("")){
										// Entries without a value after the colon add nothing to
										// the label.
										String[] sp = select_specification_String[i].split("\\:");
										if(sp.length>=2){
											specifications = sp[1]+"  ";
										}
									}else{
										String[] sp = select_specification_String[i].split("\\:");
										if(sp.length>=2){
										specifications = specifications+sp[1]+"  ";
										}
									}
								}
							}
							if(!specifications.equals("")){
								specification.setText(specifications);
							}else{
								specification.setText("");
							}
						}
					}

					// An empty quantity, after spaces are removed, only shows a toast. Otherwise
					// the page shows the chosen combination's name and price, and that item id
					// becomes both specification_itemid and goodid.
					@Override
					public void doGoToPost() {
						if(count.getText().toString().replaceAll(" ", "").equals("")){
							Toast.makeText(GoodsDetilsActivity.this, "请输入数量", Toast.LENGTH_LONG).show();
						}else{
							name.setText(selectobjindex.getName());
							original_price.setText(selectobjindex.getPrice());
							specification_itemid = specificationid;
							goodid = specification_itemid; 
				  			// Reloads the parameter rows for the newly chosen item through the 400
				  			// reply.
				  			ConnUtil.getAutoPartsParas(UserInfoManager.getInstance(GoodsDetilsActivity.this).getUserid(),
				  					MainManager.getInstance(GoodsDetilsActivity.this).getPushindex(), goodid, messageHandler,400);
							dismiss();
						}
					}
				        
				 };        
				 addshopping.show();
				break;
			case R.id.vehicle_model:// 车型匹配

				// The vehicle-match page is the first h5 url with an itemid query. The query uses
				// the chosen spec id if one was confirmed, else goodid. With no h5 entries the
				// dialog gets an empty url.
				String valueurl = "";
				if(orderurl.size()>=1){
					if (!specification_itemid.equals("")) {
						valueurl = orderurl.get(0) + "?itemid="
								+ specification_itemid;
					} else {
						valueurl = orderurl.get(0) + "?itemid=" + goodid;
					}
				}
				MotorcycleTypeExplainDialog vehicle_model_dialog = new MotorcycleTypeExplainDialog(
						GoodsDetilsActivity.this, valueurl) {};
				vehicle_model_dialog.show();
				break;
			case R.id.pay_explain_layout:// 支付条例
				// Payment terms use the second h5 url and service terms the third; with fewer
				// entries the tap does nothing.
				if(orderurl.size()>=2){
				MotorcycleTypeExplainDialog product_parameter_dialog = new MotorcycleTypeExplainDialog(
						GoodsDetilsActivity.this, orderurl.get(1)) {
				};
				product_parameter_dialog.show();
				}
				break;
			case R.id.service_safeguard_layout:// 服务保障
				if(orderurl.size()>=3){
				MotorcycleTypeExplainDialog service_safeguard_dialog = new MotorcycleTypeExplainDialog(
						GoodsDetilsActivity.this, orderurl.get(2)) {
				};
				service_safeguard_dialog.show();	
				}
				break;
			case R.id.shopping_cart: //购物车   跳转至购物车页面
				// Opens the cart with request code 200, so onActivityResult can refresh the badge
				// from the "count" it returns. isParts is passed through only when this screen
				// received it.
				Intent intent = new Intent(GoodsDetilsActivity.this, ShoppingCartActivity.class);
				if(getIntent().getBooleanExtra("isParts", false)){
					intent.putExtra("isParts", true);
				}
				startActivityForResult(intent, 200);
				break;
			case R.id.share: // 分享
				// The share content was set up in intss after the detail loaded; here those
				// platforms are dropped from the panel before it opens.
				mController.getConfig().removePlatform(
						SHARE_MEDIA.RENREN, SHARE_MEDIA.DOUBAN, SHARE_MEDIA.SINA);
				mController.openShare(GoodsDetilsActivity.this, false);
				break;
			case R.id.bt_add_shopping: // 加入购物车
				 addshopping = new AddShoppingDiaog(GoodsDetilsActivity.this, mGoodsDetail.getNum(),mGoodsDetail.getShareimg(),mGoodsDetail.getSale(),specificationlist,listindex,valuelist,itemsString) {
				        public void setViewInit() {
				                shopname.setText(mGoodsDetail.getName());
				        	super.setViewInit();
				        }
					// Same selection restore and combination lookup as the spec picker.
					public void doSetSelect() {
						specificationid = specification_itemid;
						if(selectDetils!=null){
							selectobj = selectDetils;
							select_specification_String = select_specification_Detils;
						}else{
						selectobj = new String[addshopping.size()];
						select_specification_String = new String[addshopping.size()];
						for (int i = 0; i < selectobj.length; i++) {
							selectobj[i] = "-1";
							select_specification_String[i] = "-1";
						}
						}
						if(addshopping.size()==0){
						}else{
							selectString();
							if(GoodsDetilsActivity.this.valuelist.get(select)==null){
								confirm.setBackgroundColor(getResources().getColor(R.color.textgary));
							}else{
								selectobjindex = GoodsDetilsActivity.this.valuelist.get(select);
								specificationid = selectobjindex.getItemid();
								setimage();
								countto = GoodsDetilsActivity.this.valuelist.get(select).getNum();
								inventory_count.setText("当前库存"+GoodsDetilsActivity.this.valuelist.get(select).getNum()+"件");
								confirm.setBackgroundColor(getResources().getColor(R.color.gou));
							}
						}
					}
					// Only keeps the selection for the next dialog; unlike the spec picker it does
					// not change the spec label.
					@Override
					public void setselectindex() {
						super.setselectindex();
						selectDetils = selectobj;
						select_specification_Detils = select_specification_String;
					}

					@Override
					public void doGoToPost() {
				          if(count.getText().toString().replaceAll(" ", "").equals("")){
				        	  Toast.makeText(GoodsDetilsActivity.this, "请输入数量", Toast.LENGTH_LONG).show();
				          }else{
					              // The quantity has already been checked as non-blank before the
					              // login split.
					              selectDetils = selectobj;
				        	 if(UserInfoManager.getInstance(GoodsDetilsActivity.this).getbLogin()){
				    				ProgressDialogs.commonDialog(GoodsDetilsActivity.this);
				    				specification_itemid="";
				    				// Products with spec groups send the combination's item id;
				    				// products without them send goodid.
				    				if(GoodsDetilsActivity.this.specificationlist.size()!=0){
				    					specification_itemid = specificationid; 
				    				}else{
				    					specification_itemid = goodid; 
				    				}
						  			// Server add, tagged 200; the reply closes the progress dialog
						  			// and updates the badge. specificationprice is a field of the
						  			// dialog.
						  			ConnUtil.setCart(UserInfoManager.getInstance(GoodsDetilsActivity.this).getUserid(),
						  					MainManager.getInstance(GoodsDetilsActivity.this).getPushindex(), 
						  					UserInfoManager.getInstance(GoodsDetilsActivity.this).getUserCode(),
						  					specification_itemid, count.getText().toString(), 1, specificationprice, "",
						  					discountType, messageHandler, 200);
				    					 }else{
							          	// Guest cart total is capped at 999 items. For example,
							          	// with 995 already in the cart and 10 requested, 1005 >
							          	// 999, so 4 are added. With 999 already there the result
							          	// is 0 and the cart-full dialog appears.
							          	int goodscount = 0;
							        if(cartsupport.getAllShoppingCartCount()+Integer.parseInt(count.getText().toString())>999){
							        	  goodscount = 999-cartsupport.getAllShoppingCartCount() ;
							          }else{
							        	  goodscount = Integer.parseInt(count.getText().toString());  
							          }
							        	if(goodscount>0){
							        	    specification_itemid="";
								        	if(GoodsDetilsActivity.this.specificationlist.size()!=0){
								        		specification_itemid = specificationid; 
					    					}else{
					    						specification_itemid = goodid; 
					    					}
								        	// The add goes ahead only while this item's local
								        	// count is below the product's stock from the detail
								        	// reply; otherwise the dialog closes with an
								        	// out-of-stock toast.
								        	if(cartsupport.getCartCount(specification_itemid)<mGoodsDetail.getNum()){
								        		cartsupport.addShoppingCart(specification_itemid, goodscount, 
								        				discountType, mGoodsDetail.getSale(),0);
								        		// The badge is re-read from the local store after
								        		// the add rather than increased by goodscount.
								        		shopcatcount = cartsupport.getAllShoppingCartCount();
								            	if(shopcatcount>0){
								            		shopcat_count.setVisibility(View.VISIBLE);
								            	}else{
								            		shopcat_count.setVisibility(View.GONE);
								            	}
								            	shopcat_count.setText(StringUtil.setShopCartCount(shopcatcount+""));
								              	dismiss();
								              	MobclickAgent.onEvent(GoodsDetilsActivity.this, "add_tocart");
						  						Toast.makeText(GoodsDetilsActivity.this, "加入购物车成功", Toast.LENGTH_LONG).show();
								        	}else{
								              	dismiss();
						  						Toast.makeText(GoodsDetilsActivity.this, "库存不足！", Toast.LENGTH_LONG).show();
								        	}
							        	}else{
							        		//超过999 显示购物车已满
							        		GoodsDetilsFullDiaog goods = new GoodsDetilsFullDiaog(mSelf){
							        			// Both buttons of the cart-full dialog open the cart
							        			// with request code 200, so returning from it
							        			// refreshes the badge.
							        			public void doGoToPost() {
							        				Intent intent = new Intent(GoodsDetilsActivity.this, ShoppingCartActivity.class);
							        				startActivityForResult(intent, 200);
							        				dismiss();
							        			}
							        			public void setCancel() {
							        				Intent intent = new Intent(GoodsDetilsActivity.this, ShoppingCartActivity.class);
							        				startActivityForResult(intent, 200);
							        				dismiss();
							        			}
							        			public void settext(){
							        				text.setText("购物车已满");
							        			};
							        		};
							        		goods.show();
							        	}
											 }
				        	 }
					}
				        
				 };                
				 addshopping.show();			
				break;
			// Buy-now: the chosen item and quantity are sent to the server as a one-line cart, and
			// the 300 reply opens the order page.
			case R.id.direct_buy_layout: // 立即购买 跳转至商品详情页  选择规格项界面
				addshopping = new AddShoppingDiaog(GoodsDetilsActivity.this, mGoodsDetail.getNum(),mGoodsDetail.getShareimg(),mGoodsDetail.getSale(),specificationlist,listindex,valuelist,itemsString) {
		        public void setViewInit() {
		                shopname.setText(mGoodsDetail.getName());
		        	super.setViewInit();
		        }
			public void doSetSelect() {
				
				specificationid = specification_itemid;
				if(selectDetils!=null){
					selectobj = selectDetils;
					select_specification_String = select_specification_Detils;
				}else{
				selectobj = new String[addshopping.size()];
				select_specification_String = new String[addshopping.size()];
				for (int i = 0; i < selectobj.length; i++) {
					selectobj[i] = "-1";
					select_specification_String[i] = "-1";
				}
				}
				if(addshopping.size()==0){
				}else{
					selectString();
					if(GoodsDetilsActivity.this.valuelist.get(select)==null){
						confirm.setBackgroundColor(getResources().getColor(R.color.textgary));
					}else{
						selectobjindex = GoodsDetilsActivity.this.valuelist.get(select);
						specificationid = selectobjindex.getItemid();
						setimage();
						countto = GoodsDetilsActivity.this.valuelist.get(select).getNum();
						inventory_count.setText("当前库存"+GoodsDetilsActivity.this.valuelist.get(select).getNum()+"件");
						confirm.setBackgroundColor(getResources().getColor(R.color.gou));
					}
				}
			}
			@Override
			public void setselectindex() {
				super.setselectindex();
				selectDetils = selectobj;
				select_specification_Detils = select_specification_String;
			}

			@Override
			public void doGoToPost() {
				if(count.getText().toString().replaceAll(" ", "").equals("")){
					Toast.makeText(GoodsDetilsActivity.this, "请输入数量", Toast.LENGTH_LONG).show();
				}else{
					ProgressDialogs.commonDialog(GoodsDetilsActivity.this);
					// The request body is a list holding one ordered map with "id" then "num". The
					// same call is used whether or not the user is logged in.
					ArrayList<LinkedHashMap<String, String>> listmap = new ArrayList<LinkedHashMap<String, String>>();
					LinkedHashMap<String, String> map = new LinkedHashMap<String, String>();
					specification_itemid="";
					if(GoodsDetilsActivity.this.specificationlist.size()!=0){
						specification_itemid = specificationid; 
					}else{
						specification_itemid = goodid; 
					}
					map.put("id", specification_itemid);
					// The quantity is kept in payment_count as typed.
					payment_count = count.getText().toString();
					map.put("num", payment_count);
					listmap.add(map);
					MobclickAgent.onEvent(GoodsDetilsActivity.this, "buy_now");
					ConnUtil.getNoLoginCart(
							MainManager.getInstance(GoodsDetilsActivity.this).getPushindex(),
							listmap, messageHandler, 300);
					// The dialog closes right away; the progress dialog opened above stays until
					// the 300 reply arrives.
					dismiss();
					
				}
			}
		        
		 };                
		  addshopping.show();				
				break;
			case R.id.goodsdetil_up:
				// The button hides itself straight away; the scroll listener would hide it anyway
				// once the view reaches the top.
				goodsdetil_up.setVisibility(View.GONE);
				mScrollView.fullScroll(View.FOCUS_UP);
				break;
			default:
				break;
			}
		}
	}


   	/**
   	 * Main-looper handler that receives every network reply of this screen.
   	 */
   	private MessageHandler messageHandler;
   	private MyYScrollView mScrollView;
   	/**
   	 * Local cart used only for guests: the add-to-cart flow, onResume and the detail reply read or
   	 * write it when getbLogin() is false.
   	 */
   	ShoppingCartSupport cartsupport;
   	/**
   	 * The most recently opened purchase dialog; the 200 reply dismisses it on success.
   	 */
   	private AddShoppingDiaog addshopping;
   	private String payment_count;
   	/**底部购买操作布局*/
	private LinearLayout add_layout;
	/**售罄提示文字*/
	private TextView sold_out_text;
	/**售卖售罄*/
	private LinearLayout sold_out;
	/**网络请求结果处理*/
   	class MessageHandler extends Handler {
		/**
		 * Processes replies on the looper it is given. Each branch checks arg1 == 1 for a finished
		 * connection and parses msg.obj as JSON text; other arg1 values get the network-error
		 * toast.
		 */
		public MessageHandler(Looper looper) {
			super(looper);
		}

		/**
		 * The four arg2 checks are separate ifs, so one message runs at most the branch whose tag
		 * it carries: 100, 200, 300 or 400.
		 */
		@SuppressLint("SetJavaScriptEnabled")
		@Override
		public void handleMessage(Message msg) {
			if(msg.arg2==flag){//商品详情
				loading_layout.setVisibility(View.GONE);
				if (msg.arg1 == 1) {
					// 正常连接
					try {
						JSONObject jsonObject = new JSONObject(msg.obj
								.toString());
						int status = jsonObject.getInt("status");
						Log.e(TAG, "status:" + status);
						// A status of 0 hides both the bottom bar and the content, leaving only
						// the error toast.
						if (status == 0) {
							add_layout.setVisibility(View.GONE);
							mScrollView.setVisibility(View.GONE);
							Toast.makeText(mSelf, R.string.neterror,
									Toast.LENGTH_LONG).show();
						} else {
							add_layout.setVisibility(View.VISIBLE);
							mScrollView.setVisibility(View.VISIBLE);
							// A fresh GoodsDetail replaces the earlier one, so the image list and
							// fields never mix with an older reply.
							mGoodsDetail = new GoodsDetail();
							JSONObject json = jsonObject.getJSONObject("data");
							Log.e(TAG, "data:" + json);
							mGoodsDetail.setName(json.optString("name"));
							mGoodsDetail.setSalename(json.optString("salename"));
							mGoodsDetail
									.setAutocode(json.optString("autocode"));
							mGoodsDetail
									.setSendpos(json.optString("sendpos"));
							mGoodsDetail.setNum(json.optInt("num"));
							mGoodsDetail.setBsale(json.optInt("bsale"));
							mGoodsDetail.setSale(json.optString("sale"));
							mGoodsDetail.setPrice(json.optString("price"));
							mGoodsDetail
									.setShareimg(json.optString("shareimg"));
							mGoodsDetail.setBexist(json.optInt("bexist"));
							// Logged-in users get the count from the reply's cartnum; guests get
							// it from the local store.
							if (UserInfoManager.getInstance(GoodsDetilsActivity.this).getbLogin()) {
								shopcatcount = json.optInt("cartnum");
								if (json.optInt("cartnum") > 0) {
									shopcat_count.setText(StringUtil
											.setShopCartCount(json
													.optInt("cartnum") + ""));
									shopcat_count.setVisibility(View.VISIBLE);
								} else {
									shopcat_count.setVisibility(View.GONE);
								}
							}else{
								if(cartsupport.getAllShoppingCartCount()>0){
									shopcat_count.setText(StringUtil
											.setShopCartCount(cartsupport.getAllShoppingCartCount()+ ""));
									shopcat_count.setVisibility(View.VISIBLE);
								}else{
									shopcat_count.setVisibility(View.GONE);
								}
							}
							// Old carousel dots are removed so a reload does not pile up dots.
							viewGroup.removeAllViews();// 清理上一次缓存和保留的图片。
							LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
									ViewGroup.LayoutParams.WRAP_CONTENT,
									ViewGroup.LayoutParams.WRAP_CONTENT);

							JSONArray imageList = json
									.optJSONArray("image");
							ArrayList<String> list = new ArrayList<String>();
							int i;
							// At most 3 images are used. For example, 5 images in the reply give 3
							// pages and 3 dots. An empty array adds one "" entry so the pager
							// still shows one page, with no dots.
							if (imageList != null) {
								if (imageList.length() == 0) {
									list.add("");
								}
								int image;
								if (imageList.length() > 3) {
									image = 3;
								} else {
									image = imageList.length();
								}
								// The dot array is sized before the loop. If a pic without "http"
								// stops the loop early, the remaining slots stay null, which
								// onPageSelected allows for.
								imageViews = new ImageView[image];
								if(image!=0){
								for (i = 0; i < image; i++) {
									JSONObject jb = imageList
											.optJSONObject(i);
									if (jb.optString("pic").contains("http")) {
										list.add(jb.optString("pic"));
										ImageView imageView = new ImageView(
												GoodsDetilsActivity.this);
										imageViews[i] = imageView;
										if (i == 0) {
											// 默认选中第一张图片
											imageViews[i]
													.setBackgroundResource(R.drawable.point_enable);
										} else {
											imageViews[i]
													.setBackgroundResource(R.drawable.point_disable);
										}
										imageViews[i]
												.setLayoutParams(lp);
										viewGroup.addView(imageViews[i]);
									} else {
										// 不是网络图片地址时停止添加
										break;
									}
								}
								}
							}
							mGoodsDetail.setImage(list);
							view_pager
									.setAdapter(new DetilsAdvAdapter(
											GoodsDetilsActivity.this,
											mGoodsDetail.getImage(),
											mGoodsDetail.getImage()
													.size()));
							view_pager
									.setOnPageChangeListener(new MyOnPageChangeListener());
							// 设置一个监听器，当ViewPager中的页面改变时调用
							if (mGoodsDetail.getImage().size() > 1) {
								view_pager
										.setCurrentItem((mGoodsDetail.getImage()
												.size()) * 500);
								// Auto-scroll advances every 4000 ms.
								view_pager.setInterval(4000);
								view_pager.startAutoScroll();
							}
							// h5 urls are kept in reply order: index 0 is vehicle match, 1 payment
							// terms and 2 service terms for the click cases.
							JSONArray h5List = json
									.optJSONArray("h5");
							orderurl = new ArrayList<String>();
							if (h5List != null && h5List.length() != 0) {
								for (int i1 = 0; i1 < h5List.length(); i1++) {
									JSONObject jb = h5List
											.optJSONObject(i1);
									orderurl.add(jb.optString("url"));
								}
							}
							try {
								// item lists the default spec as "name:value" pairs split by ";",
								// and item_key gives the matching keys split by "-@-". For
								// example, item "color:red;size:L" shows "red  L" as the label.
								item = json.optString("item");
								item_key = json.optString("item_key");
								if (!item.equals("")&&item.length()!=0) {
									String[] itemkey = item_key.split("-@-");
									selectDetils = new String[itemkey.length];
									for (i = 0; i < itemkey.length; i++) {
										selectDetils[i] = itemkey[i];
									}
									String[] items = item.split("\\;");
									select_specification_Detils = new String[items.length];
									// "".split("-@-") returns one empty element, not zero, so it
									// is the item_key.equals("") test that turns an empty key into
									// null arrays. The dialogs then start with nothing picked.
									if (selectDetils.length == 0 || item_key.equals("")) {
										selectDetils = null;
										select_specification_Detils = null;
									}
									String showitem = "";

									for (i = 0; i < items.length; i++) {
										String[] Scar = items[i].split(":");
										// Only parts with exactly one colon go into the label and
										// into the stored selection.
										if (Scar.length == 2) {
											if (Scar[1] != null) {
												if (i == 0) {
													showitem = Scar[1];
												} else {
													showitem = showitem + "  "
															+ Scar[1];
												}
											}
											if (select_specification_Detils != null)
											select_specification_Detils[i] = items[i];
										}
									}
									specification.setText(showitem);
								}

								// Each "items" entry becomes one spec group made of its name and
								// its value strings. listindex holds the group names in natural
								// string order. The spec row shows only when the array is
								// non-empty.
								specificationlist = new ArrayList<AddShopping>();
								listindex = new ArrayList<String>();
								JSONArray arrayjson = json.optJSONArray("items");
								if(arrayjson!=null){
									if(arrayjson.length()!=0){
										specification_layout.setVisibility(View.VISIBLE);
									}else{
										specification_layout.setVisibility(View.GONE);
									}
									for (int i1 = 0; i1 < arrayjson.length(); i1++) {
										JSONObject jsonobj = arrayjson.optJSONObject(i1);
										AddShopping addmulit = new AddShopping();
										addmulit.setName(jsonobj.optString("name"));
										listindex.add(jsonobj.optString("name"));
										ArrayList<AddShoppingList> addslist = new ArrayList<AddShoppingList>();
										JSONArray jsonse = jsonobj.optJSONArray("value");
										for (int j = 0; j < jsonse.length(); j++) {
											AddShoppingList addobj = new AddShoppingList();
											// A non-string value makes getString throw; the inner
											// catch then skips the rest of the spec and parameter
											// setup, but setData below still runs.
											addobj.setName(jsonse.getString(j));
											addslist.add(addobj);
										}
										addmulit.setAddshopping(addslist);
										specificationlist.add(addmulit);
									}
									Collections.sort(listindex);
								}else{
									specification_layout.setVisibility(View.GONE);
								}
								// items_value maps each combination key to its item. Its keys
								// become itemsString, and each value becomes an AddShoppingIndex
								// stored under the same key in valuelist.
								Map<String, Object> items_value = new Gson().fromJson(json.getString("items_value"), Map.class);
								Set<String> sks =items_value.keySet();
								itemsString = Arrays.asList(sks.toArray(new String[0]));
								
								Iterator<Map.Entry<String, Object>> itva = items_value.entrySet().iterator();
								valuelist= new HashMap<String,AddShoppingIndex>();
								while (itva.hasNext()) {
									AddShoppingIndex obj = new AddShoppingIndex();
									Map.Entry<String, Object> entry = itva.next();
									Gson gson = new Gson();
									// Gson reads untyped numbers as doubles, so an itemid of 12
									// comes back as 12.0. optInt turns it back into 12 before it
									// is stored as the string "12".
									String values = gson.toJson(entry.getValue());
									JSONObject jsonobj = new JSONObject(values);
									obj.setItemid(String.valueOf(jsonobj.optInt("itemid")));
									obj.setNum(jsonobj.optInt("num"));
									obj.setName(jsonobj.optString("name"));
									jsonobj.optJSONArray("pic");
									ArrayList<String> imagepic = new ArrayList<String>();
									for (int i1 = 0; i1 < jsonobj.optJSONArray("pic").length(); i1++) {
										String maa = jsonobj.optJSONArray("pic")
												.getString(i1);
										imagepic.add(maa);
									}
									obj.setPic(imagepic);
									// When useActPrice is 1, every combination shows the product's
									// sale price instead of its own price.
									if(json.optInt("useActPrice")==1){
										obj.setPrice(mGoodsDetail.getSale());
									}else{
									    obj.setPrice(jsonobj.optString("price"));
									}
									obj.setSelect(jsonobj.optInt("select"));
									valuelist.put((String) entry.getKey(), obj);
								}
								// The parameter request runs only after the spec data parsed
								// without error.
								ConnUtil.getAutoPartsParas(UserInfoManager.getInstance(GoodsDetilsActivity.this).getUserid(),
					  					MainManager.getInstance(GoodsDetilsActivity.this).getPushindex(), goodid, messageHandler,400);
							} catch (JSONException e) {
								e.printStackTrace();
							}
							// Price, stock state and share setup are applied even when the spec
							// block failed.
							setData(mGoodsDetail);

						}
					} catch (JSONException e) {
						e.printStackTrace();
						// A reply that is not valid JSON hides the content without a toast.
						add_layout.setVisibility(View.GONE);
						mScrollView.setVisibility(View.GONE);
					}
				} else {
					add_layout.setVisibility(View.GONE);
					mScrollView.setVisibility(View.GONE);
					Toast.makeText(mSelf, R.string.neterror,
							Toast.LENGTH_LONG).show();
				}
			}
			// Success needs both the outer status and data.status to be 1. The new count comes
			// from data.num. If it equals the count before the add, nothing was added and the
			// out-of-stock toast is shown.
			if (msg.arg2 == 200) {// 加入购物车
				if(ProgressDialogs.isShowings()){
				    ProgressDialogs.clones();
				}
				if (msg.arg1 == 1) {
					// 正常连接
					try {
						JSONObject mJSONObject = new JSONObject(msg.obj
								.toString());
						int status = mJSONObject.optInt("status");
						if(status==1){
							JSONObject data  = mJSONObject.getJSONObject("data");
							int stat= data.optInt("status");
							if(stat==1){
								addshopping.dismiss();
								int source_shopcatcount = shopcatcount;
								// A successful add on a screen opened from the cart sets addcart,
								// which the back paths then return.
								if(iscart==1){
									addcart = 1;
								}
								shopcatcount = data.optInt("num");
								// The server count is also stored in MainManager for other
								// screens.
								MainManager.getInstance(GoodsDetilsActivity.this).setCartnum(shopcatcount);
								if(shopcatcount>0){
									shopcat_count.setVisibility(View.VISIBLE);
								}else{
									shopcat_count.setVisibility(View.GONE);
								}
								// At 999 or more the cart-full dialog replaces the badge text
								// update and the success toast.
								if(shopcatcount>=999){
									//购物车已满弹框
								 new GoodsDetilsFullDiaog(mSelf){
				        			public void doGoToPost() {
				        				Intent intent = new Intent(GoodsDetilsActivity.this, ShoppingCartActivity.class);
				        				startActivityForResult(intent, 200);
				        				dismiss();
				        			}
				        			public void setCancel() {
				        				Intent intent = new Intent(GoodsDetilsActivity.this, ShoppingCartActivity.class);
				        				startActivityForResult(intent, 200);
				        				dismiss();
				        			}
				        			public void settext(){
				        				text.setText("购物车已满");
				        			};
				        		}.show();
								
								}else{
									shopcat_count.setText(StringUtil.setShopCartCount(shopcatcount+""));
									MobclickAgent.onEvent(GoodsDetilsActivity.this, "add_tocart");
									if(source_shopcatcount!=shopcatcount){
										Toast.makeText(GoodsDetilsActivity.this, "加入购物车成功", Toast.LENGTH_LONG).show();
									}else{
										Toast.makeText(GoodsDetilsActivity.this, "库存不足！", Toast.LENGTH_LONG).show();
									}
								}
							}else{
								Toast.makeText(GoodsDetilsActivity.this, R.string.neterror, Toast.LENGTH_LONG).show();
							}
						}else{
							Toast.makeText(GoodsDetilsActivity.this, R.string.neterror, Toast.LENGTH_LONG).show();
						}
					} catch (JSONException e) {
						e.printStackTrace();
						Toast.makeText(GoodsDetilsActivity.this, R.string.neterror,
								Toast.LENGTH_LONG).show();
					}
				} else {
					Toast.makeText(GoodsDetilsActivity.this, R.string.neterror, Toast.LENGTH_LONG)
							.show();
				}
			}
			// Buy-now reply: each goods line becomes a ShoppingCart entry and its amount is added
			// to one of three running totals. Full-reduction tiers are matched, and everything is
			// passed to OrderAffirmActivity.
			if(msg.arg2 ==300){//立即购买
				if(ProgressDialogs.isShowings()){
				    ProgressDialogs.clones();
				}
				if (msg.arg1 == 1) {
					// 正常连接
					try {
						JSONObject mJSONObject = new JSONObject(msg.obj
								.toString());
						int status = mJSONObject.optInt("status");
						if(status==1){
							 // Totals restart at "0" on every reply so repeated buy-now taps do
							 // not add up.
							 total = "0";
							 cowpentotal = "0";
							 cowtotal = "0";
							 JSONObject  data = mJSONObject.getJSONObject("data");
							 JSONArray  goods =data.getJSONArray("goods");
							 JSONObject jsonsuplie = data.optJSONObject("suplierReduce");
							 suplierReduce.clear();
							 try{
								 // If suplierReduce is absent, optJSONObject gives null and the
								 // optString call throws. The catch then leaves an empty list, so
								 // a reply without tiers matches none.
								 suplierReduce = (ArrayList<ShoppingCartReduce>) JSON.parseArray(jsonsuplie.optString("level"), ShoppingCartReduce.class);
								 if(suplierReduce==null){
									 suplierReduce = new ArrayList<ShoppingCartReduce>();
								 }
							 }catch (Exception e) {
								 suplierReduce.clear();
							}
							 JSONObject sellerseduce =data.optJSONObject("sellerReduce");
							 sellerReduce.clear();
							 try{
								 sellerReduce = (ArrayList<ShoppingCartReduce>) JSON.parseArray(sellerseduce.optString("level"), ShoppingCartReduce.class);
								 if(sellerReduce==null){
									 sellerReduce = new ArrayList<ShoppingCartReduce>();
								 }
								 }catch (Exception e) {
									 sellerReduce.clear();
								}
							 ArrayList<ShoppingCart> sclist = new ArrayList<ShoppingCart>();
							 // The two slots hold the index of the first line in each source
							 // group: actFlag 100 or 1 to 5 for group 1, and 99 or 6 for group 2.
							 // -1 means the group is empty.
							 int goodstype[] = new int[2];
							 goodstype[0]=-1;
							 goodstype[1]=-1;
							 // reducetotol holds the running amount for setReduces per reply: slot
							 // 0 for suppliers, slot 1 for sellers.
							 reducetotol[0]="0";
							 reducetotol[1]="0";
							 suplierReducetotal = null;
							 sellerReducetotal = null;
							 // Ends up holding the last line's stock. If that is 0, the order page
							 // is not opened.
							 int stockNum =0; 
							 for(int i=0;i<goods.length();i++){
								 JSONObject jsong = null;
								 jsong = goods.getJSONObject(i); 
								 ShoppingCart gs = new ShoppingCart();
							 gs.setId(jsong.optString("id"));
		 	 				 gs.setName(jsong.optString("name"));
		   	 	    		 gs.setPrice(jsong.optString("price"));
		   	 	    		 gs.setCount(jsong.optInt("buyNum"));
		   	 	    		 gs.setDescribe(jsong.optString("bKiteMark"));
		   	 	    		 gs.setImageurl(jsong.optString("pic"));
		   	 	    		 gs.setStockNum(jsong.optInt("stockNum"));
		   	 	    		 stockNum = jsong.optInt("stockNum");
		   	 	    		 gs.setType(jsong.optInt("type"));
		   	 	    		 // A discountType of 1 overrides every line's actFlag with 1.
		   	 	    		 if(discountType==1){
		   	 	    			gs.setActFlag(discountType);
		   	 	    		 }else{
		   	 	    			gs.setActFlag(jsong.optInt("actFlag"));
		   	 	    		 }
		   	 	    		 if(gs.getActFlag()==100||gs.getActFlag()==1||gs.getActFlag()==2||gs.getActFlag()==3||gs.getActFlag()==4||gs.getActFlag()==5){
		   	 	    			if(goodstype[0]==-1){
		   	 	    				goodstype[0] = i;
		   	 	    			}
		   	 	    			gs.setSource(1);
		   	 	    		 }
		   	 	    		 if(gs.getActFlag()==99||gs.getActFlag()==6){
		   	 	    			 if(goodstype[1]==-1){
			   	 	    			goodstype[1] = i;
		   	 	    			 }
		   	 	    			 gs.setSource(2);
		   	 	    		 }
		   	 	    		 gs.setItem(jsong.optString("item"));
		   	 	    		 gs.setItem_key(jsong.optString("item_key"));
		   	 	    		 if(gs.getItem().equals("")){
		   	 	    			 gs.setDescribe(jsong.optString("bKiteMark"));
		   	 	    		 }else{
		   	 	    			 gs.setDescribe(gs.getItem());
		   	 	    		 }
		   	 	    		// Each line adds price × count, rounded half-up to 2 places. actFlag 1
		   	 	    		// goes to cowtotal, 6 or 99 to cowpentotal, and all others to total.
		   	 	    		// For example, price "12.345" with count 2 gives 24.690, so "0"
		   	 	    		// becomes "24.69".
		   	 	    		if(gs.getActFlag()==1){  
		    					BigDecimal setprice = new BigDecimal(cowtotal);
		    					BigDecimal bdprice = new BigDecimal(gs.getPrice());
		    					BigDecimal bdcount = new BigDecimal(gs.getCount());
		    					BigDecimal bdtotal = new BigDecimal(bdprice.multiply(bdcount).toString());
		    					cowtotal = setprice.add(bdtotal).setScale(2, BigDecimal.ROUND_HALF_UP).toString();
		    				}else{
		    					// actFlag 5 lines feed the supplier tier and 6 lines the seller
		    					// tier. A reached tier is kept in both fields; if none is reached,
		    					// the obj field falls back to the first tier, or null when there
		    					// are no tiers.
		    					if(gs.getActFlag()==5){
			    					int index = setReduces(gs.getPrice(),gs.getCount(),gs.getActFlag());
			    	 	    		if(index!=-1){
			    	 	    			suplierReducetotal = suplierReduce.get(index);
			    	 	    			suplierReduceobj = suplierReduce.get(index);
			    	 	    		}else{
			    	 	    			suplierReduceobj = suplierReduce.isEmpty() ? null : suplierReduce.get(0);
			    	 	    		}
			    	 	    	}if(gs.getActFlag()==6){
			    				int index = setReduces(gs.getPrice(),gs.getCount(),gs.getActFlag());
			    	 	    		if(index!=-1){
			    	 	    			sellerReducetotal = sellerReduce.get(index);
			    	 	    			sellerReduceobj = sellerReduce.get(index);
			    	 	    		}else{
			    	 	    			sellerReduceobj = sellerReduce.isEmpty() ? null : sellerReduce.get(0);
			    	 	    		}
			    					}
		    					if(gs.getActFlag()==6||gs.getActFlag()==99){
			    					BigDecimal setprice = new BigDecimal(cowpentotal);
			    					BigDecimal bdprice = new BigDecimal(gs.getPrice());
			    					BigDecimal bdcount = new BigDecimal(gs.getCount());
			    					BigDecimal bdtotal = new BigDecimal(bdprice.multiply(bdcount).toString());
			    					cowpentotal = setprice.add(bdtotal).setScale(2, BigDecimal.ROUND_HALF_UP).toString();
			    			}else{
			    					BigDecimal setprice = new BigDecimal(total);
			    					BigDecimal bdprice = new BigDecimal(gs.getPrice());
			    					BigDecimal bdcount = new BigDecimal(gs.getCount());
			    					BigDecimal bdtotal = new BigDecimal(bdprice.multiply(bdcount).toString());
			    					total = setprice.add(bdtotal).setScale(2, BigDecimal.ROUND_HALF_UP).toString();
			    			
			    			}
		    				}
		    				// Any line other than 6 or 99 clears isCattlePen, so the order page
		    				// gets true only if every line is 6 or 99.
		    				if(gs.getActFlag()!=6&&gs.getActFlag()!=99){
		    				    //含有非牛栏商品时取消牛栏标记
		    					if(isCattlePen){
		    						isCattlePen = false;
		    					}
		    			   }
		    			 sclist.add(gs);
						}
							 if(stockNum==0){
								  Toast.makeText(GoodsDetilsActivity.this, "库存不足！", Toast.LENGTH_LONG).show();
								 return;
							 }
							 // Marks the first line of each group with its group number before the
							 // list is handed over.
							 if(goodstype[0]!=-1){
								 sclist.get(goodstype[0]).setGoodstype(1);
							 }
							 if(goodstype[1]!=-1){
								 sclist.get(goodstype[1]).setGoodstype(2);
							 }
							 // All totals are sent as 2-place strings, together with the matched
							 // tiers, the fallback tiers and both running reduction sums.
							 Intent intent = new Intent(GoodsDetilsActivity.this,OrderAffirmActivity.class);
							 intent.putExtra("shopcart", sclist);
							 intent.putExtra("total", total);
							 intent.putExtra("cowpentotal", cowpentotal);
							 intent.putExtra("cowtotal", cowtotal);
							 intent.putExtra("suplierReducetotal", suplierReducetotal);
							 intent.putExtra("sellerReducetotal", sellerReducetotal);
							 intent.putExtra("isCattlePen",isCattlePen);
							 intent.putExtra("reducetotol", reducetotol);
							 intent.putExtra("suplierReduceobj", suplierReduceobj);
							 intent.putExtra("sellerReduceobj", sellerReduceobj);
							 startActivity(intent);
						}else{
							Toast.makeText(GoodsDetilsActivity.this, R.string.neterror, Toast.LENGTH_LONG).show();
						}
					} catch (JSONException e) {
						e.printStackTrace();
						Toast.makeText(GoodsDetilsActivity.this, R.string.neterror,
								Toast.LENGTH_LONG).show();
					}
				} else {
					Toast.makeText(GoodsDetilsActivity.this, R.string.neterror, Toast.LENGTH_LONG)
							.show();
				}
			}
			// Parameter reply: rows from "base" and then "other" are added to the same
			// basic_parameter container. Rows whose value is blank once spaces are removed are
			// skipped.
			if(msg.arg2==400){
				if(ProgressDialogs.isShowings()){
				    ProgressDialogs.clones();
				}
				if (msg.arg1 == 1) {
					// 正常连接
					try {
						JSONObject jsonObject = new JSONObject(msg.obj.toString());
						int status = jsonObject.getInt("status");
						if(status==0){
							Toast.makeText(GoodsDetilsActivity.this, R.string.neterror, Toast.LENGTH_LONG).show();
						}else{
							JSONObject json = jsonObject.getJSONObject("data");
							
							//基础说明布局
							JSONArray baseList = json
									.optJSONArray("base");
							// Old rows are cleared only when the reply has a non-zero status, so a
							// failed reload leaves the earlier rows in place.
							basic_parameter.removeAllViews();
							int i;
							if(baseList!=null){
								if(baseList.length()!=0){
								for (i = 0; i < baseList.length(); i++) {
									JSONObject jb = baseList
											.optJSONObject(i);
									// Each row is inflated with no parent and only attached when
									// its value is not blank.
									View view = LayoutInflater.from(GoodsDetilsActivity.this).inflate(R.layout.basic_parameter_addview, null);
									TextView item_name = (TextView) view.findViewById(R.id.item_name);
									MTextView item_value = (MTextView) view.findViewById(R.id.item_value);
									item_name.setText(jb.optString("name"));
									item_value
											.setMText(jb.optString("value"));
									item_value.setTextColor(getResources().getColor(R.color.text_black_light));
									if(!jb.optString("value").replaceAll(" ", "").equals("")){
										basic_parameter.addView(view);
									}
								}}
							}
							//其它说明布局
							JSONArray otherList = json
									.optJSONArray("other");
							if(otherList!=null){
								if(otherList.length()!=0){
									for (i = 0; i < otherList.length(); i++) {
										JSONObject jb = otherList
											.optJSONObject(i);
										View view = LayoutInflater.from(GoodsDetilsActivity.this).inflate(R.layout.basic_parameter_addview, null);
										TextView item_name = (TextView) view.findViewById(R.id.item_name);
										MTextView item_value = (MTextView) view.findViewById(R.id.item_value);
										item_name.setText(jb.optString("name"));
										item_value.setMText(jb.optString("value"));
										item_value.setTextColor(getResources().getColor(R.color.text_black_light));
										if(!jb.optString("value").replaceAll(" ", "").equals("")){
											basic_parameter.addView(view);
										}
								}
							}
						}
					}
					} catch (JSONException e) {
						e.printStackTrace();
						Toast.makeText(GoodsDetilsActivity.this, R.string.neterror,
								Toast.LENGTH_LONG).show();
					}
				} else {
					Toast.makeText(GoodsDetilsActivity.this, R.string.neterror, Toast.LENGTH_LONG)
							.show();
				}
				
			}
		}
	}

	/**
	 * 广告页切换监听
	 */
	public class MyOnPageChangeListener implements ViewPager.OnPageChangeListener {

		@Override
		public void onPageScrollStateChanged(int arg0) {
		}

		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {
		}

		/**
		 * Clears every dot and then lights the one at pos modulo the number of dots added. For
		 * example, 3 dots and page 1501 light the second dot. Null slots from an early stop are
		 * skipped.
		 */
		@Override
		public void onPageSelected(int pos) {
			// 设置导航的点显示在当前广告页
			for (int i = 0; i < imageViews.length; i++) {
				if (imageViews[i] != null)
				imageViews[i]
						.setBackgroundResource(R.drawable.point_disable);
			}
			if(imageViews.length!=0){
				imageViews[pos % viewGroup.getChildCount()]
						.setBackgroundResource(R.drawable.point_enable);
			}
		}
	}

	
	/**
	 * Adds price × count, rounded half-up to 2 places, to the running sum for type 5 (suppliers)
	 * or type 6 (sellers). It returns the last tier in list order whose min is at or below that
	 * sum, or -1. With tiers of min 100 and 200, a sum of 150 returns 0 and 250 returns 1. Other
	 * types change nothing and return -1.
	 */
	public int setReduces(String Price,int count,int type){
		int suindex =-1;
		if(type==5){
			BigDecimal setprice = new BigDecimal(reducetotol[0]);
			BigDecimal bdprice = new BigDecimal(Price);
			BigDecimal bdcount = new BigDecimal(count);
			BigDecimal bdtotal = new BigDecimal(bdprice.multiply(bdcount).toString());
			reducetotol[0] = setprice.add(bdtotal).setScale(2, BigDecimal.ROUND_HALF_UP).toString();
			for(int i=0;i<suplierReduce.size();i++){
				// Both sides are compared as doubles, so tier mins must be numeric strings.
				if(Double.valueOf(reducetotol[0])>=Double.valueOf(suplierReduce.get(i).getMin())){
					suindex =i;
				}
			}
			return suindex;
		}if(type==6){
			BigDecimal setprice = new BigDecimal(reducetotol[1]);
			BigDecimal bdprice = new BigDecimal(Price);
			BigDecimal bdcount = new BigDecimal(count);
			BigDecimal bdtotal = new BigDecimal(bdprice.multiply(bdcount).toString());
			reducetotol[1] = setprice.add(bdtotal).setScale(2, BigDecimal.ROUND_HALF_UP).toString();
			for(int i=0;i<sellerReduce.size();i++){
				if(Double.valueOf(reducetotol[1])>=Double.valueOf(sellerReduce.get(i).getMin())){
					suindex =i;
				}
			}
		}
		return suindex;
	}
	
	/** 供应商满减档位 */
	private ArrayList<ShoppingCartReduce> suplierReduce;
	/** 卖家满减档位 */
	private ArrayList<ShoppingCartReduce> sellerReduce;
	/** actFlag为1的商品合计金额 */
	private String cowtotal;
	/** actFlag为6或99的商品合计金额 */
	private String cowpentotal;
	/** 其他商品合计金额 */
	private String total;
	/** 折扣类型 */
	private int discountType;
	/** 满减活动累计金额，0供应商，1卖家 */
	String[] reducetotol = new String[2];
	
	/**
	 * One share service, looked up by this descriptor, is used by intss for setup, by the share
	 * click for the panel and by onActivityResult for SSO callbacks.
	 */
	private UMSocialService mController = UMServiceFactory.getUMSocialService("com.umeng.share");
	
	/**
	 * 符合条件的活动
	 */
	public ShoppingCartReduce suplierReduceobj;
	/**
	 * The two *total fields are reset to null at the start of each buy-now reply. The two obj
	 * fields are only written when an actFlag 5 or 6 line appears.
	 */
	public ShoppingCartReduce suplierReducetotal;
	public ShoppingCartReduce sellerReducetotal;
	public ShoppingCartReduce sellerReduceobj;
	
	/**
	 * 显示商品信息并初始化分享内容
	 */
	private void setData(GoodsDetail mGoodsDetail) {
		// The price area has three modes. For cattle-pen goods the sale price gets its label and
		// the list price is hidden. With promotion 0 the sale price is shown alone in the
		// list-price view, in the old-price colour. With a promotion the list price is struck
		// through and shown next to the sale price.
		name.setText(mGoodsDetail.getName());
		salename.setText(mGoodsDetail.getSalename());
		if (isCattlePen) {
			//牛栏商品
			original_price.setVisibility(View.GONE);
			sale_layout.setVisibility(View.VISIBLE);
			salename.setVisibility(View.GONE);
			sale_price.setText("牛栏价  ￥" + mGoodsDetail.getSale());
		} else {
			if (promotion == 0) {
				// 不做活动使用
				sale_layout.setVisibility(View.GONE);
				original_price.setText("￥" + mGoodsDetail.getSale());
				original_price.setTextColor(getResources().getColor(R.color.oldprice));
				// The 8 dp size is converted to pixels first because the size is set in px units.
				original_price.setTextSize(TypedValue.COMPLEX_UNIT_PX, StringUtil.dip2px(this, 8));
			} else {
				// 活动
				sale_layout.setVisibility(View.VISIBLE);
				original_price.getPaint().setFlags(
						Paint.STRIKE_THRU_TEXT_FLAG);
				original_price.getPaint().setAntiAlias(true);
				original_price.setText("￥" + mGoodsDetail.getPrice());
				sale_price.setText("￥" + mGoodsDetail.getSale());
			}
		}

		// Stock 0 and delisted both hide the two buy buttons. The delisted check runs second, so
		// its text wins when both are true.
		if(mGoodsDetail.getNum()==0){
			//售罄
			sold_out.setVisibility(View.VISIBLE);
			add_shopping.setVisibility(View.GONE);
			direct_buy_layout.setVisibility(View.GONE);
			sold_out_text.setText("暂时缺货");
		}
		if (mGoodsDetail.getBexist() ==0) {
			//已下架
			sold_out.setVisibility(View.VISIBLE);
			add_shopping.setVisibility(View.GONE);
			direct_buy_layout.setVisibility(View.GONE);
			sold_out_text.setText("商品已下架");
		}
		// Share content needs the loaded name, code and image, so it is set up only after the
		// detail arrives.
		intss();
	}

	/**
	 * Registers the QQ, QZone, WeChat friends and WeChat moments handlers with the app's keys, and
	 * sets a matching content object for each. All four use the product code as text, with a fixed
	 * store name when the code is empty. They use the product name as title, the share image or
	 * the default drawable, and a link built from goodid as it stands when this runs.
	 */
	public void intss() {
		UMQQSsoHandler qqSsoHandler = new UMQQSsoHandler(this, MyApplication.qqappId,
				MyApplication.qqappKey);
		qqSsoHandler.addToSocialSDK();

		QQShareContent qqShareContent = new QQShareContent();
		qqShareContent
				.setShareContent(StringUtil
						.isNulls(mGoodsDetail
								.getAutocode()) ? "优选商城"
								: mGoodsDetail
										.getAutocode());
		qqShareContent.setTitle(mGoodsDetail.getName());
		if(mGoodsDetail.getShareimg()!=null){
			qqShareContent.setShareImage(new UMImage(this, mGoodsDetail.getShareimg()));
		}else{
			qqShareContent.setShareImage(new UMImage(this,R.drawable.default_img));
		}
		// The link is built once, so a spec chosen later does not change the shared product id.
		qqShareContent.setTargetUrl("http://www.goods.example/m/v2_1_0/main/showProductDetail.htm?stockId=" + goodid);
		mController.setShareMedia(qqShareContent);



		// 参数1为当前Activity， 参数2为开发者在QQ互联申请的APP ID，参数3为开发者在QQ互联申请的APP kEY.
		QZoneSsoHandler qZoneSsoHandler = new QZoneSsoHandler(
				this,MyApplication.qqappId,MyApplication.qqappKey);
		
		qZoneSsoHandler.addToSocialSDK();
		QZoneShareContent qzone = new QZoneShareContent();
		// 设置空间分享内容
		qzone.setShareContent(StringUtil
				.isNulls(mGoodsDetail
						.getAutocode()) ? "优选商城"
						: mGoodsDetail
								.getAutocode());
		qzone.setTargetUrl("http://www.goods.example/m/v2_1_0/main/showProductDetail.htm?stockId=" + goodid);
		qzone.setTitle(mGoodsDetail.getName());
		if(mGoodsDetail.getShareimg()!=null){
			qzone.setShareImage(new UMImage(this, mGoodsDetail.getShareimg()));
		}else{
			qzone.setShareImage(new UMImage(this,R.drawable.default_img));
		}

		// 设置QQ空间分享内容
		mController.setShareMedia(qzone);
		// Tencent Weibo is dropped from the config and Sina gets an SSO handler; the share click
		// later removes Sina from the panel again.
		mController.getConfig().removePlatform(SHARE_MEDIA.TENCENT);
		mController.getConfig().setSsoHandler(new SinaSsoHandler());
		
		//添加微信平台
		UMWXHandler wxHandler = new UMWXHandler(this,MyApplication.wxappId,MyApplication.wxappSecret);

		wxHandler.addToSocialSDK();
		//设置微信好友分享内容
		WeiXinShareContent weixinContent = new WeiXinShareContent();
		weixinContent.setShareContent(StringUtil
				.isNulls(mGoodsDetail
						.getAutocode()) ? "优选商城"
						: mGoodsDetail
								.getAutocode());
		weixinContent.setTitle(mGoodsDetail.getName());
		weixinContent.setTargetUrl("http://www.goods.example/m/v2_1_0/main/showProductDetail.htm?stockId=" + goodid);
		if(mGoodsDetail.getShareimg()!=null){
			weixinContent.setShareImage(new UMImage(this, mGoodsDetail.getShareimg()));
		}else{
			weixinContent.setShareImage(new UMImage(this,R.drawable.default_img));
		}
		mController.setShareMedia(weixinContent);
		
		// 设置微信朋友圈分享内容
		UMWXHandler wxCircleHandler = new UMWXHandler(this,MyApplication.wxappId,MyApplication.wxappSecret);
		CircleShareContent circleMedia = new CircleShareContent();
		circleMedia.setShareContent(StringUtil
				.isNulls(mGoodsDetail
						.getAutocode()) ? "优选商城"
						: mGoodsDetail
								.getAutocode());
		circleMedia.setTitle(mGoodsDetail.getName());
		if(mGoodsDetail.getShareimg()!=null){
			circleMedia.setShareImage(new UMImage(this, mGoodsDetail.getShareimg()));
		}else{
			circleMedia.setShareImage(new UMImage(this,R.drawable.default_img));
		}
		circleMedia.setTargetUrl("http://www.goods.example/m/v2_1_0/main/showProductDetail.htm?stockId="+goodid);
		mController.setShareMedia(circleMedia);
		
		// 添加微信朋友圈平台
		wxCircleHandler.setToCircle(true);
		wxCircleHandler.addToSocialSDK();
		
		// 移除短信分享
		mController.getConfig().removePlatform(SHARE_MEDIA.SMS);
	}

	/**返回键，登录时把购物车数量回传*/
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Mirrors the back-button case so both exits return the same result. Keys other than back
		// do nothing here.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (UserInfoManager.getInstance(mSelf).getbLogin()) {
				if (iscart == 0) {
					if (shopcatcount >= 0) {
						Intent intent = new Intent();
						intent.putExtra("count", shopcatcount);
						setResult(RESULT_OK, intent);
					}
				} else {
					if (addcart == 1) {
						Intent intent = new Intent();
						intent.putExtra("addcart", addcart);
						setResult(RESULT_OK, intent);
					}
				}
			}
			finish();
		}
		return false;
	}
	
	/**
	 * 接收购物车页返回的数量及友盟授权回调
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Request 200 is the cart page. On RESULT_OK its "count", defaulting to 0, becomes the
		// badge.
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == 200) {
			// 更新数量
			if (resultCode == RESULT_OK) {
				shopcatcount = data.getIntExtra("count", 0);
				Log.e("shopcat_count", "shopcat_count:" + shopcatcount);
				if(shopcatcount>0){
                    shopcat_count.setVisibility(View.VISIBLE);
				}else{
					shopcat_count.setVisibility(View.GONE);
				}
				shopcat_count.setText(StringUtil.setShopCartCount(shopcatcount+""));
			}
		}
		/**友盟SSO授权回调*/
		if (mController != null) {  
	        // Every result, whatever its request code, is also offered to the share SSO handler
	        // registered for that code.
	        UMSsoHandler ssoHandler = mController.getConfig()  
	                                  .getSsoHandler(requestCode) ;  
	        if(ssoHandler != null){  
	           ssoHandler.authorizeCallBack(requestCode, resultCode, data);  
	        }  
	    } 
	}

	@Override
	protected void onDestroy() {
		MyApplication.listactivity.remove(this);
		super.onDestroy();
	}
}
