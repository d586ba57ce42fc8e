/*
 * Gives subclasses a shared frame of a title bar above a content area: onCreateView inflates the
 * base layout, sets the title from setTitle(), puts the view from initContentView() into the
 * content frame, then calls registerListener() and initData().
 */
package com.allatro.startpoint.fragment.base;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.allatro.startpoint.R;
import com.lidroid.xutils.ViewUtils;

public abstract class SonBaseFragment extends Fragment implements
		View.OnClickListener {

	private View view_contentView;
	public FrameLayout fr_sub_base_content;
	public TextView tv_sub_base_title;

	private View view;
	public Activity mContext = null;

	public abstract String setTitle();

	public abstract View initContentView();

	public abstract void initData();

	public abstract void registerListener();

	public abstract void OnViewClick(View v);

	@Override
	public void onClick(View v) {
		// Lets a subclass pass this fragment as the listener for any of its views and handle every
		// click in one method.
		OnViewClick(v);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		/** 返回当前Fragment的宿主Activity **/
		mContext = getActivity();
		view = inflater.inflate(R.layout.basefragment, container, false);
		ViewUtils.inject(mContext, view);
		tv_sub_base_title = (TextView) view
				.findViewById(R.id.tv_sub_base_title);
		fr_sub_base_content = (FrameLayout) view
				.findViewById(R.id.fr_sub_base_content);
		// Appending "" turns a null title into the text "null" instead of passing null.
		tv_sub_base_title.setText(setTitle() + "");
		view_contentView = initContentView();
		/*** Injects the Activity so that you can inject within its fields ***/
		ViewUtils.inject(mContext, view_contentView);
		fr_sub_base_content.removeAllViews();
		fr_sub_base_content.addView(view_contentView);
		// Listeners are registered before data loading starts, and both run after the content view
		// is in the frame, so either may look up child views.
		registerListener();
		initData();
		return view;
	}
}
