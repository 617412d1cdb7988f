/*
 * Transparent dialog with one text view and a cancel button that dismisses it. setViewText is
 * empty here and runs at the end of onCreate.
 */
package com.ralrarix.app.view;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.ralrarix.app.R;

public class OneButtonShoppingDiaog extends Dialog implements View.OnClickListener {

	protected TextView cancel;
	protected TextView text;
	private LayoutInflater factory;

	public OneButtonShoppingDiaog(Context context) {
		super(context, R.style.Mytransparent);
		factory = LayoutInflater.from(context);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(factory.inflate(R.layout.dialog_onebutton_action, null));
		text = (TextView) findViewById(R.id.shopping_text);
		cancel = (TextView) findViewById(R.id.cancel);
		cancel.setOnClickListener(this);
		// Runs after text and cancel are bound, so an override of setViewText can fill the text
		// view; calling it before onCreate would find the fields null.
		setViewText();
	}

	@Override
	public void onClick(View arg0) {
		switch (arg0.getId()) {
		case R.id.cancel:
			dismiss();
			break;
		default:
			break;
		}
	}
	public void setViewText(){
		
	}
}
