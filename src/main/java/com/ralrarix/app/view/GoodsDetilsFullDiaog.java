/*
 * Shows a two-button prompt from goods_detils_full_dialog where cancel calls setCancel and confirm
 * calls doGoToPost. Both hooks are empty here and neither dismisses, so overrides decide whether
 * the dialog closes. onCreate binds the message, two LinearLayouts and both buttons into protected
 * fields, then calls settext last so an override can fill the text and show or hide the layouts.
 */
package com.ralrarix.app.view;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ralrarix.app.R;

@SuppressLint("InflateParams")
public class GoodsDetilsFullDiaog extends Dialog implements View.OnClickListener{
	private LayoutInflater factory;
	protected TextView cancel;
	protected TextView confirm;
	protected TextView text;
	/**
	 * Bound in onCreate but never changed by this class; visibility is left to overrides such as
	 * settext.
	 */
	protected LinearLayout confirm_layout;
	protected LinearLayout confirm_layout1;
	public GoodsDetilsFullDiaog(Context context) {
		super(context, R.style.MyDialog2);
        factory = LayoutInflater.from(context);
	}
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(factory.inflate(R.layout.goods_detils_full_dialog, null));
		text=(TextView)findViewById(R.id.text);
		confirm_layout=(LinearLayout)findViewById(R.id.confirm_layout);
		confirm_layout1=(LinearLayout)findViewById(R.id.confirm_layout1);
		cancel=(TextView)findViewById(R.id.cancel);
		confirm=(TextView)findViewById(R.id.confirm);
		cancel.setOnClickListener(this);
		confirm.setOnClickListener(this);
		settext();
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.cancel:
			setCancel();
			break;
		case R.id.confirm:
			doGoToPost();
			break;
		}
	}
	public void doGoToPost(){}
	public void setCancel(){};
	public void settext(){};
}
