package com.allatro.startpoint.PullToRefreshListView;

/**
 * States run from PULL_TO_REFRESH while pulling, to RELEASE_TO_REFRESH once far enough, to
 * REFRESHING after release, then RESET. NO_MORE_DATA marks the end of data.
 */
public interface ILoadingLayout {

	public static enum State {
		/**
		 * Initial state
		 */
		NONE,

		/**
		 * State where the Scrollable View is being reset back to the initial
		 * state
		 */
		RESET,

		/**
		 * State that appears after pulling the Scrollable View from the top
		 */
		PULL_TO_REFRESH,

		/**
		 * State when the Scrollable View has been pulled far enough that it will
		 * refresh when released
		 */
		RELEASE_TO_REFRESH,

		/**
		 * State when the Scrollable View is refreshing
		 */
		REFRESHING,

		/**
		 * Loading state
		 */
		@Deprecated
		LOADING,

		/**
		 * State where there is no more data
		 */
		NO_MORE_DATA;
	}

	/**
	 * Get the state.
	 * 
	 * @return State The current State of the Layout.
	 */
	public abstract State getState();

	/**
	 * Set the state.
	 * 
	 * @param state
	 *            State The State to set.
	 */
	public abstract void setState(State state);

	/**
	 * 下拉滑动时回调
	 * 
	 * @param scaleOfLayout
	 *            下拉的比例
	 */
	public abstract void onPull(float scaleOfLayout);

	/**
	 * 获取内容区域的大小
	 */
	public abstract int getContentSize();

}
