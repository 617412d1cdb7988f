/*
 * ScrollView that reports its vertical scroll offset to a listener. It reports directly on each
 * touch event, and after the finger lifts it polls every 5 ms through a Handler until the offset
 * stops changing. This way the final position of a fling is also reported.
 */
package com.ralrarix.app.view;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ScrollView;

public class MyYScrollView extends ScrollView {
    /**
     * Last offset seen; both the touch path and the polling handler update it.
     */
    private int lastScrollY;
    public MyYScrollView(Context context) {
        this(context,null);
    }

    public MyYScrollView(Context context, AttributeSet attrs) {
        this(context, attrs,0);
    }

    public MyYScrollView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }
    /**
     * 设置滚动接口
     * @param onScrollListener
     */
    public void setOnScrollListener(OnScrollListener onScrollListener){
        this.onScrollListener=onScrollListener;
    }
    /**
     * 用于用户手指离开MyScrollView的时候获取MyScrollView滚动的Y距离，然后回调给onScroll方法中
     */
    private Handler handler=new Handler(){
        @Override
        public void handleMessage(Message msg) {
            int scrollY=MyYScrollView.this.getScrollY();
            //此时的距离和记录下的距离不相等，在隔5毫秒给handler发送消息
            if(lastScrollY!=scrollY){
                lastScrollY=scrollY;
                handler.sendMessageDelayed(handler.obtainMessage(), 5);
            }
            // Also reports on the final, unchanged read, so the listener receives the resting
            // offset.
            if(onScrollListener!=null){
                onScrollListener.onScroll(scrollY);
            }
        }
    };
    private OnScrollListener onScrollListener;
    /**
     * 重写onTouchEvent， 当用户的手在MyScrollView上面的时候，
     * 直接将MyScrollView滑动的Y方向距离回调给onScroll方法中，当用户抬起手的时候，
     * MyScrollView可能还在滑动，所以当用户抬起手我们隔5毫秒给handler发送消息，在handler处理
     * MyScrollView滑动的距离
     */
    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if(onScrollListener!=null){
            // Records the offset as well as reporting it, which gives the handler its starting
            // point for comparison.
            onScrollListener.onScroll(lastScrollY=this.getScrollY());
        }
        switch(ev.getAction()){
            case MotionEvent.ACTION_UP:
                handler.sendMessageDelayed(handler.obtainMessage(), 5);
        }
        return super.onTouchEvent(ev);
    }
    /**
     * 滚动的回调接口
     */
    public interface OnScrollListener{
        /**
         * 回调方法， 返回MyScrollView滑动的Y方向距离
         * @param scrollY
         */
        public void onScroll(int scrollY);
    }
}
