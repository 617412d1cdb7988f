/*
 * Full-screen dialog that shows a web page in a WebView. The constructor keeps the context and the
 * URL string. onCreate inflates the layout, sizes the window to the application's stored screen
 * size less the status bar, wires both dismiss targets, configures the WebView and loads the URL.
 */
package com.ralrarix.app.view;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.ralrarix.app.MyApplication;
import com.ralrarix.app.R;

public class MotorcycleTypeExplainDialog extends Dialog implements View.OnClickListener {

	private ImageView cancel;
	private LinearLayout cancel_layout;
	private LayoutInflater factory;
	private WebView parameter_webview;
	private String value;
	/**
	 * Needed later for the status bar lookup and for the page's WebViewClient.
	 */
	private Context context;

	public MotorcycleTypeExplainDialog(Context context,String value) {
		super(context, R.style.MyDialogStyle);
		factory = LayoutInflater.from(context);
		this.context = context;
		this.value = value;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(factory.inflate(R.layout.motorcycle_type_explain_dialog, null));
		//设置宽度
		WindowManager.LayoutParams p = getWindow().getAttributes();  //获取对话框当前的参数值
		p.width = MyApplication.width; //宽度设置为全屏
		// The height leaves out the status bar. For example, a stored height of 1920 with a
		// 72-pixel bar gives 1848.
		p.height = MyApplication.height - getStatusBarHeight();
		getWindow().setAttributes(p);     //设置生效
		cancel = (ImageView) findViewById(R.id.cancel);
		cancel_layout = (LinearLayout) findViewById(R.id.parameter);
		parameter_webview = (WebView) findViewById(R.id.parameter_webview);
		cancel.setOnClickListener(this);
		cancel_layout.setOnClickListener(this);
		
		WebSettings webSettings = parameter_webview.getSettings();
		webSettings.setJavaScriptEnabled(true);
		webSettings.setSavePassword(false);
		webSettings.setAllowFileAccess(true);
		webSettings.setBuiltInZoomControls(false);
		webSettings.setDomStorageEnabled(true);
		webSettings.setGeolocationEnabled(true);
		parameter_webview.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
		parameter_webview.getSettings().setJavaScriptEnabled(true);
		parameter_webview.setWebViewClient(new CallClient(context));
		// value goes straight to loadUrl, so it must be a URL the WebView can open.
		parameter_webview.loadUrl(value);
		parameter_webview.requestFocus();
		
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// Both the close icon and the parameter container dismiss the dialog.
		case R.id.cancel:
			dismiss();
			break;
		case R.id.parameter:
			dismiss();
			break;
		default:
			break;
		}
	}
	/**
	 * Reads the platform's status_bar_height dimension. getIdentifier returns 0 when that
	 * dimension is absent, and the method then returns 0.
	 */
	public int getStatusBarHeight() {
		int result = 0;
		int resourceId = context.getResources().getIdentifier("status_bar_height",
				"dimen", "android");
		if (resourceId > 0) {
			result = context.getResources().getDimensionPixelSize(resourceId);
		}
		return result;
	}
}
