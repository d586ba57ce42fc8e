/*
 * Shows the current user's messages in a paged, pull-to-refresh list and opens the matching screen
 * for a tapped message. initData fetches the first page, wires pull-down to restart from lastrow 0
 * and wires pull-up to request the next page. NetData sends userId with pagerow and lastrow.
 * ShowData then parses the reply, appends rows, advances lastrow and toggles the no-data frame.
 * Tapping a message not sent by the current user also calls ReadState, which marks it read on the
 * server and, on a SUCCESS reply, reloads the list from the start.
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
import com.allatro.startpoint.activity.NoticeDetial_Activity;
import com.allatro.startpoint.activity.SendMessage_Activity;
import com.allatro.startpoint.adapter.MessageAdapter;
import com.allatro.startpoint.apinet.RequestNetUtils;
import com.allatro.startpoint.base.BasePage;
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

public class MessagePage extends BasePage {

	

	private View view_listView;
	@ViewInject(R.id.lv_download)
	public PullToRefreshListView lv_download;// 列表
	@ViewInject(R.id.fl_nodata)
	public FrameLayout fl_nodata;
	private ListView message_list;

	private MessageMode Message;
	private MessageAdapter messageAdapter;
	private List<MessageMode.MessageDatas> messageData;
	/**
	 * Page size, and the step added to lastrow after each non-empty page.
	 */
	private int pagerow = 10;
	/**
	 * Offset of the next page; 0 means a fresh load, which makes ShowData clear the existing rows.
	 * Example: 0 on the first request, 10 after one full page, 20 after two.
	 */
	private int lastrow = 0;

	/**
	 * Created on the first NetData call and reused for later page loads.
	 */
	RequestNetUtils dataUtils;

	public MessagePage(Activity pActivity) {
		super(pActivity);
	}

	@Override
	public View initView() {
		view_listView = View.inflate(mActivity, R.layout.download_activity,
				null);
		ViewUtils.inject(this, view_listView);
		return view_listView;
	}

	@Override
	public void initData() {
		message_list = lv_download.getRefreshableView();

		// Reset before the first request so it is treated as a fresh load.
		lastrow = 0;
		
		NetData();
		lv_download.setPullRefreshEnabled(true);
		lv_download.setPullLoadEnabled(true);

		// 设置下拉刷新监听器
		lv_download
				.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {

					@Override
					public void onPullDownToRefresh(
							PullToRefreshBase<ListView> refreshView) {
						// Pull-down starts over from offset 0, replacing the rows.
						lastrow = 0;
						NetData();
					}

					@Override
					public void onPullUpToRefresh(
							PullToRefreshBase<ListView> refreshView) {
						// Pull-up reuses the current lastrow, which ShowData advanced after the
						// last non-empty page.
						NetData();
					}
				});
		message_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				Intent intent = new Intent();
				// msg_type "0" opens a conversation with the sender and "1" opens the notice
				// detail by msg_id; any other type opens nothing but can still be marked read
				// below.
				if (messageData.get(arg2).msg_type.equals("0")) {
					intent.setClass(mActivity, SendMessage_Activity.class);
					intent.putExtra("recieve_id", messageData.get(arg2).user_id);
					intent.putExtra("nick_name",messageData.get(arg2).nick_name);
					mActivity.startActivity(intent);
				} else if (messageData.get(arg2).msg_type.equals("1")) {
					intent.setClass(mActivity, NoticeDetial_Activity.class);
					intent.putExtra("msg_id", messageData.get(arg2).msg_id);
					mActivity.startActivity(intent);
				}
				// Messages sent by the current user are not marked read.
				if(!messageData.get(arg2).user_id.equals(MainActivity.userId)){
					ReadState(arg2);
				}
			}
		});
	}

	@Override
	public void onRefreshData() {
		super.onRefreshData();

	}

	// 修改阅读状态
	public void ReadState(int position) {
		// Gets its own helper from getInstance instead of using the dataUtils field.
		RequestNetUtils dataUtils = RequestNetUtils.getInstance();
		RequestParams params = new RequestParams();
		params.addQueryStringParameter("recieve_id", MainActivity.userId);
		params.addQueryStringParameter("msg_id", messageData.get(position).msg_id);
		// Sends the current user as receiver with read_state 1 for the tapped message's msg_id.
		params.addQueryStringParameter("read_state", "1");
		dataUtils.getNetData("http://203.0.113.10:8080/Nsp/messageManager!modifyMessageReadState.action", params,
				new RequestNetUtils.RequestNetDataCallBack() {

					@Override
					public void onSuccess(String result) {
						System.out.println("dfdfdfdf" + result);
						try {
							JSONObject object = new JSONObject(result);
							// Only a modifyMessageMsg of SUCCESS triggers the toast and a full
							// reload from offset 0, so the list shows the updated read state; a
							// missing key throws JSONException, which is only logged.
							if (object.getString("modifyMessageMsg").equals(
									"SUCCESS")) {
								MyToast.show(mActivity, "已阅读");
								lastrow = 0;
								NetData();
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}

					// Failures are ignored: no toast and no reload.
					@Override
					public void onFailure(HttpException httpException,
							String describe) {

					}
				});
	}

	public void NetData() {
		// Closed by onFailure or at the end of a successful parse in ShowData.
		AppInfoUtil.showProgress(mActivity, "", "正在加载数据请稍等..", false, true);
		if(dataUtils==null){
			dataUtils = RequestNetUtils.getInstance();
		}
		RequestParams params = new RequestParams();
		params.addQueryStringParameter("user_id", MainActivity.userId);
		params.addQueryStringParameter("pagerow", pagerow + "");
		params.addQueryStringParameter("lastrow", lastrow + "");
		dataUtils.getNetData("http://203.0.113.10:8080/Nsp/messageManager!getMessageData.action", params,
				new RequestNetUtils.RequestNetDataCallBack() {

					@Override
					public void onSuccess(String result) {
						// Both pull indicators are stopped regardless of which direction started
						// the load.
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
			// The first reply creates the list; later replies with lastrow 0 clear it, so
			// refreshes replace rows rather than append them.
			if (messageData == null) {
				messageData = new ArrayList<MessageMode.MessageDatas>();
			} else if (lastrow == 0) {
				messageData.clear();
			}
			try {
				// Parsing as a JSONObject first makes malformed text throw, which skips the whole
				// update.
				new JSONObject(result);
				Gson pgson = new Gson();
				Message = pgson.fromJson(result, MessageMode.class);
				if (Message.messageData != null
						&& Message.messageData.size() != 0) {
					messageData.addAll(Message.messageData);
					// Advanced only when rows arrive; an empty page keeps the offset and shows a
					// toast, so repeated pull-ups ask for the same offset.
					lastrow += pagerow;
				} else {
					MyToast.show(mActivity, "没有更多数据了");
				}
				if (messageData != null && messageData.size() != 0) {
					fl_nodata.setVisibility(View.GONE);
					lv_download.setVisibility(View.VISIBLE);
					// The adapter wraps messageData once; later loads change that list and notify
					// it.
					if (message_list.getAdapter() == null) {
						messageAdapter = new MessageAdapter(mActivity, messageData);
						message_list.setAdapter(messageAdapter);
					} else {
						messageAdapter.notifyDataSetChanged();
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
