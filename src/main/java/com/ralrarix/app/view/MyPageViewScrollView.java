/*
 * ScrollView that takes over a touch gesture only while it moves at least as much vertically as
 * horizontally, leaving horizontal drags to its children.
 */
package com.ralrarix.app.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.widget.ScrollView;

public class MyPageViewScrollView extends ScrollView {

    private GestureDetector mGestureDetector = new GestureDetector(new YScrollDetector());
    private boolean canScroll = true;
	public MyPageViewScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	 @Override
	    public boolean onInterceptTouchEvent(MotionEvent ev) {
	        if(ev.getAction() == MotionEvent.ACTION_UP) {
	            canScroll = true;
	        }
	        // Because of &&, the detector sees only events that ScrollView would intercept, and
	        // interception needs both checks to agree.
	        return super.onInterceptTouchEvent(ev) && mGestureDetector.onTouchEvent(ev);
	    }

	    class YScrollDetector extends GestureDetector.SimpleOnGestureListener {
	        @Override
	        public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
	            // Once a horizontal step is seen, canScroll stays false until ACTION_UP. For
	            // example, distanceX 10 with distanceY 4 returns false.
	            if(canScroll) {
	                if(Math.abs(distanceY) >= Math.abs(distanceX)) {
	                    canScroll = true;
	                } else {
	                    canScroll = false;
	                }
	            }

	            return canScroll;
	        }
	    }

}
