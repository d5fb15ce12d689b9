/*
 * ListView that takes over a touch stream from its children only when the base ListView would
 * intercept it and a GestureDetector judges the scroll at least as vertical as horizontal, so
 * horizontal drags stay with child views.
 */
package com.selroza.sdk.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;

/**
 * 只在纵向滑动时拦截触摸事件
 */
public class MyNoFocusListView extends ListView {
	public MyNoFocusListView(Context context) {
		super(context);
		mGestureDetector = new GestureDetector(new YScrollDetector());
	}
	public MyNoFocusListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mGestureDetector = new GestureDetector(new YScrollDetector());
		setFadingEdgeLength(0);
	}
	public MyNoFocusListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		mGestureDetector = new GestureDetector(new YScrollDetector());
	}
	View.OnTouchListener mGestureListener;
	private GestureDetector mGestureDetector;
	class YScrollDetector extends GestureDetector.SimpleOnGestureListener {
		@Override
		public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
			// Ties count as vertical: distanceY 5 with distanceX 3 gives true, 3 with 5 gives
			// false, and 4 with 4 gives true.
			return Math.abs(distanceY) >= Math.abs(distanceX);
		}
	}
	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		return super.onInterceptTouchEvent(ev) && mGestureDetector.onTouchEvent(ev);
	}
}
