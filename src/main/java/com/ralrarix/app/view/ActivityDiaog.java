/*
 * A quantity picker dialog: an uneditable number field is stepped by minus and add buttons, cancel
 * dismisses, and confirm calls doGoToPost. The constructor stores the starting amount and a mode
 * flag. onCreate shows the start value and wires the listeners, and onClick reads the current
 * number before each step. With flag set the range is 1 to countto, otherwise countto to 999, and
 * a text watcher pulls anything above 999 back to 999.
 */
package com.ralrarix.app.view;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.EditText;
import android.widget.TextView;

import com.ralrarix.app.R;

/**活动报名
 *
 */
public class ActivityDiaog extends Dialog implements OnClickListener {
	private LayoutInflater factory;
	public EditText count;
	private TextView minus,add;
	private int countto;//数量
	protected TextView cancel,confirm;
	private boolean flag;//true：数量在1到countto之间；false：数量在countto到999之间
	public ActivityDiaog(Context context,int count_to,boolean flag_to) {
		super(context,R.style.Transparent2);
		factory=LayoutInflater.from(context);
		countto=count_to;
		flag=flag_to;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(factory.inflate(R.layout.layout_activity_dialog, null));
		count=(EditText)findViewById(R.id.product_dialog_count);
		// Disabled so the number changes only through the buttons below.
		count.setEnabled(false);
		minus=(TextView)findViewById(R.id.product_dialog_minus);
		add=(TextView)findViewById(R.id.product_dialog_add);
		cancel=(TextView)findViewById(R.id.cancel);
		confirm=(TextView)findViewById(R.id.confirm);
		count.setText(String.valueOf(countto));
		// A start amount below 1 is shown as 1, e.g. countto 0 displays 1.
		if (countto < 1) {
			count.setText("1");
		}
		count.setSelection(count.getText().length());
		cancel.setOnClickListener(this);
		confirm.setOnClickListener(this);
		minus.setOnClickListener(this);
		add.setOnClickListener(this);
		// Added after the first setText, so the watcher sees only later changes.
		count.addTextChangedListener(new addTextWatcher());
	}

	@Override
	public void onClick(View v) {
		// Blank text counts as 0.
		int value = 0;
		if(!count.getText().toString().replaceAll(" ", "").equals("")){
			value=Integer.parseInt(count.getText().toString());
		}
		switch(v.getId()){
		case R.id.cancel:
			dismiss();
			break;
		case R.id.product_dialog_add:
			// Example with countto 5: flag true stops add at 5, while flag false lets add climb to
			// 999.
			if(flag){
				if(value<countto&&value<999){
					count.setText(String.valueOf(value+1));
				}
			}else {
				if(value<999){
					count.setText(String.valueOf(value+1));
				}
			}
			
			break;
		case R.id.product_dialog_minus:
			if(flag){
				if(value>1){
					count.setText(String.valueOf(value-1));
				}
			}else {
				// With flag false minus stops at countto, e.g. countto 5 leaves 5 as the floor.
				if(value>countto){
					count.setText(String.valueOf(value-1));
				}
			}
			
			break;
		case R.id.confirm:
			doGoToPost();
			break;
		}
	}
	public void doGoToPost() {
		
	}
	
	class addTextWatcher implements TextWatcher{

		@Override
		public void afterTextChanged(Editable s) {
			if(!count.getText().toString().replaceAll(" ", "").equals("")&&Integer.parseInt(count.getText().toString())>999){
				// This setText runs the watcher again, which then sees 999, not above 999, and
				// stops.
				count.setText("999");
				count.setSelection(count.getText().length());
			}
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
		
		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
		}
		
	}
}
