/*
 * Shows the years available for one motorcycle model, which arrives in the launching intent
 * together with a brand id and name. onCreate inflates the layout and wires the views, binds an
 * empty year list to an adapter, shows a loading panel and asks MotoDataLoader for the years, with
 * a main-looper handler as the receiver. A network-state callback shows or hides a hint panel. The
 * activity sits in a shared application list from creation until it is destroyed.
 */
package com.ralrarix.app;

import android.app.Activity;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.ralrarix.app.data.local.AccountManager;
import com.ralrarix.app.data.local.ApiConfig;
import com.ralrarix.app.adapter.MotoYearAdapter;
import com.ralrarix.app.bean.MotoTypeBean;
import com.ralrarix.app.util.MotoDataLoader;
import com.ralrarix.app.util.NetworkStateListener;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;

public class MotorcycleTypeYearActivity extends Activity implements NetworkStateListener
{
	private Button backButton;
	private LinearLayout networkSettingLayout,networkLayout;
	LinearLayout loadingLayout;
	
	private ListView listView;
	
	ArrayList years;
	MotoYearAdapter adapter;
	ActivityHandler handler;
	String mrandId,mrandName;
	MotoTypeBean motoType;
	
	
	/**
	 * Must run after setContentView, because each findViewById searches the inflated layout and
	 * returns null before it exists.
	 */
	public void initViews()
	{
		listView=(ListView)this.findViewById(R.id.listview);
		networkSettingLayout=(LinearLayout)findViewById(R.id.settingn_etwork);
		networkLayout=(LinearLayout)findViewById(R.id.settingn_network_layout);
		loadingLayout=(LinearLayout)findViewById(R.id.loading_layout);
		backButton=(Button)findViewById(R.id.back);
		
		networkSettingLayout.setOnClickListener(new ButtonClickHandler(this));
		backButton.setOnClickListener(new ButtonClickHandler(this));
	}
	
	@Override
	public void setNetworkLayoutVisible(int networkState)
	{
		// state 1 means a connection is available, so the network hint is hidden
		if(networkState==1)
		{
			this.networkLayout.setVisibility(View.GONE);
		}
		else
		{
			this.networkLayout.setVisibility(View.VISIBLE);
		}
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.motorcycletypeyear);
		
		MyApplication.listactivity.add(this);
		
		Looper looper = Looper.getMainLooper();
		// Because the handler is bound to the main looper, whatever the loader sends it is
		// processed on the UI thread.
		handler = new ActivityHandler(this, looper); 
		
		mrandId=this.getIntent().getStringExtra("mrandid");
		mrandName=this.getIntent().getStringExtra("mrandname");
		// The "cb" extra is required: motoType is dereferenced when the request is built, so a
		// missing extra throws a NullPointerException.
		motoType=(MotoTypeBean)getIntent().getSerializableExtra("cb");
		
		initViews();
		
		years=new ArrayList<>();
		adapter=new MotoYearAdapter(this,years,motoType,mrandName);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new ItemClickHandler(this));
		
		loadingLayout.setVisibility(View.VISIBLE);
		// load the years of the selected model; the result is delivered to the handler
		MotoDataLoader.requestMotoYears(AccountManager.getInstance(this).getUserId(),
				ApiConfig.getInstance(this).getConfigValue(),
				motoType.getMotoId(),
				mrandId,
				1,
				handler,
				100);
	}
	
	@Override
	public void onPause()
	{
		super.onPause();// 统计时长
		MobclickAgent.onPause(this);
	}
	
	@Override
	public void onResume()
	{
		super.onResume();// 统计时长
		MobclickAgent.onResume(this);
	}
	
	@Override
	protected void onDestroy()
	{
		// Removing the activity here keeps the shared list from holding a destroyed screen.
		MyApplication.listactivity.remove(this);
		super.onDestroy();
	}
}
