/*
 * Shows one tab of a paged order list. The "position" argument (0 to 3) picks the adapter, the
 * static MyApplication slot and the request type. onCreate asks for page 1 through
 * ConnUtil.getOrderList, and the reply comes back on MessageHandler, which passes it to jsonData.
 * jsonData parses the orders into orderList, which the tab's adapter was built from, then
 * refreshes that adapter and the footer. Scrolling to the last row asks for the next page while
 * fewer than num orders are held, and a failed request steps mPage back so the same page is asked
 * for again.
 */
package com.ralrarix.app.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.CompoundButton;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.ralrarix.app.HomeTabHostAcitivity;
import com.ralrarix.app.MyApplication;
import com.ralrarix.app.MyOrderActivity;
import com.ralrarix.app.OrderDetilsActivity;
import com.ralrarix.app.R;
import com.ralrarix.app.adapter.CompleteAdapter;
import com.ralrarix.app.adapter.DueInAdapter;
import com.ralrarix.app.adapter.ObligationOrderAdapter;
import com.ralrarix.app.adapter.SalesReturnAdapter;
import com.ralrarix.app.bean.Order;
import com.ralrarix.app.bean.Orders;
import com.ralrarix.app.dao.manage.MainManager;
import com.ralrarix.app.dao.manage.UserInfoManager;
import com.ralrarix.app.other.ProgressDialogs;
import com.ralrarix.app.util.ConnUtil;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class OrderListFragment extends Fragment implements View.OnClickListener, AdapterView.OnItemClickListener,
		CompoundButton.OnCheckedChangeListener {
	private final String TAG = "OrderListFragment";
	/**
	 * Tab index read from the arguments; it matches mStatus, and the request type is position + 1.
	 */
	private int position;
	private TextView buy_btn;
	private ListView mListView;
	/**
	 * True only for a load started by scrolling, so loadData skips the blocking progress dialog;
	 * loadData resets it to false each time.
	 */
	private boolean isDownrefresh;
	/**
	 * Built from by the tab's adapter; jsonData appends to it and then notifies that adapter, and
	 * a page-1 load clears it first.
	 */
	private ArrayList<Orders> orderList;
	private View list_footer;
	private TextView list_foot_more;
	private ProgressBar list_foot_progress;
	private MessageHandler messageHandler;
	/**
	 * num is the total order count from the last reply's "num", and paging goes on while
	 * orderList.size() < num. isu goes from 0 to 1 the first time the else branch of onCreateView
	 * adds the footer.
	 */
	private int num, isu;
	private ObligationOrderAdapter ooadapter;
	private SalesReturnAdapter sradapter;
	private DueInAdapter diadapter;
	private CompleteAdapter cadapter;
	private final int no_payment = 0, no_deliver_goods = 1, no_receive = 2,
			complete = 3;
	/**
	 * mStatus is set to position in onCreate and sent as the status; mPage is the last page
	 * requested, starting at 1.
	 */
	private int mStatus = 0, mPage = 1;

	/**
	 * Stores the tab index in the arguments so onCreate can read it back, including when the
	 * fragment is recreated.
	 */
	public static OrderListFragment newInstance(int position) {
		OrderListFragment fragment = new OrderListFragment();
		Bundle bundle = new Bundle();
		bundle.putInt("position", position);
		fragment.setArguments(bundle);
		return fragment;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Needs arguments set by newInstance; without them getArguments() is null here.
		position = getArguments().getInt("position");
		// The handler runs on the main looper, so jsonData changes views on the UI thread.
		Looper looper = Looper.getMainLooper();
		messageHandler = new MessageHandler(looper);
		orderList = new ArrayList<Orders>();
		// The footer is inflated once per fragment and reused across view recreations; it is only
		// added when the ListView has no footer.
		list_footer = getActivity().getLayoutInflater().inflate(
				R.layout.list_item_footer, null);
		list_foot_more = (TextView) list_footer
				.findViewById(R.id.list_foot_more);
		list_foot_progress = (ProgressBar) list_footer
				.findViewById(R.id.list_prog);
		// A position outside 0 to 3 registers nothing, loads nothing and leaves mStatus at 0.
		if (position == 0) {
			MyApplication.mOrderListFragments1 = this;
			mStatus = 0;
			loadData(1, mPage);
		} else if (position == 1) {
			MyApplication.mOrderListFragments2 = this;
			mStatus = 1;
			loadData(2, mPage);
		} else if (position == 2) {
			MyApplication.mOrderListFragments3 = this;
			mStatus = 2;
			loadData(3, mPage);
		} else if (position == 3) {
			MyApplication.mOrderListFragments4 = this;
			mStatus = 3;
			loadData(4, mPage);
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = LayoutInflater.from(getActivity()).inflate(
				R.layout.order_list, null);

		buy_btn = (TextView) view.findViewById(R.id.buy_btn);
		mListView = (ListView) view.findViewById(R.id.listview);
		mListView.setEmptyView(view.findViewById(R.id.empty_tv));
		// The footer is added when num >= size and size > 3, or the first time through the else
		// branch. For example, on the first view creation the list is empty and num is 0, so the
		// else branch runs, sets isu to 1 and adds the footer.
		if (position == 0) {
			ooadapter = new ObligationOrderAdapter(getActivity(), orderList,
					null);
			if(num>=orderList.size() && orderList.size() > 3){
				if (mListView.getFooterViewsCount() == 0) {
					mListView.addFooterView(list_footer);
				}
			}else{
				if(isu==0){
					isu = 1;
					if (mListView.getFooterViewsCount() == 0) {
						mListView.addFooterView(list_footer);
					}
				}
			}
			mListView.setAdapter(ooadapter);
			ooadapter.notifyDataSetChanged();
		} else if (position == 1) {
			sradapter = new SalesReturnAdapter(getActivity(), orderList);
			if(num>=orderList.size() && orderList.size() > 3){
				if (mListView.getFooterViewsCount() == 0) {
					mListView.addFooterView(list_footer);
				}
			}else{
				if(isu==0){
					isu = 1;
					if (mListView.getFooterViewsCount() == 0) {
						mListView.addFooterView(list_footer);
					}
				}
			}
			mListView.setAdapter(sradapter);
			sradapter.notifyDataSetChanged();
		} else if (position == 2) {
			diadapter = new DueInAdapter(getActivity(), orderList);
			if(num>=orderList.size() && orderList.size() > 3){
				if (mListView.getFooterViewsCount() == 0) {
					mListView.addFooterView(list_footer);
				}
			}else{
				if(isu==0){
					isu = 1;
					if (mListView.getFooterViewsCount() == 0) {
						mListView.addFooterView(list_footer);
					}
				}
			}
			mListView.setAdapter(diadapter);
			diadapter.notifyDataSetChanged();
		} else if (position == 3) {
			cadapter = new CompleteAdapter(getActivity(), orderList);
			if(num>=orderList.size() && orderList.size() > 3){
				if (mListView.getFooterViewsCount() == 0) {
					mListView.addFooterView(list_footer);
				}
			}else{
				if(isu==0){
					isu = 1;
					if (mListView.getFooterViewsCount() == 0) {
						mListView.addFooterView(list_footer);
					}
				}
			}
			mListView.setAdapter(cadapter);
			cadapter.notifyDataSetChanged();
		}
		mListView.setOnScrollListener(new AbsListView.OnScrollListener() {

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				// load the next page once the last row is reached
				if (view.getLastVisiblePosition() == view.getCount() - 1
						&& !list_foot_more.getText().toString()
								.contains("加载中") && orderList.size()<num) { 
					list_foot_more.setText(R.string.load_ing);
					list_foot_progress.setVisibility(View.VISIBLE);
					isDownrefresh = true;
					loadData(mStatus + 1, ++mPage);

				}
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {

			}
		});
		buy_btn.setOnClickListener(this);
		return view;
	}

	@Override
	public void onResume() {
		super.onResume();

	}

	/**
	 * Opens the progress dialog unless this is a scroll load, the fragment is detached, or a
	 * dialog is already up. Page 1 resets mPage and clears the list, so the reply replaces the
	 * content; later pages append.
	 */
	public void loadData(int type, int page) {
		if (!isDownrefresh
				&& getActivity() != null
				&& !ProgressDialogs.isShow()) {
			ProgressDialogs.commonDialog(getActivity());
		}
		isDownrefresh = false;
		if (page == 1) {
			mPage = 1;
			if (orderList != null && orderList.size() > 0)
				orderList.clear();
		}
		// The reply is delivered to messageHandler and read by jsonData.
		ConnUtil.getOrderList(UserInfoManager.getInstance(getActivity())
				.getUserid(), MainManager.getInstance(getActivity())
				.getPushindex(), UserInfoManager.getInstance(getActivity())
				.getUserCode(), type, mStatus, page, messageHandler);
	}

	class MessageHandler extends Handler {
		public MessageHandler(Looper looper) {
			super(looper);
		}

		@Override
		public void handleMessage(Message msg) {
			// If the fragment has been detached, the reply is dropped after closing any open
			// dialog.
			if (getActivity() == null) {
				if (ProgressDialogs.isShow()) {
					ProgressDialogs.clones();
				}
				return;
			}
			// arg1 becomes msg, which jsonData treats as success when it equals 1.
			jsonData(msg.arg2, msg.arg1, msg.obj.toString());
		}
	}

	/**
	 * msg 1 means the request completed; within it, a body "status" of 1 means "data" holds the
	 * orders.
	 */
	public void jsonData(int flag, int msg, String data) {
		if (msg == 1) {
			list_foot_progress.setVisibility(View.GONE);
			list_foot_more.setText(R.string.load_more);
			try {
				JSONObject mJSONObject = new JSONObject(data);
				int status = mJSONObject.optInt("status");
				Log.e(TAG, "status:" + status);
				if (status == 1) {
					JSONObject json = mJSONObject.getJSONObject("data");
					Log.e(TAG, "pos:" + position + "     " + json);
					ArrayList<Orders> temp = new ArrayList<Orders>();
					// Overwritten by each page's reply, so the latest server total decides when
					// paging stops.
					num = json.optInt("num");
					JSONArray sList = json.optJSONArray("list");
					// A missing or empty "list" adds nothing; an order without "autos" keeps no
					// goods list.
					if (sList != null && sList.length() > 0) {
						for (int i = 0; i < sList.length(); i++) {
							JSONObject obj = sList.optJSONObject(i);
							Orders orders = new Orders();
							orders.setOrderid(obj.optString("orderid"));
							orders.setTotal(obj.optString("total"));
							orders.setDate(obj.optString("date"));
							orders.setCanBack(obj.optInt("canBack"));
							orders.setType(obj.optInt("type"));
							JSONArray gList = obj.optJSONArray("autos");
							if (gList != null && gList.length() > 0) {
								ArrayList<Order> al = new ArrayList<Order>();
								for (int j = 0; j < gList.length(); j++) {
									JSONObject jb = gList.optJSONObject(j);
									Order od = new Order();
									od.setId(jb.optString("id"));
									od.setPic(jb.optString("pic"));
									od.setTitle(jb.optString("name"));
									od.setAutocode(jb.optString("autocode"));
									od.setNum(jb.optInt("num"));
									od.setCanCancelNum(jb
											.optInt("canCancelNum"));
									od.setPrice(jb.optString("price"));
									od.setStatus(jb.optInt("status"));
									al.add(od);
								}
								orders.setGoodsList(al);
							}
							// Appending here makes page 2 follow page 1 in the same list.
							orderList.add(orders);
						}
					}
					// Tabs 0 and 1 tell the host whether their list has rows through setShow or
					// setFlag, which requires the host to be a MyOrderActivity.
					if (position == 0) {
						if (orderList != null && orderList.size() > 0) {
							if (getActivity() != null)
								((MyOrderActivity) getActivity()).setShow(true);
						} else {
							if (getActivity() != null)
								((MyOrderActivity) getActivity()).setShow(false);
						}
						ooadapter.notifyDataSetChanged();
						if (ProgressDialogs.isShow())
							ProgressDialogs.clones();
					} else if (position == 1) {
						if (orderList != null && orderList.size() > 0) {
							if (getActivity() != null)
								((MyOrderActivity) getActivity()).setFlag(true);
						} else {
							if (getActivity() != null)
								((MyOrderActivity) getActivity()).setFlag(false);
						}
						sradapter.notifyDataSetChanged();
						if (ProgressDialogs.isShow())
							ProgressDialogs.clones();
					} else if (position == 2) {
						diadapter.notifyDataSetChanged();
						if (ProgressDialogs.isShow())
							ProgressDialogs.clones();
					} else if (position == 3) {
						cadapter.notifyDataSetChanged();
						if (ProgressDialogs.isShow())
							ProgressDialogs.clones();
					}
					Log.e("", "num:" + num);
					Log.e("", "orderList.size():" + orderList.size());
					Log.e("", "position:" + position);
					Log.e("", "mStatus:" + mStatus);
					// Once every order is held, the footer text gets the end message plus the
					// count (num 12 and 12 rows gives a total of 12), and the text view is then
					// hidden.
					if (orderList.size() >= num) {
						list_foot_more.setText(getResources().getString(
								R.string.load_empty)
								+ "\n共计"
								+ orderList.size()
								+ "条");
						list_foot_more.setVisibility(View.GONE);
					}
					
					// With fewer than 3 rows the footer is removed altogether.
					if (orderList.size() < 3){
						mListView.removeFooterView(list_footer);
					}
				} else {
					// A server status other than 1 steps mPage back. Example: a failed page 3
					// leaves mPage at 2, so the next scroll asks for page 3 again.
					if (mPage > 1)
						mPage--;
					Toast.makeText(getActivity(), R.string.networks_error, Toast.LENGTH_LONG)
							.show();
					mListView.removeFooterView(list_footer);
				}
			} catch (JSONException e) {
				e.printStackTrace();
				if (mPage > 1)
					mPage--;
				if (ProgressDialogs.isShow()) {
					ProgressDialogs.clones();
				}
				Toast.makeText(getActivity(), R.string.networks_error, Toast.LENGTH_LONG).show();
				mListView.removeFooterView(list_footer);
			}
		} else {
			// The request itself failed; the footer is reset from the loading state before it is
			// removed.
			if (mPage > 1)
				mPage--;
			list_foot_progress.setVisibility(View.GONE);
			list_foot_more.setText(R.string.load_more);
			if (ProgressDialogs.isShow()) {
				ProgressDialogs.clones();
			}
			Toast.makeText(getActivity(), R.string.networks_error, Toast.LENGTH_LONG).show();
			mListView.removeFooterView(list_footer);
		}
	}

	@Override
	public void onClick(View v) {
		// Switches the home tab host to its first tab and closes the current activity.
		if (v.getId() == R.id.buy_btn) {
			HomeTabHostAcitivity.getInstance().getTabHost().setCurrentTab(0);
			getActivity().finish();
		}
	}

	@Override
	public void onItemClick(AdapterView<?> arg0, View arg1, int index, long arg3) {
		Intent intent = new Intent(getActivity(), OrderDetilsActivity.class);
		intent.putExtra("position", position);
		intent.putExtra("index", index);
		intent.putExtra("orderid", orderList.get(index).getOrderid());
		intent.putExtra("total", orderList.get(index).getTotal());
		startActivity(intent);
	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

	}
}
