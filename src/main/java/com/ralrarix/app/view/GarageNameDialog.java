/*
 * Shows a single-button notice: onCreate inflates garage_name_dialog, binds the title, message and
 * confirm views into protected fields, then calls setViewText so an override can fill them.
 * Confirm calls DoConfirm, which is empty here, and no handler in this class dismisses the dialog.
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
public class GarageNameDialog extends Dialog implements View.OnClickListener{
	private LayoutInflater factory;
	protected TextView confirm;
	protected TextView text;
	protected TextView text_title;
	public GarageNameDialog(Context context) {
		super(context, R.style.MyDialog2);
        factory = LayoutInflater.from(context);
	}
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(factory.inflate(R.layout.garage_name_dialog, null));
		text_title=(TextView)findViewById(R.id.text_title);
		text=(TextView)findViewById(R.id.text);
		confirm=(TextView)findViewById(R.id.confirm);
		confirm.setOnClickListener(this);
		// Runs last, after the fields are bound; before onCreate those fields are still null.
		setViewText();
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.confirm:
			DoConfirm();
			break;
		}
	}
	public void setViewText(){}
	public void DoConfirm(){}
}
