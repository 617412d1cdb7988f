/*
 * Full-screen guide dialog that a single close icon dismisses; building it also calls
 * OtherInfoManager.setVehicle_Type with 1.
 */
package com.ralrarix.app.view;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;

import com.ralrarix.app.MyApplication;
import com.ralrarix.app.R;
import com.ralrarix.app.dao.manage.OtherInfoManager;

public class MotorcycleTypeGuideDialog extends Dialog implements View.OnClickListener {

	protected ImageView close;
	private LayoutInflater factory;

	public MotorcycleTypeGuideDialog(Context context) {
		super(context, R.style.Mytransparent);
		// Runs in the constructor, so the value is written as soon as the dialog is created,
		// whether or not show is ever called.
		OtherInfoManager.getInstance(context).setVehicle_Type(1);
		factory = LayoutInflater.from(context);
		
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(factory.inflate(R.layout.motorcycle_type_guide_dialog, null));
		//设置宽度
		WindowManager.LayoutParams p = getWindow().getAttributes();  //获取对话框当前的参数值
		p.width = MyApplication.width; //宽度设置为全屏
		// Uses the full stored height, with no status bar deduction.
		p.height = MyApplication.height; 
		getWindow().setAttributes(p);     //设置生效
		close = (ImageView) findViewById(R.id.motorcycle_type_close);
		close.setOnClickListener(this);
		
	}

	@Override
	public void onClick(View arg0) {
		switch (arg0.getId()) {
		// Only the close icon has this listener, so this is the only case reached.
		case R.id.motorcycle_type_close:
			dismiss();
			break;
		default:
			break;
		}
	}
}
