/*
 * Lists pending requests as rows, each with up to four images, a status, a date and two action
 * buttons. Rows with status 0 offer cancel and a contact dialog, and other rows offer delete. A
 * confirmed cancel or delete calls ConnUtil.editAgent with the adapter's MessageHandler and a tag
 * of 100 or 200. The handler branches on msg.arg2 with those same values and reads the JSON reply.
 * A successful cancel reloads the activity's pending-audit page, a successful delete removes the
 * row saved in positions, and any other outcome shows a try-again toast.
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
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.NetworkImageView;
import com.android.volley.toolbox.Volley;
import com.ralrarix.app.CowbigHelpActivity;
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

public class PendingAuditAdapter extends BaseAdapter {

	private LayoutInflater mInflater;
	/**
	 * Typed as CowbigHelpActivity rather than Context because the handler writes
	 * pending_audit_page and calls pending_audit_layout and setshowto on it.
	 */
	private CowbigHelpActivity context;
	private ArrayList<AgentBan> agentlist;
	private MessageHandler messageHandler;
	private ImageLoader imageLoader;

	public PendingAuditAdapter(CowbigHelpActivity context,
			ArrayList<AgentBan> agentlist) {
		this.context = context;
		this.agentlist = agentlist;
		// With a null context, mInflater, messageHandler and imageLoader all stay null.
		if (this.context != null) {
			mInflater = LayoutInflater.from(this.context);
			Looper looper = Looper.getMainLooper();
			messageHandler = new MessageHandler(looper);
			// The request queue is created lazily and stored on MyApplication, so later adapters
			// reuse it; each adapter still builds its own ImageLoader with a new UrlBitmapCache.
			if (MyApplication.mQueue == null) {
				MyApplication.mQueue = Volley.newRequestQueue(context);
			}
			imageLoader = new ImageLoader(MyApplication.mQueue,
					new UrlBitmapCache());
		}
	}

	@Override
	public int getCount() {
		// A null list is reported as zero rows.
		return this.agentlist != null ? this.agentlist.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		return this.agentlist == null ? null : this.agentlist.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.pending_audit_item,
					null);
			holder = new ViewHolder();
			holder.image_icon = (ImageView) convertView.findViewById(R.id.image_icon);
			holder.order_state_name = (TextView) convertView.findViewById(R.id.order_state_name);
			holder.order_state = (TextView) convertView.findViewById(R.id.order_state);
			holder.image_layout = (LinearLayout) convertView.findViewById(R.id.image_layout);
			holder.time = (TextView) convertView.findViewById(R.id.time);
			holder.cancel_order = (TextView) convertView.findViewById(R.id.cancel_order);
			holder.contact_service = (TextView) convertView.findViewById(R.id.contact_service);
			
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		if (this.agentlist != null && this.agentlist.size() > 0) {
			// The image strip is rebuilt on every bind: the old child is removed and a fresh
			// publish_images_list is inflated, so a recycled row never keeps images from the item
			// it showed before.
			holder.image_layout.removeAllViews();
			View view = LayoutInflater.from(context).inflate(R.layout.publish_images_list,null);
			ArrayList<NetworkImageView> imglist = new ArrayList<NetworkImageView>();
			imglist.add((NetworkImageView) view.findViewById(R.id.img1));
			imglist.add((NetworkImageView) view.findViewById(R.id.img2));
			imglist.add((NetworkImageView) view.findViewById(R.id.img3));
			imglist.add((NetworkImageView) view.findViewById(R.id.img4));
			// There are always four slots. An item with 2 images loads slots 0 and 1 and clears
			// slots 2 and 3; an item with 6 images shows only the first four.
			for(int i = 0; i<imglist.size(); i++){
				if(i<agentlist.get(position).getImgs().size()){
					imglist.get(i).setDefaultImageResId(R.drawable.icon);
					imglist.get(i).setErrorImageResId(R.drawable.icon);
					imglist.get(i).setScaleType(ImageView.ScaleType.FIT_XY);
					try {
						imglist.get(i)
								.setImageUrl(agentlist.get(position).getImgs().get(i),
										imageLoader);
					} catch (Exception e) {
						// If setImageUrl throws, the slot is given an empty URL instead.
						imglist.get(i).setImageUrl("", imageLoader);
					}
				}else{
					imglist.get(i).setImageDrawable(null);
				}
			}
			holder.image_layout.addView(view);
			// Status 0 shows the icon, the submitted and pending labels, the cancel wording and
			// the contact button. Any other status shows the cancelled labels and the delete
			// wording, and hides the contact button.
			if(agentlist.get(position).getAgentStatus()==0){
				holder.image_icon.setVisibility(View.VISIBLE);
				holder.order_state_name.setText("需求单提交成功");
				holder.order_state.setText("待审核");
				holder.cancel_order.setText("取消需求单");
				holder.contact_service.setVisibility(View.VISIBLE);
			}else{
				holder.image_icon.setVisibility(View.GONE);
				holder.order_state_name.setText("需求单取消成功");
				holder.order_state.setText("已取消");
				holder.cancel_order.setText("删除需求单");
				holder.contact_service.setVisibility(View.GONE);
			}
			holder.time.setText(agentlist.get(position).getDate());
			// New listeners are made on each bind and capture this row's item and position; type 0
			// is cancel or delete, and type 1 is contact.
			holder.cancel_order.setOnClickListener(new onAllClickListener(agentlist.get(position),0,position));
			holder.contact_service.setOnClickListener(new onAllClickListener(agentlist.get(position),1,position));
		}
		return convertView;
	}

	/**
	 * Written by the delete dialog just before its request and read when the tag 200 reply
	 * arrives. Only one pending delete is tracked, so a second delete that starts before the first
	 * reply replaces the value.
	 */
	private int positions;
	/**
	 * Built on the main looper, so handleMessage runs on the UI thread and can touch views and
	 * show toasts.
	 */
	class MessageHandler extends Handler {
		public MessageHandler(Looper looper) {
			super(looper);
		}

		public void handleMessage(Message msg) {
			// Handles the cancel reply. Success needs arg1 == 1, a top-level status of 1 and
			// data.status of 1. A missing "data" object makes getJSONObject throw, and that is
			// caught below and shown as the same toast.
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
							int stat = mJSONObject.getJSONObject("data")
									.optInt("status");
							if (stat == 1) {
								// Resetting the page to 0 and clicking the tab reloads the list
								// from the server, so the row is not edited locally.
								context.pending_audit_page = 0;
								context.pending_audit_layout.performClick();
							} else {
								Toast.makeText(context,
										R.string.try_again_later,
										Toast.LENGTH_LONG).show();
							}
						} else {
							Toast.makeText(context, R.string.try_again_later,
									Toast.LENGTH_LONG).show();
						}
					} catch (JSONException e) {
						e.printStackTrace();
						Toast.makeText(context, R.string.try_again_later,
								Toast.LENGTH_LONG).show();
					}
				} else {
					Toast.makeText(context, R.string.try_again_later,
							Toast.LENGTH_LONG).show();
				}
			}
			
			// Handles the delete reply, using the same success checks as the cancel branch.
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
							int stat = mJSONObject.getJSONObject("data")
									.optInt("status");
							if (stat == 1) {
								// Removes the row recorded in positions, refreshes the list, and
								// reports the new size to the activity.
								agentlist.remove(positions);
								notifyDataSetChanged();
								context.setshowto(agentlist.size(), 0);
							} else {
								Toast.makeText(context,
										R.string.try_again_later,
										Toast.LENGTH_LONG).show();
							}
						} else {
							Toast.makeText(context, R.string.try_again_later,
									Toast.LENGTH_LONG).show();
						}
					} catch (JSONException e) {
						e.printStackTrace();
						Toast.makeText(context, R.string.try_again_later,
								Toast.LENGTH_LONG).show();
					}
				} else {
					Toast.makeText(context, R.string.try_again_later,
							Toast.LENGTH_LONG).show();
				}
			
			}
		}
	}

	private static class ViewHolder {
		ImageView image_icon;
		TextView order_state_name;
		TextView order_state;
		TextView cancel_order;
		TextView contact_service;
		TextView time;
		LinearLayout image_layout;
		
	}
	
	class onAllClickListener implements View.OnClickListener{
		private int type, pos;
		private AgentBan ab;
		onAllClickListener(AgentBan ab,int type,int pos){
			this.ab = ab;
			this.type = type;
			this.pos = pos;
		}
		public void onClick(View v) {
			// The status is read at click time. Type 0 cancels only for status 0 and deletes only
			// for status 99; any other status does nothing.
			if(type ==0 && ab.getAgentStatus()==0){
				DeleteShoppingDiaog  Deleteshopping  = new DeleteShoppingDiaog(context){
					@Override
					public void initView() {
						// text belongs to DeleteShoppingDiaog and is set before super.initView
						// runs.
						text.setText("确定取消需求单");
						super.initView();
					}
					@Override
					public void doGoToPost() {
						// Shows the progress dialog that the handler later checks with isShowings.
						ProgressDialogs.commonDialog(context);
						ConnUtil.editAgent(UserInfoManager.getInstance(context)
						.getUserid(), MainManager
						.getInstance(context).getPushindex(),
				UserInfoManager.getInstance(context)
						.getUserCode(), ab.getAgentid(),
								5, messageHandler, 100);
						super.dismiss();
					}
				};
				Deleteshopping.show();
			}else if(type ==0 && ab.getAgentStatus()==99){
				DeleteShoppingDiaog  Deleteshopping  = new DeleteShoppingDiaog(context){
					@Override
					public void initView() {
						text.setText("确定删除需求单");
						super.initView();
					}
					@Override
					public void doGoToPost() {
						// The row is recorded before the request goes out, so the handler knows
						// which entry to remove.
						positions = pos;
						ProgressDialogs.commonDialog(context);
						ConnUtil.editAgent(UserInfoManager.getInstance(context)
						.getUserid(), MainManager
						.getInstance(context).getPushindex(),
				UserInfoManager.getInstance(context)
						.getUserCode(), ab.getAgentid(),
								10, messageHandler, 200);
						super.dismiss();
					}
				};
				Deleteshopping.show();
			}else if(type ==1){
				// Builds a contact dialog that shows help_content rendered from HTML, with a dial
				// button and a cancel button.
				final Dialog dialog = new Dialog(context, R.style.Dialog);
				View view = LayoutInflater.from(context).inflate(
						R.layout.goodsdatails_dialog2, null);
				TextView msgs = (TextView) view
						.findViewById(R.id.goodsdatails_top);
				Button cancel = (Button) view.findViewById(R.id.goodsdatails_q);
				Button confrim = (Button) view.findViewById(R.id.goodsdatails_z);
				confrim.setText("拨号");
				msgs.setText(Html.fromHtml(context.getString(R.string.help_content)));
				confrim.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						Intent intent = new Intent();
						// ACTION_CALL places the call directly and needs the CALL_PHONE
						// permission.
						intent.setAction(Intent.ACTION_CALL);
						intent.setData(Uri.parse("tel:"+ context.getResources().getString(R.string.call_phone_number)));
						context.startActivity(intent);
						dialog.dismiss();
					}
				});
				cancel.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						dialog.dismiss();
					}
				});
				dialog.setContentView(view);
				dialog.show();
			}
		}}

}
