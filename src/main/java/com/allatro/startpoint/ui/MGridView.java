/*
 * GridView that, while hasScrollBar is true, measures itself to the full height of its content
 * instead of scrolling.
 */
package com.allatro.startpoint.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.GridView;

public class MGridView extends GridView {
	public boolean hasScrollBar = true;
	public MGridView(Context context, AttributeSet attrs) {
		super(context, attrs, 0);
	}
	public MGridView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
	public MGridView(Context context) {
		// Passes null attrs to the two-argument constructor, which uses defStyle 0.
		this(context, null);
	}
	/**
	 * hasScrollBar为true时按内容展开全部高度
	 */
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		if (hasScrollBar) {
			// Integer.MAX_VALUE >> 2 is the largest size that fits MeasureSpec's 30-bit size
			// field, because the top two bits hold the mode. With AT_MOST, every row gets laid
			// out.
			int expandSpec = View.MeasureSpec.makeMeasureSpec(
					Integer.MAX_VALUE >> 2, View.MeasureSpec.AT_MOST);
			super.onMeasure(widthMeasureSpec, expandSpec);
		} else {
			super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		}
	}
}
