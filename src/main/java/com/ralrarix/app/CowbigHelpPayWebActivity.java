/*
 * Shows a web page in a WebView, with the URL and title taken from the ExtraWebUrl and ExtraTitle
 * extras. When the state extra is 1, a goorder link appears that opens DemandActivity with the
 * same URL. The activity joins MyApplication.listactivity on create and leaves it on destroy, so
 * the payment screen's success path also finishes it. Page JavaScript dialogs are suppressed, and
 * geolocation requests go through a confirmation dialog.
 */
package com.ralrarix.app;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.webkit.GeolocationPermissions;
import android.webkit.JsPromptResult;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralrarix.app.view.CallClient;

public class CowbigHelpPayWebActivity extends TitleActivity {
    private String mUrl;
    private String title;
    private TextView topbar_title;
    private WebView mWebView;
    private ImageView back;
    private TextView goorder;
    private int state;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.cowbighelppayweb);
        MyApplication.listactivity.add(this);
        mUrl = getIntent().getStringExtra("ExtraWebUrl");
        title = getIntent().getStringExtra("ExtraTitle");
        // Defaults to 0 when the extra is absent; only 1 makes goorder visible in initView.
        state = getIntent().getIntExtra("state", 0);
        // Must run before setText, because topbar_title is assigned inside initView.
        initView();
        topbar_title.setText(title);
        back.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                CowbigHelpPayWebActivity.this.finish();
            }
        });
        goorder.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                Intent intent = new Intent(CowbigHelpPayWebActivity.this, DemandActivity.class);
                intent.putExtra("url", mUrl);
                CowbigHelpPayWebActivity.this.startActivity(intent);
            }
        });
    }

    /**
     * Enables JavaScript, DOM storage, file access and geolocation, turns off password saving,
     * hands page navigation to CallClient, loads mUrl, and installs a chrome client for permission
     * and dialog callbacks.
     */
    @SuppressLint("SetJavaScriptEnabled")
    private void initView() {
        mWebView = (WebView) findViewById(com.ralrarix.app.R.id.cowbig_toosweb);
        topbar_title = (TextView) findViewById(R.id.topbar_title);
        back = (ImageView) findViewById(com.ralrarix.app.R.id.back);
        goorder = (TextView) findViewById(com.ralrarix.app.R.id.goorder);
        if (state == 1) {
            goorder.setVisibility(View.VISIBLE);
        }
        WebSettings webSettings = mWebView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setSavePassword(false);
        webSettings.setAllowFileAccess(true);
        webSettings.setBuiltInZoomControls(false);
        webSettings.setDomStorageEnabled(true);
        webSettings.setGeolocationEnabled(true);
        mWebView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
        //启用支持javascript
        WebSettings settings = mWebView.getSettings();
        settings.setJavaScriptEnabled(true);
        //重写WebViewClient
        mWebView.setWebViewClient(new CallClient(this));
        mWebView.loadUrl(mUrl);
        //获得web的焦点
        mWebView.requestFocus();
        //重写WebChromeClient
        mWebView.setWebChromeClient(new WebChromeClient() {

            @Override
            public void onGeolocationPermissionsShowPrompt(final String origin, final GeolocationPermissions.Callback callback) {

                // The dialog cannot be cancelled, so the user must choose. The third invoke
                // argument is false, so the decision is not retained and the page asks again next
                // time.
                new AlertDialog.Builder(CowbigHelpPayWebActivity.this)
                        .setTitle(origin)
                        .setMessage("是否允许该网页获取您的位置？")
                        .setCancelable(false)
                        .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                callback.invoke(origin, true, false);
                            }
                        })
                        .setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                callback.invoke(origin, false, false);
                            }
                        })
                        .show();

            }

            // Returning true after cancel() suppresses the native dialog; the page sees the alert
            // dismissed, confirm() return false and prompt() return null.
            @Override
            public boolean onJsAlert(WebView view, String url, String message, JsResult result) {

                result.cancel();

                return true;

            }

            @Override
            public boolean onJsConfirm(WebView view, String url, String message, JsResult result) {

                result.cancel();
                return true;

            }

            @Override
            public boolean onJsPrompt(WebView view, String url, String message, String defaultValue, JsPromptResult result) {
                result.cancel();
                return true;
            }

        });
    }

    @Override
    protected void onDestroy() {
        // Removes this activity from the shared list that the payment success path iterates.
        MyApplication.listactivity.remove(this);
        super.onDestroy();
    }
}
