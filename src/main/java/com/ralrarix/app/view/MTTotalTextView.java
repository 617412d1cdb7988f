/*
 * Single-line TextView that shrinks its text to fit. A text change sets a flag and requests
 * layout. onLayout then restarts from the largest size, measures the text bounds against an
 * available area cached on the first non-empty layout, and steps the paint size down until the
 * text fits.
 */
package com.ralrarix.app.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.TextView;

public class MTTotalTextView extends TextView {
	/**
	 * Negative sentinel, so init captures the starting text size only once.
	 */
	private float MAX_TEXT_SIZE = -1000;// 最大的字体
	private TextPaint mPaint;
	private Rect mRect;
	/**
	 * Sentinels for the available area. They are computed on the first layout with non-empty text
	 * and then kept, even if the view is later resized.
	 */
	private int VIEW_W = -1000;// 字的可用宽高
	private int VIEW_H = -1000;
	private boolean mIsTextChanged = false;

	public MTTotalTextView(Context context) {
		super(context);
		init();
	}

	public MTTotalTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public MTTotalTextView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	private void init() {
		if (MAX_TEXT_SIZE < 0) {
			MAX_TEXT_SIZE = getTextSize();
		}
		mRect = new Rect();
	}

	@Override
	public void setLayoutParams(ViewGroup.LayoutParams params) {
		setSingleLine();
		// With WRAP_CONTENT the view would grow with its text and leave nothing to shrink against,
		// so the width is taken from the parent.
		if (params.width == ViewGroup.LayoutParams.WRAP_CONTENT) {
			params.width = ViewGroup.LayoutParams.FILL_PARENT;
		}
		super.setLayoutParams(params);
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right,
			int bottom) {
		if (mIsTextChanged || changed) {
			// Resets before the empty check, so clearing the text also returns the view to the
			// full size.
			setTextSize(MAX_TEXT_SIZE);
			mIsTextChanged = false;
			String text = getText().toString();
			if ((text == null) || (text.equals(""))) {
				return;
			}

			mPaint = getPaint();
			mPaint.setTextSize(MAX_TEXT_SIZE);
			mPaint.getTextBounds(text, 0, text.length(), mRect);
			if (VIEW_W < 0) {
				VIEW_W = getWidth() - mRect.left * 2;
			}

			if (VIEW_H < 0) {
				VIEW_H = getHeight() - mRect.bottom * 2;
			}

			float textWidth = mRect.width();
			float textHeight = mRect.height();

			if ((textWidth >= VIEW_W) || (textHeight >= VIEW_H)) {
				int textSize = (int) MAX_TEXT_SIZE;
				int i = textSize;

				// Shrinks one unit per pass, measuring at i before decrementing, so the paint
				// keeps the last size tried; the smallest size reached is 7. Example: a maximum of
				// 40 whose text first fits at 32 stops with size 32.
				while (((textWidth >= VIEW_W) || (textHeight >= VIEW_H))&&(i>6)) {
					mPaint.setTextSize(i);
					mPaint.getTextBounds(text, 0, text.length(), mRect);
					textWidth = mRect.width();
					textHeight = mRect.height();
					i--;
				}
			}

			invalidate();
		}

	}

	@Override
	protected void onTextChanged(final CharSequence text, final int start,
			final int before, final int after) {
		super.onTextChanged(text, start, before, after);
		mIsTextChanged = true;
		requestLayout();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
	}

}
