/*
 * Fills a list with one row per material purchase record, showing the order number, the purchase
 * date, the category of the first detail entry and the amount. getView inflates the buyrecord
 * layout only when no recycled row is passed in, and caches its four text views in a ViewHolder
 * kept as the view tag. It then rebinds every field from the record at that position. The adapter
 * keeps the caller's list reference, so changes to that list appear after notifyDataSetChanged.
 */
package com.allatro.startpoint.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.allatro.startpoint.R;
import com.allatro.startpoint.mode.ProductVideoMode;
import com.lidroid.xutils.BitmapUtils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

public class BuyRecordAdapter extends BaseAdapter {

	public List<ProductVideoMode.MaterialPurchaseData> materialPurchaseData;
	/**
	 * Scratch reference to the detail list of the row being bound, overwritten on each getView
	 * call.
	 */
	private List<ProductVideoMode.MaterialPurchaseData.purchase_detail_list> purchase_detail_list;
	private Context context;
	private BitmapUtils utils;
	
	public BuyRecordAdapter(Context context, List<ProductVideoMode.MaterialPurchaseData> materialPurchaseData) {
		super();
		this.context = context;
		this.materialPurchaseData = materialPurchaseData;
		utils = new BitmapUtils(context);
	}

	@Override
	public int getCount() {
		// A null list counts as zero rows, so the list view draws nothing instead of failing.
		return materialPurchaseData != null && materialPurchaseData.size() != 0? materialPurchaseData.size():0;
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
	public View getView(final int position, View convertView, ViewGroup arg2) {
		ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = View.inflate(context, R.layout.buyrecord, null);
			holder.tv_ordernum = (TextView) convertView.findViewById(R.id.tv_ordernum);
			holder.tv_buytime = (TextView) convertView.findViewById(R.id.tv_buytime);
			holder.tv_style = (TextView) convertView.findViewById(R.id.tv_style);
			holder.tv_buyprice = (TextView) convertView.findViewById(R.id.tv_buyprice);
			
			convertView.setTag(holder);
		}else {
			holder = (ViewHolder) convertView.getTag();
		}
		
		holder.tv_ordernum.setText(materialPurchaseData.get(position).order_id);
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy年MM月dd日");
		// purchase_time holds epoch milliseconds as text, and any non-empty value must parse as a
		// long. An empty value clears the date so a recycled row does not keep an earlier record's
		// date.
		if (!materialPurchaseData.get(position).purchase_time.equals("")) {
			String sd = sdf.format(new Date(Long.parseLong(materialPurchaseData.get(position).purchase_time) ));
			holder.tv_buytime.setText(sd);
		}else {
			holder.tv_buytime.setText("");
		}
		
		purchase_detail_list = materialPurchaseData.get(position).purchase_detail_list;
		// Only the first detail entry's category is shown, so each record must carry at least one
		// detail entry.
		holder.tv_style.setText(purchase_detail_list.get(0).category);
		
		// The amount text is shown as received, prefixed with the yuan sign.
		holder.tv_buyprice.setText("¥"+materialPurchaseData.get(position).purchase_money);
		
		return convertView;
	}

	public class ViewHolder{
		public TextView tv_ordernum;
		public TextView tv_buytime;
		public TextView tv_style;
		public TextView tv_buyprice;
	}
	
}
