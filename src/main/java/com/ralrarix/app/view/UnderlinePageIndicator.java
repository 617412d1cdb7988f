/*
 * Draws a filled bar one page wide whose left edge follows the pager's position plus scroll
 * offset, and fades that bar out by stepping the paint's alpha. The pager's callbacks update
 * currentPage, positionOffset and scrollState, then redraw and pass each event on to the optional
 * outside listener. Scrolling restores full alpha and cancels any pending fade. Fading starts
 * fadeDelay ms after the pager turns idle and runs as a self-rescheduling runnable that subtracts
 * fadeBy every 30 ms until alpha is 0.
 */
package com.ralrarix.app.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;

import com.ralrarix.app.R;

/**
 * Draws a line under the current page of its ViewPager and slides it along while the pager
 * scrolls. With fades on, the line fades out once the pager has been idle for fadeDelay ms.
 */
public class UnderlinePageIndicator extends View implements PageIndicator {
	private static final int FADE_FRAME_MS = 30;
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private boolean fades = true;
	private int fadeDelay = 300;
	private int fadeLength = 400;
	/**
	 * Alpha removed per fade frame, set at the end of the constructor from fadeLength.
	 */
	private int fadeBy;
	private ViewPager viewPager;
	private ViewPager.OnPageChangeListener listener;
	/**
	 * Starts at 0, which is ViewPager.SCROLL_STATE_IDLE, so the pager counts as idle until it
	 * reports a state.
	 */
	private int scrollState;
	private int currentPage;
	private float positionOffset;

	private final Runnable fadeRunnable = new Runnable() {
		@Override
		public void run() {
			if (!fades) {
				return;
			}
			// Clamped at 0 so the last step never goes negative; with the defaults each frame
			// removes 19 and the 14th frame reaches 0.
			int alpha = Math.max(paint.getAlpha() - fadeBy, 0);
			paint.setAlpha(alpha);
			invalidate();
			// The runnable posts itself again until the bar is fully transparent, then stops.
			if (alpha > 0) {
				postDelayed(this, FADE_FRAME_MS);
			}
		}
	};

	public UnderlinePageIndicator(Context context) {
		this(context, null);
	}

	public UnderlinePageIndicator(Context context, AttributeSet attrs) {
		super(context, attrs);
		paint.setColor(0xFF33B5E5);
		if (attrs != null) {
			TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.UnderlinePageIndicator);
			fades = a.getBoolean(R.styleable.UnderlinePageIndicator_fades, fades);
			fadeDelay = a.getInteger(R.styleable.UnderlinePageIndicator_fadeDelay, fadeDelay);
			fadeLength = a.getInteger(R.styleable.UnderlinePageIndicator_fadeLength, fadeLength);
			paint.setColor(a.getColor(R.styleable.UnderlinePageIndicator_selectedColors, paint.getColor()));
			Drawable background = a.getDrawable(R.styleable.UnderlinePageIndicator_android_background);
			if (background != null) {
				setBackgroundDrawable(background);
			}
			a.recycle();
		}
		// Computed after the attributes so a styled fadeLength counts. Example: 400 / 30 = 13
		// frames, 255 / 13 = 19 per frame. The max with 1 keeps a fadeLength under 30 from
		// dividing by zero and makes the fade finish in one frame.
		fadeBy = 0xFF / Math.max(fadeLength / FADE_FRAME_MS, 1);
	}

	public void setFades(boolean fades) {
		this.fades = fades;
		// Cancels any pending fade first so two fade chains never run at once.
		removeCallbacks(fadeRunnable);
		if (fades) {
			postDelayed(fadeRunnable, fadeDelay);
		} else {
			paint.setAlpha(0xFF);
			invalidate();
		}
	}

	public void setSelectedColor(int color) {
		paint.setColor(color);
		invalidate();
	}

	public void setViewPager(ViewPager view) {
		viewPager = view;
		// Claims the pager's single listener slot, so other code that needs page events registers
		// through setOnPageChangeListener here, which receives every event.
		viewPager.setOnPageChangeListener(this);
		currentPage = viewPager.getCurrentItem();
		positionOffset = 0;
		invalidate();
	}

	public void setCurrentItem(int item) {
		viewPager.setCurrentItem(item);
		currentPage = item;
		invalidate();
	}

	public void setOnPageChangeListener(ViewPager.OnPageChangeListener listener) {
		this.listener = listener;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if (viewPager == null || viewPager.getAdapter() == null || viewPager.getAdapter().getCount() == 0) {
			return;
		}
		// Example: 300 px wide with no padding and 3 pages gives 100 px per page; page 1 at offset
		// 0.5 puts the bar at 150 to 250.
		float pageWidth = (getWidth() - getPaddingLeft() - getPaddingRight())
				/ (float) viewPager.getAdapter().getCount();
		float left = getPaddingLeft() + pageWidth * (currentPage + positionOffset);
		canvas.drawRect(left, getPaddingTop(), left + pageWidth, getHeight() - getPaddingBottom(), paint);
	}

	@Override
	public void onPageScrolled(int position, float offset, int offsetPixels) {
		currentPage = position;
		positionOffset = offset;
		if (fades) {
			// Scrolling shows the line again; the fade restarts once the pager is idle.
			removeCallbacks(fadeRunnable);
			paint.setAlpha(0xFF);
			// During a drag or settle the fade is scheduled later by onPageScrollStateChanged,
			// once the state turns idle.
			if (scrollState == ViewPager.SCROLL_STATE_IDLE) {
				postDelayed(fadeRunnable, fadeDelay);
			}
		}
		invalidate();
		if (listener != null) {
			listener.onPageScrolled(position, offset, offsetPixels);
		}
	}

	@Override
	public void onPageScrollStateChanged(int state) {
		scrollState = state;
		if (fades && state == ViewPager.SCROLL_STATE_IDLE) {
			removeCallbacks(fadeRunnable);
			postDelayed(fadeRunnable, fadeDelay);
		}
		if (listener != null) {
			listener.onPageScrollStateChanged(state);
		}
	}

	@Override
	public void onPageSelected(int position) {
		// While the pager moves, onPageScrolled already tracks the position, so the selection is
		// applied here only when idle.
		if (scrollState == ViewPager.SCROLL_STATE_IDLE) {
			currentPage = position;
			positionOffset = 0;
			invalidate();
		}
		if (listener != null) {
			listener.onPageSelected(position);
		}
	}
}
