/*
 * Shows the current user's browsing history as a pull-to-refresh list that pages through the
 * server ten records at a time. initData wires up the list and fires the first request. NetWork
 * sends userid, pagerow and lastrow and hands the reply text to ShowData. ShowData parses it with
 * Gson, adds the records to scanList, and then builds or refreshes the adapter. The lastrow
 * counter is the state they share: a value of 10 means a fresh first page, and each non-empty page
 * moves it forward by pagerow. Tapping a row opens PlayVideo_Activity with that row's record.
 */
package com.allatro.startpoint.activity;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ListView;

import com.allatro.startpoint.MainActivity;
import com.allatro.startpoint.PullToRefreshListView.PullToRefreshBase;
import com.allatro.startpoint.PullToRefreshListView.PullToRefreshListView;
import com.allatro.startpoint.R;
import com.allatro.startpoint.adapter.LookVideoAdapter;
import com.allatro.startpoint.apinet.RequestNetUtils;
import com.allatro.startpoint.base.BaseSubActivity;
import com.allatro.startpoint.mode.LiuLanMode;
import com.allatro.startpoint.utils.AppInfoUtil;
import com.allatro.startpoint.utils.CommonUtil;
import com.allatro.startpoint.utils.MyToast;
import com.google.gson.Gson;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.view.annotation.ViewInject;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 描述：浏览记录
 */
public class BrowsingRecord_Activity extends BaseSubActivity {
	private Intent intent;
	@ViewInject(R.id.lv_download)
	public PullToRefreshListView lv_download;
	public ListView lv_downloadSon;
	@ViewInject(R.id.fl_nodata)
	public FrameLayout fl_nodata;
	/**
	 * pagerow is the page size sent to the server, and lastrow is the paging offset. lastrow is
	 * reset to 10 for a fresh load and raised by pagerow after each non-empty page, e.g. 10, then
	 * 20 after a first page of ten records, then 30.
	 */
	private int pagerow = 10,lastrow = 10;
	private LookVideoAdapter LookAdapter;
	private LiuLanMode liuLan;
	/**
	 * Records gathered across all loaded pages. It is created once, then only cleared or appended
	 * to, and the adapter is built over it.
	 */
	private List<LiuLanMode.ScanList> scanList;
	private List<String> listContent;
	@Override
	public View initContentView() {
		return View.inflate(mContext, R.layout.download_activity, null);
	}

	@Override
	public String setTitle() {
		return "浏览记录";
	}

	@Override
	public void initData() {
		// One Intent is kept and reused for every row tap; each tap sets its target and overwrites
		// the same extras.
		intent = new Intent();
		lv_downloadSon = lv_download.getRefreshableView();
		lastrow = 10;
		NetWork();
		// 上下拉刷新
		lv_download.setPullRefreshEnabled(true);
		lv_download.setPullLoadEnabled(true);
		lv_download.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
				// Pulling down starts over from the first page, so ShowData clears the old records
				// before adding the new ones.
				lastrow = 10;
				NetWork();
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
				// Pulling up keeps lastrow as ShowData last advanced it, so the request asks for
				// the next page.
				NetWork();
			}
		});

		
		lv_downloadSon.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
				intent.setClass(mContext, PlayVideo_Activity.class);
				// The row position indexes scanList directly; tag 4 is passed on to
				// PlayVideo_Activity unchanged.
				intent.putExtra("videodata", scanList.get(arg2));
				intent.putExtra("tag", 4);
				mContext.startActivity(intent);
			}
		});
	}

	private void NetWork() {
		AppInfoUtil.showProgress(mContext, "", "正在加载数据请稍等..", false, true);
		RequestNetUtils dataUtils = RequestNetUtils.getInstance();
		RequestParams params = new RequestParams();
		params.addQueryStringParameter("userid", MainActivity.userId);
		params.addQueryStringParameter("pagerow", pagerow + "");
		params.addQueryStringParameter("lastrow", lastrow + "");

		dataUtils.getNetData("http://203.0.113.10:8080/Nsp/videoManager!searchscan.action", params, new RequestNetUtils.RequestNetDataCallBack() {

			@Override
			public void onSuccess(String result) {
				// Both refresh indicators are ended on every reply, because the same request
				// serves pull-down and pull-up.
				lv_download.onPullDownRefreshComplete();
				lv_download.onPullUpRefreshComplete();
				lv_download.setLastUpdatedLabel(CommonUtil.getStringDate()); // 设置时间
				ShowData(result);
			}

			@Override
			public void onFailure(HttpException httpException, String describe) {
				lv_download.onPullDownRefreshComplete();
				lv_download.onPullUpRefreshComplete();
				// On failure the list and lastrow stay as they were, so the next pull asks for the
				// same page again.
				AppInfoUtil.closeProgress();
			}
		});
	}

	/**
	 * An empty reply only closes the progress dialog. Otherwise the list is created on the first
	 * reply, or cleared when lastrow is 10, before the new page is added.
	 */
	protected void ShowData(String json) {
		if (!TextUtils.isEmpty(json)) {
			if (scanList == null) {
				scanList = new ArrayList<LiuLanMode.ScanList>();
			} else if (lastrow == 10) {
				scanList.clear();
			}
			// Text that is not a JSON object throws JSONException before Gson runs and ends in the
			// failure toast. The list is left as it is, which for a first page means already
			// cleared.
			try {
				// 校验返回内容是否为JSON
				new JSONObject(json);
				Gson gson = new Gson();
				liuLan = gson.fromJson(json, LiuLanMode.class);
				// An empty page leaves lastrow unchanged. A first page with no records therefore
				// keeps lastrow at 10 and falls through to the no-data view below.
				if (liuLan.scanList != null && liuLan.scanList.size() != 0) {
					scanList.addAll(liuLan.scanList);
					lastrow += pagerow;
				} else {
					MyToast.show(mContext, "没有更多数据了");
				}
				if (scanList != null && scanList.size() != 0) {
					fl_nodata.setVisibility(View.GONE);
					lv_download.setVisibility(View.VISIBLE);
					// The adapter is built once over the accumulated list; later loads only redraw
					// it, so the list keeps its place.
					if (lv_downloadSon.getAdapter() == null) {
						LookAdapter = new LookVideoAdapter(mContext, scanList);
						lv_downloadSon.setAdapter(LookAdapter);
					} else {
						LookAdapter.notifyDataSetChanged();
					}
				} else {
					fl_nodata.setVisibility(View.VISIBLE);
					lv_download.setVisibility(View.GONE);
				}
			} catch (JSONException e) {
				e.printStackTrace();
				MyToast.show(mContext, "数据加载失败");
			}
		}
		AppInfoUtil.closeProgress();
	}

	@Override
	public void registerListener() {

	}

	@Override
	public void onClick(View v) {
	}
}
