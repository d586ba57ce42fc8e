/*
 * Lists browsed videos with a thumbnail and a name, read straight from a list owned by the caller.
 * Thumbnails load through xUtils BitmapUtils when the entry has an image URL; otherwise a fixed
 * drawable is shown. Rows are recycled through a ViewHolder kept in the tag.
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
import com.allatro.startpoint.mode.LiuLanMode;
import com.lidroid.xutils.BitmapUtils;

import java.util.List;

public class LookVideoAdapter extends BaseAdapter {

	/**
	 * This is the caller's list, not a copy; null or empty gives zero rows.
	 */
	private List<LiuLanMode.ScanList> scanList;
	private Context context;
	private BitmapUtils bitmapUtils;

	public LookVideoAdapter(Context context, List<LiuLanMode.ScanList> scanList) {
		super();
		this.context = context;
		this.scanList = scanList;
		// One loader per adapter serves the images for every row.
		bitmapUtils = new BitmapUtils(context);
	}

	@Override
	public int getCount() {
		return scanList != null && scanList.size() != 0? scanList.size():0;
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
		// New rows are inflated and cached; recycled rows skip the lookups.
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = View.inflate(context, R.layout.lookvideo_item, null);
			holder.iv_lookvideoimg = (ImageView) convertView.findViewById(R.id.iv_lookvideoimg);
			holder.tv_lookvideoname = (TextView) convertView.findViewById(R.id.tv_lookvideoname);
			convertView.setTag(holder);
		}else {
			holder = (ViewHolder) convertView.getTag();
		}

		// A missing URL falls back to the default image. It is set explicitly so a reused row
		// drops its earlier picture.
		if (!TextUtils.isEmpty(scanList.get(position).video_img_url)) {
			bitmapUtils.display(holder.iv_lookvideoimg, scanList.get(position).video_img_url);
		}else {
			holder.iv_lookvideoimg.setImageResource(R.drawable.video_1);
		}
		holder.tv_lookvideoname.setText(scanList.get(position).video_name);

		return convertView;
	}

	public class ViewHolder{
		public ImageView iv_lookvideoimg;
		public TextView tv_lookvideoname;
	}
}
