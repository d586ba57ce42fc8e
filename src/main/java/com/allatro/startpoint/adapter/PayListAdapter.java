/*
 * Shows one row per cart entry with its material name, a line total and the count followed by a
 * unit character. The line total is unit price times count, formatted to two decimals with a yuan
 * sign. It is computed in getView from the entry's string fields each time a row is bound.
 */
package com.allatro.startpoint.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.allatro.startpoint.R;
import com.allatro.startpoint.mode.CartMode;
import com.lidroid.xutils.BitmapUtils;

import java.text.DecimalFormat;
import java.util.List;

public class PayListAdapter extends BaseAdapter {
	private List<CartMode> mMaintainList;
	private Context context;
	private BitmapUtils utils;
	/**
	 * Scratch values shared across rows; getView resets price and count before parsing, otherwise
	 * an entry with a missing value would carry the previous row's number.
	 */
	double price = 0;
	int count = 0;
	double totalPrice = 0.0;
	/**
	 * The pattern "#.00" keeps two decimals and drops a leading zero, so 0.5 prints as ".50".
	 */
	DecimalFormat df;

	public PayListAdapter(Context context, List<CartMode> mMaintainList) {
		this.context = context;
		this.mMaintainList = mMaintainList;
		utils = new BitmapUtils(context);
		df = new DecimalFormat("#.00");
	}

	@Override
	public int getCount() {
		return (mMaintainList != null && mMaintainList.size() != 0) ? mMaintainList
				.size() : 0;
	}

	@Override
	public Object getItem(int p) {
		return null;
	}

	@Override
	public long getItemId(int p) {
		return 0;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = View.inflate(context, R.layout.booklist_activity,
					null);
			holder.tv_bookcontent = (TextView) convertView
					.findViewById(R.id.tv_bookcontent);
			holder.tv_bookprice = (TextView) convertView
					.findViewById(R.id.tv_bookprice);
			holder.tv_productnum = (TextView) convertView
					.findViewById(R.id.tv_productnum);

			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		holder.tv_bookcontent.setText(mMaintainList.get(position).material_name
				+ "");
		price = 0;
		count = 0;

		// A null or empty string leaves the value at 0, which makes the total 0.
		if (mMaintainList.get(position).material_month_price != null
				&& !TextUtils
						.isEmpty(mMaintainList.get(position).material_month_price)) {
			price = Double.parseDouble(mMaintainList.get(position).material_month_price);
		}
		if (mMaintainList.get(position).count != null
				&& !TextUtils.isEmpty(mMaintainList.get(position).count)) {
			count = Integer.parseInt(mMaintainList.get(position).count);
		}

		// Example: material_month_price "12.5" and count "3" give 37.5, shown as "¥37.50".
		totalPrice = price * count;
		holder.tv_bookprice.setText("¥" + df.format(totalPrice));
		holder.tv_productnum
				.setText(mMaintainList.get(position).count + "份");

		return convertView;
	}

	public class ViewHolder {
		public TextView tv_bookcontent;
		public TextView tv_bookprice;
		public TextView tv_productnum;
	}
}
