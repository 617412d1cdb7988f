/*
 * Shows a result screen with four actions: back and home both close it, the check link opens
 * CowbigHelpActivity in its place, and the phone row logs an analytics event and then dials the
 * service number.
 */
package com.ralrarix.app;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.umeng.analytics.MobclickAgent;

public class DemandResultActivity extends TitleActivity {
	private ImageView back;
	private TextView phone, home, my_demand;
	private LinearLayout phone_layout;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_demand_result);
		initView();
		initListener();
	}

	public void initView() {
		back = (ImageView) findViewById(R.id.iv_demand_result_backButton);
		phone = (TextView) findViewById(R.id.tv_demand_result_phone);
		phone_layout = (LinearLayout) findViewById(R.id.tv_demand_result_phone_layout);
		home = (TextView) findViewById(R.id.tv_demand_result_home);
		my_demand = (TextView) findViewById(R.id.tv_demand_result_check);
	}

	private void initListener() {
		back.setOnClickListener(new onAllClickListener());
		home.setOnClickListener(new onAllClickListener());
		my_demand.setOnClickListener(new onAllClickListener());
		phone_layout.setOnClickListener(new onAllClickListener());
	}
	
	// 页面操作事件
	class onAllClickListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			Intent intent;
			switch (v.getId()) {
			case R.id.iv_demand_result_backButton:
				finish();
				break;
			// Home does nothing more than back; both just close this screen.
			case R.id.tv_demand_result_home:
				finish();
				break;
			case R.id.tv_demand_result_check:
				intent = new Intent(DemandResultActivity.this,
						CowbigHelpActivity.class);
				startActivity(intent);
				// Finishing after the start takes this screen off the back stack, so going back
				// from the help list skips it.
				finish();
				break;
			case R.id.tv_demand_result_phone_layout:
				MobclickAgent.onEvent(DemandResultActivity.this, "service_tel");
				intent = new Intent();
				// ACTION_CALL places the call at once with the number from prompt_service_phone,
				// without opening the dialer first.
				intent.setAction(Intent.ACTION_CALL);
				intent.setData(Uri.parse("tel:" + getResources().getString(R.string.prompt_service_phone)));
				startActivity(intent);
				break;
			default:
				break;
			}
		}
	}
}
