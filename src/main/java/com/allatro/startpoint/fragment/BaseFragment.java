/*
 * Fixes the order of fragment setup. onCreate stores the host activity in mActivity, and
 * onCreateView returns the view built by the subclass's initView. onActivityCreated then calls
 * initData, so data loading starts only after the view exists.
 */
package com.allatro.startpoint.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/**
 * Fragment基类: 子类在initView中返回布局, 在initData中填充数据
 */
public abstract class BaseFragment extends Fragment {

	public Activity mActivity;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mActivity = getActivity();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// The inflater and container are not used; the subclass builds its own root view.
		return initView();
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// 布局已经建好, 加载数据
		initData();
	}

	/** 初始化布局 */
	public abstract View initView();

	/** 初始化数据 */
	public abstract void initData();
}
