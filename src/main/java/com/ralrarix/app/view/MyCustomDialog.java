/*
 * Untitled dialog showing one image. Tapping the image notifies the listener's back and then
 * dismisses. Any touch that reaches the dialog itself dismisses without notifying.
 */
package com.ralrarix.app.view;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.ralrarix.app.R;

public class MyCustomDialog extends Dialog {
	private LinearLayout layout;
	private ImageView img;
	private OnCustomDialogListener customDialogListener;

	public MyCustomDialog(Context context,OnCustomDialogListener customDialogListener) {
		super(context, R.style.loading_dialog);
		this.customDialogListener = customDialogListener;
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must run before setContentView, because window features cannot be requested once content
		// is set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setBackgroundDrawable(null);
		setContentView(R.layout.customdialog);
		initData();
	}

	public void initData(){
		layout = (LinearLayout) findViewById(R.id.dialog_view);
		img = (ImageView) findViewById(R.id.img);
		img.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				customDialogListener.back();
				dismiss();
			}
		});
	}
	/**
	 * Works only after onCreate has bound img. A null bitmap leaves the current image in place.
	 */
	public void setImageBg(Bitmap bmp){
		if(bmp!=null){
			img.setImageBitmap(bmp);
		}
	}
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Consumes the touch and closes; back is not called on this path.
		dismiss();
		return true;
	}
	
	public interface OnCustomDialogListener {
		public void back();
	}
	
}
