package com.allatro.startpoint.wheel.widget;

/**
 * 滚轮改变时的接口
 */
public interface OnWheelChangedListener {
    /**
     * 滚轮改变的回调函数
     * @param wheel WheelView
     * @param oldValue 改变前的旧值
     * @param newValue 改变后的新值
     */
    void onChanged(WheelView wheel, int oldValue, int newValue);
}
