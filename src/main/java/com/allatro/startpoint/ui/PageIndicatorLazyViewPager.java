package com.allatro.startpoint.ui;

/**
 * 点导航
 */
public interface PageIndicatorLazyViewPager extends LazyViewPager.OnPageChangeListener {
    /**
     * 绑定ViewPage
     */
    void setViewPager(LazyViewPager view);

    /**
     * 绑定ViewPage
     */
    void setViewPager(LazyViewPager view, int initialPosition);

    /**
     * Set the page change listener.
     *
     * @param listener
     */
    void setOnPageChangeListener(LazyViewPager.OnPageChangeListener listener);

    /**
     * Set the current page of both the ViewPager and indicator.
     */
    void setCurrentItem(int item);

    /**
     * 通知PageIndecator点形状变化
     */
    void notifyDataSetChanged();
}
