/*
 * Loads the materials for one video id over HTTP and shows the first material's image, name and
 * detail, or a no-data frame when the server returns none. The buy button opens the login screen
 * when no user id is stored, and the pay-detail screen otherwise. A separate path turns price JSON
 * into a grid of month options inside a popup. Checking options adds each month price to a running
 * total and records the option in a map keyed by grid position. Confirming passes that map to the
 * pay screen. ShowProductData must run before showPayPopup, because it fills the list the popup
 * reads.
 */
package com.allatro.startpoint.page;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.allatro.startpoint.R;
import com.allatro.startpoint.activity.LoginActivity;
import com.allatro.startpoint.activity.PayActivity;
import com.allatro.startpoint.activity.PayDetial_Activity;
import com.allatro.startpoint.apinet.RequestNetUtils;
import com.allatro.startpoint.base.BasePage;
import com.allatro.startpoint.mode.ProductPriceMode;
import com.allatro.startpoint.mode.SerializableMap;
import com.allatro.startpoint.mode.VideoProductMode;
import com.allatro.startpoint.utils.AppInfoUtil;
import com.allatro.startpoint.utils.MyToast;
import com.allatro.startpoint.utils.PrefUtils;
import com.google.gson.Gson;
import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.view.annotation.ViewInject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class ProductPage extends BasePage implements View.OnClickListener {
	@ViewInject(R.id.fl_nodata)
	public FrameLayout fl_nodata;
	@ViewInject(R.id.rl_productcontent)
	public RelativeLayout rl_productcontent;
	@ViewInject(R.id.product_icon)
	public ImageView product_icon;
	@ViewInject(R.id.tv_product)
	public TextView tv_product;
	@ViewInject(R.id.tv_productcontent)
	public TextView tv_productcontent;
	private View View_Video;
	private String category;
	public List<VideoProductMode.Materials> materialData;
	private VideoProductMode videoProduce;

	/**
	 * Stored user id, read once in initData with a default of ""; a login after that does not
	 * change it until initData runs again.
	 */
	private String tk;
	@ViewInject(R.id.tv_buy)
	public TextView tv_buy;
	/**
	 * Configured in initView and used by GetData, so initView must run before any response
	 * arrives.
	 */
	private BitmapUtils bitmapUtils;
	
	//调出popwindow；
	private PopupWindow window;
	private View view_pop;
	private ProductPriceMode productPriceMode;
	/**
	 * Filled only by ShowProductData; showPayPopup calls size() on it, so it must be set before
	 * the popup is built.
	 */
	private List<ProductPriceMode.Material_prices> material_price;
	private RelativeLayout rl_gridview;
	private GridView gr_booklist;
	private ImageView iv_close;
	private GridviewContent_Adapter gridviewContent_Adapter;
	private ImageView payproduct_icon;
	private TextView tv_payprice;
	private TextView tv_sure;
	
	/**
	 * Selected price entries keyed by grid position; recreated empty each time the popup is built,
	 * so earlier selections are dropped.
	 */
	private Map<Integer, ProductPriceMode.Material_prices> MapContent;
	/**
	 * videoId is kept by BasePage and later sent as the video_id query parameter.
	 */
	public ProductPage(Activity activity, String videoId) {
		super(activity, videoId);
	}

	@Override
	public View initView() {
		View_Video = View.inflate(mActivity, R.layout.product_activity, null);
		ViewUtils.inject(this, View_Video);
		bitmapUtils = new BitmapUtils(mActivity);
		bitmapUtils.configDefaultLoadingImage(R.drawable.video_1);
		bitmapUtils.configDefaultLoadFailedImage(R.drawable.video_1);
		// 设置图片的质量
		bitmapUtils.configDefaultBitmapConfig(Bitmap.Config.RGB_565);
		return View_Video;
	}

	@Override
	public void initData() {
		category = PrefUtils.getString(mActivity, "category", null);
		tk = PrefUtils.getString(mActivity, "userid", "");
		getDataFromNet();
		tv_buy.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// An empty id, including the "" default, is treated as not logged in.
				if (TextUtils.isEmpty(tk)) {
					Intent intent = new Intent();
					intent.setClass(mActivity, LoginActivity.class);
					mActivity.startActivity(intent);
				} else {
					Intent intent = new Intent();
					intent.setClass(mActivity, PayDetial_Activity.class);
					mActivity.startActivity(intent);
				}
			}
		});

	}

	private void getDataFromNet() {
		// The dialog opened here is closed either in ShowData or in onFailure.
		AppInfoUtil.showProgress(mActivity, "", "正在加载数据请稍等..", false, true);
		RequestNetUtils dataUtils = RequestNetUtils.getInstance();
		RequestParams params = new RequestParams();
		params.addQueryStringParameter("video_id", videoId);
		dataUtils.getNetData(
				"http://203.0.113.1:8080/Nsp/materialManager!getMaterialData.action",
				params, new RequestNetUtils.RequestNetDataCallBack() {
					@Override
					public void onSuccess(String result) {
						ShowData(result);
					}

					@Override
					public void onFailure(HttpException httpException,
							String describe) {
						AppInfoUtil.closeProgress();
					}
				});
	}

	/**
	 * new JSONObject checks the text first; malformed JSON throws JSONException, and the catch
	 * only prints the trace. Gson then maps the same string onto VideoProductMode.
	 */
	protected void ShowData(String json) {
		System.out.println("-=-=-==-=" + json);
		if (!TextUtils.isEmpty(json)) {
			// A new list on each response makes a refresh replace earlier data instead of
			// appending to it.
			materialData = new ArrayList<VideoProductMode.Materials>();
			try {
				JSONObject jsonobject = new JSONObject(json);
				Gson gson = new Gson();
				videoProduce = gson.fromJson(json, VideoProductMode.class);
				// A null or empty materialData hides the content area and shows the no-data frame
				// instead.
				if (videoProduce.materialData != null && videoProduce.materialData.size() != 0) {
					materialData.addAll(videoProduce.materialData);
					GetData();
				}else {
					rl_productcontent.setVisibility(View.GONE);
					fl_nodata.setVisibility(View.VISIBLE);
				}
				AppInfoUtil.closeProgress();
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Only element 0 is displayed; with three materials, the other two are kept in materialData
	 * but are not shown.
	 */
	private void GetData() {
		if (materialData.size()!=0 && materialData !=null) {
			bitmapUtils.display(product_icon, materialData.get(0).material_url);
			tv_product.setText(materialData.get(0).material_name);
			tv_productcontent.setText(materialData.get(0).material_detail);
		}
	}

	@Override
	public void onRefreshData() {
		super.onRefreshData();
		getDataFromNet();
	}

	/**
	 * The close handler dismisses the window and nulls it, so the next call builds a new
	 * PopupWindow around the freshly inflated view.
	 */
	private void showPayPopup() {
		// 设置PopupWindow
		view_pop = View.inflate(mActivity, R.layout.pay_popup, null);
		if (window == null) {
			window = new PopupWindow(view_pop, ViewGroup.LayoutParams.FILL_PARENT,
					ViewGroup.LayoutParams.FILL_PARENT);
		}
		MapContent = new HashMap<Integer, ProductPriceMode.Material_prices>();
		iv_close = (ImageView) view_pop.findViewById(R.id.iv_close);
		gr_booklist = (GridView) view_pop.findViewById(R.id.gr_booklist);
		payproduct_icon = (ImageView) view_pop.findViewById(R.id.payproduct_icon);
		tv_payprice = (TextView) view_pop.findViewById(R.id.tv_payprice);
		tv_sure = (TextView) view_pop.findViewById(R.id.tv_sure);
		
		iv_close.setOnClickListener(this);
		tv_sure.setOnClickListener(this);
		
		// With an empty price list, no adapter is set and the grid stays empty.
		if (material_price.size() != 0) {
			gridviewContent_Adapter = new GridviewContent_Adapter(mActivity,material_price);
			gr_booklist.setAdapter(gridviewContent_Adapter);
		}
		window.showAtLocation(view_pop, Gravity.BOTTOM, 0, 0);
	}

	/**
	 * The list is reset before parsing, so an empty response leaves it empty and no popup opens.
	 */
	protected void ShowProductData(String json) {
		material_price = new ArrayList<ProductPriceMode.Material_prices>();
		if (!TextUtils.isEmpty(json)) {
			try {
				JSONObject jsonobject = new JSONObject(json);
				Gson gson = new Gson();
				productPriceMode = gson.fromJson(json, ProductPriceMode.class);
				material_price.addAll(productPriceMode.material_price);
				showPayPopup();
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Each cell is a CheckBox labelled from month and week_num, for example month 3 and week_num 4
	 * give "3月(4周)". The running total lives on the adapter, so a new popup starts at 0.
	 */
	class GridviewContent_Adapter extends BaseAdapter {
		private Context context;
		private List<ProductPriceMode.Material_prices> material_price;
		public GridviewContent_Adapter(Context context,
				List<ProductPriceMode.Material_prices> material_price) {
			this.context = context;
			this.material_price = material_price;
		}
		public class HolderView {
			private CheckBox cb_content;
		}

		@Override
		public int getCount() {
			if (material_price.size() != 0 && material_price != null) {
				return material_price.size();
			}
			return 0;
		}

		@Override
		public Object getItem(int arg0) {
			return null;
		}

		@Override
		public long getItemId(int arg0) {
			return 0;
		}

		/**
		 * ProductPrice holds the price of the last toggled cell; TotalPrice is the sum of the
		 * checked prices shown in tv_payprice.
		 */
		private double ProductPrice;
		private double TotalPrice;
		@Override
		public View getView(final int position, View convertView,
				ViewGroup arg2) {
			HolderView holderView = null;
			// A recycled view that carries a holder is reused; otherwise the cell is inflated and
			// tagged.
			if (convertView != null && convertView.getTag() != null) {
				holderView = (HolderView) convertView.getTag();
			} else {
				holderView = new HolderView();
				convertView = LayoutInflater.from(context).inflate(R.layout.gridview_booklist, null);
				holderView.cb_content = (CheckBox) convertView.findViewById(R.id.cb_content);
				convertView.setTag(holderView);
			}
			holderView.cb_content.setText(material_price.get(position).month
					+ "月" + "(" + material_price.get(position).week_num + "周"
					+ ")");
			// The listener is replaced on every bind, so it always refers to this position's
			// entry.
			holderView.cb_content.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
						@Override
						public void onCheckedChanged(CompoundButton arg0,
								boolean arg1) {
							if (arg1) {
								// A price that is not numeric throws NumberFormatException here.
								// Example: checking 30.0 and then 45.5 shows "¥75.5".
								ProductPrice = Double.parseDouble(material_price.get(position).material_month_price);
								TotalPrice = TotalPrice + ProductPrice;// 获取当前选中的cb的value进行累加各种价钱；
								tv_payprice.setText("¥" + TotalPrice);//展示支付的价钱算法
								MapContent.put(position, material_price.get(position));//添加到集合kayvalue
							} else {
								ProductPrice = Double
										.parseDouble(material_price.get(position).material_month_price);
								// Subtraction happens only when the total is at least the price,
								// so the total never goes below zero. Example: unchecking 30.0
								// from 75.5 leaves 45.5.
								if (TotalPrice >= ProductPrice) {
									TotalPrice = TotalPrice - ProductPrice;
								}
								MapContent.remove(position);
								tv_payprice.setText("¥" + TotalPrice);
							}
						}
					});
			return convertView;
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_close:
			// Nulling the window makes showPayPopup create a new one next time.
			if (window != null && window.isShowing()) {
				window.dismiss();
				window = null;
			}
			break;
		//商品对象的序列化；传递到支付界面
		case R.id.tv_sure:
			// At least one month must be selected. The map is wrapped in SerializableMap and sent
			// under the key "ListData".
			if (MapContent != null && MapContent.size() != 0) {
				Intent intent = new Intent(mActivity,PayActivity.class);
				SerializableMap MapList = new SerializableMap();
				MapList.setMap(MapContent);//添加；将map对象序列化
				Bundle bundle = new Bundle();
				bundle.putSerializable("ListData", MapList);
				intent.putExtras(bundle);
				mActivity.startActivity(intent);
			}else{
				MyToast.show(mActivity, "请选择每月产品");
			}
			break;
		default:
			break;
		}
	}

}
