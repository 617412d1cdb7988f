/*
 * Shows one tab of a message list. position chooses the message category, which is sent to the
 * server as position+1, and which detail screen opens on a tap; state toggles the delete-all bar
 * and the adapter's mode. newInstance packs these values and the list into arguments, and onCreate
 * reads them back before onCreateView builds the list, so the fragment must be created through
 * newInstance. The delete-all bar asks for confirmation, sends a delete request through ConnUtil
 * with a main-looper handler, and on success clears the list and shows the empty layout. refresh
 * lets the owner switch state later.
 */
package com.ralrarix.app.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.ralrarix.app.GoodsDetilsActivity;
import com.ralrarix.app.MessageSystemDetilActivity;
import com.ralrarix.app.OrderDetilsActivity;
import com.ralrarix.app.R;
import com.ralrarix.app.adapter.MessageHistoryAdapter;
import com.ralrarix.app.bean.MessageBan;
import com.ralrarix.app.dao.manage.MainManager;
import com.ralrarix.app.dao.manage.UserInfoManager;
import com.ralrarix.app.other.ProgressDialogs;
import com.ralrarix.app.util.ConnUtil;
import com.ralrarix.app.view.ConfirmDiaog;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public final class MessageFragment extends Fragment  {

	private int position;
	private int state;
	private ArrayList<MessageBan> msglist;
	// 负责线程间通信的Handler
	private MessageFragment.MessageHandler messageHandler;
	/**
	 * Indexed by position: tabs 0, 1 and 3 open GoodsDetilsActivity, tabs 2 and 4 open
	 * OrderDetilsActivity, and tab 5 opens MessageSystemDetilActivity.
	 */
	private Class<?>[] class_activity=new Class<?>[]{GoodsDetilsActivity.class,GoodsDetilsActivity.class,OrderDetilsActivity.class
			,GoodsDetilsActivity.class,OrderDetilsActivity.class,MessageSystemDetilActivity.class};
	public static MessageFragment newInstance(int position,int state,ArrayList<MessageBan> msglist) {

		MessageFragment newFragment = new MessageFragment();
		Bundle args = new Bundle();
		args.putInt("state", state);
		args.putInt("position", position);
		// The list is passed as a Serializable argument so it is restored with the fragment;
		// onCreate casts it back.
		args.putSerializable("msglist", msglist);
		newFragment.setArguments(args);
		return newFragment;
	}
    @Override
    public void onDestroy() {
    	super.onDestroy();
    }
	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		position = getArguments().getInt("position");
		state = getArguments().getInt("state");
		msglist=(ArrayList<MessageBan>) getArguments().getSerializable("msglist");
		Looper mainLooper = Looper.getMainLooper();//主线程的Looper对象
		messageHandler = new MessageFragment.MessageHandler(mainLooper); 

	}

	private ListView mListView;
private MessageHistoryAdapter adapter;
private LinearLayout alldelete_layout,layout_null;
private TextView adddelete_text;
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View v = LayoutInflater.from(getActivity()).inflate(R.layout.message_content, null);
		mListView=(ListView) v.findViewById(R.id.list_message);
		alldelete_layout=(LinearLayout) v.findViewById(R.id.alldelete_layout);
		layout_null=(LinearLayout) v.findViewById(R.id.layout_null);
		adddelete_text=(TextView) v.findViewById(R.id.adddelete_text);
		// State 1 shows the delete-all bar; any other value hides it.
		if (state==1) {
			alldelete_layout.setVisibility(View.VISIBLE);
		} else {
			alldelete_layout.setVisibility(View.GONE);
		}
		// Every branch builds the same adapter with category position+1, from 1 to 6. A position
		// outside 0 to 5 leaves adapter null and the list without an adapter.
		if (position==0) {
			adapter = new MessageHistoryAdapter(getActivity(),msglist,state,position+1);
			mListView.setAdapter(adapter);
		} else if (position==1) {
			adapter = new MessageHistoryAdapter(getActivity(),msglist,state,position+1);
			mListView.setAdapter(adapter);
		} else if (position==2) {
			adapter = new MessageHistoryAdapter(getActivity(),msglist,state,position+1);
			mListView.setAdapter(adapter);
		} else if (position==3) {
			adapter = new MessageHistoryAdapter(getActivity(),msglist,state,position+1);
			mListView.setAdapter(adapter);
		} else if (position==4) {
			adapter = new MessageHistoryAdapter(getActivity(),msglist,state,position+1);
			mListView.setAdapter(adapter);
		} else if (position==5) {
			adapter = new MessageHistoryAdapter(getActivity(),msglist,state,position+1);
			mListView.setAdapter(adapter);
		}
		
		// An empty list shows the placeholder layout instead of the list.
		if (msglist.size()==0) {
			layout_null.setVisibility(View.VISIBLE);
			mListView.setVisibility(View.GONE);
		} else {
			layout_null.setVisibility(View.GONE);
			mListView.setVisibility(View.VISIBLE);
		}
		adddelete_text.setOnClickListener(new View.OnClickListener() {
			
			public void onClick(View v) {
				// Confirmation is offered only when there is something to delete; otherwise a
				// toast reports that there is no data.
				if (msglist.size()!=0) {
					ConfirmDiaog confirm = new ConfirmDiaog(getActivity()) {

						@Override
						public void settext() {
							text.setText("确定删除？");
						}

						@Override
						public void doGoToPost() {
							ProgressDialogs.commonDialog(getActivity());
							// Asks to delete the whole category position+1 for the current user;
							// the 100 marks the reply that the handler acts on.
							ConnUtil.DeleteMessage(UserInfoManager.getInstance(getActivity()).getUserid(),MainManager.getInstance(getActivity()).getPushindex(),UserInfoManager.getInstance(getActivity()).getUserCode(),"",1,position+1,messageHandler,100);
							dismiss();
						}

					};
					confirm.show();
				}else {
					Toast.makeText(getActivity(), "没有数据！",Toast.LENGTH_LONG).show();
				}
			}
		});
		
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> adapter, View view, int index,
					long arg3) {
				// The target depends on the tab; the tapped row's values go under the names that screen reads.
				Intent intent=new Intent(getActivity(), class_activity[position]);
				MessageBan msg = (MessageBan) adapter.getItemAtPosition(index);
				if (class_activity[position] == MessageSystemDetilActivity.class) {
					intent.putExtra("msgid", msg.getId());
					intent.putExtra("time", msg.getTime());
					intent.putExtra("state", msg.getType() + "");
				} else
					intent.putExtra(class_activity[position] == OrderDetilsActivity.class ? "orderid" : "goodsid", msg.getAutosid());
				startActivity(intent);
			}
		});
		return v;
	}
	/**
	 * Changes state without rebuilding the view, and updates and redraws the adapter if it exists.
	 * With state 0 the bar is hidden: INVISIBLE, which keeps its space, when the list is empty,
	 * and GONE otherwise. Any other state shows the bar.
	 */
	public void refresh(int state_change) {
		state=state_change;
		if (adapter!=null) {
			adapter.setState(state);
			adapter.notifyDataSetChanged();
		}
		if (state==0) {
			if (msglist.size()==0) {
				alldelete_layout.setVisibility(View.INVISIBLE);
			} else {
				alldelete_layout.setVisibility(View.GONE);
			}
		} else {
			alldelete_layout.setVisibility(View.VISIBLE);
		}
	}
	 class MessageHandler extends Handler {
	        public MessageHandler(Looper looper) {
	            super(looper);
	        }
	        public void handleMessage(Message msg) {
				if(msg.arg2==100)
				{
					// The dialog is closed before the activity check, so it does not stay open
					// when the fragment has been detached.
					if(ProgressDialogs.isShowings())
	        		{
	        			ProgressDialogs.clones();
	        		}
					if (getActivity() == null) {
						return;
					}
					if(msg.arg1==1)
					{
						try {
							JSONObject mJSONObject = new JSONObject(msg.obj.toString());
							int datastate = mJSONObject.optInt("status");
							if(datastate==1)
							{
								JSONObject data_json=mJSONObject.getJSONObject("data");
								int status_json=data_json.optInt("status");
								// Only an outer status of 1 together with an inner status of 1
								// counts as deleted. The list is then cleared, the adapter is
								// notified, and the empty layout replaces the list.
								if(status_json==1)
								{
									msglist.clear();
									adapter.notifyDataSetChanged();
									layout_null.setVisibility(View.VISIBLE);
									mListView.setVisibility(View.GONE);
								}else{
									Toast.makeText(getActivity(), R.string.good_datefalse,Toast.LENGTH_LONG).show();
								}
							}else{
								Toast.makeText(getActivity(), R.string.good_datefalse,Toast.LENGTH_LONG).show();
							}
						} catch (JSONException e) {
							e.printStackTrace();
							Toast.makeText(getActivity(), R.string.good_datefalse,Toast.LENGTH_LONG).show();
						}
					}else{
						Toast.makeText(getActivity(), R.string.good_datefalse,Toast.LENGTH_LONG).show();
					}
				}
			}
	 }
}
