/*
 * Embedded browser screen that reads the page URL and header title from the "ExtraWebUrl" and
 * "ExtraTitle" extras. It sets up a WebView with JavaScript, DOM storage and geolocation, then
 * loads the page. JavaScript alert, confirm and prompt dialogs are dismissed without being shown,
 * while location requests go to a native dialog. The back button simply finishes the screen.
 */
package com.ralrarix.app;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.webkit.GeolocationPermissions;
import android.webkit.JsPromptResult;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.TextView;

import com.ralrarix.app.view.CallClient;

/**
 * 内置浏览器
 *
 */
public class WebViewShow extends TitleActivity {
	private WebView mWebView;
    private Button back;
	private String mUrl;
	private TextView topbar_title;
	private String title;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.webview);
		mUrl = getIntent().getStringExtra("ExtraWebUrl");
		title = getIntent().getStringExtra("ExtraTitle");
		// initView must run first, because it finds topbar_title and back, which the next lines
		// use.
		initView();
		topbar_title.setText(title);
		back.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				WebViewShow.this.finish();
			}
		});
		
	}
	
	@SuppressLint("SetJavaScriptEnabled")
	private void initView() {
		mWebView = (WebView) findViewById(R.id.webview);
		topbar_title=(TextView)findViewById(R.id.topbar_title);
		back = (Button) findViewById(R.id.back);
		WebSettings webSettings = mWebView.getSettings();
		webSettings.setJavaScriptEnabled(true);
		webSettings.setSavePassword(false);
		// File access stays on, but on API 16 and later, pages loaded from file URLs may not read
		// other files or other origins.
		webSettings.setAllowFileAccess(true);
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
			webSettings.setAllowFileAccessFromFileURLs(false);
			webSettings.setAllowUniversalAccessFromFileURLs(false);
		}
		webSettings.setBuiltInZoomControls(false);
		webSettings.setDomStorageEnabled(true);
		webSettings.setGeolocationEnabled(true);
		
		mWebView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
		mWebView.getSettings().setJavaScriptEnabled(true);
		mWebView.setWebViewClient(new CallClient(this));
		mWebView.loadUrl(mUrl);
       mWebView.requestFocus();
		mWebView.setWebChromeClient(new WebChromeClient(){

			@Override
			public boolean onJsAlert(WebView view, String url, String message,
					JsResult result) {
				// Cancelling the result and returning true tells the WebView the dialog was
				// handled, so nothing is shown and the page sees it as dismissed.
				result.cancel();
				return true;
			}

			@Override
			public boolean onJsConfirm(WebView view, String url,
					String message, JsResult result) {
				result.cancel();
				return true;
			}

			@Override
			public boolean onJsPrompt(WebView view, String url, String message,
					String defaultValue, JsPromptResult result) {
				result.cancel();
				return true;
			}
			@Override
			public void onGeolocationPermissionsShowPrompt(final String origin,
					final GeolocationPermissions.Callback callback) {
				// The dialog can't be cancelled, so the user must pick one of the two buttons.
				// Passing false as the third argument means neither answer is retained by the
				// WebView.
				new AlertDialog.Builder(WebViewShow.this)
						.setMessage(origin + " 请求获取您的位置信息")
						.setCancelable(false)
						.setPositiveButton("允许", new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								callback.invoke(origin, true, false);//注意个函数，第二个参数就是是否同意定位权限，第三个是是否希望内核记住  
							}
						})
						.setNegativeButton("拒绝", new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								callback.invoke(origin, false, false);
							}
						})
						.show();
			}
			
		});
	}
	

}
