/*
 * Lists purchased videos, each with a thumbnail, a name and a purchase date, read straight from a
 * list owned by the caller. Thumbnails load through xUtils BitmapUtils when a URL is present;
 * otherwise a fixed drawable is shown. purchase_time is turned into a date in the form
 * yyyy年MM月dd日. Rows are reused through a ViewHolder kept in the tag.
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
import com.allatro.startpoint.mode.WeekVideoMode;
import com.lidroid.xutils.BitmapUtils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

public class WeekVideoAdapter extends BaseAdapter {

	/**
	 * This is the caller's list, not a copy; null or empty gives zero rows.
	 */
	private List<WeekVideoMode.VideoPurchaseData> videoPurchaseData;
	private Context context;
	private BitmapUtils bitmapUtils;

	public WeekVideoAdapter(Context context, List<WeekVideoMode.VideoPurchaseData> videoPurchaseData) {
		super();
		this.context = context;
		this.videoPurchaseData = videoPurchaseData;
		bitmapUtils = new BitmapUtils(context);
	}

	@Override
	public int getCount() {
		return videoPurchaseData != null && videoPurchaseData.size() != 0? videoPurchaseData.size():0;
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
			convertView = View.inflate(context, R.layout.weekvideo_item, null);
			holder.iv_weekvideoimg = (ImageView) convertView.findViewById(R.id.iv_weekvideoimg);
			holder.tv_weekvideoname = (TextView) convertView.findViewById(R.id.tv_weekvideoname);
			holder.tv_weekvideotime = (TextView) convertView.findViewById(R.id.tv_weekvideotime);
			convertView.setTag(holder);
		}else {
			holder = (ViewHolder) convertView.getTag();
		}

		// A missing URL sets the default image so a reused row drops the old picture.
		if (!TextUtils.isEmpty(videoPurchaseData.get(position).video_img_url)) {
			bitmapUtils.display(holder.iv_weekvideoimg, videoPurchaseData.get(position).video_img_url);
		}else {
			holder.iv_weekvideoimg.setImageResource(R.drawable.video_1);
		}
		// A new date formatter is built for each row that is bound.
		holder.tv_weekvideoname.setText(videoPurchaseData.get(position).video_name);
		// 购买时间为毫秒数
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy年MM月dd日");
		// An empty time clears the text, so a reused row does not show the previous purchase date.
		if (!TextUtils.isEmpty(videoPurchaseData.get(position).purchase_time)) {
			// The value must be a decimal count of milliseconds; Long.parseLong throws on anything
			// else. The date uses the device's time zone, so "0" shows as 1970年01月01日 in UTC.
			String sd = sdf.format(new Date(Long.parseLong(videoPurchaseData.get(position).purchase_time)));
			holder.tv_weekvideotime.setText(sd);
		}else {
			holder.tv_weekvideotime.setText("");
		}

		return convertView;
	}

	public class ViewHolder{
		public ImageView iv_weekvideoimg;
		public TextView tv_weekvideoname;
		public TextView tv_weekvideotime;
	}
}
