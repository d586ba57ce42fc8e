/*
 * Shows the current user's purchased videos in a pull-to-refresh list that loads from the server
 * one page at a time, and opens the video player when an entry is tapped. initView inflates and
 * injects the views. initData then wires the refresh listeners and sends the first request.
 * NetWork sends userid, pagerow and lastrow, and its success callback passes the JSON to ShowData,
 * which replaces or extends videoPurchaseData and moves lastrow forward. lastrow is the shared
 * paging cursor: a pull-down resets it to 0 so the list is rebuilt, and a pull-up keeps it so the
 * next page is appended.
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
import com.allatro.startpoint.activity.PlayVideo_Activity;
import com.allatro.startpoint.adapter.WeekVideoAdapter;
import com.allatro.startpoint.apinet.RequestNetUtils;
import com.allatro.startpoint.base.BasePage;
import com.allatro.startpoint.mode.WeekVideoMode;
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

public class WeekVideoPage extends BasePage{
	@ViewInject(R.id.lv_download)
	public PullToRefreshListView lv_download;
	public ListView lv_downloadSon;
	@ViewInject(R.id.fl_nodata)
	public FrameLayout fl_nodata;
	private View view_listView;
	
	public List<WeekVideoMode.VideoPurchaseData> videoPurchaseData;
	private Intent intent;
	//分页设置
	private int pagerow=10;
	/**
	 * Offset of the next page to request. It grows by pagerow after each non-empty page, e.g. 0,
	 * 10, 20.
	 */
	private int lastrow=0;
	private WeekVideoMode weekMode;
	private WeekVideoAdapter WeekAdapter;

	public WeekVideoPage(Activity activity) {
		super(activity);
	}
	@Override
	public View initView() {
		view_listView=View.inflate(mActivity, R.layout.download_activity, null);
		// initData reads lv_download and fl_nodata, so this injection has to run first.
		ViewUtils.inject(this, view_listView);
		return view_listView;
	}
	@Override
	public void initData() {
		intent=new Intent();
		// The item click listener and the adapter go on the inner ListView rather than on the
		// pull-to-refresh wrapper.
		lv_downloadSon=lv_download.getRefreshableView();
		lastrow=0;
		NetWork();
		//开启上下拉刷新功能
		lv_download.setPullRefreshEnabled(true);
		lv_download.setPullLoadEnabled(true);
		//上下拉监听
		lv_download.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
			@Override
			public void onPullDownToRefresh(
					PullToRefreshBase<ListView> refreshView) {
				//下拉刷新
				lastrow=0;
				NetWork();
			}

			@Override
			public void onPullUpToRefresh(
					PullToRefreshBase<ListView> refreshView) {
				// A pull-up leaves lastrow as it is, so the request asks for the page after the
				// rows already shown.
				NetWork();
				//上拉刷新
			}
		});
		lv_downloadSon.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				intent.setClass(mActivity, PlayVideo_Activity.class);
				// arg2, the tapped position, is used directly as an index into videoPurchaseData.
				// The player receives the tag value 5 unchanged.
				intent.putExtra("videodata", videoPurchaseData.get(arg2));
				intent.putExtra("tag", 5);
				mActivity.startActivity(intent);
			}
		});
	}
	private void NetWork(){
		AppInfoUtil.showProgress(mActivity, "", "正在加载数据请稍等..", false, true);
		RequestNetUtils dataUtils=RequestNetUtils.getInstance();
		RequestParams params=new RequestParams();
		params.addQueryStringParameter("userid", MainActivity.userId);
		params.addQueryStringParameter("pagerow", "" + pagerow);
		params.addQueryStringParameter("lastrow", "" + lastrow);
		dataUtils.getNetData(
				"http://203.0.113.10:8080/Nsp/videoManager!getVideoPurchaseDetail.action", params,
				new RequestNetUtils.RequestNetDataCallBack() {

					@Override
					public void onSuccess(String result) {
						// Both completion calls run whichever gesture started the request, so
						// whichever indicator is active stops.
						lv_download.onPullDownRefreshComplete();
						lv_download.onPullUpRefreshComplete();
						// 设置最后更新的时间
						lv_download.setLastUpdatedLabel(CommonUtil
								.getStringDate());
						ShowData(result);
					}

					@Override
					public void onFailure(HttpException httpException,
							String describe) {
						lv_download.onPullDownRefreshComplete();
						lv_download.onPullUpRefreshComplete();

						// On failure only the progress dialog is closed. The list and lastrow stay
						// as they were, so a retry asks for the same page.
						AppInfoUtil.closeProgress();
					}
				});
	}
	protected void ShowData(String json) {
		System.out.println("ajdfkldjfjdkl"+json);
		if (!TextUtils.isEmpty(json)) {
			if (videoPurchaseData == null) {
				videoPurchaseData = new ArrayList<WeekVideoMode.VideoPurchaseData>();
			} else {
				// Only a reload from offset 0 drops the old entries. Any other page is appended to
				// them.
				if (lastrow == 0) {
					videoPurchaseData.clear();
				}
			}
			try {
				 //Json的解析类对象     
		          JSONObject jsonParser = new JSONObject(json);      
		          Gson gson=new Gson();
		          // Gson maps the whole response onto WeekVideoMode. The JSONObject built just
		          // above is what raises the JSONException caught below when the text is
		          // malformed.
		          weekMode = gson.fromJson(json, WeekVideoMode.class);
		          // An empty page shows a toast and does not advance lastrow, so the next pull-up
		          // requests the same offset again.
		          if(weekMode.videoPurchaseData==null||weekMode.videoPurchaseData.size()==0){
		        	  MyToast.show(mActivity, "没有更多数据了");
		          }else{
		          videoPurchaseData.addAll(weekMode.videoPurchaseData);
		          lastrow += pagerow;
		          }
			if (videoPurchaseData != null&&videoPurchaseData.size()!=0) {
				fl_nodata.setVisibility(View.GONE);
				lv_download.setVisibility(View.VISIBLE);
				// The adapter is created only on the first data. Later loads reuse it, because it
				// was given the same list object that is cleared and appended in place.
				if (lv_downloadSon.getAdapter() == null) {
					WeekAdapter = new WeekVideoAdapter(
							mActivity, videoPurchaseData);
					lv_downloadSon.setAdapter(WeekAdapter);
				} else {
					WeekAdapter.notifyDataSetChanged();
				}
			} else {
				// With no entries at all, the empty-state frame replaces the list.
				fl_nodata.setVisibility(View.VISIBLE);
				lv_download.setVisibility(View.GONE);
			}
			}catch (JSONException e) {
				e.printStackTrace();
			}
		}
		// This runs even when json is empty or parsing fails, so every success callback closes the
		// progress dialog.
		AppInfoUtil.closeProgress();
	}
	
}
