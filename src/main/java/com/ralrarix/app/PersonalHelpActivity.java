/*
 * Shows a menu of seven help topics and opens a detail screen for the one tapped. The caller
 * passes a "url" string array in the starting intent, and initView reads it once. Each row's click
 * starts PersonalHelpDetailActivity with a topic number, a fixed title and the matching array
 * element. The back button always finishes the screen, but rows get listeners only when the array
 * is present.
 */
package com.ralrarix.app;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

public class PersonalHelpActivity extends TitleActivity {
	
	private final String TAG = PersonalHelpActivity.class.getSimpleName();
	
	private ImageView back;
 	private LinearLayout help_one,help_two,help_three,
 	help_four,help_five,help_six,help_seven;
 	
 	/**
 	 * Topic addresses from the starting intent. Row N reads url[N-1], so the seventh row needs an
 	 * array of at least seven elements.
 	 */
 	private String[] url;

	public void onCreate(Bundle savedInstanceState){
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_personal_help);
		initView();
	}
	
	public void initView(){
		
		// This is null when the caller put no "url" extra. The check below relies on that.
		url = getIntent().getStringArrayExtra("url");
		
		back = (ImageView) findViewById(R.id.back_btn);
		help_one = (LinearLayout) findViewById(R.id.help_one);
		help_two = (LinearLayout) findViewById(R.id.help_two);
		help_three = (LinearLayout) findViewById(R.id.help_three);
		help_four = (LinearLayout) findViewById(R.id.help_four);
		help_five = (LinearLayout) findViewById(R.id.help_five);
		help_six = (LinearLayout) findViewById(R.id.help_six);
		help_seven = (LinearLayout) findViewById(R.id.help_seven);
		
		back.setOnClickListener(new selistener());
		// With no array, the rows keep no click listener and tapping them does nothing, so no
		// click can index into a null array.
		if(null != url){
			help_one.setOnClickListener(new selistener());
			help_two.setOnClickListener(new selistener());
			help_three.setOnClickListener(new selistener());
			help_four.setOnClickListener(new selistener());
			help_five.setOnClickListener(new selistener());
			help_six.setOnClickListener(new selistener());
			help_seven.setOnClickListener(new selistener());
		}
	}
	
	/**
	 * Every view here gets its own instance of this listener. The view id alone picks the action,
	 * so one instance could serve all of them.
	 */
	public class selistener implements View.OnClickListener{

		@Override
		public void onClick(View v) {
			// Each row case builds the same intent shape: the string id, the title shown by the
			// detail screen, and one address. For example, help_three sends id "3" and url[2].
			switch (v.getId()) {
			case R.id.back_btn:
				finish();
				break;
			case R.id.help_one:
				Intent intent1 = new Intent(PersonalHelpActivity.this,PersonalHelpDetailActivity.class);
				intent1.putExtra("id", "1");
				intent1.putExtra("name", "采购流程");
				intent1.putExtra("url", url[0]);
				startActivity(intent1);
				break;
			case R.id.help_two:
				Intent intent2 = new Intent(PersonalHelpActivity.this,PersonalHelpDetailActivity.class);
				intent2.putExtra("id", "2");
				intent2.putExtra("name", "配送服务");
				intent2.putExtra("url", url[1]);
				startActivity(intent2);
				break;
			case R.id.help_three:
				Intent intent3 = new Intent(PersonalHelpActivity.this,PersonalHelpDetailActivity.class);
				intent3.putExtra("id", "3");
				intent3.putExtra("name", "售后服务");
				intent3.putExtra("url", url[2]);
				startActivity(intent3);
				break;
			case R.id.help_four:
				Intent intent4 = new Intent(PersonalHelpActivity.this,PersonalHelpDetailActivity.class);
				intent4.putExtra("id", "4");
				intent4.putExtra("name", "发票制度");
				intent4.putExtra("url", url[3]);
				startActivity(intent4);
				break;
			case R.id.help_five:
				Intent intent5 = new Intent(PersonalHelpActivity.this,PersonalHelpDetailActivity.class);
				intent5.putExtra("id", "5");
				intent5.putExtra("name", "我的采购");
				intent5.putExtra("url", url[4]);
				startActivity(intent5);
				break;
			case R.id.help_six:
				Intent intent6 = new Intent(PersonalHelpActivity.this,PersonalHelpDetailActivity.class);
				intent6.putExtra("id", "6");
				intent6.putExtra("name", "牛栏频道");
				intent6.putExtra("url", url[5]);
				startActivity(intent6);
				break;
			case R.id.help_seven:
				Intent intent7 = new Intent(PersonalHelpActivity.this,PersonalHelpDetailActivity.class);
				intent7.putExtra("id", "7");
				intent7.putExtra("name", "我的牛粪");
				intent7.putExtra("url", url[6]);
				startActivity(intent7);
				break;
				
			}
		}
		
	}

}
