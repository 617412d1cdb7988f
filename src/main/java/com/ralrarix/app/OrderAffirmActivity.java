/*
 * Order confirmation screen that collects the delivery address, delivery method, pick-up point and
 * invoice, then hands the assembled order to PayMoneyActivity. onCreate reads the cart items,
 * price totals and reduction objects from the launching intent, and initView calls getAddress.
 * getAddress copies the stored default address into the shared OrderAffirm and asks
 * ConnUtil.getDeliverInfo for delivery data under code 500. MessageHandler parses that reply into
 * the delivery options, invoices, garage name and integral rule, and it also handles the code-200
 * cart sync after a login. Choices made in child activities return through onActivityResult by
 * request code, and each path writes into the same orderaffirm object that submit forwards.
 */
package com.ralrarix.app;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import com.ralrarix.app.adapter.AffirmGoodsAdapter;
import com.ralrarix.app.adapter.DistributionWayAdapter;
import com.ralrarix.app.bean.BillBean;
import com.ralrarix.app.bean.CattlePen;
import com.ralrarix.app.bean.CowDungRule;
import com.ralrarix.app.bean.OrderAffirm;
import com.ralrarix.app.bean.SendBean;
import com.ralrarix.app.bean.ShoppingCart;
import com.ralrarix.app.bean.ShoppingCartReduce;
import com.ralrarix.app.dao.manage.MainManager;
import com.ralrarix.app.dao.manage.MessageSupport;
import com.ralrarix.app.dao.manage.PraiseSupport;
import com.ralrarix.app.dao.manage.ShoppingCartSupport;
import com.ralrarix.app.dao.manage.UserInfoManager;
import com.ralrarix.app.other.ProgressDialogs;
import com.ralrarix.app.util.ConnUtil;
import com.ralrarix.app.util.Const;
import com.ralrarix.app.util.StringUtil;
import com.ralrarix.app.view.BindingPhoneDialog;
import com.ralrarix.app.view.GarageNameDialog;
import com.ralrarix.app.view.MyItemListView;
import com.ralrarix.app.view.SendTypeDialog;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.LinkedHashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class OrderAffirmActivity extends TitleActivity implements
		android.view.View.OnClickListener,CompoundButton.OnCheckedChangeListener{
	
	
	
	private ImageView back;
	private TextView name,phone,address_text,sum_price,distribution_price,submit_btn;
	private MyItemListView listview;
	private EditText remark_edit;
	
	/**
	 * These layouts are switched by getAddress among three states: not logged in, logged in
	 * without an address, and address shown.
	 */
	private LinearLayout no_login_layout,no_address_layout,address_layout,Invoice_list_layout,distributionway_layout,owncarrydot_layout;
	private LinearLayout invoice_layout;
	
	
	
	private ToggleButton invoice_btn;
	/**
	 * Cart items passed in by the caller. initData fills in their group position states, and their
	 * ids form the item list sent with every delivery info request.
	 */
	private ArrayList<ShoppingCart> shopcart;
	
	/**
	 * The order being assembled. getAddress, the delivery reply, the delivery dialog, the invoice
	 * results and submit all write into it, and the whole object is passed to PayMoneyActivity.
	 */
	private OrderAffirm orderaffirm;
	
	/**
	 * A new adapter is built each time the delivery dialog opens. getAddress only notifies it
	 * after clearing sendshowlist.
	 */
	private DistributionWayAdapter dbwadapter;
	
	/**
	 * Invoices known for the user. The code-500 reply rebuilds the list, request 400 appends to it
	 * and request 600 replaces it.
	 */
	private ArrayList<BillBean> billlist;
	
	/**
	 * Invoice picked in AddInvoiceListActivity. It is sent back to that screen when the list is
	 * reopened.
	 */
	private BillBean billeeanobj;
	
	private MessageHandler messageHandler;
	private TextView invoice_title,invoice_type,invoice_explain; 
	private ImageView invoice_change;
	private TextView select_text,select_memo,select_cost,owncarrydot_text,name_phone_text;
	
	
	
	/**
	 * The three totals are overwritten by intent extras in onCreate, so the "0" defaults matter
	 * only until then. getStringExtra yields null when an extra is absent.
	 */
	private String total="0";
	private String cowpentotal="0";
	private String cowtotal="0";
	
	/**
	 * True when the caller marked the order as a cattle-pen order. This skips the delivery checks
	 * on submit and makes the delivery reply show free shipping.
	 */
	private Boolean isCattlePen;
	private ShoppingCartReduce suplierReducetotal,sellerReducetotal,suplierReduceobj,sellerReduceobj;
	/**
	 * Stays null until the code-500 reply or request 700 sets it. Submit does nothing while it is
	 * null and asks for a name while it is empty.
	 */
	private String garageName;
	
	/**
	 * Set by initData when any item has actFlag 6 or 99. It makes the invoice toggle show a notice
	 * dialog first.
	 */
	private Boolean Yes_CattlePen=false;
	/**
	 * Delivery options from the last code-500 reply. While it is empty, tapping the delivery row
	 * sends a new request instead of opening the dialog.
	 */
	private  ArrayList<SendBean> sendshowlist;
	
	/**
	 * Pick-up point id, taken from the server's recommendation or from the point list result
	 * (request 500).
	 */
	private String takeid;
	/**
	 * Index of the chosen option in sendshowlist. The reply sets it to the recommended type, and
	 * it falls back to 0 when it is out of range.
	 */
	int sendposition=0;
	/**
	 * Slot 0 holds the pick-up point name or address, slot 1 the contact name and slot 2 the
	 * phone.
	 */
	private String[] sendaddress=new String[3];
	
	/**
	 * Only passed through to AffirmGoodsAdapter.
	 */
	private String[] reducetotol;
	
	/**
	 * Built from the "integral" object of the code-500 reply and forwarded to payment. It is still
	 * null if submit runs before that reply.
	 */
	private CowDungRule cowdungrule;
	
	private ImageView distributionway_image;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_order_affirm);
		// Registers this screen so the bind-phone exit path can finish every listed activity.
		// onDestroy removes it again.
		MyApplication.listactivity.add(this);
		total=getIntent().getStringExtra("total");
		cowpentotal=getIntent().getStringExtra("cowpentotal");
		cowtotal=getIntent().getStringExtra("cowtotal");
		suplierReducetotal=(ShoppingCartReduce) getIntent().getSerializableExtra("suplierReducetotal");
		sellerReducetotal=(ShoppingCartReduce) getIntent().getSerializableExtra("sellerReducetotal");
		suplierReduceobj=(ShoppingCartReduce) getIntent().getSerializableExtra("suplierReduceobj");
		sellerReduceobj=(ShoppingCartReduce) getIntent().getSerializableExtra("sellerReduceobj");
		
		
		// The handler is bound to the main looper, so handleMessage can update views directly.
		Looper looper = Looper.getMainLooper(); 
		orderaffirm=new OrderAffirm();
		
		messageHandler = new MessageHandler(looper);
		// shopcart must be read before initView, because initView calls getAddress, which iterates
		// shopcart to build the request.
		shopcart=(ArrayList<ShoppingCart>) getIntent().getSerializableExtra("shopcart");
		isCattlePen=getIntent().getBooleanExtra("isCattlePen", false);
		reducetotol= getIntent().getStringArrayExtra("reducetotol");
		
		sendshowlist=new  ArrayList<SendBean>();
		billlist=new ArrayList<BillBean>();
		initView();
		initData();
	}

	private void initView() {
		back=(ImageView) findViewById(R.id.back);
		
		name=(TextView)findViewById(R.id.name);
		phone=(TextView)findViewById(R.id.phone);
		address_text=(TextView) findViewById(R.id.address_text);
		listview=(MyItemListView) findViewById(R.id.listview);
		sum_price=(TextView)findViewById(R.id.sum_price);
		distribution_price=(TextView)findViewById(R.id.distribution_price);
		submit_btn=(TextView)findViewById(R.id.submit_btn);
		remark_edit=(EditText)findViewById(R.id.remark_edit);
		
		no_address_layout=(LinearLayout)findViewById(R.id.no_address_layout);
		no_login_layout=(LinearLayout)findViewById(R.id.no_login_layout);
		address_layout=(LinearLayout)findViewById(R.id.address_layout);
		invoice_btn=(ToggleButton)findViewById(R.id.invoice_btn);
		Invoice_list_layout=(LinearLayout)findViewById(R.id.invoice_list_layout);
		distributionway_layout=(LinearLayout)findViewById(R.id.distributionway_layout);
		select_text=(TextView)findViewById(R.id.select_text);
		select_memo=(TextView)findViewById(R.id.select_memo);
		select_cost=(TextView)findViewById(R.id.select_cost);
		
		
		owncarrydot_layout=(LinearLayout) findViewById(R.id.owncarrydot_layout);
		owncarrydot_text=(TextView)findViewById(R.id.owncarrydot_text);
		name_phone_text=(TextView)findViewById(R.id.name_phone_text);
		
		invoice_title=(TextView)findViewById(R.id.invoice_title);
		invoice_type=(TextView)findViewById(R.id.invoice_type);
		invoice_explain = (TextView)findViewById(R.id.invoice_explain); 
		invoice_change=(ImageView)findViewById(R.id.invoice_change);
		invoice_layout=(LinearLayout)findViewById(R.id.invoice_layout);
		
		distributionway_image=(ImageView)findViewById(R.id.distributionway_image);
		
		back.setOnClickListener(this);
		name.setOnClickListener(this);
		phone.setOnClickListener(this);
		submit_btn.setOnClickListener(this);
		invoice_btn.setOnCheckedChangeListener(this);
		address_layout.setOnClickListener(this);
		no_address_layout.setOnClickListener(this);
		no_login_layout.setOnClickListener(this);
		
		distributionway_layout.setOnClickListener(this);
		
		
		owncarrydot_layout.setOnClickListener(this);
		invoice_change.setOnClickListener(this);
		invoice_explain.setOnClickListener(this);
		getAddress();
	}
	private void initData() {
		// The displayed sum combines the three totals through StringUtil.priceToString.
		sum_price.setText("合    计：￥"+StringUtil.priceToString(total, cowpentotal, cowtotal));
		
		//按活动类型标记每组商品的首、中、尾位置
		for(int i=0;i<shopcart.size();i++){
			ShoppingCart sesc=shopcart.get(i);
			// The chain gives state 1 to the first item of a run of equal actFlag, 0 to a middle
			// item, 2 to the last item and 3 to a run of one. For example, flags [1,1,6,2,2,2]
			// give states [1,2,3,1,0,2]: index 2 differs from both neighbours, so it gets 3.
			if(i==0){
				sesc.setState(1);
				if((i+1)==shopcart.size()){
					sesc.setState(3);
				}else if(sesc.getActFlag()!=shopcart.get(i+1).getActFlag()){
					sesc.setState(3);
				}	
			}else if(sesc.getActFlag()!=shopcart.get(i-1).getActFlag()&&(i+1)<shopcart.size()&&sesc.getActFlag()==shopcart.get(i+1).getActFlag()){
				sesc.setState(1);
			}else if((i+1)<shopcart.size()){
						if(sesc.getActFlag()!=shopcart.get(i+1).getActFlag()){
							if(sesc.getActFlag()!=shopcart.get(i-1).getActFlag()){
								sesc.setState(3);
							}else{
								sesc.setState(2);							
							}
						}else{
							sesc.setState(0);						
						}
					
			}else if(sesc.getActFlag()!=shopcart.get(i-1).getActFlag()){
				sesc.setState(3);
			}else{
				sesc.setState(2);						
			}
			
			//判断提交的商品有没有牛栏商品
			if((sesc.getActFlag()==6||sesc.getActFlag()==99)&&!Yes_CattlePen){
				// Once set, the flag stays true for the rest of the loop and the screen's life.
				Yes_CattlePen=true;
			}
		}
		
		// The adapter receives the marked list together with the supplier and seller reduction
		// data, so the states must be set before this point.
		AffirmGoodsAdapter agadapter=new AffirmGoodsAdapter(this, shopcart,reducetotol);
		agadapter.setSuplierReducetotal(suplierReducetotal);
		agadapter.setSellerReducetotal(sellerReducetotal);
		agadapter.setSuplierReduceobj(suplierReduceobj);
		agadapter.setSellerReduceobj(sellerReduceobj);
		listview.setAdapter(agadapter);
		
		// The marked list is stored in the order so that payment receives the same items.
		orderaffirm.setAutos(shopcart);
		
		
		
	}
	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.back:
			finish();
			break;
		
		case R.id.address_layout:
			// Request 100. onActivityResult reloads the address whatever the result code, which
			// also resets any chosen delivery method.
			Intent intent=new Intent(this, AddressManageActivity.class);
			intent.putExtra("state", 1);
			startActivityForResult(intent,100);
			break;
		case R.id.no_address_layout:
			// Request 200 opens the add-address form with flag 1 and an empty CattlePen. Its
			// result also reloads the address.
			Intent Addintent=new Intent(this,AddAddressActivity.class);
			Addintent.putExtra("flag", 1);
			CattlePen cattlepen=new CattlePen();
			Addintent.putExtra("cattlepen", cattlepen);
			startActivityForResult(Addintent, 200);
			break;		
		case R.id.submit_btn:
			// A null garageName means the delivery reply has not arrived yet, so the tap is
			// ignored without feedback.
			if(garageName==null)
				break;
			if(!garageName.equals("")){
				orderaffirm.setRemark(remark_edit.getText().toString());
				// buse becomes 1 only when billid holds something other than spaces. For example,
				// "  " gives 0.
				if(orderaffirm.getBillid()!=null){
					if(!orderaffirm.getBillid().replaceAll(" ", "").equals(""))
						orderaffirm.setBuse(1);
					else
						orderaffirm.setBuse(0);
				}else{
					orderaffirm.setBuse(0);
				}
				// Only orders that are not cattle-pen orders need a delivery choice. Type -1 is
				// the "none chosen" value set by getAddress, and types 2 and 4 are pick-up types
				// that also need a takeid other than "0" or "".
				if(!isCattlePen){
					if(orderaffirm.getType()==-1){
						Toast.makeText(this, "请选择配送方式", Toast.LENGTH_LONG).show();
						break;
					}else if(orderaffirm.getType()==2||orderaffirm.getType()==4){
						if(orderaffirm.getTakeid().equals("0")||orderaffirm.getTakeid().equals("")){
							Toast.makeText(this, "请选择自提点", Toast.LENGTH_LONG).show();
							break;	
						}	
					}
				}
				
				//判断牛粪积分语句
				
				int iscowshop=0;
				 // iscowshop ends as 1 only when every item has actFlag 1, 6 or 99. The first
				 // other flag resets it to 0 and stops the loop. For example, [1,99] gives 1,
				 // [1,3,6] gives 0, and an empty cart leaves 0.
				 for(int i=0;i<shopcart.size();i++){
					 ShoppingCart sesc=shopcart.get(i);
					 if(sesc.getActFlag()==1||sesc.getActFlag()==99||sesc.getActFlag()==6){
						 iscowshop=1;	
					 }else{
						 iscowshop=0;	 
						 break;
					 }
				 }
				// Payment receives the order, the three totals, the supplier and seller reduction
				// totals, the integral rule and the cattle-pen flag. The per-shop reduction
				// objects are not passed on.
				Intent ii = new Intent(this, PayMoneyActivity.class);
				ii.putExtra("orderaffirm", orderaffirm);
				ii.putExtra("total", total);
				ii.putExtra("cowpentotal", cowpentotal);
				ii.putExtra("cowtotal", cowtotal);
				ii.putExtra("iscowshop", iscowshop);
				ii.putExtra("suplierReducetotal", suplierReducetotal);
				ii.putExtra("sellerReducetotal", sellerReducetotal);
				ii.putExtra("cowdungrule", cowdungrule);
				ii.putExtra("isCattlePen", isCattlePen);
				startActivity(ii);	
			}else{
				// An empty garage name opens a dialog whose confirm button leads to
				// PersonCenterUpdateActivity under request 700. A name that comes back is stored
				// for the next submit.
				GarageNameDialog createmenu = new GarageNameDialog(this){
					  @Override
					  public void DoConfirm()
				        {
					        super.DoConfirm();
					        Intent intent=new Intent(OrderAffirmActivity.this,PersonCenterUpdateActivity.class);
					        intent.putExtra("flag", 5);
					        startActivityForResult(intent,700);
					        dismiss();
				        }
				};
				createmenu.show();
			}
			
			break;
		case R.id.no_login_layout:
			// Request 300. A successful login binds the phone if needed and then syncs the cart
			// through code 200.
			Intent int_Login = new Intent(this, LoginActivity.class);
			startActivityForResult(int_Login, 300);
			break;
			
		case R.id.distributionway_layout:
			// noLogin has already started the login screen when it returns true, so nothing else
			// happens here.
			if(!noLogin()){
				if(!UserInfoManager.getInstance(OrderAffirmActivity.this).getDefaultAddressObj().equals("")){
					// With no options cached, the request is repeated with the same parameters
					// getAddress uses. The reply fills the labels but does not open the dialog.
					if(sendshowlist.size()==0){
						ArrayList<LinkedHashMap<String, String>>  linklist=new ArrayList<LinkedHashMap<String, String>>();
						for(int i=0;i<shopcart.size();i++){
							LinkedHashMap<String, String> map=new LinkedHashMap<String, String>();
							map.put("id", shopcart.get(i).getId());
							linklist.add(map);
						}
						ProgressDialogs.commonDialog(OrderAffirmActivity.this);
						ConnUtil.getDeliverInfo(UserInfoManager.getInstance(OrderAffirmActivity.this).getUserid(), 
								MainManager.getInstance(OrderAffirmActivity.this).getPushindex(), UserInfoManager.getInstance(OrderAffirmActivity.this).getUserCode(),
								orderaffirm.getCityId(),orderaffirm.getAreaId(),
								linklist, 500, messageHandler);			
					}else{
						// The dialog lists the cached options with the current one marked. Picking
						// an entry updates the labels and the order, then closes the dialog.
						new SendTypeDialog(OrderAffirmActivity.this){

							@Override
							public void setListItem() {
								dbwadapter=new DistributionWayAdapter(OrderAffirmActivity.this, sendshowlist);
								dbwadapter.setSelect(sendposition);
								distributionway_item.setAdapter(dbwadapter);
								distributionway_item.setOnItemClickListener(new AdapterView.OnItemClickListener(){

									@Override
									public void onItemClick(
											AdapterView<?> arg0,
											View arg1, int position,
											long arg3) {
										SendBean t = (SendBean) arg0.getItemAtPosition(position);
										sendposition=position;
										dbwadapter.setSelect(sendposition);
										distribution_price.setTextColor(getResources().getColor(com.ralrarix.app.R.color.app_main_font_order));
										distribution_price.setText("配送费：￥"+t.getCost());
										
										// Types 1 and 3 are home delivery, so the pick-up row is
										// hidden. Types 2 and 4 show it with the last known point.
										// Any other type only updates the fee, description and
										// type in the order.
										if(t.getType()==1||t.getType()==3){
											   select_text.setText(t.getType()==1?setTextColor("普件/送货上门"):setTextColor("加急/送货上门"));
											   select_memo.setText(t.getDescr());
											   select_cost.setText("￥"+t.getCost());
											   owncarrydot_layout.setVisibility(View.GONE);
											}else if(t.getType()==2||t.getType()==4){
													 select_text.setText(t.getType()==2?setTextColor("普件/站点自提"):setTextColor("加急/站点自提"));
												     select_memo.setText(t.getDescr());
												     select_cost.setText("￥"+t.getCost());
												     owncarrydot_layout.setVisibility(View.VISIBLE);
												     orderaffirm.setTakeid(takeid);
												     // An empty point name falls back to the placeholder
												     // prompt asking the user to choose a pick-up point.
												     owncarrydot_text.setText("".equals(sendaddress[0])?"请选择自提点":sendaddress[0]);
												     name_phone_text.setText(sendaddress[1]+"    "+sendaddress[2]);
											}
										    
										    
										    orderaffirm.setDescr(t.getDescr());
											orderaffirm.setType(t.getType());
											orderaffirm.setDeliverFee(t.getCost());
										    dismiss();
									}
									
								});
								
							}}.show();
					}
					
				}else{
					Toast.makeText(this, "请选择收货地址!", Toast.LENGTH_LONG).show();
				}
			}
			
			break;	
			
			
	
		case R.id.owncarrydot_layout:
			
			// Request 500 here is an activity result code, kept apart from the handler's code 500
			// because the two arrive through different callbacks.
			Intent dotintent=new Intent(this,OrderOwnCarryDotListActivity.class);
			dotintent.putExtra("cityid", orderaffirm.getCityId());
			dotintent.putExtra("areaid",orderaffirm.getAreaId());
			startActivityForResult(dotintent, 500);
			break;
			
		case R.id.invoice_explain:
			
			Intent expain_bill=new Intent(this,InvoiceExplainActivity.class);
			startActivity(expain_bill);
			break;
			
			
		case R.id.invoice_change:
			// With at most one invoice, the add form opens under 400. With more, the list screen
			// opens under 600 and receives the current list and selection.
			if(billlist.size()<=1){
				Intent add_invoice=new Intent(this,AddInvoiceActivity.class);
				startActivityForResult(add_invoice, 400);
			}else{
				Intent add_invoice=new Intent(this,AddInvoiceListActivity.class);
				add_invoice.putExtra("billlist", billlist);
				add_invoice.putExtra("billeeanobj", billeeanobj);
				startActivityForResult(add_invoice, 600);
			}
			
			break;
		}
	}
	
	public boolean noLogin(){
		// Reads the bLogin flag from the "login" preferences. When it is false, the login screen
		// starts under 300 and true is returned, so callers treat true as "stop here".
		SharedPreferences state = getSharedPreferences("login", 0); 
		boolean bLogin =  state.getBoolean("bLogin", false); 
		if(!bLogin){
			Intent int_Login = new Intent(this, LoginActivity.class);
			startActivityForResult(int_Login, 300);
			return true;
		}
		else{
			return false;
		}
	}
	
	 @Override
		public void onResume() {
	        super.onResume();
	        // Umeng analytics session tracking is paired across onResume and onPause.
	        MobclickAgent.onResume(this);
		}
		
		@Override
		public void onPause() {
	        super.onPause();
	        MobclickAgent.onPause(this);
		}
	    
		
	    @Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
	    	super.onActivityResult(requestCode, resultCode, data);
            
	    	if(requestCode==100){
	    		// Both address screens lead back here whatever their result, because the stored
	    		// default address may have changed either way.
	    		getAddress();
	    	}
	    	if(requestCode==200){ 	    		
	    		getAddress();
	    	}
	    	// Only a successful login continues. The phone binding dialog is shown first, then the
	    	// cart sync request runs with a progress dialog that the handler closes.
	    	if(requestCode==300&&resultCode == RESULT_OK){
	    		getBindingPhone();//绑定手机号
				ProgressDialogs.commonDialog(this);
				ConnUtil.setLoginCartMsg(this, UserInfoManager.getInstance(this).getUserid(), MainManager.getInstance(this).getPushindex(), UserInfoManager.getInstance(this).getUserCode(), messageHandler, 200);
			}
	    	// A new invoice is marked bFirst 1 and moved to index 0, and the old first item is
	    	// cleared. For example, [A] plus a new B gives [B(1), A(0)].
	    	if(requestCode==400){
	    		if(resultCode==RESULT_OK){
	    			Invoice_list_layout.setVisibility(View.VISIBLE);
	    			BillBean bibean=(BillBean) data.getSerializableExtra("invoice");
	    			bibean.setbFirst(1);
	    			billlist.add(bibean);
	    			if(billlist.size()>1){
	    				int index=billlist.indexOf(bibean);
	    				BillBean bibeans=billlist.get(0);
	    				bibeans.setbFirst(0);
	    				billlist.set(0, bibean);
	    				billlist.set(index, bibeans);
	    			}
	    			
	    			
	    			if(bibean!=null){
	    				invoice_title.setText(bibean.getTitle());  
	    				if(bibean.getNormal()==1){
	    					invoice_type.setText("(个人)增值税普通发票");
	    				}else if(bibean.getNormal()==2){
	    					invoice_type.setText("(企业)增值税专用发票");
	    				}else if(bibean.getNormal()==3){
	    					invoice_type.setText("(企业)增值税普通发票");
	    				}
	    				orderaffirm.setBillid(bibean.getBillid());
	    			}
	    		}else{
	    			// A cancelled add with no invoices unchecks the toggle. The change listener
	    			// then hides the invoice row and clears billid.
	    			if(billlist.size()==0){
	    				invoice_btn.setChecked(false);
	    			}
	    		}
	    	}
	    	
	    	if(requestCode==600){
	    		if(resultCode==RESULT_OK){
	    			// The list screen returns the whole updated list plus the selection. When no
	    			// selection comes back, the first entry is used instead.
	    			billlist=(ArrayList<BillBean>) data.getSerializableExtra("BillBean");
	    			billeeanobj=(BillBean) data.getSerializableExtra("billeeanobj");
	    			
	    			if(billeeanobj!=null){
	    				invoice_title.setText(billeeanobj.getTitle()); 
	    			
	    				if(billeeanobj.getNormal()==1){
		    					invoice_type.setText("(个人)增值税普通发票");
		    			}else if(billeeanobj.getNormal()==2){
		    					invoice_type.setText("(企业)增值税专用发票");
		    			}else if(billeeanobj.getNormal()==3){
		    					invoice_type.setText("(企业)增值税普通发票");
		    			}
	    				orderaffirm.setBillid(billeeanobj.getBillid());
	    			}else{
	    				if(billlist.size()!=0){
	    					billeeanobj=billlist.get(0);
	    					if(billeeanobj!=null){
	    						invoice_title.setText(billeeanobj.getTitle());  
	    						if(billeeanobj.getNormal()==1){
	    							invoice_type.setText("(个人)增值税普通发票");
	    						}else if(billeeanobj.getNormal()==2){
	    							invoice_type.setText("(企业)增值税专用发票");
	    						}else if(billeeanobj.getNormal()==3){
	    							invoice_type.setText("(企业)增值税普通发票");
	    						}
	    						orderaffirm.setBillid(billeeanobj.getBillid());
	    					}
	    				}
	    				
	    			}
	    			// An emptied list shows "无", clears billid and turns the toggle off.
	    			if(billlist.size()==0){
	    				invoice_title.setText("无");  
	    				invoice_type.setText("");
	    				orderaffirm.setBillid("");
	    				invoice_btn.setChecked(false);
	    			}
	    		}
	    		
	    	}
	    	
	    	  if(requestCode==500&&resultCode==RESULT_OK){
		    		// The chosen pick-up point replaces the recommended one, both in the order and
		    		// in the row labels.
		    		takeid=data.getStringExtra("takeid");
		    		sendaddress[0]=data.getStringExtra("takename");
		    		sendaddress[1]=data.getStringExtra("name");
		    		sendaddress[2]=data.getStringExtra("phone");
		    		orderaffirm.setTakeid(takeid);
		    		owncarrydot_text.setText(sendaddress[0]);
		    		name_phone_text.setText(sendaddress[1]+"    "+sendaddress[2]);
	    	  }
	    	
	    	if(requestCode==700&&resultCode==RESULT_OK){
	    		// The name entered after the garage-name dialog. With it set, the next submit goes
	    		// on to payment.
	    		garageName=data.getStringExtra("garageName");
	    		
	    	}
	    }
	    public void  getBindingPhone(){
	    	//绑定手机号
	    	if(ConnUtil.getLoginType(this)&&UserInfoManager.getInstance(this).getBindPhone().equals("")){
	    		BindingPhoneDialog bind=new BindingPhoneDialog(OrderAffirmActivity.this){
	    			
	    			@Override
	    			public void anewLogin() {
	    				super.anewLogin();
	    				// Re-login clears every login preference except a logintype of "blqp",
	    				// drops the default address, clears the "cattlepenmyapply" preferences and
	    				// opens login again under 300.
	    				SharedPreferences state = getSharedPreferences("login", 0); 
			    		SharedPreferences.Editor localEditor = state.edit(); 
			    		localEditor.clear(); 
			    		localEditor.putString("logintype", "blqp"); 
			    		localEditor.putBoolean("bLogin", false); 
			    		localEditor.commit(); 
		    			UserInfoManager.getInstance(OrderAffirmActivity.this).setDefaultAddressId("");
		    			UserInfoManager.getInstance(OrderAffirmActivity.this).setDefaultAddressObj(null);
		    			setResult(RESULT_OK);
		    			Const.isActivity=1;
		    			
		    			SharedPreferences  mSharedPreferences  = getSharedPreferences("cattlepenmyapply",0);
		    			SharedPreferences.Editor mEditor = mSharedPreferences.edit();
		    			mEditor.clear();
		    			mEditor.commit();
		    			dismiss();
						Intent loginintent = new Intent(OrderAffirmActivity.this, LoginActivity.class);
				    	startActivityForResult(loginintent, 300);

	    			}
	    			
					@Override
					public void exitdialog() {
						dismiss();
						// Exit finishes every registered activity and the home activity, then this
						// screen.
						for(int i=0;i<MyApplication.listactivity.size();i++){
							MyApplication.listactivity.get(i).finish();
						}
						if(MyApplication.home!=null)
							MyApplication.home.finish();
						finish();
						super.exitdialog();
					}
	    			
	    		};
	    		bind.show();
	    	}
	    }
	    
	    
		/**
		 * arg2 carries the code given to ConnUtil, arg1 == 1 marks a successful call and obj holds
		 * the response text. The progress dialog is closed before either code is parsed.
		 */
		class MessageHandler extends Handler {
			public MessageHandler(Looper looper) {
				super(looper);
			}
			
			@Override
			public void handleMessage (Message msg) {
				
				if(msg.arg2 == 200){
					if(ProgressDialogs.isShowings()){
						ProgressDialogs.clones();
					}
					if(msg.arg1==1){
						try {
							JSONObject mJSONObject=new JSONObject(msg.obj.toString()); 
							if(mJSONObject.optInt("status")==1){
								JSONObject data=mJSONObject.getJSONObject("data");
								// After a good login sync, the local messages, praise and cart
								// tables are cleared. getAddress then reloads the address, which
								// starts a code-500 request.
								if(data.optInt("status")==1){
									ShoppingCartSupport cartsupport=new ShoppingCartSupport(OrderAffirmActivity.this);
									MessageSupport messagesupport=MessageSupport.getInstance(OrderAffirmActivity.this);
									PraiseSupport praisesupport=new PraiseSupport(OrderAffirmActivity.this);
									messagesupport.getDeleteAll();
									praisesupport.getDeleteAll();
									cartsupport.getDeleteCartAll();
									getAddress();
									
								}else{
									Toast.makeText(OrderAffirmActivity.this, R.string.service_internal_error, Toast.LENGTH_LONG).show();
								}	
							}else{
								Toast.makeText(OrderAffirmActivity.this, R.string.service_internal_error, Toast.LENGTH_LONG).show();
							}
						}catch (JSONException e) {
							e.printStackTrace();
							Toast.makeText(OrderAffirmActivity.this, R.string.service_internal_error, Toast.LENGTH_LONG).show();
						}
					}
					else{
						Toast.makeText(OrderAffirmActivity.this, R.string.service_internal_error, Toast.LENGTH_LONG).show();
					}
				}
				
				if(msg.arg2 ==500){
					if(ProgressDialogs.isShowings()){
						ProgressDialogs.clones();
					}
					if(msg.arg1==1){
						try {
							JSONObject mJSONObject=new JSONObject(msg.obj.toString());

							if(mJSONObject.optInt("status")==1){
								JSONObject data=mJSONObject.getJSONObject("data");
								// The send array becomes sendshowlist. sendposition is not reset
								// before the loop, so when no option matches recom's sendtype, the
								// old index stays and is clamped below. If two options share that
								// type, the later one wins.
								if(!isCattlePen){
									JSONObject recom=data.optJSONObject("recom");
									JSONArray send=data.optJSONArray("send");
									sendshowlist.clear();
									int i=0;
									for(i=0;i<send.length();i++){
											JSONObject objsend=send.getJSONObject(i);
											SendBean s=new SendBean();
											s.setType(objsend.optInt("type"));
											s.setDescr(objsend.optString("descr"));
											s.setCost(objsend.optString("cost"));
											if(recom.getInt("sendtype")==objsend.optInt("type")){
												sendposition=i;
											}
											sendshowlist.add(s);	
									}
									
									
									takeid=recom.optString("takeid");
									sendaddress[0]=recom.optString("address");
									sendaddress[1]=recom.optString("name");
									sendaddress[2]=recom.optString("phone");
									
									// Example: an old index of 2 with a new list of two options
									// and no match falls back to 0.
									if(sendposition>=sendshowlist.size())
										sendposition=0;
									if(sendshowlist.size()!=0){
										
										if(sendshowlist.get(sendposition).getType()==1||sendshowlist.get(sendposition).getType()==3){
											   // This branch colours the separator of both
											   // home-delivery labels.
											   select_text.setText(sendshowlist.get(sendposition).getType()==1?setTextColor("普件/送货上门"):setTextColor("加急/送货上门"));
											   distribution_price.setTextColor(getResources().getColor(com.ralrarix.app.R.color.app_main_font_order));
											   distribution_price.setText("配送费：￥"+sendshowlist.get(sendposition).getCost());
											   select_memo.setText(sendshowlist.get(sendposition).getDescr());
											   select_cost.setText("￥"+sendshowlist.get(sendposition).getCost());
											   owncarrydot_layout.setVisibility(View.GONE);
											}else if(sendshowlist.get(sendposition).getType()==2||sendshowlist.get(sendposition).getType()==4){
													 select_text.setText(sendshowlist.get(sendposition).getType()==2?setTextColor("普件/站点自提"):setTextColor("加急/站点自提"));
														     select_memo.setText(sendshowlist.get(sendposition).getDescr());
														     select_cost.setText("￥"+sendshowlist.get(sendposition).getCost());
														     distribution_price.setText("配送费：￥"+sendshowlist.get(sendposition).getCost());
														     distribution_price.setTextColor(getResources().getColor(com.ralrarix.app.R.color.app_main_font_order));
														     owncarrydot_layout.setVisibility(View.VISIBLE);
														     orderaffirm.setTakeid(takeid);
														    
														     owncarrydot_text.setText("".equals(sendaddress[0])?"请选择自提点":sendaddress[0]);
														     name_phone_text.setText(sendaddress[1]+"    "+sendaddress[2]);
											}
										    
										    
										    // The order gets the recommended option, just as if
										    // the user had picked it in the dialog.
										    orderaffirm.setDescr(sendshowlist.get(sendposition).getDescr());
											orderaffirm.setType(sendshowlist.get(sendposition).getType());
											orderaffirm.setDeliverFee(sendshowlist.get(sendposition).getCost());	
									}
									
									
								}else{
									// Cattle-pen orders get free shipping and hide both the
									// delivery row and the invoice row. Their type stays at -1,
									// which submit does not check for them.
									distribution_price.setText("牛栏商品全场包邮");
									orderaffirm.setDeliverFee("0");
									distributionway_layout.setVisibility(View.GONE);
									invoice_layout.setVisibility(View.GONE);
								
								}
								// optString gives "" when the key is missing, so after any
								// successful reply garageName is no longer null.
								garageName=data.optString("garageName");
								JSONArray bill = data.optJSONArray("bill" );
								 billlist.clear();
								// The invoice list is rebuilt from the reply each time, which
								// drops entries added locally before.
								for (int i = 0; i < bill.length(); i++) {
									  JSONObject objsend = bill.getJSONObject( i );
									  BillBean s =new BillBean();
									  s.setBillid(objsend.optString("billid"));
									  s.setNormal(objsend.optInt("normal"));
									  s.setbFirst(objsend.optInt("bFirst"));
									  s.setTitle(objsend.optString("title"));
									  s.setContent(objsend.optString("content"));
									  s.setIdnumber(objsend.optString("idnumber"));
									  s.setAddress(objsend.optString("address"));
									  s.setPhone(objsend.optString("phone"));
									  s.setBank(objsend.optString("bank"));
									  s.setAccount(objsend.optString("account"));
									  s.setTax(objsend.optString("tax"));
									  s.setPerson(objsend.optString("person"));
									  s.setEmpower(objsend.optString("empower"));
									  billlist.add(s);
								}
								
								JSONObject json=data.optJSONObject("integral");
								cowdungrule=new CowDungRule();
								cowdungrule.setFenum(json.optString("fenum"));
								cowdungrule.setPercent(json.optString("percent"));
								cowdungrule.setWorth(json.optString("worth"));
							}else{
								// Every failure path shows the same price prompt, sets the fee to
								// "0" and shows the service error toast.
								distribution_price.setTextColor(getResources().getColor(com.ralrarix.app.R.color.app_main_font_order));
								distribution_price.setText("未选择配送方式，无法确定物流费");
								orderaffirm.setDeliverFee("0");
								Toast.makeText(OrderAffirmActivity.this, R.string.service_internal_error, Toast.LENGTH_LONG).show();
							}
						}catch (JSONException e) {
							e.printStackTrace();
							distribution_price.setTextColor(getResources().getColor(com.ralrarix.app.R.color.app_main_font_order));
							distribution_price.setText("未选择配送方式，无法确定物流费");
							orderaffirm.setDeliverFee("0");
							Toast.makeText(OrderAffirmActivity.this, R.string.service_internal_error, Toast.LENGTH_LONG).show();
						}

					}else{
						distribution_price.setTextColor(getResources().getColor(com.ralrarix.app.R.color.app_main_font_order));
						distribution_price.setText("未选择配送方式，无法确定物流费");
						orderaffirm.setDeliverFee("0");
						Toast.makeText(OrderAffirmActivity.this, R.string.service_internal_error, Toast.LENGTH_LONG).show();
					}
				}
				
			}
		}
		//判断地址是否为空
			public void getAddress(){
				
				// The logged-in state comes from UserInfoManager, while noLogin reads the "login"
				// preferences directly.
				if(UserInfoManager.getInstance(OrderAffirmActivity.this).getbLogin()){
					no_login_layout.setVisibility(View.GONE);
					// Without an address, submit is disabled and every delivery field in the order
					// is reset, including type -1.
					if(UserInfoManager.getInstance(OrderAffirmActivity.this).getDefaultAddressObj().equals("")){
						address_layout.setVisibility(View.GONE);
						no_address_layout.setVisibility(View.VISIBLE);
						submit_btn.setEnabled(false);
						distribution_price.setText("未输入地址，无法确认物流费");
						sendshowlist.clear();
						if(dbwadapter!=null)
							dbwadapter.notifyDataSetChanged();
						distributionway_image.setVisibility(View.GONE);
						select_text.setText("请选择配送方式");
						select_memo.setText("");
					    select_cost.setText("");
					    orderaffirm.setTakeid("");
					    orderaffirm.setDescr("");
						orderaffirm.setType(-1);
						orderaffirm.setDeliverFee("");
					 	owncarrydot_text.setText("请选择自提点");
					 	name_phone_text.setText("");
					    owncarrydot_layout.setVisibility(View.GONE);
						
					}else{
						// Each address load resets the delivery choice and clears the cached
						// options before the new request goes out, so stale options cannot be
						// reused.
						owncarrydot_layout.setVisibility(View.GONE);
						select_text.setText("");
						select_memo.setText("");
					    select_cost.setText("");
					    orderaffirm.setTakeid("");
					    orderaffirm.setDescr("");
						orderaffirm.setType(-1);
						orderaffirm.setDeliverFee("");
					 	owncarrydot_text.setText("请选择自提点");
					 	name_phone_text.setText("");
						sendshowlist.clear();
						if(dbwadapter!=null)
							dbwadapter.notifyDataSetChanged();
						distributionway_image.setVisibility(View.VISIBLE);
						submit_btn.setEnabled(true);
						String address=UserInfoManager.getInstance(OrderAffirmActivity.this).getDefaultAddressObj();
						distribution_price.setText("未选择配送方式，无法确定物流费");
						try {
							// All spaces are removed before parsing, so the names and detail text
							// shown here lose their spaces as well.
							JSONObject obj = new JSONObject(address.replace(" ", ""));
							name.setText(obj.optString("name"));
							phone.setText(obj.optString("phone"));
							address_text.setText(obj.optString("provName")+obj.optString("cityName")+obj.optString("areaName")+obj.optString("detail"));
							orderaffirm.setProvId(obj.optInt("provId"));
							orderaffirm.setCityId(obj.optInt("cityId"));
							orderaffirm.setAreaId(obj.optInt("areaId"));
							orderaffirm.setAddrId(obj.optString("id"));
							orderaffirm.setName(obj.optString("name"));
							orderaffirm.setPhone(obj.optString("phone"));
							orderaffirm.setAddress(obj.optString("provName")+obj.optString("cityName")+obj.optString("areaName")+obj.optString("detail"));
							
							ArrayList<LinkedHashMap<String, String>>  linklist=new ArrayList<LinkedHashMap<String, String>>();
							for(int i=0;i<shopcart.size();i++){
								LinkedHashMap<String, String> map=new LinkedHashMap<String, String>();
								map.put("id", shopcart.get(i).getId());
								linklist.add(map);
							}
							ProgressDialogs.commonDialog(OrderAffirmActivity.this);
							// The city and area ids just set on the order are sent with the item
							// ids. The reply arrives as code 500 in MessageHandler.
							ConnUtil.getDeliverInfo(UserInfoManager.getInstance(OrderAffirmActivity.this).getUserid(), 
									MainManager.getInstance(OrderAffirmActivity.this).getPushindex(), UserInfoManager.getInstance(OrderAffirmActivity.this).getUserCode(),
									orderaffirm.getCityId(),orderaffirm.getAreaId(),
									linklist, 500, messageHandler);
							
							
						} catch (JSONException e) {
							e.printStackTrace();
						}
						address_layout.setVisibility(View.VISIBLE);
						no_address_layout.setVisibility(View.GONE);
					}
				}else{
					// This branch does not reset the order fields. It only shows the login prompt
					// and disables submit.
					distributionway_image.setVisibility(View.GONE);
					select_text.setText("请选择配送方式");
					select_memo.setText("");
				    select_cost.setText("");
				    
				    
					 distribution_price.setText("未登录无法确定物流费");
					submit_btn.setEnabled(false);
					address_layout.setVisibility(View.GONE);
					no_address_layout.setVisibility(View.GONE);
					no_login_layout.setVisibility(View.VISIBLE);
				}
				
			}

		@Override
		public void onCheckedChanged(CompoundButton buttonView,
				boolean isChecked) {
			if(buttonView==invoice_btn){
				// Turning the toggle on requires a login. When not logged in, it is switched back
				// off, and the listener runs again with false.
				if(noLogin()){
					invoice_btn.setChecked(false);
				}else{
					if(isChecked){
						if(Yes_CattlePen){
							// Cattle-pen items first show a notice that they have no invoice
							// support. Confirming it continues exactly like the normal path.
							GarageNameDialog invoice_dialog=new GarageNameDialog(OrderAffirmActivity.this){
								  @Override
								  public void setViewText() {  
									  	confirm.setText("我知道了");
										text_title.setVisibility(View.GONE);
										text.setText("牛栏商品暂不支持发票。");
									  super.setViewText();
								  }
								@Override
								public void DoConfirm()
							    {
							        super.DoConfirm();
							        if(billlist.size()<1){
										Intent add_invoice=new Intent(OrderAffirmActivity.this,AddInvoiceActivity.class);
										startActivityForResult(add_invoice, 400);
									}else{
										setBill();
									}
							        dismiss();
							    }
							};
							invoice_dialog.show();
						}else{
							if(billlist.size()<1){
								Intent add_invoice=new Intent(OrderAffirmActivity.this,AddInvoiceActivity.class);
								startActivityForResult(add_invoice, 400);
							}else{
								setBill();
							}
						}
						
					}else{
						// Turning the toggle off hides the invoice row and clears billid, so
						// submit sets buse to 0.
						Invoice_list_layout.setVisibility(View.GONE);
						orderaffirm.setBillid("");
						invoice_title.setText(""); 
						invoice_type.setText("");
					}
				}
			}

		}
		public void setBill(){
			// isbill stays 1 only when no entry has bFirst 1. For example, [0,1] selects the
			// second entry, while [0,0] shows "无" and clears billid.
			int isbill=0;
			for(int i=0;i<billlist.size();i++){
				if(billlist.get(i).getbFirst()==1){	
					invoice_title.setText(billlist.get(i).getTitle());  
					if(billlist.get(i).getNormal()==1){
						invoice_type.setText("(个人)增值税普通发票");
					}else if(billlist.get(i).getNormal()==2){
						invoice_type.setText("(企业)增值税专用发票");
					}else if(billlist.get(i).getNormal()==3){
						invoice_type.setText("(企业)增值税普通发票");
					}
					orderaffirm.setBillid(billlist.get(i).getBillid());
					isbill=0;
					break;
				}else{
					isbill=1;
				}
			}
			
			if(isbill==1){
				invoice_title.setText("无");  
				invoice_type.setText("");
				orderaffirm.setBillid("");
			}
			Invoice_list_layout.setVisibility(View.VISIBLE);
		}
		
		/**
		 * Only the first "/" in the label is coloured slategrey. Every caller here passes a label
		 * that contains "/".
		 */
		public SpannableStringBuilder setTextColor(String texts){
			SpannableStringBuilder builders = new SpannableStringBuilder(texts); 
				ForegroundColorSpan whiteSpans1 = new ForegroundColorSpan(getResources().getColor(R.color.slategrey)); 
				   int index1=texts.indexOf("/");       
				   builders.setSpan(whiteSpans1, index1, index1+1, Spannable.SPAN_INCLUSIVE_INCLUSIVE);  
			  return builders;       
		}	

	@Override
	protected void onDestroy() {
		// Removing the screen here keeps the exit loop from finishing an activity that is already
		// destroyed.
		MyApplication.listactivity.remove(this);
		super.onDestroy();
	}
}
