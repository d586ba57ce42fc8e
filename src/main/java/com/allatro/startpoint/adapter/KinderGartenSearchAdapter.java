/*
 * Shows one kindergarten name per row from a list supplied by the caller. The adapter keeps that
 * list, not a copy, so the caller must call notifyDataSetChanged after changing it. Rows are
 * reused through a ViewHolder stored in the view's tag.
 */
package com.allatro.startpoint.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.allatro.startpoint.R;
import com.allatro.startpoint.mode.KinderGartenDataRegMode;

import java.util.ArrayList;

public class KinderGartenSearchAdapter extends BaseAdapter {

	/**
	 * Shared with the caller; null or empty gives zero rows.
	 */
	private ArrayList<KinderGartenDataRegMode.KinderGartenData> kindergartenData;
	private Context context;

	public KinderGartenSearchAdapter(Context context, ArrayList<KinderGartenDataRegMode.KinderGartenData> kindergartenData) {
		super();
		this.context = context;
		this.kindergartenData = kindergartenData;
	}

	@Override
	public int getCount() {
		return kindergartenData != null && kindergartenData.size() != 0? kindergartenData.size():0;
	}

	@Override
	public Object getItem(int position) {
		// getItem returns null and getItemId returns 0 for every row, so callers read from their
		// own list.
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup arg2) {
		ViewHolder holder;
		// The view lookup happens once per inflated row; after that the holder is reused.
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = View.inflate(context, R.layout.kindergartensearch_item, null);
			holder.tv_kindergartensearch = (TextView) convertView.findViewById(R.id.tv_kindergartensearch);
			convertView.setTag(holder);
		}else {
			holder = (ViewHolder) convertView.getTag();
		}

		holder.tv_kindergartensearch.setText(kindergartenData.get(position).kindergarten_name);

		return convertView;
	}

	public class ViewHolder{
		public TextView tv_kindergartensearch;
	}
}
