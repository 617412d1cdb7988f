/*
 * Shows the user's orders as four ViewPager pages: pending payment, awaiting receipt, completed
 * and returns. Tapping a header layout or swiping moves an UnderlinePageIndicator, which relays
 * page changes to the listener set up in initView. When page 1 is selected and isFlag has been set
 * from outside, a popup opens under the awaiting-receipt header and a delayed runnable closes it.
 * The activity stores itself in MyApplication on create. On destroy it clears that field and the
 * order fragment and order detail fields.
 */
package com.ralrarix.app;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.ralrarix.app.adapter.OrderListFragmentAdapter;
import com.ralrarix.app.view.UnderlinePageIndicator;

/**
 * 我的订单
 * 
 *
 */
public class MyOrderActivity extends FragmentActivity {


	private ImageView mBack;

	// 待付款
	private LinearLayout obligation_layout;

	public void setShow(boolean isShow) {
		this.isShow = isShow;
	}

	// 待收货
	private LinearLayout due_in_layout;
	// 退货
	private LinearLayout sales_return_layout;
	// 已完成
	private LinearLayout complete_layout;
	private boolean isShow;
	// 提示弹窗
	private PopupWindow pw;
	private boolean isFlag;

	/**
	 * Outside code sets this flag. It decides whether selecting page 1 shows the stocking popup.
	 */
	public void setFlag(boolean isFlag) {
		this.isFlag = isFlag;
	}

	/**
	 * Bound to the thread that creates the activity. It only posts the delayed popup-closing
	 * runnable.
	 */
	final Handler handler = new Handler();
	// 延时关闭提示弹窗
	Runnable runnable = new Runnable() {
		@Override
		public void run() {
			// onPageSelected drops the earlier post before posting again, so this runs only for the
			// latest popup, two seconds after it opened.
			handler.removeCallbacks(this);
			if (pw != null && pw.isShowing() && this != null) {
				pw.dismiss();
			}
		}
	};
	// 上面ViewPage
	private ViewPager mPager;
	// ViewPage适配器
	private OrderListFragmentAdapter mAdapter;
	// 指示器
	private UnderlinePageIndicator indicator;
	// 传过来对应的状态用于将碎片直接到哪一项
	private int state;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_my_order);
		// Publishes this instance so other code can reach the order screen through MyApplication.
		MyApplication.mMyOrderActivity = this;
		initView();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}




	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The four fragment fields and the detail activity field are cleared unconditionally. That
		// assumes they belong to this screen's pager.
		MyApplication.mOrderListFragments1 = null;
		MyApplication.mOrderListFragments2 = null;
		MyApplication.mOrderListFragments3 = null;
		MyApplication.mOrderListFragments4 = null;
		MyApplication.mOrderDetilsActivity=null;
		// The field is cleared only if it still points here, so an instance created later keeps
		// its registration.
		if (MyApplication.mMyOrderActivity == this) {
			MyApplication.mMyOrderActivity = null;
		}
		pw = null;
	}

	public void initView() {
		mBack = (ImageView) findViewById(R.id.back);
		obligation_layout = (LinearLayout) findViewById(R.id.obligation_layout);
		due_in_layout = (LinearLayout) findViewById(R.id.due_in_layout);
		complete_layout = (LinearLayout) findViewById(R.id.complete_layout);
		sales_return_layout = (LinearLayout) findViewById(R.id.sales_return_layout);
		// Defaults to 0, which leaves the pager on page 0.
		state = getIntent().getIntExtra("state", 0);
		mAdapter = new OrderListFragmentAdapter(getSupportFragmentManager());
		mPager = (ViewPager) findViewById(R.id.pager);
		mPager.setAdapter(mAdapter);
		indicator = (UnderlinePageIndicator) findViewById(R.id.indicator);
		// The indicator is attached to the pager before its listener is set. Page changes then
		// reach the listener through the indicator, not through the pager directly.
		indicator.setViewPager(mPager);
		indicator.setFades(false);
		indicator.setSelectedColor(getResources().getColor(
				R.color.textcolorred));
		indicator.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageSelected(int arg0) {
				// Any popup left from an earlier page is closed before a new page may open
				// another.
				if (pw != null && pw.isShowing() && this != null) {
					pw.dismiss();
				}
				// Message 2 selects the stocking text, and the popup is anchored under the
				// awaiting-receipt header.
				if (arg0 == 1 && isFlag) {
					showPopUp(due_in_layout, 2);
					handler.removeCallbacks(runnable);
					handler.postDelayed(runnable, 2000);
				}
			}

			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {
			}

			@Override
			public void onPageScrollStateChanged(int arg0) {
			}
		});

		mBack.setOnClickListener(new onAllClickListener());
		obligation_layout.setOnClickListener(new onAllClickListener());
		due_in_layout.setOnClickListener(new onAllClickListener());
		complete_layout.setOnClickListener(new onAllClickListener());
		sales_return_layout.setOnClickListener(new onAllClickListener());
		// Maps the incoming state to a page index, one lower: state 2 opens page 1 and state 4
		// opens page 3. Any other state stays on page 0.
		switch (state) {
		case 2:
			indicator.setCurrentItem(1);
			break;
		case 3:
			indicator.setCurrentItem(2);
			break;
		case 4:
			indicator.setCurrentItem(3);
			break;
		}
		// The state is used only once, during setup.
		state = -1;
	}

	/**
	 * msg 1 selects the payment-deadline text and msg 2 the stocking text. Any other value keeps
	 * the layout's default text. Each call replaces pw with a new window.
	 */
	private void showPopUp(View v, int msg) {
		ViewGroup vg = (ViewGroup) LayoutInflater.from(this).inflate(
				R.layout.popwindow_layout, null);
		TextView text = (TextView) vg.findViewById(R.id.pop_text);
		TextView del = (TextView) vg.findViewById(R.id.pop_btn);
		if (msg == 1) {
			text.setText("亲，请在30分钟内付完款，否则订单自动取消");
		} else if (msg == 2) {
			text.setText("牛大正在为您加急备货中......");
		}
		pw = new PopupWindow();
		pw.setContentView(vg);
		pw.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
		pw.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
		pw.setFocusable(true);
		pw.setOutsideTouchable(true);
		// Without a background drawable, the outside-touch setting would not dismiss the window on
		// older platform versions.
		pw.setBackgroundDrawable(new BitmapDrawable());
		pw.showAsDropDown(v);
		del.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				pw.dismiss();
			}
		});
	}

	/**
	 * Maps each header to its page: pending payment 0, awaiting receipt 1, completed 2 and returns
	 * 3. The back arrow finishes the activity. Each view gets its own instance, but they share the
	 * same switch.
	 */
	class onAllClickListener implements View.OnClickListener {
		@Override
		public void onClick(View view) {
			switch (view.getId()) {
			case R.id.back:
				finish();
				break;
			case R.id.obligation_layout:
				indicator.setCurrentItem(0);
				break;
			case R.id.due_in_layout:
				indicator.setCurrentItem(1);
				break;
			case R.id.complete_layout:
				indicator.setCurrentItem(2);
				break;
			case R.id.sales_return_layout:
				indicator.setCurrentItem(3);
				break;
			}
		}
	}

	protected void onActivityResult(int requestCode, int resultCode,
			Intent intent) {
		super.onActivityResult(requestCode, resultCode, intent);
	}
}
