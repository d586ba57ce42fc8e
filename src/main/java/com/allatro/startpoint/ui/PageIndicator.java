package com.allatro.startpoint.ui;

import android.support.v4.view.ViewPager;

public interface PageIndicator extends ViewPager.OnPageChangeListener {
    /**
     * 绑定ViewPage
     */
    void setViewPager(ViewPager view);

    /**
     * 绑定ViewPage
     */
    void setViewPager(ViewPager view, int initialPosition);

    /**
     * Set the page change listener.
     *
     * @param listener
     */
    void setOnPageChangeListener(ViewPager.OnPageChangeListener listener);

    /**
     * Set the current page of both the ViewPager and indicator.
     */
    void setCurrentItem(int item);

    /**
     * 通知PageIndecator点形状变化
     */
    void notifyDataSetChanged();
}
