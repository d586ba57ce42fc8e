/*
 * Shows one week number per row from a list supplied by the caller and kept without copying. Rows
 * are reused through a ViewHolder kept in the tag.
 */
package com.allatro.startpoint.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.allatro.startpoint.R;
import com.allatro.startpoint.mode.HomePageMode;

import java.util.List;

public class SelectWeekAdapter extends BaseAdapter {

	/**
	 * Shared with the caller; null or empty gives zero rows.
	 */
	private List<HomePageMode.WeekNumData> weekNumData;
	private Context context;

	public SelectWeekAdapter(Context context, List<HomePageMode.WeekNumData> weekNumData) {
		super();
		this.context = context;
		this.weekNumData = weekNumData;
	}

	@Override
	public int getCount() {
		return weekNumData != null && weekNumData.size() != 0? weekNumData.size():0;
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup arg2) {
		ViewHolder holder;
		// The text view is looked up only when a row is first inflated.
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = View.inflate(context, R.layout.selectweek_item, null);
			holder.tv_selectweek = (TextView) convertView.findViewById(R.id.tv_selectweek);
			convertView.setTag(holder);
		}else {
			holder = (ViewHolder) convertView.getTag();
		}

		// week_num is a String, so it is shown as text and not used as a resource id.
		holder.tv_selectweek.setText(weekNumData.get(position).week_num);

		return convertView;
	}

	public class ViewHolder{
		public TextView tv_selectweek;
	}
}
