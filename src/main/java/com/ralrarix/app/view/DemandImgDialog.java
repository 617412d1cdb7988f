/*
 * Shows a full-width dialog with img, phone and cancel buttons. img calls doGoToImg and phone
 * calls doGoToPhone, both empty here and neither dismissing, while cancel closes the dialog. The
 * type given to the constructor is read in onCreate to choose the header image and which one of
 * three text rows is visible.
 */
package com.ralrarix.app.view;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.ralrarix.app.MyApplication;
import com.ralrarix.app.R;

@SuppressLint("InflateParams")
public class DemandImgDialog extends Dialog implements View.OnClickListener{
	private LayoutInflater factory;
	private Button mImg;
	private Button mPhone; 
	private Button mCancel;
	private Context mSelf;
	private LinearLayout text_1;
	private LinearLayout text_2;
	private LinearLayout text_3;
	private ImageView  toast_img;
	/**
	 * Set only through the constructor and read only in onCreate, so it fixes the layout variant
	 * for the dialog's lifetime.
	 */
	private int type;
	public DemandImgDialog(Context context,int type) {
		super(context, R.style.MyDialog);
		mSelf=context;
        factory = LayoutInflater.from(context);
        this.type=type;
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(factory.inflate(R.layout.alert_demand_dialog, null));
		WindowManager.LayoutParams p = getWindow().getAttributes();// 获取对话框当前的参数值
		p.width =MyApplication.width;
		getWindow().setAttributes(p);
		mImg=(Button)findViewById(R.id.img);
		mPhone=(Button)findViewById(R.id.phone);
		mCancel=(Button)findViewById(R.id.cancel_btn);
		toast_img=(ImageView)findViewById(R.id.toast_img);
		text_1=(LinearLayout)findViewById(R.id.text_1);
		text_2=(LinearLayout)findViewById(R.id.text_2);
		text_3=(LinearLayout)findViewById(R.id.text_3);
		mImg.setOnClickListener(this);
		mPhone.setOnClickListener(this);
		mCancel.setOnClickListener(this);
		// Type 0 hides the image and all three rows; 1, 2 and 3 each show the image with its own
		// drawable and only the matching row; any other value leaves the visibility the layout
		// file defines.
		switch (type) {
		case 0:
			toast_img.setVisibility(View.GONE);
			text_1.setVisibility(View.GONE);
			text_2.setVisibility(View.GONE);
			text_3.setVisibility(View.GONE);
			break;
		case 1:
			toast_img.setVisibility(View.VISIBLE);
			toast_img.setImageDrawable(mSelf.getResources().getDrawable(R.drawable.toast_gratitude));
			text_1.setVisibility(View.VISIBLE);
			text_2.setVisibility(View.GONE);
			text_3.setVisibility(View.GONE);
			break;
		case 2:
			toast_img.setVisibility(View.VISIBLE);
			toast_img.setImageDrawable(mSelf.getResources().getDrawable(R.drawable.toast_goldcoin));
			text_1.setVisibility(View.GONE);
			text_2.setVisibility(View.VISIBLE);
			text_3.setVisibility(View.GONE);
			break;
		case 3:
			toast_img.setVisibility(View.VISIBLE);
			toast_img.setImageDrawable(mSelf.getResources().getDrawable(R.drawable.toast_credit));
			text_1.setVisibility(View.GONE);
			text_2.setVisibility(View.GONE);
			text_3.setVisibility(View.VISIBLE);
			break;
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.img:
			doGoToImg();
			break;
		case R.id.phone:
			doGoToPhone();
			break;
		case R.id.cancel_btn:
			dismiss();
			break;
		}
	}
	/**
	 * Empty hooks, so a plain instance does nothing on these buttons and stays open.
	 */
	public void doGoToImg(){}
	public void doGoToPhone(){}
}
