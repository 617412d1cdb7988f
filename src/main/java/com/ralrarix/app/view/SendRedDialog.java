/*
 * Shows a dialog from R.layout.hongbaodialog with a running frame animation on its background.
 * Tapping the image button calls the DoConfirm hook, and tapping the close area dismisses the
 * dialog.
 */
package com.ralrarix.app.view;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.ralrarix.app.R;

public class SendRedDialog extends Dialog implements View.OnClickListener {
	private LayoutInflater factory;
	private LinearLayout close;
	private LinearLayout line_bg;
	private AnimationDrawable rocketAnimation;

	protected ImageView lqbutton_view;

	public SendRedDialog(Context context) {
		super(context, R.style.dialog);
		factory = LayoutInflater.from(context);

	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(factory.inflate(R.layout.hongbaodialog, null));
		lqbutton_view = (ImageView) findViewById(R.id.lqbutton_view);
		line_bg = (LinearLayout) findViewById(R.id.line_bg);
		// The background of line_bg must be an AnimationDrawable, or this cast throws. Starting it
		// in onCreate runs the animation as soon as the dialog is built.
		rocketAnimation = (AnimationDrawable) line_bg.getBackground();
		rocketAnimation.start();
		close = (LinearLayout) findViewById(R.id.closes);
		lqbutton_view.setOnClickListener(this);
		close.setOnClickListener(this);

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.lqbutton_view:
			DoConfirm();
			break;
		case R.id.closes:
			dismiss();
			break;
		}
	}

	/**
	 * Does nothing here; a subclass overrides it to react to the image button, and the dialog
	 * stays open unless that override dismisses it.
	 */
	public void DoConfirm() {
	}
}
