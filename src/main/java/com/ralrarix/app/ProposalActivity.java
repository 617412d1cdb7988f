/*
 * Feedback screen with a text field and a send button. A text watcher enables the button only
 * while the text contains something other than spaces. Sending passes the user id, push index,
 * user code, trimmed text and the flag tag to ConnUtil.setAdvice, along with messageHandler.
 * Replies arrive on the main looper, and the screen closes only when both the outer status and
 * data.status are 1.
 */
package com.ralrarix.app;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.ralrarix.app.dao.manage.MainManager;
import com.ralrarix.app.dao.manage.UserInfoManager;
import com.ralrarix.app.util.ConnUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class ProposalActivity extends TitleActivity {
    
	private EditText edit_memo;
	private TextView send;
	private ImageView back;
	
	private Context mSelf;
	private MessageHandler messageHandler ; // 用户处理从异步请求线程返回的信息
	
	/**
	 * MessageHandler handles only messages whose arg2 equals this value.
	 */
	private int flag =100;// 请求标识
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.proposal);
		
        Looper looper = Looper.getMainLooper();
        messageHandler = new MessageHandler(looper);
		
		intiView();

	}

	/**
	 * 加载控件
	 */
	private void intiView() {
		
		// The handler built here replaces the one made in onCreate, and it is the one passed with
		// each send.
		mSelf = this;
		
        Looper looper = Looper.getMainLooper();
        messageHandler = new MessageHandler(looper);
        
		back = (ImageView)findViewById(R.id.back);
		edit_memo = (EditText)findViewById(R.id.edit_memo);
		send = (TextView)findViewById(R.id.send);
		
		edit_memo.addTextChangedListener(new addTextWatcher());
		
		back.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				ProposalActivity.this.finish();
			}
		});
		
		send.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				// This catches empty text; text made only of spaces is handled by the watcher,
				// which disables the button.
				if(edit_memo.getText().toString().length()==0){
					Toast.makeText(ProposalActivity.this, "请输入反馈信息", Toast.LENGTH_LONG).show();
					return ;
				}
				
				// User and push details are fetched again on every tap, and the trimmed text is
				// what gets sent.
				ConnUtil.setAdvice(UserInfoManager.getInstance(mSelf).getUserid(), 
						MainManager.getInstance(mSelf).getPushindex(), 
						UserInfoManager.getInstance(mSelf).getUserCode(), 
						edit_memo.getText().toString().trim(),
						flag, messageHandler);
			}
		});
		

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	// 用于获取返回结果
		class MessageHandler extends Handler {
			public MessageHandler(Looper looper) {
				super(looper);
			}

			public void handleMessage(Message msg) {
				// arg1 == 1 means obj is JSON text; otherwise obj is shown directly as the toast
				// message.
				if (msg.arg2 == flag) {
					if (msg.arg1 == 1) {
						try {
							
							JSONObject jsonObject = new JSONObject(msg.obj
									.toString());
							int status = jsonObject.getInt("status");
							// When the outer status is 1, the screen closes only if data.status is
							// also 1. Otherwise the screen stays open so the
							// text can be sent again.
							if (status == 1) {
								JSONObject json = jsonObject
										.getJSONObject("data");
								Log.e("", "data:" + json);
								if (json.optInt("status") == 1) {
									Toast.makeText(ProposalActivity.this, "提交成功！感谢您对示例商城的支持！", Toast.LENGTH_SHORT).show();
									ProposalActivity.this.finish();
								} else {
									Toast.makeText(mSelf, R.string.net_error,
											Toast.LENGTH_LONG).show();
								}
							} else {
								Toast.makeText(ProposalActivity.this, "建议提交失败！",
										Toast.LENGTH_SHORT).show();
							}

						} 
						catch (JSONException e) {
							// A reply that fails to parse shows the network error toast, and the
							// screen stays open.
							e.printStackTrace();
							Toast.makeText(mSelf, R.string.net_error,
									Toast.LENGTH_LONG).show();
						}

					} else {
						String message = (String) msg.obj;
						Toast.makeText(ProposalActivity.this, message,Toast.LENGTH_SHORT).show();
					}

				}
			}
		}
	
	/**
	 * Only afterTextChanged does any work; the other two callbacks are empty.
	 */
	class addTextWatcher implements TextWatcher{

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
			
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
			
		}

		@Override
		public void afterTextChanged(Editable arg0) {
			// Only spaces are removed, so tabs or newlines count as content; for example "  "
			// disables the button, while " a " enables it.
			if(!edit_memo.getText().toString().replaceAll(" ", "").equals("")){
				send.setEnabled(true);
				send.setBackgroundResource(R.drawable.send_enable);
			}
			else{
				send.setEnabled(false);
				send.setBackgroundResource(R.drawable.send_pressed);
			}
		}
		
	}
	
}
