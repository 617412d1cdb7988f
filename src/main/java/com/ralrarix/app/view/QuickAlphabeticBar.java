package com.ralrarix.app.view;

import android.app.Activity;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import java.util.HashMap;

/**
 * Vertical letter bar (# and A to Z). Touching or sliding over a letter shows it large in the
 * middle of the screen and scrolls the list to the first row of that letter, when the list has
 * one.
 */
public class QuickAlphabeticBar extends ImageButton {
	private static final String[] LETTERS = { "#", "A", "B", "C", "D", "E", "F", "G", "H", "I",
			"J", "K", "L", "M", "N", "O", "P", "Q", "R", "S", "T", "U", "V", "W", "X", "Y", "Z" };
	private TextView overlay;
	private ListView listView;
	private HashMap<String, Integer> alphaIndexer;
	private int hight;
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

	public QuickAlphabeticBar(Context context) {
		this(context, null);
	}

	public QuickAlphabeticBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		paint.setColor(Color.GRAY);
		paint.setTextAlign(Paint.Align.CENTER);
		paint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 12,
				getResources().getDisplayMetrics()));
	}

	/** Adds the hidden letter overlay to the activity's content, once. */
	public void init(Activity activity) {
		if (overlay != null) {
			return;
		}
		int size = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 80,
				getResources().getDisplayMetrics());
		overlay = new TextView(activity);
		overlay.setTextSize(TypedValue.COMPLEX_UNIT_SP, 40);
		overlay.setTextColor(Color.WHITE);
		overlay.setBackgroundColor(0x99000000);
		overlay.setGravity(Gravity.CENTER);
		overlay.setVisibility(View.GONE);
		((FrameLayout) activity.findViewById(android.R.id.content)).addView(overlay,
				new FrameLayout.LayoutParams(size, size, Gravity.CENTER));
	}

	public void setListView(ListView listView) {
		this.listView = listView;
	}

	public void setAlphaIndexer(HashMap<String, Integer> alphaIndexer) {
		this.alphaIndexer = alphaIndexer;
	}

	public void setHight(int hight) {
		this.hight = hight;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		float step = getHeight() / (float) LETTERS.length;
		for (int i = 0; i < LETTERS.length; i++) {
			canvas.drawText(LETTERS[i], getWidth() / 2f, step * i + (step - paint.ascent() - paint.descent()) / 2, paint);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		int action = event.getAction();
		if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
			if (overlay != null) {
				overlay.setVisibility(View.GONE);
			}
			return true;
		}
		// setHight is given the height before layout in some screens; 0 falls back to the real one.
		int h = hight > 0 ? hight : getHeight();
		if (h <= 0) {
			return true;
		}
		int index = Math.max(0, Math.min(LETTERS.length - 1, (int) (event.getY() / h * LETTERS.length)));
		String letter = LETTERS[index];
		if (overlay != null) {
			overlay.setText(letter);
			overlay.setVisibility(View.VISIBLE);
		}
		if (alphaIndexer != null && listView != null && alphaIndexer.containsKey(letter)) {
			listView.setSelection(alphaIndexer.get(letter));
		}
		return true;
	}
}
