/*
 * Shows the result of an order payment. Intent states 1 and 3 count as failure and any other state
 * as success. On failure, onResume schedules runn to reopen OrderActivity after five seconds, and
 * onPause cancels it. Either button sets time to 1 so that a pending runn does nothing. setsendred
 * shows the remittance code section and, for a successful order with sendRed set, a red-packet
 * dialog that leads to a share dialog. onDestroy clears the order fields kept on MyApplication.
 */
package com.ralrarix.app;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ralrarix.app.util.Const;
import com.ralrarix.app.view.SendRedDialog;
import com.ralrarix.app.view.WxShareDialog;
import com.umeng.analytics.MobclickAgent;

public class PayTransferActivity extends TitleActivity {
	private ImageView imageview;
	private TextView title;
	private TextView memo;
	private TextView lock_order;
	private TextView go_autoparts;
	private int state = 3;
	private String orderid;
	private Handler handler;
	private String remitIdentifyCode;
	private int sendRed;
	private String shareh5;
	private LinearLayout linear_1;
	private TextView udid_text;
	private TextView textr_2;
	private ImageView image_to;
	private int orderdetil_state;
	private int time = 0;
	/**
	 * Reopens the order list with type 1 for states 1 and 3, or type 2 otherwise. It first
	 * finishes any OrderActivity kept in MyApplication.orderActivity, so only one remains.
	 */
	Runnable runn = new Runnable() {

		@Override
		public void run() {
			if (time == 0) {
				if (MyApplication.orderActivity != null) {
					MyApplication.orderActivity.finish();
					MyApplication.orderActivity = null;
				}
				Intent intent;
				if(state == 1 || state == 3){
					intent = new Intent(PayTransferActivity.this,
							OrderActivity.class);
					intent.putExtra("type", 1);
					startActivity(intent);
					finish();
				}else{
					intent = new Intent(PayTransferActivity.this,
							OrderActivity.class);
					intent.putExtra("type", 2);
					startActivity(intent);
					finish();
				}
				
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.pay_transfer);
		imageview = (ImageView) findViewById(R.id.image);
		title = (TextView) findViewById(R.id.title);
		memo = (TextView) findViewById(R.id.memo);
		lock_order = (TextView) findViewById(R.id.lock_order);
		go_autoparts = (TextView) findViewById(R.id.go_autoparts);
		linear_1 = (LinearLayout) findViewById(R.id.red_number_linear);
		udid_text = (TextView) findViewById(R.id.udid);
		textr_2 = (TextView) findViewById(R.id.textr_2);
		image_to = (ImageView) findViewById(R.id.image_to_red);

		orderid = getIntent().getStringExtra("orderid");
		// A missing "state" extra reads as 0, which is handled as success; this replaces the
		// field's starting value of 3.
		state = getIntent().getIntExtra("state", 0);
		sendRed = getIntent().getIntExtra("sendRed", 0);
		shareh5 = getIntent().getStringExtra("shareh5");
		remitIdentifyCode = getIntent().getStringExtra("remitIdentifyCode");
		orderdetil_state = getIntent().getIntExtra("orderdetil_state", 0);
		setsendred();
		handler = new Handler();
		if (state == 1 || state == 3) {
			imageview.setImageResource(R.drawable.icon_faile);
			// For state 3, the icon and text stay hidden for two seconds and then show the failure
			// message. The five-second redirect, posted from onResume, is counted separately.
			if(state == 3){
				imageview.setVisibility(View.GONE);
				title.setText("");
				memo.setText("");
				new Handler().postDelayed(new Runnable() {
					
					@Override
					public void run() {
						imageview.setVisibility(View.VISIBLE);
						title.setText("支付失败!");
						memo.setText("五秒后自动跳转...");
					}
				}, 2000);
			}else{
				title.setText("支付失败!");
				memo.setText("五秒后自动跳转...");
			}
		} else {
			// On success, only the memo is set here; the icon and title keep their layout values.
			memo.setText("订单编号：" + orderid);
		}
		lock_order.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				time = 1;
				// When opened from order details with a paid order (state 2), the existing order
				// list refreshes its details and the details screen closes, and no new activity
				// starts. Every other path opens OrderActivity with type 2 for state 2 and type 1
				// for anything else.
				if(orderdetil_state == 1){
					if(state == 2){
						MyApplication.orderActivity.refreshDetilsData();
						MyApplication.mOrderDetilsActivity.finish();
					}
				}else{
					if (MyApplication.orderActivity != null) {
						MyApplication.orderActivity.finish();
						MyApplication.orderActivity = null;
					}
					Intent intent;
					intent = new Intent(PayTransferActivity.this,
							OrderActivity.class);
					if(state == 1 || state == 3){
						intent.putExtra("type", 1);
					}else{
						if(state == 2){
							intent.putExtra("type", 2);
						}else{
							intent.putExtra("type", 1);
						}
					}
					startActivity(intent);
				}
				finish();
			}
		});

		go_autoparts.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				time = 1;
				if (MyApplication.orderActivity != null) {
					MyApplication.orderActivity.finish();
					MyApplication.orderActivity = null;
				}
				HomeTabHostAcitivity.getInstance().getTabHost()
						.setCurrentTab(0);
				finish();
			}
		});
	}

	@Override
	protected void onNewIntent(Intent intent) {
		orderid = intent.getStringExtra("orderid");
		state = intent.getIntExtra("state", 0);
		
		if (state == 1 || state == 3) {
			imageview.setImageResource(R.drawable.icon_faile);
			title.setText("支付失败!");
			memo.setText("五秒后自动跳转...");
		} else {
			imageview.setImageResource(R.drawable.ic_order);
			title.setText("订单提交成功!");
			memo.setText("订单编号：" + orderid);
		}
		sendRed = intent.getIntExtra("sendRed", 0);
		shareh5 = intent.getStringExtra("shareh5");
		remitIdentifyCode = intent.getStringExtra("remitIdentifyCode");
		setsendred();
		super.onNewIntent(intent);
	}

	public void setsendred() {
		// A null or empty remittance code hides all three remittance views.
		if (remitIdentifyCode != null && !remitIdentifyCode.equals("")) {
			linear_1.setVisibility(View.VISIBLE);
			textr_2.setVisibility(View.VISIBLE);
			image_to.setVisibility(View.VISIBLE);
			udid_text.setText(remitIdentifyCode);
		} else {
			linear_1.setVisibility(View.GONE);
			textr_2.setVisibility(View.GONE);
			image_to.setVisibility(View.GONE);
		}
		if ((state == 0 || state == 2) && sendRed == 1) {
			SendRedDialog sendred = new SendRedDialog(PayTransferActivity.this) {
				@Override
				public void DoConfirm() {
					super.DoConfirm();
					// The share dialog receives shareh5 by setting shareh5s before its own
					// initView runs. An empty link shows a toast instead.
					if (!(shareh5.equals(""))) {
						WxShareDialog wxdialog = new WxShareDialog(
								PayTransferActivity.this) {
							public void initView() {
								shareh5s = shareh5;
								super.initView();
							}
						};
						wxdialog.show();
					} else {
						Toast.makeText(PayTransferActivity.this, "请联系客服！", Toast.LENGTH_LONG)
								.show();
					}
				}
			};
			sendred.show();
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
		if (state == 1 || state == 3) {
			// Each resume posts a fresh five-second delay. onPause removes it, so leaving the
			// screen restarts the countdown when the user returns.
			handler.postDelayed(runn, 5000);
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		handler.removeCallbacks(runn);
		MobclickAgent.onPause(this);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Resets the order values shared through MyApplication and Const when this screen is
		// destroyed.
		Const.isDetail = false;
		MyApplication.orderid = "";
		MyApplication.remitIdentifyCode = "";
		MyApplication.sendRed = 0;
		MyApplication.shareh5 = "";
	}
}
