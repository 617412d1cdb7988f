/*
 * Lets the user pick a bank from a server-supplied list and fill in three text fields, then
 * returns them to the caller as an activity result. initView fills the fields from the starting
 * intent extras and calls ConnUtil.getBankList with flag 100. MessageHandler parses the reply on
 * the main looper into banklist and builds one logo view per bank inside the more_pay panel.
 * Tapping a logo records its index in selectpos, and save sends back either that bank or the
 * bankobj that was passed in.
 */
package com.ralrarix.app;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.EditText;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.NetworkImageView;
import com.android.volley.toolbox.Volley;
import com.ralrarix.app.bean.BankMessage;
import com.ralrarix.app.dao.manage.MainManager;
import com.ralrarix.app.other.ProgressDialogs;
import com.ralrarix.app.util.ConnUtil;
import com.ralrarix.app.view.UrlBitmapCache;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BankMessageActivity extends TitleActivity {

	private TextView back,save;
	private LinearLayout select_bank,more_pay;
	private NetworkImageView select_image;
	private EditText account_name,bankExt_name,bank_account;
	private ImageLoader imageLoader;
	private MessageHandler messageHandler;
	private ArrayList<BankMessage> banklist;
	private BankMessage bankobj;
	/**
	 * Index into banklist of the bank tapped in the panel; -1 means none was tapped, so saving
	 * falls back to bankobj.
	 */
	private int selectpos=-1;
	@Override
    protected void onCreate(Bundle savedInstanceState) {
	    super.onCreate(savedInstanceState);
	    setContentView(R.layout.bank_message_layout);
	    Looper looper = Looper.getMainLooper();
		messageHandler = new MessageHandler(looper);
		if (MyApplication.mQueue == null)
			MyApplication.mQueue = Volley.newRequestQueue(this);
		imageLoader = new ImageLoader(MyApplication.mQueue,
				new UrlBitmapCache());
		initView();
    }
	
	public void initView(){
		back = (TextView) findViewById(R.id.back_arrow);
		save = (TextView) findViewById(R.id.save_bank_message);
		select_bank = (LinearLayout) findViewById(R.id.select_bank_layout);
		more_pay = (LinearLayout)findViewById(R.id.more_pay_view);
		account_name = (EditText) findViewById(R.id.account_name);
		bankExt_name = (EditText) findViewById(R.id.bank_name);
		bank_account = (EditText) findViewById(R.id.bank_account);
		select_image = (NetworkImageView) findViewById(R.id.select_bank_image);
		banklist = new ArrayList<BankMessage>();
		back.setOnClickListener(new onAllClickListener());
		save.setOnClickListener(new onAllClickListener());
		// Tapping the selector shows or hides the bank panel.
		select_bank.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				if (more_pay.getVisibility()==View.VISIBLE) {
					more_pay.setVisibility(View.GONE);
				} else {
					more_pay.setVisibility(View.VISIBLE);
				}
			}
		});
		// Bank passed in by the caller, if any; its logo shows in the selector until another bank
		// is tapped.
		bankobj=(BankMessage)getIntent().getSerializableExtra("bankobj");
		if(bankobj!=null){
			select_image.setDefaultImageResId(R.drawable.no_logo);
			select_image.setErrorImageResId(R.drawable.no_logo);
			select_image.setScaleType(ScaleType.FIT_XY);				
			try {
				select_image.setImageUrl(bankobj.getImageurl(), imageLoader);
			} catch (Exception e) {
				select_image.setImageUrl("", imageLoader);
			}
		}
		bankExt_name.setText(getIntent().getStringExtra("bankExt_name"));
		account_name.setText(getIntent().getStringExtra("account_name"));
		bank_account.setText(getIntent().getStringExtra("bank_account"));
		ConnUtil.getBankList(MainManager.getInstance(this).getPushindex(),100, messageHandler);
	}
	
	class MessageHandler extends Handler {

		public MessageHandler(Looper looper) {
			super(looper);
		}

		@Override
		public void handleMessage(Message msg) {
			// Closes any showing progress dialog for every reply with flag 100, including failed
			// ones.
			if (msg.arg2 == 100) {
				if (ProgressDialogs.isShowings())
					ProgressDialogs.clones();
				if (msg.arg1 == 1) {
					try {
						JSONObject mJSONObject = new JSONObject(msg.obj
								.toString());
						int status = mJSONObject.optInt("status");
						// Only status 1 rebuilds the list; each data.list entry needs name and
						// pic, or getString throws and the failure toast shows.
						if (status == 1) {
							JSONArray list = mJSONObject.getJSONObject("data").getJSONArray("list");
							banklist.clear();
							for(int i=0;i<list.length();i++){
								JSONObject json = list.getJSONObject(i);
								BankMessage bk = new BankMessage();
								bk.setName(json.getString("name"));
								bk.setImageurl(json.getString("pic"));
								banklist.add(bk);
							}
							// Panel views are rebuilt together with banklist, so each view's tag i
							// indexes the new list.
							more_pay.removeAllViews();
							for (int i = 0; i < banklist.size(); i++) {
								BankMessage bm = banklist.get(i);
								if (bm != null) {
									View view = LayoutInflater.from(
											BankMessageActivity.this)
											.inflate(
													R.layout.bank_list_item,
													null);
									NetworkImageView img = (NetworkImageView) view
											.findViewById(R.id.bank_item_img);
									img.setDefaultImageResId(R.drawable.default_figure_small);
									img.setErrorImageResId(R.drawable.default_figure_small);
									img.setScaleType(ScaleType.FIT_XY);
									img.setImageUrl(bm.getImageurl(), imageLoader);
									view.setTag(i);
									view.setOnClickListener(new OnClickListener() {

										@Override
										public void onClick(View view) {
											// Records the tapped index, shows that bank's logo in
											// the selector and closes the panel.
											selectpos=(Integer) view.getTag();
											select_image.setDefaultImageResId(R.drawable.no_logo);
											select_image.setErrorImageResId(R.drawable.no_logo);
											select_image.setScaleType(ScaleType.FIT_XY);
											select_image.setImageUrl(banklist.get(selectpos).getImageurl(), imageLoader);
											more_pay.setVisibility(View.GONE);
										}
									});
									more_pay.addView(view);
								}
							}
							Log.e("", "banklist:"+banklist.size());
						}
					} catch (JSONException e) {
						e.printStackTrace();
						Toast.makeText(BankMessageActivity.this, "网络连接失败，请重试！",
								Toast.LENGTH_LONG).show();
					}
				}
			}
		}
	};
	
	class onAllClickListener implements OnClickListener{

		@Override
        public void onClick(View arg0) {
	       switch(arg0.getId()){
	       case R.id.back_arrow:
	    	   finish();
	    	   break;
	       // With no bank passed in and no list loaded, save refuses. With a bank passed in and
	       // nothing tapped, it returns the original. Otherwise a tapped bank is required: for
	       // example, bankobj null, a list of 5 and selectpos -1 show the toast, while selectpos 2
	       // returns banklist entry 2.
	       case R.id.save_bank_message:
	    	   if(bankobj==null&&banklist.size()==0){
	    		   Toast.makeText(BankMessageActivity.this, "请选择银行信息", Toast.LENGTH_LONG).show();
	    		   return;
	    	   }
	    	   Intent intent=new Intent();
	    	   if(bankobj!=null&&selectpos==-1)
	    		   intent.putExtra("bankobj", bankobj);
	    	   else{
	    		   if(selectpos==-1){
	    			   Toast.makeText(BankMessageActivity.this, "请选择银行信息", Toast.LENGTH_LONG).show();
		    		   return;
	    		   }else
	    		     intent.putExtra("bankobj", (Serializable) banklist.get(selectpos));
	    	   }
	    	   // The text fields are returned as typed, empty ones included, under the same keys
	    	   // the screen read on start.
	    	   intent.putExtra("account_name", account_name.getText().toString());
	    	   intent.putExtra("bank_account", bank_account.getText().toString());
	    	   intent.putExtra("bankExt_name", bankExt_name.getText().toString());
	    	   setResult(RESULT_OK, intent);
	    	   finish();
	    	   break;
	       }
        }
		
	}
}
