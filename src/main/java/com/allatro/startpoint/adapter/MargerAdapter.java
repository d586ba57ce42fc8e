/*
 * Lists parent entries, each row showing an avatar image and a nickname. Rows are inflated from
 * marger_item once and then reused through a ViewHolder stored in the view tag. Each bind either
 * loads the avatar URL through xUtils BitmapUtils or falls back to the app icon. A null list
 * yields zero rows.
 */
package com.allatro.startpoint.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.allatro.startpoint.R;
import com.allatro.startpoint.mode.MargerMode;
import com.lidroid.xutils.BitmapUtils;

import java.util.List;

public class MargerAdapter extends BaseAdapter {

	private List<MargerMode.ParentsData> parentsData;
	private Context context;
	private BitmapUtils bitmapUtils;
	
	
	public MargerAdapter(Context context, List<MargerMode.ParentsData> parentsData) {
		super();
		this.context = context;
		this.parentsData = parentsData;
		// One BitmapUtils per adapter loads the avatar images asynchronously into the row image
		// views.
		bitmapUtils = new BitmapUtils(context);
	}

	@Override
	public int getCount() {
		return parentsData != null && parentsData.size() != 0? parentsData.size():0;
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
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = View.inflate(context, R.layout.marger_item, null);
			holder.marger_icon = (ImageView) convertView.findViewById(R.id.marger_icon);
			holder.tv_margercontent = (TextView) convertView.findViewById(R.id.tv_margercontent);
			convertView.setTag(holder);
		}else {
			holder = (ViewHolder) convertView.getTag();
		}
		
		// The fallback branch also resets recycled rows, so an earlier entry's avatar does not
		// stay visible when this entry has no image.
		if (parentsData.get(position).head_img != null && !TextUtils.isEmpty(parentsData.get(position).head_img)) {
			bitmapUtils.display(holder.marger_icon,parentsData.get(position).head_img);
		}else {
			holder.marger_icon.setImageResource(R.drawable.icon);
		}
		// The nickname is set on every bind, which overwrites whatever text a recycled row held.
		holder.tv_margercontent.setText(parentsData.get(position).nick_name);
		
		return convertView;
	}

	public class ViewHolder{
		public ImageView marger_icon;
		public TextView tv_margercontent;
	}
}
