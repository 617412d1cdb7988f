/*
 * Shows one product's detail page and lets the user add it to the cart or buy it at once. Every
 * server reply arrives on one MessageHandler on the main thread, which tells the requests apart by
 * msg.arg2 (100 detail, 200 specifications, 300 add to cart, 400 buy now, 500 after login) and
 * treats arg1 == 1 as a delivered reply with JSON text in obj. onResume requests the detail; the
 * first detail reply chains the specification request, and only after that do the buttons react,
 * through the isLoading flag. The buttons lead through paraDialog and the specification dialog, or
 * through the fixed-quantity purchase flow, to the cart request or to OrderAffirmActivity.
 */
package com.ralrarix.app;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.google.gson.Gson;
import com.ralrarix.app.bean.AddShopping;
import com.ralrarix.app.bean.AddShoppingIndex;
import com.ralrarix.app.bean.AddShoppingList;
import com.ralrarix.app.bean.ShoppingCart;
import com.ralrarix.app.bean.ShoppingCartReduce;
import com.ralrarix.app.dao.manage.MainManager;
import com.ralrarix.app.dao.manage.MessageSupport;
import com.ralrarix.app.dao.manage.PraiseSupport;
import com.ralrarix.app.dao.manage.ShoppingCartSupport;
import com.ralrarix.app.dao.manage.UserInfoManager;
import com.ralrarix.app.other.ProgressDialogs;
import com.ralrarix.app.util.ConnUtil;
import com.ralrarix.app.util.StringUtil;
import com.ralrarix.app.view.ActivityDiaog;
import com.ralrarix.app.view.AddShoppingDiaog;
import com.ralrarix.app.view.GoodsDetilsFullDiaog;
import com.ralrarix.app.view.MTWebView;
import com.umeng.analytics.MobclickAgent;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.controller.UMSocialService;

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

public class GiftActivity extends TitleActivity {

	/**
	 * Log tag used by some of the log calls below; others pass the class name literally.
	 */
	private final String TAG = "GiftActivity";

	/**
	 * Set to this in initView, so anonymous dialogs and listeners can use the activity as their
	 * Context.
	 */
	private GiftActivity mSelf;

	private ImageView back;

	private TextView title;

	private LinearLayout shopping_cart_layout, share_btn, add_btn, buy_btn;

	private TextView shopcat_count;

	private WebView mWebView;

	private MessageHandler messageHandler;

	private UMSocialService mController;

	/**
	 * Selected value per specification group, kept between openings of the specification dialog;
	 * written by setselectindex and doGoToPost, read back by doSetSelect.
	 */
	private String[] selectDetils;

	/**
	 * Cart count from the detail reply, raised locally by buyCount after a successful add; used
	 * for the badge only when logged in.
	 */
	private int cartnum;

	private ShoppingCartSupport cartsupport;

	private boolean isCattlePen;

	/**
	 * Discount tiers parsed from the buy-now reply ("level" of suplierReduce and sellerReduce);
	 * setReduces scans them by index.
	 */
	private ArrayList<ShoppingCartReduce> suplierReduce, sellerReduce;

	/**
	 * Tier matched by the running subtotal or, when none matched, the first tier; both are passed
	 * to the order page.
	 */
	public ShoppingCartReduce suplierReduceobj, sellerReduceobj;

	/**
	 * Set only when a tier index was matched, and reset to null at the start of each buy-now
	 * reply.
	 */
	public ShoppingCartReduce suplierReducetotal, sellerReducetotal;

	/**
	 * From the intent, default 0; forwarded to the cart request and to the related-goods page.
	 */
	private int discountType = 0;

	private String name;

	/**
	 * everynum is the per-order quantity; type picks the buy_btn flow when mType is 0 (cases 1, 2
	 * and 3).
	 */
	private int everynum, type;

	private String shareurl, sharetitle;

	/**
	 * 1 shows add_btn and uses the specification dialog; 0 uses the fixed-quantity flow in
	 * MyListener (default 1 when the extra is absent).
	 */
	private int mType;

	private String id;

	private String autocode;

	private AddShoppingDiaog addshopping;

	private String[] select_specification_Detils;

	/**
	 * One AddShopping per specification group, in server order, each holding that group's value
	 * names.
	 */
	private ArrayList<AddShopping> specificationlist;

	private String te, content, pic, error, price, recomprice;

	/**
	 * buy == 0 blocks purchase and errorcode then picks the message; mostnum and mostnum_day are
	 * total and daily limits where -1 means no limit; havenum counts against mostnum and
	 * have_buy_num against mostnum_day.
	 */
	private int buy, mostnum, mostnum_day, recomnum,
			have_buy_num;

	private int buyCount;

	private String info;

	private int havenum;

	/**
	 * Quantity dialog of the fixed-quantity flow; kept so a direct purchase can close it if it is
	 * still showing.
	 */
	private ActivityDiaog activityDig;

	private String needCost;

	private int connectnum;

	private int connectid;

	/**
	 * Group names from the specification reply, sorted alphabetically, unlike specificationlist.
	 */
	private List<String> listindex;

	/**
	 * Maps each combination key from items_value to its item id, stock, pictures, price and select
	 * flag; the dialog looks keys up here.
	 */
	private Map<String, AddShoppingIndex> valuelist;

	private List<String> itemsString;

	private int shopcatcount;

	private int errorcode;

	/**
	 * True until the first specification reply, so specifications are fetched once per activity
	 * instance while details reload on every resume.
	 */
	private boolean isOne = true;

	/**
	 * total, cowpentotal and cowtotal are decimal strings with two places, rebuilt from "0" on
	 * each buy-now reply.
	 */
	private String total = "0";

	private String cowpentotal = "0";

	private String cowtotal = "0";

	/**
	 * Item id sent to the server: the product id when there are no specifications, else the chosen
	 * combination's item id.
	 */
	private String specification_itemid = "";

	/**
	 * Smallest remaining allowance among total, daily and recommended limits; zero or less blocks
	 * the dialog.
	 */
	private int min;

	private int canBuy;

	/**
	 * Which action the specification dialog confirms: 0 adds to the cart, 1 buys now; set by the
	 * button before paraDialog.
	 */
	private int isFlag;

	private int canBuyDay;

	/**
	 * 1 makes every combination use recomprice instead of its own price.
	 */
	private int useActPrice;

	/**
	 * Gate for every click in MyListener, including back; false from onResume until the detail
	 * (and, the first time, the specifications) reply.
	 */
	private boolean isLoading;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_gifts);
		// All views and listeners are wired here; the data request waits for onResume.
		initView();
	}

	/**
	 * Reads the intent extras, finds the views and gives each clickable view its own MyListener;
	 * every listener shares the activity's fields.
	 */
	public void initView() {

		mSelf = this;

		id = getIntent().getStringExtra("id");

		mType = getIntent().getIntExtra("type", 1);// b(0是抢购,1是销售商城)

		discountType = getIntent().getIntExtra("discountType", 0);

		// Bound to the main looper so every reply handler can touch views directly.
		messageHandler = new MessageHandler(Looper.getMainLooper());

		cartsupport = new ShoppingCartSupport(mSelf);

		suplierReduce = new ArrayList<ShoppingCartReduce>();
		sellerReduce = new ArrayList<ShoppingCartReduce>();

		back = (ImageView) findViewById(R.id.back);
		title = (TextView) findViewById(R.id.title);
		shopping_cart_layout = (LinearLayout) findViewById(R.id.toshopcat);

		shopcat_count = (TextView) findViewById(R.id.shopcatcount);
		share_btn = (LinearLayout) findViewById(R.id.shareBtn);

		add_btn = (LinearLayout) findViewById(R.id.add_btn);
		buy_btn = (LinearLayout) findViewById(R.id.buy_btn);

		// The layout view is an MTWebView but is only used through the WebView API.
		mWebView = (MTWebView) findViewById(R.id.gWebview);

		back.setOnClickListener(new MyListener());
		share_btn.setOnClickListener(new MyListener());
		add_btn.setOnClickListener(new MyListener());
		buy_btn.setOnClickListener(new MyListener());
		shopping_cart_layout.setOnClickListener(new MyListener());
		// No cache, so the detail page is fetched again on each load.
		mWebView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);

		if (mType == 1) {
			add_btn.setVisibility(View.VISIBLE);
		} else {
			add_btn.setVisibility(View.GONE);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		isLoading = false;
		share_btn.setEnabled(true);
		buy_btn.setEnabled(true);
		// Checked so a second progress dialog is not stacked over one already showing.
		if (!ProgressDialogs.isShow()) {
			ProgressDialogs.commonDialog(mSelf);
		}
		ConnUtil.getRecomDetail(UserInfoManager.getInstance(mSelf).getUserid(),
				MainManager.getInstance(mSelf).getPushindex(), id,
				messageHandler, 100);
	}

	/**
	 * Logged in, the badge shows the server count cartnum; logged out, it shows the local cart
	 * database count; a count of 0 hides it. StringUtil.setShopCartCount formats the number.
	 */
	public void setShoppingcount() {

		if (UserInfoManager.getInstance(mSelf).getbLogin()) {
			if (cartnum > 0) {
				shopcat_count.setText(StringUtil.setShopCartCount(cartnum + ""));
				shopcat_count.setVisibility(View.VISIBLE);
			} else {
				shopcat_count.setVisibility(View.GONE);
			}
		} else {
			if (cartsupport.getAllShoppingCartCount() > 0) {
				shopcat_count.setText(StringUtil
						.setShopCartCount(cartsupport.getAllShoppingCartCount()
								+ ""));
				shopcat_count.setVisibility(View.VISIBLE);
			} else {
				shopcat_count.setVisibility(View.GONE);
			}
		}

	}

	/**
	 * Reads bLogin from the "login" preferences; when absent or false it starts LoginActivity for
	 * request 100 and returns true so the caller stops. The login result is handled in
	 * onActivityResult.
	 */
	public boolean noLogin() {
		boolean flag = false;
		final SharedPreferences settings = mSelf.getSharedPreferences("login",
				Context.MODE_PRIVATE);
		if (!settings.getBoolean("bLogin", false)) {
			Intent intent = new Intent(mSelf, LoginActivity.class);
			intent.putExtra("state", 0);
			startActivityForResult(intent, 100);
			flag = true;
		}
		return flag;

	}

	/**
	 * Quantity dialog for the fixed-quantity flow; flag is passed on to ActivityDiaog. On confirm
	 * the entered count is compared with canBuy, which the buy_btn handler set just before: over
	 * it shows the alert, otherwise the order page opens.
	 */
	public void modifyCountDialog(boolean flag) {
		/** 自定义弹出框 **/
		activityDig = new ActivityDiaog(mSelf, everynum, flag) {
			@Override
			public void doGoToPost() {
				if (!noLogin()) {
					buyCount = Integer.parseInt(count.getText().toString());
					if (buyCount > canBuy) {
						dismiss();
						showAlert();
					} else {
						if (activityDig != null && activityDig.isShowing()) {
							activityDig.dismiss();
						}
						intentActivity();
					}
				}
			}
		};
		activityDig.show();
	}

	/**
	 * Checks blocking codes, login and limits, then opens the specification dialog. With buy == 0,
	 * each known errorcode shows its message and stops; any other code falls through to the checks
	 * below.
	 */
	public void paraDialog() {
		if (buy == 0) {
			if (errorcode == -10) {
				closeAlertDialog("促销活动商品已经售完");
				return;
			} else if (errorcode == -15) {
				closeAlertDialog("商品已经超出促销时间");
				return;
			} else if (errorcode == -20) {
				closeAlertDialog("今天不是促销时间，敬请改日再来");
				return;
			} else if (errorcode == -25) {
				closeAlertDialog("已经超出您的当天购买次数");
				return;
			} else if (errorcode == -30) {
				closeAlertDialog("已经超出您的购买次数");
				return;
			} else if (errorcode == -60) {
				closeAlertDialog("已超过您当日最多购买件数");
				return;
			}
		}

		if (!noLogin()) {
			// -1 means unlimited, so that limit is left out of min. Example: mostnum 5, havenum 2,
			// mostnum_day 3, have_buy_num 1, recomnum 10 gives canBuy 3, canBuyDay 2 and min 2.
			if (mostnum == -1 || mostnum_day == -1) {
				if (mostnum == -1 && mostnum_day == -1) {
					canBuy = -1;
					canBuyDay = -1;
					min = recomnum;
				} else if (mostnum == -1) {
					canBuy = -1;
					canBuyDay = mostnum_day - have_buy_num;
					min = Math.min(canBuyDay, recomnum);
				} else {
					canBuyDay = -1;
					canBuy = mostnum - havenum;
					min = Math.min(canBuy, recomnum);
				}

			} else {
				canBuy = mostnum - havenum;
				canBuyDay = mostnum_day - have_buy_num;
				min = Math.min(canBuy, canBuyDay);
				min = Math.min(min, recomnum);
			}
			Log.e(TAG, "canBuy:" + canBuy);
			Log.e(TAG, "canBuyDay:" + canBuyDay);
			// With both limits unlimited, min is just recomnum, so the check compares have_buy_num
			// against recomnum instead; otherwise min 0 (e.g. mostnum_day 4 with have_buy_num 4)
			// blocks the purchase.
			if (mostnum == -1 && mostnum_day == -1) {
				if (have_buy_num >= recomnum) {
					closeAlertDialog("可购买数量为0");
					return;
				}
			} else {
				if (min <= 0) {
					closeAlertDialog("可购买数量为0");
					return;
				}
			}

			/** 自定义弹出框 **/
			addshopping = new AddShoppingDiaog(mSelf, recomnum, pic, recomprice,
					specificationlist, listindex, valuelist, itemsString, type,
					everynum, canBuy, canBuyDay) {

				@Override
				public void setViewInit() {
					shopname.setText(name);
					super.setViewInit();
				}

				// Restores the last selection, or marks every group "-1". When groups exist,
				// selectString builds the key select: a key missing from valuelist greys the
				// confirm button, a found one sets the item id, picture and stock shown.
				@Override
				public void doSetSelect() {
					specificationid = specification_itemid;
					if (selectDetils != null) {
						selectobj = selectDetils;
						select_specification_String = select_specification_Detils;
					} else {
						selectobj = new String[addshopping.size()];
						select_specification_String = new String[addshopping
								.size()];
						for (int i = 0; i < selectobj.length; i++) {
							selectobj[i] = "-1";
							select_specification_String[i] = "-1";
						}
					}
					if (addshopping.size() != 0) {
						selectString();

						if (valuelist.get(select) == null) {
							confirm.setBackgroundColor(mSelf.getResources()
									.getColor(R.color.common_gray_delete));
						} else {

							selectobjindex = valuelist.get(select);
							specificationid = selectobjindex.getItemid();

							setimage();

							countto = valuelist.get(select).getNum();
							inventory_count.setText("当前库存"
									+ valuelist.get(select).getNum() + "件");

							confirm.setBackgroundColor(mSelf.getResources()
									.getColor(R.color.common_gray_minus_count));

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
					if (count.getText().toString().replaceAll(" ", "").equals("")) {
						Toast.makeText(mSelf, "请输入数量",
								Toast.LENGTH_LONG).show();
					} else {
						buyCount = Integer
								.parseInt(count.getText().toString());
						selectDetils = selectobj;
						specification_itemid = "";
						if (specificationlist == null
								|| specificationlist.size() == 0) {
							specification_itemid = id;
						} else {
							specification_itemid = specificationid;
						}
						if (buyCount > 0) {
							// Add to cart posts with request 300; the dialog is closed by the 300
							// handler only when the add succeeds.
							if (isFlag == 0) {
								if (!ProgressDialogs.isShow()) {
									ProgressDialogs.commonDialog(mSelf);
								}
								ConnUtil.setCart(UserInfoManager.getInstance(
										mSelf).getUserid(),
										MainManager.getInstance(mSelf)
												.getPushindex(),
										UserInfoManager.getInstance(mSelf)
												.getUserCode(),
										specification_itemid, buyCount + "", 1,
										recomprice, "", discountType,
										messageHandler, 300);
							} else if (isFlag == 1) {
								// Buy now sends a one-line list (item id, count, actType 1,
								// recomprice) with request 400 and closes the dialog at once; the
								// 400 reply opens the order page.
								ProgressDialogs.commonDialog(mSelf);
								// 立即购买
								ArrayList<LinkedHashMap<String, String>> listmap = new ArrayList<LinkedHashMap<String, String>>();
								LinkedHashMap<String, String> map = new LinkedHashMap<String, String>();
								map.put("id", specification_itemid);
								map.put("num", String.valueOf(buyCount));
								map.put("actType", String.valueOf(1));
								map.put("price", recomprice);
								listmap.add(map);
								MobclickAgent.onEvent(mSelf, "buy_now");
								ConnUtil.getNoLoginCart(
										MainManager.getInstance(mSelf)
												.getPushindex(), listmap,
										messageHandler, 400);
								dismiss();
							}
						} else {
							// Reached for a count of 0 or less.
							closeAlertDialog("购买数量最小为1");
						}
					}
				}
				
			};
			addshopping.show();
		}

	}

	/**
	 * Sends the fixed-quantity flow straight to the order page with one cart line, passing total
	 * "0", cowtotal as the line amount and isCattlePen false.
	 */
	public void intentActivity() {
		// 加入集合
		ArrayList<ShoppingCart> shopcart = new ArrayList<ShoppingCart>();
		shopcart.clear();
		// Null or empty id, name and autocode become "" before they go into the ShoppingCart.
		if (id == null || id.length() == 0) {
			id = "";
		}
		if (name == null || name.length() == 0) {
			name = "";
		}
		if (autocode == null || autocode.length() == 0) {
			autocode = "";
		}
		ShoppingCart gs = new ShoppingCart();
		gs.setId(id);
		gs.setName(name);
		gs.setPrice(recomprice);
		gs.setCount(buyCount);
		gs.setDescribe(autocode);
		gs.setImageurl(pic);

		// Line amount is price × count rounded half-up to two places; e.g. recomprice "19.90" with
		// buyCount 3 gives "59.70". This local total hides the field of the same name.
		BigDecimal setprice = new BigDecimal("0");
		BigDecimal bdprice = new BigDecimal(gs.getPrice());
		BigDecimal bdcount = new BigDecimal(gs.getCount());
		BigDecimal bdtotal = new BigDecimal(
				bdprice.multiply(bdcount).toString());
		String total = setprice.add(bdtotal).setScale(2, BigDecimal.ROUND_HALF_UP)
				.toString();
		shopcart.add(gs);
		Intent intent = new Intent(mSelf, OrderAffirmActivity.class);
		intent.putExtra("total", "0");
		intent.putExtra("cowtotal", total);
		intent.putExtra("needCost", needCost);
		intent.putExtra("isCattlePen", false);
		intent.putExtra("shopcart", shopcart);

		startActivity(intent);
	}

	/**
	 * Handles every request code in turn with separate ifs; only one matches a given message.
	 */
	class MessageHandler extends Handler {

		public MessageHandler(Looper mainLooper) {
			super(mainLooper);
		}

		public void handleMessage(Message msg) {

			// Detail reply. The progress dialog is closed first whatever the outcome.
			if (msg.arg2 == 100) {// 商品详情
				if (ProgressDialogs.isShow()) {
					ProgressDialogs.clones();
				}
				if (msg.arg1 == 1) {
					try {
						JSONObject jsonObject = new JSONObject(msg.obj
								.toString());
						int status = jsonObject.getInt("status");
						Log.e("GiftActivity", "status:" + status);
						// status 0 and parse failures disable share and buy; isLoading stays
						// false, so other clicks are ignored too.
						if (status == 0) {
							toast("网络连接失败，请重试！");
							setEnabled();
						} else {
							JSONObject json = jsonObject.getJSONObject("data");
							Log.e("GiftActivity", "json:" + json);
							te = json.optString("title");
							shareurl = json.optString("shareurl");
							sharetitle = json.optString("sharetitle");
							name = json.optString("name");
							content = json.optString("content");
							pic = json.optString("pic");
							autocode = json.optString("autocode");
							error = json.optString("error");
							info = json.optString("info");
							buy = json.optInt("buy");
							mostnum = json.optInt("mostnum");
							havenum = json.optInt("havenum");
							everynum = json.optInt("everynum");
							type = json.optInt("type");
							connectnum = json.optInt("connectnum");
							connectid = json.optInt("connectid");
							recomprice = json.optString("recomprice");
							price = json.optString("price");
							// Each "|" in info becomes the total limit and per-order count; e.g.
							// mostnum 5 and everynum 2 insert "5个，每单2个，". The result goes through
							// StringUtil.ToDBC.
							info = StringUtil.ToDBC(info.replace(
									"|",
									String.valueOf(mostnum) + "个，每单"
											+ String.valueOf(everynum) + "个，"));
							needCost = json.optString("needCost");
							cartnum = json.optInt("cartnum");
							mostnum_day = json.optInt("mostnum_day");
							recomnum = json.optInt("recomnum");
													
							have_buy_num = json.optInt("have_buy_num");
						
							errorcode = json.optInt("errcode");

							title.setText(te);
							mWebView.loadUrl(json.optString("detailurl"));
							// The share flag is appended only to a non-empty link.
							if(!TextUtils.isEmpty(shareurl)){
								shareurl += "&share=true";
							}
							// The share controller is rebuilt on each detail load; share clicks do
							// nothing while it is null.
							mController = StringUtil.initShare(mSelf,
									sharetitle, content, pic, shareurl);
							setShoppingcount();
							// The first load chains the specification request, which enables
							// clicks; later loads enable clicks directly because the
							// specifications are already held.
							if (isOne) {
								ConnUtil.getAutoPartsItems(
										UserInfoManager.getInstance(mSelf)
												.getUserid(), MainManager
												.getInstance(mSelf)
												.getPushindex(), id,
										messageHandler, 200);
							} else {
								isLoading = true;
							}
						}
					} catch (JSONException e) {
						e.printStackTrace();
						setEnabled();
					}
				} else {
					toast("网络连接失败，请重试！");
					setEnabled();
				}
			}

			// Specification reply. isLoading and isOne are set before parsing, so the buttons work
			// even if the inner parse fails, since that inner catch only prints.
			if (msg.arg2 == 200) {// 获取属性值
				if (msg.arg1 == 1) {
					try {
						JSONObject jsonObject = new JSONObject(msg.obj
								.toString());
						int status = jsonObject.getInt("status");
						Log.e(TAG, "status:" + status);
						if (status == 0) {
							toast("网络连接失败，请重试！");
							setEnabled();
						} else {
							isLoading = true;
							isOne = false;

							JSONObject json = jsonObject.getJSONObject("data");
							Log.e(TAG, "json:" + json);

							try {
								useActPrice = json.optInt("useActPrice");
								specificationlist = new ArrayList<AddShopping>();
								listindex = new ArrayList<String>();
								JSONArray arrayjson = json.optJSONArray("items");
								JSONObject jsonobj;
								for (int i = 0; i < arrayjson.length(); i++) {

									jsonobj = arrayjson.optJSONObject(i);

									AddShopping addmulit = new AddShopping();
									addmulit.setName(jsonobj.optString("name"));

									listindex.add(jsonobj.optString("name"));
									ArrayList<AddShoppingList> addslist = new ArrayList<AddShoppingList>();

									JSONArray jsonse = jsonobj
											.optJSONArray("value");

									for (int j = 0; j < jsonse.length(); j++) {

										AddShoppingList addobj = new AddShoppingList();
										addobj.setName(jsonse.getString(j));
										addslist.add(addobj);
									}
									addmulit.setAddshopping(addslist);
									specificationlist.add(addmulit);

								}

								// Only listindex is sorted; specificationlist keeps the server's
								// group order.
								Collections.sort(listindex);

								Gson gson;
								gson = new Gson();

								// Gson reads items_value into a raw Map whose values are nested
								// maps and lists with numbers as doubles, so each value is written
								// back to JSON and read with org.json; optInt then turns e.g. 5.0
								// into 5.
								Map<String, Object> items_value = gson
										.fromJson(
												json.getString("items_value"),
												Map.class);

								Set<String> sks = items_value.keySet();
								// Arrays.asList gives a fixed-size list over the key array.
								itemsString = Arrays.asList(sks
										.toArray(new String[0]));

								Iterator<Map.Entry<String, Object>> itva;
								itva = items_value.entrySet().iterator();

								valuelist = new HashMap<String, AddShoppingIndex>();

								while (itva.hasNext()) {

									AddShoppingIndex obj = new AddShoppingIndex();
									Map.Entry<String, Object> entry = itva
											.next();

									gson = new Gson();

									String values = gson.toJson(entry
											.getValue());

									jsonobj = new JSONObject(values);

									obj.setItemid(jsonobj.optString("itemid"));
									obj.setNum(jsonobj.optInt("num"));
									jsonobj.optJSONArray("pic");
									ArrayList<String> imagepic = new ArrayList<String>();

									for (int i = 0; i < jsonobj
											.optJSONArray("pic").length(); i++) {
										String maa = jsonobj
												.optJSONArray("pic").getString(
														i);
										imagepic.add(maa);
									}
									obj.setPic(imagepic);
									// recomprice comes from the detail reply, which always arrives
									// before this request is sent.
									if(useActPrice==1){
										obj.setPrice(recomprice);
									}else{
										obj.setPrice(jsonobj.optString("price"));
									}
									
									obj.setSelect(jsonobj.optInt("select"));

									valuelist.put((String) entry.getKey(), obj);

								}

							} catch (JSONException e) {
								e.printStackTrace();
							}
						}
					} catch (JSONException e) {
						e.printStackTrace();
						setEnabled();
					}
				} else {
					toast("网络连接失败，请重试！");
					setEnabled();
				}
			}

			// Add-to-cart reply: both the outer status and data.status must be 1; any other case
			// shows the intermediate-state toast and leaves the dialog open.
			if (msg.arg2 == 300) {

				if (ProgressDialogs.isShowings()) {
					ProgressDialogs.clones();
				}

				if (msg.arg1 == 1) {
					try {
						JSONObject mJSONObject = new JSONObject(msg.obj
								.toString());
						Log.e("GiftActivity", "json:" + mJSONObject);
						int status = mJSONObject.optInt("status");
						if (status == 1) {
							JSONObject data = mJSONObject.getJSONObject("data");

							int stat = data.optInt("status");
							if (stat == 1) {
								addshopping.dismiss();
								shopcatcount = data.optInt("num");
								MainManager.getInstance(mSelf).setCartnum(
										shopcatcount);
								// num is the server's new cart total; at 999 or more the cart-full
								// dialog opens the cart from either button instead of reloading.
								if (shopcatcount >= 999) {
									new GoodsDetilsFullDiaog(mSelf) {

										@Override
										public void doGoToPost() {
											Intent intent = new Intent(mSelf,
													ShoppingCartActivity.class);
											startActivityForResult(intent, 200);
											dismiss();
										}

										@Override
										public void setCancel() {
											Intent intent = new Intent(mSelf,
													ShoppingCartActivity.class);
											startActivityForResult(intent, 200);
											dismiss();
										}

										@Override
										public void settext() {
											text.setText("购物车已满");
										}
									}.show();

								} else {
									MobclickAgent.onEvent(mSelf, "add_tocart");
									// After a successful add the badge is raised locally, then
									// details are reloaded; since isOne is now false, that reload
									// re-enables clicks without fetching specifications.
									cartnum = cartnum + buyCount;
									setShoppingcount();// 添加购物车成功，刷新右下角的数字
									Toast.makeText(mSelf, "加入购物车成功",
											Toast.LENGTH_LONG).show();
									isLoading = false;
									if (!ProgressDialogs.isShow()) {
										ProgressDialogs.commonDialog(mSelf);
									}
									ConnUtil.getRecomDetail(
											UserInfoManager.getInstance(mSelf)
													.getUserid(), MainManager
													.getInstance(mSelf)
													.getPushindex(), id,
											messageHandler, 100);

								}
							} else {
								Toast.makeText(mSelf,
										R.string.Intermediate_state,
										Toast.LENGTH_LONG).show();
							}

						} else {
							Toast.makeText(mSelf,
									R.string.Intermediate_state,
									Toast.LENGTH_LONG).show();
						}

					} catch (JSONException e) {
						e.printStackTrace();
						Toast.makeText(mSelf, R.string.Intermediate_state,
								Toast.LENGTH_LONG).show();
					}

				} else {
					Toast.makeText(mSelf, R.string.Intermediate_state,
							Toast.LENGTH_LONG).show();
				}

			}

			// Buy-now reply: builds cart lines from data.goods, sums the amounts per group,
			// matches discount tiers and opens the order page.
			if (msg.arg2 == 400) {// 立即购买

				if (ProgressDialogs.isShowings()) {
					ProgressDialogs.clones();
				}

				if (msg.arg1 == 1) {
					try {
						JSONObject mJSONObject = new JSONObject(msg.obj
								.toString());
						Log.e("GiftActivity", "json:" + mJSONObject);
						int status = mJSONObject.optInt("status");
						if (status == 1) {

							total = "0";
							cowpentotal = "0";
							cowtotal = "0";
							JSONObject data = mJSONObject.getJSONObject("data");
							JSONArray goods = data.getJSONArray("goods");

							// 牧供商钱数变化

							JSONObject jsonsuplie = data
									.optJSONObject("suplierReduce");
							suplierReduce.clear();
							try {
								// A missing suplierReduce object makes optString throw, which the
								// catch turns into an empty tier list; sellerReduce below is
								// handled the same way.
								suplierReduce = (ArrayList) JSON.parseArray(
										jsonsuplie.optString("level"),
										ShoppingCartReduce.class);
								if (suplierReduce == null) {
									suplierReduce = new ArrayList<ShoppingCartReduce>();
								}
							} catch (Exception e) {
								suplierReduce.clear();
							}

							// 销量商
							JSONObject sellerseduce = data
									.optJSONObject("sellerReduce");
							sellerReduce.clear();
							try {
								sellerReduce = (ArrayList) JSON.parseArray(
										sellerseduce.optString("level"),
										ShoppingCartReduce.class);
								if (sellerReduce == null) {
									sellerReduce = new ArrayList<ShoppingCartReduce>();
								}
							} catch (Exception e) {
								sellerReduce.clear();
							}

							ArrayList<ShoppingCart> sclist = new ArrayList<ShoppingCart>();

							// Index of the first item of each group: slot 0 for actFlag 100 or 1–5
							// (source 1), slot 1 for 99 or 6 (source 2); -1 while the group is
							// empty.
							int goodstype[] = { -1, -1 };
							// Subtotals that setReduces adds to, reset so each reply starts from
							// zero.
							reducetotol[0] = "0";
							reducetotol[1] = "0";
							suplierReducetotal = null;
							sellerReducetotal = null;
							for (int i = 0; i < goods.length(); i++) {
								JSONObject jsong = goods.getJSONObject(i);
								ShoppingCart gs = new ShoppingCart();
								gs.setId(jsong.optString("id"));
								gs.setName(jsong.optString("name"));
								gs.setPrice(jsong.optString("price"));
								gs.setCount(jsong.optInt("buyNum"));
								gs.setDescribe(jsong.optString("bKiteMark"));
								gs.setImageurl(jsong.optString("pic"));
								gs.setStockNum(jsong.optInt("stockNum"));

								gs.setType(jsong.optInt("type"));

								gs.setActFlag(jsong.optInt("actFlag"));

								if (gs.getActFlag() == 100
										|| gs.getActFlag() == 1
										|| gs.getActFlag() == 2
										|| gs.getActFlag() == 3
										|| gs.getActFlag() == 4
										|| gs.getActFlag() == 5) {
									if (goodstype[0] == -1) {
										goodstype[0] = i;
									}
									gs.setSource(1);
								}// 借养
								if (gs.getActFlag() == 99
										|| gs.getActFlag() == 6) {
									if (goodstype[1] == -1) {
										goodstype[1] = i;
									}
									gs.setSource(2);
								}// 抢购
								gs.setItem(jsong.optString("item"));
								gs.setItem_key(jsong.optString("item_key"));
								// The description is the item text when present, else bKiteMark.
								if (gs.getItem().equals("")) {
									gs.setDescribe(jsong.optString("bKiteMark"));
								} else {
									gs.setDescribe(gs.getItem());
								}

								// Amounts go to cowtotal for actFlag 1, to cowpentotal for 6 and
								// 99, and to total otherwise. Example: actFlag 5 at "10.00" × 3
								// and actFlag 6 at "2.50" × 4 give total "30.00" and cowpentotal
								// "10.00".
								if (gs.getActFlag() == 1) {// 添加数量 和 总价
									BigDecimal setprice = new BigDecimal(
											cowtotal);
									BigDecimal bdprice = new BigDecimal(
											gs.getPrice());
									BigDecimal bdcount = new BigDecimal(
											gs.getCount());
									BigDecimal bdtotal = new BigDecimal(bdprice
											.multiply(bdcount).toString());
									cowtotal = setprice.add(bdtotal)
											.setScale(2, BigDecimal.ROUND_HALF_UP)
											.toString();
								} else {
									if (gs.getActFlag() == 5) {// 牧供商
										int index = setReduces(gs.getPrice(),
												gs.getCount(), gs.getActFlag());
										// A matched tier sets both the current object and the
										// total; with no match the first tier becomes the current
										// object and the total keeps any earlier match.
										if (index != -1) {
											suplierReduceobj = suplierReduce
													.get(index);
											suplierReducetotal = suplierReduceobj;
										} else if (!suplierReduce.isEmpty()) {
											suplierReduceobj = suplierReduce
													.get(0);
										}
									}
									if (gs.getActFlag() == 6) {// 养殖商
										int index = setReduces(gs.getPrice(),
												gs.getCount(), gs.getActFlag());
										if (index != -1) {
											sellerReduceobj = sellerReduce
													.get(index);
											sellerReducetotal = sellerReduceobj;
										} else if (!sellerReduce.isEmpty()) {
											sellerReduceobj = sellerReduce
													.get(0);
										}
									}

									if (gs.getActFlag() != 6
											&& gs.getActFlag() != 99) {// 添加价格
										BigDecimal setprice = new BigDecimal(
												total);
										BigDecimal bdprice = new BigDecimal(
												gs.getPrice());
										BigDecimal bdcount = new BigDecimal(
												gs.getCount());
										BigDecimal bdtotal = new BigDecimal(
												bdprice.multiply(bdcount)
														.toString());
										total = setprice.add(bdtotal)
												.setScale(2,
														BigDecimal.ROUND_HALF_UP)
												.toString();
									} else {
										BigDecimal setprice = new BigDecimal(
												cowpentotal);
										BigDecimal bdprice = new BigDecimal(
												gs.getPrice());
										BigDecimal bdcount = new BigDecimal(
												gs.getCount());
										BigDecimal bdtotal = new BigDecimal(
												bdprice.multiply(bdcount)
														.toString());
										cowpentotal = setprice.add(bdtotal)
												.setScale(2,
														BigDecimal.ROUND_HALF_UP)
												.toString();
									}
								}

								// Any item outside groups 6 and 99 leaves isCattlePen false.
								if (gs.getActFlag() != 6
										&& gs.getActFlag() != 99) {
									if (isCattlePen) {
										isCattlePen = false;
									}
								}
								sclist.add(gs);
							}

							// Marks the first line of each group with its group number for the
							// order page.
							if (goodstype[0] != -1) {
								sclist.get(goodstype[0]).setGoodstype(1);
							}

							if (goodstype[1] != -1) {
								sclist.get(goodstype[1]).setGoodstype(2);
							}
							Intent intent = new Intent(GiftActivity.this,
									OrderAffirmActivity.class);
							intent.putExtra("shopcart", sclist);
							intent.putExtra("total", total);
							intent.putExtra("cowpentotal", cowpentotal);
							intent.putExtra("cowtotal", cowtotal);
							intent.putExtra("suplierReducetotal",
									suplierReducetotal);
							intent.putExtra("sellerReducetotal",
									sellerReducetotal);
							intent.putExtra("isCattlePen", isCattlePen);
							intent.putExtra("reducetotol", reducetotol);
							intent.putExtra("suplierReduceobj", suplierReduceobj);
							intent.putExtra("sellerReduceobj", sellerReduceobj);
							startActivity(intent);

						} else {
							Toast.makeText(mSelf,
									R.string.Intermediate_state,
									Toast.LENGTH_LONG).show();
						}

					} catch (JSONException e) {
						e.printStackTrace();
						Toast.makeText(mSelf, R.string.Intermediate_state,
								Toast.LENGTH_LONG).show();
					}

				} else {
					Toast.makeText(mSelf, R.string.Intermediate_state,
							Toast.LENGTH_LONG).show();

				}

			}

			// Reply to the post-login cart sync: on success the local cart, message and praise
			// tables are emptied.
			if (msg.arg2 == 500) {
				if (ProgressDialogs.isShowings()) {
					ProgressDialogs.clones();
				}
				if (msg.arg1 == 1) {
					try {
						JSONObject mJSONObject = new JSONObject(msg.obj
								.toString());
						int status = mJSONObject.optInt("status");
						if (status == 1) {
							JSONObject data = mJSONObject.getJSONObject("data");
							int sc = data.optInt("status");
							if (sc == 1) {
								cartsupport.getDeleteCartAll();
								MessageSupport messagesupport = MessageSupport
										.getInstance(mSelf);
								PraiseSupport praisesupport = new PraiseSupport(
										mSelf);
								messagesupport.getDeleteAll();
								praisesupport.getDeleteAll();
							} else {
								Toast.makeText(mSelf,
										R.string.Intermediate_state,
										Toast.LENGTH_LONG).show();
								if (ProgressDialogs.isShowings()) {
									ProgressDialogs.clones();
								}
							}
						} else {
							Toast.makeText(mSelf,
									R.string.Intermediate_state,
									Toast.LENGTH_LONG).show();
							if (ProgressDialogs.isShowings()) {
								ProgressDialogs.clones();
							}
						}
					} catch (JSONException e) {
						if (ProgressDialogs.isShowings()) {
							ProgressDialogs.clones();
						}
						e.printStackTrace();
						Toast.makeText(mSelf, R.string.Intermediate_state,
								Toast.LENGTH_LONG).show();
					}
				} else {
					if (ProgressDialogs.isShowings()) {
						ProgressDialogs.clones();
					}
					Toast.makeText(mSelf, R.string.Intermediate_state,
							Toast.LENGTH_LONG).show();
				}
			}

		}

	}

	/**
	 * Dialog for blocked or over-limit purchases; it is shown before its window gets the custom
	 * layout, which then replaces the standard alert content.
	 */
	private void showAlert() {
		final AlertDialog dlg = new AlertDialog.Builder(mSelf).create();
		dlg.show();
		Window window = dlg.getWindow();
		window.setContentView(R.layout.alert_send_error);

		TextView text = (TextView) window.findViewById(R.id.text);
		text.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
		// buy == 0 shows the server's error text; otherwise the formatted info with the limits.
		if (buy == 0) {
			text.setText(error);
		} else {
			text.setText(info);
		}

		TextView ok = (TextView) window.findViewById(R.id.ok);
		ok.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dlg.cancel();
				Intent intent = new Intent(GiftActivity.this,
						GoodsDetilsActivity.class);
				// OK opens the product with id connectid from the detail reply.
				intent.putExtra("goodsid", connectid + "");
				intent.putExtra("discountType", discountType);
				startActivity(intent);
			}

		});

		TextView cancel = (TextView) window.findViewById(R.id.cancel);
		cancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dlg.cancel();
			}

		});
	}

	/**
	 * Routes the page buttons; every click, back included, is ignored until isLoading is true.
	 */
	public class MyListener implements OnClickListener {

		@Override
		public void onClick(View v) {

			if (isLoading) {
				switch (v.getId()) {
				case R.id.back:
					finish();
					break;
				case R.id.toshopcat:
					Intent intent = new Intent(mSelf, ShoppingCartActivity.class);
					startActivity(intent);
					break;
				case R.id.shareBtn:
					// Three platforms are removed from the share panel before it opens.
					if (mController != null) {
						mController.getConfig().removePlatform(
								SHARE_MEDIA.RENREN, SHARE_MEDIA.DOUBAN,
								SHARE_MEDIA.SINA);
						mController.openShare(mSelf, false);
					}
					break;
				case R.id.add_btn:
					isFlag = 0;
					paraDialog();
					break;
				case R.id.buy_btn:
					// Fixed-quantity flow: canBuy is recomputed here from mostnum - havenum.
					// Example: mostnum 3, havenum 2, everynum 2 and type 2 give canBuy 1, and
					// everynum > canBuy shows the alert.
					if (mType == 0) {
						canBuy = mostnum - havenum;
						if (buy == 0) {
							showAlert();
							return;
						}
						if (mostnum > 0 && everynum > 0 && canBuy > 0) {
							// Any type other than 1, 2 or 3 does nothing.
							switch (type) {
							case 1:
								// Type 1 with a per-order count of 1 buys straight away with
								// buyCount 1; larger counts open the quantity dialog with flag
								// true.
								if (everynum == 1) {
									if (!noLogin()) {
										if (everynum > canBuy) {
											showAlert();
										} else {
											buyCount = everynum;
											if (activityDig != null
													&& activityDig.isShowing()) {
												activityDig.dismiss();
											}
											intentActivity();
										}
									}
								} else {
									modifyCountDialog(true);
								}

								break;
							case 2:
								if (!noLogin()) {
									if (everynum > canBuy) {
										showAlert();
									} else {
										buyCount = everynum;
										if (activityDig != null
												&& activityDig.isShowing()) {
											activityDig.dismiss();
										}
										intentActivity();
									}
								}
								break;
							case 3:
								modifyCountDialog(false);
								break;
							}
						} else {
							showAlert();
						}
					} else if (mType == 1) {
						isFlag = 1;
						paraDialog();
					}
					break;
				default:
					break;
				}
			}
		}
	}

	/**
	 * Plain message dialog whose only button closes it; used for every blocking message.
	 */
	public void closeAlertDialog(String text) {
		final Dialog dialog = new Dialog(mSelf, R.style.MyDialog);
		View view = LayoutInflater.from(mSelf).inflate(
				R.layout.dialog_alert_input_msg, null);
		TextView msgs = (TextView) view.findViewById(R.id.msgs);
		Button cancel = (Button) view.findViewById(R.id.cancel);
		msgs.setText(text);
		cancel.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				dialog.dismiss();
			}
		});

		dialog.setContentView(view);
		dialog.show();
	}

	/**
	 * Running subtotals of actFlag 5 goods at [0] and actFlag 6 goods at [1], as two-place decimal
	 * strings; passed to the order page.
	 */
	String[] reducetotol = new String[2];

	/**
	 * Undone by onResume on the next return to the page.
	 */
	public void setEnabled() {
		share_btn.setEnabled(false);
		buy_btn.setEnabled(false);
	}

	public void toast(String title) {
		Toast.makeText(mSelf, title, Toast.LENGTH_SHORT).show();
	}

	/**
	 * Adds price × count to the subtotal for type 5 or 6, then returns the last tier index whose
	 * min is at or below it, or -1. Example: mins 50, 100, 200 and subtotal 120 give index 1.
	 * Other types and empty tier lists give -1.
	 */
	public int setReduces(String Price, int count, int type) {
		// 牧供商钱数变化
		int suindex = -1;

		if (type == 5) {
			BigDecimal setprice = new BigDecimal(reducetotol[0]);
			BigDecimal bdprice = new BigDecimal(Price);
			BigDecimal bdcount = new BigDecimal(count);
			BigDecimal bdtotal = new BigDecimal(bdprice.multiply(bdcount)
					.toString());
			reducetotol[0] = setprice.add(bdtotal)
					.setScale(2, BigDecimal.ROUND_HALF_UP).toString();

			for (int i = 0; i < suplierReduce.size(); i++) {
				// min is compared as a double, so it must be numeric text.
				if (Double.valueOf(reducetotol[0]) >= Double
						.valueOf(suplierReduce.get(i).getMin())) {
					suindex = i;
				}
			}
			return suindex;
		} else if (type == 6) {
			BigDecimal setprice = new BigDecimal(reducetotol[1]);
			BigDecimal bdprice = new BigDecimal(Price);
			BigDecimal bdcount = new BigDecimal(count);
			BigDecimal bdtotal = new BigDecimal(bdprice.multiply(bdcount)
					.toString());
			reducetotol[1] = setprice.add(bdtotal)
					.setScale(2, BigDecimal.ROUND_HALF_UP).toString();

			for (int i = 0; i < sellerReduce.size(); i++) {
				if (Double.valueOf(reducetotol[1]) >= Double
						.valueOf(sellerReduce.get(i).getMin())) {
					suindex = i;
				}
			}
			return suindex;
		} else {
			return suindex;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == 100 && resultCode == RESULT_OK) {

			ProgressDialogs.commonDialog(this);

			ConnUtil.setLoginCartMsg(this, UserInfoManager.getInstance(this)
					.getUserid(), MainManager.getInstance(this).getPushindex(),
					UserInfoManager.getInstance(this).getUserCode(),
					messageHandler, 500);
		}
	}
}
