/*
 * Shows an about screen whose label reads "For Android V" followed by MyApplication.cur_version,
 * with a top-bar back image that closes the activity.
 */
package com.ralrarix.app;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

public class AboutusActivity extends TitleActivity {
	private TextView version_text;
	private ImageView back_btn;
	private String version;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_aboutus);
		initView();
	}
	
	private void initView(){
		// Read once in onCreate, so the label does not follow any later change to cur_version.
		version = MyApplication.cur_version;
		version_text = (TextView) findViewById(R.id.version_text);
		version_text.setText("For Android V"+version);
		
		back_btn = (ImageView) findViewById(R.id.topbar_btn_return_iv);
		back_btn.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}
}
