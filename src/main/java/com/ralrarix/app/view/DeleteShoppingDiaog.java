/*
 * Shows a yes/no delete prompt that reuses the logout_login_dialog layout with its message
 * replaced by a fixed question. Cancel dismisses the dialog, while confirm calls doGoToPost, which
 * is empty here and does not dismiss, so an override must close the dialog if that is wanted.
 */
package com.ralrarix.app.view;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.ralrarix.app.R;

@SuppressLint("InflateParams")
public class DeleteShoppingDiaog extends Dialog implements View.OnClickListener{
	private LayoutInflater factory;
	protected TextView cancel;
	protected TextView confirm;
	protected TextView text;
	public DeleteShoppingDiaog(Context context) {
		super(context, R.style.MyDialog2);
        factory = LayoutInflater.from(context);
	}
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(factory.inflate(R.layout.logout_login_dialog, null));
		text=(TextView)findViewById(R.id.text);
		text.setText("确定要删除吗？");
		cancel=(TextView)findViewById(R.id.cancel);
		confirm=(TextView)findViewById(R.id.confirm);
		cancel.setOnClickListener(this);
		confirm.setOnClickListener(this);
		// initView runs after the message is set and the listeners are wired, so an override can
		// still change the text.
		initView();
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.cancel:
			dismiss();
			break;
		case R.id.confirm:
			doGoToPost();
			break;
		}
	}
	public void doGoToPost(){}
	public void initView(){}
}
