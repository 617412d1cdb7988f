/*
 * Shows the user's shopping cart, loads it from the server, and lets items be selected, deleted or
 * sent to checkout. getdata sends either the logged-in request (tag 100) or the guest request that
 * uploads the locally stored cart (tag 300). MessageHandler parses either reply into sclist,
 * rebuilds list and isselect through initial, and installs a new ShoppingCartAdapter. sclist, list
 * and isselect share item ids and must stay in step; after a deletion the code calls initial,
 * setItemTitle, setindex and totalNumPrice in that order. totalNumPrice and setReduces recompute
 * totals, counts and discount tiers, which are shown here and handed to OrderAffirmActivity.
 */
package com.ralrarix.app;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.ralrarix.app.adapter.ShoppingCartAdapter;
import com.ralrarix.app.bean.ShoppingCart;
import com.ralrarix.app.bean.ShoppingCartReduce;
import com.ralrarix.app.dao.manage.MainManager;
import com.ralrarix.app.dao.manage.MessageSupport;
import com.ralrarix.app.dao.manage.PraiseSupport;
import com.ralrarix.app.dao.manage.ShoppingCartSupport;
import com.ralrarix.app.dao.manage.UserInfoManager;
import com.ralrarix.app.other.ProgressDialogs;
import com.ralrarix.app.util.ConnUtil;
import com.ralrarix.app.util.Const;
import com.ralrarix.app.view.BindingPhoneDialog;
import com.ralrarix.app.view.DeleteShoppingDiaog;
import com.umeng.analytics.MobclickAgent;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The activity adds itself to MyApplication.listactivity on create and removes itself on destroy,
 * so the bulk finish loops in gopurchase and the bind dialog's exit also reach it while it is
 * alive.
 */
public class ShoppingCartActivity extends Activity {
	/**
	 * Bound to the main looper so replies are handled on the UI thread; every ConnUtil call
	 * receives it with a tag that handleMessage reads from arg2.
	 */
	private MessageHandler messageHandler;
	private TextView total_text, reduce_text, clearing, topbar_title, gopurchase, edit_button,
			login_text;// 总价
	private LinearLayout shoppingcat_layout, layout_login, settingn_network_layout;// 总布局
	private LinearLayout all_select, loading_layout, layout_null;// 一些布局
	private ImageView back;// 顶部返回
	private CheckBox checkbox;// 全选
	private ListView listview;// 列表
	private DeleteShoppingDiaog Deleteshopping;// 删除
	/**
	 * Keyed by item id; a LinkedHashMap keeps the server's response order, so the list that
	 * initial builds from it matches that order.
	 */
	public LinkedHashMap<String, ShoppingCart> sclist;// 购物车List
	/**
	 * Maps each item id to its checked state. Every id in list must have an entry, because the if
	 * tests unbox the value directly; initial guarantees this by putting false for each item.
	 */
	private HashMap<String, Boolean> isselect;// 用来标识是否有选中的购物车
	/**
	 * The adapter holds this same list object, so initial clears and refills it rather than
	 * replacing it; that is what makes notifyDataSetChanged show the rebuilt contents.
	 */
	private ArrayList<ShoppingCart> list;// 购物车List
	private ShoppingCartAdapter adapter;// 购物车适配器
	/**
	 * Sum of buyNum over all parsed items, passed to the adapter constructor; reset to 0 at the
	 * start of each parse.
	 */
	private int shoppingcart_num;
	/**
	 * Money is kept as decimal strings and summed with BigDecimal. At checkout cowtotal collects
	 * actFlag 1 items, cowpentotal collects actFlag 6 and 99 items, and total collects every other
	 * selected item.
	 */
	private String total = "0", cowpentotal = "0", cowtotal = "0";
	/**
	 * Running subtotals: index 0 for actFlag 5 items and index 1 for actFlag 6 items. setReduces
	 * compares them with the tier minimums; onCreate and totalNumPrice reset both to "0".
	 */
	private String[] reducetotol = new String[2];
	// suplierReduce为供应商优惠规则,sellerReduce为商家优惠规则
	private ArrayList<ShoppingCartReduce> suplierReduce, sellerReduce;
	/**
	 * The ...obj fields hold the tier to display for a group (the reached tier, or the first tier
	 * as a fallback); the ...total fields hold only a tier actually reached, and are null
	 * otherwise.
	 */
	public ShoppingCartReduce suplierReduceobj, suplierReducetotal, sellerReduceobj,
			sellerReducetotal;
	private ShoppingCartSupport cartsupport;
	/**
	 * Item count shown in the title and stored through MainManager.setCartnum; totalNumPrice
	 * rebuilds it from the selection state.
	 */
	private int topnus;
	/**
	 * Set at checkout: true only when each selected item has actFlag 6 or 99.
	 */
	private Boolean isCattlePen;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);// 隐藏手机的标题栏
		ConnUtil.settitlebg(this);
		setContentView(R.layout.shoppingcart);
		MyApplication.listactivity.add(this);
		// Local store for the guest cart; getdata uploads its rows when nobody is logged in, and
		// guest deletions remove rows from it.
		cartsupport = new ShoppingCartSupport(ShoppingCartActivity.this);
		Looper looper = Looper.getMainLooper();
		messageHandler = new MessageHandler(looper);
		// initView must run before getdata, because getdata toggles layout_login and
		// loading_layout.
		initView();
		// The subtotals and both tier lists must exist before the first reply arrives, since the
		// handler adds to reducetotol and clears the tier lists.
		reducetotol[0] = "0";
		reducetotol[1] = "0";
		this.sclist = new LinkedHashMap<String, ShoppingCart>();
		suplierReduce = new ArrayList<ShoppingCartReduce>();
		sellerReduce = new ArrayList<ShoppingCartReduce>();
		getdata();
	}

	/**
	 * Starts a cart load. A logged-in user gets the server cart under tag 100. A guest sees the
	 * login prompt while the locally stored rows go out under tag 300, so the server can price
	 * them. Both replies end in MessageHandler.
	 */
	public void getdata() {
		if (UserInfoManager.getInstance(ShoppingCartActivity.this).getbLogin()) {
			layout_login.setVisibility(View.GONE);
			loading_layout.setVisibility(View.VISIBLE);
			ConnUtil.getCart(UserInfoManager.getInstance(ShoppingCartActivity.this).getUserid(),
					MainManager.getInstance(ShoppingCartActivity.this).getPushindex(),UserInfoManager.getInstance(ShoppingCartActivity.this).getUserCode(),
					messageHandler, 100);
		} else {
			// The guest login prompt, shown just below, is hidden again after 4000 ms whether or
			// not the user acted on it.
			new Handler().postDelayed(new Runnable() {
				@Override
				public void run() {
					layout_login.setVisibility(View.GONE);
				}
			}, 4000);

			layout_login.setVisibility(View.VISIBLE);
			ArrayList<LinkedHashMap<String, String>> listmap = cartsupport.getAllShoppingCartList();
			loading_layout.setVisibility(View.VISIBLE);
			ConnUtil.getNoLoginCart(
					MainManager.getInstance(ShoppingCartActivity.this).getPushindex(), listmap,
					messageHandler, 300);
		}
	}

	/**
	 * Rebuilds list and isselect from sclist in map order, leaves every item unselected, and
	 * switches between the empty layout and the list. Callers then reapply the selection or the
	 * totals.
	 */
	public void initial() {
		if (isselect == null) {
			isselect = new HashMap<String, Boolean>();
		}
		if (list == null) {
			list = new ArrayList<ShoppingCart>();
		}
		// Cleared rather than replaced, because the adapter keeps references to these same
		// instances.
		isselect.clear();
		list.clear();
		Collection<ShoppingCart> c = sclist.values();
		Iterator<ShoppingCart> its = c.iterator();
		// 填充购物车数据
		while (its.hasNext()) {
			ShoppingCart sc = its.next();
			isselect.put(sc.getId(), false);
			list.add(sc);
		}
		if (sclist.size() != 0) {
			layout_null.setVisibility(View.GONE);
			listview.setVisibility(View.VISIBLE);
		} else {
			layout_null.setVisibility(View.VISIBLE);
			listview.setVisibility(View.GONE);
		}

	}

	/**
	 * Binds the views and gives each clickable view its own onAllclickListener; every instance
	 * dispatches on the view id, so sharing one instance would behave the same. layout_null also
	 * serves as the list's empty view.
	 */
	public void initView() {
		back = (ImageView) findViewById(R.id.back);
		topbar_title = (TextView) findViewById(R.id.topbar_title);
		all_select = (LinearLayout) findViewById(R.id.all_select);
		layout_null = (LinearLayout) findViewById(R.id.layout_null);
		checkbox = (CheckBox) findViewById(R.id.checkbox);
		listview = (ListView) findViewById(R.id.purchase_listview);
		listview.setEmptyView(findViewById(R.id.layout_null));
		clearing = (TextView) findViewById(R.id.clearing);
		layout_login = (LinearLayout) findViewById(R.id.layout_login);
		login_text = (TextView) findViewById(R.id.login_text);
		total_text = (TextView) findViewById(R.id.total_text);
		loading_layout = (LinearLayout) findViewById(R.id.loading_layout);
		settingn_network_layout = (LinearLayout) findViewById(R.id.settingn_network_layout);
		gopurchase = (TextView) findViewById(R.id.gopurchase);
		shoppingcat_layout = (LinearLayout) findViewById(R.id.shoppingcat_layout);
		edit_button = (TextView) findViewById(R.id.edit_button);
		reduce_text = (TextView) findViewById(R.id.reduce_text);
		back.setOnClickListener(new onAllclickListener());
		clearing.setOnClickListener(new onAllclickListener());
		all_select.setOnClickListener(new onAllclickListener());
		checkbox.setOnClickListener(new onAllclickListener());
		login_text.setOnClickListener(new onAllclickListener());
		total_text.setOnClickListener(new onAllclickListener());
		gopurchase.setOnClickListener(new onAllclickListener());
		edit_button.setOnClickListener(new onAllclickListener());

	}

	/**
	 * Returns the sum of getCount over all cart items to the caller as the "count" extra with
	 * RESULT_OK. Only logged-in users set a result this way, and only when the sum is not
	 * negative. It runs before finish on the back button and back key, and before the bulk finish
	 * in gopurchase.
	 */
	public void setcount() {
		if(UserInfoManager.getInstance(ShoppingCartActivity.this).getbLogin()){
			Collection<ShoppingCart> sc = sclist.values();
			Iterator<ShoppingCart> its = sc.iterator();
			int count = 0;
			while (its.hasNext()) {
				ShoppingCart sesc = its.next();
				count += sesc.getCount();
			}
			if (count >= 0) {
				Intent intent = new Intent();
				intent.putExtra("count", count);
				setResult(RESULT_OK, intent);
			}
		}
	}

	/**
	 * Request 100 is LoginActivity, started from login_text and from the bind dialog. After a
	 * successful login it checks phone binding, shows a progress dialog and merges the cart under
	 * tag 200; the tag 100 reply that follows closes the dialog.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == 100 && resultCode == RESULT_OK) {
			getBindingPhone();
			ProgressDialogs.commonDialog(ShoppingCartActivity.this);
			ConnUtil.setLoginCartMsg(ShoppingCartActivity.this,UserInfoManager.getInstance(ShoppingCartActivity.this).getUserid(), MainManager.getInstance(ShoppingCartActivity.this).getPushindex(),UserInfoManager.getInstance(ShoppingCartActivity.this).getUserCode(), messageHandler, 200);
		}
		// For request 1000 with RESULT_OK, the cart reloads only when the returned intent carries
		// addcart equal to 1.
		if(requestCode==1000&&resultCode==RESULT_OK){
			if(data.getIntExtra("addcart", 0)==1){
				getdata();
			}
		}
	}

	/**
	 * Shows the bind dialog only when ConnUtil.getLoginType is true and the stored bound phone is
	 * empty. anewLogin wipes the "login" preferences except logintype "blqp" and bLogin false,
	 * clears the default address and the "cattlepenmyapply" preferences, then opens LoginActivity
	 * with request 100, so a new login comes back through onActivityResult. exitdialog finishes
	 * each registered activity, the home activity and this one.
	 */
	public void getBindingPhone() {
		if (ConnUtil.getLoginType(ShoppingCartActivity.this)
				&& UserInfoManager.getInstance(ShoppingCartActivity.this).getBindPhone()
						.equals("")) {
			BindingPhoneDialog bind = new BindingPhoneDialog(ShoppingCartActivity.this) {
				@Override
				public void anewLogin() {
					super.anewLogin();
					SharedPreferences shared = getSharedPreferences("login",
							android.content.Context.MODE_PRIVATE);
					SharedPreferences.Editor editor = shared.edit();
					editor.clear();
					editor.putString("logintype", "blqp");
					editor.putBoolean("bLogin", false);
					editor.commit();
					UserInfoManager.getInstance(ShoppingCartActivity.this).setDefaultAddressId("");
					UserInfoManager.getInstance(ShoppingCartActivity.this).setDefaultAddressObj(
							null);

					// A result with no data is set before the new login starts.
					setResult(RESULT_OK);
					Const.isActivity = 1;
					SharedPreferences mSharedPreferences = getSharedPreferences("cattlepenmyapply",
							MODE_PRIVATE);
					SharedPreferences.Editor editors = mSharedPreferences.edit();
					editors.clear();
					editors.commit();
					dismiss();
					Intent intent = new Intent(ShoppingCartActivity.this, LoginActivity.class);
					startActivityForResult(intent, 100);
				}

				@Override
				public void exitdialog() {
					dismiss();
					for (int i = 0; i < MyApplication.listactivity.size(); i++) {
						MyApplication.listactivity.get(i).finish();
					}
					if (MyApplication.home != null) {
						MyApplication.home.finish();
					}
					ShoppingCartActivity.this.finish();
					super.exitdialog();
				}
			};
			bind.show();
		}
	}

	/**
	 * One handler for every clickable view, chosen by view id.
	 */
	class onAllclickListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.back:
				// The result must be set before finish, or the caller never receives the count.
				setcount();
				finish();
				break;
			case R.id.all_select:
				// A click on the row layout flips the checkbox first. A click on the checkbox has
				// already flipped itself, so that case goes straight to setselect.
				checkbox.setChecked(!checkbox.isChecked());
				setselect();
				break;
			case R.id.checkbox:
				setselect();
				break;
			// Switches the adapter between checkout mode 0 and edit mode 1. Entering edit mode
			// hides the totals and turns clearing into an always-enabled delete button. Leaving it
			// restores the labels, and totalNumPrice resets the enabled state of clearing from the
			// selection.
			case R.id.edit_button:
				if (adapter != null) {
					if (adapter.getIsupdate() == 0) {// 非编辑状态
						total_text.setVisibility(View.GONE);
						reduce_text.setVisibility(View.GONE);
						adapter.setIsupdate(1);
						edit_button.setText("完成");
						clearing.setText("删除");
						clearing.setEnabled(true);
					} else {
						total_text.setVisibility(View.VISIBLE);
						reduce_text.setVisibility(View.VISIBLE);
						adapter.setIsupdate(0);
						edit_button.setText("编辑");
						clearing.setText("结算");
						totalNumPrice();
					}
					adapter.notifyDataSetChanged();
				}
				// Forces a redraw of the list container 100 ms after the adapter change.
				new Handler().postDelayed(new Runnable() {
					@Override
					public void run() {
						findViewById(R.id.listlayout).invalidate();
					}
				}, 100);

				break;
			// In mode 0 clearing is checkout; in mode 1 it opens the delete dialog.
			case R.id.clearing:
				if (adapter != null) {
					if (adapter.getIsupdate() == 0) {// 非编辑状态

						if (isselect != null) {
							// The totals are rebuilt from the selected items only. isCattlePen
							// starts true and turns false at the first selected item outside
							// actFlag 6 and 99.
							total = "0";
							cowpentotal = "0";
							cowtotal = "0";
							isCattlePen = true;
							reducetotol[0] = "0";
							reducetotol[1] = "0";
							Collection<ShoppingCart> sc = sclist.values();
							Iterator<ShoppingCart> its = sc.iterator();
							ArrayList<ShoppingCart> shopcart = new ArrayList<ShoppingCart>();
							String[] goodstype = new String[2];
							// Walks list, not sclist, so the items keep their on-screen order in
							// shopcart.
							for (int i = 0; i < list.size(); i++) {
								ShoppingCart sesc = list.get(i);
								if (isselect.get(sesc.getId())) {
									// goodstype records the first selected item of each source
									// group; those items get header marks 1 and 2 through
									// setGoodstype.
									if (goodstype[0] == null
											&& (sesc.getActFlag() == 100 || sesc.getActFlag() == 1
													|| sesc.getActFlag() == 2
													|| sesc.getActFlag() == 3
													|| sesc.getActFlag() == 4 || sesc.getActFlag() == 5)) {
										goodstype[0] = sesc.getId();
									}
									if (goodstype[1] == null
											&& (sesc.getActFlag() == 99 || sesc.getActFlag() == 6)) {
										goodstype[1] = sesc.getId();
									}
									shopcart.add(sesc);
									// Example: selected A (actFlag 1, price "10", count 2), B
									// (actFlag 6, price "3.5", count 3) and C (actFlag 100, price
									// "1", count 1) give cowtotal 20.00, cowpentotal 10.50 and
									// total 1.00, and isCattlePen ends false. setScale(2, 4)
									// rounds half up to two decimals.
									if (sesc.getActFlag() == 1) {
										BigDecimal setprice = new BigDecimal(cowtotal);
										BigDecimal bdprice = new BigDecimal(sesc.getPrice());
										BigDecimal bdcount = new BigDecimal(sesc.getCount());
										BigDecimal bdtotal = new BigDecimal(bdprice.multiply(
												bdcount).toString());
										cowtotal = setprice.add(bdtotal).setScale(2, 4).toString();
									} else {
										if (sesc.getActFlag() == 5) {
											// setReduces adds this item to the running group
											// subtotal and returns the highest tier reached. On -1
											// the first tier is kept as the displayed goal, and
											// the reached-tier field keeps its earlier value.
											int index = setReduces(sesc.getPrice(), sesc.getCount(),
													sesc.getActFlag());
											if (index != -1) {
												suplierReduceobj = suplierReducetotal = suplierReduce
														.get(index);
											} else if (suplierReduce.size() != 0) {
												suplierReduceobj = suplierReduce.get(0);
											}
										}
										if (sesc.getActFlag() == 6) {
											int index = setReduces(sesc.getPrice(), sesc.getCount(),
													sesc.getActFlag());
											if (index != -1) {
												sellerReduceobj = sellerReducetotal = sellerReduce
														.get(index);
											} else if (sellerReduce.size() != 0) {
												sellerReduceobj = sellerReduce.get(0);
											}
										}
										if (sesc.getActFlag() == 6 || sesc.getActFlag() == 99) {
											BigDecimal setprice = new BigDecimal(cowpentotal);
											BigDecimal bdprice = new BigDecimal(sesc.getPrice());
											BigDecimal bdcount = new BigDecimal(sesc.getCount());
											BigDecimal bdtotal = new BigDecimal(bdprice.multiply(
													bdcount).toString());
											cowpentotal = setprice.add(bdtotal).setScale(2, 4)
													.toString();
										} else {
											BigDecimal setprice = new BigDecimal(total);
											BigDecimal bdprice = new BigDecimal(sesc.getPrice());
											BigDecimal bdcount = new BigDecimal(sesc.getCount());
											BigDecimal bdtotal = new BigDecimal(bdprice.multiply(
													bdcount).toString());
											total = setprice.add(bdtotal).setScale(2, 4).toString();
										}
									}
									if (sesc.getActFlag() != 6 && sesc.getActFlag() != 99) {
										if (isCattlePen) {
											isCattlePen = false;
										}
									}
								}
							}
							// Both ids came from list, so sclist still holds them.
							if (goodstype[0] != null) {
								sclist.get(goodstype[0]).setGoodstype(1);
							}
							if (goodstype[1] != null) {
								sclist.get(goodstype[1]).setGoodstype(2);
							}

							// With nothing selected only a toast appears; there is no navigation.
							if (shopcart.size() == 0) {
								Toast.makeText(ShoppingCartActivity.this, "请选择商品!",
										Toast.LENGTH_LONG).show();
							} else {
								MobclickAgent.onEvent(ShoppingCartActivity.this, "checkout_time");
								Map<String, String> m = new HashMap<String, String>();
								m.put("count", "count");
								// The cart_sum value is topnus as left by the last totalNumPrice.
								MobclickAgent.onEventValue(ShoppingCartActivity.this, "cart_sum", m, topnus);
								Intent intent = new Intent(ShoppingCartActivity.this,
										OrderAffirmActivity.class);
								// Everything the order screen needs travels as extras: the
								// selected items, the three totals as two-decimal strings, the
								// tiers, the subtotals and the isCattlePen flag.
								intent.putExtra("shopcart", shopcart);
								intent.putExtra("total", total);
								intent.putExtra("cowpentotal", cowpentotal);
								intent.putExtra("cowtotal", cowtotal);
								intent.putExtra("suplierReducetotal", suplierReducetotal);
								intent.putExtra("sellerReducetotal", sellerReducetotal);
								intent.putExtra("isCattlePen", isCattlePen);
								intent.putExtra("reducetotol", reducetotol);
								intent.putExtra("suplierReduceobj", suplierReduceobj);
								intent.putExtra("sellerReduceobj", sellerReduceobj);
								startActivity(intent);
								// Runs after the activity starts, and recomputes the header marks
								// from the full list, which undoes the marks that were set above
								// for the selected items only.
								setItemTitle();
							}
						}
					} else {
						// The selected ids are joined with "|"; for example, with a, b and c where
						// a and c are checked, the string is "a|c". A logged-in user sends it to
						// deleteCart under tag 400, and the handler removes the items once the
						// server confirms. A guest removes the rows locally at once.
						Deleteshopping = new DeleteShoppingDiaog(ShoppingCartActivity.this) {
							@Override
							public void doGoToPost() {
								String Sgoodsid = "";
								if (list != null) {
									for (int i = 0; i < list.size(); i++) {
										if (isselect.get(list.get(i).getId())) {
											if (Sgoodsid.length() != 0) {
												Sgoodsid += "|";
											}
											Sgoodsid += list.get(i).getId();
										}
									}
									// With an empty selection the toast shows and the method
									// returns, so the dialog stays open.
									if (Sgoodsid.length() == 0) {
										Toast.makeText(ShoppingCartActivity.this, "请选择要删除的商品!",
												Toast.LENGTH_LONG).show();
										return;
									}
									if (UserInfoManager.getInstance(ShoppingCartActivity.this)
											.getbLogin()) {
										ProgressDialogs.commonDialog(ShoppingCartActivity.this);
										ConnUtil.deleteCart(
												UserInfoManager
														.getInstance(ShoppingCartActivity.this)
														.getUserid(),
												MainManager.getInstance(ShoppingCartActivity.this)
														.getPushindex(),UserInfoManager.getInstance(ShoppingCartActivity.this).getUserCode(),
												Sgoodsid, 3, messageHandler, 400);
									} else {
										// Removing from sclist while looping over list is fine,
										// because list is a separate copy that does not change
										// until initial runs.
										for (int i = 0; i < list.size(); i++) {
											if (isselect.get(list.get(i).getId())) {
												cartsupport.getDeleteCartItem(list.get(i).getId());
												sclist.remove(list.get(i).getId());
											}
										}
										// Order matters: initial rebuilds list and clears the
										// selection, setItemTitle remarks group heads, setindex
										// redoes the run states, and totalNumPrice refreshes the
										// title and totals before the adapter redraws.
										initial();
										setItemTitle();
										setindex();
										totalNumPrice();
										adapter.notifyDataSetChanged();
										dismiss();
									}
								} else {
									// list is null only before any cart reply has been parsed.
									Toast.makeText(ShoppingCartActivity.this, "请输加入商品！",
											Toast.LENGTH_LONG).show();
								}
							}
						};
						Deleteshopping.show();
					}
				}
				break;
			case R.id.login_text:
				Intent intent = new Intent(ShoppingCartActivity.this, LoginActivity.class);
				startActivityForResult(intent, 100);
				break;
			case R.id.gopurchase:
				// Sets the result, then finishes every registered activity, this one included.
				// When the screen was opened with isParts true, it also switches the home tab to 0
				// and finishes AlreadyBuyPartsActivity.
				setcount();
				for (int i = 0; i < MyApplication.listactivity.size(); i++) {
					MyApplication.listactivity.get(i).finish();
				}
				if (ShoppingCartActivity.this.getIntent().getBooleanExtra("isParts", false)) {
					HomeTabHostAcitivity.getInstance().getTabHost().setCurrentTab(0);
					AlreadyBuyPartsActivity.getInstance().finish();
				}
				break;
			default:
				break;
			}
		}
	}

	/**
	 * arg2 is the request tag: 100 is the server cart, 200 the merge after login, 300 the guest
	 * cart and 400 the deletion. arg1 == 1 means obj holds a body to parse; any other value ends
	 * in the server-busy toast.
	 */
	class MessageHandler extends Handler {

		public MessageHandler(Looper looper) {
			super(looper);
		}

		@Override
		public void handleMessage(Message msg) {
			// Tag 100 also closes the progress dialog opened for the tag 200 merge, since a
			// successful merge chains into this request.
			if (msg.arg2 == 100) {
				loading_layout.setVisibility(View.GONE);
				if (ProgressDialogs.isShowings()) {
					ProgressDialogs.clones();
				}
				if (msg.arg1 == 1) {
					try {
						JSONObject mJSONObject = new JSONObject(msg.obj.toString());
						int status = mJSONObject.optInt("status");
						if (status == 1) {
							JSONObject data = mJSONObject.getJSONObject("data");
							JSONArray goods = data.getJSONArray("goods");
							// Each reply replaces the whole cart.
							sclist.clear();
							shoppingcart_num = 0;
							String[] goodstype = new String[2];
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
								// Adds price times min(buyNum, stockNum) to the group subtotal;
								// for example, price "12.5" with buyNum 4 and stockNum 3 adds
								// 37.5. The adapter receives these sums through setReducetotol,
								// and totalNumPrice later resets and rebuilds them from the
								// selection.
								if (gs.getActFlag() == 5) {
									int cuonts=0;
									if(gs.getCount()<=gs.getStockNum()){
										cuonts=gs.getCount();
									}else{
										cuonts=gs.getStockNum();
									}
									BigDecimal bdprice = new BigDecimal(gs.getPrice());
									BigDecimal bdcount = new BigDecimal(cuonts);
									BigDecimal bdtotal = new BigDecimal(bdprice.multiply(bdcount)
											.toString());
									reducetotol[0] = new BigDecimal(reducetotol[0]).add(bdtotal)
											.toString();
								}
								if (gs.getActFlag() == 6) {
									int cuonts=0;
									if(gs.getCount()<=gs.getStockNum()){
										cuonts=gs.getCount();
									}else{
										cuonts=gs.getStockNum();
									}
									BigDecimal bdprice = new BigDecimal(gs.getPrice());
									BigDecimal bdcount = new BigDecimal(cuonts);
									BigDecimal bdtotal = new BigDecimal(bdprice.multiply(bdcount)
											.toString());
									reducetotol[1] = new BigDecimal(reducetotol[1]).add(bdtotal)
											.toString();
								}
								// actFlag 100 and 1 to 5 form source group 1, and 99 and 6 form
								// source group 2; goodstype keeps the first id seen in each group.
								if (gs.getActFlag() == 100 || gs.getActFlag() == 1
										|| gs.getActFlag() == 2 || gs.getActFlag() == 3
										|| gs.getActFlag() == 4 || gs.getActFlag() == 5) {
									if (goodstype[0] == null) {
										goodstype[0] = jsong.optString("id");
									}
									gs.setSource(1);
								}
								if (gs.getActFlag() == 99 || gs.getActFlag() == 6) {
									if (goodstype[1] == null) {
										goodstype[1] = jsong.optString("id");
									}
									gs.setSource(2);
								}
								// State marks runs of equal actFlag in response order: 1 starts a
								// run, 0 is inside a run, 2 ends a run of two or more, and 3 is
								// an item standing alone. Example: actFlags [1,1,5,6,6]
								// give [1,2,3,1,2], and [1,1,1] gives [1,0,2].
								if (i == 0) {
									gs.setState(1);
									if (i + 1 == goods.length()) {
										gs.setState(3);
									} else {
										if (gs.getActFlag() != goods.getJSONObject(i + 1).optInt(
												"actFlag")) {
											gs.setState(3);
										}
									}
								} else {
									if (gs.getActFlag() != goods.getJSONObject(i - 1).optInt(
											"actFlag") && i + 1 < goods.length()
											&& gs.getActFlag() == goods.getJSONObject(i + 1).optInt("actFlag")) {
										gs.setState(1);
									} else {
										if (i + 1 < goods.length()) {
											if (gs.getActFlag() != goods.getJSONObject(i + 1)
													.optInt("actFlag")) {
												if (gs.getActFlag() != goods.getJSONObject(i - 1)
														.optInt("actFlag")) {
													gs.setState(3);
												} else {
													gs.setState(2);
												}
											} else {
												gs.setState(0);
											}
										} else {
											if (gs.getActFlag() != goods.getJSONObject(i - 1)
													.optInt("actFlag")) {
												gs.setState(3);
											} else {
												gs.setState(2);
											}
										}
									}
								}

								gs.setItem(jsong.optString("item"));
								gs.setItem_key(jsong.optString("item_key"));
								// The visible description is item when it is non-empty, otherwise
								// bKiteMark.
								if (gs.getItem().equals("")) {
									gs.setDescribe(jsong.optString("bKiteMark"));
								} else {
									gs.setDescribe(gs.getItem());
								}
								// If an id repeats, the later item replaces the value but keeps
								// the first position in the map, and shoppingcart_num still counts
								// both.
								sclist.put(jsong.getString("id"), gs);
								shoppingcart_num += gs.getCount();
							}
							if (goodstype[0] != null) {
								sclist.get(goodstype[0]).setGoodstype(1);
							}
							if (goodstype[1] != null) {
								sclist.get(goodstype[1]).setGoodstype(2);
							}
							// If the object or its "level" is missing or malformed, the caught
							// exception leaves the tier list empty; a null parse result is also
							// replaced by an empty list.
							JSONObject jsonsuplie = data.optJSONObject("suplierReduce");
							suplierReduce.clear();
							try {
								suplierReduce = (ArrayList<ShoppingCartReduce>) JSON.parseArray(
										jsonsuplie.optString("level"), ShoppingCartReduce.class);
								if (suplierReduce == null) {
									suplierReduce = new ArrayList<ShoppingCartReduce>();
								}
							} catch (Exception e) {
								suplierReduce.clear();
							}
							JSONObject sellerseduce = data.optJSONObject("sellerReduce");
							sellerReduce.clear();
							try {
								sellerReduce = (ArrayList<ShoppingCartReduce>) JSON.parseArray(
										sellerseduce.optString("level"), ShoppingCartReduce.class);
								if (sellerReduce == null) {
									sellerReduce = new ArrayList<ShoppingCartReduce>();
								}
							} catch (Exception e) {
								sellerReduce.clear();
							}

							// A new adapter is built for every reply and handed the views it
							// updates itself.
							initial();
							adapter = new ShoppingCartAdapter(ShoppingCartActivity.this, list,
									isselect, cartsupport, total_text, shoppingcart_num, clearing,
									checkbox, topbar_title, shoppingcat_layout, reduce_text);
							adapter.setSuplierReduce(suplierReduce);
							adapter.setSellerReduce(sellerReduce);
							adapter.setReducetotol(reducetotol);
							listview.setAdapter(adapter);
							// Each performClick flips the checkbox and calls setselect. When it is
							// already checked, two clicks leave it checked; otherwise one click
							// checks it. Either way the fresh isselect ends with the select-all
							// state applied.
							if (checkbox.isChecked()) {
								all_select.performClick();
								all_select.performClick();
							} else {
								all_select.performClick();
							}
							// Rebuilds the totals and tiers from the selection just applied.
							totalNumPrice();
						} else {
							settingn_network_layout.setVisibility(View.GONE);
							Toast.makeText(ShoppingCartActivity.this, R.string.server_busy,
									Toast.LENGTH_LONG).show();
						}
					} catch (JSONException e) {
						settingn_network_layout.setVisibility(View.GONE);
						e.printStackTrace();
						Toast.makeText(ShoppingCartActivity.this, R.string.server_busy,
								Toast.LENGTH_LONG).show();
					}
				} else {
					settingn_network_layout.setVisibility(View.GONE);
					Toast.makeText(ShoppingCartActivity.this, R.string.server_busy,
							Toast.LENGTH_LONG).show();
				}
			}
			// Tag 200 is the merge after login. When the inner status is 1, it hides the login
			// prompt, deletes the local cart, message and praise rows, and requests the server
			// cart under tag 100. Every failure closes the progress dialog here.
			if (msg.arg2 == 200) {
				if (msg.arg1 == 1) {
					try {
						JSONObject mJSONObject = new JSONObject(msg.obj.toString());
						int status = mJSONObject.optInt("status");
						if (status == 1) {
							JSONObject data = mJSONObject.getJSONObject("data");
							if (data.optInt("status") == 1) {
								layout_login.setVisibility(View.GONE);
								cartsupport.getDeleteCartAll();
								MessageSupport	messagesupport=MessageSupport.getInstance(ShoppingCartActivity.this);
								PraiseSupport praisesupport=new PraiseSupport(ShoppingCartActivity.this);
								messagesupport.getDeleteAll();
								praisesupport.getDeleteAll();
								ConnUtil.getCart(UserInfoManager.getInstance(
										ShoppingCartActivity.this).getUserid(),
										MainManager.getInstance(ShoppingCartActivity.this)
												.getPushindex(),UserInfoManager.getInstance(ShoppingCartActivity.this).getUserCode(),
										messageHandler, 100);
							} else {
								Toast.makeText(ShoppingCartActivity.this, R.string.server_busy,
										Toast.LENGTH_LONG).show();
								if (ProgressDialogs.isShowings()) {
									ProgressDialogs.clones();
								}
							}
						} else {
							Toast.makeText(ShoppingCartActivity.this, R.string.server_busy,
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
						Toast.makeText(ShoppingCartActivity.this, R.string.server_busy,
								Toast.LENGTH_LONG).show();
					}
				} else {
					if (ProgressDialogs.isShowings()) {
						ProgressDialogs.clones();
					}
					Toast.makeText(ShoppingCartActivity.this, R.string.server_busy,
							Toast.LENGTH_LONG).show();
				}

			}
			// Tag 300 parses the guest cart the same way as tag 100, but leaves the progress
			// dialog and the network layout alone.
			if (msg.arg2 == 300) {
				loading_layout.setVisibility(View.GONE);
				if (msg.arg1 == 1) {
					try {
						JSONObject mJSONObject = new JSONObject(msg.obj.toString());
						int status = mJSONObject.optInt("status");
						if (status == 1) {
							JSONObject data = mJSONObject.getJSONObject("data");
							JSONArray goods = data.getJSONArray("goods");
							sclist.clear();
							shoppingcart_num = 0;
							String[] goodstype = new String[2];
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

								if (gs.getActFlag() == 5) {
									int count = gs.getCount() <= gs.getStockNum() ? gs.getCount()
											: gs.getStockNum();
									BigDecimal bdprice = new BigDecimal(gs.getPrice());
									BigDecimal bdcount = new BigDecimal(count);
									BigDecimal bdtotal = new BigDecimal(bdprice.multiply(bdcount)
											.toString());
									reducetotol[0] = new BigDecimal(reducetotol[0]).add(bdtotal)
											.toString();
								}
								if (gs.getActFlag() == 6) {
									int count = gs.getCount() <= gs.getStockNum() ? gs.getCount()
											: gs.getStockNum();
									BigDecimal bdprice = new BigDecimal(gs.getPrice());
									BigDecimal bdcount = new BigDecimal(count);
									BigDecimal bdtotal = new BigDecimal(bdprice.multiply(bdcount)
											.toString());
									reducetotol[1] = new BigDecimal(reducetotol[1]).add(bdtotal)
											.toString();
								}
								if (gs.getActFlag() == 100 || gs.getActFlag() == 1
										|| gs.getActFlag() == 2 || gs.getActFlag() == 3
										|| gs.getActFlag() == 4 || gs.getActFlag() == 5) {
									if (goodstype[0] == null) {
										goodstype[0] = jsong.optString("id");
									}
									gs.setSource(1);
								}
								if (gs.getActFlag() == 99 || gs.getActFlag() == 6) {
									if (goodstype[1] == null) {
										goodstype[1] = jsong.optString("id");
									}
									gs.setSource(2);
								}
								// Uses the same run marking as the tag 100 branch.
								if (i == 0) {
									gs.setState(1);
									if (i + 1 == goods.length()) {
										gs.setState(3);
									} else {
										if (gs.getActFlag() != goods.getJSONObject(i + 1).optInt(
												"actFlag")) {
											gs.setState(3);
										}
									}
								} else {
									if (gs.getActFlag() != goods.getJSONObject(i - 1).optInt(
											"actFlag") && i + 1 < goods.length()
											&& gs.getActFlag() == goods.getJSONObject(i + 1).optInt("actFlag")) {
										gs.setState(1);
									} else {
										if (i + 1 < goods.length()) {
											if (gs.getActFlag() != goods.getJSONObject(i + 1)
													.optInt("actFlag")) {
												if (gs.getActFlag() != goods.getJSONObject(i - 1)
														.optInt("actFlag")) {
													gs.setState(3);
												} else {
													gs.setState(2);
												}
											} else {
												gs.setState(0);
											}
										} else {
											if (gs.getActFlag() != goods.getJSONObject(i - 1)
													.optInt("actFlag")) {
												gs.setState(3);
											} else {
												gs.setState(2);
											}
										}
									}
								}
								gs.setItem(jsong.optString("item"));
								gs.setItem_key(jsong.optString("item_key"));
								if (gs.getItem().equals("")) {
									gs.setDescribe(jsong.optString("bKiteMark"));
								} else {
									gs.setDescribe(gs.getItem());
								}
								sclist.put(jsong.getString("id"), gs);
								shoppingcart_num += gs.getCount();
							}
							if (goodstype[0] != null) {
								sclist.get(goodstype[0]).setGoodstype(1);
							}
							if (goodstype[1] != null) {
								sclist.get(goodstype[1]).setGoodstype(2);
							}
							JSONObject jsonsuplie = data.optJSONObject("suplierReduce");
							suplierReduce.clear();
							try {
								suplierReduce = (ArrayList<ShoppingCartReduce>) JSON.parseArray(
										jsonsuplie.optString("level"), ShoppingCartReduce.class);
								if (suplierReduce == null) {
									suplierReduce = new ArrayList<ShoppingCartReduce>();
								}
							} catch (Exception e) {
								suplierReduce.clear();
							}
							JSONObject sellerseduce = data.optJSONObject("sellerReduce");
							sellerReduce.clear();
							try {
								sellerReduce = (ArrayList<ShoppingCartReduce>) JSON.parseArray(
										sellerseduce.optString("level"), ShoppingCartReduce.class);
								if (sellerReduce == null) {
									sellerReduce = new ArrayList<ShoppingCartReduce>();
								}
							} catch (Exception e) {
								sellerReduce.clear();
							}

							initial();
							adapter = new ShoppingCartAdapter(ShoppingCartActivity.this, list,
									isselect, cartsupport, total_text, shoppingcart_num, clearing,
									checkbox, topbar_title, shoppingcat_layout, reduce_text);
							adapter.setSuplierReduce(suplierReduce);
							adapter.setSellerReduce(sellerReduce);
							adapter.setReducetotol(reducetotol);
							listview.setAdapter(adapter);
							if (checkbox.isChecked()) {
								all_select.performClick();
								all_select.performClick();
							} else {
								all_select.performClick();
							}
							totalNumPrice();
						} else {
							Toast.makeText(ShoppingCartActivity.this, R.string.server_busy,
									Toast.LENGTH_LONG).show();
						}
					} catch (JSONException e) {
						e.printStackTrace();
						Toast.makeText(ShoppingCartActivity.this, R.string.server_busy,
								Toast.LENGTH_LONG).show();
					}
				} else {
					Toast.makeText(ShoppingCartActivity.this, R.string.server_busy,
							Toast.LENGTH_LONG).show();
				}
			}
			// Tag 400 removes the selected ids only after the server confirms. It reads isselect
			// at reply time, so the selection must not change while the request is in flight; then
			// it refreshes in the same order as a guest deletion and closes the dialog.
			if (msg.arg2 == 400) {
				if (ProgressDialogs.isShowings()) {
					ProgressDialogs.clones();
				}
				if (msg.arg1 == 1) {
					try {
						JSONObject mJSONObject = new JSONObject(msg.obj.toString());
						int status = mJSONObject.optInt("status");
						if (status == 1) {
							JSONObject data = mJSONObject.getJSONObject("data");
							if (data.optInt("status") == 1) {
								for (int i = 0; i < list.size(); i++) {
									if (isselect.get(list.get(i).getId())) {
										sclist.remove(list.get(i).getId());
									}
								}
								initial();
								setItemTitle();
								setindex();
								totalNumPrice();
								adapter.notifyDataSetChanged();
								Deleteshopping.dismiss();
							} else {
								Toast.makeText(ShoppingCartActivity.this, R.string.server_busy,
										Toast.LENGTH_LONG).show();
							}
						} else {
							Toast.makeText(ShoppingCartActivity.this, R.string.server_busy,
									Toast.LENGTH_LONG).show();
						}
					} catch (JSONException e) {
						e.printStackTrace();
						Toast.makeText(ShoppingCartActivity.this, R.string.server_busy,
								Toast.LENGTH_LONG).show();
					}
				} else {
					Toast.makeText(ShoppingCartActivity.this, R.string.server_busy,
							Toast.LENGTH_LONG).show();
				}
			}
		}
	}

	// Setallselect
	public void setselect() {
		// 全选
		Boolean bse = false;
		// bse mirrors the checkbox state just set by the click.
		if (!checkbox.isChecked()) {
			bse = false;
		} else {
			bse = true;
		}
		Collection<ShoppingCart> scs = sclist.values();
		Iterator<ShoppingCart> its = scs.iterator();
		while (its.hasNext()) {
			ShoppingCart gs = its.next();
			// Items with type 1 are forced off in checkout mode, and also when there is no adapter
			// yet. In edit mode they follow the checkbox, so they can be chosen for deletion but
			// never for checkout.
			if (adapter != null) {
				if (gs.getType() == 1 && adapter.getIsupdate() == 0) {
					isselect.put(gs.getId(), false);
				} else {
					isselect.put(gs.getId(), bse);
				}
			} else if (gs.getType() == 1) {
				isselect.put(gs.getId(), false);
			} else {
				isselect.put(gs.getId(), bse);
			}
		}

		// Totals are recomputed only in checkout mode; edit mode hides them.
		if (adapter != null) {
			adapter.notifyDataSetChanged();
			if (adapter.getIsupdate() == 0) {
				totalNumPrice();
			}
		}
	}

	/**
	 * Recomputes the totals, item counts, discount tiers and button state from list and isselect.
	 * It can also clear selections that checkout cannot use.
	 */
	public void totalNumPrice() {
		total = "0";
		int isu = 0;
		int isstocknum = 0;
		topnus = 0;
		suplierReducetotal = null;
		sellerReducetotal = null;
		suplierReduceobj = null;
		sellerReduceobj = null;
		reducetotol[0] = "0";
		reducetotol[1] = "0";
		int allreduce = 0;
		// For a selected item with stock, the capped count min(count, stock) goes into isu and
		// topnus, and price times the full count goes into total. For example, price "2.50", count
		// 4 and stock 3 add 3 and 10.00.
		for (int i = 0; i < list.size(); i++) {
			if (isselect.get(list.get(i).getId())) {
				// A selected item with zero stock is dropped from the selection in checkout mode.
				// In edit mode it stays selected and sets isstocknum, so delete remains enabled.
				if (list.get(i).getStockNum() == 0) {
					if (adapter.getIsupdate() == 1) {
						isstocknum = 1;
					} else {
						isselect.put(list.get(i).getId(), false);
					}
				} else if (list.get(i).getActFlag() == 2) {
					isselect.put(list.get(i).getId(), false);
				} else {
					// The subtotal was reset to "0" above, so successive setReduces calls
					// accumulate only the selected group items in list order, and the last call
					// decides the tier.
					if (list.get(i).getActFlag() == 5) {
						allreduce = 1;
						int index = setReduces(list.get(i).getPrice(), list.get(i).getCount(),
								list.get(i).getActFlag());
						if (index != -1) {
							suplierReduceobj = suplierReducetotal = suplierReduce.get(index);
						} else if (suplierReduce.size() != 0) {
							suplierReduceobj = suplierReduce.get(0);
						}
					}
					if (list.get(i).getActFlag() == 6) {
						allreduce = 2;
						int index = setReduces(list.get(i).getPrice(), list.get(i).getCount(),
								list.get(i).getActFlag());
						if (index != -1) {
							sellerReduceobj = sellerReducetotal = sellerReduce.get(index);
						} else if (sellerReduce.size() != 0) {
							sellerReduceobj = sellerReduce.get(0);
						}
					}
					isu += list.get(i).getCount() <= list.get(i).getStockNum() ? list.get(i)
							.getCount() : list.get(i).getStockNum();
					topnus += list.get(i).getCount() <= list.get(i).getStockNum() ? list.get(i)
							.getCount() : list.get(i).getStockNum();
					BigDecimal setprice = new BigDecimal(total);
					BigDecimal bdprice = new BigDecimal(list.get(i).getPrice());
					BigDecimal bdcount = new BigDecimal(list.get(i).getCount());
					BigDecimal bdtotal = new BigDecimal(bdprice.multiply(bdcount).toString());
					total = setprice.add(bdtotal).setScale(2, 4).toString();
				}
			} else {
				// An unselected item adds its full count to topnus, and to isu only in edit mode.
				// Unselected actFlag 5 or 6 items still set allreduce, so the adapter gets tier
				// hints even when none are selected.
				if (adapter.getIsupdate() == 1) {
					isu += list.get(i).getCount();
				}
				topnus += list.get(i).getCount();
				if (list.get(i).getActFlag() == 5) {
					allreduce = 1;
				}
				if (list.get(i).getActFlag() == 6) {
					allreduce = 2;
				}
			}
		}
		// The supplier discount is shown first. When a seller tier is also reached, the label
		// becomes the sum of both; for example, reduces "5" and "3" give "优惠：￥8.00".
		if (suplierReducetotal != null) {
			reduce_text.setVisibility(View.VISIBLE);
			reduce_text.setText("优惠：￥" + suplierReducetotal.getReduce());
		} else {
			reduce_text.setVisibility(View.GONE);
		}
		// When any group item exists, missing tiers fall back to the first tier, so the adapter
		// has a goal to show.
		if (allreduce != 0) {
			if (suplierReduceobj == null && suplierReduce.size() != 0) {
				suplierReduceobj = suplierReduce.get(0);
			}
			if (suplierReduceobj != null) {
				adapter.setSuplierReduceobj();
			}
			if (sellerReduceobj == null && sellerReduce.size() != 0) {
				sellerReduceobj = sellerReduce.get(0);
			}
			if (sellerReduceobj != null) {
				adapter.setSellerReduceobj();
			}
		}
		if (sellerReducetotal != null) {
			reduce_text.setVisibility(View.VISIBLE);
			if (suplierReducetotal != null) {
				BigDecimal bdprice = new BigDecimal(suplierReducetotal.getReduce());
				BigDecimal bdcount = new BigDecimal(sellerReducetotal.getReduce());
				reduce_text.setText("优惠：￥" + bdprice.add(bdcount).setScale(2, 4).toString());
			} else {
				sellerReducetotal.getReduce();
				reduce_text.setText("优惠：￥" + sellerReducetotal.getReduce());
			}
		} else {
			if (suplierReducetotal != null) {
				reduce_text.setVisibility(View.VISIBLE);
			} else {
				reduce_text.setVisibility(View.GONE);
			}
		}
		// Checkout is disabled when no capped count was added and no zero-stock item is selected.
		// In edit mode isu also counts unselected items, so delete stays enabled while the cart
		// has items.
		if (isu == 0 && isstocknum == 0) {
			clearing.setEnabled(false);
		} else {
			clearing.setEnabled(true);
		}
		if (sclist.size() == 0) {
			shoppingcat_layout.setVisibility(View.GONE);
		} else {
			shoppingcat_layout.setVisibility(View.VISIBLE);
		}
		// The title and the stored cart count both come from topnus.
		topbar_title.setText("购物车(" + topnus + ")");
		MainManager.getInstance(ShoppingCartActivity.this).setCartnum(topnus);
		total_text.setText("总价：￥" + total);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The back key runs the same setcount and finish as the back button.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			setcount();
			finish();
		}
		return false;
	}

	@Override
	public void onResume() {
		super.onResume();
		// The analytics onResume and onPause calls are paired to track the session on this screen.
		MobclickAgent.onResume(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	/**
	 * Adds price times count to the subtotal for type 5 (index 0, supplier tiers) or type 6 (index
	 * 1, seller tiers), rounded half up to two decimals. It returns the last tier index whose min
	 * is at or below the new subtotal, or -1. Example: with tier mins "50" and "100", a subtotal
	 * of 60 plus 45 gives 105.00 and returns 1. Because it changes reducetotol, callers reset it
	 * first.
	 */
	public int setReduces(String Price, int count, int type) {
		int suindex = -1;
		if (type == 5) {
			BigDecimal setprice = new BigDecimal(reducetotol[0]);
			BigDecimal bdprice = new BigDecimal(Price);
			BigDecimal bdcount = new BigDecimal(count);
			BigDecimal bdtotal = new BigDecimal(bdprice.multiply(bdcount).toString());
			reducetotol[0] = setprice.add(bdtotal).setScale(2, 4).toString();
			for (int i = 0; i < suplierReduce.size(); i++) {
				// The loop never stops early, so with ascending mins it returns the highest tier
				// reached.
				if (Double.valueOf(reducetotol[0]) >= Double.valueOf(suplierReduce.get(i).getMin())) {
					suindex = i;
				}
			}
		} else if (type == 6) {
			BigDecimal setprice = new BigDecimal(reducetotol[1]);
			BigDecimal bdprice = new BigDecimal(Price);
			BigDecimal bdcount = new BigDecimal(count);
			BigDecimal bdtotal = new BigDecimal(bdprice.multiply(bdcount).toString());
			reducetotol[1] = setprice.add(bdtotal).setScale(2, 4).toString();
			for (int i = 0; i < sellerReduce.size(); i++) {
				if (Double.valueOf(reducetotol[1]) >= Double.valueOf(sellerReduce.get(i).getMin())) {
					suindex = i;
				}
			}
		}
		return suindex;
	}

	/**
	 * Clears goodstype and source on every item, reassigns the source groups, then marks the first
	 * item of group 1 and of group 2 in list order as headers.
	 */
	public void setItemTitle() {
		String[] goodstype = new String[2];
		for (int i = 0; i < list.size(); i++) {
			ShoppingCart gs = list.get(i);
			gs.setGoodstype(0);
			gs.setSource(0);
			if (gs.getActFlag() == 100 || gs.getActFlag() == 1 || gs.getActFlag() == 2
					|| gs.getActFlag() == 3 || gs.getActFlag() == 4 || gs.getActFlag() == 5) {
				if (goodstype[0] == null) {
					goodstype[0] = list.get(i).getId();
				}
				gs.setSource(1);
			}
			if (gs.getActFlag() == 99 || gs.getActFlag() == 6) {
				if (goodstype[1] == null) {
					goodstype[1] = list.get(i).getId();
				}
				gs.setSource(2);
			}
		}
		if (goodstype[0] != null) {
			sclist.get(goodstype[0]).setGoodstype(1);
		}
		if (goodstype[1] != null) {
			sclist.get(goodstype[1]).setGoodstype(2);
		}
	}

	/**
	 * Recomputes the run states after deletions, using the same rules as the response parsing:
	 * [1,1,5,6,6] gives [1,2,3,1,2].
	 */
	public void setindex() {
		// A one-item list gets 3 from the first branch; [5,6,5] gives [3,3,3] and [1,1,1] gives
		// [1,0,2].
		for (int i = 0; i < list.size(); i++) {
			ShoppingCart gs = list.get(i);
			if (i == 0) {
				gs.setState(1);
				if (i + 1 == list.size()) {
					gs.setState(3);
				} else {
					if (gs.getActFlag() != list.get(i + 1).getActFlag()) {
						gs.setState(3);
					}
				}
			} else {
				if (gs.getActFlag() != list.get(i - 1).getActFlag() && i + 1 < list.size()
						&& gs.getActFlag() == list.get(i + 1).getActFlag()) {
					gs.setState(1);
				} else {
					if (i + 1 < list.size()) {
						if (gs.getActFlag() != list.get(i + 1).getActFlag()) {
							if (gs.getActFlag() != list.get(i - 1).getActFlag()) {
								gs.setState(3);
							} else {
								gs.setState(2);
							}
						} else {
							gs.setState(0);
						}
					} else {
						if (gs.getActFlag() != list.get(i - 1).getActFlag()) {
							gs.setState(3);
						} else {
							gs.setState(2);
						}
					}
				}
			}
		}
	}

	@Override
	protected void onDestroy() {
		// Removed here so the bulk finish loops no longer reach a destroyed activity.
		MyApplication.listactivity.remove(this);
		super.onDestroy();
	}
}
