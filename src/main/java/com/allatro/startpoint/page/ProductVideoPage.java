/*
 * Shows the user's purchase records as a paged pull-to-refresh list. Each request sends the user
 * id, a page size of 10 and a row offset. A pull-down resets the offset to 0, and ShowData then
 * clears the list; a pull-up keeps the offset, and ShowData appends the next page. The offset
 * advances only when a page returns rows. One list instance is shared with the adapter, so later
 * pages only need notifyDataSetChanged.
 */
package com.allatro.startpoint.page;

import android.app.Activity;
import android.text.TextUtils;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ListView;

import com.allatro.startpoint.MainActivity;
import com.allatro.startpoint.PullToRefreshListView.PullToRefreshBase;
import com.allatro.startpoint.PullToRefreshListView.PullToRefreshListView;
import com.allatro.startpoint.R;
import com.allatro.startpoint.adapter.BuyRecordAdapter;
import com.allatro.startpoint.apinet.RequestNetUtils;
import com.allatro.startpoint.base.BasePage;
import com.allatro.startpoint.mode.ProductVideoMode;
import com.allatro.startpoint.utils.AppInfoUtil;
import com.allatro.startpoint.utils.CommonUtil;
import com.allatro.startpoint.utils.MyToast;
import com.google.gson.Gson;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.view.annotation.ViewInject;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class ProductVideoPage extends BasePage {
	@ViewInject(R.id.lv_download)
	public PullToRefreshListView lv_download;
	public ListView lv_downloadSon;
	private View view_listView;
	@ViewInject(R.id.fl_nodata)
	public FrameLayout fl_nodata;
	public List<ProductVideoMode.MaterialPurchaseData> materialPurchaseData;
	private ProductVideoMode ProudctVideo;
	public List<ProductVideoMode.MaterialPurchaseData.purchase_detail_list> purchase_detail_list;
	private BuyRecordAdapter buyAdater;

	public ProductVideoPage(Activity activity) {
		super(activity);

	}

	@Override
	public View initView() {
		view_listView = View.inflate(mActivity, R.layout.download_activity,
				null);
		ViewUtils.inject(this, view_listView);
		return view_listView;
	}

	/**
	 * Worked offsets: after two non-empty pages, lastrow is 20 and the next pull-up asks for rows
	 * from 20.
	 */
	private int pagerow = 10;
	private int lastrow = 0;

	// 先去网请求购买产品的记录
	@Override
	public void initData() {
		// Inner ListView that holds the adapter; the outer view only handles the pull gestures.
		lv_downloadSon = lv_download.getRefreshableView();
		lastrow = 0;
		NetWork();
		// 设置是否启用下拉刷新和上拉加载功能
		lv_download.setPullRefreshEnabled(true);
		lv_download.setPullLoadEnabled(true);
		lv_download.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
			@Override
			public void onPullDownToRefresh(
					PullToRefreshBase<ListView> refreshView) {
				// A reset to 0 makes ShowData clear the old rows before it adds the new page.
				lastrow = 0;
				NetWork();
			}

			@Override
			public void onPullUpToRefresh(
					PullToRefreshBase<ListView> refreshView) {
				NetWork();
			}
		});

	}

	/**
	 * Both refresh indicators are completed in each callback, whichever gesture started the
	 * request.
	 */
	private void NetWork() {
		AppInfoUtil.showProgress(mActivity, "", "正在加载数据请稍等..", false, true);
		RequestNetUtils dataUtils = RequestNetUtils.getInstance();
		RequestParams params = new RequestParams();
		params.addQueryStringParameter("userid", MainActivity.userId);
		params.addQueryStringParameter("pagerow", pagerow + "");
		params.addQueryStringParameter("lastrow", lastrow + "");

		dataUtils.getNetData("http://203.0.113.1:8080/Nsp/materialManager!getMaterialPurchaseDetail.action", params,
				new RequestNetUtils.RequestNetDataCallBack() {
					@Override
					public void onSuccess(String result) {
						lv_download.onPullDownRefreshComplete();
						lv_download.onPullUpRefreshComplete();
						lv_download.setLastUpdatedLabel(CommonUtil
								.getStringDate());
						ShowData(result);
					}

					@Override
					public void onFailure(HttpException httpException,
							String describe) {
						lv_download.onPullDownRefreshComplete();
						lv_download.onPullUpRefreshComplete();
						AppInfoUtil.closeProgress();
					}
				});

	}

	protected void ShowData(String json) {
		if (!TextUtils.isEmpty(json)) {
			// The first response creates the lists. A later response with lastrow 0 clears the
			// list; any other offset appends to it.
			if (materialPurchaseData == null) {
				materialPurchaseData = new ArrayList<ProductVideoMode.MaterialPurchaseData>();
				purchase_detail_list = new ArrayList<ProductVideoMode.MaterialPurchaseData.purchase_detail_list>();
			} else if(lastrow==0){
				materialPurchaseData.clear();
			}
			try {
				JSONObject jsonobject = new JSONObject(json);
				Gson gson = new Gson();
				ProudctVideo = gson.fromJson(json, ProductVideoMode.class);
				// An empty page shows a toast and leaves lastrow unchanged, so the next pull-up
				// asks for the same offset again.
				if (ProudctVideo.materialPurchaseData != null && ProudctVideo.materialPurchaseData.size() != 0) {
					materialPurchaseData.addAll(ProudctVideo.materialPurchaseData);
					lastrow = lastrow + pagerow;
				} else {
					MyToast.show(mActivity, "没有更多数据了");
				}
				if(materialPurchaseData != null && materialPurchaseData.size()!=0){
					fl_nodata.setVisibility(View.GONE);
					// 展示已经购买的视频商品
					lv_download.setVisibility(View.VISIBLE);
					// The adapter is created once around materialData, so later changes only need
					// a notify, as long as the same list instance is kept.
					if (lv_downloadSon.getAdapter() == null) {
						buyAdater = new BuyRecordAdapter(mActivity,materialPurchaseData);
						lv_downloadSon.setAdapter(buyAdater);
					} else {
						buyAdater.notifyDataSetChanged();
					}
				}else{
					fl_nodata.setVisibility(View.VISIBLE);
					lv_download.setVisibility(View.GONE);
				}

			} catch (JSONException e) {
				e.printStackTrace();
			}
			// This runs only for a non-empty response, even when parsing threw.
			AppInfoUtil.closeProgress();
		}
	}
}
