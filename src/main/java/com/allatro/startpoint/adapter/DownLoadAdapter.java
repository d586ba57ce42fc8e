/*
 * Lists download records with a thumbnail and a name, read straight from a list owned by the
 * caller. A thumbnail is loaded through xUtils BitmapUtils when the record has an image URL;
 * otherwise a fixed drawable is shown. Rows are reused through a ViewHolder kept in the view's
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
import com.allatro.startpoint.mode.DownLoadMode;
import com.lidroid.xutils.BitmapUtils;

import java.util.List;

public class DownLoadAdapter extends BaseAdapter {

	/**
	 * This is the caller's list, not a copy; null or empty gives zero rows.
	 */
	private List<DownLoadMode.DownLoadList> downLoadList;
	private Context context;
	private BitmapUtils bitmapUtils;

	public DownLoadAdapter(Context context, List<DownLoadMode.DownLoadList> downLoadList) {
		super();
		this.context = context;
		this.downLoadList = downLoadList;
		// One BitmapUtils, built from the context, loads the images for every row of this adapter.
		bitmapUtils = new BitmapUtils(context);
	}

	@Override
	public int getCount() {
		return downLoadList != null && downLoadList.size() != 0? downLoadList.size():0;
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
		// New rows are inflated once; recycled rows get their views back from the tag.
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = View.inflate(context, R.layout.download_item, null);
			holder.iv_downloadimg = (ImageView) convertView.findViewById(R.id.iv_downloadimg);
			holder.tv_downloadname = (TextView) convertView.findViewById(R.id.tv_downloadname);
			convertView.setTag(holder);
		}else {
			holder = (ViewHolder) convertView.getTag();
		}

		// A null or empty URL uses the fallback image. Setting it every time stops a recycled row
		// from showing the previous record's picture.
		if (!TextUtils.isEmpty(downLoadList.get(position).video_img_url)) {
			bitmapUtils.display(holder.iv_downloadimg, downLoadList.get(position).video_img_url);
		}else {
			holder.iv_downloadimg.setImageResource(R.drawable.video_1);
		}
		holder.tv_downloadname.setText(downLoadList.get(position).video_name);

		return convertView;
	}

	public class ViewHolder{
		public ImageView iv_downloadimg;
		public TextView tv_downloadname;
	}
}
