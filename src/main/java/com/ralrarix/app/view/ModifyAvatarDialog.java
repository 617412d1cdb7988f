package com.ralrarix.app.view;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;

import com.ralrarix.app.MyApplication;
import com.ralrarix.app.R;

/**
 * Bottom sheet for picking a new avatar from the album or the camera. It reuses the image dialog
 * layout without its banner rows.
 */
@SuppressLint("InflateParams")
public abstract class ModifyAvatarDialog extends Dialog implements View.OnClickListener {
	private LayoutInflater factory;

	public ModifyAvatarDialog(Context context) {
		super(context, R.style.MyDialog);
		factory = LayoutInflater.from(context);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(factory.inflate(R.layout.alert_demand_dialog, null));
		WindowManager.LayoutParams p = getWindow().getAttributes();
		p.width = MyApplication.width;
		getWindow().setAttributes(p);
		findViewById(R.id.toast_img).setVisibility(View.GONE);
		findViewById(R.id.text_1).setVisibility(View.GONE);
		findViewById(R.id.text_2).setVisibility(View.GONE);
		findViewById(R.id.text_3).setVisibility(View.GONE);
		findViewById(R.id.img).setOnClickListener(this);
		findViewById(R.id.phone).setOnClickListener(this);
		findViewById(R.id.cancel_btn).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.img:
			// Neither choice dismisses here; the implementations do.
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

	/** Album chosen. */
	public abstract void doGoToImg();

	/** Camera chosen. */
	public abstract void doGoToPhone();
}
