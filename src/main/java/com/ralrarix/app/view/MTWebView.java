package com.ralrarix.app.view;

import android.content.Context;
import android.util.AttributeSet;
import android.webkit.WebView;

/**
 * WebView for layouts that is used like a plain WebView.
 */
public class MTWebView extends WebView {

	public MTWebView(Context context) {
		super(context);
	}

	public MTWebView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
