/*
 * Shows a paged, pull-to-refresh list of parents for the current kindergarten and class, and opens
 * a detail screen for the tapped parent. initView inflates the layout and injects the annotated
 * views, and initData then fetches the first page. initData also wires pull-down to reload from
 * the start and pull-up to fetch the next page. NetWork sends the kindergarten and class ids from
 * MainActivity with pagerow and lastrow. Its success callback hands the body to ShowData, which
 * parses it, appends rows, advances lastrow and switches between the list and the no-data frame.
 */
package com.allatro.startpoint.page;

import android.app.Activity;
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
import com.allatro.startpoint.activity.DetialContent_Activity;
import com.allatro.startpoint.adapter.MargerAdapter;
import com.allatro.startpoint.apinet.RequestNetUtils;
import com.allatro.startpoint.base.BasePage;
import com.allatro.startpoint.mode.MargerMode;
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

public class MargerPage extends BasePage{

	private List<String> listContent;

	private View view_listView;
	@ViewInject(R.id.lv_download)
	public PullToRefreshListView lv_download;// 列表
	@ViewInject(R.id.fl_nodata)
	public FrameLayout fl_nodata;
	private ListView message_list;

	private MargerMode margerMode;
	private MargerAdapter margerAdapter;
	private List<MargerMode.ParentsData> parentsData;
	/**
	 * Rows requested per page; also the step lastrow advances by after each non-empty page.
	 */
	private int pagerow = 10;  
	/**
	 * Paging cursor sent to the server; 10 marks a fresh load, so ShowData clears the old rows
	 * when it sees 10. Example: the first load sends 10, a page of results makes it 20, and the
	 * next pull-up sends 20.
	 */
	private int lastrow = 10;

	
	public MargerPage(Activity pActivity) {
		super(pActivity);
	}

	@Override
	public View initView() {
		view_listView = View.inflate(mActivity, R.layout.download_activity,
				null);
		// Fills the @ViewInject fields from the inflated layout; initData relies on lv_download
		// being set here.
		ViewUtils.inject(this, view_listView);
		return view_listView;
	}

	@Override
	public void initData() {
		message_list = lv_download.getRefreshableView();
		// 设置拉动刷新控件支持下拉和上拉
		lastrow = 10;
		// Runs after lastrow has been reset to 10, so this first request counts as a fresh load.
		NetWork();
		lv_download.setPullRefreshEnabled(true);
		lv_download.setPullLoadEnabled(true);

		// 设置下拉刷新监听器
		lv_download
				.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {

					@Override
					public void onPullDownToRefresh(
							PullToRefreshBase<ListView> refreshView) {
						// Pull-down restarts paging so ShowData replaces the rows instead of
						// appending.
						lastrow=10;
						NetWork();
					}

					@Override
					public void onPullUpToRefresh(
							PullToRefreshBase<ListView> refreshView) {
						// Pull-up keeps lastrow as advanced by the last non-empty page, so it asks
						// for the next one.
						NetWork();
					}
				});
		message_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1,
					int arg2, long arg3) {
				Intent intent = new Intent();
				intent.setClass(mActivity, DetialContent_Activity.class);
				// The clicked position indexes parentsData directly, the same list the adapter
				// shows.
				intent.putExtra("user_id", parentsData.get(arg2).userid);
				mActivity.startActivity(intent);
			}
		});
	}

	private void NetWork() {
		// The progress dialog is closed in onFailure or at the end of a successful parse in
		// ShowData.
		AppInfoUtil.showProgress(mActivity, "", "正在加载数据请稍等..", false, true);
		RequestNetUtils dataUtils = RequestNetUtils.getInstance();
		RequestParams params = new RequestParams();
		params.addQueryStringParameter("kindergarten_id",
				MainActivity.kindergartenid);
		params.addQueryStringParameter("classes_id",
				MainActivity.classesid);
		params.addQueryStringParameter("pagerow", pagerow+"");
		params.addQueryStringParameter("lastrow", lastrow+"");
		dataUtils.getNetData("http://203.0.113.10:8080/Nsp/managerParent!searchParents.action", params,
				new RequestNetUtils.RequestNetDataCallBack() {

					@Override
					public void onSuccess(String result) {
						// Both refresh indicators are stopped, whichever direction started the
						// request.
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

	protected void ShowData(String result) {
		if (!TextUtils.isEmpty(result)) {
			// The first response creates the list; a later one with lastrow at 10 clears it so a
			// pull-down refresh replaces the rows.
			if (parentsData == null) {
				parentsData = new ArrayList<MargerMode.ParentsData>();
			}else if(lastrow==10){
				parentsData.clear();
			}
			try {
				// Parsing once as a JSONObject makes malformed text throw JSONException, which
				// skips the list update below.
				new JSONObject(result);
				Gson pgson = new Gson();
				margerMode = pgson.fromJson(result,MargerMode.class);
				if (margerMode.parentsData != null && margerMode.parentsData.size() != 0) {
					parentsData.addAll(margerMode.parentsData);
					// Advances only when rows arrived, so an empty page leaves the cursor where it
					// was and shows the toast instead.
					lastrow+=pagerow;
				}else{
					MyToast.show(mActivity, "没有更多数据了");
				}
				if (parentsData != null && parentsData.size() != 0) {
					fl_nodata.setVisibility(View.GONE);
					lv_download.setVisibility(View.VISIBLE);
					// The adapter is created once on the shared parentsData list; later pages only
					// notify it, since the list is changed in place.
					if (message_list.getAdapter() == null) {
						margerAdapter = new MargerAdapter(mActivity, parentsData);
						message_list.setAdapter(margerAdapter);
					} else {
						margerAdapter.notifyDataSetChanged();
					}

				} else {
					// With no rows at all, the list is hidden and the no-data frame is shown.
					fl_nodata.setVisibility(View.VISIBLE);
					lv_download.setVisibility(View.GONE);
				}
				AppInfoUtil.closeProgress();
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}

	}
}
