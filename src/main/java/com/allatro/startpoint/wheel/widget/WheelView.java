/*
 * Draws strings from a WheelAdapter as rows around a highlighted centre row and lets a vertical
 * drag change the selection. Touch moves add to mScrollOffset; scrollByOffset turns whole item
 * heights of drift into changes of mCurrentItem, keeps the rest as offset, and notifies listeners
 * through setCurrent. onDraw paints the rows shifted by that offset. Releasing the finger drops
 * the leftover offset, so the wheel comes to rest exactly on the current item. In cyclic mode
 * indices wrap around the item count; otherwise they are clamped to its ends.
 */
package com.allatro.startpoint.wheel.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * 滚轮选择控件: 竖直拖动滚轮, 每移动一个选项高度换一个选项, 中间一行是当前选项
 */
public class WheelView extends View {

	/** 没有给出高度时每个选项的高度(dp) */
	private static final int ITEM_HEIGHT_DP = 40;

	private WheelAdapter mAdapter;
	/**
	 * Index of the centre row, kept within 0..count-1 whenever items exist.
	 */
	private int mCurrentItem;
	/**
	 * Also sets the row height: the content height is divided by this, so it must be at least 1.
	 */
	private int mVisibleItems = 5;
	private boolean mCyclic;
	/**
	 * Notified in the order they were added, with the old and new index.
	 */
	private final List<OnWheelChangedListener> mChangingListeners = new ArrayList<OnWheelChangedListener>();

	private final Paint mTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint mCenterPaint = new Paint();
	/**
	 * 18sp converted to pixels, so it follows the user's font scale.
	 */
	private final float mTextSize;
	/**
	 * 40dp in pixels, e.g. 80 at density 2; used for measuring and as the row height before
	 * layout.
	 */
	private final int mDefaultItemHeight;
	/**
	 * Y of the previous touch event; each move adds only the change since then.
	 */
	private float mLastY;
	/** 拖动中未换成选项的偏移, 向下为正 */
	private float mScrollOffset;

	public WheelView(Context context) {
		this(context, null);
	}

	public WheelView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public WheelView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		mTextSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 18,
				context.getResources().getDisplayMetrics());
		mDefaultItemHeight = (int) (ITEM_HEIGHT_DP * context.getResources().getDisplayMetrics().density);
		mTextPaint.setTextSize(mTextSize);
		mTextPaint.setTextAlign(Paint.Align.CENTER);
		mCenterPaint.setColor(0xFFEEEEEE);
	}

	/** 设置适配器, 当前选项不变 */
	public void setAdapter(WheelAdapter adapter) {
		mAdapter = adapter;
		int count = getItemsCount();
		// With no items the index is kept as it is; otherwise it is clamped, e.g. 10 after a
		// switch to 4 items becomes 3.
		if (count > 0 && mCurrentItem >= count) {
			mCurrentItem = count - 1;
		}
		requestLayout();
		invalidate();
	}

	public void setCyclic(boolean isCyclic) {
		mCyclic = isCyclic;
		invalidate();
	}

	/**
	 * Values below 1 would make getItemHeight divide by zero.
	 */
	public void setVisibleItems(int count) {
		mVisibleItems = count;
		requestLayout();
		invalidate();
	}

	public void addChangingListener(OnWheelChangedListener listener) {
		mChangingListeners.add(listener);
	}

	public int getCurrentItem() {
		return mCurrentItem;
	}

	private int getItemsCount() {
		return mAdapter == null ? 0 : mAdapter.getItemsCount();
	}

	private int getItemHeight() {
		int height = getHeight() - getPaddingTop() - getPaddingBottom();
		// e.g. 400px of content with 5 rows gives 80px; before layout the height is 0 and the
		// default is used.
		return height > 0 ? Math.max(height / mVisibleItems, 1) : mDefaultItemHeight;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int maxLength = mAdapter == null ? 0 : mAdapter.getMaximumLength();
		// 以英文字符为单位, 一个英文字符约半个字号宽
		int width = (int) (maxLength * mTextSize / 2 + mTextSize * 2) + getPaddingLeft() + getPaddingRight();
		// e.g. 80px rows times 5 give 400px plus padding, so an unconstrained wheel shows exactly
		// mVisibleItems rows.
		int height = mDefaultItemHeight * mVisibleItems + getPaddingTop() + getPaddingBottom();
		setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(height, heightMeasureSpec));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		int itemHeight = getItemHeight();
		float centerY = getPaddingTop() + (getHeight() - getPaddingTop() - getPaddingBottom()) / 2f;
		float centerX = getPaddingLeft() + (getWidth() - getPaddingLeft() - getPaddingRight()) / 2f;
		// 中间一行的底色
		canvas.drawRect(getPaddingLeft(), centerY - itemHeight / 2f,
				getWidth() - getPaddingRight(), centerY + itemHeight / 2f, mCenterPaint);
		int count = getItemsCount();
		if (count == 0) {
			return;
		}
		Paint.FontMetrics fm = mTextPaint.getFontMetrics();
		// Ascent is negative and descent positive, so this lowers the baseline enough to centre
		// the glyphs vertically on y.
		float textOffset = -(fm.ascent + fm.descent) / 2;
		// One extra row on each side, e.g. 5 visible gives -3..3, so rows sliding in during a drag
		// are already drawn.
		int half = mVisibleItems / 2 + 1;
		for (int i = -half; i <= half; i++) {
			int index = mCurrentItem + i;
			if (mCyclic) {
				// Wraps negative values as well, e.g. count 10 and index -2 gives 8.
				index = ((index % count) + count) % count;
			} else if (index < 0 || index >= count) {
				continue;
			}
			String text = mAdapter.getItem(index);
			if (text == null) {
				continue;
			}
			// The shared offset shifts every row together, so the rows follow the finger between
			// index changes.
			float y = centerY + i * itemHeight + mScrollOffset;
			boolean current = i == 0;
			// Only the centre index is black and bold, whatever the current offset.
			mTextPaint.setColor(current ? Color.BLACK : Color.GRAY);
			mTextPaint.setFakeBoldText(current);
			canvas.drawText(text, centerX, y + textOffset, mTextPaint);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Returning false when disabled or empty means the view does not take the gesture at all.
		if (!isEnabled() || getItemsCount() == 0) {
			return false;
		}
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			mLastY = event.getY();
			// Keeps a scrolling parent from taking the vertical drag.
			getParent().requestDisallowInterceptTouchEvent(true);
			break;
		case MotionEvent.ACTION_MOVE:
			mScrollOffset += event.getY() - mLastY;
			mLastY = event.getY();
			// Has to run after each move so the offset is turned into index changes before the
			// next draw.
			scrollByOffset();
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			// 松手后停在当前选项上
			mScrollOffset = 0;
			invalidate();
			break;
		}
		// Consumes every event so this view keeps receiving the rest of the gesture.
		return true;
	}

	/** 偏移超过半个选项高度时换选项: 向下拖动选前面的选项, 向上拖动选后面的选项 */
	private void scrollByOffset() {
		// Items are known to exist here, because onTouchEvent returns early when there are none.
		int itemHeight = getItemHeight();
		int count = getItemsCount();
		// e.g. with 80px rows, an offset of 45 gives round(0.5625) = 1 step, and the selection
		// moves up by one.
		int steps = Math.round(mScrollOffset / itemHeight);
		// Minus because dragging down gives a positive offset and should show earlier items.
		int target = mCurrentItem - steps;
		if (mCyclic) {
			target = ((target % count) + count) % count;
		} else {
			// e.g. at item 0 a downward step gives -1, which is clamped back to 0, so nothing
			// changes.
			target = Math.max(0, Math.min(count - 1, target));
		}
		if (target != mCurrentItem) {
			// Subtracts only the distance actually moved: an offset of 45 with one step leaves
			// -35; after clamping, current 1 with 3 steps subtracts one row.
			mScrollOffset -= (mCyclic ? steps : mCurrentItem - target) * itemHeight;
			setCurrent(target);
		}
		if (!mCyclic) {
			// 到了两端不再继续拖动
			float max = itemHeight / 2f;
			// Caps the leftover drift at half a row each way, e.g. ±40px for 80px rows, so at the
			// ends the wheel stops moving.
			mScrollOffset = Math.max(-max, Math.min(max, mScrollOffset));
		}
		invalidate();
	}

	private void setCurrent(int index) {
		int old = mCurrentItem;
		// Updated before the listeners run, so getCurrentItem inside a listener already returns
		// the new index.
		mCurrentItem = index;
		for (OnWheelChangedListener listener : mChangingListeners) {
			listener.onChanged(this, old, index);
		}
	}
}
