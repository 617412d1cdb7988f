/*
 * Shows records fetched from the server in three tabbed lists, pending_audit, unfinished and
 * completed, and each list has its own ListView, footer, adapter, item list, page counter and
 * server total. A tab click or a scroll to the bottom calls setAgentList with the current type,
 * the next page and a list code of 100, 200 or 300. MessageHandler receives each reply on the main
 * looper, routes it by that code, appends the parsed items and updates that list's footer, or
 * rolls the page back through loadFailed. The type field records the shown tab, and setshowto
 * picks which list or the empty view is visible. A RESULT_OK return from DemandDetailsActivity
 * reloads the unfinished list from page one.
 */
package com.ralrarix.app;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.ralrarix.app.adapter.AgentAdapter;
import com.ralrarix.app.adapter.PendingAuditAdapter;
import com.ralrarix.app.bean.AgentBan;
import com.ralrarix.app.dao.manage.MainManager;
import com.ralrarix.app.dao.manage.UserInfoManager;
import com.ralrarix.app.util.ConnUtil;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * State for the three lists sits in parallel fields with matching prefixes, so a change to one
 * list's paging has to be repeated in its scroll listener, its handler branch and its loadFailed
 * case.
 */
public class CowbigHelpActivity extends TitleActivity {
	private TextView pending_audit_foot_more,unfinished_foot_more,completed_foot_more;
	private ProgressBar pending_audit_foot_progress,unfinished_foot_progress,completed_foot_progress;
	public LinearLayout pending_audit_layout,no_achice_layout,achice_layout;
	private ListView pending_audit_listview,unfinished_listview,completed_listview;
	private Button	cancel;
	private ImageView no_pending_audit;
	private TextView text1,pending_audit_text,no_achice_text,achice_text;
	private View view_line0,view_line1,view_line2,pending_audit_footer,unfinished_footer,completed_footer;
	private LinearLayout view_layout;
	/**
	 * These lists are shared with their adapters: the handler appends to them and then calls
	 * notifyDataSetChanged, and a tab click clears them before reloading page 1.
	 */
	private ArrayList<AgentBan> pending_audit_list ;
	public ArrayList<AgentBan> unfinished_list ;
	private ArrayList<AgentBan> completed_list ;
	/**
	 * Totals come from data.sum in the last good reply and stay 0 until one arrives; a scroll
	 * listener stops asking for pages once its list size equals this total.
	 */
	private int pending_audit_num;
	private int unfinished_num;
	private int completed_num;
	/**
	 * Last page requested per list: 0 means never loaded, or first load failed, which makes the
	 * tab click clear the list and ask for page 1. The page is raised before each request and
	 * lowered again by loadFailed.
	 */
	public int pending_audit_page=0,unfinished_page=0,completed_page=0;
	private PendingAuditAdapter pending_audit_adapter;
	private AgentAdapter unfinished_adapter,completed_adapter;
	private MessageHandler messageHandler;
	/**
	 * Shown tab, 0, 1 or 2, set only by the tab click listener; every scroll listener sends it as
	 * the request type, and the handler redraws only when a reply's list matches it.
	 */
	private int type;
	/**
	 * Static handle to the live instance, set in onCreate and set back to null in onDestroy, so
	 * any reader must allow for null.
	 */
	public static CowbigHelpActivity cowbighelps;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_cowbighelp);
		cowbighelps = this;
		// On the main looper, handleMessage runs on the UI thread, where the lists, adapters and
		// footers may be changed.
		Looper looper = Looper.getMainLooper();
		messageHandler = new MessageHandler(looper);
		pending_audit_list = new ArrayList<AgentBan>();
		unfinished_list = new ArrayList<AgentBan>();
		completed_list = new ArrayList<AgentBan>();
		// Must run after the three lists exist because it builds the adapters over them; it ends
		// with a tab click that sends the first request.
		intiview();
		pending_audit_listview.setOnScrollListener(new AbsListView.OnScrollListener() {
			
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				// Loads the next page only when the footer, the last item, is in view, the footer
				// text does not contain 加载中 (a request is then treated as in flight), and more
				// items remain. Example: sum 25 with 20 items loaded passes; 25 of 25 stops.
				if(view.getLastVisiblePosition()==view.getCount()-1&&!pending_audit_foot_more.getText().toString().contains("加载中")&&pending_audit_list.size()!=pending_audit_num){
					pending_audit_foot_more.setText(R.string.load_more_load);
					pending_audit_foot_progress.setVisibility(View.VISIBLE);
					// Pre-increment so the request asks for the following page; if it fails,
					// loadFailed restores the old number.
					setAgentList(type, ++pending_audit_page, 100);
				}
			}
			
			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
				// The handler removes the footer after each good page, so it is added back once
				// the list holds more rows than fit on screen.
				if(totalItemCount > visibleItemCount && pending_audit_listview.getFooterViewsCount() == 0){
					pending_audit_listview.addFooterView(pending_audit_footer);
				}
			}
		});
		unfinished_listview.setOnItemClickListener(new AdapterView.OnItemClickListener(){

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Tapping the footer returns a null item, since it was added with no data, and the
				// null check ignores that tap.
				AgentBan agent = (AgentBan) parent.getItemAtPosition(position);
				if(agent!=null){
					Intent intent = new Intent(CowbigHelpActivity.this,DemandDetailsActivity.class);
					intent.putExtra("agentid", agent.getAgentid());
					// The unfinished list forwards the item's own type, while the completed list
					// sends a fixed 2.
					intent.putExtra("type", agent.getType());
					// Request code 1000 is what onActivityResult checks before reloading the
					// unfinished list.
					startActivityForResult(intent, 1000);
				}
			}
			
		});
		unfinished_listview.setOnScrollListener(new AbsListView.OnScrollListener() {
			
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				// Same paging rule as the pending audit list, using the unfinished footer, total
				// and page.
				if(view.getLastVisiblePosition()==view.getCount()-1&&!unfinished_foot_more.getText().toString().contains("加载中")&&unfinished_list.size()!=unfinished_num){
					unfinished_foot_more.setText(R.string.load_more_load);
					unfinished_foot_progress.setVisibility(View.VISIBLE);
					setAgentList(type, ++unfinished_page, 200);
				}
			}
			
			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
				if(totalItemCount > visibleItemCount && unfinished_listview.getFooterViewsCount() == 0){
					unfinished_listview.addFooterView(unfinished_footer);
				}
			}
		});
		completed_listview.setOnItemClickListener(new AdapterView.OnItemClickListener(){

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				AgentBan agent = (AgentBan) parent.getItemAtPosition(position);
				if(agent!=null){
					Intent intent = new Intent(CowbigHelpActivity.this,DemandDetailsActivity.class);
					intent.putExtra("agentid", agent.getAgentid());
					intent.putExtra("type", 2);
					startActivityForResult(intent, 1000);
				}
			}
			
		});
		completed_listview.setOnScrollListener(new AbsListView.OnScrollListener() {
			
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				// Same paging rule again, for the completed list and its footer, total and page.
				if(view.getLastVisiblePosition()==view.getCount()-1&&!completed_foot_more.getText().toString().contains("加载中")&&completed_list.size()!=completed_num){
					completed_foot_more.setText(R.string.load_more_load);
					completed_foot_progress.setVisibility(View.VISIBLE);
					setAgentList(type, ++completed_page, 300);
				}
			}
			
			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
				if(totalItemCount > visibleItemCount && completed_listview.getFooterViewsCount() == 0){
					completed_listview.addFooterView(completed_footer);
				}
			}
		});
		
	}
	public void intiview() {
		cancel =(Button)findViewById(R.id.public_btn_back);
		pending_audit_layout =(LinearLayout)findViewById(R.id.pending_audit_layout);
		no_achice_layout =(LinearLayout)findViewById(R.id.no_achice_layout);
		achice_layout =(LinearLayout)findViewById(R.id.achice_layout);
		pending_audit_listview = (ListView) findViewById(R.id.pending_audit_listview);
		unfinished_listview = (ListView) findViewById(R.id.unfinished_listview);
		completed_listview = (ListView) findViewById(R.id.completed_listview);
		view_layout = (LinearLayout) findViewById(R.id.view_layout);
		text1 = (TextView) findViewById(R.id.text1);
		no_pending_audit = (ImageView) findViewById(R.id.no_pending_audit);
		pending_audit_text = (TextView) findViewById(R.id.pending_audit_text);
		no_achice_text =(TextView) findViewById(R.id.no_achice_text);
		achice_text =(TextView) findViewById(R.id.achice_text);
		
		view_line0 = findViewById(R.id.view_line0);
		view_line1 = findViewById(R.id.view_line1);
		view_line2 = findViewById(R.id.view_line2);
		// Each list gets its own inflated footer because one view can have only one parent.
		pending_audit_footer = getLayoutInflater().inflate(R.layout.listview_footer, null);
		pending_audit_foot_more = (TextView) pending_audit_footer.findViewById(R.id.listview_foot_more);
		pending_audit_foot_progress = (ProgressBar) pending_audit_footer.findViewById(R.id.listview_foot_progress);
		pending_audit_adapter = new PendingAuditAdapter(this, pending_audit_list);
		// The footer is added before setAdapter, an order older Android versions require for
		// footers.
		pending_audit_listview.addFooterView(pending_audit_footer);
		pending_audit_listview.setAdapter(pending_audit_adapter);
		
		unfinished_footer = getLayoutInflater().inflate(R.layout.listview_footer, null);
		unfinished_foot_more = (TextView) unfinished_footer.findViewById(R.id.listview_foot_more);
		unfinished_foot_progress = (ProgressBar) unfinished_footer.findViewById(R.id.listview_foot_progress);
		unfinished_adapter = new AgentAdapter(this, unfinished_list,0);
		unfinished_listview.addFooterView(unfinished_footer);
		unfinished_listview.setAdapter(unfinished_adapter);
		
		completed_footer = getLayoutInflater().inflate(R.layout.listview_footer, null);
		completed_foot_more = (TextView) completed_footer.findViewById(R.id.listview_foot_more);
		completed_foot_progress = (ProgressBar) completed_footer.findViewById(R.id.listview_foot_progress);
		completed_adapter = new AgentAdapter(this, completed_list,1);
		completed_listview.addFooterView(completed_footer);
		completed_listview.setAdapter(completed_adapter);
		
		pending_audit_layout.setOnClickListener(new onAllClickListener());
		no_achice_layout.setOnClickListener(new onAllClickListener());
		achice_layout.setOnClickListener(new onAllClickListener());
		cancel.setOnClickListener(new onAllClickListener());
		// Simulated click on the first tab: sets type 0, requests page 1 of the pending audit list
		// and shows that tab at startup.
		pending_audit_layout.performClick();
	}
	/**
	 * Sends the user id, push index and user code from the managers with the type and page; pos is
	 * echoed back in msg.arg2 so MessageHandler knows which list the reply fills.
	 */
	public void setAgentList(int type,int page,int pos){
		ConnUtil.getAgentList(UserInfoManager.getInstance(this).getUserid(),
				MainManager.getInstance(this).getPushindex(),
				UserInfoManager.getInstance(this).getUserCode(),type, page,messageHandler,pos);
	}
	/**
	 * A failed page of list pos (100, 200 or 300): its footer drops the loading text, which the
	 * scroll listener checks, and its page goes back, so the next scroll asks for that page again.
	 */
	private void loadFailed(int pos){
		// The final else covers 300 and any other code, so an unknown code rolls back the
		// completed list.
		if(pos == 100){
			pending_audit_foot_progress.setVisibility(View.GONE);
			pending_audit_foot_more.setText(R.string.load_more);
			pending_audit_page--;
		}else if(pos == 200){
			unfinished_foot_progress.setVisibility(View.GONE);
			unfinished_foot_more.setText(R.string.load_more);
			unfinished_page--;
		}else{
			completed_foot_progress.setVisibility(View.GONE);
			completed_foot_more.setText(R.string.load_more);
			completed_page--;
		}
	}
	class onAllClickListener implements	android.view.View.OnClickListener
	{

		@Override
		public void onClick(View v)
		{
			switch (v.getId())
			{
			case R.id.pending_audit_layout:
				type = 0;
				// Only a list that has never loaded successfully is cleared and fetched; otherwise
				// the tab just shows what is already held, with no new request.
				if(pending_audit_page == 0){
					pending_audit_list.clear();
					setAgentList(type, ++pending_audit_page, 100);
				}
				// Called at once with the current size: on a first load this is 0, so the empty
				// view shows until the reply arrives and the handler calls setshowto again.
				setshowto(pending_audit_list.size(),type);
				text1.setText("没有待审核的需求单");
				no_pending_audit.setImageResource(R.drawable.no_pending_audit);
				break;
			case R.id.no_achice_layout:
				type = 1;
				if(unfinished_page == 0){
					unfinished_list.clear();
					setAgentList(type, ++unfinished_page, 200);
				}
				setshowto(unfinished_list.size(),type);
				text1.setText("没有未完成的帮购记录");
				no_pending_audit.setImageResource(R.drawable.no_achice);
				break;
			case R.id.achice_layout:
				type = 2;
				if(completed_page == 0){
					completed_list.clear();
					setAgentList(type, ++completed_page, 300);
				}
				setshowto(completed_list.size(),type);
				text1.setText("没有已完成的帮购记录");
				no_pending_audit.setImageResource(R.drawable.no_achice);
				break;
			// The back button closes the screen; the three tab layouts above only switch lists.
			case R.id.public_btn_back:
				finish();
				break;
			}
		}

	}
	
	// msg.arg2 tells which list the response belongs to: 100 pending audit, 200 unfinished, 300 completed
	class MessageHandler extends Handler{

		/**
		 * The looper passed in decides the thread that runs handleMessage; onCreate passes the
		 * main looper.
		 */
		public MessageHandler(Looper looper) {
			super(looper);
		}

		@Override
		public void handleMessage(Message msg) {
			// arg1 == 1 marks a completed request whose obj holds the JSON text; any other arg1
			// goes to loadFailed and a toast.
			if(msg.arg2 == 100){
				if(msg.arg1 == 1){
					JSONObject mJSONObject;
					try {
						mJSONObject = new JSONObject(msg.obj.toString());
						// A status other than 1 leaves the list unchanged; loadFailed resets the
						// footer and the page before the error toast.
						if(mJSONObject.optInt("status")==1){
							// getJSONObject, getJSONArray, getString and getInt throw
							// JSONException when a key is missing or the wrong type, which sends
							// the reply to the catch below.
							JSONObject data = mJSONObject.getJSONObject("data");
							JSONArray array = data.getJSONArray("list");
							for(int i = 0;i<array.length();i++){
								JSONObject jsonobj = array.getJSONObject(i);
								AgentBan age = new AgentBan();
								age.setAgentid(jsonobj.getString("agentid"));
								age.setPrice(jsonobj.getString("price"));
								age.setName(jsonobj.getString("name"));
								age.setType(jsonobj.getInt("type"));
								age.setCode(jsonobj.getString("code"));
								age.setDate(jsonobj.getString("date"));
								age.setAgentStatus(jsonobj.getInt("agentStatus"));
								// imgs is optional: when absent the item gets an empty list, and
								// at most the first 4 entries are kept, so 6 images give 4.
								JSONArray imagearray = jsonobj.optJSONArray("imgs");
								ArrayList<String> imgs = new ArrayList<String>();
								if(imagearray != null){
									int lengths = imagearray.length();
									if(lengths>4){
										lengths = 4;
									}
									for(int index = 0;index<lengths;index++){
										imgs.add(imagearray.getString(index));
									}
								}
								age.setImgs(imgs);
								pending_audit_list.add(age);
							}
							pending_audit_foot_progress.setVisibility(View.GONE);
							pending_audit_foot_more.setText(R.string.load_more);
							// optInt gives 0 when sum is absent, which makes the size check below
							// treat the list as complete.
							pending_audit_num = data.optInt("sum");
							pending_audit_adapter.notifyDataSetChanged();
							// With sum 25, replies of 10, 10 and 5 items reach 25 >= 25 on the
							// third, so the footer text is hidden and the scroll listener stops
							// paging.
							if(pending_audit_list.size() >= pending_audit_num){
								pending_audit_foot_more.setText(new StringBuilder()
										.append(getResources().getString(R.string.load_foot)).append("\n共计")
										.append(pending_audit_list.size()).append("条")
										.toString());
								pending_audit_foot_more.setVisibility(View.GONE);
							}
							// Removed after every good page; onScroll adds it back once the rows
							// overflow the screen.
							pending_audit_listview.removeFooterView(pending_audit_footer);
							// Only while this reply's tab is shown: another tab keeps its own list.
							if(type == 0){
								setshowto(pending_audit_list.size(),type);
							}
						}else{
							loadFailed(msg.arg2);
							Toast.makeText(CowbigHelpActivity.this, R.string.net_error, Toast.LENGTH_LONG).show();
						}
					} catch (JSONException e) {
						e.printStackTrace();
						loadFailed(msg.arg2);
						Toast.makeText(CowbigHelpActivity.this, R.string.net_error, Toast.LENGTH_LONG).show();
					}
				}else{
					loadFailed(msg.arg2);
					Toast.makeText(CowbigHelpActivity.this, R.string.net_error, Toast.LENGTH_LONG).show();
				}
			}
			// Unfinished list branch; it parses and pages exactly as the 100 branch but fills
			// unfinished_list and redraws only while type is 1.
			if(msg.arg2 == 200){
				if(msg.arg1 == 1){
					JSONObject mJSONObject;
					try {
						mJSONObject = new JSONObject(msg.obj.toString());
						if(mJSONObject.optInt("status")==1){
							JSONObject data = mJSONObject.getJSONObject("data");
							JSONArray array = data.getJSONArray("list");
							for(int i = 0;i<array.length();i++){
								JSONObject jsonobj = array.getJSONObject(i);
								AgentBan age = new AgentBan();
								age.setAgentid(jsonobj.getString("agentid"));
								age.setPrice(jsonobj.getString("price"));
								age.setName(jsonobj.getString("name"));
								age.setType(jsonobj.getInt("type"));
								age.setCode(jsonobj.getString("code"));
								age.setDate(jsonobj.getString("date"));
								age.setAgentStatus(jsonobj.getInt("agentStatus"));
								JSONArray imagearray = jsonobj.optJSONArray("imgs");
								ArrayList<String> imgs = new ArrayList<String>();
								if(imagearray != null){
									int lengths = imagearray.length();
									if(lengths>4){
										lengths = 4;
									}
									for(int index = 0;index<lengths;index++){
										imgs.add(imagearray.getString(index));
									}
								}
								age.setImgs(imgs);
								unfinished_list.add(age);
							}
							unfinished_foot_progress.setVisibility(View.GONE);
							unfinished_foot_more.setText(R.string.load_more);
							unfinished_num = data.optInt("sum");
							unfinished_adapter.notifyDataSetChanged();
							// Reaching the server total hides the unfinished footer text, and the
							// scroll listener stops asking for more pages.
							if(unfinished_list.size() >= unfinished_num){
								unfinished_foot_more.setText(new StringBuilder()
										.append(getResources().getString(R.string.load_foot)).append("\n共计")
										.append(unfinished_list.size()).append("条")
										.toString());
								unfinished_foot_more.setVisibility(View.GONE);
							}
							unfinished_listview.removeFooterView(unfinished_footer);
							if(type == 1){
								setshowto(unfinished_list.size(),type);
							}
						}else{
							loadFailed(msg.arg2);
							Toast.makeText(CowbigHelpActivity.this, R.string.net_error, Toast.LENGTH_LONG).show();
						}
					} catch (JSONException e) {
						e.printStackTrace();
						loadFailed(msg.arg2);
						Toast.makeText(CowbigHelpActivity.this, R.string.net_error, Toast.LENGTH_LONG).show();
					}
				}else{
					loadFailed(msg.arg2);
					Toast.makeText(CowbigHelpActivity.this, R.string.net_error, Toast.LENGTH_LONG).show();
				}
			}
			// Completed list branch, the same steps again, filling completed_list and redrawing
			// only while type is 2.
			if(msg.arg2 == 300){
				if(msg.arg1 == 1){
					JSONObject mJSONObject;
					try {
						mJSONObject = new JSONObject(msg.obj.toString());
						if(mJSONObject.optInt("status")==1){
							JSONObject data = mJSONObject.getJSONObject("data");
							JSONArray array = data.getJSONArray("list");
							for(int i = 0;i<array.length();i++){
								JSONObject jsonobj = array.getJSONObject(i);
								AgentBan age = new AgentBan();
								age.setAgentid(jsonobj.getString("agentid"));
								age.setPrice(jsonobj.getString("price"));
								age.setName(jsonobj.getString("name"));
								age.setType(jsonobj.getInt("type"));
								age.setCode(jsonobj.getString("code"));
								age.setDate(jsonobj.getString("date"));
								age.setAgentStatus(jsonobj.getInt("agentStatus"));
								JSONArray imagearray = jsonobj.optJSONArray("imgs");
								ArrayList<String> imgs = new ArrayList<String>();
								if(imagearray != null){
									int lengths = imagearray.length();
									if(lengths>4){
										lengths = 4;
									}
									for(int index = 0;index<lengths;index++){
										imgs.add(imagearray.getString(index));
									}
								}
								age.setImgs(imgs);
								completed_list.add(age);
							}
							completed_foot_progress.setVisibility(View.GONE);
							completed_foot_more.setText(R.string.load_more);
							completed_num = data.optInt("sum");
							completed_adapter.notifyDataSetChanged();
							// Reaching the server total hides the completed footer text, and the
							// scroll listener stops asking for more pages.
							if(completed_list.size() >= completed_num){
								completed_foot_more.setText(new StringBuilder()
										.append(getResources().getString(R.string.load_foot)).append("\n共计")
										.append(completed_list.size()).append("条")
										.toString());
								completed_foot_more.setVisibility(View.GONE);
							}
							completed_listview.removeFooterView(completed_footer);
							if(type == 2){
								setshowto(completed_list.size(),type);
							}
						}else{
							loadFailed(msg.arg2);
							Toast.makeText(CowbigHelpActivity.this, R.string.net_error, Toast.LENGTH_LONG).show();
						}
					} catch (JSONException e) {
						e.printStackTrace();
						loadFailed(msg.arg2);
						Toast.makeText(CowbigHelpActivity.this, R.string.net_error, Toast.LENGTH_LONG).show();
					}
				}else{
					loadFailed(msg.arg2);
					Toast.makeText(CowbigHelpActivity.this, R.string.net_error, Toast.LENGTH_LONG).show();
				}
			}
		}
		
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Both the unfinished and completed item clicks use code 1000; on RESULT_OK the unfinished
		// page is zeroed so the click below clears that list, requests page 1 and shows its tab.
		if(requestCode == 1000&&resultCode == RESULT_OK){
			unfinished_page = 0;
			no_achice_layout.performClick();
		}
	}
	/**
	 * Shows the list for type, gives its tab label text_color1 and the others text_color3, and
	 * shows only its underline; size is the item count of that list.
	 */
	public void setshowto(int size,int type){
		if(type == 0){
			pending_audit_listview.setVisibility(View.VISIBLE);
			unfinished_listview.setVisibility(View.GONE);
			completed_listview.setVisibility(View.GONE);
			pending_audit_text.setTextColor(getResources().getColor(R.color.text_color1));
			no_achice_text.setTextColor(getResources().getColor(R.color.text_color3));
			achice_text.setTextColor(getResources().getColor(R.color.text_color3));
			view_line0.setVisibility(View.VISIBLE);
			view_line1.setVisibility(View.GONE);
			view_line2.setVisibility(View.GONE);
		}else if(type == 1){
			pending_audit_listview.setVisibility(View.GONE);
			unfinished_listview.setVisibility(View.VISIBLE);
			completed_listview.setVisibility(View.GONE);
			pending_audit_text.setTextColor(getResources().getColor(R.color.text_color3));
			no_achice_text.setTextColor(getResources().getColor(R.color.text_color1));
			achice_text.setTextColor(getResources().getColor(R.color.text_color3));
			view_line0.setVisibility(View.GONE);
			view_line1.setVisibility(View.VISIBLE);
			view_line2.setVisibility(View.GONE);
		}else{
			pending_audit_listview.setVisibility(View.GONE);
			unfinished_listview.setVisibility(View.GONE);
			completed_listview.setVisibility(View.VISIBLE);
			pending_audit_text.setTextColor(getResources().getColor(R.color.text_color3));
			no_achice_text.setTextColor(getResources().getColor(R.color.text_color3));
			achice_text.setTextColor(getResources().getColor(R.color.text_color1));
			view_line0.setVisibility(View.GONE);
			view_line1.setVisibility(View.GONE);
			view_line2.setVisibility(View.VISIBLE);
		}
		// An empty list hides all three ListViews and shows view_layout, which holds the message
		// and image set by the tab click.
		if(size == 0){
			pending_audit_listview.setVisibility(View.GONE);
			unfinished_listview.setVisibility(View.GONE);
			completed_listview.setVisibility(View.GONE);
			view_layout.setVisibility(View.VISIBLE);
		}else{
			view_layout.setVisibility(View.GONE);
		}
	}
	@Override
	protected void onDestroy() {
		// Cleared before super.onDestroy so the static field stops pointing at a destroyed
		// activity.
		cowbighelps = null;
		super.onDestroy();
	}
}
