/*
 * Fetches the videos for one video id, sending the stored user id or an empty string, and lists
 * them. A tap on a row opens PlayVideo_Activity with that video and a tag of 3. Pull gestures are
 * disabled, but a pull-down listener is still attached to the same fetch. onRefreshData also calls
 * that fetch. Each response replaces both the list and the adapter.
 */
package com.allatro.startpoint.page;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ListView;

import com.allatro.startpoint.PullToRefreshListView.PullToRefreshBase;
import com.allatro.startpoint.PullToRefreshListView.PullToRefreshListView;
import com.allatro.startpoint.R;
import com.allatro.startpoint.activity.PlayVideo_Activity;
import com.allatro.startpoint.adapter.VideoPlaySelectAdapter;
import com.allatro.startpoint.apinet.RequestNetUtils;
import com.allatro.startpoint.base.BasePage;
import com.allatro.startpoint.mode.PlayVideoDataMode;
import com.allatro.startpoint.utils.AppInfoUtil;
import com.allatro.startpoint.utils.CommonUtil;
import com.allatro.startpoint.utils.PrefUtils;
import com.google.gson.Gson;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.view.annotation.ViewInject;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class VideoPage extends BasePage {
	@ViewInject(R.id.lv_download)
	public PullToRefreshListView lv_download;
	private ListView Video_listview;
	private View View_Video;
	private String userId;
	private PlayVideoDataMode playVideoDataMode;
	public List<PlayVideoDataMode.Videos> videos;
	private VideoPlaySelectAdapter videoPlaySelectAdapter;
	/**
	 * One Intent is created in initData and reused for every tap, with its class and extras
	 * overwritten each time.
	 */
	private Intent intent;
	@ViewInject(R.id.fl_nodata)
	public FrameLayout fl_nodata;

	public VideoPage(Activity activity, String videoId) {// 需要传递ID
		super(activity, videoId);
	}

	@Override
	public View initView() {
		View_Video = View.inflate(mActivity, R.layout.download_activity, null);
		ViewUtils.inject(this, View_Video);
		return View_Video;
	}

	@Override
	public void initData() {
		intent = new Intent();
		Video_listview = lv_download.getRefreshableView();
		lv_download.setPullRefreshEnabled(false);
		lv_download.setPullLoadEnabled(false);
		// With no stored id, userId stays null and getDataFromNet sends an empty userid.
		if (PrefUtils.getString(mActivity, "userid", null) != null) {
			userId = PrefUtils.getString(mActivity, "userid", null);
		}
		lv_download.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {

			@Override
			public void onPullDownToRefresh(
					PullToRefreshBase<ListView> refreshView) {
				getDataFromNet();
			}

			@Override
			public void onPullUpToRefresh(
					PullToRefreshBase<ListView> refreshView) {

			}
		});
		Video_listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,long arg3) {
				intent.setClass(mActivity, PlayVideo_Activity.class);
				// The click position arg2 is used directly as the index into videos.
				intent.putExtra("videodata", videos.get(arg2));
				intent.putExtra("tag", 3);
				mActivity.startActivity(intent);
			}
		});
		getDataFromNet();
	}

	private void getDataFromNet() {
		AppInfoUtil.showProgress(mActivity, "", "正在加载数据请稍等..", false, true);
		RequestNetUtils dataUtils = RequestNetUtils.getInstance();
		RequestParams params = new RequestParams();
		params.addQueryStringParameter("video_id", videoId);
		if (TextUtils.isEmpty(userId)) {
			params.addQueryStringParameter("userid", "");
		} else {
			params.addQueryStringParameter("userid", userId);
		}
		dataUtils.getNetData(
				"http://203.0.113.1:8080/Nsp/videoManager!getVideoDataDetail.action",
				params, new RequestNetUtils.RequestNetDataCallBack() {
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
						AppInfoUtil.closeProgress();
					}
				});
	}

	/**
	 * A new list and a new adapter per response mean a refetch replaces the rows instead of
	 * appending.
	 */
	protected void ShowData(String json) {
		if (!TextUtils.isEmpty(json)) {
			videos = new ArrayList<PlayVideoDataMode.Videos>();
			try {
				JSONObject jsonobject = new JSONObject(json);
				// getString throws JSONException when "addMsg" is missing, which skips parsing and
				// leaves the old adapter in place.
				jsonobject.getString("addMsg").equals("SUCCESS");
				Gson gson = new Gson();
				playVideoDataMode = gson.fromJson(json, PlayVideoDataMode.class);
				if (playVideoDataMode.videos != null
						&& playVideoDataMode.videos.size() != 0) {
					videos.addAll(playVideoDataMode.videos);
				}
				// An empty result shows the no-data frame, and nothing here hides it again on a
				// later non-empty response.
				if(videos!=null && videos.size()!=0){
					videoPlaySelectAdapter = new VideoPlaySelectAdapter(
							mActivity, videos);
					Video_listview.setAdapter(videoPlaySelectAdapter);
				}else{
					fl_nodata.setVisibility(View.VISIBLE);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
			AppInfoUtil.closeProgress();
		}
	}

	/**
	 * The refetch replaces the list and the adapter through ShowData.
	 */
	@Override
	public void onRefreshData() {
		super.onRefreshData();
		getDataFromNet();
	}
}
