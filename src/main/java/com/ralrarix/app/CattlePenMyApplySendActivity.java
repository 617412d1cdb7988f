/*
 * Collects a contact name, phone and address for a pen submission and sends it with
 * ConnUtil.newToSell. The fields are prefilled from the draft saved in the "cattlepenmyapply"
 * preferences, or else from the user's default address. Either source goes through setaddress,
 * which fills both the views and the shared cattlepen object. Every text edit reruns setispen to
 * enable or disable submit, and onDestroy saves the current draft back.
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
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ralrarix.app.bean.CattlePen;
import com.ralrarix.app.dao.manage.MainManager;
import com.ralrarix.app.dao.manage.UserInfoManager;
import com.ralrarix.app.other.ProgressDialogs;
import com.ralrarix.app.util.ConnUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class CattlePenMyApplySendActivity extends TitleActivity {
   
	private LinearLayout address;
	private Button back;
	private TextView addres_province;
	private EditText phone1_text;
	private Button submit;
	/**
	 * Shared by setaddress, the click handler and onDestroy; IDs and region names come only from
	 * setaddress, while name, phone and detail are recopied from the views before each use.
	 */
	CattlePen cattlepen=new CattlePen();
	private EditText particular_address;
	private EditText name;
	/**
	 * Built on the main looper so handleMessage can update views; it is handed to
	 * ConnUtil.newToSell as the reply target.
	 */
	private MessageHandler messageHandler;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_cattlepenmyapply_send);
		Looper looper=this.getMainLooper();
		messageHandler=new MessageHandler(looper);
		back=(Button) findViewById(R.id.cattlepenmyapplysend_title_back);
		name=(EditText) findViewById(R.id.cattlepenmyapplysend_name_text);
		phone1_text=(EditText) findViewById(R.id.cattlepenmyapplysend_phone_edittext);
		address=(LinearLayout) findViewById(R.id.cattlepenmyapplysend_address_layout);
		addres_province=(TextView) findViewById(R.id.cattlepenmyapplysend_addres_province);
		particular_address=(EditText) findViewById(R.id.cattlepenmyapplysend_particular_address);
		submit=(Button) findViewById(R.id.cattlepenmyapplysend_title_submit);
		SharedPreferences mSharedPreferences=getSharedPreferences("cattlepenmyapply", MODE_PRIVATE);
		// A saved draft wins over the default address; if both are empty, setaddress and setispen
		// are not run here, so submit keeps the enabled state the layout gives it.
		if(mSharedPreferences.getString("address", "").equals("")){
			if(!UserInfoManager.getInstance(this).getDefaultAddressObj().equals("")){
				String address =UserInfoManager.getInstance(this).getDefaultAddressObj();
				setaddress(address);
			}
		}else{
			String addresss= mSharedPreferences.getString("address", "");
			setaddress(addresss);
		}
		submit.setOnClickListener(new onAllclickListener());
		back.setOnClickListener(new onAllclickListener());
		address.setOnClickListener(new onAllclickListener());
		name.addTextChangedListener(new addTextWatcher());
		phone1_text.addTextChangedListener(new addTextWatcher());
		addres_province.addTextChangedListener(new addTextWatcher());
		particular_address.addTextChangedListener(new addTextWatcher());
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Request 100 (address management) and 200 (adding a first address) end the same way: the
		// default address is read back and reapplied; cancelled results leave the form as is.
		if(requestCode==100&&resultCode==RESULT_OK){
			String address =UserInfoManager.getInstance(this).getDefaultAddressObj();
			setaddress(address);
		}
		if(requestCode==200&&resultCode==RESULT_OK){
			String address =UserInfoManager.getInstance(this).getDefaultAddressObj();
			setaddress(address);
		}
	}
	class addTextWatcher implements TextWatcher{
		@Override
		public void afterTextChanged(Editable arg0) {
			setispen();
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {

		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {

		}
	}
	/**
	 * Submit is enabled only when the name has at least 2 characters, the phone exactly 11, and
	 * the region text and detail address at least 2 each. For example, name "Li" with an 11-digit
	 * phone and both address parts filled gives true, while a 10-digit phone gives false whatever
	 * else holds.
	 */
	public void setispen(){
		Boolean ispen=false;
		if(name.getText().toString().length()>1){
			if(phone1_text.getText().toString().length()==11){
				// This early true is overwritten below unless both address checks also pass.
				ispen=true;
				if(addres_province.getText().toString().length()>1){
					if(particular_address.getText().toString().length()>1){
						ispen=true;
					}else{
						ispen=false;
					}
				}else{
					ispen=false;
				}
			}else{
				ispen=false;
			}
		}else{
			ispen=false;
		}
		if(ispen){
			submit.setEnabled(true);
		}else{
			submit.setEnabled(false);
		}
	}
	class onAllclickListener implements View.OnClickListener{

		@Override
		public void onClick(View arg0) {
			switch (arg0.getId()) {
			case R.id.cattlepenmyapplysend_title_back:
				finish();
				break;
			case R.id.cattlepenmyapplysend_address_layout:
				// With no default address the user goes to AddAddressActivity (request 200),
				// otherwise to AddressManageActivity (request 100); the typed name, phone and
				// detail are copied into cattlepen first and passed as an extra.
				if(UserInfoManager.getInstance(CattlePenMyApplySendActivity.this).getDefaultAddressObj().equals("")){
					//没有地址
					Intent intent=new Intent(CattlePenMyApplySendActivity.this,AddAddressActivity.class);
					intent.putExtra("flag", 1);
					cattlepen.setName(name.getText().toString());
					cattlepen.setPhone(phone1_text.getText().toString());
					cattlepen.setAddress(particular_address.getText().toString());
					intent.putExtra("cattlepen", cattlepen);
					startActivityForResult(intent, 200);
				}else{
					Intent intent=new Intent(CattlePenMyApplySendActivity.this, AddressManageActivity.class);
					intent.putExtra("state", 1);
					cattlepen.setName(name.getText().toString());
					cattlepen.setPhone(phone1_text.getText().toString());
					cattlepen.setAddress(particular_address.getText().toString());
					intent.putExtra("cattlepen", cattlepen);
					startActivityForResult(intent, 100);
				}
			
				break;
			case R.id.cattlepenmyapplysend_title_submit:
				// The views are copied in just before sending, so edits made after setaddress are
				// included; the dialog opened here is closed in MessageHandler, and the final 100
				// is the arg2 that handleMessage matches.
				cattlepen.setName(name.getText().toString());
				cattlepen.setPhone(phone1_text.getText().toString());
				cattlepen.setAddress(particular_address.getText().toString());
				ProgressDialogs.commonDialog(CattlePenMyApplySendActivity.this);
				ConnUtil.newToSell(UserInfoManager.getInstance(CattlePenMyApplySendActivity.this).getUserid(), MainManager.getInstance(CattlePenMyApplySendActivity.this).getPushindex(),UserInfoManager.getInstance(CattlePenMyApplySendActivity.this).getUserCode(),cattlepen,messageHandler,100);
				break;
			}
		}
	}
	/**
	 * Missing keys become empty text or 0 through the opt getters, and setting the views also
	 * fires the text watchers. Text that is not JSON is only logged and leaves everything
	 * unchanged, and setispen runs afterwards in either case.
	 */
	public void setaddress(String address){
		JSONObject obj;
		try {
			obj = new JSONObject(address);
			
			name.setText(obj.optString("name"));
			phone1_text.setText(obj.optString("phone"));
			addres_province.setText(obj.optString("provName")+obj.optString("cityName")+obj.optString("areaName"));
			particular_address.setText(obj.optString("detail"));
			cattlepen.setProvId(obj.optInt("provId"));
			cattlepen.setCityId(obj.optInt("cityId"));
			cattlepen.setAreaId(obj.optInt("areaId"));
			cattlepen.setProvname(obj.optString("provName"));
			// An empty city or area name is stored as a two-character text of two double quotes
			// rather than as an empty string.
			if(obj.optString("cityName").equals("")){
				cattlepen.setCityname("\"\"");
			}else{
				cattlepen.setCityname(obj.optString("cityName"));
			}
			if(obj.optString("areaName").equals("")){
				cattlepen.setAreaname("\"\"");
			}else{
				cattlepen.setAreaname(obj.optString("areaName"));
			}
			cattlepen.setAddress(obj.optString("detail"));
			cattlepen.setName(obj.optString("name"));
			cattlepen.setPhone(obj.optString("phone"));
		} catch (JSONException e) {
			e.printStackTrace();
		}
		setispen();
	}
	class MessageHandler extends Handler {

		public MessageHandler(Looper looper) {
			super(looper);
		}

		@Override
		public void handleMessage(Message msg) {
			// Only when arg1 is 1 is obj parsed as JSON; any other arg1 shows the retry toast.
			switch (msg.arg2) {
			case 100://提交猪圈
				if(ProgressDialogs.isShowings()){
					ProgressDialogs.clones();
				}
				if(msg.arg1==1){
					try {
						JSONObject mJSONObject=new JSONObject(msg.obj.toString());
						int status=mJSONObject.optInt("status");
						// Success needs both the outer status and data.status to be 1; then
						// RESULT_OK goes back to the caller. A missing data object throws and ends
						// in the retry toast.
						if(status==1){
							JSONObject data=mJSONObject.getJSONObject("data");
							if(data.getInt("status")==1){
								setResult(RESULT_OK);
								finish();
							}else{
								Toast.makeText(CattlePenMyApplySendActivity.this, "提交失败", Toast.LENGTH_LONG).show();
							}
						}else{
							Toast.makeText(CattlePenMyApplySendActivity.this, "网络连接失败，请重试！", Toast.LENGTH_LONG).show();
						}
					} catch (JSONException e) {
						e.printStackTrace();
						Toast.makeText(CattlePenMyApplySendActivity.this, "网络连接失败，请重试！", Toast.LENGTH_LONG).show();
					}
					
				}else{
					Toast.makeText(CattlePenMyApplySendActivity.this, "网络连接失败，请重试！", Toast.LENGTH_LONG).show();
				}
				break;
			}
		}
	}
	@Override
	protected void onDestroy() {
		// Saves the draft under "address" for the next onCreate; the stored text is
		// cattlepen.toString(), which setaddress later parses as JSON. commit writes synchronously
		// before teardown.
		SharedPreferences mSharedPreferences=getSharedPreferences("cattlepenmyapply", MODE_PRIVATE);
		SharedPreferences.Editor editor=mSharedPreferences.edit();
		cattlepen.setName(name.getText().toString());
		cattlepen.setPhone(phone1_text.getText().toString());
		cattlepen.setAddress(particular_address.getText().toString());
		editor.putString("address", cattlepen.toString());
		editor.commit();
		super.onDestroy();
	}
}
