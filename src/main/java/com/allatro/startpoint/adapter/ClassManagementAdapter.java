/*
 * Backs a paged list of classes. setList replaces the rows with the first page, addList appends
 * later pages, and each call tells the list view to redraw. getView shows the class name, type and
 * teacher in each row. It reuses recycled rows through a ViewHolder stored in the view's tag.
 */
package com.allatro.startpoint.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.allatro.startpoint.R;
import com.allatro.startpoint.mode.ClassDataMode;

import java.util.ArrayList;
import java.util.List;

public class ClassManagementAdapter extends BaseAdapter {

	/**
	 * The adapter owns this list and it is never null. getList returns the same object, so a
	 * caller that edits it must call notifyDataSetChanged itself.
	 */
	private List<ClassDataMode.ClassesData> classesData = new ArrayList<ClassDataMode.ClassesData>();
	private Context context;

	public ClassManagementAdapter(Context context) {
		super();
		this.context = context;
	}

	/** 第一页：替换列表 */
	public void setList(List<ClassDataMode.ClassesData> list) {
		// Clearing and then copying means later changes to the caller's list do not reach the
		// adapter.
		classesData.clear();
		classesData.addAll(list);
		notifyDataSetChanged();
	}

	/** 后续页：追加到列表 */
	public void addList(List<ClassDataMode.ClassesData> list) {
		classesData.addAll(list);
		notifyDataSetChanged();
	}

	public List<ClassDataMode.ClassesData> getList() {
		return classesData;
	}

	@Override
	public int getCount() {
		// Gives 0 for an empty list, so the view shows no rows.
		return classesData != null && classesData.size() != 0? classesData.size():0;
	}

	@Override
	public Object getItem(int position) {
		// getItem returns null and getItemId returns 0 for every row, so callers should read row
		// data through getList().
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup arg2) {
		ViewHolder holder;
		// Only new rows are inflated and looked up. Recycled rows take their views from the holder
		// in the tag.
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = View.inflate(context, R.layout.classmanagement_item, null);
			holder.tv_classname = (TextView) convertView.findViewById(R.id.tv_classname);
			holder.tv_classtype = (TextView) convertView.findViewById(R.id.tv_classtype);
			holder.tv_classteacher = (TextView) convertView.findViewById(R.id.tv_classteacher);
			convertView.setTag(holder);
		}else {
			holder = (ViewHolder) convertView.getTag();
		}

		holder.tv_classname.setText(classesData.get(position).classes_name);
		holder.tv_classtype.setText(classesData.get(position).classes_type);
		holder.tv_classteacher.setText(classesData.get(position).classes_teacher);

		return convertView;
	}

	public class ViewHolder{
		public TextView tv_classname;
		public TextView tv_classtype;
		public TextView tv_classteacher;
	}
}
