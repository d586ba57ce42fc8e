/*
 * Vertical container that stacks a loading header, the subclass's content view and a loading
 * footer, with negative padding hiding the header and footer. onInterceptTouchEvent uses the
 * finger direction and the subclass's isReady checks to decide whether a gesture is a pull. Once
 * it is, onTouchEvent scrolls the whole container and feeds the pull ratio to the header or
 * footer. On release, a full pull switches that layout to REFRESHING, pins it open and calls the
 * listener. The app must then call onPullDownRefreshComplete or onPullUpRefreshComplete, because
 * no new pull starts while either layout is refreshing.
 */
package com.allatro.startpoint.PullToRefreshListView;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.LinearLayout;

import com.allatro.startpoint.PullToRefreshListView.ILoadingLayout.State;

/**
 * 下拉刷新/上拉加载的容器: 头部在内容上方, 底部在内容下方, 都在可见区域之外;
 * 手指拉动时整体滚动露出头部或底部, 拉够头部高度后松手回调OnRefreshListener
 */
public abstract class PullToRefreshBase<T extends View> extends LinearLayout {

	public interface OnRefreshListener<V extends View> {
		/** 下拉刷新 */
		void onPullDownToRefresh(final PullToRefreshBase<V> refreshView);

		/** 上拉加载更多 */
		void onPullUpToRefresh(final PullToRefreshBase<V> refreshView);
	}

	/** 拉动距离与手指移动距离的比例 */
	private static final float FRICTION = 2.0f;

	private final LoadingLayout mHeaderLayout;
	private final LoadingLayout mFooterLayout;
	private final T mRefreshableView;
	private OnRefreshListener<T> mRefreshListener;
	private boolean mPullRefreshEnabled = true;
	/**
	 * Pull-down is on by default; pull-up stays off until setPullLoadEnabled(true) is called.
	 */
	private boolean mPullLoadEnabled = false;
	/**
	 * Minimum finger travel in pixels before a move counts as a pull, so taps and small jitters
	 * still reach the content.
	 */
	private final int mTouchSlop;
	private float mDownY;
	/** 1: 正在下拉, -1: 正在上拉, 0: 没有拉动 */
	private int mPullMode;

	public PullToRefreshBase(Context context) {
		this(context, null);
	}

	public PullToRefreshBase(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
		mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
		mHeaderLayout = new LoadingLayout(context, true);
		mFooterLayout = new LoadingLayout(context, false);
		// Called from this superclass constructor, so fields of the subclass are not yet
		// initialised when it runs.
		mRefreshableView = createRefreshableView(context, attrs);
		int headerSize = mHeaderLayout.getContentSize();
		int footerSize = mFooterLayout.getContentSize();
		addView(mHeaderLayout, new LayoutParams(LayoutParams.MATCH_PARENT, headerSize));
		// Weight 1 with zero height makes the content take all the space left after the two
		// fixed-height rows.
		addView(mRefreshableView, new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1));
		addView(mFooterLayout, new LayoutParams(LayoutParams.MATCH_PARENT, footerSize));
		// 负的内边距把头部和底部放到可见区域外, 内容正好占满本控件
		setPadding(0, -headerSize, 0, -footerSize);
	}

	/** 创建可以刷新的内容控件 */
	protected abstract T createRefreshableView(Context context, AttributeSet attrs);

	/** 内容是否已到顶部, 可以下拉 */
	protected abstract boolean isReadyForPullDown();

	/** 内容是否已到底部, 可以上拉 */
	protected abstract boolean isReadyForPullUp();

	public T getRefreshableView() {
		return mRefreshableView;
	}

	public void setPullRefreshEnabled(boolean pullRefreshEnabled) {
		mPullRefreshEnabled = pullRefreshEnabled;
	}

	public void setPullLoadEnabled(boolean pullLoadEnabled) {
		mPullLoadEnabled = pullLoadEnabled;
	}

	public void setOnRefreshListener(OnRefreshListener<T> refreshListener) {
		mRefreshListener = refreshListener;
	}

	/** 下拉刷新结束, 收起头部 */
	public void onPullDownRefreshComplete() {
		if (mHeaderLayout.getState() == State.REFRESHING) {
			mHeaderLayout.setState(State.RESET);
			// Scrolling back to 0 hides the header again behind the negative top padding.
			scrollTo(0, 0);
		}
	}

	/** 上拉加载结束, 收起底部 */
	public void onPullUpRefreshComplete() {
		if (mFooterLayout.getState() == State.REFRESHING) {
			mFooterLayout.setState(State.RESET);
			scrollTo(0, 0);
		}
	}

	/** 头部显示的最后更新时间 */
	public void setLastUpdatedLabel(CharSequence label) {
		mHeaderLayout.setLastUpdatedLabel(label);
	}

	private boolean isRefreshing() {
		return mHeaderLayout.getState() == State.REFRESHING
				|| mFooterLayout.getState() == State.REFRESHING;
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		// While a refresh runs, every event passes through to the content, so it still scrolls but
		// cannot start a second pull.
		if ((!mPullRefreshEnabled && !mPullLoadEnabled) || isRefreshing()) {
			return false;
		}
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			mDownY = ev.getY();
			mPullMode = 0;
			break;
		case MotionEvent.ACTION_MOVE:
			// Positive dy means the finger has moved down since ACTION_DOWN.
			float dy = ev.getY() - mDownY;
			if (dy > mTouchSlop && mPullRefreshEnabled && isReadyForPullDown()) {
				mPullMode = 1;
			} else if (dy < -mTouchSlop && mPullLoadEnabled && isReadyForPullUp()) {
				mPullMode = -1;
			}
			// Once a mode is set, returning true makes the framework send the rest of the gesture
			// to onTouchEvent.
			if (mPullMode != 0) {
				// 从这里开始计算拉动距离
				mDownY = ev.getY();
				return true;
			}
			break;
		}
		return false;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (mPullMode == 0) {
			return false;
		}
		switch (ev.getAction()) {
		case MotionEvent.ACTION_MOVE:
			// Finger travel is halved: a 240 px drag moves the view 120 px.
			float distance = (ev.getY() - mDownY) / FRICTION;
			if (mPullMode == 1) {
				distance = Math.max(distance, 0);
				// A negative scroll reveals the header above. Dragging back past the start point
				// is clamped to 0, so the footer cannot appear during a pull-down.
				scrollTo(0, -(int) distance);
				// With a 120 px header, a 120 px pull gives ratio 1.0, which arms
				// RELEASE_TO_REFRESH.
				mHeaderLayout.onPull(distance / mHeaderLayout.getContentSize());
			} else {
				distance = Math.max(-distance, 0);
				scrollTo(0, (int) distance);
				mFooterLayout.onPull(distance / mFooterLayout.getContentSize());
			}
			return true;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			int mode = mPullMode;
			mPullMode = 0;
			LoadingLayout layout = mode == 1 ? mHeaderLayout : mFooterLayout;
			if (layout.getState() == State.RELEASE_TO_REFRESH) {
				// 停在露出整个头部(底部)的位置, 直到刷新结束
				layout.setState(State.REFRESHING);
				// Mode 1 gives -size, exposing the whole header; mode -1 gives +size, exposing the
				// whole footer.
				scrollTo(0, mode * -layout.getContentSize());
				if (mRefreshListener != null) {
					if (mode == 1) {
						mRefreshListener.onPullDownToRefresh(this);
					} else {
						mRefreshListener.onPullUpToRefresh(this);
					}
				}
			} else {
				layout.setState(State.RESET);
				scrollTo(0, 0);
			}
			return true;
		}
		// Other actions during a pull are consumed as well, so the content never sees them.
		return true;
	}
}
