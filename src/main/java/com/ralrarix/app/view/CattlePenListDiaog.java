/*
 * A full-window dialog that inflates the list layout, sizes itself to MyApplication.width and
 * height, and closes when its top bar is tapped.
 */
package com.ralrarix.app.view;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.WindowManager;
import android.widget.LinearLayout;

import com.ralrarix.app.MyApplication;
import com.ralrarix.app.R;

/**
 * 牧场列表
 *
 *
 */
public class CattlePenListDiaog extends Dialog implements OnClickListener {
	private LayoutInflater factory;
	protected LinearLayout acbuwa_topbar;

	public CattlePenListDiaog(Context context) {
		super(context, R.style.Transparent);
		factory = LayoutInflater.from(context);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(factory.inflate(R.layout.layout_cattlepen_dialog, null));
		WindowManager.LayoutParams p = getWindow().getAttributes();
		// Both sizes come from MyApplication, so the dialog covers the area those values give.
		p.width = MyApplication.width;
		p.height = MyApplication.height;
		getWindow().setAttributes(p);
		acbuwa_topbar = (LinearLayout) findViewById(R.id.acbuwa_topbar);
		// The top bar is the only view wired up, so tapping it is the only way inside the layout
		// to dismiss.
		acbuwa_topbar.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.acbuwa_topbar:
			dismiss();
			break;
		}
	}

}
