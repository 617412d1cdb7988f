package com.ralrarix.app.view;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.FrameLayout;

/**
 * Lets the user close an activity by swiping its page to the right. attachToActivity puts this
 * layout between the window's decor view and the activity's content, so it must be called before
 * setContentView's content is needed (SwipeBackActivity does it in onCreate). A swipe past a
 * third of the width finishes the activity; a shorter one lets the page slide back.
 */
public class SwipeBackLayout extends FrameLayout {
	private Activity activity;
	private View contentView;
	private final int touchSlop;
	private float downX, downY;
	private boolean swiping;

	public SwipeBackLayout(Context context) {
		this(context, null);
	}

	public SwipeBackLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
	}

	public void attachToActivity(Activity activity) {
		this.activity = activity;
		ViewGroup decor = (ViewGroup) activity.getWindow().getDecorView();
		contentView = decor.getChildAt(0);
		decor.removeView(contentView);
		addView(contentView);
		decor.addView(this);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			downX = ev.getRawX();
			downY = ev.getRawY();
			swiping = false;
			break;
		case MotionEvent.ACTION_MOVE:
			checkSwipe(ev);
			break;
		}
		return swiping;
	}

	/** Only a clearly horizontal move to the right starts a swipe. */
	private void checkSwipe(MotionEvent ev) {
		float dx = ev.getRawX() - downX;
		if (dx > touchSlop && Math.abs(ev.getRawY() - downY) < dx / 2) {
			swiping = true;
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (contentView == null) {
			return super.onTouchEvent(ev);
		}
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_MOVE:
			// After a DOWN that no child took, moves come here without onInterceptTouchEvent.
			if (!swiping) {
				checkSwipe(ev);
			}
			if (swiping) {
				contentView.setTranslationX(Math.max(0, ev.getRawX() - downX));
			}
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			swiping = false;
			if (contentView.getTranslationX() > getWidth() / 3) {
				contentView.animate().translationX(getWidth()).setDuration(200)
						.setListener(new AnimatorListenerAdapter() {
							@Override
							public void onAnimationEnd(Animator animation) {
								activity.finish();
								activity.overridePendingTransition(0, 0);
							}
						});
			} else {
				contentView.animate().translationX(0).setDuration(200).setListener(null);
			}
			break;
		}
		return true;
	}
}
