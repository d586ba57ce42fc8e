/*
 * Draws one outlined dot per ViewPager page, plus a filled dot over the current page. It registers
 * itself as the pager's page-change listener, updates mCurrentPage and mPageOffset from the
 * callbacks, and forwards every callback to an optional outer listener. With snap off, the filled
 * dot slides with the drag offset; with snap on, it jumps only when a page is selected. The page
 * count is read from the pager's adapter at measure and draw time, so notifyDataSetChanged only
 * needs to redraw.
 */
package com.allatro.startpoint.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;

/**
 * 圆点导航: 每页一个圆点, 当前页的圆点实心
 */
public class CirclePageIndicator extends View implements PageIndicator {

	/**
	 * 4dp converted to pixels, e.g. 8px at density 2; it also sets the outline stroke width and
	 * the dot spacing.
	 */
	private final float mRadius;
	private final Paint mPaintPage = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint mPaintFill = new Paint(Paint.ANTI_ALIAS_FLAG);
	private ViewPager mViewPager;
	private ViewPager.OnPageChangeListener mListener;
	/**
	 * Index of the page under the filled dot; onDraw clamps it to the last page if the adapter
	 * shrank.
	 */
	private int mCurrentPage;
	/**
	 * Fraction from 0 to 1 of the drag towards the next page, added to mCurrentPage when placing
	 * the filled dot.
	 */
	private float mPageOffset;
	/**
	 * Starts at 0, which is ViewPager.SCROLL_STATE_IDLE.
	 */
	private int mScrollState;
	/** true: 圆点在换页完成后才跳到新的一页; false: 圆点跟随滑动 */
	private boolean mSnap;

	public CirclePageIndicator(Context context) {
		this(context, null);
	}

	public CirclePageIndicator(Context context, AttributeSet attrs) {
		super(context, attrs);
		mRadius = 4 * context.getResources().getDisplayMetrics().density;
		mPaintPage.setStyle(Paint.Style.STROKE);
		mPaintPage.setStrokeWidth(mRadius / 3);
		mPaintPage.setColor(Color.WHITE);
		mPaintFill.setStyle(Paint.Style.FILL);
		mPaintFill.setColor(Color.WHITE);
	}

	public void setSnap(boolean snap) {
		mSnap = snap;
		invalidate();
	}

	@Override
	public void setViewPager(ViewPager view) {
		// Same pager again: only resync the page, without adding the listener a second time.
		if (mViewPager == view) {
			mCurrentPage = view.getCurrentItem();
			invalidate();
			return;
		}
		// Detach from the previous pager so its events stop moving these dots.
		if (mViewPager != null) {
			mViewPager.removeOnPageChangeListener(this);
		}
		mViewPager = view;
		mViewPager.addOnPageChangeListener(this);
		mCurrentPage = view.getCurrentItem();
		invalidate();
	}

	@Override
	public void setViewPager(ViewPager view, int initialPosition) {
		setViewPager(view);
		setCurrentItem(initialPosition);
	}

	@Override
	public void setOnPageChangeListener(ViewPager.OnPageChangeListener listener) {
		mListener = listener;
	}

	@Override
	public void setCurrentItem(int item) {
		// Requires setViewPager to have been called first, since mViewPager is dereferenced
		// directly.
		mViewPager.setCurrentItem(item);
		mCurrentPage = item;
		invalidate();
	}

	@Override
	public void notifyDataSetChanged() {
		invalidate();
	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
		// Follows the finger only when not snapping; the outer listener is notified either way.
		if (!mSnap) {
			mCurrentPage = position;
			mPageOffset = positionOffset;
			invalidate();
		}
		if (mListener != null) {
			mListener.onPageScrolled(position, positionOffset, positionOffsetPixels);
		}
	}

	@Override
	public void onPageSelected(int position) {
		// Also updates when idle, so a page change made without a drag, such as setCurrentItem,
		// still moves the dot when snap is off.
		if (mSnap || mScrollState == ViewPager.SCROLL_STATE_IDLE) {
			mCurrentPage = position;
			mPageOffset = 0;
			invalidate();
		}
		if (mListener != null) {
			mListener.onPageSelected(position);
		}
	}

	@Override
	public void onPageScrollStateChanged(int state) {
		mScrollState = state;
		if (mListener != null) {
			mListener.onPageScrollStateChanged(state);
		}
	}

	private int getCount() {
		// No pager or no adapter counts as zero pages, which makes onDraw draw nothing.
		if (mViewPager == null || mViewPager.getAdapter() == null) {
			return 0;
		}
		return mViewPager.getAdapter().getCount();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int count = getCount();
		// Dot diameters plus one diameter of gap between neighbours, plus 1px: with 3 pages and
		// r=8, 48 + 32 + 1 = 81px plus padding, which matches the 4r centre spacing used in
		// onDraw.
		int width = (int) (getPaddingLeft() + getPaddingRight() + count * 2 * mRadius
				+ (count - 1) * mRadius * 2 + 1);
		int height = (int) (getPaddingTop() + getPaddingBottom() + 2 * mRadius + mPaintPage.getStrokeWidth() + 1);
		setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(height, heightMeasureSpec));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		int count = getCount();
		if (count == 0) {
			return;
		}
		// Keeps the filled dot on the last page after the adapter loses pages.
		if (mCurrentPage >= count) {
			mCurrentPage = count - 1;
		}
		float distance = mRadius * 4;
		float contentWidth = getWidth() - getPaddingLeft() - getPaddingRight();
		// Centres the row: the first and last centres are (count-1)*distance apart, e.g. 64px for
		// 3 dots at r=8, and half of the spare width goes on the left.
		float left = getPaddingLeft() + (contentWidth - (count - 1) * distance) / 2;
		float cy = getPaddingTop() + (getHeight() - getPaddingTop() - getPaddingBottom()) / 2f;
		for (int i = 0; i < count; i++) {
			canvas.drawCircle(left + i * distance, cy, mRadius, mPaintPage);
		}
		// A fractional position puts the dot between outlines, e.g. page 1 with offset 0.5 and
		// distance 32 lands at left + 48.
		float cx = left + (mCurrentPage + mPageOffset) * distance;
		canvas.drawCircle(cx, cy, mRadius, mPaintFill);
	}
}
