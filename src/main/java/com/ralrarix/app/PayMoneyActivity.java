/*
 * A checkout screen that shows an order's price breakdown, applies a discount ticket and a cowdung
 * deduction, and sends the order to one of four payment paths. onCreate reads the totals and
 * discount objects from the launching Intent, and init shows them. A ticket-list request (reply
 * code 300) then picks a default ticket. The pay button submits the order (100) and then fetches
 * payment data (200), and setpay hands off to Alipay, WeChat, UnionPay or an offline transfer. All
 * replies come back through MessageHandler on the main thread. setSummation recomputes the amount
 * due after each change and switches paytype to 0 when nothing is left to pay.
 */
package com.ralrarix.app;

import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.text.Html;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alipay.sdk.app.PayTask;
import com.ralrarix.app.adapter.MoreItemAdapter;
import com.ralrarix.app.bean.CowDungRule;
import com.ralrarix.app.bean.OrderAffirm;
import com.ralrarix.app.bean.ShoppingCartReduce;
import com.ralrarix.app.bean.Ticket;
import com.ralrarix.app.dao.manage.MainManager;
import com.ralrarix.app.dao.manage.UserInfoManager;
import com.ralrarix.app.other.ProgressDialogs;
import com.ralrarix.app.pay.Result;
import com.ralrarix.app.pay.Rsa;
import com.ralrarix.app.util.ConnUtil;
import com.ralrarix.app.util.Const;
import com.ralrarix.app.util.StringUtil;
import com.ralrarix.app.view.CowDungDiscountDialog;
import com.ralrarix.app.view.RedpacketTicketDialog;
import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.umeng.analytics.MobclickAgent;
import com.unionpay.UPPayAssistEx;
import com.unionpay.uppay.PayActivity;

import java.io.UnsupportedEncodingException;
import java.math.BigDecimal;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implementing IWXAPIEventHandler lets api.handleIntent in onCreate route WeChat callbacks to
 * onReq and onResp.
 */
@ SuppressWarnings("deprecation") public class PayMoneyActivity extends
		FragmentActivity implements IWXAPIEventHandler {
	private ImageView back;
	private TextView total_price;
	private TextView logistics_cost;
	private TextView privilege_price;
	// paymentlist and select are parallel four-slot arrays: a row and its tick icon share an
	// index, and setSelectPay pairs them by the row's view id.
	private LinearLayout[] paymentlist;
	private ImageView[] select;
	private TextView summation;
	private Button paymoney;

	private String orderid;
	private OrderAffirm orderaffirm;

	private LinearLayout pay_layout;
	private LinearLayout wayinpay_layout;
	private TextView text_title_1, text_memo_1;
	private TextView text_title_2, text_memo_2;
	private TextView text_title_3, text_memo_3;
	private TextView copy_button, phone_button;

	// Set once in onCreate from the installed WeChat API level; tapping the second payment row is
	// refused while it is false.
	private boolean isPaySupported;
	private IWXAPI api;
	private String price;
	// -1 means no method chosen yet. Rows give 1, 2, 3 or 5, and setSummation forces 0 when the
	// amount due is not positive. temp_paytype keeps the user's choice during that override so it
	// can be restored.
	private int paytype = -1;
	private int temp_paytype = -1;
	private int sendRed;
	private String shareh5;
	// Amounts are decimal strings that every calculation parses with BigDecimal. total,
	// cowpentotal and cowtotal are replaced by Intent extras in onCreate.
	private String total = "0";
	private String cowpentotal = "0";
	private String cowtotal = "0";
	private String favorabletotal = "0";
	// moreWorth is the worth of the chosen ticket, possibly capped by getSubtractRed. cowrule is
	// the cowdung deduction in currency, the entered count divided by 100. Both start at "0" so
	// setSummation works before any choice.
	private String moreWorth = "0";
	private String cowrule = "0";
	private ArrayList<Ticket> ticketlist;
	private TextView redpacket_ticket_memo;
	private TextView redpacket_ticket;
	private TextView redpacket_ticket_toast;
	private TextView cowdung_discount_memo;
	private TextView cowdung_discount;
	private TextView cowdung_discount_toast;
	private LinearLayout redpacket_ticket_layout;
	private LinearLayout cowdung_discount_layout;
	private CowDungRule cowdungrule;
	private ShoppingCartReduce suplierReducetotal;
	private ShoppingCartReduce sellerReducetotal;
	private int iscowshop;
	// rules is the largest cowdung deduction allowed: the minimum of setCowdungRuleA, B and C. It
	// is recomputed whenever moreWorth changes.
	private float rules;
	// remitIdentifyCode, sendRed and shareh5 are filled from the payment-info reply and forwarded
	// to PayTransferActivity by initActivity.
	private String remitIdentifyCode = "";
	// ispay blocks repeated submissions. The pay button sets it to 1 before the submit request,
	// and the code-100 reply resets it to 0 whatever the outcome.
	private int ispay;
	// When states is 1, the result paths close this screen instead of opening PayTransferActivity.
	// Choosing WeChat also sets Const.isDetail.
	private int states;
	private int index;

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Registering in both static lists lets every payment path close this screen and the rest
		// of the checkout flow with one loop over each list.
		MyApplication.listactivity2.add(this);
		MyApplication.listactivity.add(this);
		ConnUtil.settitlebg(this);
		setContentView(R.layout.activity_paymoney);
		Looper mainLooper = Looper.getMainLooper(); // 主线程的Looper对象
		// The handler must exist before init and the ticket request, because ConnUtil posts its
		// replies to it.
		messageHandler = new MessageHandler(mainLooper);
		// 通过WXAPIFactory工厂，获取IWXAPI的实例
		api = WXAPIFactory.createWXAPI(this, MyApplication.wxappId);
		// 微信支付所需的最低版本
		isPaySupported = api.getWXAppSupportAPI() >= 570425345;
		states = getIntent().getIntExtra("states", 0);

		index = getIntent().getIntExtra("index", 0);
		iscowshop = getIntent().getIntExtra("iscowshop", 0);

		Const.index = index;

		orderaffirm = (OrderAffirm) getIntent().getSerializableExtra(
				"orderaffirm");

		total = getIntent().getStringExtra("total");
		cowpentotal = getIntent().getStringExtra("cowpentotal");
		cowtotal = getIntent().getStringExtra("cowtotal");

		suplierReducetotal = (ShoppingCartReduce) getIntent()
				.getSerializableExtra("suplierReducetotal");
		sellerReducetotal = (ShoppingCartReduce) getIntent()
				.getSerializableExtra("sellerReducetotal");

		cowdungrule = (CowDungRule) getIntent().getSerializableExtra(
				"cowdungrule");

		ticketlist = new ArrayList<Ticket>();
		req = new PayReq();
		// If cowdungrule is missing, init has already called finish(), so the return skips the
		// WeChat intent handling and the ticket request.
		init();
		if (cowdungrule == null) {
			return;
		}
		api.handleIntent(getIntent(), this);
		ProgressDialogs.commonDialog(this);
		// Request code 300 loads the user's tickets. Its reply, handled in MessageHandler, closes
		// the progress dialog opened just above.
		ConnUtil.getSaleTicket(UserInfoManager.getInstance(this).getUserid(),
				MainManager.getInstance(this).getPushindex(),
				UserInfoManager.getInstance(this).getUserCode(), 1, 300,
				messageHandler);
	}

	// Binds the views, attaches one shared listener type to every clickable view, and fills the
	// price rows. It finishes early if cowdungrule is null.
	public void init() {
		back = (ImageView) findViewById(R.id.back);
		findViewById(R.id.titlemenu).setVisibility(View.VISIBLE);
		total_price = (TextView) findViewById(R.id.total_price);
		logistics_cost = (TextView) findViewById(R.id.logistics_cost);
		privilege_price = (TextView) findViewById(R.id.privilege_price);

		redpacket_ticket_layout = (LinearLayout) findViewById(R.id.redpacket_ticket_layout);
		redpacket_ticket_memo = (TextView) findViewById(R.id.redpacket_ticket_memo);
		redpacket_ticket = (TextView) findViewById(R.id.redpacket_ticket);
		redpacket_ticket_toast = (TextView) findViewById(R.id.redpacket_ticket_toast);

		cowdung_discount_layout = (LinearLayout) findViewById(R.id.cowdung_discount_layout);
		cowdung_discount_memo = (TextView) findViewById(R.id.cowdung_discount_memo);
		cowdung_discount = (TextView) findViewById(R.id.cowdung_discount);
		cowdung_discount_toast = (TextView) findViewById(R.id.cowdung_discount_toast);

		pay_layout = (LinearLayout) findViewById(R.id.pay_layout);

		wayinpay_layout = (LinearLayout) findViewById(R.id.wayinpay_layout);
		copy_button = (TextView) findViewById(R.id.copy_button);

		text_title_1 = (TextView) findViewById(R.id.text_title_1);
		text_memo_1 = (TextView) findViewById(R.id.text_memo_1);

		text_title_2 = (TextView) findViewById(R.id.text_title_2);
		text_memo_2 = (TextView) findViewById(R.id.text_memo_2);

		text_title_3 = (TextView) findViewById(R.id.text_title_3);
		text_memo_3 = (TextView) findViewById(R.id.text_memo_3);

		phone_button = (TextView) findViewById(R.id.phone_button);

		summation = (TextView) findViewById(R.id.summation);
		paymentlist = new LinearLayout[4];
		select = new ImageView[4];
		paymentlist[0] = (LinearLayout) findViewById(R.id.paymentlist_1);
		paymentlist[1] = (LinearLayout) findViewById(R.id.paymentlist_2);
		paymentlist[2] = (LinearLayout) findViewById(R.id.paymentlist_3);
		paymentlist[3] = (LinearLayout) findViewById(R.id.paymentlist_4);
		select[0] = (ImageView) findViewById(R.id.select_1);
		select[1] = (ImageView) findViewById(R.id.select_2);
		select[2] = (ImageView) findViewById(R.id.select_3);
		select[3] = (ImageView) findViewById(R.id.select_4);
		paymoney = (Button) findViewById(R.id.paymoney);

		paymentlist[0].setOnClickListener(new selistener());
		paymentlist[1].setOnClickListener(new selistener());
		paymentlist[2].setOnClickListener(new selistener());
		paymentlist[3].setOnClickListener(new selistener());

		phone_button.setOnClickListener(new selistener());

		// Every later step reads cowdungrule or the totals, so with no rule the screen closes
		// before any of them run.
		if (cowdungrule == null) {
			Toast.makeText(PayMoneyActivity.this, "请选择配送方式", Toast.LENGTH_LONG).show();
			finish();
			return;
		}

		total_price.setText("￥"
				+ StringUtil.priceToString(total, cowpentotal, cowtotal));
		// The delivery fee is shown rounded half-up to two decimal places.
		logistics_cost.setText("￥"
				+ new BigDecimal(orderaffirm.getDeliverFee()).setScale(2,
						BigDecimal.ROUND_HALF_UP).toString());

		// favorabletotal is the supplier reduction plus the seller reduction, each used only when
		// present. For example, 5 and 3.5 give "8.50"; with only a seller reduction of 3.5 it is 0
		// + 3.5 = "3.50".
		if (suplierReducetotal != null) {

			favorabletotal = suplierReducetotal.getReduce();
		}
		if (sellerReducetotal != null) {

			favorabletotal = new BigDecimal(favorabletotal).add(
					new BigDecimal(sellerReducetotal.getReduce())).setScale(2,
					BigDecimal.ROUND_HALF_UP).toString();
		}

		privilege_price.setText("-￥" + favorabletotal);

		// Minimum of the three limits. For example, 800 cowdung gives A = 8.00, a base of 100 at
		// percent 0.2 gives B = 20.00, and with no ticket C = 100, so rules = 8.0.
		rules = setCowdungRuleA() > setCowdungRuleB() ? setCowdungRuleB()
				: setCowdungRuleA();
		rules = rules > setCowdungRuleC() ? setCowdungRuleC() : rules;
		if (rules > 0) {
			// setTextRed colors from character 5 to the one before last. With this text that
			// covers the two spaces and the number but not the final unit character.
			cowdung_discount_memo.setText(setTextRed("最多可抵扣  " + rules + "元"));

		} else {
			cowdung_discount_memo.setText("暂无可抵扣牛粪");

		}

		paymoney.setOnClickListener(new selistener());
		back.setOnClickListener(new selistener());

		redpacket_ticket_layout.setOnClickListener(new selistener());
		cowdung_discount_layout.setOnClickListener(new selistener());

		summation.setText("￥" + setSummation());
		copy_button.setOnClickListener(new selistener());
	}

	// Also enables the pay button, which setSummation may have disabled while no method was
	// chosen.
	public void setSelectPay(int id) {
		paymoney.setEnabled(true);
		for (int i = 0; i < paymentlist.length; i++) {
			if (paymentlist[i].getId() == id) {
				select[i].setImageResource(R.drawable.payment_selected);
			} else {
				select[i].setImageResource(R.drawable.payment_unselect);
			}
		}
	}

	// A stateless dispatcher keyed on the clicked view's id. Each view gets its own instance, but
	// all share the activity's fields.
	class selistener implements View.OnClickListener {
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.back:
				finish();
				break;
			case R.id.paymentlist_1:
				paymoney.setText("立即付款");
				wayinpay_layout.setVisibility(View.GONE);
				// The row sets paytype to 1, 2, 3 or 5. Only the fifth case, row 4, shows
				// wayinpay_layout and relabels the button for order submission.
				setSelectPay(R.id.paymentlist_1);
				paytype = 1;
				break;
			case R.id.paymentlist_2:
				paymoney.setText("立即付款");
				wayinpay_layout.setVisibility(View.GONE);
				if (!isPaySupported) {
					Toast.makeText(PayMoneyActivity.this, "请安装微信支付！", Toast.LENGTH_LONG).show();
					// Returning before setSelectPay leaves the tick marks and paytype on the
					// previous choice.
					return;
				}
				if (states == 1) {
					Const.isDetail = true;
				}
				setSelectPay(R.id.paymentlist_2);
				paytype = 2;
				break;
			case R.id.paymentlist_3:
				paymoney.setText("立即付款");
				wayinpay_layout.setVisibility(View.GONE);
				setSelectPay(R.id.paymentlist_3);
				paytype = 3;
				break;
			case R.id.paymentlist_4:
				paymoney.setText("提交订单");
				wayinpay_layout.setVisibility(View.VISIBLE);
				setSelectPay(R.id.paymentlist_4);
				paytype = 5;
				break;
			case R.id.paymoney:
				// paytype is 0 here when setSummation found nothing to pay. The reply handler then
				// skips payment and opens the result screen.
				if (paytype == -1) {
					Toast.makeText(PayMoneyActivity.this, "请选择支付方式!", Toast.LENGTH_LONG).show();
				} else {
					if (ispay == 0) {
						ispay = 1;
						// The chosen method is written into orderaffirm so the submit request
						// carries it. The analytics events only record the submission, the bill
						// use and a non-zero saletype.
						orderaffirm.setPaytype(paytype);
						ProgressDialogs.commonDialog(PayMoneyActivity.this);
						MobclickAgent.onEvent(PayMoneyActivity.this,
								"Submit_Order");
						if (orderaffirm.getBuse() == 1) {

							MobclickAgent.onEvent(PayMoneyActivity.this,
									"submit_bills");
						}
						if (orderaffirm.getSaletype() != 0) {

							MobclickAgent.onEvent(PayMoneyActivity.this,
									"discount_use");
						}

						// Request code 100 submits the order, together with both reduction
						// objects. The reply is handled by the arg2 == 100 branch of
						// MessageHandler.
						ConnUtil.getOrderMealSubmitList(PayMoneyActivity.this,orderaffirm,suplierReducetotal,sellerReducetotal,
								UserInfoManager.getInstance(
										PayMoneyActivity.this).getUserid(),
								UserInfoManager.getInstance(
										PayMoneyActivity.this).getUserCode(),
								MainManager.getInstance(PayMoneyActivity.this)
										.getPushindex(), 100, messageHandler);
					}
				}
				break;
			case R.id.redpacket_ticket_layout:
				// An anonymous RedpacketTicketDialog overrides its hooks: settoast shows the list
				// or an empty notice, setListItem binds ticketlist, and setCancelRedPacket clears
				// the ticket.
				new RedpacketTicketDialog(PayMoneyActivity.this) {

					@Override
					public void settoast() {

						if (ticketlist.size() != 0) {
							distributionway_item.setVisibility(View.VISIBLE);
							cancel_red_packet.setVisibility(View.VISIBLE);
							toast_text.setVisibility(View.GONE);

							setListItem();
						} else {

							distributionway_item.setVisibility(View.GONE);
							cancel_red_packet.setVisibility(View.GONE);
							toast_text.setVisibility(View.VISIBLE);
						}
					}

					public void setListItem() {
						MoreItemAdapter moreadapter = new MoreItemAdapter(
								PayMoneyActivity.this, ticketlist);
						distributionway_item.setAdapter(moreadapter);
						distributionway_item
								.setOnItemClickListener(new AdapterView.OnItemClickListener() {
									public void onItemClick(
											AdapterView<?> arg0, View arg1,
											int position, long arg3) {

										Ticket t = (Ticket) arg0
												.getItemAtPosition(position);

										// Writing type, id and worth into orderaffirm makes the
										// next submit use this ticket. getSubtractRed must run
										// before setSummation so the total uses the capped worth.
										// rules is refreshed because setCowdungRuleC depends on
										// moreWorth.
										orderaffirm.setSaletype(t.getType());
										orderaffirm.setSaleid(t.getId());
										orderaffirm.setWorth(t.getWorth());

										moreWorth = t.getWorth();

										redpacket_ticket.setText("-￥"
												+ getSubtractRed());

										summation.setText("￥" + setSummation());
										rules = setCowdungRuleA() > setCowdungRuleB() ? setCowdungRuleB()
												: setCowdungRuleA();
										rules = rules > setCowdungRuleC() ? setCowdungRuleC()
												: rules;
										if (rules > 0) {
											cowdung_discount_memo
													.setText(setTextRed("最多可抵扣  "
															+ rules + "元"));
										} else {
											cowdung_discount_memo
													.setText("暂无可抵扣牛粪");
										}
										dismiss();
									}
								});

					}

					public void setCancelRedPacket() {
						// Clearing the ticket resets saletype to 0 and moreWorth to "0.00". Both
						// the total and the cowdung limit are then recomputed as if no ticket had
						// been chosen.
						orderaffirm.setSaletype(0);
						orderaffirm.setSaleid("");
						orderaffirm.setWorth("");
						moreWorth = "0.00";
						redpacket_ticket.setText("-￥" + moreWorth);

						summation.setText("￥" + setSummation());
						rules = setCowdungRuleA() > setCowdungRuleB() ? setCowdungRuleB()
								: setCowdungRuleA();
						rules = rules > setCowdungRuleC() ? setCowdungRuleC()
								: rules;
						if (rules > 0) {
							cowdung_discount_memo.setText(setTextRed("最多可抵扣  "
									+ rules + "元"));
						} else {
							cowdung_discount_memo.setText("暂无可抵扣牛粪");
						}
						dismiss();

					}
				}.show();

				break;
			case R.id.cowdung_discount_layout:
				new CowDungDiscountDialog(PayMoneyActivity.this) {
					public void initView() {

						// Converts the currency limit into a cowdung count. For example, rules 8.0
						// gives a hint of 800.
						rule = new BigDecimal(rules).multiply(
								new BigDecimal(100)).setScale(2,
								BigDecimal.ROUND_HALF_UP).intValue();

						total_cowdung.setText(setTextColor("剩余可用牛粪："
								+ cowdungrule.getFenum() + "个"));
						edit_cowdung.setHint("最多可用" + rule + "个牛粪");
					}

					public void setConfirm() {
						if (edit_cowdung.getText().toString().equals("")) {
							Toast.makeText(PayMoneyActivity.this, "请输入牛粪数量", Toast.LENGTH_LONG)
									.show();
						} else {
							// The entered count is divided by 100 and rounded to two places: 250
							// gives cowrule "2.50". The raw text, not the converted value, is
							// stored with setFen.
							cowrule = new BigDecimal(Float.valueOf(
									edit_cowdung.getText().toString())
									.floatValue() / 100).setScale(2,
									BigDecimal.ROUND_HALF_UP).toString();
							orderaffirm.setFen(edit_cowdung.getText()
									.toString());

							
							cowdung_discount.setText("-￥" + cowrule);
							summation.setText("￥" + setSummation());

							dismiss();

						}
					}
				}.show();
				break;

			case R.id.copy_button:

				ClipboardManager clip = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE); // 获取剪贴板管理器：
				// Copies the three title and memo pairs as one line, with a space between pairs.
				clip.setText(text_title_1.getText().toString()
						+ text_memo_1.getText().toString() + " "
						+ text_title_2.getText().toString()
						+ text_memo_2.getText().toString() + " "
						+ text_title_3.getText().toString()
						+ text_memo_3.getText().toString()); // 复制

				Toast.makeText(PayMoneyActivity.this, "复制成功", Toast.LENGTH_LONG).show();

				break;
			case R.id.phone_button:
				MobclickAgent.onEvent(PayMoneyActivity.this, "service_tel");
				final Dialog dialog = new Dialog(PayMoneyActivity.this,
						R.style.dialog);
				View view = LayoutInflater.from(PayMoneyActivity.this).inflate(
						R.layout.order_delete_dialog, null);
				TextView msgs = (TextView) view.findViewById(R.id.dialog_title);
				Button cancel = (Button) view
						.findViewById(R.id.order_delete_cancle_ordersinfo);
				Button confrim = (Button) view
						.findViewById(R.id.order_delete_confrim_ordersinfo);
				confrim.setText("拨号");
				msgs.setText(Html.fromHtml(PayMoneyActivity.this
						.getString(R.string.description_msg)));
				confrim.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						Intent intent = new Intent();
						// ACTION_CALL places the call directly rather than opening the dialer,
						// which requires the CALL_PHONE permission.
						intent.setAction(Intent.ACTION_CALL);
						intent.setData(Uri.parse("tel:"
								+ getResources().getString(
										R.string.description_phone)));
						startActivity(intent);
						dialog.dismiss();
					}
				});
				cancel.setOnClickListener(new View.OnClickListener() {
					public void onClick(View arg0) {
						dialog.dismiss();

					}
				});
				dialog.setContentView(view);
				dialog.show();
				break;
			}
		}
	}

	// One PayReq, created in onCreate, is filled in place by setpay for WeChat payments.
	PayReq req;
	private MessageHandler messageHandler;

	// Runs on the main looper. It tells replies apart by msg.arg2 (100 submit, 200 payment info,
	// 300 tickets). arg1 == 1 means msg.obj is JSON text; any other value means obj is a message
	// shown as a toast.
	class MessageHandler extends Handler {
		public MessageHandler(Looper looper) {
			super(looper);
		}

		@Override
		public void handleMessage(Message msg) {
			if (msg.arg2 == 100) {
				if (ProgressDialogs.isShowings()) {
					ProgressDialogs.clones();
				}
				// Resetting here, before parsing, lets the user press pay again after any failure.
				ispay = 0;
				if (msg.arg1 == 1) {
					try {
						JSONObject jsonObject = new JSONObject(msg.obj
								.toString());

						if (jsonObject.getInt("status") != 0) {
							JSONObject dataJson = jsonObject
									.optJSONObject("data");

							// Both the outer status (non-zero) and data.status (1) must pass
							// before orderid and price are kept for the payment request.
							if (dataJson.getInt("status") == 1) {
								MobclickAgent.onEvent(PayMoneyActivity.this,
										"pay_now");
								orderid = dataJson.getString("orderid");
								price = dataJson.getString("price");

								// paytype 0 means nothing is due, so the order is treated as
								// complete. The result screen opens with state 2 and every listed
								// activity is finished, with no payment request.
								if (paytype == 0) {

									initActivity(2);
									for (int i = 0; i < MyApplication.listactivity2
											.size(); i++) {
										MyApplication.listactivity2.get(i)
												.finish();

									}
									for (int i = 0; i < MyApplication.listactivity
											.size(); i++) {
										MyApplication.listactivity.get(i)
												.finish();

									}

								} else {
									ProgressDialogs
											.commonDialog(PayMoneyActivity.this);
									// Request code 200 fetches the data the selected payment
									// channel needs for this order id and price.
									ConnUtil.getOrderPayInfo(
											UserInfoManager.getInstance(
													PayMoneyActivity.this)
													.getUserid(),

											MainManager.getInstance(
													PayMoneyActivity.this)
													.getPushindex(),
											UserInfoManager.getInstance(
													PayMoneyActivity.this)
													.getUserCode(), orderid,
											price, paytype, 200,
											messageHandler);
								}
							}

						} else {
							Toast.makeText(PayMoneyActivity.this, "提交失败了！", Toast.LENGTH_SHORT)
									.show();
						}

					} catch (JSONException e) {
						e.printStackTrace();
						Toast.makeText(PayMoneyActivity.this, "数据格式错误", Toast.LENGTH_SHORT).show();
					}
				} else {
					String msgs = (String) msg.obj;
					Toast.makeText(PayMoneyActivity.this, msgs, Toast.LENGTH_SHORT).show();

				}
			}
			if (msg.arg2 == 200) {

				if (ProgressDialogs.isShowings()) {
					ProgressDialogs.clones();
				}
				if (msg.arg1 == 1) {
					try {
						JSONObject jsonObject = new JSONObject(msg.obj
								.toString());

						if (jsonObject.getInt("status") != 0) {
							JSONObject dataJson = jsonObject
									.optJSONObject("data");

							if (dataJson.getInt("status") == 1) {

								// These values are stored before setpay because initActivity and
								// the WeChat path read them.
								sendRed = dataJson.optInt("sendRed");
								shareh5 = dataJson.optString("shareh5");
								remitIdentifyCode = dataJson
										.optString("remitIdentifyCode");
								setpay(dataJson);
							} else {
								Toast.makeText(PayMoneyActivity.this,
										"请联系牛汽配客服!", Toast.LENGTH_SHORT).show();
							}
						} else {

							Toast.makeText(PayMoneyActivity.this, "支付调用失败!", Toast.LENGTH_SHORT)
									.show();
						}

					} catch (JSONException e) {
						e.printStackTrace();
						Toast.makeText(PayMoneyActivity.this, "数据格式错误", Toast.LENGTH_SHORT).show();
					}
				} else {

					String msgs = (String) msg.obj;
					Toast.makeText(PayMoneyActivity.this, msgs, Toast.LENGTH_SHORT).show();

				}

			}

			// Ticket reply: rebuilds ticketlist, auto-selects a default ticket, and updates the
			// ticket and cowdung summary rows.
			if (msg.arg2 == 300) {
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
							ticketlist.clear();
							JSONArray ticket = data.optJSONArray("ticket");
							// Only when iscowshop is 0 are tickets listed and a default picked.
							// Otherwise ticketlist stays empty and the memo reports none
							// available.
							if (iscowshop == 0) {
								ArrayList<Ticket> ticketlistp = new ArrayList<Ticket>();
								for (int i = 0; i < ticket.length(); i++) {
									JSONObject obj = ticket.optJSONObject(i);
									// Order subtotal for the minimum-price check: total minus the
									// supplier reduction, floored at 0. For example, "120" minus
									// "20" gives 100.0.
									Double totals = new BigDecimal(total)
											.setScale(2, BigDecimal.ROUND_HALF_UP)
											.doubleValue();
									if (suplierReducetotal != null) {
										totals = new BigDecimal(totals)
												.subtract(
														new BigDecimal(
																suplierReducetotal
																		.getReduce()))
												.doubleValue();
									}

									if (totals < 0) {
										totals = 0.0;
									}

									// A ticket is kept only when its status is 1 and
									// StringUtil.StringcompareTo accepts the subtotal against its
									// minPrice.
									if (obj.getInt("status") == 1)
										if (StringUtil.StringcompareTo(
												new BigDecimal(totals)
														.toString(),
												obj.getString("minPrice"))) {
											// t is shown in the dialog. The copy t1 has the dashes
											// removed from expireDt and is used only to choose the
											// default.
											Ticket t = new Ticket();
											Ticket t1 = new Ticket();
											t.setId(obj.optString("id"));
											t.setExpireDt(obj
													.optString("expireDt"));
											t.setName(obj.optString("name"));
											t.setMinPrice(obj
													.optInt("minPrice"));
											t.setStatus(obj.optInt("status"));
											t.setType(obj.optInt("type"));
											t.setDesc(obj.optString("desc"));
											t.setWorth(obj.optString("worth"));
											ticketlist.add(t);

											t1.setId(obj.optString("id"));
											t1.setExpireDt(obj
													.optString("expireDt"));
											t1.setName(obj.optString("name"));
											t1.setMinPrice(obj
													.optInt("minPrice"));
											t1.setStatus(obj.optInt("status"));
											t1.setType(obj.optInt("type"));
											t1.setDesc(obj.optString("desc"));
											t1.setWorth(obj.optString("worth"));
											t1.setExpireDt(obj.optString(
													"expireDt").replace("-", ""));
											ticketlistp.add(t1);
										}
								}

								// Default choice: sort by expireDt, keep only tickets sharing the
								// first date, then sort those by worth descending and take the
								// first. For example, worths 5 and 10 on the same earliest date
								// select 10.
								sortExpireDt sort1 = new sortExpireDt();
								Collections.sort(ticketlistp, sort1);

								ArrayList<Ticket> ticketlistp1 = new ArrayList<Ticket>();
								for (int i = 0; i < ticketlistp.size(); i++) {
									Ticket t = ticketlistp.get(i);
									if (i == 0) {
										ticketlistp1.add(t);
									} else if (ticketlistp1.get(0)
											.getExpireDt().equals(
													t.getExpireDt())) {
										ticketlistp1.add(t);
									}
								}

								if (ticketlistp1.size() != 0) {

									sortWorth sort2 = new sortWorth();
									Collections.sort(ticketlistp1, sort2);
									orderaffirm.setSaletype(ticketlistp1.get(0)
											.getType());
									orderaffirm.setSaleid(ticketlistp1.get(0)
											.getId());
									orderaffirm.setWorth(ticketlistp1.get(0)
											.getWorth());
									moreWorth = ticketlistp1.get(0).getWorth();

									redpacket_ticket.setText("-￥"
											+ getSubtractRed());
									summation.setText("￥" + setSummation());
									rules = setCowdungRuleA() > setCowdungRuleB() ? setCowdungRuleB()
											: setCowdungRuleA();
									rules = rules > setCowdungRuleC() ? setCowdungRuleC()
											: rules;
								}
							}
							// Runs for every successful reply, whether or not a ticket was
							// auto-selected.
							getToastRedCowRule();
							if (rules > 0) {
								cowdung_discount_memo.setText(setTextRed("最多可抵扣  "
										+ rules + "元"));
							} else {
								cowdung_discount_memo.setText("暂无可抵扣牛粪");
							}
							if (ticketlist.size() != 0) {

								redpacket_ticket_memo.setText(ticketlist.size()
										+ "张红包礼券可用");

							} else {
								redpacket_ticket_memo.setText("无可用红包券");
							}
						} else {
							Toast.makeText(PayMoneyActivity.this,
									R.string.day_err_toast_msg,
									Toast.LENGTH_LONG).show();

						}
					} catch (JSONException e) {
						e.printStackTrace();
						Toast.makeText(PayMoneyActivity.this,
								R.string.day_err_toast_msg, Toast.LENGTH_LONG)
								.show();
					}
				} else {
					Toast.makeText(PayMoneyActivity.this,
							R.string.day_err_toast_msg, Toast.LENGTH_LONG)
							.show();
				}
			}
		}

	}

	// Dispatches on paytype using the payment-info reply: 1 signs and runs an Alipay order, 2
	// sends a WeChat PayReq, 3 starts UnionPay, and 5 goes straight to the result screen.
	public void setpay(JSONObject dataJson) {

		if (paytype == 1) {

			Map<String, String> m = new HashMap<String, String>();
			// The pay_channel analytics event maps the channel number to itself.
			m.put(String.valueOf(1),
					String.valueOf(1));
			MobclickAgent.onEventValue(this, "pay_channel", m, 0);
			final String payInfo;
			// 完整的符合支付宝参数规范的订单信息
			String sign;
			// The order string is built by StringUtil.getOrderInfo, signed by Rsa.sign, and the
			// URL-encoded signature and sign_type are appended. A null signature stops the payment
			// with a toast.
			String info = StringUtil.getOrderInfo(orderid, orderid + "  速配订单",
					price);
			sign = Rsa.sign(info);

			try {
				if (sign == null) {
					Toast.makeText(PayMoneyActivity.this, "支付失败", Toast.LENGTH_LONG).show();
					return;
				} else
					sign = URLEncoder.encode(sign, "UTF-8");
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
			payInfo = info + "&sign=\"" + sign + "\"&" + getSignType();

			// PayTask.pay blocks until the user finishes. Its result string reaches mHandler as
			// what = 1.
			Runnable payRunnable = new Runnable() {

				@Override
				public void run() {
					// 构造PayTask 对象
					PayTask alipay = new PayTask(PayMoneyActivity.this);
					// 调用支付接口，获取支付结果
					String result = alipay.pay(payInfo);

					Message msg = new Message();
					msg.what = 1;
					msg.obj = result;
					mHandler.sendMessage(msg);
				}
			};
			// 必须异步调用
			Thread payThread = new Thread(payRunnable);
			payThread.start();

		} else if (paytype == 2) {
			// Stored in MyApplication statics because this activity and the rest of the flow are
			// finished right after sendReq.
			MyApplication.orderid = orderid;
			MyApplication.remitIdentifyCode = remitIdentifyCode;
			MyApplication.sendRed = sendRed;
			MyApplication.shareh5 = shareh5;

			try {
				Map<String, String> m = new HashMap<String, String>();
				m.put(String.valueOf(2),
						String.valueOf(2));
				MobclickAgent.onEventValue(this, "pay_channel", m, 0);
				req.appId = MyApplication.wxappId;
				req.partnerId = "YOUR_WECHAT_PARTNER_ID";
				req.prepayId = dataJson.getString("prepay_id");
				req.packageValue = "Sign=WXPay";
				req.nonceStr = dataJson.getString("nonceStr");
				req.timeStamp = dataJson.getString("timeStamp");
				req.sign = dataJson.getString("sign");

				// 将该app注册到微信
				api.registerApp(MyApplication.wxappId);
				api.sendReq(req);
				// Opens the result screen with state 3, then finishes every listed activity, this
				// one included.
				initActivity(3);
				for (int i = 0; i < MyApplication.listactivity2.size(); i++) {
					MyApplication.listactivity2.get(i).finish();

				}
				for (int i = 0; i < MyApplication.listactivity.size(); i++) {
					MyApplication.listactivity.get(i).finish();

				}
			} catch (JSONException e) {
				e.printStackTrace();
				Toast.makeText(PayMoneyActivity.this, "支付失败", Toast.LENGTH_SHORT).show();
			}
		} else if (paytype == 3) {
			Map<String, String> m = new HashMap<String, String>();
			m.put(String.valueOf(3),
					String.valueOf(3));
			MobclickAgent.onEventValue(this, "pay_channel", m, 0);
			try {
				// The tn from the reply and mMode start UnionPay. Its outcome arrives in
				// onActivityResult.
				UPPayAssistEx.startPayByJAR(this, PayActivity.class, null,
						null, dataJson.getString("tn"), mMode);
			} catch (JSONException e) {

				e.printStackTrace();
				Toast.makeText(PayMoneyActivity.this, "支付失败", Toast.LENGTH_SHORT).show();
			}

		} else if (paytype == 5) {// 线下支付
			// Offline payment needs no channel call: the flow is closed and the result screen
			// opens with state 2.
			for (int i = 0; i < MyApplication.listactivity2.size(); i++) {
				MyApplication.listactivity2.get(i).finish();

			}
			for (int i = 0; i < MyApplication.listactivity.size(); i++) {
				MyApplication.listactivity.get(i).finish();

			}
			initActivity(2);
		}
	}

	// Created during construction on the main thread, so it runs there. It first finishes every
	// listed activity, then chooses the result screen: state 2 on success; otherwise state 1, or
	// just finishing when states is 1.
	Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {

			for (int i = 0; i < MyApplication.listactivity2.size(); i++) {
				MyApplication.listactivity2.get(i).finish();
			}
			for (int i = 0; i < MyApplication.listactivity.size(); i++) {
				MyApplication.listactivity.get(i).finish();
			}
			switch (msg.what) {
			case 1: {
				Result resultObj = new Result((String) msg.obj);
				String resultStatus = resultObj.resultStatus;

				// resultStatus 为“9000”则代表支付成功
				if (TextUtils.equals(resultStatus, "9000")) {

					initActivity(2);

				} else {
					// "8000" 时不提示失败
					if (TextUtils.equals(resultStatus, "8000")) {

						if (states == 1) {
							finish();
						} else {
							initActivity(1);
						}

					} else {
						// 其他值视为支付失败
						if (states == 1) {
							finish();
						} else {
							initActivity(1);
						}
						MobclickAgent.onEvent(PayMoneyActivity.this,
								"cancel_pay");
						Toast.makeText(PayMoneyActivity.this, "支付失败", Toast.LENGTH_SHORT).show();
					}
				}
				break;
			}
			case 2: {
				Toast.makeText(PayMoneyActivity.this, "支付失败", Toast.LENGTH_SHORT).show();
				initActivity(1);
				MobclickAgent.onEvent(PayMoneyActivity.this, "cancel_pay");
				break;
			}
			default:
				break;
			}

		};
	};

	@Override
	public void onReq(BaseReq arg0) {
		// Both WeChat callbacks only show a toast with the callback name.
		Toast.makeText(this, "onReq", Toast.LENGTH_SHORT).show();
	}

	@Override
	public void onResp(BaseResp arg0) {
		Toast.makeText(this, "onResp", Toast.LENGTH_SHORT).show();
	}

	/**
	 * 支付宝订单的签名类型参数
	 */
	private String getSignType() {
		String sign_str = "";
		sign_str = "sign_type=" + "\"RSA\"";
		return sign_str;
	}

	// 银联支付环境模式
	private final String mMode = "00";
	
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

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Returns false for every key, so default handling still runs. A held back key, with
		// repeat count above 0, does not call finish again.
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			if (event.getRepeatCount() == 0) {
				finish();
			}
		}
		return false;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only a non-null result is handled. pay_result is compared case-insensitively with
		// "success", "fail" and "cancel", after every listed activity is finished.
		if (data != null) {
			for (int i = 0; i < MyApplication.listactivity2.size(); i++) {
				MyApplication.listactivity2.get(i).finish();

			}
			for (int i = 0; i < MyApplication.listactivity.size(); i++) {
				MyApplication.listactivity.get(i).finish();

			}
			String str = data.getExtras().getString("pay_result");

			if (str.equalsIgnoreCase("success")) {

				// When states is 1, the order list is refreshed and the order detail screen closed
				// instead of opening the result screen.
				if (states == 1) {
					if (MyApplication.orderActivity != null) {
						MyApplication.orderActivity.refreshData();
					}
					if (MyApplication.mOrderDetilsActivity != null) {
						MyApplication.mOrderDetilsActivity.finish();
					}
					finish();
				} else {
					initActivity(2);
				}

				Toast.makeText(this, "支付成功", Toast.LENGTH_SHORT).show();
			} else if (str.equalsIgnoreCase("fail")) {
				if (states == 1) {
					finish();
				} else {
					initActivity(1);
				}
				MobclickAgent.onEvent(PayMoneyActivity.this, "cancel_pay");
				Toast.makeText(PayMoneyActivity.this, "支付失败", Toast.LENGTH_SHORT).show();
			} else if (str.equalsIgnoreCase("cancel")) { // 支付取消

				if (states == 1) {
					finish();
				} else {
					initActivity(1);
				}
				MobclickAgent.onEvent(PayMoneyActivity.this, "cancel_pay");

				Toast.makeText(PayMoneyActivity.this, "用户取消了支付", Toast.LENGTH_SHORT).show();
			}

		}
	}

	// Opens PayTransferActivity with the given state plus the order fields. It does not finish
	// this activity; callers do that through the activity lists.
	public void initActivity(int state) {
		Intent intent = new Intent(PayMoneyActivity.this,
				PayTransferActivity.class);
		intent.putExtra("state", state);
		intent.putExtra("orderid", orderid);
		intent.putExtra("remitIdentifyCode", remitIdentifyCode);
		intent.putExtra("sendRed", sendRed);
		intent.putExtra("shareh5", shareh5);
		startActivity(intent);
	}

	public Float setCowdungRuleA() {
		// fenum divided by 100, rounded to two places: 1234 gives 12.34. Dividing by 100 always
		// terminates, so divide without a rounding mode does not throw.
		Float rule = new BigDecimal(cowdungrule.getFenum()).divide(
				new BigDecimal(100)).setScale(2, BigDecimal.ROUND_HALF_UP)
				.floatValue();
		return rule;

	}

	public Float setCowdungRuleB() {
		// Base is total + cowtotal + delivery fee minus the supplier reduction, times percent. For
		// example, (100 + 0 + 10 − 10) × 0.2 = 20.00. cowpentotal is not included.
		BigDecimal big = new BigDecimal(total).add(new BigDecimal(cowtotal)
				.add(new BigDecimal(orderaffirm.getDeliverFee())));

		if (suplierReducetotal != null) {

			big = big.subtract(new BigDecimal(suplierReducetotal.getReduce()));
		}

		Float rule = big.multiply(new BigDecimal(cowdungrule.getPercent()))
				.setScale(2, BigDecimal.ROUND_HALF_UP).floatValue();

		return rule;

	}

	public Float setCowdungRuleC() {
		// Same base as setCowdungRuleB minus the ticket worth, floored at 0. For example, 100 − 15
		// = 85.00, so the cowdung deduction never exceeds what remains after the ticket.
		BigDecimal b0 = new BigDecimal(total).add(new BigDecimal(cowtotal)
				.add(new BigDecimal(orderaffirm.getDeliverFee())));

		if (suplierReducetotal != null) {

			b0 = b0.subtract(new BigDecimal(suplierReducetotal.getReduce()));
		}

		BigDecimal b2 = new BigDecimal(moreWorth);

		Float rule = b0.subtract(b2).setScale(2, BigDecimal.ROUND_HALF_UP)
				.floatValue();

		if (rule < 0) {
			rule = 0.0f;
		}
		return rule;

	}

	// 计算应付总额；总额不大于零时隐藏支付方式，直接提交订单
	public String setSummation() {
		// Steps, each floored at 0: total + fee − supplier reduction, minus moreWorth, plus
		// cowtotal, minus cowrule, plus cowpentotal − seller reduction. For example, 100 + 10 − 20
		// = 90, −15 = 75, +30 = 105, −5 = 100, +(50 − 10) = 140.
		BigDecimal big0 = (new BigDecimal(total).add(new BigDecimal(orderaffirm
				.getDeliverFee())));

		Double totals = big0.doubleValue();

		if (suplierReducetotal != null) {

			totals = new BigDecimal(totals)
					.subtract(new BigDecimal(suplierReducetotal.getReduce()))
					.doubleValue();
		}
		if (totals < 0) {
			totals = 0.0;
		}

		BigDecimal big1 = new BigDecimal(moreWorth);
		totals = new BigDecimal(totals).subtract(big1).doubleValue();
		if (totals < 0) {
			totals = 0.0;
		}
		float summ = new BigDecimal(totals).add(new BigDecimal(cowtotal))
				.setScale(2, BigDecimal.ROUND_HALF_UP).floatValue();
		if (summ < 0) {
			summ = 0;
		}
		summ = new BigDecimal(summ).subtract(new BigDecimal(cowrule)).setScale(
				2, BigDecimal.ROUND_HALF_UP).floatValue();

		if (summ < 0) {
			summ = 0;
		}

		String cowpenString = cowpentotal;
		if (sellerReducetotal != null) {

			cowpenString = new BigDecimal(cowpentotal).subtract(
					new BigDecimal(sellerReducetotal.getReduce())).setScale(2,
					BigDecimal.ROUND_HALF_UP).toString();
			if (Float.valueOf(cowpenString) < 0) {
				cowpenString = "0";
			}
		}
		summ = new BigDecimal(summ).add(new BigDecimal(cowpenString))
				.setScale(2, BigDecimal.ROUND_HALF_UP).floatValue();

		if (summ <= 0) {
			// The user's choice is saved only if it isn't already 0, so calling this twice with a
			// zero total does not overwrite the saved choice.
			if (paytype != 0) {
				temp_paytype = paytype;
			}
			paytype = 0;
			pay_layout.setVisibility(View.GONE);
			paymoney.setEnabled(true);
			paymoney.setText("提交订单");
			summ = 0;
		} else {

			// Restores the saved method. If none was chosen, the pay button stays disabled until
			// setSelectPay enables it.
			if (paytype == 0) {
				paytype = temp_paytype;
				if (paytype != -1) {
					paymoney.setEnabled(true);
				} else {
					paymoney.setEnabled(false);
				}
			}

			paymoney.setText("立即付款");
			pay_layout.setVisibility(View.VISIBLE);
		}
		// String.valueOf on a float, so 140 prints as "140.0", not with two fixed decimals.
		return String.valueOf(summ);

	}

	public SpannableStringBuilder setTextRed(String texts) {
		SpannableStringBuilder builders = new SpannableStringBuilder(texts);
		ForegroundColorSpan whiteSpans1 = new ForegroundColorSpan(
				getResources().getColor(R.color.red));
		// The span runs from index 5 to length − 1, leaving the last character uncolored. The text
		// must be at least six characters long or setSpan rejects the range.
		builders.setSpan(whiteSpans1, 5, texts.length() - 1,
				Spanned.SPAN_INCLUSIVE_INCLUSIVE);
		return builders;
	}

	public String getSubtractRed() {

		// Caps moreWorth at what the ticket can cover: total minus the supplier reduction (floored
		// at 0) plus the delivery fee. For example, a 30.00 cap with worth 50 sets moreWorth to
		// "30.00". It changes the field as well as returning it.
		Double totals = new BigDecimal(total).setScale(2,
				BigDecimal.ROUND_HALF_UP).doubleValue();
		if (suplierReducetotal != null) {

			totals = new BigDecimal(totals)
					.subtract(new BigDecimal(suplierReducetotal.getReduce()))
					.doubleValue();
		}
		if (totals < 0) {
			totals = 0.0;
		}
		totals = new BigDecimal(totals).add(
				new BigDecimal(orderaffirm.getDeliverFee())).setScale(2,
				BigDecimal.ROUND_HALF_UP).doubleValue();
		if (totals < new BigDecimal(moreWorth).setScale(2,
				BigDecimal.ROUND_HALF_UP).doubleValue()) {
			moreWorth = (new BigDecimal(totals)).setScale(2,
					BigDecimal.ROUND_HALF_UP).toString();
		}

		return moreWorth;

	}

	public void getToastRedCowRule() {

		// Three checks, where later ones override earlier ones. cowpentotal > 0 shows both notes.
		// cowtotal > 0 shows only the ticket note with its own text. When both are positive, both
		// notes get combined texts.
		if (new BigDecimal(cowpentotal).floatValue() > 0) {

			redpacket_ticket_toast.setVisibility(View.VISIBLE);
			cowdung_discount_toast.setVisibility(View.VISIBLE);

		} else {

			redpacket_ticket_toast.setVisibility(View.GONE);
			cowdung_discount_toast.setVisibility(View.GONE);

		}

		if (new BigDecimal(cowtotal).floatValue() > 0) {

			redpacket_ticket_toast.setVisibility(View.VISIBLE);
			redpacket_ticket_toast.setText("(牛大商品不可用)");

		} else if (redpacket_ticket_toast.getVisibility() != View.VISIBLE) {
			redpacket_ticket_toast.setVisibility(View.GONE);

		}

		if (new BigDecimal(cowtotal).floatValue() > 0
				&& new BigDecimal(cowpentotal).floatValue() > 0) {

			redpacket_ticket_toast.setVisibility(View.VISIBLE);
			cowdung_discount_toast.setVisibility(View.VISIBLE);
			redpacket_ticket_toast.setText("(牛栏、牛大商品不可用)");
			cowdung_discount_toast.setText("(牛栏商品不可用)");
		}
	}

	// Compares the dash-stripped expireDt strings lexicographically, returning -1, 0 or 1 for an
	// ascending sort.
	public class sortExpireDt implements Comparator<Ticket> {
		@Override
		public int compare(Ticket user1, Ticket user2) {
			int flag = user1.getExpireDt().compareTo(user2.getExpireDt());
			// 按过期日期升序排列
			if (flag > 0) {
				return 1;
			} else if (flag < 0) {
				return -1;
			} else {
				return 0;
			}
		}
	}

	// Parses worth with Integer.valueOf, so each worth must be an integer string. The operands are
	// swapped to give a descending sort.
	public class sortWorth implements Comparator<Ticket> {
		@Override
		public int compare(Ticket user1, Ticket user2) {
			int flag = Integer.valueOf(user2.getWorth()).compareTo(
					Integer.valueOf(user1.getWorth()));

			// 按面值降序排列
			if (flag > 0) {
				return 1;
			} else if (flag < 0) {
				return -1;
			} else {
				return 0;
			}
		}
	}

	@Override
	protected void onDestroy() {
		// Removing this activity from both lists keeps later bulk finish loops from reaching a
		// destroyed activity.
		MyApplication.listactivity.remove(this);
		MyApplication.listactivity2.remove(this);
		super.onDestroy();
	}
}
