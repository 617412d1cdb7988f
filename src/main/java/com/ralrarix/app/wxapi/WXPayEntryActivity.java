/*
 * Receives a payment result from the WeChat SDK and sends the user on to the next screen. onCreate
 * and onNewIntent both pass the delivering intent to an IWXAPI built with MyApplication.wxappId,
 * which calls back onReq or onResp. onResp reads shared static state to choose what to do: the
 * held CowbigHelpActivity instance, Const.isDetail, the order fields in MyApplication and its two
 * activity lists. It either refreshes that help screen, refreshes the order activity, or starts
 * PayTransferActivity with state 2 after success and 1 after failure. On success, and on failure
 * with no help screen held, it also finishes every activity in both lists.
 */
package com.ralrarix.app.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.widget.Toast;

import com.ralrarix.app.CowbigHelpActivity;
import com.ralrarix.app.MyApplication;
import com.ralrarix.app.OrderActivity;
import com.ralrarix.app.PayTransferActivity;
import com.ralrarix.app.util.Const;
import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

public class WXPayEntryActivity extends Activity implements IWXAPIEventHandler{
	
	private IWXAPI api;
	
	public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    	// handleIntent reads the incoming intent and calls back this activity's onReq or onResp.
    	api = WXAPIFactory.createWXAPI(this, MyApplication.wxappId);
        
    	api.handleIntent(getIntent(), this);
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);

		// setIntent keeps getIntent in step with the newest delivery when this activity instance
		// is reused.
		setIntent(intent);
        api.handleIntent(intent, this);
	}

	@Override
	public void onReq(BaseReq req) {
		Log.d("MicroMsg.SDKSample.WXPayEntryActivity", "onPayFinish, errCode = " + req);
	}

	@Override
	public void onResp(BaseResp resp) {
		Log.d("MicroMsg.SDKSample.WXPayEntryActivity", "onPayFinish, errCode = " + resp.errCode);
		
		// 5 is the WeChat pay command type
		if (resp.getType() == 5) {
			// errCode 0 means the payment succeeded; any other value goes to the failure branch
			// below.
			if(resp.errCode==0){
				// When a help screen instance is held, its page is reset and a click is simulated
				// to refresh it, instead of opening another screen.
				if(CowbigHelpActivity.cowbighelps!=null){
					CowbigHelpActivity.cowbighelps.unfinished_page=0;
					CowbigHelpActivity.cowbighelps.no_achice_layout.performClick();
					WXPayEntryActivity.this.finish();
				}else{
					if(resp.errCode==0){
						//订单跳转
						if(Const.isDetail){
							Const.isDetail=false;
							if(MyApplication.orderActivity!=null){
								MyApplication.orderActivity.refreshData();
							}
							finish();
						}else{
							initActivity(2);
						}
					}else{
						if(Const.isDetail){
							Const.isDetail=false;
							finish();
						}else{
							Intent intent2=new Intent(WXPayEntryActivity.this,OrderActivity.class);
							intent2.putExtra("type", 1);
							startActivity(intent2);
							finish();
						}
						
					}
				}
				// Runs after either success branch above and finishes each activity tracked in
				// both lists.
				for(int i=0;i<MyApplication.listactivity2.size();i++){
					MyApplication.listactivity2.get(i).finish();
				}
				for (int i = 0; i <MyApplication.listactivity.size(); i++) {
					MyApplication.listactivity.get(i).finish();
				}
			}else{
				// With no help screen held, a failure opens the transfer screen with state 1 and
				// closes the tracked activities; otherwise a toast is shown and the help screen is
				// refreshed.
				if(CowbigHelpActivity.cowbighelps==null){
					initActivity(1);
					finish();
					for(int i=0;i<MyApplication.listactivity2.size();i++){
						MyApplication.listactivity2.get(i).finish();
					}

					for (int i = 0; i <MyApplication.listactivity.size(); i++) {
						MyApplication.listactivity.get(i).finish();
					}
				}else{
					Toast.makeText(WXPayEntryActivity.this, "支付失败", Toast.LENGTH_LONG).show();
					CowbigHelpActivity.cowbighelps.unfinished_page=0;
					CowbigHelpActivity.cowbighelps.no_achice_layout.performClick();
					WXPayEntryActivity.this.finish();
				}
			}
		}
	}
	
	/**
	 * Copies the pending order fields held in MyApplication into an intent for
	 * PayTransferActivity, then closes this activity.
	 */
	public void initActivity(int state){
		
		Intent intent = new Intent(this, PayTransferActivity.class);
		intent.putExtra("state", state);
		intent.putExtra("orderid", MyApplication.orderid);
		intent.putExtra("remitIdentifyCode", MyApplication.remitIdentifyCode);
		intent.putExtra("sendRed", MyApplication.sendRed);
		intent.putExtra("shareh5", MyApplication.shareh5);
		// This is read after any change to isDetail, so the success path, which only gets here
		// with isDetail false, always sends 0.
		intent.putExtra("orderdetil_state", Const.isDetail?1:0);
		
		startActivity(intent);
		finish();
	}
	
	 
}
