/*
 * ViewPager meant to sit inside a scrolling parent, which decides on every touch move who gets the
 * gesture. On touch down it records the start point and blocks the parent from intercepting. On
 * each move it keeps that block only while the horizontal distance from the start is greater than
 * the vertical one; otherwise the parent is allowed to take over. It then always passes the event
 * on to normal ViewPager handling.
 */
package com.allatro.startpoint.ui;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * 放在列表里的ViewPager: 横向滑动时不让外层列表拦截事件, 纵向滑动时交给列表
 */
public class HorizontalScrollViewPager extends ViewPager {

	/**
	 * Start point of the current gesture; every move is measured from here rather than from the
	 * previous event.
	 */
	private float mDownX;
	private float mDownY;

	public HorizontalScrollViewPager(Context context) {
		super(context);
	}

	public HorizontalScrollViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			mDownX = ev.getX();
			mDownY = ev.getY();
			// Blocks interception from the start, so the parent cannot take the gesture before the
			// first move has been compared.
			getParent().requestDisallowInterceptTouchEvent(true);
			break;
		case MotionEvent.ACTION_MOVE:
			// Absolute distances, e.g. dx 30 and dy 10 keep the gesture in the pager, while dx 10
			// and dy 30 release it to the parent.
			float dx = Math.abs(ev.getX() - mDownX);
			float dy = Math.abs(ev.getY() - mDownY);
			// 横向滑动: 自己处理; 纵向滑动: 让父控件拦截
			getParent().requestDisallowInterceptTouchEvent(dx > dy);
			break;
		}
		// Called for every action, so the pager still receives the events whatever was decided
		// about the parent.
		return super.dispatchTouchEvent(ev);
	}
}
