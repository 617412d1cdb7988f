/*
 * Lets the user pick a payment channel for one order, starts that channel, and routes every
 * outcome to PayTransferActivity. onCreate reads orderid, price and states from the intent,
 * creates the WeChat API and checks whether it is supported, and wires the four payment rows and
 * the buttons to selistener. Picking a row sets paytype. Confirm sends ConnUtil.getOrderPayInfo
 * tagged 100 to messageHandler, which stores sendRed, shareh5 and remitIdentifyCode and calls
 * setpay. Alipay results arrive in mHandler, UnionPay results in onActivityResult, and the WeChat
 * and remittance branches leave at once. Each path ends in initActivity.
 */
package com.ralrarix.app;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alipay.sdk.app.PayTask;
import com.ralrarix.app.dao.manage.MainManager;
import com.ralrarix.app.dao.manage.UserInfoManager;
import com.ralrarix.app.other.ProgressDialogs;
import com.ralrarix.app.pay.Result;
import com.ralrarix.app.pay.Rsa;
import com.ralrarix.app.util.ConnUtil;
import com.ralrarix.app.util.Const;
import com.ralrarix.app.util.StringUtil;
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
import java.net.URLEncoder;

import org.json.JSONException;
import org.json.JSONObject;

public class PayMoneyDialogActivity extends Activity implements IWXAPIEventHandler {
	private Button confirm;
	private Button cancel;
	private TextView orderid_text;
	private TextView price_text;

	private MessageHandler messageHandler;
	private String orderid;
	private String price;
	private String shareh5;
	private int sendRed;
	/**
	 * This starts as an empty string rather than null, so initActivity passes a string even before
	 * the server has replied.
	 */
	private String remitIdentifyCode = "";
	/**
	 * paymentlist and select are parallel arrays. Entry i of one pairs with entry i of the other,
	 * and slot 3 holds the paymentlist5/select5 views.
	 */
	private LinearLayout[] paymentlist;
	private ImageView[] select;

	/**
	 * -1 means no channel has been picked, and confirm refuses to send a request. selistener sets
	 * 1, 2, 3 or 5, which setpay maps to Alipay, WeChat, UnionPay and remittance.
	 */
	private int paytype = -1;
	/**
	 * A value of 1 makes the success paths refresh MyApplication.orderActivity before leaving, and
	 * makes a WeChat pick set Const.isDetail.
	 */
	private int states;
	private boolean isPaySupported;
	private IWXAPI api;

	private TextView copy_button;
	private TextView text_title_1, text_title_2, text_title_3;
	private TextView text_memo_1, text_memo_2, text_memo_3;
	private LinearLayout wayinpay_layout;

	PayReq req;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.pay_layout);
		Looper looper = Looper.getMainLooper();
		messageHandler = new MessageHandler(looper);
		orderid = this.getIntent().getStringExtra("orderid");
		price = this.getIntent().getStringExtra("price");
		states = this.getIntent().getIntExtra("states", 0);
		api = WXAPIFactory.createWXAPI(this, MyApplication.wxappId);
		// The supported API level is compared with a fixed minimum. The result decides whether the
		// WeChat row can be selected.
		isPaySupported = api.getWXAppSupportAPI() >= 0x22000001;
		confirm = (Button) findViewById(R.id.button_confirm);
		cancel = (Button) findViewById(R.id.button_cancel);
		orderid_text = (TextView) findViewById(R.id.orderid);
		price_text = (TextView) findViewById(R.id.price_text);
		wayinpay_layout = (LinearLayout) findViewById(R.id.wayinpay_layout);

		copy_button = (TextView) findViewById(R.id.copy_button);
		text_title_1 = (TextView) findViewById(R.id.text_title_1);
		text_memo_1 = (TextView) findViewById(R.id.text_memo_1);
		text_title_2 = (TextView) findViewById(R.id.text_title_2);
		text_memo_2 = (TextView) findViewById(R.id.text_memo_2);
		text_title_3 = (TextView) findViewById(R.id.text_title_3);
		text_memo_3 = (TextView) findViewById(R.id.text_memo_3);

		paymentlist = new LinearLayout[4];
		select = new ImageView[4];
		paymentlist[0] = (LinearLayout) findViewById(R.id.paymentlist0);
		paymentlist[1] = (LinearLayout) findViewById(R.id.paymentlist1);
		paymentlist[2] = (LinearLayout) findViewById(R.id.paymentlist2);
		paymentlist[3] = (LinearLayout) findViewById(R.id.paymentlist5);
		select[0] = (ImageView) findViewById(R.id.select0);
		select[1] = (ImageView) findViewById(R.id.select1);
		select[2] = (ImageView) findViewById(R.id.select2);
		select[3] = (ImageView) findViewById(R.id.select5);
		paymentlist[0].setOnClickListener(new selistener());
		paymentlist[1].setOnClickListener(new selistener());
		paymentlist[2].setOnClickListener(new selistener());
		paymentlist[3].setOnClickListener(new selistener());
		req = new PayReq();
		// The WeChat API passes the launch intent to this activity's onReq and onResp, both of
		// which are empty.
		api.handleIntent(getIntent(), PayMoneyDialogActivity.this);
		orderid_text.setText("订单编号：" + orderid);
		price_text.setText("￥" + price);
		confirm.setOnClickListener(new selistener());
		cancel.setOnClickListener(new selistener());
		copy_button.setOnClickListener(new selistener());

	}

	/**
	 * Matches rows by view id and also enables confirm. For example, passing R.id.paymentlist2
	 * marks select[2] as selected and resets the other three images.
	 */
	public void setSelectPay(int id) {
		confirm.setEnabled(true);
		for (int i = 0; i < paymentlist.length; i++) {
			if (paymentlist[i].getId() == id) {
				select[i].setImageResource(R.drawable.pay_select);
			} else {
				select[i].setImageResource(R.drawable.chose_trip_function_not_select);
			}
		}
	}

	/**
	 * Called only from messageHandler after the server reports data status 1, and it acts on
	 * paytype. Any value other than 1, 2, 3 or 5 does nothing.
	 */
	public void setpay(JSONObject dataJson) {
		if (paytype == 1) {
			MobclickAgent.onEvent(PayMoneyDialogActivity.this, "pay_channel3");
			String info = StringUtil.getOrderInfo(orderid, orderid + "  速配订单", price);
			String sign = Rsa.sign(info);
			// If Rsa.sign returns null, a failure toast is shown and no payment is started.
			if (sign == null) {
				Toast.makeText(PayMoneyDialogActivity.this, "支付失败", Toast.LENGTH_LONG).show();
				return;
			}
			try {
				/**
				 * 仅需对sign 做URL编码
				 */
				sign = URLEncoder.encode(sign, "UTF-8");
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();

			}
			/**
			 * 完整的符合支付宝参数规范的订单信息
			 */
			final String payInfo = info + "&sign=\"" + sign + "\"&" + getSignType();

			// PayTask.pay blocks until the payment finishes, so it runs on a new thread. Its
			// result is posted to mHandler with what=1 so it is handled on the UI thread.
			Runnable payRunnable = new Runnable() {
				@Override
				public void run() {
					// 构造PayTask 对象
					PayTask alipay = new PayTask(PayMoneyDialogActivity.this);
					// 调用支付接口，获取支付结果
					String result = alipay.pay(payInfo);

					Message msg = new Message();
					msg.what = 1;
					msg.obj = result;
					mHandler.sendMessage(msg);

				}
			};

			// 异步调用支付
			Thread payThread = new Thread(payRunnable);
			payThread.start();
		} else if (paytype == 2) {
			// These values are copied into static fields on MyApplication, where they outlive this
			// activity, which finishes right after the request below is sent.
			MyApplication.orderid = orderid;
			MyApplication.remitIdentifyCode = remitIdentifyCode;
			MyApplication.sendRed = sendRed;
			MyApplication.shareh5 = shareh5;
			MyApplication.payMoneyActivity = this;
			try {
				MobclickAgent.onEvent(PayMoneyDialogActivity.this, "pay_channel2");
				req.appId = MyApplication.wxappId;
				req.partnerId = "YOUR_WX_PARTNER_ID";
				// getString throws if prepay_id, nonceStr, timeStamp or sign is missing. The catch
				// below then shows a failure toast and keeps this screen open.
				req.prepayId = dataJson.getString("prepay_id");
				req.packageValue = "Sign=WXPay";
				req.nonceStr = dataJson.getString("nonceStr");
				req.timeStamp = dataJson.getString("timeStamp");
				req.sign = dataJson.getString("sign");
				api.registerApp(MyApplication.wxappId);
				api.sendReq(req);

				// Both branches open the transfer screen with state 3 as soon as the request is
				// sent, without waiting for the WeChat result. Only states 1 also refreshes the
				// order screen.
				if (states == 1) {
					if (MyApplication.orderActivity != null) {
						MyApplication.orderActivity.refreshData();
					}
					initActivity(3);
				} else {
					initActivity(3);
				}
			} catch (JSONException e) {
				e.printStackTrace();
				Toast.makeText(PayMoneyDialogActivity.this, "支付失败", Toast.LENGTH_SHORT).show();
			}
		} else if (paytype == 3) {
			MobclickAgent.onEvent(PayMoneyDialogActivity.this, "pay_channel3");
			try {
				// The transaction number tn comes from the server reply, and the payment mode is
				// "00". The outcome returns through onActivityResult.
				UPPayAssistEx.startPayByJAR(PayMoneyDialogActivity.this, PayActivity.class, null, null,
						dataJson.getString("tn"), "00");
			} catch (JSONException e) {
				e.printStackTrace();
				Toast.makeText(PayMoneyDialogActivity.this, "支付失败", Toast.LENGTH_SHORT).show();
			}
		} else if (paytype == 5) {// 汇款
			// Remittance calls no payment SDK. It opens the transfer screen with state 2 and then
			// finishes every activity in both MyApplication lists.
			initActivity(2);
			for (int i = 0; i < MyApplication.listactivity2.size(); i++) {
				MyApplication.listactivity2.get(i).finish();
			}

			for (int i = 0; i < MyApplication.listactivity.size(); i++) {
				MyApplication.listactivity.get(i).finish();
			}
		}
	}

	@Override
	public void onReq(BaseReq arg0) {

	}

	@Override
	public void onResp(BaseResp arg0) {

	}

	private final String mMode = "00";

	/**
	 * get the sign type we use. 获取签名方式
	 */
	private String getSignType() {
		return "sign_type=\"RSA\"";
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// A null data intent returns before anything else. Otherwise both activity lists are
		// finished before pay_result is even read.
		if (data == null) {
			return;
		}
		for (int i = 0; i < MyApplication.listactivity2.size(); i++) {
			MyApplication.listactivity2.get(i).finish();
		}

		for (int i = 0; i < MyApplication.listactivity.size(); i++) {
			MyApplication.listactivity.get(i).finish();
		}

		String str = data.getExtras().getString("pay_result");
		// A success result leads to state 2. A fail or cancel result leads to state 1 with a
		// cancel_pay event and a toast. Any other string does nothing more.
		if (str.equalsIgnoreCase("success")) {
			if (states == 1) {
				if (MyApplication.orderActivity != null) {
					MyApplication.orderActivity.refreshData();
				}
				initActivity(2);
			} else {
				initActivity(2);
			}
			Toast.makeText(this, "支付成功", Toast.LENGTH_SHORT).show();
		} else if (str.equalsIgnoreCase("fail")) {
			initActivity(1);
			MobclickAgent.onEvent(PayMoneyDialogActivity.this, "cancel_pay");
			Toast.makeText(this, "支付失败", Toast.LENGTH_SHORT).show();
			// 支付失败！
		} else if (str.equalsIgnoreCase("cancel")) {
			// 用户取消了支付
			initActivity(1);
			MobclickAgent.onEvent(PayMoneyDialogActivity.this, "cancel_pay");
			Toast.makeText(this, "支付失败", Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * The state codes used here are 1 after a failure or cancel, 2 after a success or a
	 * remittance, and 3 after a WeChat request. finish() removes the chooser so the back button
	 * does not return to it.
	 */
	public void initActivity(int state) {

		Intent intent = new Intent(PayMoneyDialogActivity.this, PayTransferActivity.class);
		intent.putExtra("state", state);
		intent.putExtra("orderid", orderid);
		intent.putExtra("remitIdentifyCode", remitIdentifyCode);
		intent.putExtra("sendRed", sendRed);
		intent.putExtra("shareh5", shareh5);
		intent.putExtra("orderdetil_state", states);
		startActivity(intent);
		finish();
	}

	/**
	 * The no-argument Handler binds to the looper of the thread that creates it, which is the main
	 * thread because this field is set while the activity is constructed.
	 */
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
				// Result parses the raw Alipay string and exposes resultStatus, which decides the
				// branch below.
				String resultStatus = resultObj.resultStatus;
				// resultStatus 为“9000”则代表支付成功
				if (TextUtils.equals(resultStatus, "9000")) {
					if (states == 1) {
						if (MyApplication.orderActivity != null) {
							MyApplication.orderActivity.refreshData();
						}
						initActivity(2);
					} else {
						initActivity(2);
					}
				} else {
					// A status of 8000 opens state 1 with no event or toast. Any other status
					// except 9000 opens state 1, logs cancel_pay and shows a failure toast.
					if (TextUtils.equals(resultStatus, "8000")) {
						initActivity(1);
					} else {
						// 其他值判断为支付失败
						initActivity(1);
						MobclickAgent.onEvent(PayMoneyDialogActivity.this, "cancel_pay");
						Toast.makeText(PayMoneyDialogActivity.this, "支付失败", Toast.LENGTH_SHORT).show();
					}
				}
				break;
			}
			// A message with what=2 only logs cancel_pay and opens no screen.
			case 2: {
				MobclickAgent.onEvent(PayMoneyDialogActivity.this, "cancel_pay");
				break;
			}
			default:
				break;
			}
		};
	};

	/**
	 * Each view gets its own instance, and all of them share this switch on the clicked view's id.
	 * The payment rows change the confirm text, show or hide the remittance details, and set
	 * paytype.
	 */
	class selistener implements View.OnClickListener {

		@SuppressLint("NewApi")
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.paymentlist0:
				confirm.setText("立即付款");
				wayinpay_layout.setVisibility(View.GONE);
				setSelectPay(R.id.paymentlist0);
				paytype = 1;
				break;
			case R.id.paymentlist1:
				confirm.setText("立即付款");
				wayinpay_layout.setVisibility(View.GONE);
				// When WeChat is not supported, the row is not highlighted and paytype keeps its
				// previous value, so an earlier pick still applies to confirm.
				if (!isPaySupported) {
					Toast.makeText(PayMoneyDialogActivity.this, "请安装微信支付！", Toast.LENGTH_LONG).show();
				} else {
					if (states == 1) {
						Const.isDetail = true;
					}
					setSelectPay(R.id.paymentlist1);
					paytype = 2;
				}
				break;
			case R.id.paymentlist2:
				confirm.setText("立即付款");
				wayinpay_layout.setVisibility(View.GONE);
				setSelectPay(R.id.paymentlist2);
				paytype = 3;
				break;
			case R.id.paymentlist5:
				confirm.setText("提交订单");
				wayinpay_layout.setVisibility(View.VISIBLE);
				setSelectPay(R.id.paymentlist5);
				paytype = 5;
				break;
			case R.id.copy_button:
				ClipboardManager clip = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
				// Copies the three title/memo pairs of the remittance details as one line, with
				// each pair separated by a space.
				clip.setText(text_title_1.getText().toString() + text_memo_1.getText().toString() + " "
						+ text_title_2.getText().toString() + text_memo_2.getText().toString() + " "
						+ text_title_3.getText().toString() + text_memo_3.getText().toString());
				Toast.makeText(PayMoneyDialogActivity.this, "复制成功", Toast.LENGTH_LONG).show();
				break;
			case R.id.button_confirm:
				if (paytype == -1) {
					Toast.makeText(PayMoneyDialogActivity.this, "请选择支付方式!", Toast.LENGTH_LONG).show();
				} else {
					ProgressDialogs.commonDialog(PayMoneyDialogActivity.this);
					// The 100 passed here returns as msg.arg2 and is the tag messageHandler
					// checks. paytype is sent along so the server can return the matching fields.
					ConnUtil.getOrderPayInfo(
							UserInfoManager.getInstance(PayMoneyDialogActivity.this).getUserid(),
							MainManager.getInstance(PayMoneyDialogActivity.this).getPushindex(),
							UserInfoManager.getInstance(PayMoneyDialogActivity.this).getUserCode(), orderid, price, paytype, 100, messageHandler);
				}
				break;
			case R.id.button_cancel:
				PayMoneyDialogActivity.this.finish();
				break;
			default:
				break;
			}
		}

	}

	class MessageHandler extends Handler {
		public MessageHandler(Looper looper) {
			super(looper);
		}

		@Override
		public void handleMessage(Message msg) {
			// Same reply contract as the request above: arg2 100, then arg1 1 for a JSON body,
			// otherwise a String message.
			if (msg.arg2 == 100) {
				if (ProgressDialogs.isShowings()) {
					ProgressDialogs.clones();
				}
				if (msg.arg1 == 1) {
					try {
						JSONObject jsonObject = new JSONObject(msg.obj.toString());
						if (jsonObject.getInt("status") != 0) {
							JSONObject dataJson = jsonObject.optJSONObject("data");
							// Payment starts only when the outer status is nonzero and the inner
							// data status is 1. The three fields are stored before setpay so that
							// initActivity can forward them.
							if (dataJson.getInt("status") == 1) {
								sendRed = dataJson.optInt("sendRed");
								shareh5 = dataJson.optString("shareh5");
								remitIdentifyCode = dataJson.optString("remitIdentifyCode");
								setpay(dataJson);
							} else {
								Toast.makeText(PayMoneyDialogActivity.this, "请联系示例商城客服!", Toast.LENGTH_SHORT).show();
							}
						} else {
							Toast.makeText(PayMoneyDialogActivity.this, "支付调用失败!", Toast.LENGTH_SHORT).show();
						}

					} catch (JSONException e) {
						e.printStackTrace();
						Toast.makeText(PayMoneyDialogActivity.this, "数据格式错误", Toast.LENGTH_SHORT).show();
					}
				} else {
					String msgs = (String) msg.obj;
					Toast.makeText(PayMoneyDialogActivity.this, msgs, Toast.LENGTH_SHORT).show();
				}
			}
		}
	}
}
