/*
 * Shows one message in detail. It reads the message id, time and numeric type from intent extras,
 * fills in the type label and time, then requests the message body. MessageHandler puts the
 * returned detail text in the content view, or shows the network layout on failure.
 */
package com.ralrarix.app;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ralrarix.app.dao.manage.MainManager;
import com.ralrarix.app.dao.manage.UserInfoManager;
import com.ralrarix.app.util.ConnUtil;
import com.ralrarix.app.util.StringUtil;

import org.json.JSONException;
import org.json.JSONObject;

/*
 * 消息详情页面
 */
public class MessageSystemDetilActivity extends FragmentActivity {
	private ImageView back;
	private LinearLayout settingn_network_layout, msg_layout;// 网络加载
	private LinearLayout loading_layout;// 加载页
	private TextView memo, type_text, time_text;// 内容、类型、时间
	private MessageHandler messageHandler;

	private String msgid;// 消息id
	private String time;// 时间
	/**
	 * This holds the intent's type code; codes 1 to 6 pick one of the six labels.
	 */
	private int state;// 消息类型

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ConnUtil.settitlebg(MessageSystemDetilActivity.this);
		setContentView(R.layout.activity_message_system_detil);
		Looper looper = Looper.getMainLooper();
		messageHandler = new MessageHandler(looper);
		initView();
	}

	public void initView() {
		msgid = getIntent().getStringExtra("msgid");
		time = getIntent().getStringExtra("time");
		// Integer.valueOf throws NumberFormatException if the "state" extra is missing or not a
		// number, which ends onCreate.
		state = Integer
				.valueOf(getIntent().getStringExtra("state")).intValue();

		back = (ImageView) this.findViewById(R.id.title_back);
		memo = (TextView) this.findViewById(R.id.detil_txt);
		type_text = (TextView) this.findViewById(R.id.type_text);
		time_text = (TextView) this.findViewById(R.id.time);
		msg_layout = (LinearLayout) findViewById(R.id.msg_layout);
		loading_layout = (LinearLayout) this.findViewById(R.id.loading_layout);
		settingn_network_layout = (LinearLayout) this
				.findViewById(R.id.settingn_network_layout);
		// Any code outside 1 to 6 leaves type_text with its layout default.
		if (state == 1) {
			type_text.setText("促销");
		} else if (state == 2) {
			type_text.setText("牛大");
		} else if (state == 3) {
			type_text.setText("交易");
		} else if (state == 4) {
			type_text.setText("牛栏");
		} else if (state == 5) {
			type_text.setText("物流");
		} else if (state == 6) {
			type_text.setText("系统");
		}
		time_text.setText(StringUtil.setDivideTime(time));
		back.setOnClickListener(new onAllClickListener());
		// The content stays hidden and the loading view stays visible until the handler gets a
		// reply tagged 100.
		msg_layout.setVisibility(View.GONE);
		loading_layout.setVisibility(View.VISIBLE);
		ConnUtil.getMsgDetail(UserInfoManager.getInstance(
				MessageSystemDetilActivity.this).getUserid(), MainManager
				.getInstance(MessageSystemDetilActivity.this).getPushindex(),
				UserInfoManager.getInstance(MessageSystemDetilActivity.this)
						.getUserCode(), msgid, messageHandler, 100);
	}

	class onAllClickListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.title_back:
				MessageSystemDetilActivity.this.finish();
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

		public void handleMessage(Message msg) {
			// The loading view is hidden for every tagged reply. Content is shown only when both
			// arg1 and status equal 1.
			if (msg.arg2 == 100) {
				loading_layout.setVisibility(View.GONE);
				if (msg.arg1 == 1) {
					try {
						JSONObject jsonObject = new JSONObject(
								msg.obj.toString());
						// getInt throws when "status" is missing or not numeric, unlike optInt.
						// That case goes to the catch block, which shows the network layout
						// without a toast.
						int status = jsonObject.getInt("status");
						if (status == 1) {
							msg_layout.setVisibility(View.VISIBLE);
							JSONObject json = jsonObject.getJSONObject("data");
							memo.setText(json.getString("detail"));
						} else {
							settingn_network_layout.setVisibility(View.VISIBLE);
							Toast.makeText(MessageSystemDetilActivity.this,
									R.string.connerror, Toast.LENGTH_LONG).show();
						}
					} catch (JSONException e) {
						// A missing "data" or "detail" key also lands here after msg_layout was
						// made visible, so the content area can show alongside the network layout.
						e.printStackTrace();
						settingn_network_layout.setVisibility(View.VISIBLE);
					}

				} else {
					settingn_network_layout.setVisibility(View.VISIBLE);
					Toast.makeText(MessageSystemDetilActivity.this,
							R.string.connerror, Toast.LENGTH_LONG).show();
				}
			}
		};
	}
}
