/*
 * Turns each BasePage into one ViewPager page. A page's mRootView is attached when the pager asks
 * for its position and detached when the page is dropped. The view itself serves as the page key.
 */
package com.allatro.startpoint.adapter;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import com.allatro.startpoint.base.BasePage;

import java.util.ArrayList;

/**
 * 播放页下方"视频/产品"两页的适配器，每页显示其 mRootView
 */
public class VideoProductSelectAdapter extends PagerAdapter {

	private ArrayList<BasePage> mPagers;

	public VideoProductSelectAdapter(ArrayList<BasePage> mPagers) {
		this.mPagers = mPagers;
	}

	@Override
	public int getCount() {
		// The page count is the size of the list given to the constructor.
		return mPagers.size();
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		// The key returned by instantiateItem is the view itself, so a plain identity check is
		// enough.
		return view == object;
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		View view = mPagers.get(position).mRootView;// 获取当前页面对象的布局
		// A view can have only one parent. destroyItem removes it, so the same root view can be
		// added again when its page returns.
		container.addView(view);
		return view;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		container.removeView((View) object);
	}
}
