/*
 * Backs a paged list of kindergartens. setList replaces the rows with the first page, addList
 * appends later pages, and each call redraws the list. Each row shows the kindergarten's name and
 * its leader's name, and recycled rows are reused through a ViewHolder kept in the tag.
 */
package com.allatro.startpoint.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.allatro.startpoint.R;
import com.allatro.startpoint.mode.KinderGartenDataMode;

import java.util.ArrayList;
import java.util.List;

public class FarmManagermentAdapter extends BaseAdapter {

	/**
	 * The adapter owns this list and it is never null. getList returns the same object, so outside
	 * edits need a manual notifyDataSetChanged.
	 */
	private List<KinderGartenDataMode.GartenData> gartenData = new ArrayList<KinderGartenDataMode.GartenData>();
	private Context context;

	public FarmManagermentAdapter(Context context) {
		super();
		this.context = context;
	}

	/** 第一页：替换列表 */
	public void setList(List<KinderGartenDataMode.GartenData> list) {
		// The items are copied into the adapter's own list, so the caller's list can change later
		// without affecting the rows.
		gartenData.clear();
		gartenData.addAll(list);
		notifyDataSetChanged();
	}

	/** 后续页：追加到列表 */
	public void addList(List<KinderGartenDataMode.GartenData> list) {
		// Appending keeps the earlier pages; calling it before setList simply adds to an empty
		// list.
		gartenData.addAll(list);
		notifyDataSetChanged();
	}

	public List<KinderGartenDataMode.GartenData> getList() {
		return gartenData;
	}

	@Override
	public int getCount() {
		return gartenData != null && gartenData.size() != 0? gartenData.size():0;
	}

	@Override
	public Object getItem(int position) {
		// getItem returns null for every row, so read data through getList().
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup arg2) {
		ViewHolder holder;
		// Row views are looked up only when the row is first inflated.
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = View.inflate(context, R.layout.farmmanagerment_item, null);
			holder.tv_farmname = (TextView) convertView.findViewById(R.id.tv_farmname);
			holder.tv_farmleader = (TextView) convertView.findViewById(R.id.tv_farmleader);
			convertView.setTag(holder);
		}else {
			holder = (ViewHolder) convertView.getTag();
		}

		holder.tv_farmname.setText(gartenData.get(position).kindergarten_name);
		holder.tv_farmleader.setText(gartenData.get(position).gartenleader_name);

		return convertView;
	}

	public class ViewHolder{
		public TextView tv_farmname;
		public TextView tv_farmleader;
	}
}
