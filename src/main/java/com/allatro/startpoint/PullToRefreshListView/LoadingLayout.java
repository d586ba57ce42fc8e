/*
 * Builds the header or footer used by the pull-to-refresh container. It is a vertical, centred
 * pair of text rows: the hint text follows the current State, and the last-updated row is only
 * ever shown on a header. The container feeds pull progress into onPull, which moves the state
 * between pulling and release-to-refresh. The container itself sets REFRESHING or RESET around a
 * refresh.
 */
package com.allatro.startpoint.PullToRefreshListView;

import android.content.Context;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * 下拉刷新的头部和上拉加载的底部: 一行提示文字, 头部另有一行最后更新时间
 */
public class LoadingLayout extends LinearLayout implements ILoadingLayout {

	private final boolean mHeader;
	private final int mContentSize;
	private final TextView mHintView;
	private final TextView mTimeView;
	private State mState = State.NONE;

	public LoadingLayout(Context context, boolean header) {
		super(context);
		mHeader = header;
		// Fixed height of 60 dp in pixels; at density 2.0 this is 120 px. The container uses it
		// both as the layout height and as the pull distance that counts as a full pull.
		mContentSize = (int) (60 * context.getResources().getDisplayMetrics().density);
		setOrientation(VERTICAL);
		setGravity(Gravity.CENTER);
		mHintView = new TextView(context);
		mHintView.setTextColor(0xFF666666);
		mHintView.setTextSize(14);
		addView(mHintView);
		mTimeView = new TextView(context);
		mTimeView.setTextColor(0xFF999999);
		mTimeView.setTextSize(12);
		mTimeView.setVisibility(GONE);
		addView(mTimeView);
		// Gives the hint its first prompt text before the view is ever shown.
		setState(State.RESET);
	}

	/** 最后更新时间 */
	public void setLastUpdatedLabel(CharSequence label) {
		mTimeView.setText(label);
		// Footers keep this row hidden whatever label is passed; on headers a null or empty label
		// hides it too.
		mTimeView.setVisibility(mHeader && label != null && label.length() > 0 ? VISIBLE : GONE);
	}

	@Override
	public State getState() {
		return mState;
	}

	@Override
	public void setState(State state) {
		mState = state;
		switch (state) {
		case RELEASE_TO_REFRESH:
			mHintView.setText(mHeader ? "松开刷新" : "松开加载更多");
			break;
		case REFRESHING:
		case LOADING:
			mHintView.setText("正在加载...");
			break;
		case NO_MORE_DATA:
			mHintView.setText("没有更多数据了");
			break;
		// Covers NONE, RESET and PULL_TO_REFRESH.
		default:
			mHintView.setText(mHeader ? "下拉刷新" : "上拉加载更多");
			break;
		}
	}

	@Override
	public void onPull(float scaleOfLayout) {
		// 拉过整个头部(比例>=1)时松手就会刷新
		if (mState == State.REFRESHING) {
			return;
		}
		// The argument is pulled distance over layout height: 0.5 stays PULL_TO_REFRESH, while 1.0
		// or more becomes RELEASE_TO_REFRESH.
		State state = scaleOfLayout >= 1 ? State.RELEASE_TO_REFRESH : State.PULL_TO_REFRESH;
		// Only a real change rewrites the hint, so repeated move events with the same state do
		// nothing.
		if (state != mState) {
			setState(state);
		}
	}

	@Override
	public int getContentSize() {
		return mContentSize;
	}
}
