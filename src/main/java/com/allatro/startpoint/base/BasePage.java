/*
 * Base for view-backed pages. Each constructor stores the host activity and any video and user ids
 * before calling the subclass's initView, so initView can already read them, and keeps the result
 * as mRootView. initData and onRefreshData are empty hooks that subclasses may override.
 */
package com.allatro.startpoint.base;

import android.app.Activity;
import android.view.View;

public abstract class BasePage{

	public Activity mActivity;
	public View mRootView;// 当前页面的布局对象
	public String videoId;
    public String userId;
    public BasePage(Activity activity)
    {
        mActivity=activity;
        mRootView=initView();
    }
    public BasePage(Activity activity,String video_id)
    {
        videoId = video_id;
        mActivity=activity;
        mRootView=initView();
    }
    public BasePage(Activity activity,String video_id,String user_id)
    {
        videoId = video_id;
        userId = user_id;
        mActivity=activity;
        mRootView=initView();
    }

	public abstract View initView();

	public void initData() { // 初始化数据

	}

	public void onRefreshData(){

	}
	
}
