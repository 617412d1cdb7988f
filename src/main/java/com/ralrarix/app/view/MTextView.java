/*
 * Splits mText into lines in onMeasure, adding one character at a time and measuring with the
 * view's paint, and keeps them in lines. onDraw then paints those lines itself, one line height
 * apart, instead of using TextView's layout. Text has to go through setMText, because onMeasure
 * reads only mText; that call asks for a new layout so lines is rebuilt before the next draw.
 */
package com.ralrarix.app.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.widget.TextView;

import java.util.ArrayList;

/**
 * TextView whose text, set through setMText, wraps at any character so each line is filled to the
 * full width (mixed Chinese and Latin text would otherwise break early at word boundaries).
 */
public class MTextView extends TextView {
	private String mText = "";
	private ArrayList<String> lines = new ArrayList<String>();

	public MTextView(Context context) {
		super(context);
	}

	public MTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setMText(String text) {
		mText = text == null ? "" : text;
		setText(mText);
		requestLayout();
		invalidate();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		int avail = getMeasuredWidth() - getPaddingLeft() - getPaddingRight();
		// With no usable width, lines is left as it was, so the last wrapping is drawn.
		if (avail <= 0) {
			return;
		}
		TextPaint paint = getPaint();
		lines.clear();
		StringBuilder line = new StringBuilder();
		for (int i = 0; i < mText.length(); i++) {
			char c = mText.charAt(i);
			// With avail 100 and "abc" measuring 90, a next character of 15 gives 105, so "abc" is
			// closed and the character starts the next line; the non-empty check lets a character
			// wider than avail sit alone on a line.
			if (c == '\n' || (line.length() > 0 && paint.measureText(line.toString() + c) > avail)) {
				lines.add(line.toString());
				line.setLength(0);
				// The newline only ends the line and is not drawn.
				if (c == '\n') {
					continue;
				}
			}
			line.append(c);
		}
		if (line.length() > 0) {
			lines.add(line.toString());
		}
		int height = getLineHeight() * lines.size() + getPaddingTop() + getPaddingBottom();
		// An exact height from the parent is kept as super measured it.
		if (MeasureSpec.getMode(heightMeasureSpec) != MeasureSpec.EXACTLY) {
			setMeasuredDimension(getMeasuredWidth(), Math.max(height, getSuggestedMinimumHeight()));
		}
	}

	@Override
	protected void onDraw(Canvas canvas) {
		TextPaint paint = getPaint();
		paint.setColor(getCurrentTextColor());
		paint.setTextAlign(Paint.Align.LEFT);
		// ascent is negative, so the first baseline lies one ascent below the top padding.
		int y = getPaddingTop() - (int) paint.ascent();
		for (String l : lines) {
			canvas.drawText(l, getPaddingLeft(), y, paint);
			y += getLineHeight();
		}
	}
}
