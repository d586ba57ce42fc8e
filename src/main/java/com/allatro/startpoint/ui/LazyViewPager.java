/*
 * ViewGroup that shows one adapter page at a time and creates it only when needed. setAdapter and
 * setCurrentItem record the wanted index; populate then destroys the previously created page and
 * asks the adapter for the new one inside a startUpdate/finishUpdate pair. Before the first
 * measure, populate is postponed and run from onMeasure. Every child is measured to the full
 * content area and laid out at the top-left padding corner, so the views the adapter adds sit on
 * top of one another. There is no touch handling or scrolling.
 */
package com.allatro.startpoint.ui;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

/**
 * 懒加载的ViewPager: 只创建当前显示的页面, 切换时先销毁原来的页面, 不能用手指滑动
 */
public class LazyViewPager extends ViewGroup {

	public interface OnPageChangeListener {
		void onPageScrolled(int position, float positionOffset, int positionOffsetPixels);

		void onPageSelected(int position);

		void onPageScrollStateChanged(int state);
	}

	private PagerAdapter mAdapter;
	/**
	 * Wanted page index; populate clamps it to the last page.
	 */
	private int mCurItem;
	/** 当前创建的页面(FragmentPagerAdapter中为Fragment), 没有时为null */
	private Object mCurObject;
	/**
	 * Position mCurObject was created for; it is passed back to destroyItem so the adapter removes
	 * the right page.
	 */
	private int mCurObjectPosition;
	/** 第一次布局之前不创建页面: 这时Fragment事务可能正在执行 */
	private boolean mFirstLayout = true;

	public LazyViewPager(Context context) {
		super(context);
	}

	public LazyViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setAdapter(PagerAdapter adapter) {
		mAdapter = adapter;
		mCurItem = 0;
		mCurObject = null;
		// Before the first measure, the page is created later in onMeasure.
		if (!mFirstLayout) {
			populate();
		}
		requestLayout();
	}

	/**
	 * smoothScroll is ignored; the switch is immediate.
	 */
	public void setCurrentItem(int item, boolean smoothScroll) {
		mCurItem = item;
		if (!mFirstLayout) {
			populate();
		}
		requestLayout();
	}

	/** 创建当前页, 销毁原来显示的页面 */
	private void populate() {
		// With no adapter or no pages, nothing is created and any existing page is left alone.
		if (mAdapter == null || mAdapter.getCount() == 0) {
			return;
		}
		// e.g. 3 pages and an index of 5 becomes 2.
		if (mCurItem >= mAdapter.getCount()) {
			mCurItem = mAdapter.getCount() - 1;
		}
		// The wanted page already exists, so it is not recreated.
		if (mCurObject != null && mCurObjectPosition == mCurItem) {
			return;
		}
		// Every adapter call below sits between startUpdate and finishUpdate, which for
		// FragmentPagerAdapter is where the fragment transaction is committed.
		mAdapter.startUpdate(this);
		if (mCurObject != null) {
			// The old page is destroyed before the new one is created, so only one page exists at
			// a time.
			mAdapter.destroyItem(this, mCurObjectPosition, mCurObject);
		}
		mCurObject = mAdapter.instantiateItem(this, mCurItem);
		mCurObjectPosition = mCurItem;
		mAdapter.setPrimaryItem(this, mCurItem, mCurObject);
		mAdapter.finishUpdate(this);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// Runs only once; later changes call populate directly from setAdapter and setCurrentItem.
		if (mFirstLayout) {
			mFirstLayout = false;
			populate();
		}
		int width = getDefaultSize(0, widthMeasureSpec);
		int height = getDefaultSize(0, heightMeasureSpec);
		setMeasuredDimension(width, height);
		// Children get the exact size of the area inside the padding.
		int childWidthSpec = MeasureSpec.makeMeasureSpec(
				width - getPaddingLeft() - getPaddingRight(), MeasureSpec.EXACTLY);
		int childHeightSpec = MeasureSpec.makeMeasureSpec(
				height - getPaddingTop() - getPaddingBottom(), MeasureSpec.EXACTLY);
		for (int i = 0; i < getChildCount(); i++) {
			getChildAt(i).measure(childWidthSpec, childHeightSpec);
		}
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			// Every child starts at the padding corner, so pages overlap rather than sit side by
			// side.
			child.layout(getPaddingLeft(), getPaddingTop(),
					getPaddingLeft() + child.getMeasuredWidth(),
					getPaddingTop() + child.getMeasuredHeight());
		}
	}
}
