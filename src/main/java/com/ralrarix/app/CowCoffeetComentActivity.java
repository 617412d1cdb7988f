/*
 * Shows the comments for one item, identified by the "id" extra, lets the user post a comment of
 * up to 50 characters, and hands the total count back to the caller. All network calls go through
 * ConnUtil with the shared MessageHandler and are tagged in arg2: 100 for a post and 200 for a
 * list page. The handler runs on the main looper and updates the list, the page counter and the
 * count. Page 1 is loaded in onCreate, pull-to-refresh restarts at page 1, reaching the footer
 * requests the next page, and a successful post reloads page 1. Unsent text is saved to shared
 * preferences in onDestroy and restored in onCreate.
 */
package com.ralrarix.app;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.ralrarix.app.adapter.ComentAdapter;
import com.ralrarix.app.bean.ComentBan;
import com.ralrarix.app.dao.manage.MainManager;
import com.ralrarix.app.dao.manage.UserInfoManager;
import com.ralrarix.app.other.ProgressDialogs;
import com.ralrarix.app.util.ConnUtil;
import com.ralrarix.app.view.MyNextPullListView;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 评论页面
 *
 */
public class CowCoffeetComentActivity extends TitleActivity {
	
	/**
	 * Backing list shared with ComentAdapter. It is filled only by list responses, so call
	 * notifyDataSetChanged after changing it.
	 */
	private ArrayList<ComentBan> conentlist;
	/**
	 * Caller's index for this item. It is echoed back unchanged in the result intent so the caller
	 * can update the matching row.
	 */
	private int position;
	private Button backcoment;
	private TextView topbar_title,text_publish,image_publish;
	private MyNextPullListView coment_list; //评论列表
	private EditText coment_edittext; //输入框
	private LinearLayout coment_publish; //发表评论布局
	private ScrollView no_coment; //无评论时显示的布局
	private ComentAdapter adapter;
	/**
	 * Page number of the last list request. It is raised before a load-more request and restored
	 * by the handler only when the response succeeds.
	 */
	private int page = 1;
	/**
	 * Stays -1 until the first successful list response. While it is -1, no result is set on exit,
	 * and the check conentlist.size() < num blocks load-more.
	 */
	private int num = -1;//评论总数
	private String id;
	private MessageHandler messageHandler;
	
	
	private View list_footer;
	private TextView list_foot_more;
	private ProgressBar list_foot_progress;
 	/**
 	 * Set to 1 only by onRefresh, so the handler closes the pull header only for a refresh and not
 	 * for other list loads.
 	 */
 	private int RefreshComplete = 0; //下拉刷新进行中的标记
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.activity_cowcoffeet_coment);
		// The handler is bound to the main looper so handleMessage can touch views even if
		// ConnUtil sends messages from another thread.
		Looper looper=Looper.getMainLooper();                 //创建一个looper指向主线程		
		messageHandler=new MessageHandler(looper);            //创建一个handle对象
		conentlist = new ArrayList<ComentBan>();
		
		id = getIntent().getStringExtra("id");
		position = getIntent().getIntExtra("position", 0);
		
		topbar_title = (TextView) findViewById(R.id.topbar_text);
		coment_list = (MyNextPullListView) findViewById(R.id.coment_list);
		coment_edittext = (EditText) findViewById(R.id.coment_edittext);
		coment_publish = (LinearLayout)findViewById(R.id.coment_publish);
		text_publish = (TextView) findViewById(R.id.text_publish);
		no_coment = (ScrollView) findViewById(R.id.no_coment);
		image_publish = (TextView)findViewById(R.id.image_publish);
		backcoment = (Button) findViewById(R.id.backcoment);
		backcoment.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// A result goes back only after the count is known. Otherwise the caller gets no
				// data, only the default result.
				if(num != -1) { 
					Intent intent = new Intent();
					intent.putExtra("num", num);
					intent.putExtra("position", position);
					setResult(RESULT_OK, intent);
				}
				CowCoffeetComentActivity.this.finish();
			}
		});
		
		//这里加载底部加载更多的布局文件
		list_footer = (View)getLayoutInflater ().inflate (R.layout.listfoot_more, null);          
		//底部默认显示的控件
        list_foot_more  = (TextView)list_footer.findViewById (R.id.listview_foot_more);   
        list_foot_progress = (ProgressBar)list_footer.findViewById (R.id.listview_foot_progress);
        
		adapter = new ComentAdapter(this, conentlist);
		// The footer is added before setAdapter, because older ListView versions accept footers
		// only before an adapter is set.
		coment_list.addFooterView(list_footer);
		coment_list.setAdapter(adapter);
        
		//评论发表按钮的监听
		coment_publish.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {	
				// An empty box only toasts. Lengths 1 to 50 are sent. Anything longer gets the
				// over-limit toast and no request.
				if(coment_edittext.getText().toString().length() == 0) 
					Toast.makeText(CowCoffeetComentActivity.this, "请输入您要发表的评论!", Toast.LENGTH_LONG).show();
				else if(coment_edittext.getText().toString().length() <= 50){
				    ProgressDialogs.commonDialog(CowCoffeetComentActivity.this);//加载动画
					//发起发表评论请求
					ConnUtil.commentInfo(UserInfoManager.getInstance(CowCoffeetComentActivity.this).getUserid(), UserInfoManager.getInstance(CowCoffeetComentActivity.this).getUserCode(), MainManager.getInstance(CowCoffeetComentActivity.this).getPushindex(), id,coment_edittext.getText().toString(), 100 , messageHandler);	
				    // The box keeps the text until the server accepts the comment.
				}
				else Toast.makeText(CowCoffeetComentActivity.this, "字数超出限制，请输入50字以内的文字！！", Toast.LENGTH_LONG).show();
			}
		});
		
        //加载更多的监听,上拉加载更多
        coment_list.setOnScrollListener (new AbsListView.OnScrollListener () {
            @Override
            public void onScrollStateChanged (AbsListView view, int scrollState) {
            	
                coment_list.onScrollStateChanged(view, scrollState);
                // The footer counts as reached when its adapter position equals the last visible
                // position. If the footer is not attached, getPositionForView can throw, and the
                // catch treats that as not at the end.
                boolean scrollEnd = true;
                try{
                    if (view.getPositionForView (list_footer) == view.getLastVisiblePosition ())
                         scrollEnd = true;
                    else
                    	scrollEnd = false;
                     
                }catch (Exception e){
                  scrollEnd = false;
                }
                  
                if (scrollEnd && ! (list_foot_more.getText ().toString ().contains ("加载中") ) )
                  {
                	 //如果判定是滑动到了列表底部，同时不是正在加载状态，那么就要进行加载处理操作
                	if(conentlist.size() < num){
	                	 // Showing the loading text also acts as a guard, because the outer check
	                	 // skips loading while the footer text contains the loading marker.
	                	 list_foot_more.setText (R.string.listview_foot_more_loading);
	                     list_foot_progress.setVisibility(View.VISIBLE);
	                     String userid = UserInfoManager.getInstance(CowCoffeetComentActivity.this).getUserid();
	                     String operate = UserInfoManager.getInstance(CowCoffeetComentActivity.this).getUserCode();
	                     String pushindex = MainManager.getInstance(CowCoffeetComentActivity.this).getPushindex();
	                     // The page is raised before the call. Example: on page 1 with 20 of 45
	                     // loaded, this requests page 2, and the handler keeps 2 only if the
	                     // response status is 1.
	                     ConnUtil.getCommentList(userid, operate, pushindex, id, (++page), 200, messageHandler);
                	}
                  }
            }
          
            @Override
            public void onScroll (AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                    // 调用ListView的onScroll
                    coment_list.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
                 
            }
        });       
        
        /**
         *  监听刷新按钮
         */
        coment_list.setonRefreshListener(new MyNextPullListView.OnRefreshListener() {
			
			@Override
			public void onRefresh() {
				
				// The list is cleared at once, so the old comments vanish before the page 1
				// response arrives.
				conentlist.clear();
			    page = 1;
			    RefreshComplete = 1;
				// The footer is added again in case it was removed, so the scroll check has a
				// footer to find.
				if (coment_list.getFooterViewsCount ()==0 ){
					coment_list.addFooterView(list_footer);
				}   
				
				list_foot_more.setText (R.string.listview_foot_more_loading);
                list_foot_progress.setVisibility(View.VISIBLE);
				list_foot_more.setText (R.string.listview_foot_more_loading);
                list_foot_progress.setVisibility(View.VISIBLE);
                String userid = UserInfoManager.getInstance(CowCoffeetComentActivity.this).getUserid();
                String operate = UserInfoManager.getInstance(CowCoffeetComentActivity.this).getUserCode();
                String pushindex = MainManager.getInstance(CowCoffeetComentActivity.this).getPushindex();
                ConnUtil.getCommentList(userid, operate, pushindex, id, page, 200, messageHandler);
			}
		});
		
        //恢复上次未发送的评论内容
		SharedPreferences pref = getSharedPreferences("cowcoffeet", 0);
		// The draft is restored before the watcher is attached, so restored text does not run
		// afterTextChanged.
		coment_edittext.setText(pref.getString("coment_edittext", ""));    
		
		coment_edittext.addTextChangedListener(new addTextWatcher());
		//加载数据
		ConnUtil.getCommentList(UserInfoManager.getInstance(CowCoffeetComentActivity.this).getUserid(), UserInfoManager.getInstance(CowCoffeetComentActivity.this).getUserCode(), MainManager.getInstance(CowCoffeetComentActivity.this).getPushindex(), id, page, 200, messageHandler);
	}
	@Override
	protected void onDestroy() {
		// The draft is saved before super.onDestroy, while coment_edittext still holds the text.
		// After a successful post the box is cleared, so an empty draft is saved.
		setcowcoffeet();
		super.onDestroy();
	}
	//如果有本地未发送的评论就要保存
	public void setcowcoffeet() {  	
		SharedPreferences pref = getSharedPreferences("cowcoffeet", 0);
		SharedPreferences.Editor editor = pref.edit();
		editor.putString("coment_edittext", coment_edittext.getText().toString());		
		editor.commit();
	}
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back sends the same result as the backcoment button, then finishes.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if(num != -1) { 
				Intent intent = new Intent();
				intent.putExtra("num", num);
				intent.putExtra("position", position);
				setResult(RESULT_OK, intent);
			}
			this.finish();
		}
		// False is returned even for the back key, after finish has already been called.
		return false;

	}
	//监听文本变化
	class addTextWatcher implements TextWatcher {
		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
		}
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
		}
		/**
		 * Toasts once the length reaches 50, including exactly 50, which can still be posted. It
		 * also enables the publish styling for non-empty text and greys it out for empty text.
		 */
		public void afterTextChanged(Editable editable) {
			
			if (coment_edittext.getText().toString().length() >= 50) {
				Toast.makeText(CowCoffeetComentActivity.this, "最多只能输入50个字符！", Toast.LENGTH_LONG).show();
			}
			if (coment_edittext.getText().toString().length() != 0) {
				coment_publish.setBackgroundResource(R.drawable.main_top_2);
				text_publish.setTextColor(getResources().getColor(R.color.white));
				image_publish.setEnabled(true);
			} else {
				coment_publish.setBackgroundColor(getResources().getColor(R.color.lightgrey));
				text_publish.setTextColor(getResources().getColor(R.color.textgrey));
				image_publish.setEnabled(false);
			}
		}
	}

	/**
	 * Handles both request kinds. Each ConnUtil call passes its code (100 or 200), which comes
	 * back in arg2, while arg1 of 1 marks a delivered response with the body in obj.
	 */
	class MessageHandler extends Handler {
		public MessageHandler(Looper mainLooper) {
			super(mainLooper);
		}
		public void handleMessage(Message msg) {			
			if(msg.arg2 == 100){//评论发表
				// The progress dialog opened by the publish click is closed before the result is
				// checked, so it closes on every outcome.
				if (ProgressDialogs.isShowings())  ProgressDialogs.clones();						
				if(msg.arg1 == 1){	
					try {	
						JSONObject json = new JSONObject(msg.obj.toString());
						int status = json.getInt("status");
						if(status == 0)
							Toast.makeText(CowCoffeetComentActivity.this, "网络连接失败，请重试！", Toast.LENGTH_LONG).show();
						else {
							JSONObject data = json.getJSONObject("data");
							Log.e("json", "json:" + data);
							// The post result sits in data.status. optInt gives 0 when the key is
							// absent, which falls through to the failure toast.
							int ss = data.optInt("status");	
							if(ss == 1){
								// The box is cleared only here, after the server reports success,
								// which also clears the draft saved later by onDestroy.
								coment_edittext.setText(""); //清空编辑框
								// After a post, page 1 is reloaded without clearing conentlist
								// first. The list handler clears it when the page 1 response
								// succeeds.
								page = 1;
								if(coment_list.getFooterViewsCount() == 0){
						    		coment_list.addFooterView(list_footer);
						    	} 
								list_foot_more.setText(R.string.listview_foot_more_loading);
						        list_foot_progress.setVisibility(View.VISIBLE);
								list_foot_more.setText(R.string.listview_foot_more_loading);
						        list_foot_progress.setVisibility(View.VISIBLE);
						        String userid = UserInfoManager.getInstance(CowCoffeetComentActivity.this).getUserid();
						        String operate = UserInfoManager.getInstance(CowCoffeetComentActivity.this).getUserCode();
						        String pushindex = MainManager.getInstance(CowCoffeetComentActivity.this).getPushindex();
						        ConnUtil.getCommentList(userid, operate, pushindex, id, page, 200, messageHandler);
								//发送成功之后加载
								Toast.makeText(CowCoffeetComentActivity.this, "评论成功", Toast.LENGTH_LONG).show();							
							}else{
								if(ss == 1){
									coment_edittext.setText(""); //清空编辑框
									Toast.makeText(CowCoffeetComentActivity.this, "评论成功", Toast.LENGTH_LONG).show();
								}
								else
									Toast.makeText(CowCoffeetComentActivity.this, "评论失败", Toast.LENGTH_LONG).show();
								}	
						}
					} catch (JSONException e) {
						e.printStackTrace();
						}	
				}else
					Toast.makeText(CowCoffeetComentActivity.this, "网络连接失败，请重试！", Toast.LENGTH_LONG).show();	
			}
			if(msg.arg2 == 200){//评论列表
				if(RefreshComplete == 1){
					coment_list.onRefreshComplete();
					RefreshComplete = 0;
				}
				list_foot_progress.setVisibility(View.GONE);
			    list_foot_more.setText (R.string.listview_foot_more_complete);
				// Example: page was raised to 3 for load-more. It drops to 2 here, and is set back
				// to 3 only if status is 1, so a failed page is asked for again on the next
				// scroll.
				int requested = page;
				if(page > 1) page--; //请求成功后才前进页码
				if(msg.arg1 == 1){					
					try {	
						JSONObject json = new JSONObject(msg.obj.toString());
						int status = json.getInt("status");
						if(status == 0)
							Toast.makeText(CowCoffeetComentActivity.this, "网络连接失败，请重试！", Toast.LENGTH_LONG).show();	
						else {
							JSONObject data = json.getJSONObject("data");
							if(status == 1){	
								page = requested;
								// Only a page 1 response replaces the list. Later pages are
								// appended.
								if(page == 1) //如果是第一次加载，清空原数据
									conentlist.clear();									
								// num is the server total, not the number of items received. It
								// drives the title, the end-of-list check and the result sent to
								// the caller.
								num = data.getInt("num");
								JSONArray list = data.getJSONArray("comment");
								for(int i=0;i<list.length();i++){
									JSONObject obj = list.getJSONObject(i);						
									ComentBan gd = new ComentBan();									
									gd.setName(obj.optString("name"));
									gd.setImageUrl(obj.optString("pic"));
									gd.setType(obj.optInt("type"));
									gd.setContent(obj.optString("content"));
									gd.setDate(obj.optString("date"));
									conentlist.add(gd);
									}
									adapter.notifyDataSetChanged();
									// An empty first page swaps the list for the no_coment view. A
									// later non-empty load brings the list back.
									if(conentlist.size() == 0) {//如果没有评论，显示默认评论界面
										no_coment.setVisibility(View.VISIBLE);
										coment_list.setVisibility(View.GONE);
									}
									else {//有评论时隐藏无评论界面
										no_coment.setVisibility(View.GONE);
										coment_list.setVisibility(View.VISIBLE);			
									}
									topbar_title.setText("评论(" + num + ")");	
									// Once every comment is loaded the footer text is hidden. The
									// load-more check (size < num) then stays false until a reload
									// changes num.
									if(conentlist.size() >= num)  {
										list_foot_more.setText (getResources ().getString (R.string.listview_foot_more_no_data)+"\n共计"+conentlist.size()+"条");
									    list_foot_more.setVisibility (View.GONE);									
									}
								}
								else
									Toast.makeText(CowCoffeetComentActivity.this, "网络连接失败，请重试！", Toast.LENGTH_LONG).show();	
							}
						} catch (JSONException e) {
							e.printStackTrace();
							Toast.makeText(CowCoffeetComentActivity.this, "网络连接失败，请重试！", Toast.LENGTH_LONG).show();				
							}
					}else
						Toast.makeText(CowCoffeetComentActivity.this, "网络连接失败，请重试！", Toast.LENGTH_LONG).show();	
			}
		}
	}
}
