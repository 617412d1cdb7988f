/*
 * Shows an after-sales screen where back closes it, and the return control opens
 * SalereturnActivity, forwarding the orderid, id, count and price extras this screen received,
 * then closes it.
 */
package com.ralrarix.app;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

/**
 * 申请售后页面
 * 
 */
public class ServerActivity extends TitleActivity implements
		android.view.View.OnClickListener {
	private ImageView back;// 返回按钮
	private LinearLayout sales_return;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_server);
		initView();
	}

	/**
	 * 初始化控件
	 * */
	private void initView() {
		back = (ImageView) findViewById(R.id.back);
		sales_return = (LinearLayout) findViewById(R.id.sales_return);
		back.setOnClickListener(this);
		sales_return.setOnClickListener(this);
	}

	/**
	 * 控件点击事件
	 * */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back:// 点击返回事件
			finish();
			break;
		case R.id.sales_return:// 点击退货
			Intent intent = new Intent(ServerActivity.this,
					SalereturnActivity.class);
			intent.putExtra("orderid", getIntent().getStringExtra("orderid"));
			intent.putExtra("id", getIntent().getStringExtra("id"));
			// count falls back to 0 when the caller did not supply it.
			intent.putExtra("count", getIntent().getIntExtra("count", 0));
			intent.putExtra("price", getIntent().getStringExtra("price"));
			startActivity(intent);
			finish();
			break;
		default:
			break;
		}
	}
}
