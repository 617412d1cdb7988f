/*
 * Shows one help page inside a web view. It reads the "id", "name" and "url" extras from the
 * starting intent, puts the name in the title bar, and loads the address with caching turned off.
 * The back button finishes the screen.
 */
package com.ralrarix.app;

import android.os.Bundle;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralrarix.app.view.MTWebView;

public class PersonalHelpDetailActivity extends TitleActivity {
	
	private final String TAG = PersonalHelpDetailActivity.class.getSimpleName();
	
	private ImageView back;
	private TextView title;
	private WebView mWebView;
	
	/**
	 * Filled from the intent extras in initView. Each one is null if the caller did not put that
	 * extra.
	 */
	private String id,name,url;
	
	public void onCreate(Bundle savedInstanceState){
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_personal_help_detail);
		initView();
	}
	
	public void initView(){
		
		id = getIntent().getStringExtra("id");
		name = getIntent().getStringExtra("name");
		url = getIntent().getStringExtra("url");
		
		back = (ImageView) findViewById(R.id.back_btn);
		title = (TextView) findViewById(R.id.title_txt);
		title.setText(name);
		// The cast needs the layout's help_webview view to be an MTWebView, or it throws
		// ClassCastException here.
		mWebView = (MTWebView) findViewById(R.id.help_webview);
		
		back.setOnClickListener(new selistener());
		
		// Set before loadUrl so the first load already ignores cached copies and fetches the page
		// again.
		mWebView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
		mWebView.loadUrl(url);
	}
	
	public class selistener implements View.OnClickListener{

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.back_btn:
				finish();
				break;

			}
		}
		
	}

}
