/*
 * Lists home page videos, each with a thumbnail, a name and a description, read straight from a
 * list owned by the caller. Thumbnails load through xUtils BitmapUtils when a URL is present;
 * otherwise a fixed drawable is shown. Recycled rows are reused through a ViewHolder kept in the
 * tag.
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
import com.allatro.startpoint.mode.HomePageMode;
import com.lidroid.xutils.BitmapUtils;

import java.util.List;

public class HomePageAdapter extends BaseAdapter {

	/**
	 * This is the caller's list, not a copy; the caller must notify the adapter after changing it.
	 */
	private List<HomePageMode.VideoData> videoData;
	private Context context;
	private BitmapUtils bitmapUtils;

	public HomePageAdapter(Context context, List<HomePageMode.VideoData> videoData) {
		super();
		this.context = context;
		this.videoData = videoData;
		// A single image loader is shared by all rows.
		bitmapUtils = new BitmapUtils(context);
	}

	@Override
	public int getCount() {
		return videoData != null && videoData.size() != 0? videoData.size():0;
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
		// Only new rows are inflated; recycled rows reuse their cached views.
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = View.inflate(context, R.layout.homepage_item, null);
			holder.iv_homeimg = (ImageView) convertView.findViewById(R.id.iv_homeimg);
			holder.tv_homename = (TextView) convertView.findViewById(R.id.tv_homename);
			holder.tv_homedetail = (TextView) convertView.findViewById(R.id.tv_homedetail);
			convertView.setTag(holder);
		}else {
			holder = (ViewHolder) convertView.getTag();
		}

		// An empty or null URL sets the default image explicitly, so a reused row never keeps an
		// old thumbnail.
		if (!TextUtils.isEmpty(videoData.get(position).video_img_url)) {
			bitmapUtils.display(holder.iv_homeimg, videoData.get(position).video_img_url);
		}else {
			holder.iv_homeimg.setImageResource(R.drawable.video_1);
		}
		holder.tv_homename.setText(videoData.get(position).video_name);
		// The description is set on every bind, so a reused row shows the current video's text.
		holder.tv_homedetail.setText(videoData.get(position).video_detail);

		return convertView;
	}

	public class ViewHolder{
		public ImageView iv_homeimg;
		public TextView tv_homename;
		public TextView tv_homedetail;
	}
}
