/*
 * Shows a user's help-purchase orders as list rows and handles the two buttons on each row. In
 * mode 0, each row reflects its order type: 0 is inquiring, 1 is awaiting payment and 2 is
 * awaiting shipment. In any other mode, rows show finished or cancelled and the left button
 * deletes. The left button opens a confirmation dialog, and confirming sends ConnUtil.editAgent
 * with action 5 from the cancel dialog or 10 from the delete dialog, passing 100 or 200, the
 * values MessageHandler checks in arg2. On success, the handler removes the saved row index and
 * calls back into the owning CowbigHelpActivity. The right button offers a phone-call dialog for
 * types 0 and 2 and opens the payment screen for type 1.
 */
package com.ralrarix.app.adapter;

import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.NetworkImageView;
import com.android.volley.toolbox.Volley;
import com.ralrarix.app.CowbigHelpActivity;
import com.ralrarix.app.CowbigHelpPayMoneyActivity;
import com.ralrarix.app.MyApplication;
import com.ralrarix.app.R;
import com.ralrarix.app.bean.AgentBan;
import com.ralrarix.app.dao.manage.MainManager;
import com.ralrarix.app.dao.manage.UserInfoManager;
import com.ralrarix.app.other.ProgressDialogs;
import com.ralrarix.app.util.ConnUtil;
import com.ralrarix.app.view.DeleteShoppingDiaog;
import com.ralrarix.app.view.UrlBitmapCache;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class AgentAdapter extends BaseAdapter {

	private LayoutInflater mInflater;
	private CowbigHelpActivity context;
	private ArrayList<AgentBan> agentlist;
	private MessageHandler messageHandler;
	/**
	 * This is the row index of the last confirmed cancel or delete. The reply handler removes
	 * this index, so a second confirmation before the reply replaces it.
	 */
	private int positions;
	/**
	 * 0 selects the in-progress row layout; any other value selects the completed layout with a
	 * delete button.
	 */
	private int type = 0;
	private ImageLoader imageLoader;

	public AgentAdapter(CowbigHelpActivity context, ArrayList<AgentBan> list,
			int type) {

		this.context = context;
		this.agentlist = list;
		this.type = type;
		// The inflater, the handler and the image loader are built only when the activity is
		// non-null, and getView and the reply path rely on them.
		if (context != null) {
			mInflater = LayoutInflater.from(this.context);
			// The handler is bound to the main looper, so replies change the list, dialogs and
			// toasts on the UI thread.
			Looper mLooper = Looper.getMainLooper();
			messageHandler = new MessageHandler(mLooper);
			if (MyApplication.mQueue == null) {
				MyApplication.mQueue = Volley.newRequestQueue(context);
			}
			imageLoader = new ImageLoader(MyApplication.mQueue,
					new UrlBitmapCache());
		}
	}

	@Override
	public int getCount() {
		return agentlist != null ? agentlist.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		return agentlist == null ? null : agentlist.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder mHolder;
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.agent_item, null);
			mHolder = new ViewHolder();
			mHolder.orderid = (TextView) convertView
					.findViewById(R.id.agent_orderid);
			mHolder.order_state = (TextView) convertView
					.findViewById(R.id.agent_order_state);
			mHolder.image1 = (NetworkImageView) convertView
					.findViewById(R.id.agent_image1);
			mHolder.name = (TextView) convertView
					.findViewById(R.id.agent_name);
			mHolder.type = (TextView) convertView.findViewById(R.id.agent_type);
			mHolder.time = (TextView) convertView.findViewById(R.id.agent_time);
			mHolder.cancel_order = (TextView) convertView
					.findViewById(R.id.agent_cancel_order);
			mHolder.contact_service = (TextView) convertView
					.findViewById(R.id.agent_contact_service);
			convertView.setTag(mHolder);
		} else {
			mHolder = (ViewHolder) convertView.getTag();
		}
		// An empty list leaves the recycled row untouched.
		if (agentlist != null && agentlist.size() > 0) {
			mHolder.orderid.setText(agentlist.get(position).getCode());
			mHolder.name.setText(agentlist.get(position).getName());
			// In mode 0, the type fixes the state label, the amount text and the right button's
			// caption. Types other than 0, 1 and 2 set none of these, so a recycled row keeps its
			// earlier text.
			if (type == 0) {
				if (agentlist.get(position).getType() == 0) {
					mHolder.cancel_order.setVisibility(View.VISIBLE);
					mHolder.type.setText("牛大询价中...");
					mHolder.order_state.setText("询价中");
					mHolder.contact_service.setText("联系客服");
				} else if (agentlist.get(position).getType() == 1) {
					mHolder.cancel_order.setVisibility(View.VISIBLE);
					mHolder.order_state.setText("待支付");
					mHolder.type.setText("总金额￥"
							+ agentlist.get(position).getPrice());
					mHolder.contact_service.setText("立即支付");
				} else if (agentlist.get(position).getType() == 2) {
					mHolder.type.setText("总金额￥"
							+ agentlist.get(position).getPrice());
					mHolder.order_state.setText("待发货");
					mHolder.cancel_order.setVisibility(View.GONE);
					mHolder.contact_service.setVisibility(View.VISIBLE);
					mHolder.contact_service.setText("联系客服");
				}
			} else {

				// Agent status 0 shows finished and any other value shows cancelled; type 0 orders
				// show no amount.
				if (agentlist.get(position).getAgentStatus() == 0) {
					mHolder.order_state.setText("已完成");
				} else {
					mHolder.order_state.setText("已取消");
				}
				if (agentlist.get(position).getType() == 0) {
					mHolder.type.setText("");
				} else {
					mHolder.type.setText("总金额￥"
							+ agentlist.get(position).getPrice());
				}
				mHolder.cancel_order.setVisibility(View.VISIBLE);
				mHolder.cancel_order.setText("删除帮购单");
			   mHolder.contact_service
						.setVisibility(View.GONE);
			}
			// When the order has images, the first URL is loaded; otherwise an empty URL is set so
			// that a recycled row does not keep an older picture. getImgs must not return null
			// here.
			if (agentlist.get(position).getImgs().size()!=0) {
				mHolder.image1.setDefaultImageResId(2130837996);
				mHolder.image1.setErrorImageResId(2130837996);
				mHolder.image1.setScaleType(ImageView.ScaleType.FIT_XY);
				try {
					mHolder.image1.setImageUrl(
							agentlist.get(position).getImgs().get(0),
							imageLoader);
				} catch (Exception e) {
					mHolder.image1.setImageUrl("", imageLoader);
				}
			}else{
				mHolder.image1.setDefaultImageResId(2130837996);
				mHolder.image1.setErrorImageResId(2130837996);
				mHolder.image1.setScaleType(ImageView.ScaleType.FIT_XY);
				mHolder.image1.setImageUrl("", imageLoader);
			}

			// The listeners are rebuilt on every bind with the current position and entry, so a
			// recycled row acts on the order it now shows.
			mHolder.cancel_order.setOnClickListener(new OnEditClickListener(
					position, agentlist.get(position)));
			mHolder.contact_service.setOnClickListener(new OnAllClickListener(
					position, agentlist.get(position)));
			mHolder.time.setText(agentlist.get(position).getDate());
		}
		return convertView;
	}

	/**
	 * Handles the right button. It reads the type and fields again through pos rather than the
	 * stored agent, so it acts on whatever entry sits at that index when clicked.
	 */
	class OnAllClickListener implements OnClickListener {
		// 如果要修改，就传入item位置
		int pos;
		AgentBan agent;

		OnAllClickListener(int pos, AgentBan agent) {
			this.pos = pos;
			this.agent = agent;
		}

		@Override
		public void onClick(View view) {
			if (agentlist.get(pos).getType() == 0 || agentlist.get(pos).getType() == 2) {
				// 自定义一个Dialog
				final Dialog dialog = new Dialog(context,
						R.style.MyDialogStyleBottom);
				View dialogView = LayoutInflater.from(context).inflate(
						R.layout.agent_dialog, null);
				TextView msg = (TextView) dialogView
						.findViewById(R.id.agent_msg);
				Button cancel = (Button) dialogView
						.findViewById(R.id.agent_cancel);
				Button confrim = (Button) dialogView
						.findViewById(R.id.agent_confrim);
				confrim.setText("拨号");
				msg.setText(Html.fromHtml(context
						.getString(R.string.agent_erro_tips)));
				confrim.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						Intent intent = new Intent();
						// ACTION_CALL places the call without a dialer step and needs the
						// call-phone permission at run time.
						intent.setAction(Intent.ACTION_CALL);
						intent.setData(Uri.parse("tel:"
								+ context.getResources().getString(
										R.string.agent_phone)));
						context.startActivity(intent);
						dialog.dismiss();
					}
				});
				cancel.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						dialog.dismiss();
					}
				});
				dialog.setContentView(dialogView);
				dialog.show();
			}else if(agentlist.get(pos).getType()==1){
				// Sends the price and order code; the result comes back to the activity with
				// request code 100.
				Intent intent = new Intent(context,
						CowbigHelpPayMoneyActivity.class);
				intent.putExtra("price", agentlist.get(pos).getPrice());
				intent.putExtra("code", agentlist.get(pos).getCode());
				context.startActivityForResult(intent, 100);
			}
		}
	}

	/**
	 * Handles the left button. The order id comes from the stored agent, while the later row
	 * removal uses pos through positions.
	 */
	class OnEditClickListener implements OnClickListener {
		int pos;
		AgentBan agent;

		OnEditClickListener(int pos, AgentBan agent) {
			this.pos = pos;
			this.agent = agent;
		}

		@Override
		public void onClick(View v) {
			if (type == 0) {
				DeleteShoppingDiaog Deleteshopping = new DeleteShoppingDiaog(
						context) {

					@Override
					public void doGoToPost() {
						// The index is saved before the request so that the handler knows which
						// row to drop when the reply arrives.
						positions = pos;
						// The progress dialog opened here is closed by MessageHandler when the
						// reply comes in.
						ProgressDialogs.commonDialog(context);
						ConnUtil.editAgent(
								UserInfoManager.getInstance(context).getUserid(),
								MainManager.getInstance(context).getPushindex(),
								UserInfoManager.getInstance(context)
										.getUserCode(), agent.getAgentid(), 5,
								messageHandler, 100);
						dismiss();
					}

					@Override
					public void initView() {
						text.setText("确定取消帮购单");
						super.initView();
					}
				};
				Deleteshopping.show();

			} else {

				DeleteShoppingDiaog Deleteshopping = new DeleteShoppingDiaog(
						context) {

					@Override
					public void doGoToPost() {
						positions = pos;
						ProgressDialogs.commonDialog(context);
						ConnUtil.editAgent(
								UserInfoManager.getInstance(context).getUserid(),
								MainManager.getInstance(context).getPushindex(),
								UserInfoManager.getInstance(context)
										.getUserCode(), agent.getAgentid(), 10,
								messageHandler, 200);
						dismiss();
					}

					@Override
					public void initView() {
						text.setText("确定删除帮购单");
						super.initView();
					}
				};
				Deleteshopping.show();

			}
		}

	}

	/**
	 * Both branches run the same checks. They close the progress dialog, then require arg1 to be
	 * 1, then require status 1 both at the top level and inside data. Any other outcome, including
	 * JSON that cannot be parsed, shows a data-error toast.
	 */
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
				if (msg.arg1 == 1) {
					try {
						JSONObject mJSONObject = new JSONObject(msg.obj
								.toString());
						int status = mJSONObject.optInt("status");
						if (status == 1) {
							int stat = mJSONObject
									.getJSONObject("data").optInt("status");
							if (stat == 1) {
								// On a successful cancel, the row is removed, the activity's
								// completed_page is reset to 0, and a click is performed on its
								// achice_layout.
								agentlist.remove(positions);
								notifyDataSetChanged();
								if(context.completed_page!=0){
									context.completed_page=0;
								}
								context.achice_layout.performClick();
							} else {
								Toast.makeText(context, R.string.data_error, Toast.LENGTH_LONG)
										.show();
							}
						} else {
							Toast.makeText(context, R.string.data_error, Toast.LENGTH_LONG)
									.show();
						}

					} catch (JSONException e) {
						e.printStackTrace();
						Toast.makeText(context, R.string.data_error, Toast.LENGTH_LONG).show();
					}
				} else {
					Toast.makeText(context, R.string.data_error, Toast.LENGTH_LONG).show();
				}
			}
			if (msg.arg2 == 200) {
				if (ProgressDialogs.isShowings()) {
					ProgressDialogs.clones();
				}
				if (msg.arg1 == 1) {
					try {
						JSONObject mJSONObject = new JSONObject(msg.obj
								.toString());
						int status = mJSONObject.optInt("status");
						if (status == 1) {
							int stat = mJSONObject
									.getJSONObject("data").optInt("status");
							if (stat == 1) {
								// On a successful delete, the row is removed and the new count is
								// passed with 2 to the activity's setshowto.
								agentlist.remove(positions);
								notifyDataSetChanged();
								context.setshowto(agentlist.size(), 2);
							} else {
								Toast.makeText(context, R.string.data_error, Toast.LENGTH_LONG)
										.show();
							}
						} else {
							Toast.makeText(context, R.string.data_error, Toast.LENGTH_LONG)
									.show();
						}

					} catch (JSONException e) {
						e.printStackTrace();
						Toast.makeText(context, R.string.data_error, Toast.LENGTH_LONG).show();
					}
				} else {
					Toast.makeText(context, R.string.data_error, Toast.LENGTH_LONG).show();
				}
			}

		}
	}

	/**
	 * Holds one inflated row's child views so that recycled rows skip findViewById.
	 */
	private static class ViewHolder {
		private TextView orderid;
		private TextView order_state;
		private NetworkImageView image1;
		private TextView name;
		private TextView type;
		private TextView time;
		private TextView cancel_order;
		private TextView contact_service;
	}

}
