/*
 * Shows one order's details: it fetches them from the server, fills the header, price, payment,
 * delivery and invoice sections, and lists the ordered goods in two lists split by source.
 * initView binds the views and adapters, and initDate reads the order id from the Intent. Each
 * onResume calls loadData, whose reply comes back on MessageHandler and is parsed by jsonData into
 * orderDetail, orderList and orderList2. setTextData then fills the screen, and the two adapters
 * render rows from those shared fields. OnAllClickListener sends every click to back, copy,
 * contact, share, cancel, pay or confirm-receipt actions, keyed on the view id.
 */
package com.ralrarix.app;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.Html;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.NetworkImageView;
import com.android.volley.toolbox.Volley;
import com.ralrarix.app.bean.Order;
import com.ralrarix.app.bean.OrderDetail;
import com.ralrarix.app.dao.manage.MainManager;
import com.ralrarix.app.dao.manage.UserInfoManager;
import com.ralrarix.app.other.ProgressDialogs;
import com.ralrarix.app.util.ConnUtil;
import com.ralrarix.app.util.StringUtil;
import com.ralrarix.app.view.MyItemListView;
import com.ralrarix.app.view.UrlBitmapCache;
import com.ralrarix.app.view.WxShareDialog;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 订单详情
 */

public class OrderDetilsActivity extends TitleActivity {
	/**
	 * Log tag used for the status and data lines that jsonData prints.
	 */
	private final String TAG = "OrderDetilsActivity";
	private Context mContext;
	private LinearLayout take_their_layout,pay_detail_layout,invoice_detail_layout,invoice_self_layout;
	private TextView distribution_way,take_their_time,paytype,pay_text,pay_text1,pay_text2,pay_text3,pay_text4,invoice_detail_title,invoice_detail_idnumber,invoice_detail_address,invoice_detail_phone,invoice_detail_bank,invoice_detail_account,invoice_title,take_their_text,invoice_myname;
	private TextView my_name, my_phone, my_address, goods_sum, order_state, pay_btn, orderidView, my_goods, niulan_goods,pay_info_copy,wuliu_cost;
	private ImageView back;
	private LinearLayout bottom_layout;
	private String orderid,total;
	/**
	 * canBack comes from the detail reply and, together with a row's status, decides whether the
	 * after-sale entry shows on each row.
	 */
	private int canBack;
	private MyItemListView mGoodsListView, mNiulanListView;
	private BaseAdapter mGoodsAdapter, mNiulanAdapter;
	private TextView sum_price, discount_value, packet_value, cancel_btn,
			ordertime, contact,remark,dung;
	/**
	 * orderList holds rows whose source is 1 and orderList2 holds rows whose source is 2; both
	 * stay null until the first successful load, so the adapters report zero rows until then.
	 */
	private ArrayList<Order> orderList, orderList2;
	private ImageLoader imageLoader;
	/**
	 * mIndex is the caller's "index" extra, passed on to the cancel screen; mPosition is the
	 * server's "type" minus one, and it stays at -1 until a detail reply arrives.
	 */
	private int mIndex, mPosition = -1;
	private ImageView packet;
	private MessageHandler messageHandler;
	private UserInfoManager mUserInfoManager;
	/**
	 * Rebuilt on every successful detail reply; setTextData, the adapters and the share click all
	 * read it.
	 */
	private OrderDetail orderDetail;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Layout must be set before initView, because initView looks up every view by id; initDate
		// then writes the order id into one of those views.
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_order_detils);
		// The activity registers itself in the app-wide list here and removes itself in onDestroy.
		MyApplication.listactivity.add(this);
		initView();
		initDate();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// The detail request is sent on every resume, not only in onCreate, so returning from the
		// pay, cancel or goods screens shows fresh data.
		loadData();
	}

	public void initView() {
		// Publishes this instance through MyApplication so other code can reach the open detail
		// screen.
		MyApplication.mOrderDetilsActivity = this;
		mContext = this;
		Looper looper = Looper.getMainLooper();
		// Bound to the main looper so that handleMessage, and so every view update in jsonData,
		// runs on the UI thread.
		messageHandler = new MessageHandler(looper);
		mUserInfoManager = UserInfoManager.getInstance(mContext);
		// The app-wide Volley queue is created lazily the first time any screen needs it, and then
		// shared.
		if (MyApplication.mQueue == null) {
			MyApplication.mQueue = Volley.newRequestQueue(mContext);
		}
		// Row images are fetched through this loader; both adapters pass it to
		// NetworkImageView.setImageUrl.
		imageLoader = new com.android.volley.toolbox.ImageLoader(MyApplication.mQueue, new UrlBitmapCache());
		back = (ImageView) findViewById(R.id.back);
		order_state = (TextView) findViewById(R.id.order_state);
		orderidView = (TextView) findViewById(R.id.orderid);
		dung = (TextView) findViewById(R.id.dung);
		packet = (ImageView) findViewById(R.id.packet);
		goods_sum = (TextView) findViewById(R.id.goods_sum);
		wuliu_cost = (TextView) findViewById(R.id.wuliu_cost);
		discount_value = (TextView) findViewById(R.id.discount_value);
		packet_value = (TextView) findViewById(R.id.packet_value);
		sum_price = (TextView) findViewById(R.id.sum_price);
		ordertime = (TextView) findViewById(R.id.order_time);
		my_name = (TextView) findViewById(R.id.my_name);
		my_phone = (TextView) findViewById(R.id.my_phone);
		my_address = (TextView) findViewById(R.id.my_address);
		my_goods = (TextView) findViewById(R.id.my_goods);
		niulan_goods = (TextView) findViewById(R.id.niulan_goods);
		paytype = (TextView) findViewById(R.id.paytype);
		pay_text = (TextView) findViewById(R.id.pay_text);
		pay_text1 = (TextView) findViewById(R.id.pay_text1);
		pay_text2 = (TextView) findViewById(R.id.pay_text2);
		pay_text3 = (TextView) findViewById(R.id.pay_text3);
		pay_text4 = (TextView) findViewById(R.id.pay_text4);
		pay_detail_layout = (LinearLayout) findViewById(R.id.pay_detail_layout);
		pay_info_copy = (TextView) findViewById(R.id.pay_info_copy);
		
		invoice_title = (TextView) findViewById(R.id.invoice_title);
		invoice_self_layout = (LinearLayout) findViewById(R.id.invoice_self_layout);
		invoice_myname = (TextView) findViewById(R.id.invoice_myname);
		invoice_detail_layout = (LinearLayout) findViewById(R.id.invoice_detail_layout);
		invoice_detail_title = (TextView) findViewById(R.id.invoice_detail_title);
		invoice_detail_idnumber = (TextView) findViewById(R.id.invoice_detail_idnumber);
		invoice_detail_address = (TextView) findViewById(R.id.invoice_detail_address);
		invoice_detail_phone = (TextView) findViewById(R.id.invoice_detail_phone);
		invoice_detail_bank = (TextView) findViewById(R.id.invoice_detail_bank);
		invoice_detail_account = (TextView) findViewById(R.id.invoice_detail_account);
		remark = (TextView) findViewById(R.id.remark);
		contact = (TextView) findViewById(R.id.contact);
		mGoodsListView = (MyItemListView) findViewById(R.id.my_order_goods_list);
		mNiulanListView = (MyItemListView) findViewById(R.id.check_order_niulan_list);
		cancel_btn = (TextView) findViewById(R.id.cancel_btn);
		pay_btn = (TextView) findViewById(R.id.pay_btn);
		bottom_layout = (LinearLayout) findViewById(R.id.bottom_layout);
		distribution_way = (TextView) findViewById(R.id.distribution_way);
		take_their_time = (TextView) findViewById(R.id.take_their_time);
		take_their_layout = (LinearLayout) findViewById(R.id.take_their_layout);
		take_their_text = (TextView) findViewById(R.id.take_their_text);
		
		// Both adapters read the activity fields orderList and orderList2 directly instead of
		// holding their own data.
		mGoodsAdapter = new OrderAdapter(mContext);
		mNiulanAdapter = new OrderAdapter2(mContext);
		mGoodsListView.setAdapter(mGoodsAdapter);
		mNiulanListView.setAdapter(mNiulanAdapter);
		// Every static button shares one listener class; the index 0 is not read for these views,
		// because onClick switches on the view id.
		back.setOnClickListener(new OnAllClickListener(0));
		cancel_btn.setOnClickListener(new OnAllClickListener(0));
		pay_btn.setOnClickListener(new OnAllClickListener(0));
		contact.setOnClickListener(new OnAllClickListener(0));
		pay_info_copy.setOnClickListener(new OnAllClickListener(0));
		packet.setOnClickListener(new OnAllClickListener(0));
		mGoodsListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int index, long id) {
				Intent intent = new Intent(mContext,
						GoodsDetilsActivity.class);
				// The row index maps straight into orderList, since the adapter's getCount and
				// getView use the same list and order.
				intent.putExtra("goodsid", orderList.get(index).getId());
				intent.putExtra("discountType", 0);
				startActivity(intent);
			}
		});
		mNiulanListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int index, long id) {
				Intent intent = new Intent(mContext,
						GoodsDetilsActivity.class);
				// Rows from the second list open the same goods screen with the isCattlePen flag
				// instead of a discountType.
				intent.putExtra("goodsid", orderList2.get(index).getId());
				intent.putExtra("isCattlePen",true);
				startActivity(intent);
			}
		});
	}

	private void initDate() {
		// Defaults to -1 when the caller did not pass an index; the value is only forwarded to the
		// cancel screen.
		mIndex = getIntent().getIntExtra("index", -1);
		orderid = getIntent().getStringExtra("orderid");
		// The order id is shown at once, before any network reply, because it comes from the
		// Intent.
		orderidView.setText(orderid);
	}

	public void loadData() {
		// Shows the shared progress dialog only if it is not already open; MessageHandler closes
		// it when the reply arrives.
		if (!ProgressDialogs.isShow()) {
			ProgressDialogs.commonDialog(mContext);
		}
		// Request code 100 tags this call; jsonData checks for the same 100 to tell a detail reply
		// from a confirm-receipt reply.
		ConnUtil.getOrderDetail(mUserInfoManager.getUserid(), MainManager.getInstance(mContext).getPushindex(), mUserInfoManager.getUserCode(), orderid, 100, messageHandler);
	}
	//确认收货
	public void confimOrder() {
		// Sends a status change for this order with value 2 and an empty extra string, tagged with
		// request code 200 for jsonData.
		if (!ProgressDialogs.isShow()) {
			ProgressDialogs.commonDialog(mContext);
		}
		ConnUtil.reviseOrderStatus(UserInfoManager
				.getInstance(mContext).getUserid(), MainManager
				.getInstance(mContext).getPushindex(), UserInfoManager
				.getInstance(mContext).getUserCode(), orderid, 2, "", 200, messageHandler);
	}
	/**
	 * Maps a row's after-sale status to its label and styling; for example, status 1 reads "申请售后",
	 * shows the arrow image and enables the row, while status 4 reads "退货中", hides the image and
	 * disables the row.
	 */
	public void setTextView(int index,TextView tv,ImageView img,LinearLayout apply_after_sale){
		switch (index) {
		case 1:
			tv.setText("申请售后");
			break;
		case 2:
			tv.setText("客服处理中");
			break;
		case 3:// 可退货
			tv.setText("待退货");
			break;
		case 4:
			tv.setText("退货中");
			break;
		case 99:
			tv.setText("退货关闭");
			break;
		case 100:
			tv.setText("退货成功");
			break;
		// For any other status the label keeps whatever text the recycled row view had before.
		default:
			break;
		}
		// Only status 1 leaves the after-sale entry clickable; every other value, including ones
		// the switch does not name, disables it.
		if(index==1){	//申请售后 可点击
			img.setVisibility(View.VISIBLE);
			tv.setTextColor(getResources().getColor(R.color.order_title));
			apply_after_sale.setEnabled(true);
		}else{
			img.setVisibility(View.GONE);
			tv.setTextColor(getResources().getColor(R.color.item_title_color2));
			apply_after_sale.setEnabled(false);
		}
	}
	//点击联系客服
	public void contact() {
		
		// Builds a two-button dialog from contact_dialog; the confirm button is relabelled to dial
		// and the message is rendered from an HTML string resource.
		final Dialog dialog = new Dialog(mContext, R.style.Theme_dialog);
		View view1 = LayoutInflater.from(mContext).inflate(
				R.layout.contact_dialog, null);
		TextView msgs = (TextView) view1.findViewById(R.id.msgs);
		Button cancel = (Button) view1.findViewById(R.id.cancel);
		Button confrim = (Button) view1.findViewById(R.id.confrim);
		confrim.setText("拨号");
		msgs.setText(Html.fromHtml(getString(R.string.confim_contact_text)));

		confrim.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				// ACTION_CALL places the call straight to the customer-service number from
				// resources, rather than opening the dialer for the user to confirm.
				intent.setAction("android.intent.action.CALL");
				intent.setData(Uri.parse("tel:"+ getResources().getString(R.string.kefu_phone)));
				startActivity(intent);

				dialog.dismiss();
			}
		});
		cancel.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				dialog.dismiss();
			}
		});
		dialog.setContentView(view1);
		dialog.show();
	}

	/**
	 * Receives the network replies posted for both request codes, on the main thread.
	 */
	class MessageHandler extends Handler {

		public MessageHandler(Looper looper) {
			super(looper);
		}

		@Override
		public void handleMessage(Message msg) {
			// The progress dialog is closed before parsing, so it goes away on failure replies
			// too.
			if (ProgressDialogs.isShow()) {
				ProgressDialogs.clones();
			}
			// arg2 carries the request code (100 or 200) and arg1 the result flag, where 1 means
			// the request succeeded; obj must be non-null because toString is called on it.
			jsonData(msg.arg2, msg.arg1, msg.obj.toString());
		}
	}

	/**
	 * Parses a reply by request code: 100 fills orderDetail and both item lists and then calls
	 * setTextData, while 200 handles a confirm-receipt result. A non-1 result flag, a non-1 outer
	 * status or a JSONException each end in the load_fail toast and leave the screen unchanged.
	 */
	public void jsonData(int flag, int msg, String data) {
		if (flag == 100) { // 订单详情
			if (msg == 1) {
				try {
					JSONObject mJSONObject = new JSONObject(data);
					int status = mJSONObject.optInt("status");
					Log.e(TAG, "status:" + status);
					if (status == 1) {
						JSONObject json = mJSONObject.getJSONObject("data");
						Log.e(TAG, "json:" + json);
						JSONObject jb;
						Order od;
						// Fresh lists are made on each reply, so rows from an earlier load never
						// mix with the new ones.
						ArrayList<Order> goodList = new ArrayList<Order>(), niulanList = new ArrayList<Order>();
						orderDetail = new OrderDetail();
						if (goodList != null) {
							goodList.clear();
						}
						if (niulanList != null) {
							niulanList.clear();
						}
						orderDetail.setName(json.optString("name"));
						orderDetail.setPhone(json.optString("phone"));
						orderDetail.setAddress(json.optString("address"));
						orderDetail.setSum(json.optString("sum"));
						orderDetail.setDiscountWorth(json.optString("discountWorth"));
						orderDetail.setSaletype(json.optInt("saletype"));
						orderDetail.setWorth(json.optString("worth"));
						orderDetail.setFenworth(json.optString("fenworth"));
						orderDetail.setOrdertime(json.optString("ordertime"));
						orderDetail.setPaytype(json.optInt("paytype"));
						orderDetail.setSendRed(json.optInt("sendRed"));
						orderDetail.setRemitIdentifyCode(json.optString("remitIdentifyCode"));
						orderDetail.setShareh5(json.optString("shareh5"));
						orderDetail.setRemark(json.optString("remark"));
						orderDetail.setBuse(json.optInt("buse"));
						orderDetail.setMarketUser(json.optInt("marketUser"));
						orderDetail.setBtitle(json.optString("btitle"));
						orderDetail.setBremark(json.optString("bremark"));
						orderDetail.setBcontent(json.optString("bcontent"));
						// deliver and bill are optional objects; when either is absent its
						// OrderDetail fields keep their defaults, so setTextData's delivery and
						// invoice switches match no case.
						JSONObject jsondeliver=json.optJSONObject("deliver");
						if(jsondeliver!=null){
							orderDetail.setTheir_type(jsondeliver.optInt("type"));
							orderDetail.setCost(jsondeliver.optString("cost"));
							orderDetail.setTheir_descr(jsondeliver.optString("descr"));
							orderDetail.setTheir_address(jsondeliver.optString("address"));
							orderDetail.setTheir_name(jsondeliver.optString("name"));
							orderDetail.setTheir_phone(jsondeliver.optString("phone"));
						}
						JSONObject jsonbill=json.optJSONObject("bill");
						if(jsonbill!=null){
							orderDetail.setInvoice_normal(jsonbill.optInt("normal"));
							orderDetail.setInvoice_title(jsonbill.optString("title"));
							orderDetail.setInvoice_idnumber(jsonbill.optString("idnumber"));
							orderDetail.setInvoice_address(jsonbill.optString("address"));
							orderDetail.setInvoice_phone(jsonbill.optString("phone"));
							orderDetail.setInvoice_bank(jsonbill.optString("bank"));
							orderDetail.setInvoice_account(jsonbill.optString("account"));
						}
						// Each entry of the autos array becomes an Order and is sorted by source:
						// 1 goes to the goods list, 2 to the second list, and any other source is
						// dropped.
						JSONArray gList = json.optJSONArray("autos");
						if (gList != null && gList.length() > 0)
						for (int j = 0; j < gList.length(); j++) {
							jb = gList.optJSONObject(j);
							od = new Order();
							od.setId(jb.optString("id"));
							od.setPic(jb.optString("pic"));
							od.setAutocode(jb.optString("autocode"));
							od.setItem(jb.optString("item"));
							od.setTitle(jb.optString("name"));
							od.setNum(jb.optInt("num"));
							od.setPrice(jb.optString("price"));
							od.setStatus(jb.optInt("status"));
							od.setSource(jb.optInt("source"));
							if (od.getSource() == 1) {
								goodList.add(od);
							} else if (od.getSource() == 2) {
								niulanList.add(od);
							}
						}
						// The order state is shifted to a zero-based index; for example, type 3
						// gives mPosition 2, which setTextData shows as "待收货" and which makes the
						// pay button confirm receipt.
						mPosition = json.optInt("type") - 1;
						total = json.optString("total");
						// optInt yields 0 when canBack is missing, and 0 is the value the adapters
						// treat as hiding the after-sale entry for rows with status 1.
						canBack = json.optInt("canBack");
						orderDetail.setGoodsList(goodList);
						orderDetail.setNiulanList(niulanList);

						orderList = (ArrayList<Order>) orderDetail.getGoodsList();
						orderList2 = (ArrayList<Order>) orderDetail.getNiulanList(); // 畜源
						// A section heading is shown only when its list has rows; the adapter is
						// notified only in that case.
						if (orderList != null && orderList.size() > 0) {
							my_goods.setVisibility(View.VISIBLE);
							mGoodsAdapter.notifyDataSetChanged();
						} else {
							my_goods.setVisibility(View.GONE);
						}
						if (orderList2 != null && orderList2.size() > 0) {
							niulan_goods.setVisibility(View.VISIBLE);
							mNiulanAdapter.notifyDataSetChanged();
						} else {
							niulan_goods.setVisibility(View.GONE);
						}
						// Runs after the lists and totals are set, because setTextData reads
						// mPosition, total and orderDetail.
						setTextData();
					} else {
						Toast.makeText(mContext, R.string.load_fail, Toast.LENGTH_LONG).show();
					}
				} catch (JSONException e) {
					e.printStackTrace();
					Toast.makeText(mContext, R.string.load_fail, Toast.LENGTH_LONG).show();
				}
			} else {
				Toast.makeText(mContext, R.string.load_fail, Toast.LENGTH_LONG).show();
			}
		} else if (flag == 200) { // 确认收货
			if (msg == 1) {
				try {
					JSONObject mJSONObject = new JSONObject(data);

					// Success needs both the outer status and the nested data.status to be 1;
					// either one failing shows load_fail and keeps the screen open.
					if (mJSONObject.optInt("status") == 1) {
						JSONObject json = mJSONObject.getJSONObject("data");
						Log.e(TAG, "json:" + json);
						if (json.optInt("status") == 1) {
							Toast.makeText(mContext, "确认收货成功！", Toast.LENGTH_LONG).show();
							// Asks the order list screen, if one is open, to reload before this
							// screen closes, so the new state shows there.
							if (null != MyApplication.orderActivity) {
								MyApplication.orderActivity.refreshData();
							}
							finish();
						} else {
							Toast.makeText(mContext, R.string.load_fail, Toast.LENGTH_LONG).show();
						}
					} else {
						Toast.makeText(mContext, R.string.load_fail, Toast.LENGTH_LONG).show();
					}
				} catch (JSONException e) {
					e.printStackTrace();
					Toast.makeText(mContext, R.string.load_fail, Toast.LENGTH_LONG).show();
				}
			} else {
				Toast.makeText(mContext, R.string.load_fail, Toast.LENGTH_LONG).show();
			}
		}
	}

	/**
	 * Fills the static sections from orderDetail. It only shows or hides views and never restores
	 * them, so what it hid on an earlier reload stays hidden until the activity is recreated.
	 */
	public void setTextData() {
		if (orderDetail != null) {
			// States 1, 3 and 4 hide the whole bottom bar, state 2 hides only the cancel button,
			// and state 0 keeps both buttons; any other value leaves the status text unchanged.
			switch (mPosition) {
			case 0:
				order_state.setText("待付款");
				break;
			case 1:
				order_state.setText("待发货");
				bottom_layout.setVisibility(View.GONE);
				break;
			case 2:
				order_state.setText("待收货");
				cancel_btn.setVisibility(View.GONE);
				pay_btn.setText("确认收货");
				break;
			case 3:
				order_state.setText("交易成功");
				bottom_layout.setVisibility(View.GONE);
				break;
			case 4:
				order_state.setText("已取消");
				bottom_layout.setVisibility(View.GONE);
				break;
			}
			if (!TextUtils.isEmpty(orderDetail.getName())) {
				my_name.setText(orderDetail.getName());
			}
			if (!TextUtils.isEmpty(orderDetail.getPhone())) {
				my_phone.setText(orderDetail.getPhone());
			}
			if (!TextUtils.isEmpty(orderDetail.getAddress())) {
				my_address.setText(orderDetail.getAddress());
			}
			// Empty money strings show as zero, for example "￥ 0.00"; otherwise the server string
			// is shown as it stands after the currency sign, with no formatting.
			if (TextUtils.isEmpty(orderDetail.getSum())) {
				goods_sum.setText("￥ 0.00");
			} else {
				goods_sum.setText("￥" + orderDetail.getSum());
			}
			if (TextUtils.isEmpty(orderDetail.getCost())) {
				wuliu_cost.setText("+￥ 0.00");
			}else{
				wuliu_cost.setText("+￥" + orderDetail.getCost());
			}
			if (TextUtils.isEmpty(orderDetail.getDiscountWorth())) {
				discount_value.setText("-￥ 0.00");
			} else {
				discount_value.setText("-￥" + orderDetail.getDiscountWorth());
			}
			if (TextUtils.isEmpty(orderDetail.getWorth())) { // 抵用券
				packet_value.setText("-￥ 0.00");
			} else {
				packet_value.setText("-￥" + orderDetail.getWorth());
			}
			// A fenworth of "-1" is shown as zero as well as an empty one, so "-1" gives "-￥
			// 0.00".
			if (TextUtils.isEmpty(orderDetail.getFenworth())|| orderDetail.getFenworth().equals("-1")) {
				dung.setText("-￥ 0.00");
			} else {
				dung.setText("-￥" + orderDetail.getFenworth());
			}
			if (TextUtils.isEmpty(total)) { // 总计
				sum_price.setText("￥ 0.00");
			} else {
				sum_price.setText("￥" + total);
			}
			if (!TextUtils.isEmpty(orderDetail.getOrdertime())) {
				ordertime.setText(orderDetail.getOrdertime());
			}
			// The payment method is shown only once the order has left the unpaid state; paytype 5
			// also reveals the bank-transfer details block, and values such as 4 leave the row
			// blank.
			if(mPosition!=0){
				paytype.setText("");
				Integer type = orderDetail.getPaytype();
				if (type == 0) {
					paytype.setText("无");
				} else if (type == 1) {
					setTextBg("支付宝支付",R.drawable.alipay);
				} else if (type == 2) {
					setTextBg("微信支付",R.drawable.wei_pay_icon);
				} else if (type == 3) {
					setTextBg("银联支付",R.drawable.card);
				} else if (type == 5) {
					setTextBg("网银转账",R.drawable.wangyin);
					pay_detail_layout.setVisibility(View.VISIBLE);
				}
			}
			// The remit code goes into pay_text4, which the copy button reads as the last of the
			// four copied fields.
			if (!TextUtils.isEmpty(orderDetail.getRemitIdentifyCode()))
				pay_text4.setText(orderDetail.getRemitIdentifyCode());
			if(!TextUtils.isEmpty(orderDetail.getTheir_descr())){
				take_their_time.setText(orderDetail.getTheir_descr());
			}
			switch (orderDetail.getTheir_type()){//配送方式 1-普件送货上门；2-普件自提；3-加急送货上门；4-加急自提
			case 1:
				distribution_way.setText("普件/送货上门");
				break;
			case 2:
				distribution_way.setText("普件/自提");
				take_their_layout.setVisibility(View.VISIBLE);
				// Self-pickup types 2 and 4 reveal the pickup block, showing the pickup address on
				// one line and the name and phone below it.
				take_their_text.setText(orderDetail.getTheir_address()+"\n"+orderDetail.getTheir_name()+"   "+orderDetail.getTheir_phone());
				break;
			case 3:
				distribution_way.setText("加急/送货上门");
				break;
			case 4:
				distribution_way.setText("加急/自提");
				take_their_layout.setVisibility(View.VISIBLE);
				take_their_text.setText(orderDetail.getTheir_address()+"\n"+orderDetail.getTheir_name()+"   "+orderDetail.getTheir_phone());
				break;
			}
			// normal 1 shows the personal invoice block with just the title; 2 and 3 show the
			// company block, with 2 labelled as a special invoice and 3 as an ordinary one.
			if(orderDetail.getInvoice_normal()==1){
				//个人 1
				invoice_title.setText("(个人)增值税普通发票");
				invoice_self_layout.setVisibility(View.VISIBLE);
				invoice_myname.setText(orderDetail.getInvoice_title());
			}else if(orderDetail.getInvoice_normal()==2||orderDetail.getInvoice_normal()==3){
				//企业
				invoice_title.setText(orderDetail.getInvoice_normal()==2?"(企业)增值税专用发票":"(企业)增值税普通发票");
				invoice_detail_layout.setVisibility(View.VISIBLE);
				invoice_detail_title.setText(orderDetail.getInvoice_title());
				invoice_detail_idnumber.setText(orderDetail.getInvoice_idnumber());
				invoice_detail_address.setText(orderDetail.getInvoice_address());
				invoice_detail_phone.setText(orderDetail.getInvoice_phone());
				// Pipe characters are removed from the bank field before display, so "Bank|Branch"
				// is shown as "BankBranch".
				invoice_detail_bank.setText(orderDetail.getInvoice_bank().replaceAll("\\|",""));
				invoice_detail_account.setText(orderDetail.getInvoice_account());
			}
			if(!TextUtils.isEmpty(orderDetail.getRemark())){
				remark.setText(orderDetail.getRemark());
			}
			// sendRed decides whether the packet icon, which opens the share dialog, is shown;
			// other values leave its visibility unchanged.
			if(orderDetail.getSendRed()==0){//无
				packet.setVisibility(View.GONE);
			}else if(orderDetail.getSendRed()==1){//有
				packet.setVisibility(View.VISIBLE);
			}
		}
	}
	/**
	 * Writes the method name into pay_text and sets the method's icon as paytype's background.
	 */
	public void setTextBg(String text, int bg){
		pay_text.setText(text);
		paytype.setBackgroundResource(bg);
	}
@SuppressLint("NewApi")
class OnAllClickListener implements View.OnClickListener {
	private int index;
	/**
	 * This initializer runs at construction, so the one-argument constructor captures whatever
	 * orderList holds at that moment; the two-argument constructor replaces it with the list that
	 * was passed in.
	 */
	private ArrayList<Order> rows = orderList;

	OnAllClickListener(int index, ArrayList<Order> rows) {
		this(index);
		this.rows = rows;
	}

	OnAllClickListener(int index) {
		this.index = index;
	}

	@Override
	public void onClick(View view) {
		// Dispatches on the clicked view's id, so one class serves the static buttons and the
		// per-row controls; only the after-sale case reads index and rows.
		switch (view.getId()) {
		case R.id.back:
			finish();
			break;
		case R.id.pay_info_copy:
			ClipboardManager clip = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
			String info1 = pay_text1.getText().toString().trim();
			String info2 = pay_text2.getText().toString().trim();
			String info3 = pay_text3.getText().toString().trim();
			String info4 = pay_text4.getText().toString().trim();
			// Joins the four payment fields with spaces; for example, "A", "B", "C" and an empty
			// fourth field give "A B C " with a trailing space.
			clip.setText(info1+" "+info2+" "+info3+" "+(TextUtils.isEmpty(info4)?"":info4));
			Toast.makeText(mContext, "复制成功", Toast.LENGTH_SHORT).show();
			break;
		case R.id.apply_after_sale://申请售后
			Intent intent1 = new Intent(mContext,ServerActivity.class);
			intent1.putExtra("orderid", orderid);
			// index is the row position passed in by the adapter, read from the list of that row
			// (goods or 牛栏 goods).
			intent1.putExtra("id", rows.get(index).getId());
			intent1.putExtra("count",rows.get(index).getNum());
			intent1.putExtra("price", rows.get(index).getPrice());
			mContext.startActivity(intent1);
			break;
		case R.id.add_cattle_pen:
			Intent	intent = new Intent(mContext,CattlePenMyApplySendActivity.class);
			startActivity(intent);
			break;
		case R.id.contact_service:
		case R.id.contact:
			contact();
			break;
		case R.id.packet:
			// Opens the share dialog only when the order has a share link; otherwise the user is
			// told to contact customer service.
			if(!TextUtils.isEmpty(orderDetail.getShareh5())){
				WxShareDialog wxdialog =new WxShareDialog(mContext){
					@Override
					public void initView() {
						// The link is assigned before super.initView() runs, so it is already set
						// during that call.
						shareh5s = orderDetail.getShareh5();
						super.initView();
					}
				};
		    	wxdialog.show();
			}else{
				Toast.makeText(mContext, "请联系客服", Toast.LENGTH_SHORT).show();
			}
			break;
		case R.id.cancel_btn:
			Intent chint = new Intent(mContext,CancelOrderPopupWindow.class);
			chint.putExtra("orderid", orderid);
			chint.putExtra("index", mIndex);
			// Both the cancel and pay screens use request code 100; onActivityResult closes this
			// screen when either returns RESULT_OK.
			startActivityForResult(chint, 100);
			break;
		case R.id.pay_btn:
			// The pay button's action depends on state: 2 confirms receipt on the server, 0 opens
			// the payment screen with the order total, and every other state does nothing.
			if(mPosition==2){//确认收货
				confimOrder();
				
			}else if(mPosition==0){//付款
				Intent intent3 = new Intent(mContext,PayMoneyDialogActivity.class);
				intent3.putExtra("orderid", orderid);
				intent3.putExtra("price", total);
				intent3.putExtra("states", 1);
				startActivityForResult(intent3, 100);
			}
			break;
		}
	}
}

/**
 * Renders rows from orderList; the after-sale bar and the extra controls appear only when the
 * order is in state 3.
 */
public class OrderAdapter extends BaseAdapter {
	private Context context;
	private LayoutInflater mInflater;

	public OrderAdapter(Context context) {
		this.context = context;
		mInflater = LayoutInflater.from(this.context);
	}

	@Override
	public int getCount() {
		// Gives zero rows while orderList is null or empty, so the list is blank before the first
		// successful load.
		return orderList != null && orderList.size() > 0 ? orderList.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		// getItem and getItemId return placeholders; the item click listeners read orderList by
		// index instead.
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// Standard view-holder reuse: a row is inflated only when there is no recycled view, and
		// its child views are cached in the tag.
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = mInflater.inflate(R.layout.activity_order_detile_item, null);
			holder.after_sale_layout = (LinearLayout) convertView.findViewById(R.id.after_sale_layout);
			holder.add_cattle_pen_line = convertView.findViewById(R.id.add_cattle_pen_line);
			holder.contact_service_line = convertView.findViewById(R.id.contact_service_line);
			holder.item_line = convertView.findViewById(R.id.item_line);
			holder.contact_service = (LinearLayout) convertView.findViewById(R.id.contact_service);
			holder.add_cattle_pen = (LinearLayout) convertView.findViewById(R.id.add_cattle_pen);
			holder.apply_after_sale = (LinearLayout) convertView.findViewById(R.id.apply_after_sale);
			holder.after_service_img = (ImageView) convertView.findViewById(R.id.after_service_img);
			holder.after_service = (TextView) convertView.findViewById(R.id.after_service);
			holder.img = (NetworkImageView) convertView.findViewById(R.id.img);
			holder.name = (TextView) convertView.findViewById(R.id.name);
			holder.descibe = (TextView) convertView.findViewById(R.id.descibe);
			holder.price = (TextView) convertView.findViewById(R.id.price);
			holder.count = (TextView) convertView.findViewById(R.id.count);
			holder.norms = (TextView) convertView.findViewById(R.id.norms);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		if (orderList != null && orderList.size() > 0) {
			Order or = orderList.get(position);
			
			// Since rows are recycled, every visibility below is set in both branches, so no state
			// carries over from a previously shown row.
			if(mPosition==3){
				holder.after_sale_layout.setVisibility(View.VISIBLE);
				holder.item_line.setVisibility(View.VISIBLE);
				// The divider is set on the whole list from inside getView, so it is reapplied
				// each time a row is drawn.
				mGoodsListView.setDivider(new ColorDrawable(getResources().getColor(R.color.background)));
				mGoodsListView.setDividerHeight(20);
				// This reduces to status 1 with marketUser 1, since status 1 already rules out 4
				// and 100; only then is the add-to-pen entry shown.
				if(or.getStatus()!=4&&(or.getStatus()!=100&orderDetail.getMarketUser()==1)&&or.getStatus()==1){
					holder.add_cattle_pen.setVisibility(View.VISIBLE);
					holder.contact_service_line.setVisibility(View.VISIBLE);
				}else{
					holder.add_cattle_pen.setVisibility(View.GONE);
					holder.contact_service_line.setVisibility(View.GONE);
				}
				// The after-sale entry is hidden only when canBack is 0 and the row status is 1;
				// any other status, such as 4, still shows it, disabled, with its label.
				if(canBack==0&&or.getStatus()==1){
					holder.add_cattle_pen_line.setVisibility(View.GONE);
					holder.apply_after_sale.setVisibility(View.GONE);
				}else{
					holder.add_cattle_pen_line.setVisibility(View.VISIBLE);
					holder.apply_after_sale.setVisibility(View.VISIBLE);
					setTextView(or.getStatus(), holder.after_service, holder.after_service_img, holder.apply_after_sale);
					// Uses the one-argument constructor, so the click reads this row from the
					// orderList captured when the listener was built.
					holder.apply_after_sale.setOnClickListener(new OnAllClickListener(position));
				}
			}else{
				holder.after_sale_layout.setVisibility(View.GONE);
				holder.item_line.setVisibility(View.GONE);
				mGoodsListView.setDivider(new ColorDrawable(getResources().getColor(R.color.transparent)));
				mGoodsListView.setDividerHeight(1);
			}
			
			
			// An empty or null picture keeps whatever image the recycled view last loaded.
			if (or.getPic() != null && !or.getPic().equals("")) {
				holder.img.setDefaultImageResId(R.drawable.default_icon);
				holder.img.setErrorImageResId(R.drawable.default_icon);
				holder.img.setScaleType(ImageView.ScaleType.FIT_XY);
				holder.img.setImageUrl(or.getPic(), imageLoader);
			}
			// Titles and spec text pass through StringUtil.ToDBC before display.
			holder.name.setText(StringUtil.ToDBC(or.getTitle()));
			holder.descibe.setText(or.getAutocode());
			holder.price.setText("￥" + or.getPrice());
			holder.count.setText("x " + String.valueOf(or.getNum()));
			if(TextUtils.isEmpty(or.getItem())){
				holder.norms.setVisibility(View.GONE);
			}else{
				holder.norms.setVisibility(View.VISIBLE);
				holder.norms.setText(StringUtil.ToDBC(or.getItem()));
			}
			// The contact and add-to-pen listeners are rebuilt on each bind; their onClick cases
			// ignore the position.
			holder.contact_service.setOnClickListener(new OnAllClickListener(position));
			holder.add_cattle_pen.setOnClickListener(new OnAllClickListener(position));
		}
		return convertView;
	}

}

/**
 * Same row rendering as OrderAdapter, but backed by orderList2 and mNiulanListView.
 */
public class OrderAdapter2 extends BaseAdapter {
	private Context context;
	private LayoutInflater mInflater;

	public OrderAdapter2(Context context) {
		this.context = context;
		mInflater = LayoutInflater.from(this.context);
	}

	@Override
	public int getCount() {

		// Gives zero rows until a reply puts at least one source-2 item into orderList2.
		return orderList2 != null && orderList2.size() > 0 ? orderList2.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = mInflater.inflate(R.layout.activity_order_detile_item, null);
			holder.after_sale_layout = (LinearLayout) convertView.findViewById(R.id.after_sale_layout);
			holder.add_cattle_pen_line = convertView.findViewById(R.id.add_cattle_pen_line);
			holder.contact_service_line = convertView.findViewById(R.id.contact_service_line);
			holder.item_line = convertView.findViewById(R.id.item_line);
			holder.contact_service = (LinearLayout) convertView.findViewById(R.id.contact_service);
			holder.add_cattle_pen = (LinearLayout) convertView.findViewById(R.id.add_cattle_pen);
			holder.apply_after_sale = (LinearLayout) convertView.findViewById(R.id.apply_after_sale);
			holder.after_service_img = (ImageView) convertView.findViewById(R.id.after_service_img);
			holder.after_service = (TextView) convertView.findViewById(R.id.after_service);
			holder.img = (NetworkImageView) convertView.findViewById(R.id.img);
			holder.name = (TextView) convertView.findViewById(R.id.name);
			holder.descibe = (TextView) convertView.findViewById(R.id.descibe);
			holder.price = (TextView) convertView.findViewById(R.id.price);
			holder.count = (TextView) convertView.findViewById(R.id.count);
			holder.norms = (TextView) convertView.findViewById(R.id.norms);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		if (orderList2 != null && orderList2.size() > 0) {
			Order or = orderList2.get(position);
			if(mPosition==3){
				holder.after_sale_layout.setVisibility(View.VISIBLE);
				holder.item_line.setVisibility(View.VISIBLE);
				mNiulanListView.setDivider(new ColorDrawable(getResources().getColor(R.color.background)));
				mNiulanListView.setDividerHeight(20);
				if(or.getStatus()!=4&&(or.getStatus()!=100&orderDetail.getMarketUser()==1)&&or.getStatus()==1){
					holder.add_cattle_pen.setVisibility(View.VISIBLE);
					holder.contact_service_line.setVisibility(View.VISIBLE);
				}else{
					holder.add_cattle_pen.setVisibility(View.GONE);
					holder.contact_service_line.setVisibility(View.GONE);
				}
				if(canBack==0&&or.getStatus()==1){
					holder.add_cattle_pen_line.setVisibility(View.GONE);
					holder.apply_after_sale.setVisibility(View.GONE);
				}else{
					holder.add_cattle_pen_line.setVisibility(View.VISIBLE);
					holder.apply_after_sale.setVisibility(View.VISIBLE);
					setTextView(or.getStatus(), holder.after_service, holder.after_service_img, holder.apply_after_sale);
					// Passes orderList2 in explicitly so the after-sale click reads this row from
					// the second list instead of orderList.
					holder.apply_after_sale.setOnClickListener(new OnAllClickListener(position, orderList2));
				}
			}else{
				holder.after_sale_layout.setVisibility(View.GONE);
				holder.item_line.setVisibility(View.GONE);
				mNiulanListView.setDivider(new ColorDrawable(getResources().getColor(R.color.transparent)));
				mNiulanListView.setDividerHeight(1);
			}
			if (or.getPic() != null && !or.getPic().equals("")) {
				holder.img.setDefaultImageResId(R.drawable.default_icon);
				holder.img.setErrorImageResId(R.drawable.default_icon);
				holder.img.setScaleType(ImageView.ScaleType.FIT_XY);
				holder.img.setImageUrl(or.getPic(), imageLoader);
			}
			holder.name.setText(StringUtil.ToDBC(or.getTitle()));
			holder.descibe.setText(or.getAutocode());
			holder.price.setText("￥" + or.getPrice());
			holder.count.setText("x " + String.valueOf(or.getNum()));
			if(TextUtils.isEmpty(or.getItem())){
				holder.norms.setVisibility(View.GONE);
			}else{
				holder.norms.setVisibility(View.VISIBLE);
				holder.norms.setText(StringUtil.ToDBC(or.getItem()));
			}
			holder.contact_service.setOnClickListener(new OnAllClickListener(position));
			holder.add_cattle_pen.setOnClickListener(new OnAllClickListener(position));
		}
		return convertView;
	}
	
}

/**
 * Caches one row's child views; both adapters inflate the same row layout, so they share this
 * holder.
 */
private static class ViewHolder {
	private NetworkImageView img;
	private TextView name, descibe, price, count, after_service,norms;
	private LinearLayout contact_service,apply_after_sale,add_cattle_pen,after_sale_layout;
	private ImageView after_service_img;
	private View add_cattle_pen_line,contact_service_line,item_line;
}

@Override
protected void onActivityResult(int requestCode, int resultCode, Intent data) {
	super.onActivityResult(requestCode, resultCode, data);
	// Any RESULT_OK, from the cancel or the pay screen, closes the details screen; other results
	// leave it open, and onResume then reloads.
	if(resultCode==RESULT_OK){
		finish();
	}
}

	@Override
	protected void onDestroy() {
		// Balances the add in onCreate, so the app-wide activity list does not keep this screen
		// after it is destroyed.
		MyApplication.listactivity.remove(this);
		super.onDestroy();
	}
}
