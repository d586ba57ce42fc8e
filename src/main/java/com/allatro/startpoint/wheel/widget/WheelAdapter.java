package com.allatro.startpoint.wheel.widget;

/**
 * 滚轮适配器接口
 */
public interface WheelAdapter {
    /**
     * 滚轮选项个数
     * @return 选项个数
     */
    int getItemsCount();
    
    /**
     * 滚轮选项内容
     * @param index 选项id，从0开始
     * @return WheelView的选项内容
     */
    String getItem(int index);
    
    /**
     * 所有选项内容中长度最大的长度，以英文字编数为基准，中文按照2个英文字符算
     * @return 字符最大长度
     */
    int getMaximumLength();
}
