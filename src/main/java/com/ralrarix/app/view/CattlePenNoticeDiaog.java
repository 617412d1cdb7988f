/*
 * A notice dialog on the transparent style whose notice button and close button both just dismiss
 * it.
 */
package com.ralrarix.app.view;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.ImageButton;

import com.ralrarix.app.R;

/**
 * 牧场
 * 
 * 
 */
public class CattlePenNoticeDiaog extends Dialog implements OnClickListener {
	private LayoutInflater factory;
	protected Button btn_notice;
	protected ImageButton close_button;

	public CattlePenNoticeDiaog(Context context) {
		super(context, R.style.Transparent);
		factory = LayoutInflater.from(context);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(factory.inflate(R.layout.layout_cattlepen_notice, null));
		btn_notice= (Button) findViewById(R.id.btn_notice);
		close_button= (ImageButton) findViewById(R.id.close_button);
		// Both buttons share this dialog as listener, and onClick tells them apart by view id.
		close_button.setOnClickListener(this);
		btn_notice.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// Neither case does anything else, so the notice button acts as a second close control.
		case R.id.btn_notice:
			dismiss();
			break;
		case R.id.close_button:
			dismiss();
			break;
		}
	}

}
