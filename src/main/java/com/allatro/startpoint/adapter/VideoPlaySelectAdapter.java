/*
 * Lists videos to choose from on the play screen, each with a thumbnail and a name, read from a
 * list owned by the caller. Thumbnails load through xUtils BitmapUtils when a URL exists;
 * otherwise a fixed drawable is shown. Rows are recycled through a ViewHolder stored in the tag.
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
import com.allatro.startpoint.mode.PlayVideoDataMode;
import com.lidroid.xutils.BitmapUtils;

import java.util.List;

public class VideoPlaySelectAdapter extends BaseAdapter {

	/**
	 * This is the caller's list, not a copy; the caller must notify the adapter after changing it.
	 */
	private List<PlayVideoDataMode.Videos> videos;
	private Context context;
	private BitmapUtils bitmapUtils;

	public VideoPlaySelectAdapter(Context context, List<PlayVideoDataMode.Videos> videos) {
		super();
		this.context = context;
		this.videos = videos;
		// One image loader is shared by all rows of this adapter.
		bitmapUtils = new BitmapUtils(context);
	}

	@Override
	public int getCount() {
		return videos != null && videos.size() != 0? videos.size():0;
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
		// Inflation and the view lookups happen only for new rows.
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = View.inflate(context, R.layout.videoplayselect_item, null);
			holder.iv_videoplayselectimg = (ImageView) convertView.findViewById(R.id.iv_videoplayselectimg);
			holder.tv_videoplayselectname = (TextView) convertView.findViewById(R.id.tv_videoplayselectname);
			convertView.setTag(holder);
		}else {
			holder = (ViewHolder) convertView.getTag();
		}

		// A missing URL sets the default drawable explicitly, so a recycled row does not keep the
		// earlier video's picture.
		if (!TextUtils.isEmpty(videos.get(position).video_img_url)) {
			bitmapUtils.display(holder.iv_videoplayselectimg, videos.get(position).video_img_url);
		}else {
			holder.iv_videoplayselectimg.setImageResource(R.drawable.video_1);
		}
		holder.tv_videoplayselectname.setText(videos.get(position).video_name);

		return convertView;
	}

	public class ViewHolder{
		public ImageView iv_videoplayselectimg;
		public TextView tv_videoplayselectname;
	}
}
