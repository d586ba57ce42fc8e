/*
 * Fragment for the Chinese-characters page: it inflates its layout, binds the search click with
 * xUtils and, on each resume, stores its category in preferences.
 */
package com.allatro.startpoint.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.allatro.startpoint.R;
import com.allatro.startpoint.utils.MyToast;
import com.allatro.startpoint.utils.PrefUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.event.OnClick;

public class rb_PalaceofChineseCharacters extends Fragment {

	private Activity mContext=null;
	private View view;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		mContext = getActivity();
 		view = inflater.inflate(R.layout.palaceofchinesecharapage, container,false);
		ViewUtils.inject(this, view);
		InitNetData();
		InitData();
		return view;
	}

	/**
	 * Left empty; onCreateView calls it before InitData.
	 */
	private void InitNetData() {
	}
	
	@Override
	public void onResume() {
		super.onResume();
		PrefUtils.putString(mContext, " category", "汉字宫");
	}

	private void InitData() {
	}

	@OnClick({ R.id.iv_search})
	public void onSearch(View v) {
		// The search icon here only shows a short toast and opens no search screen.
		MyToast.show(mContext, "搜索");
	}
}
