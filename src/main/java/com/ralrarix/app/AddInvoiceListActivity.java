/*
 * Shows the invoices passed in as "billlist" and lets the user pick one, add one through
 * AddInvoiceActivity, or toggle the adapter's edit mode. The list is changed in place. Each exit
 * path (back button, back key, item tap) returns it as "BillBean", together with the current
 * selection "billeeanobj", under RESULT_OK.
 */
package com.ralrarix.app;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.ralrarix.app.adapter.AddInvoiceAdapter;
import com.ralrarix.app.bean.BillBean;

import java.util.ArrayList;

public class AddInvoiceListActivity extends TitleActivity {
	
	private Button back;
	private TextView edit_button;
	private ListView invoicelist;
	private LinearLayout addinvoice;
	private AddInvoiceAdapter adapter;
	
	/**
	 * The same list object is given to the adapter, so in-place changes here show after
	 * notifyDataSetChanged.
	 */
	private ArrayList<BillBean> BillBean;
	public BillBean billeeanobj;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_add_invoice_list);
		
		BillBean = (ArrayList<BillBean>) this.getIntent().getSerializableExtra("billlist");
		billeeanobj =(BillBean)this.getIntent().getSerializableExtra("billeeanobj");
		
		initView();
		back.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				Intent intent = new Intent();
				intent.putExtra("BillBean", BillBean);
				
				intent.putExtra("billeeanobj", billeeanobj);
				
				setResult(RESULT_OK, intent);
				finish();
			}
		});
	}
	
	//初始化控件
    public void initView(){
    	back = (Button)findViewById(R.id.add_invoice_list_back);
    	edit_button = (TextView)findViewById(R.id.edit_button);
    	invoicelist = (ListView)findViewById(R.id.add_invoice_list_listview);
    	addinvoice = (LinearLayout)findViewById(R.id.add_invoice_add);
        
        adapter = new AddInvoiceAdapter(this, BillBean);
        
        invoicelist.setAdapter(adapter);
        
        invoicelist.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				       
				// The tapped item becomes the selection and is returned to the caller at once.
				billeeanobj  = (BillBean)parent.getItemAtPosition(position);
				
				Intent intent = new Intent();
				intent.putExtra("BillBean", BillBean);
				
				intent.putExtra("billeeanobj", billeeanobj);
				
				setResult(RESULT_OK, intent);
				finish();
			}
        	
        });
        
        addinvoice.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				  //添加发票
				Intent intent = new Intent(AddInvoiceListActivity.this,AddInvoiceActivity.class);
				startActivityForResult(intent, 400);
			}
		});
        
        edit_button.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				//编辑
				if(adapter.getIsshow()==0){
					
					// isshow 0 is normal mode and 1 is edit mode; the button label flips between
					// the two.
					adapter.setIsshow(1);
					
					edit_button.setText("完成");
				}else{
					
					adapter.setIsshow(0);
					
					edit_button.setText("编辑");
				}
				adapter.notifyDataSetChanged();
			}
		});
    }
    
    @Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if(keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0){
			Intent intent = new Intent();
			intent.putExtra("BillBean", BillBean);
			intent.putExtra("billeeanobj", billeeanobj);
			setResult(RESULT_OK, intent);
			finish();
		}
		return false;
	}
    
   @Override
   protected void onActivityResult(int requestCode, int resultCode, Intent data) {
	   super.onActivityResult(requestCode, resultCode, data);
	   //编辑
	   if(requestCode==300 && resultCode==RESULT_OK){
		   // Request 300 carries an edited invoice. Every entry with the same bill id is replaced,
		   // and so is the selection if it has that id, so the caller gets the updated copy.
		   BillBean bibean =(BillBean)data.getSerializableExtra("invoice");
		   for(int i=0;i<BillBean.size();i++){
			   if(BillBean.get(i).getBillid().equals(bibean.getBillid())){
				   if(billeeanobj!=null && BillBean.get(i).getBillid().equals(billeeanobj.getBillid()))
					   billeeanobj = bibean;
				   BillBean.set(i, bibean);
			   }
		   }
		   adapter.notifyDataSetChanged();
	   }
	   //添加
	   if(requestCode==400 && resultCode==RESULT_OK){
		   // A new invoice goes to the front: it is appended with bFirst 1, then swapped with the
		   // old first item, which gets bFirst 0. For example, [A, B] plus C becomes [A, B, C],
		   // then [C, B, A].
		   BillBean  bibean = (BillBean)data.getSerializableExtra("invoice");
		   bibean.setbFirst(1);
		   BillBean.add(bibean);
		   
		   if(BillBean.size()>1){
			   int index = BillBean.indexOf(bibean);
			   BillBean bibeans = BillBean.get(0);
			   bibeans.setbFirst(0);
			   BillBean.set(0, bibean);
			   BillBean.set(index, bibeans);
		   }
		   

		   adapter.notifyDataSetChanged();
	   }
	   
   }
}
