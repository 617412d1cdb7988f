/*
 * Shows a static invoice explanation screen; the back arrow and the confirm button both only call
 * finish(), so either one closes the screen and returns to the previous activity.
 */
package com.ralrarix.app;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

/**
 * 发票说明
 */
public class InvoiceExplainActivity extends TitleActivity {

	private ImageView back;
	private TextView confim;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_invoiceexplain);
		back = (ImageView) findViewById(R.id.action_back);
		confim = (TextView) findViewById(R.id.confim);
		back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});

		confim.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});

	}

}
