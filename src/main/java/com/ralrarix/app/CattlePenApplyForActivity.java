/*
 * Collects a cattle-pen application: company, contact, phone, region, detailed address and bank
 * account, all gathered into one CattlePen object. The address row opens AddAddressActivity
 * (request 200) when no default address is stored, or AddressManageActivity (request 100)
 * otherwise; both results reload the stored default address through setaddress.
 * BankMessageActivity (request 300) returns the bank details. Submit validates the fields and
 * calls ConnUtil.joinMarketUser with messageHandler and tag 0x64. On an accepted reply the handler
 * opens CattlePenAuditStateActivity (request 400), and when that screen returns, this form passes
 * result 100 to its caller and closes. Text watchers run setispen after every edit to enable or
 * disable submit.
 */
package com.ralrarix.app;

import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ralrarix.app.bean.BankMessage;
import com.ralrarix.app.bean.CattlePen;
import com.ralrarix.app.dao.manage.MainManager;
import com.ralrarix.app.dao.manage.UserInfoManager;
import com.ralrarix.app.other.ProgressDialogs;
import com.ralrarix.app.util.BitmapManager;
import com.ralrarix.app.util.ConnUtil;
import com.ralrarix.app.view.CattlePenNoticeDiaog;
import com.umeng.analytics.MobclickAgent;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

public class CattlePenApplyForActivity extends TitleActivity{

	private EditText enterprise_edit, name, edit_phone, particular_address;
	private TextView addres_province, protocol;
	private Button back, submit;
	private LinearLayout address, pay_message;
	private BankMessage bank;
	private ImageView select_image;
	/**
	 * Accumulates the application across screens: contact fields and address ids and names from
	 * setaddress, bank details from the bank screen, and the company name at submit time.
	 */
	private CattlePen cattlepen = new CattlePen();
	private BitmapManager bmpManager;
	private MessageHandler messageHandler;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.cattlepen_applyfor_activity);
		Looper looper = Looper.getMainLooper();
		messageHandler = new MessageHandler(looper);
		
		 // Built with nav_house_default_icon; used to load the chosen bank's image into
		 // select_image.
		 bmpManager = new BitmapManager(R.drawable.nav_house_default_icon);
		initView();
	}
	
	public void initView(){
		back = (Button) findViewById(R.id.back);
		enterprise_edit = (EditText) findViewById(R.id.enterprise_edit);
		name = (EditText) findViewById(R.id.name);
		edit_phone = (EditText) findViewById(R.id.edit_phone);
		address = (LinearLayout) findViewById(R.id.address);
		addres_province = (TextView) findViewById(R.id.addres_province);
		particular_address = (EditText) findViewById(R.id.particular_address);
		pay_message = (LinearLayout) findViewById(R.id.pay_message);
		select_image = (ImageView) findViewById(R.id.select_image);
		protocol = (TextView) findViewById(R.id.protocol);
		protocol.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG ); 
		protocol.getPaint().setAntiAlias(true);//抗锯齿
		submit = (Button) findViewById(R.id.submit);
		
		// An empty default-address string means none is saved; otherwise it is parsed as JSON to
		// prefill the contact and address fields.
		if(!UserInfoManager.getInstance(this).getDefaultAddressObj().equals("")){
			String address = UserInfoManager.getInstance(this).getDefaultAddressObj();
			setaddress(address);
		}
		
		back.setOnClickListener(new onAllClickListener());
		address.setOnClickListener(new onAllClickListener());
		pay_message.setOnClickListener(new onAllClickListener());
		submit.setOnClickListener(new onAllClickListener());
		protocol.setOnClickListener(new onAllClickListener());
		
		// Every watched field, including the province label that setaddress fills, re-runs
		// setispen after each change, so submit's enabled state follows the form.
		enterprise_edit.addTextChangedListener(new addTextWatcher());
		name.addTextChangedListener(new addTextWatcher());
		edit_phone.addTextChangedListener(new addTextWatcher());
		particular_address.addTextChangedListener(new addTextWatcher());
		addres_province.addTextChangedListener(new addTextWatcher());
		
	}
	
	class onAllClickListener implements View.OnClickListener{

		@Override
		public void onClick(View arg0) {
			switch (arg0.getId()) {
			case R.id.back:
				finish();
				break;
			case R.id.address:
				// The contact fields typed so far are copied into cattlepen and sent along, so the
				// address screen receives them in both branches.
				if(UserInfoManager.getInstance(CattlePenApplyForActivity.this).getDefaultAddressObj().equals("")){
					Intent intent = new Intent(CattlePenApplyForActivity.this, AddAddressActivity.class);
					intent.putExtra("flag", 1);
					cattlepen.setName(name.getText().toString());
					cattlepen.setPhone(edit_phone.getText().toString());
					cattlepen.setAddress(particular_address.getText().toString());
					intent.putExtra("cattlepen", cattlepen);
					startActivityForResult(intent, 200);
				}else{
					Intent intent = new Intent(CattlePenApplyForActivity.this, AddressManageActivity.class);
					intent.putExtra("state", 1);  //用来区分从哪里进入地址选择
					cattlepen.setName(name.getText().toString());
					cattlepen.setPhone(edit_phone.getText().toString());
					cattlepen.setAddress(particular_address.getText().toString());
					intent.putExtra("cattlepen", cattlepen);
					CattlePenApplyForActivity.this.startActivityForResult(intent, 100);
				}
				break;
			case R.id.pay_message:
				Intent intent = new Intent(CattlePenApplyForActivity.this, BankMessageActivity.class);
				// bank stays null until the bank screen has returned once; the current account
				// values are passed so that screen can show them.
				intent.putExtra("bankobj", bank);
				intent.putExtra("account_name", cattlepen.getAccname());
				intent.putExtra("bank_account", cattlepen.getAccount());
				intent.putExtra("bankExt_name", cattlepen.getBankExt());
				CattlePenApplyForActivity.this.startActivityForResult(intent, 300);
				break;
			case R.id.protocol:
				CattlePenNoticeDiaog cattle = new CattlePenNoticeDiaog(CattlePenApplyForActivity.this);
				cattle.show();
				break;
			case R.id.submit:
				MobclickAgent.onEvent(CattlePenApplyForActivity.this, "oxer_apply");
				
				// replaceAll strips only space characters, so a field made of spaces counts as
				// empty; the checks run in form order and stop at the first empty field.
				if(enterprise_edit.getText().toString().replaceAll(" ", "").length() == 0){
					Toast.makeText(CattlePenApplyForActivity.this, "请输入企业名称", Toast.LENGTH_LONG).show();
					return;
				}
				if(name.getText().toString().replaceAll(" ", "").length() == 0){
					Toast.makeText(CattlePenApplyForActivity.this, "请输入联系人", Toast.LENGTH_LONG).show();
					return;
				}
				if(edit_phone.getText().toString().replaceAll(" ", "").length() == 0){
					Toast.makeText(CattlePenApplyForActivity.this, "请输入手机号", Toast.LENGTH_LONG).show();
					return;
				}
				if(particular_address.getText().toString().replaceAll(" ", "").length() == 0){
					Toast.makeText(CattlePenApplyForActivity.this, "请输入详细地址", Toast.LENGTH_LONG).show();
					return;
				}
				cattlepen.setCompany(enterprise_edit.getText().toString());
				cattlepen.setName(name.getText().toString());
				cattlepen.setPhone(edit_phone.getText().toString());
				cattlepen.setAddress(particular_address.getText().toString());
				
				// 0x64 tags this request's reply, and MessageHandler ignores any message whose
				// arg2 differs.
				ProgressDialogs.commonDialog(CattlePenApplyForActivity.this);
				ConnUtil.joinMarketUser(UserInfoManager.getInstance(CattlePenApplyForActivity.this).getUserid(), 
        				MainManager.getInstance(CattlePenApplyForActivity.this).getPushindex(),
        				UserInfoManager.getInstance(CattlePenApplyForActivity.this).getUserCode(),
        				cattlepen, messageHandler, 0x64);
				
				break;

			default:
				break;
			}
		}
		
	}
	
	/**
	 * Only afterTextChanged acts, so setispen sees the final text of each edit.
	 */
	class addTextWatcher implements TextWatcher{

		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
			
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
			
		}

		@Override
		public void afterTextChanged(Editable arg0) {
			setispen();
		}
		
	}
	
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Requests 100 and 200 both reread the stored default address rather than the result
		// intent, so the address screens must have saved it before returning RESULT_OK.
		if(requestCode == 100 && resultCode  == RESULT_OK){
			String address = UserInfoManager.getInstance(CattlePenApplyForActivity.this).getDefaultAddressObj();
			setaddress(address);
		}
		if(requestCode == 200 && resultCode  == RESULT_OK){
			String address = UserInfoManager.getInstance(CattlePenApplyForActivity.this).getDefaultAddressObj();
			setaddress(address);
		}
		if(requestCode == 300 && resultCode  == RESULT_OK){
			// Request 300 returns the chosen bank object plus account name, account number and
			// bankExt as extras. The bank logo is drawn stretched (FIT_XY), and all four values go
			// into cattlepen.
			bank = (BankMessage) data
					.getSerializableExtra("bankobj");
			String account_name = data.getStringExtra("account_name");
			String bank_account = data.getStringExtra("bank_account");
			String bankExt = data.getStringExtra("bankExt_name");
			select_image.setScaleType(ScaleType.FIT_XY);
			bmpManager.loadBitmap(bank.getImageurl(), select_image);
			cattlepen.setBank(bank.getName());
			cattlepen.setAccount(bank_account);
			cattlepen.setAccname(account_name);
			cattlepen.setBankExt(bankExt);
		}
		// Request 400 is the audit-state screen; whatever result it returns, this form hands
		// result code 100 to its own caller and closes.
		if(requestCode == 400){
			setResult(100);
			finish();
		}
	}
	
	public void setaddress(String address){
		try {
			// The opt* lookups give empty strings or 0 for missing keys; malformed JSON is only
			// printed, leaving the fields as they were. The province label joins the province,
			// city and area names with no separator.
			JSONObject obj = new JSONObject(address);
			name.setText(obj.optString("name"));
			edit_phone.setText(obj.optString("phone"));
			addres_province.setText(obj.optString("provName")+obj.optString("cityName")+obj.optString("areaName"));
			particular_address.setText(obj.optString("detail"));
			
			cattlepen.setProvId(obj.optInt("provId"));
			cattlepen.setCityId(obj.optInt("cityId"));
			cattlepen.setAreaId(obj.optInt("areaId"));
			cattlepen.setProvname(obj.optString("provName"));
			cattlepen.setCityname(obj.optString("cityName"));
			cattlepen.setAreaname(obj.optString("areaName"));
			
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * The nested branches reduce to one AND: company name longer than 1 character, phone exactly
	 * 11 characters, contact name and detail address longer than 1, and province label longer than
	 * 1. For example, a 2-character company, 11-digit phone, 2-character name and detail, and a
	 * filled region enable submit, while a 10-digit phone disables it. Unlike the submit checks,
	 * these lengths count spaces.
	 */
	public void setispen(){
		Boolean ismessage = false;
		if(enterprise_edit.getText().toString().length() > 1 && edit_phone.getText().toString().length() == 11){
			ismessage = true;
			
			if(name.getText().toString().length() > 1 && particular_address.getText().toString().length() > 1){
				ismessage = true;
				if(addres_province.getText().toString().length() > 1){
					ismessage = true;
				}else{
					ismessage = false;
				}
			}else{
				ismessage = false;
			}
		}else{
			ismessage = false;
		}
		if(ismessage){
			submit.setEnabled(true);
		}else{
			submit.setEnabled(false);
		}
	}
	
	class MessageHandler extends Handler {

        public MessageHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
        	// Replies are handled only when arg2 equals 0x64, the tag passed by the submit click.
        	if(msg.arg2 == 0x64){
        		if(ProgressDialogs.isShowings()){
 	        		ProgressDialogs.clones();
 	        	}
        		// arg1 == 1, top-level status 1 and data.status 1 together mean the application
        		// was accepted. data.getInt throws when status is absent; that exception is caught
        		// and shown as the retry toast.
        		if(msg.arg1 == 1){
        			
        			try {
 	        			JSONObject mJSONObject = new JSONObject(msg.obj.toString());
 	        			int status = mJSONObject.optInt("status");
 	        			if(status == 1){
 	        				JSONObject  data = mJSONObject.getJSONObject("data");
 	        				
 	        				int statuss = data.getInt("status");
 	        				if(statuss == 1){
 	        					MobclickAgent.onEvent(CattlePenApplyForActivity.this, "market_apply");
 	        					Intent intent = new Intent(CattlePenApplyForActivity.this, CattlePenAuditStateActivity.class);
 	        				    // The submission date goes into the submit extra as a yyyy-MM-dd
 	        				    // string from the device clock, and the audit-state screen formats
 	        				    // it for display.
 	        				    SimpleDateFormat formatter   =   new   SimpleDateFormat   ("yyyy-MM-dd");       
 	        				    Date  curDate   =   new   Date(System.currentTimeMillis());//获取当前时间       
 	        				    String   str   =   formatter.format(curDate);  
 	        					intent.putExtra("submit", str);
						        CattlePenApplyForActivity.this.startActivityForResult(intent, 400);
 	        				}else{
 	        					Toast.makeText(CattlePenApplyForActivity.this, "网络连接失败，请重试！", Toast.LENGTH_LONG).show();
 	        				}
 	        			}else{
 	        				Toast.makeText(CattlePenApplyForActivity.this, "网络连接失败，请重试！", Toast.LENGTH_LONG).show();
 	        			}
        			} catch (JSONException e) {
        				e.printStackTrace();
        				Toast.makeText(CattlePenApplyForActivity.this, "网络连接失败，请重试！", Toast.LENGTH_LONG).show();
        			}
        		} else {
					Toast.makeText(CattlePenApplyForActivity.this, "网络连接失败，请重试！", Toast.LENGTH_LONG).show();
				}
        	}
        }
    }
	
	@Override
	public void onResume() {
		super.onResume();
		// These are paired Umeng session calls, onResume here and onPause below, so each visible
		// period of the screen is recorded.
		MobclickAgent.onResume(this);
	}
	
	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}
}
