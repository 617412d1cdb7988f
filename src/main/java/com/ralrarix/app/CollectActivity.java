/*
 * Shows a paged list of the user's collected articles. Each page is requested through
 * ConnUtil.getCollectInfoList and the reply comes back as a message to a main-looper handler,
 * tagged with flag in arg2. The handler parses the JSON reply: page 1 replaces the list, and later
 * pages append to it. Scrolling to the footer loads the next page, and pull-to-refresh starts
 * again at page 1. Changes reported by the detail screen are written into the list items and kept
 * in selctupdate, which is returned to the caller when the screen is left with back.
 */
package com.ralrarix.app;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.ralrarix.app.adapter.CowCoffeetAdapter;
import com.ralrarix.app.bean.CowCoffeet;
import com.ralrarix.app.dao.manage.MainManager;
import com.ralrarix.app.dao.manage.UserInfoManager;
import com.ralrarix.app.other.ProgressDialogs;
import com.ralrarix.app.util.ConnUtil;
import com.ralrarix.app.view.PullToRefreshLayout;
import com.umeng.socialize.utils.Log;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CollectActivity extends TitleActivity implements View.OnClickListener{
	private final String TAG="CollectActivity";
	private Context mSelf;
	private CowCoffeetAdapter adapter;
	ArrayList<CowCoffeet>clist;
	/**
	 * One-based number of the last requested page; a scroll load raises it before sending, and a
	 * failed reply lowers it again.
	 */
	private int page=1;
	private MessageHandler messageHandler;
	private ListView listView;
	private View list_footer;
	private TextView list_foot_more;
	private ProgressBar list_foot_progress;
	/**
	 * Tag sent with every list request; handleMessage ignores any message whose arg2 differs.
	 */
	private int flag=100;//我的收藏文章请求
	private TextView back;
	/**
	 * Set to 1 while a pull-to-refresh request is pending, so the reply handler calls
	 * refreshFinish and resets it to 0.
	 */
	int Refresh=0;
	private com.ralrarix.app.view.PullToRefreshLayout ptrl;
	/**
	 * Total count reported by the server as data.num; scroll loading stops once clist holds at
	 * least this many items.
	 */
	private int sum;
	/**
	 * Items changed by returned screens, keyed by article id, so a later change to the same
	 * article replaces the earlier entry.
	 */
	private HashMap<String, CowCoffeet>selctupdate;
	private LinearLayout nocollection;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.view_news_list);
		// The map must exist before initView, which hands this same instance to the adapter.
		selctupdate=new HashMap<String, CowCoffeet>();
		initView();
		initListener();
	}
	private void initListener() {
		listView.setOnScrollListener(new AbsListView.OnScrollListener() {

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				// Any exception from the position lookup leaves scrollEnd false, so no request is
				// sent.
				boolean scrollEnd = false;
				try {
					if (view.getPositionForView(list_footer) == view.getLastVisiblePosition())
						scrollEnd = true;
				} catch (Exception e) {
				}

				if (scrollEnd) {
					// While the footer text contains that marker, further scroll-state changes
					// send no request, so the same page is not requested twice.
					if (!list_foot_more.getText().toString().contains("加载中")) {
						// Example: with sum 25 and 20 items loaded, page goes from 2 to 3 and that
						// page is requested.
						if(clist.size()<sum){
							list_foot_more.setText(R.string.loading);
							list_foot_progress.setVisibility(View.VISIBLE);
							String user_id=UserInfoManager.getInstance(mSelf).getUserid();
							String pushindex = MainManager.getInstance(CollectActivity.this).getPushindex();
							String usercode=UserInfoManager.getInstance(mSelf).getUserCode();
							ConnUtil.getCollectInfoList(user_id, pushindex,usercode, ++page,flag,messageHandler);
						}
					}
				}
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
			}
		});
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// A row is either a bare TextView that holds the item as its tag, or a layout
				// whose title view holds it; id >= 0 excludes the footer row, whose id is
				// negative.
				CowCoffeet item = null;
				if (view instanceof TextView) {
					item = ((CowCoffeet)view.getTag());
				} else {
					TextView tv = (TextView)view.findViewById(R.id.cowcoffeet_title);
					if (id >= 0) {
						item = ((CowCoffeet)tv.getTag());
					}
				}
				if(item!=null){
					Intent intent=new Intent(CollectActivity.this,CowCoffeetItemActivity.class);
					intent.putExtra("id", item.getId());
					intent.putExtra("good", item.getGood());
					intent.putExtra("comment", item.getComment());
					intent.putExtra("collsize", item.getStar());
					intent.putExtra("url", item.getUrl());
					intent.putExtra("bGood", item.getbGood());
					intent.putExtra("bStar", item.getbStar());
					intent.putExtra("item", item);
					intent.putExtra("issearch", 1);
					// Request code 100 is matched in onActivityResult to copy back counts and the
					// collected flag.
					startActivityForResult(intent,100);
				}
			}
		});
		back.setOnClickListener(this);
	}
	public void initView() {
		mSelf = this;
		// Bound to the main looper so replies update views on the UI thread.
		Looper looper = Looper.getMainLooper();
		messageHandler = new MessageHandler(looper);
		ptrl = ((com.ralrarix.app.view.PullToRefreshLayout)findViewById(R.id.refresh_view));
        ptrl.setOnRefreshListener(new MyListener());
		listView = (ListView)findViewById(2131165496);
		nocollection=(LinearLayout)findViewById(R.id.nocollection);
		back=(TextView)findViewById(R.id.backbtn);
		// Inflated with no parent so the same footer can be removed from the list and added again.
		list_footer = (View)getLayoutInflater().inflate(R.layout.view_news_list_foot, null);
		list_foot_more = (TextView)list_footer.findViewById(R.id.list_foot_more);
		list_foot_progress = (ProgressBar)list_footer.findViewById(R.id.list_foot_progress);
		clist= new ArrayList<CowCoffeet>();
		adapter = new CowCoffeetAdapter(mSelf,clist,"");
		listView.addFooterView(list_footer);
		listView.setAdapter(adapter);
		adapter.setSelctupdate(selctupdate);
		String user_id=UserInfoManager.getInstance(mSelf).getUserid();
		String pushindex = MainManager.getInstance(CollectActivity.this).getPushindex();
		String usercode=UserInfoManager.getInstance(mSelf).getUserCode();
		// First request for page 1; its reply is handled by MessageHandler.
		ConnUtil.getCollectInfoList(user_id, pushindex,usercode, page,flag,messageHandler);
	}
	class MessageHandler extends Handler {
		public MessageHandler(Looper looper) {
			super(looper);
		}

		@Override
		public void handleMessage(Message msg) {
			// arg2 selects this screen's replies; arg1 of 1 means success with the JSON text in
			// obj, and any other value is a failure.
			if(msg.arg2==flag){
				if (ProgressDialogs.isShowings()) {
					ProgressDialogs.clones();
				}
                list_foot_progress.setVisibility(View.GONE);
                list_foot_more.setText(getResources().getText(R.string.replay_listview_foot_more)+"\n共计"+clist.size()+"条");
				if(msg.arg1==1){
					try {
						   JSONObject jsonObject=new JSONObject(msg.obj.toString());
						   int status=jsonObject.getInt("status");
						Log.e(TAG, "status:"+status);
						// Status 0 removes the footer, so scroll loading stays off until a refresh
						// adds the footer back.
						if(status==0){
							listView.removeFooterView(list_footer);
							if(Refresh==1){
								Refresh=0;
								ptrl.refreshFinish(0);
							}
							Toast.makeText(CollectActivity.this, "网络连接失败，请重试！", Toast.LENGTH_LONG).show();
						}else{
						   JSONObject json=jsonObject.getJSONObject("data");
						   Log.e(TAG, "json:"+json);
						   sum=json.optInt("num");
						   JSONArray sList=json.optJSONArray("info");
							// Page 1 clears the old items first. After a refresh sets page to 1,
							// the list holds only the fresh first page rather than duplicates.
							if(page==1){
								clist.clear();
								if(Refresh==1){
									Refresh=0;
									ptrl.refreshFinish(0);
								}
								listView.setSelection(0);
							}
							// An empty info array leaves the list as it was and only updates the
							// footer and the empty-state view.
							if (sList.length()!=0) {
								listView.setVisibility(View.VISIBLE);
									for (int i = 0; i < sList.length(); i++) {
										CowCoffeet ccobj=new CowCoffeet();
										JSONObject s = (JSONObject)sList.optJSONObject(i);
										ccobj.setId(s.optString("id"));
										ccobj.setPic(s.optString("pic"));
										ccobj.setTitle(s.optString("title"));
										ccobj.setType(s.optString("type"));
										ccobj.setUrl(s.optString("url"));
										ccobj.setDate(s.optString("date"));
										ccobj.setIntro(s.optString("intro"));
										ccobj.setGood(s.optInt("good"));
										ccobj.setComment(s.optInt("comment"));
										ccobj.setStar(s.optInt("star"));
										ccobj.setTypeurl(s.optString("typeurl"));
										// Every item in this list is collected, so the collected
										// flag is set to 1 regardless of the reply.
										ccobj.setbStar(1);
										clist.add(ccobj);
									}
							}
							Log.e(TAG, "clist.size():" + clist.size());
							Log.e(TAG, "sum:"+sum);
							if(clist.size()>=sum){
								list_foot_more.setText(getResources().getText(R.string.replay_listview_foot_more)+"\n共计"+clist.size()+"条");
							}
							// The empty-state view depends on the server total, not on how many
							// items were parsed.
							if(sum==0){
								nocollection.setVisibility(View.VISIBLE);
								}else{
								nocollection.setVisibility(View.GONE);
								}
							adapter.notifyDataSetChanged();
						}
						}catch (JSONException e) {
							e.printStackTrace();
						}														
				}else{
					// Rolling back the page makes the next scroll retry the same page; page 1 is
					// never lowered.
					if(page>1){
						page--;
					}
					if(Refresh==1){
						Refresh=0;
						ptrl.refreshFinish(0);
					}
					Toast.makeText(mSelf, "网络连接失败，请重试！", Toast.LENGTH_LONG).show();
				}
			}		
		}
	}
	class MyListener implements PullToRefreshLayout.OnRefreshListener {

        @Override
        public void onRefresh(final PullToRefreshLayout pullToRefreshLayout) {
            // 下拉刷新操作
            new Handler() {
                @Override
                public void handleMessage(Message msg) {
                	list_foot_more.setVisibility(View.VISIBLE);
                	Refresh=1;
                	page=1;
                	// Re-adds the footer if a status-0 reply removed it.
                	if(listView.getFooterViewsCount()==0){
						listView.addFooterView(list_footer);
					}
                	list_foot_more.setText(R.string.replay_listview_foot_more1);
					list_foot_progress.setVisibility(View.VISIBLE);
	    			String user_id=UserInfoManager.getInstance(mSelf).getUserid();
	    			String pushindex = MainManager.getInstance(CollectActivity.this).getPushindex();
	    			String usercode=UserInfoManager.getInstance(mSelf).getUserCode();
	    			ConnUtil.getCollectInfoList(user_id, pushindex,usercode, page,flag,messageHandler);
                }
            }.sendEmptyMessageDelayed(0, 500);
        }

        @Override
        public void onLoadMore(final PullToRefreshLayout pullToRefreshLayout) {
            // 加载操作
            new Handler() {
                @Override
                public void handleMessage(Message msg) {
                    // 千万别忘了告诉控件加载完毕了哦！

                    pullToRefreshLayout.loadmoreFinish(0);
                }
            }.sendEmptyMessageDelayed(0, 5000);
        }

    }
	@Override
	protected void onActivityResult(int requestCode, final int resultCode,
			Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Finds the item with the returned id, copies its good, comment and star counts and its
		// collected flag, and records it in selctupdate.
		if(requestCode==100){//文章详情有无改动刷新本页
			if(resultCode==RESULT_OK){
				for (int i = 0; i < clist.size(); i++) {
					if(clist.get(i).getId().equals(data.getStringExtra("id"))){
					clist.get(i).setGood(data.getIntExtra("good", 0));
					clist.get(i).setComment(data.getIntExtra("commentnum", 0));
					// Both branches take the star count from collsize; only the collected flag
					// differs.
					if(data.getIntExtra("bStar", 0)==1){
						clist.get(i).setbStar(1);
						clist.get(i).setStar(data.getIntExtra("collsize",0));
					}else{
						clist.get(i).setbStar(0);
						clist.get(i).setStar(data.getIntExtra("collsize",0));
					}
					selctupdate.put(clist.get(i).getId(), clist.get(i));
				}
				}	
				adapter.notifyDataSetChanged();
			}
		}
		if(requestCode==200){//评论列表有无改动，刷新本页(即:评论加1 or 减1)
			if(resultCode==RESULT_OK){
				// A position of -1 means no change was reported; any other value indexes directly
				// into clist.
				if(data.getIntExtra("position", -1)!=-1){
				clist.get(data.getIntExtra("position", 0)).setComment(data.getIntExtra("num", 0));
				selctupdate.put(clist.get(data.getIntExtra("position", 0)).getId(), clist.get(data.getIntExtra("position", 0)));
				adapter.notifyDataSetChanged();
				}
			}
		}
	}
	@Override
	public void onClick(View v) {
		int id = v.getId();
		switch (id) {
		case  R.id.backbtn:

			// A result is set only when some item changed; otherwise the caller receives no data.
			if(selctupdate.size()!=0){
				   Intent intent = new Intent();
					intent.putExtra("selctupdate", selctupdate);
					CollectActivity.this.setResult(RESULT_OK, intent);
				   }
			CollectActivity.this.finish();
			break;
		default:
			break;
		}

	}
	  /**
	   * A first press of the back key behaves the same as the back button, returning selctupdate
	   * when it is not empty.
	   */
	  @Override  
	    public boolean onKeyDown(int keyCode, KeyEvent event) {  
	        if (keyCode == KeyEvent.KEYCODE_BACK
	                && event.getRepeatCount() == 0) {
	        	if(selctupdate.size()!=0){
	 			   Intent intent = new Intent();
	 				intent.putExtra("selctupdate", selctupdate);
	 				CollectActivity.this.setResult(RESULT_OK, intent);
	 			   }
	        	CollectActivity.this.finish();
	        }
			return false;  
	    }
}
