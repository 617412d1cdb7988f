/*
 * Shows the pending-audit screen for a cattle-pen application. It displays the date from the
 * submit extra, formatted by StringUtil.setDivideTime2, and both the back button and the
 * acknowledge text simply close it.
 */
package com.ralrarix.app;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.ralrarix.app.util.StringUtil;

public class CattlePenAuditStateActivity extends TitleActivity {

	private Button back ;
	private TextView time, know;
	private int cat_status;
	private String submit;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.cattlepen_auditstate_activity);
		cat_status = getIntent().getIntExtra("cat_status", 1);
		submit = getIntent().getStringExtra("submit");
		time = (TextView) findViewById(R.id.time);
		back = (Button) findViewById(R.id.back);
		know = (TextView) findViewById(R.id.know);
		time.setText(StringUtil.setDivideTime2(submit));
		
		
		// When opened from CattlePenApplyForActivity, closing here triggers that activity's
		// request-400 branch, which closes the form too.
		back.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				finish();
			}
		});
		
		know.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				finish();
			}
		});
		
	}
}
