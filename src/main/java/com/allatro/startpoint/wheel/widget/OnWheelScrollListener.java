package com.allatro.startpoint.wheel.widget;

/**
 * 滚轮滚动接口
 */
public interface OnWheelScrollListener {
    /**
     * 滚轮开始滚动时的回调函数
     * @param wheel WheelView
     */
    void onScrollingStarted(WheelView wheel);
    /**
     * 滚轮结束滚动时的回调函数
     * @param wheel WheelView
     */
    void onScrollingFinished(WheelView wheel);
}
