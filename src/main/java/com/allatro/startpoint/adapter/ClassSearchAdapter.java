/*
 * Shows one class name per row, read straight from a list supplied by the caller. The adapter
 * keeps that list itself, not a copy, so the caller must call notifyDataSetChanged after changing
 * it.
 */
package com.allatro.startpoint.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.allatro.startpoint.R;
import com.allatro.startpoint.mode.ClassDataRegMode;

import java.util.ArrayList;

public class ClassSearchAdapter extends BaseAdapter {

	/**
	 * Shared with the caller; null gives zero rows.
	 */
	private ArrayList<ClassDataRegMode.ClassesData> classesData;
	private Context context;

	public ClassSearchAdapter(Context context, ArrayList<ClassDataRegMode.ClassesData> classesData) {
		super();
		this.context = context;
		this.classesData = classesData;
	}

	@Override
	public int getCount() {
		return classesData != null && classesData.size() != 0? classesData.size():0;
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
		// A recycled row keeps its holder in the tag, which saves a view lookup for each bind.
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = View.inflate(context, R.layout.classsearch_item, null);
			holder.tv_classsearch = (TextView) convertView.findViewById(R.id.tv_classsearch);
			convertView.setTag(holder);
		}else {
			holder = (ViewHolder) convertView.getTag();
		}

		// The position must be below the list size, which getCount ensures as long as the list is
		// not changed without notifying.
		holder.tv_classsearch.setText(classesData.get(position).classes_name);

		return convertView;
	}

	public class ViewHolder{
		public TextView tv_classsearch;
	}
}
