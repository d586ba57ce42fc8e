/*
 * ImageView that clips its drawing to a circle. On each draw it rebuilds one reused Path as the
 * largest circle centred in the view, clips the canvas to it, lets ImageView draw the image, and
 * then restores the canvas.
 */
package com.allatro.startpoint.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * 圆形图片(头像): 按控件内最大的圆裁剪
 */
public class CircleImageView extends ImageView {

	/**
	 * Reused across draws to avoid allocating a new Path each frame.
	 */
	private final Path mPath = new Path();

	public CircleImageView(Context context) {
		super(context);
	}

	public CircleImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public CircleImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		float cx = getWidth() / 2f;
		float cy = getHeight() / 2f;
		// Reset is required; without it each draw would add another circle to the same path.
		mPath.reset();
		// Radius is the smaller half-dimension, e.g. a 100x60 view gives a circle of radius 30
		// centred at (50, 30); padding is not taken into account.
		mPath.addCircle(cx, cy, Math.min(cx, cy), Path.Direction.CW);
		// Restoring to this count removes the clip, so drawing after onDraw is not clipped.
		int save = canvas.save();
		canvas.clipPath(mPath);
		super.onDraw(canvas);
		canvas.restoreToCount(save);
	}
}
