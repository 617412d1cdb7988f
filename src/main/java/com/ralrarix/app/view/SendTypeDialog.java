/*
 * Shows a dialog as wide as the stored screen width, with a list view that subclasses fill through
 * setListItem and two cancel controls that both dismiss it.
 */
package com.ralrarix.app.view;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.ListView;

import com.ralrarix.app.MyApplication;
import com.ralrarix.app.R;

public class SendTypeDialog extends Dialog implements View.OnClickListener{
	private ImageView mCancel;

	protected ListView distributionway_item;
	private View cancel_layout;
	private LayoutInflater factory;

	public SendTypeDialog(Context context) {
		super(context, R.style.dialog);
		 factory = LayoutInflater.from(context);

	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(factory.inflate(R.layout.popdialog_settings, null));
		WindowManager.LayoutParams p = getWindow().getAttributes(); // 获取对话框当前的参数值
		// MyApplication.width is a static value filled elsewhere, such as by
		// SystemScreenInfo.getSystemInfo, so it must be set before this dialog is shown.
		p.width = MyApplication.width; // 宽度设置为应用记录的屏幕宽度
		getWindow().setAttributes(p); // 设置生效
		mCancel = (ImageView) findViewById(R.id.cancel);
		cancel_layout=findViewById(R.id.cancel_layout);
		distributionway_item=(ListView)findViewById(R.id.distributionway_item);
		mCancel.setOnClickListener(this);
		cancel_layout.setOnClickListener(this);
		setListItem();
	}
	@Override
	public void onClick(View v) {
		switch(v.getId()){
		// The cancel icon and its surrounding layout fall through to the same dismiss.
		case R.id.cancel_layout:
		case R.id.cancel://×
			dismiss();
			break;
		
		}
	}
	/**
	 * Empty hook run last in onCreate, after distributionway_item has been found, so an override
	 * can give the list its adapter.
	 */
	public void setListItem(){
		
	}
}
