package com.ralrarix.app.view;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * ViewPager that moves to the next page every interval ms between startAutoScroll and
 * stopAutoScroll. With cycle on (the default) the last page is followed by the first.
 * The slide border mode decides what a swipe past the first or last page does:
 * 0 nothing, 1 jump to the other end, 2 hand the swipe to the parent.
 */
public class AutoScrollViewPager extends ViewPager {
	public static final int SLIDE_BORDER_MODE_NONE = 0;
	public static final int SLIDE_BORDER_MODE_CYCLE = 1;
	public static final int SLIDE_BORDER_MODE_TO_PARENT = 2;
	private int interval = 1500;
	private boolean cycle = true;
	private int slideBorderMode = SLIDE_BORDER_MODE_NONE;
	private boolean autoScroll;
	private float downX;
	private final Handler handler = new Handler(Looper.getMainLooper());
	private final Runnable scrollRunnable = new Runnable() {
		@Override
		public void run() {
			PagerAdapter adapter = getAdapter();
			if (!autoScroll || adapter == null || adapter.getCount() <= 1) {
				return;
			}
			int next = getCurrentItem() + 1;
			if (next >= adapter.getCount()) {
				if (!cycle) {
					autoScroll = false;
					return;
				}
				setCurrentItem(0, false);
			} else {
				setCurrentItem(next, true);
			}
			handler.postDelayed(this, interval);
		}
	};

	public AutoScrollViewPager(Context context) {
		super(context);
	}

	public AutoScrollViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/** Restarts the countdown, so the next page comes interval ms from now. */
	public void startAutoScroll() {
		autoScroll = true;
		handler.removeCallbacks(scrollRunnable);
		handler.postDelayed(scrollRunnable, interval);
	}

	public void stopAutoScroll() {
		autoScroll = false;
		handler.removeCallbacks(scrollRunnable);
	}

	public void setInterval(int interval) {
		this.interval = interval;
	}

	public void setCycle(boolean cycle) {
		this.cycle = cycle;
	}

	public void setSlideBorderMode(int slideBorderMode) {
		this.slideBorderMode = slideBorderMode;
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		PagerAdapter adapter = getAdapter();
		if (slideBorderMode != SLIDE_BORDER_MODE_NONE && adapter != null && adapter.getCount() > 1) {
			if (ev.getAction() == MotionEvent.ACTION_DOWN) {
				downX = ev.getX();
			}
			int current = getCurrentItem();
			int last = adapter.getCount() - 1;
			boolean pastFirst = current == 0 && ev.getX() > downX;
			boolean pastLast = current == last && ev.getX() < downX;
			if (pastFirst || pastLast) {
				if (slideBorderMode == SLIDE_BORDER_MODE_TO_PARENT) {
					getParent().requestDisallowInterceptTouchEvent(false);
				} else if (ev.getAction() == MotionEvent.ACTION_UP) {
					setCurrentItem(pastFirst ? last : 0, false);
				}
			}
		}
		return super.dispatchTouchEvent(ev);
	}
}
