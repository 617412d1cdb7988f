/*
 * Full-width dialog holding a list, a message text and three clickable views. The cancel icon and
 * the prompt area dismiss it, while the cancel_red_packet text calls setCancelRedPacket instead.
 * setCancelRedPacket, settoast and setListItem are all empty here.
 */
package com.ralrarix.app.view;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.ralrarix.app.MyApplication;
import com.ralrarix.app.R;

public class RedpacketTicketDialog extends Dialog implements View.OnClickListener {

	protected ListView distributionway_item;
	protected TextView toast_text;
	private ImageView mCancel;
	protected TextView cancel_red_packet;
	private LayoutInflater factory;
	private View layout;

	public RedpacketTicketDialog(Context context) {
		super(context, R.style.MyDialogStyle);
		factory = LayoutInflater.from(context);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(factory.inflate(R.layout.dialog_red_packet_ticket, null));
		//设置宽度
		WindowManager.LayoutParams p = getWindow().getAttributes();  //获取对话框当前的参数值
		// Only the width is changed; the height stays as the dialog style sets it.
		p.width = MyApplication.width; //宽度设置为全屏
		getWindow().setAttributes(p);     //设置生效
		mCancel = (ImageView) findViewById(R.id.cancel);
		layout = findViewById(R.id.prompt);
		distributionway_item = (ListView) findViewById(R.id.red_packet_item);
		cancel_red_packet = (TextView) findViewById(R.id.cancel_red_packet);
		toast_text = (TextView) findViewById(R.id.toast_text);
		mCancel.setOnClickListener(this);
		cancel_red_packet.setOnClickListener(this);
		layout.setOnClickListener(this);
		// Runs last, so toast_text and the list are already found when an override of settoast
		// runs.
		settoast();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.cancel:
			dismiss();
			break;
		case R.id.prompt:
			dismiss();
			break;
		case R.id.cancel_red_packet:
			// This path does not dismiss, so whether the dialog stays open depends on
			// setCancelRedPacket.
			setCancelRedPacket();
			break;
		default:
			break;
		}
	}
	public void setListItem(){
		
	}
	public void setCancelRedPacket(){
		
	}
	public void settoast(){
		
	}
}
