/*
 * Lists the current user's messages and notices in pages, with pull-down refresh, pull-up loading,
 * and a tap that opens the item and marks it read. lastrow is the shared paging offset: onResume,
 * pull-down and a successful read-state change reset it to 0 before calling getData, and each
 * non-empty page advances it by pagerow. getData gathers the loaded items in messageData, which is
 * handed to the adapter, and the tap handler reads the same list by position.
 */
package com.allatro.startpoint.fragment.gartenleader;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ListView;

import com.allatro.startpoint.MainActivity;
import com.allatro.startpoint.PullToRefreshListView.PullToRefreshBase;
import com.allatro.startpoint.PullToRefreshListView.PullToRefreshListView;
import com.allatro.startpoint.R;
import com.allatro.startpoint.activity.NoticeDetial_Activity;
import com.allatro.startpoint.activity.SendMessage_Activity;
import com.allatro.startpoint.adapter.ParentsClassAdapter;
import com.allatro.startpoint.apinet.RequestNetUtils;
import com.allatro.startpoint.mode.MessageMode;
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

public class NotifyFragment extends Fragment {

	@ViewInject(R.id.lv_gartenleader_notify)
	private PullToRefreshListView lv_notify;

	@ViewInject(R.id.fl_nodata)
	public FrameLayout fl_nodata;

	private ParentsClassAdapter parentsClassAdapter;
	private ListView lv;
	/**
	 * pagerow is the page size; lastrow is the offset of the next request and grows by 10 for each
	 * non-empty page: 0, then 10, then 20.
	 */
	private int pagerow = 10;
	private int lastrow = 0;
	private RequestNetUtils dataUtils;
	private MessageMode Message;
	private List<MessageMode.MessageDatas> messageData;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return inflater.inflate(R.layout.gartenleader_notify_fragment,
				container, false);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		ViewUtils.inject(this, view);

		initData();
	}

	@Override
	public void onResume() {
		super.onResume();
		lastrow = 0;
		getData();
	}

	private void initData() {
		lv = lv_notify.getRefreshableView();
		lv_notify.setPullRefreshEnabled(true);
		lv_notify.setPullLoadEnabled(true);
		lv_notify.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {

			@Override
			public void onPullDownToRefresh(
					PullToRefreshBase<ListView> refreshView) {
				lastrow = 0;
				getData();
			}

			@Override
			public void onPullUpToRefresh(
					PullToRefreshBase<ListView> refreshView) {
				// Pull-up sends the current lastrow unchanged, so it asks for the page after the
				// ones already loaded.
				getData();
			}
		});
		lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				/** 跳转到留言或通知详情页面 */
				Intent intent = new Intent();
				// msg_type "0" opens the reply screen addressed to the sender's user_id, and "1"
				// opens the notice detail by msg_id; other types open nothing, but the item is
				// still marked read below.
				if (messageData.get(position).msg_type.equals("0")) {
					intent.setClass(getActivity(), SendMessage_Activity.class);
					intent.putExtra("recieve_id",messageData.get(position).user_id);
					getActivity().startActivity(intent);
				} else if (messageData.get(position).msg_type.equals("1")) {
					intent.setClass(getActivity(), NoticeDetial_Activity.class);
					intent.putExtra("msg_id",messageData.get(position).msg_id);
					getActivity().startActivity(intent);
				}
				ReadState(position);
			}
		});
	}

	/**
	 * @param position
	 *            改变留言与未读状态
	 */
	public void ReadState(final int position) {
		RequestNetUtils dataUtils = RequestNetUtils.getInstance();
		RequestParams params = new RequestParams();
		params.addQueryStringParameter("recieve_id", MainActivity.userId);
		params.addQueryStringParameter("msg_id", messageData.get(position).msg_id);
		// Marks this message as read for the current user.
		params.addQueryStringParameter("read_state", "1");
		dataUtils.getNetData("http://203.0.113.1:8080/Nsp/messageManager!modifyMessageReadState.action", params,
				new RequestNetUtils.RequestNetDataCallBack() {
					@Override
					public void onSuccess(String result) {
						try {
							JSONObject jsonObject = new JSONObject(result);
							// On a "SUCCESS" reply the list reloads from offset 0 so the new read
							// state shows; a reply without modifyMessageMsg throws JSONException,
							// which is caught and logged.
							if (jsonObject.getString("modifyMessageMsg").equals(
									"SUCCESS")) {
								MyToast.show(getActivity(),
										"已阅读");
								lastrow = 0;
								getData();
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}

					}

					@Override
					public void onFailure(HttpException httpException,
							String describe) {
					}
				});
	}

	private void getData() {
		AppInfoUtil.showProgress(getActivity(), "", "正在加载数据请稍等..", false,
				true);
		if (dataUtils == null) {
			dataUtils = RequestNetUtils.getInstance();
		}
		RequestParams params = new RequestParams();
		params.addQueryStringParameter("user_id", MainActivity.userId);
		params.addQueryStringParameter("pagerow", pagerow + "");
		params.addQueryStringParameter("lastrow", lastrow + "");
		dataUtils.getNetData(
				"http://203.0.113.1:8080/Nsp/messageManager!getMessageData.action", params,
				new RequestNetUtils.RequestNetDataCallBack() {
					@Override
					public void onSuccess(String result) {
						if (!TextUtils.isEmpty(result)) {
							// The list is created on the first success; a reload from offset 0
							// clears it so the new first page replaces the old rows, while a
							// pull-up keeps them and appends.
							if (messageData == null) {
								messageData = new ArrayList<MessageMode.MessageDatas>();
							} else if (lastrow == 0) {
								messageData.clear();
							}
							try {
								// parsed only to reject malformed JSON
								JSONObject jsonObject = new JSONObject(result);
								Gson gson = new Gson();
								Message = gson.fromJson(result,
										MessageMode.class);

								// lastrow moves only when rows arrive, so an empty page leaves the
								// offset where it was and the next pull-up repeats the same
								// request.
								if (Message.messageData != null
										&& Message.messageData.size() != 0) {
									messageData.addAll(Message.messageData);
									lastrow += pagerow;
								} else {
									MyToast.show(getActivity(),
											"没有更多数据了");
								}

								// Visibility depends on the total held, not on this page: an empty
								// later page keeps the list shown, while an empty first load shows
								// the no-data overlay.
								if (messageData != null && messageData.size() != 0) {
									fl_nodata.setVisibility(View.GONE);
									lv_notify.setVisibility(View.VISIBLE);
									// The adapter is built once over the accumulated list; later
									// loads only redraw it, so the list keeps its place.
									if (lv.getAdapter() == null) {
										parentsClassAdapter = new ParentsClassAdapter(
												getActivity(), messageData);
										lv.setAdapter(parentsClassAdapter);
									} else {
										parentsClassAdapter.notifyDataSetChanged();
									}
								} else {
									fl_nodata.setVisibility(View.VISIBLE);
									lv_notify.setVisibility(View.GONE);
								}
							} catch (JSONException e) {
								e.printStackTrace();
							}
						}
						// Progress and both refresh indicators are closed even after an empty body
						// or a JSON parse failure, so the loading state ends in those cases too.
						AppInfoUtil.closeProgress();
						lv_notify.onPullDownRefreshComplete();
						lv_notify.onPullUpRefreshComplete();
						lv_notify.setLastUpdatedLabel(CommonUtil
								.getStringDate());

					}

					@Override
					public void onFailure(HttpException httpException,
							String describe) {
						// On failure lastrow is unchanged and the list keeps showing what it had.
						lv_notify.onPullDownRefreshComplete();
						lv_notify.onPullUpRefreshComplete();
						AppInfoUtil.closeProgress();
					}
				});
	}
}
