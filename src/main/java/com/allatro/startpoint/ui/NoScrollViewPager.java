/*
 * ViewPager that ignores finger gestures: it neither handles nor intercepts touch events, so pages
 * change only through code while views inside a page still get their touches.
 */
package com.allatro.startpoint.ui;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * 不能用手指滑动的ViewPager, 只通过setCurrentItem切换页面
 */
public class NoScrollViewPager extends ViewPager {

	public NoScrollViewPager(Context context) {
		super(context);
	}

	public NoScrollViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		// Returning false means swipes are never consumed, so dragging never turns the page.
		return false;
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		// 不拦截, 触摸事件交给页面里的控件
		return false;
	}
}
