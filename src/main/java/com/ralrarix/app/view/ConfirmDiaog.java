/*
 * A message dialog with a cancel control and two confirm controls. Cancel dismisses, while confirm
 * and confirm1 both call doGoToPost without dismissing. onCreate looks up every view before
 * calling settext, so an override of settext can reach the text and both confirm layouts.
 */
package com.ralrarix.app.view;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ralrarix.app.R;

/**公共带有右边确定,左边取消的Dialog
 *
 */
public class ConfirmDiaog extends Dialog implements OnClickListener {
	private LayoutInflater factory;
	protected TextView cancel,confirm,confirm1,text;
	protected LinearLayout confirm_layout,confirm_layout1;
	public ConfirmDiaog(Context context) {
		super(context,R.style.Transparent);
		factory=LayoutInflater.from(context);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(factory.inflate(R.layout.layout_diaog, null));
		text=(TextView)findViewById(R.id.text);
		confirm_layout=(LinearLayout)findViewById(R.id.confirm_layout);
		confirm_layout1=(LinearLayout)findViewById(R.id.confirm_layout1);
		cancel=(TextView)findViewById(R.id.cancel);
		confirm=(TextView)findViewById(R.id.confirm);
		confirm1=(TextView)findViewById(R.id.confirm1);
		cancel.setOnClickListener(this);
		confirm.setOnClickListener(this);
		confirm1.setOnClickListener(this);
		// Called last, so every view field is already set when it runs.
		settext();
	}

	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.cancel:
			dismiss();
			break;
		case R.id.confirm:
			doGoToPost();
			break;
		case R.id.confirm1:
			doGoToPost();
			break;
		}
	}
	/**
	 * Empty here, so confirm does nothing unless an override supplies the action.
	 */
	public void doGoToPost() {
		
	}
	public void settext() {
		
	}
}
