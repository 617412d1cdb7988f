/*
 * Hides a header above the first row with a top padding of minus its measured height, and reveals
 * it by changing that padding as the finger moves. setState is the only place that changes state,
 * padding, spinner and tip together. The list counts as at the top from firstItemIndex, which is
 * set in onScroll, and from canScrollVertically.
 */
package com.ralrarix.app.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.ralrarix.app.view.ILoadingLayout.State;

/**
 * ListView with a pull-down header. Pulling the top of the list down by the header's height and
 * releasing calls OnRefreshListener.onRefresh; the header stays until onRefreshComplete. Paging at
 * the end is left to the screens, which pass their scroll events on to onScroll and
 * onScrollStateChanged.
 */
public class MyNextPullListView extends ListView implements AbsListView.OnScrollListener {
	/** Finger travel per pixel of header. */
	private static final int RATIO = 2;
	private LinearLayout header;
	private TextView tips;
	private ProgressBar progress;
	private int headerHeight;
	private int firstItemIndex;
	/**
	 * -1 means no pull has started in this gesture.
	 */
	private float startY = -1;
	private State state = State.NONE;
	private OnRefreshListener onRefreshListener;

	public interface OnRefreshListener {
		void onRefresh();
	}

	public MyNextPullListView(Context context) {
		this(context, null);
	}

	public MyNextPullListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		header = new LinearLayout(context);
		header.setGravity(Gravity.CENTER);
		progress = new ProgressBar(context, null, android.R.attr.progressBarStyleSmall);
		progress.setVisibility(View.GONE);
		tips = new TextView(context);
		tips.setPadding(20, 30, 20, 30);
		header.addView(progress);
		header.addView(tips);
		tips.setText("下拉刷新");
		// Measured before it is attached so headerHeight is known and the header can start hidden.
		header.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED),
				MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
		headerHeight = header.getMeasuredHeight();
		header.setPadding(0, -headerHeight, 0, 0);
		addHeaderView(header, null, false);
		// A ListView keeps one scroll listener; setting another replaces this one, and
		// firstItemIndex then changes only if scroll events are forwarded to onScroll.
		setOnScrollListener(this);
	}

	public void setonRefreshListener(OnRefreshListener onRefreshListener) {
		this.onRefreshListener = onRefreshListener;
	}

	/** Hides the header again after a refresh. */
	public void onRefreshComplete() {
		setState(State.NONE, 0);
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
			int totalItemCount) {
		firstItemIndex = firstVisibleItem;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			startY = atTop() ? ev.getY() : -1;
			break;
		case MotionEvent.ACTION_MOVE:
			// While refreshing, moves go to the list unchanged.
			if (state == State.REFRESHING) {
				break;
			}
			// A gesture that began lower down and scrolls up to the top starts its pull from that
			// point.
			if (startY < 0 && atTop()) {
				startY = ev.getY();
			}
			// A finger 300 px below startY with RATIO 2 shows 150 px; with a header of 100 px that
			// is RELEASE_TO_REFRESH.
			int pulled = startY < 0 ? 0 : (int) (ev.getY() - startY) / RATIO;
			if (pulled > 0 && firstItemIndex == 0) {
				if (state == State.NONE) {
					// On the first pulling move, the list gets a cancel so it drops its own scroll
					// and press tracking.
					MotionEvent cancel = MotionEvent.obtain(ev);
					cancel.setAction(MotionEvent.ACTION_CANCEL);
					super.onTouchEvent(cancel);
					cancel.recycle();
				}
				setState(pulled >= headerHeight ? State.RELEASE_TO_REFRESH : State.PULL_TO_REFRESH, pulled);
				setSelection(0);
				// Returns before super so the rows do not scroll while the header grows.
				return true;
			} else if (state != State.NONE) {
				// Pushing back up above the start hides the header again.
				setState(State.NONE, 0);
			}
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			startY = -1;
			if (state == State.RELEASE_TO_REFRESH) {
				// The header stays fully shown until onRefreshComplete.
				setState(State.REFRESHING, headerHeight);
				if (onRefreshListener != null) {
					onRefreshListener.onRefresh();
				}
			} else if (state == State.PULL_TO_REFRESH) {
				setState(State.NONE, 0);
			}
			break;
		}
		return super.onTouchEvent(ev);
	}

	private boolean atTop() {
		return firstItemIndex == 0 && !canScrollVertically(-1);
	}

	/** shown: how much of the header is visible, in pixels. */
	private void setState(State newState, int shown) {
		state = newState;
		// shown 0 hides the header; shown above headerHeight adds empty space above it.
		header.setPadding(0, shown - headerHeight, 0, 0);
		progress.setVisibility(state == State.REFRESHING ? View.VISIBLE : View.GONE);
		tips.setText(state == State.REFRESHING ? "正在刷新..."
				: state == State.RELEASE_TO_REFRESH ? "松开刷新" : "下拉刷新");
	}
}
