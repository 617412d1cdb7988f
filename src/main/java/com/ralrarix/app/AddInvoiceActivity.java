/*
 * Lets the user create or edit one invoice record: either an ordinary invoice with only a heading,
 * or a value-added one with company and bank details. onCreate reads an optional BillBean extra,
 * fills the form and simulates a tab click, so state (1 ordinary, 2 or 3 value-added kinds) is set
 * before any save. Saving validates the fields for the chosen tab. States 1 and 3 are then sent
 * straight to ConnUtil.getInvoice, whose reply arrives on MessageHandler, while state 2 is handed
 * to AddInvoiceSubmitActivity. Either way the saved BillBean goes back to the caller as the
 * "invoice" extra with RESULT_OK.
 */
package com.ralrarix.app;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ralrarix.app.bean.BillBean;
import com.ralrarix.app.dao.manage.MainManager;
import com.ralrarix.app.dao.manage.UserInfoManager;
import com.ralrarix.app.other.ProgressDialogs;
import com.ralrarix.app.util.ConnUtil;
import com.ralrarix.app.view.ConfirmDiaog;

import org.json.JSONException;
import org.json.JSONObject;

public class AddInvoiceActivity extends TitleActivity implements View.OnClickListener{
	
	private Button cancel;
	private Button save;
	
	private EditText head;
	
	/**
	 * Selected invoice kind: 1 is ordinary, 3 is common value-added and 2 is dedicated
	 * value-added. It is written into the bean with setNormal on save, and stays 0 only until a
	 * tab click sets it.
	 */
	private int state = 0;
	
	private LinearLayout common_invoice_onClick,appreciation_invoice_onClick;
	private  TextView common_invoice_text,appreciation_invoice_text;
	private ImageView common_invoice_image,appreciation_invoice_image;
	private LinearLayout common_invoice,appreciation_invoice;
	//增值发票
	private LinearLayout common_appreciation_invoice,dedicated_appreciation_invoice;
	private ImageView common_image,dedicated_image;
	//增值发票信息
	private EditText companyname,companynumbers,companyaddress,companyphone,text_openaccount,
	subbranch_bank,bankaccount;
	//选择开户银行
	private LinearLayout openaccountbank;
	
	/**
	 * Bound to the main looper, so handleMessage can touch views directly when the network reply
	 * comes back.
	 */
	private MessageHandler messageHandler;
	
	/**
	 * The bean being edited or built; it is filled from the form on save and returned to the
	 * caller.
	 */
	private BillBean invoice;
	
	/**
	 * 1 when creating, 2 when an existing invoice was passed in; with 2 the save sends the bean's
	 * bill id instead of "0".
	 */
	private int type=1;
	//编辑的类型
	private int isupdate=-1;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_add_invoice);
		Looper looper = Looper.getMainLooper();
		messageHandler = new MessageHandler(looper);
		initView();
		// A non-null extra means edit mode, and its getNormal value picks which tab and sub-type
		// to restore.
		invoice =(BillBean)getIntent().getSerializableExtra("invoice");
		if(invoice!=null){
			type = 2;
			if(invoice.getNormal()!=1){
				// Normal 3 maps to isupdate 1 (common value-added) and any other non-1 value maps
				// to 2 (dedicated). The appreciation tab click reads isupdate to select the
				// matching sub-type.
				if(invoice.getNormal()==3)
					isupdate =1;
				else 
					isupdate =2;
				// Clicking in code runs the same onClick branch as a user tap, setting state and
				// showing the value-added panel before the fields are filled.
				appreciation_invoice_onClick.performClick();
				companyname.setText(invoice.getTitle());
				companynumbers.setText(invoice.getIdnumber());
		        companyaddress.setText(invoice.getAddress());
		         companyphone.setText(invoice.getPhone());
		         // The bank is stored as "bank|branch", the format save writes. For example "X|Y"
		         // fills X and Y, a value with no pipe fills only the bank field, and parts past
		         // the second are ignored.
		         String[] bank = invoice.getBank().split("\\|");
		         for(int i=0;i<bank.length;i++){
		        	if(i==0){
		    		     text_openaccount.setText(bank[0]);
		        	}else if(i==1){
		        		subbranch_bank.setText(bank[1]);
		        	}
		         }
		         bankaccount.setText(invoice.getAccount());
			}else{
				common_invoice_onClick.performClick();
				head.setText(invoice.getTitle());
			}
		}else{
			// A new invoice starts on the ordinary tab with an empty bean, so state is 1 and type
			// stays 1.
			common_invoice_onClick.performClick();
		    invoice = new BillBean();
		}
		
	}
	
	/**
	 * Looks up every form view and routes the buttons, tabs, sub-type rows and bank row to the
	 * single onClick below.
	 */
	public void initView(){
		cancel =(Button)findViewById(R.id.add_invoice_cancel);
		save = (Button)findViewById(R.id.add_invoice_save);
		head = (EditText)findViewById(R.id.add_invoice_head);
		common_invoice_onClick =(LinearLayout)findViewById(R.id.common_invoice_onClick);
		appreciation_invoice_onClick =(LinearLayout)findViewById(R.id.appreciation_invoice_onClick);
		common_invoice_text = (TextView)findViewById(R.id.common_invoice_text);
		appreciation_invoice_text = (TextView)findViewById(R.id.appreciation_invoice_text);
		common_invoice_image = (ImageView)findViewById(R.id.common_invoice_image);
		appreciation_invoice_image = (ImageView)findViewById(R.id.appreciation_invoice_image);
		common_invoice = (LinearLayout)findViewById(R.id.common_invoice);
		appreciation_invoice = (LinearLayout)findViewById(R.id.appreciation_invoice);
		common_appreciation_invoice =(LinearLayout)findViewById(R.id.common_appreciation_invoice);
		dedicated_appreciation_invoice =(LinearLayout)findViewById(R.id.dedicated_appreciation_invoice);
		common_image=(ImageView)findViewById(R.id.common_image);
		dedicated_image=(ImageView)findViewById(R.id.dedicated_image);
		companyname=(EditText)findViewById(R.id.add_invoice_companyname);
		companynumbers=(EditText)findViewById(R.id.add_invoice_companynumbers);
		companyaddress=(EditText)findViewById(R.id.add_invoice_address);
		companyphone=(EditText)findViewById(R.id.add_invoice_phone);
	    openaccountbank=(LinearLayout)findViewById(R.id.add_invoice_openaccountbank);
	    text_openaccount=(EditText)findViewById(R.id.add_invoice_text_openaccount);
	    subbranch_bank=(EditText)findViewById(R.id.add_invoice_subbranch_bank);
		bankaccount=(EditText)findViewById(R.id.add_invoice_bankaccount);
		cancel.setOnClickListener(this);
		save.setOnClickListener(this);
		openaccountbank.setOnClickListener(this);
		common_invoice_onClick.setOnClickListener(this);
		appreciation_invoice_onClick.setOnClickListener(this);
		
		common_appreciation_invoice.setOnClickListener(this);
		dedicated_appreciation_invoice.setOnClickListener(this);
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		//****************开户银行********************//
		case R.id.add_invoice_openaccountbank:{
			Intent intent = new Intent(AddInvoiceActivity.this,AddInvoiceSelectBankActivity.class);
			// Request code 200 is matched in onActivityResult, which copies the returned bank name
			// into text_openaccount.
			startActivityForResult(intent, 200);
			break;
		}
		//*****************顶部栏目*****************//
		case R.id.add_invoice_cancel:
			//返回
			
			if(!head.getText().toString().replaceAll(" ", "").equals("")){
				 // Only the ordinary heading field is checked for unsaved input, and spaces are
				 // stripped first, so a heading of only spaces closes without asking.
				 ConfirmDiaog dialog = new ConfirmDiaog(this) {
			 		@Override
			 		public void settext() {
			 			text.setText("还没保存，确定要取消吗？");
			 			cancel.setText("我在想想");
			 			confirm.setText("是的");
			 			
			 		}

			 		@Override
			 		public void doGoToPost() {
			 			AddInvoiceActivity.this.finish();
			 			dismiss();
			 		}
			 	};
			 	dialog.setCanceledOnTouchOutside(true);
				dialog.show();
			}else{
				finish();
			}
			
	
			
			break;
		case R.id.add_invoice_save:
			
			// Validation follows the tab: the ordinary tab needs only a trimmed heading, and both
			// value-added kinds need every company and bank field. Each failure shows a one-button
			// dialog and breaks out of the switch, so nothing is sent.
			if(state==1){
				//发票抬头判断
				if(getText(head)==null || getText(head).equals("")){
					setShowDialog("还没有填写抬头");
					
					break;
				}
			}else{
				//单位名称
				if(getText(companyname)==null || getText(companyname).equals("")){
					setShowDialog("还没有填写单位名称");
					
					break;
					
				}
				//纳税人识别号
				if(getText(companynumbers)==null || getText(companynumbers).equals("")){
					setShowDialog("还没有填写纳税人识别号");
					break;
				}
				//注册地址
				if(getText(companyaddress)==null || getText(companyaddress).equals("")){
					setShowDialog("还没有填写注册地址");
					break;
				}
				//注册电话
				if(getText(companyphone)==null || getText(companyphone).equals("")){
					setShowDialog("还没有填写注册电话");
					break;
				}
				//开户银行
				if(text_openaccount.getText().toString().equals("")){
					// The bank field is compared untrimmed, unlike the other fields, which are
					// read through getText.
					setShowDialog("还没有选择开户银行");
					break;
				}
				//银行账户
				if(getText(bankaccount)==null || getText(bankaccount).equals("")){
					setShowDialog("还没有填写银行账户");
					break;
				}
			}
			
			//判断是否选中类型
			if(state==0){
				setShowDialog("请选择增值发票类型");
				break;
			}
			// States 1 and 3 are submitted here with request tag 100, which MessageHandler
			// matches; state 2 goes through AddInvoiceSubmitActivity instead.
			if (state==1) {
				
				// This progress dialog is closed by MessageHandler when the tagged reply arrives.
				ProgressDialogs.commonDialog(this);
				
				invoice.setTitle(head.getText().toString());
				
				// "0" is sent for a new invoice; in edit mode (type 2) the existing bill id is
				// sent instead.
				String invoiceid = "0";
				if(type==2){
					invoiceid = invoice.getBillid();
				}
				invoice.setNormal(state);
				ConnUtil.getInvoice(1, invoiceid, state, invoice, null, UserInfoManager.getInstance(this).getUserid(), 
						MainManager.getInstance(this).getPushindex(),UserInfoManager.getInstance(this).getUserCode(), 100, messageHandler);	
			    
			}else if (state==3) {
				ProgressDialogs.commonDialog(this);
				
				invoice.setTitle(head.getText().toString());
				
				String invoiceid = "0";
				if(type==2){
					invoiceid = invoice.getBillid();
				}
				
				invoice.setNormal(state);
				
				// The title set from the heading above is replaced here by the company name, so a
				// value-added invoice carries the company name as its title.
				invoice.setTitle(companyname.getText().toString());
			    invoice.setIdnumber(companynumbers.getText().toString());
			    invoice.setAddress(companyaddress.getText().toString());
			    invoice.setPhone(companyphone.getText().toString());
			    // Joined with a pipe so onCreate can split it back into bank and branch when the
			    // invoice is edited later.
			    invoice.setBank(text_openaccount.getText().toString()+"|"+subbranch_bank.getText().toString());
			    invoice.setAccount(bankaccount.getText().toString());
				
				ConnUtil.getInvoice(1, invoiceid, state, invoice, null, UserInfoManager.getInstance(this).getUserid(), 
						MainManager.getInstance(this).getPushindex(),UserInfoManager.getInstance(this).getUserCode(), 100, messageHandler);
				
				
			}
			else{
				//增值发票
				Intent intent =new Intent(AddInvoiceActivity.this,AddInvoiceSubmitActivity.class);
				//发票抬头
				invoice.setTitle(companyname.getText().toString());
				invoice.setIdnumber(companynumbers.getText().toString());
				invoice.setAddress(companyaddress.getText().toString());
				invoice.setPhone(companyphone.getText().toString());
				invoice.setBank(text_openaccount.getText().toString()+"|"+subbranch_bank.getText().toString());
				invoice.setAccount(bankaccount.getText().toString());
				invoice.setNormal(state);
				
				// The submit screen receives the whole bean plus isupdate and type. Its result
				// under request 100 is passed straight back to this activity's caller in
				// onActivityResult.
				intent.putExtra("invoice", invoice);
				
				intent.putExtra("isupdate", isupdate);
				intent.putExtra("type", type);
				
				startActivityForResult(intent, 100);
			}
			
			break;
		// Choosing a sub-type only changes state and swaps which of the two indicator images each
		// row shows.
		case R.id.common_appreciation_invoice:
			state=3;
			common_image.setImageResource(2130837728);
			dedicated_image.setImageResource(2130837727);
			
			break;
		case R.id.dedicated_appreciation_invoice:
			state=2;
			common_image.setImageResource(2130837727);
			dedicated_image.setImageResource(2130837728);
			break;
		case R.id.common_invoice_onClick:
			
			//普通发票
			state = 1;
			common_invoice.setVisibility(View.VISIBLE);
			appreciation_invoice.setVisibility(View.GONE);
			common_invoice_text.setTextColor(getResources().getColor(R.color.orange));
			appreciation_invoice_text.setTextColor(getResources().getColor(R.color.six));
			common_invoice_image.setBackgroundResource(R.drawable.customer_tab_yes);
			appreciation_invoice_image.setBackgroundResource(R.drawable.customer_tab_no);
			head.requestFocus();
			break;
		case R.id.appreciation_invoice_onClick:
			
			// When editing, this restores the sub-type saved on the invoice; with no saved
			// sub-type, common value-added (state 3) is chosen.
			if(isupdate==1){
				common_appreciation_invoice.performClick();
			}else if(isupdate==2){
				dedicated_appreciation_invoice.performClick();
			}else{
				common_appreciation_invoice.performClick();
			}
			
			companyname.requestFocus();
			common_invoice.setVisibility(View.GONE);
			appreciation_invoice.setVisibility(View.VISIBLE);
			common_invoice_text.setTextColor(getResources().getColor(R.color.six));
			appreciation_invoice_text.setTextColor(getResources().getColor(R.color.orange));
			common_invoice_image.setBackgroundResource(R.drawable.customer_tab_no);
			appreciation_invoice_image.setBackgroundResource(R.drawable.customer_tab_yes);
			break;
		default:
			break;
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		//***************增值发票的主体******************//
		if(requestCode==100 && resultCode==RESULT_OK && data!=null){
			// Result from AddInvoiceSubmitActivity: its invoice extra is forwarded unchanged as
			// this activity's own result.
			Intent intent = new Intent();
			intent.putExtra("invoice", data.getSerializableExtra("invoice"));
			setResult(RESULT_OK, intent);
			finish();
		}
		//***************开户银行的选择******************//
		if(requestCode==200 && resultCode==RESULT_OK){
			text_openaccount.setText(data.getStringExtra("bankname"));
		}
		
		
	}
	/**
	 * Handles ConnUtil replies: arg2 is the request tag, and arg1 is 1 on success with a JSON
	 * string in obj. Otherwise obj holds error text, which is shown as a toast.
	 */
	class MessageHandler extends Handler{
		public MessageHandler(Looper looper) {
			super(looper);
		}

		@Override
		public void handleMessage(Message msg) {
			//请求标识 100
			if(msg.arg2 == 100){
				if(ProgressDialogs.isShowings()){
					ProgressDialogs.clones();
				}
				//成功 1，失败0
				if(msg.arg1 == 1){
					try {
						JSONObject jsonObject = new JSONObject(msg.obj.toString());
						// An outer status of 0 counts as failure; a non-zero value still needs the
						// inner data object checked below.
						if(jsonObject.getInt("status") != 0){
							
						    JSONObject dataJson = jsonObject.optJSONObject("data");
						    // Only a data object with status 1 completes the save: the
						    // server-assigned id is stored on the bean, so a later edit of it
						    // sends that id as invoiceid.
						    if(dataJson!=null && dataJson.optInt("status")==1){
						    	//id
						    	invoice.setBillid(dataJson.optString("id"));
						    	
						    	// Tax, person and empower are copied only for value-added
						    	// invoices; optString gives an empty string when a key is absent.
						    	if(state!=1){
						    		//tax
						    		invoice.setTax(dataJson.optString("tax"));
						    		//联系人
						    		invoice.setPerson(dataJson.optString("person"));
						    		//授权书
						    		invoice.setEmpower(dataJson.optString("empower"));
						    	}
						    	 
							    Intent intent = new Intent();
							    intent.putExtra("invoice", invoice);
							    setResult(RESULT_OK, intent);
							    finish();
						    }else{
						    	Toast.makeText(AddInvoiceActivity.this, "提交失败了！", Toast.LENGTH_SHORT).show();
						    }
						    
						}else{
							Toast.makeText(AddInvoiceActivity.this, "提交失败了！", Toast.LENGTH_SHORT).show();
					    }
	
				    }catch (JSONException e) {
					   e.printStackTrace();
					   Toast.makeText(AddInvoiceActivity.this, "数据格式错误", Toast.LENGTH_SHORT).show();
				    }	
				}else{
					String msgs = (String) msg.obj;
					Toast.makeText(AddInvoiceActivity.this, msgs, Toast.LENGTH_SHORT).show();
				}
			}
		}
	}
	//获取去除首尾空格的输入内容
	public  String getText(EditText et){
		// Trims only leading and trailing whitespace, so inner spaces still count as content in
		// the save checks.
		return et.getText().toString().trim();
	}
	
	/**
	 * Shows a message in a ConfirmDiaog switched to its single-button layout, where the button
	 * only dismisses it.
	 */
	public void setShowDialog(final String string) {
		ConfirmDiaog dialog = new ConfirmDiaog(this) {
	 		@Override
	 		public void settext() {
	 			text.setText(string);
	 			confirm_layout.setVisibility(View.GONE);
		 		confirm_layout1.setVisibility(View.VISIBLE);
	 			confirm.setText("确  定");
	 		}

	 		@Override
	 		public void doGoToPost() {
	 			dismiss();
	 		}
	 	};
	 	dialog.setCanceledOnTouchOutside(true);
		dialog.show();
	}
}
