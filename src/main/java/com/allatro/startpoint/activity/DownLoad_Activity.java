/*
 * Lists the current user's download records in a pull-to-refresh list, or shows a no-data frame
 * when there are none. initData takes the inner ListView, loads once, and reloads on pull-down;
 * pull-up does nothing. NetWork sends MainActivity.userId with the paging values, and ShowData
 * builds a new adapter from each reply.
 */
package com.allatro.startpoint.activity;

import android.text.TextUtils;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ListView;

import com.allatro.startpoint.MainActivity;
import com.allatro.startpoint.PullToRefreshListView.PullToRefreshBase;
import com.allatro.startpoint.PullToRefreshListView.PullToRefreshListView;
import com.allatro.startpoint.R;
import com.allatro.startpoint.adapter.DownLoadAdapter;
import com.allatro.startpoint.apinet.RequestNetUtils;
import com.allatro.startpoint.base.BaseSubActivity;
import com.allatro.startpoint.mode.DownLoadMode;
import com.allatro.startpoint.utils.AppInfoUtil;
import com.allatro.startpoint.utils.CommonUtil;
import com.google.gson.Gson;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.view.annotation.ViewInject;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class DownLoad_Activity extends BaseSubActivity {
	@ViewInject(R.id.lv_download)
	public PullToRefreshListView lv_download;
	/**
	 * The inner ListView from getRefreshableView; the adapter is set on it rather than on the
	 * wrapper.
	 */
	public ListView lv_downloadSon;
	private DownLoadAdapter downLoadAdapter;
	private DownLoadMode DownLoad;
	private List<DownLoadMode.DownLoadList> downLoadList;
	private List<String> listContent;
	@ViewInject(R.id.fl_nodata)
	public FrameLayout fl_nodata;
	/**
	 * Both paging values stay at 10 in this class, so every request, including pull-down
	 * refreshes, sends pagerow=10 and lastrow=10.
	 */
	private int pagerow =10;//当前要刷现的行数
	private int lastrow = 10;//最后一条数据的位置
	@Override
	public String setTitle() {
		return "下载记录";
	}

	@Override
	public View initContentView() {
		return View.inflate(mContext, R.layout.download_activity, null);
	}

	@Override
	public void registerListener() {
	}

	@Override
	public void initData() {
		lv_downloadSon = lv_download.getRefreshableView();
		NetWork();
		lv_download.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
			@Override
			public void onPullDownToRefresh(
					PullToRefreshBase<ListView> refreshView) {
				// The refresh indicators are stopped before the request starts, then again in the
				// callbacks.
				lv_download.onPullDownRefreshComplete();
				lv_download.onPullUpRefreshComplete(); 
				lv_download.setLastUpdatedLabel(CommonUtil.getStringDate());	
				NetWork();
			}

			@Override
			public void onPullUpToRefresh(
					PullToRefreshBase<ListView> refreshView) {
			}
		});
	}

	@Override
	public void onClick(View v) {
	}
	private void NetWork() {
			AppInfoUtil.showProgress(mContext, "", "正在加载数据请稍等..", false, true);
			RequestNetUtils dataUtils = RequestNetUtils.getInstance();
			RequestParams params = new RequestParams();
			// A static field read from MainActivity; it must be set before this screen opens.
			params.addQueryStringParameter("userid", MainActivity.userId);
			params.addQueryStringParameter("pagerow", pagerow+"");
			params.addQueryStringParameter("lastrow", lastrow+"");
			dataUtils.getNetData(
					"http://203.0.113.10:8080/Nsp/videoManager!searchdownload.action", params,
					new RequestNetUtils.RequestNetDataCallBack() {

						@Override
						public void onSuccess(String json) {
							lv_download.onPullDownRefreshComplete();
							lv_download.onPullUpRefreshComplete();
							lv_download.setLastUpdatedLabel(CommonUtil.getStringDate());
							ShowData(json);
						}
						@Override
						public void onFailure(HttpException error, String msg) {
							// Only the pull-down state is completed, since pull-up never starts a
							// load.
							lv_download.onPullDownRefreshComplete();
							AppInfoUtil.closeProgress();
						}
					});
		}

		protected void ShowData(String json) {
			// A fresh list for each reply, so results replace earlier ones instead of being
			// appended.
			downLoadList=new ArrayList<DownLoadMode.DownLoadList>();
			if (!TextUtils.isEmpty(json)) {
				try {
					JSONObject object = new JSONObject(json);
					Gson gson = new Gson();
					DownLoad = gson.fromJson(json, DownLoadMode.class);
					// Entries are copied only when present. An absent or empty downLoadList leaves
					// the new list empty, which shows fl_nodata and hides the list.
					if (DownLoad.downLoadList!=null&&DownLoad.downLoadList.size()!=0) {
						downLoadList.addAll(DownLoad.downLoadList);
					}
					if (downLoadList == null || downLoadList.size() == 0) {
						fl_nodata.setVisibility(View.VISIBLE);
						lv_download.setVisibility(View.GONE);
					} else {
						fl_nodata.setVisibility(View.GONE);
						lv_download.setVisibility(View.VISIBLE);
						// A new adapter is created on every load instead of notifying the existing
						// one.
						downLoadAdapter = new DownLoadAdapter(mContext,
								downLoadList);
						lv_downloadSon.setAdapter(downLoadAdapter);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			// Also reached for empty replies and JSONException, so the dialog opened in NetData is
			// closed on those paths.
			AppInfoUtil.closeProgress();

		}
}
