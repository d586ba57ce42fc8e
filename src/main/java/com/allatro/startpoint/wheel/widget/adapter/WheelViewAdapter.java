package com.allatro.startpoint.wheel.widget.adapter;

import android.database.DataSetObserver;
import android.view.View;
import android.view.ViewGroup;

/**
 * WheelView适配器接口
 */
public interface WheelViewAdapter {
    /**
     * 滚轮选项个数
     * @return 选项个数
     */
    int getItemsCount();

    /**
     * 滚轮选项内容
     * @param index 选项id，从0开始
     * @param cachedView 缓存可使用的view
     * @param parent 父ViewGroup
     * @return 显示的WheelView的view
     */
    View getItem(int index, View cachedView, ViewGroup parent);

    /**
     * 滚轮选项内容
     * @param cachedView 缓存可使用的view
     * @param parent 父ViewGroup
     * @return 显示的WheelView的view
     */
    View getEmptyItem(View cachedView, ViewGroup parent);
    
    /**
     * 注册数据集观测变量
     * @param observer 数据集变量集
     */
    void registerDataSetObserver(DataSetObserver observer);
    
    /**
     * 反注册数据集观测变量
     * @param observer 数据集变量集
     */
    void unregisterDataSetObserver(DataSetObserver observer);
}
