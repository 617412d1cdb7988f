/*
 * Shows a list of self-pickup points fetched from the server and hands the one the user taps back
 * to the calling screen. onCreate runs initView, which reads the city and area ids from the launch
 * intent and binds the adapter to ailist, and then sends ConnUtil.geTakeInfo with tag 100 and a
 * main-looper handler. The handler parses the reply into ailist and refreshes the adapter. Tapping
 * a row puts its takeid, address (as takename), name and phone into a result intent with RESULT_OK
 * and closes the screen.
 */
package com.ralrarix.app;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.Toast;

import com.ralrarix.app.adapter.OrderOwnCarryDotAdapter;
import com.ralrarix.app.bean.OrderOwnCarryDot;
import com.ralrarix.app.dao.manage.MainManager;
import com.ralrarix.app.dao.manage.UserInfoManager;
import com.ralrarix.app.other.ProgressDialogs;
import com.ralrarix.app.util.ConnUtil;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class OrderOwnCarryDotListActivity extends TitleActivity {

	private Button back;
	private ListView listview;
	private OrderOwnCarryDotAdapter adapter;
	/**
	 * The adapter holds this same list object, and the handler clears and refills it in place.
	 * Assigning a new list here would leave the adapter showing the old rows.
	 */
	private ArrayList<OrderOwnCarryDot> ailist;
	private MessageHandler messageHandler;
	private int cityid;
	private int areaid;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.order_owncarrydot_list_acitvity);
		ailist = new ArrayList<OrderOwnCarryDot>();
		// The handler is bound to the main looper, so handleMessage runs on the UI thread, where
		// the toasts and adapter updates must happen.
		Looper looper = Looper.getMainLooper();
		messageHandler = new MessageHandler(looper);
		// initView must run before the request below because it fills cityid and areaid, which the
		// request sends.
		initView();
		back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		ProgressDialogs.commonDialog(this);
		// The 100 passed here comes back as msg.arg2 and is the only tag the handler accepts.
		ConnUtil.geTakeInfo(UserInfoManager.getInstance(OrderOwnCarryDotListActivity.this).getUserid(),
				MainManager.getInstance(OrderOwnCarryDotListActivity.this).getPushindex(),
				UserInfoManager.getInstance(OrderOwnCarryDotListActivity.this).getUserCode(), cityid, areaid, 100,
				messageHandler);
	}

	public void initView() {
		// If an extra is missing it defaults to 0, and that 0 is sent to the server unchanged.
		cityid=getIntent().getIntExtra("cityid", 0);
		areaid=getIntent().getIntExtra("areaid", 0);
		back = (Button) findViewById(R.id.back_button_positioning);
		listview = (ListView) findViewById(R.id.list_title_tv_left);
		adapter = new OrderOwnCarryDotAdapter(this, ailist);
		listview.setAdapter(adapter);
		listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				OrderOwnCarryDot own = (OrderOwnCarryDot) parent.getItemAtPosition(position);
				Intent intent=new Intent();
				intent.putExtra("takeid", own.getTakeid());
				intent.putExtra("takename", own.getAddress());
				intent.putExtra("name", own.getName());
				intent.putExtra("phone", own.getPhone());
				OrderOwnCarryDotListActivity.this.setResult(RESULT_OK, intent);
				finish();
			}
		});
	}

	class MessageHandler extends Handler {
		public MessageHandler(Looper looper) {
			super(looper);
		}

		@Override
		public void handleMessage(Message msg) {
			// Messages with any other tag are ignored. For a tagged reply, the progress dialog is
			// closed whether the call succeeded or failed.
			if (msg.arg2 == 100) {
				if (ProgressDialogs.isShowings()) {
					ProgressDialogs.clones();
				}
				// An arg1 of 1 means obj holds the response body. Any other value treats obj as a
				// String message and shows it in a toast.
				if (msg.arg1 == 1) {
					try {
						JSONObject jsonObject = new JSONObject(msg.obj.toString());
						// A nonzero status means the data is present. A status of 0 shows a
						// no-data toast and leaves the current rows as they are.
						if (jsonObject.getInt("status") != 0) {
							JSONArray takeInfo=jsonObject.getJSONObject("data").getJSONArray("takeInfo");
							// The list is cleared only after takeInfo was read, so a reply missing
							// that key leaves the old rows in place. Clearing before the loop
							// keeps repeated replies from adding duplicate rows.
							ailist.clear();
							for(int i=0;i<takeInfo.length();i++){
								JSONObject jsonobj=takeInfo.optJSONObject(i);
								OrderOwnCarryDot order=new OrderOwnCarryDot();
								// The opt getters return an empty string or 0 for a missing key,
								// so an incomplete entry still becomes a row.
								order.setTakeid(jsonobj.optString("takeid"));
								order.setDefaults(jsonobj.optInt("default"));
								order.setName(jsonobj.optString("name"));
								order.setAddress(jsonobj.optString("address"));
								order.setPhone(jsonobj.optString("phone"));
								order.setSmallpic(jsonobj.optString("smallpic"));
								order.setBigpic(jsonobj.optString("bigpic"));
								ailist.add(order);
							}
							adapter.notifyDataSetChanged();
						} else {
							Toast.makeText(OrderOwnCarryDotListActivity.this, R.string.no_data, Toast.LENGTH_SHORT)
									.show();
						}
					} catch (JSONException e) {
						e.printStackTrace();
						Toast.makeText(OrderOwnCarryDotListActivity.this, "数据格式错误", Toast.LENGTH_SHORT).show();
					}
				} else {
					String msgs = (String) msg.obj;
					Toast.makeText(OrderOwnCarryDotListActivity.this, msgs, Toast.LENGTH_SHORT).show();
				}
			}
		}
	}

}
