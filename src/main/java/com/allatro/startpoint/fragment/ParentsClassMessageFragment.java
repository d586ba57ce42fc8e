/*
 * Shows a paged message list that the user can pull to reload or extend, and opens each message by
 * its type when tapped. onResume either starts the login screen or resets the offset and calls
 * NetData. NetData fetches one page into ShowData, which appends it to messageData and swaps
 * between the list and the empty view. Tapping an item also tells the server the message was read,
 * and on success reloads from the first page. The offset lastrow is shared by every fetch path and
 * must be reset to 0 before a full reload.
 */
package com.allatro.startpoint.fragment;

import android.app.Activity;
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
import com.allatro.startpoint.activity.LoginActivity;
import com.allatro.startpoint.activity.NoticeDetial_Activity;
import com.allatro.startpoint.activity.SendMessage_Activity;
import com.allatro.startpoint.adapter.ParentsClassAdapter;
import com.allatro.startpoint.apinet.RequestNetUtils;
import com.allatro.startpoint.mode.MessageMode;
import com.allatro.startpoint.utils.AppInfoUtil;
import com.allatro.startpoint.utils.CommonUtil;
import com.allatro.startpoint.utils.MyToast;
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

public class ParentsClassMessageFragment extends Fragment implements View.OnClickListener,AdapterView.OnItemClickListener{
    
    private View view;
    private Activity mContext = null;
    @ViewInject(R.id.lv_ParentClass)
    public PullToRefreshListView lv_ParentClass;
    public ListView listview_parentClass;
    /**
     * Page size sent as pagerow on every request.
     */
    private int pagerow = 10;
    /**
     * Row offset of the next page; it grows by pagerow after each non-empty page, and 0 means the
     * next response replaces the list instead of extending it.
     */
    private int lastrow = 0;
    private String userid;
    private ParentsClassAdapter parentsClassAdapter;
    private MessageMode Message;
	/**
	 * Created once in ShowData and afterwards only cleared or appended in place, so the adapter
	 * built from it can be refreshed with notifyDataSetChanged.
	 */
	private List<MessageMode.MessageDatas> messageData;
	@ViewInject(R.id.fl_nodata)
	public FrameLayout fl_nodata;
	
    public ParentsClassMessageFragment(){
        super();
    }

    
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    	mContext = getActivity();
    	view = inflater.inflate(R.layout.parentsclassmessagefragment, container, false);
    	// Fills the @ViewInject fields, so it must run before InitData touches lv_ParentClass or
    	// fl_nodata.
    	ViewUtils.inject(this,view);
    	InitData();
    	return view;
    }


	
	private void InitData() {
		listview_parentClass = lv_ParentClass.getRefreshableView();
		listview_parentClass.setOnItemClickListener(new AdapterView.OnItemClickListener(){
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Intent intent = new Intent();
				// msg_type "0" opens a reply screen for the sender and "1" opens the notice
				// detail; any other type opens nothing but is still marked read below.
				if (messageData.get(position).msg_type.equals("0")) {
					intent.setClass(mContext, SendMessage_Activity.class);
					intent.putExtra("recieve_id",messageData.get(position).user_id);
					intent.putExtra("nick_name",messageData.get(position).nick_name);
					
					System.out.println("发送人id"+messageData.get(position).user_id);
					mContext.startActivity(intent);
				}else if(messageData.get(position).msg_type.equals("1")){
					intent.setClass(mContext, NoticeDetial_Activity.class);
					intent.putExtra("msg_id",messageData.get(position).msg_id);
					mContext.startActivity(intent);
				}
				
				// Runs for every tap whatever the type, sending read_state 1 for this msg_id with
				// the current user as receiver.
				RequestNetUtils dataUtils = RequestNetUtils.getInstance();
				RequestParams params = new RequestParams();
				params.addQueryStringParameter("recieve_id", MainActivity.userId);
				params.addQueryStringParameter("msg_id", messageData.get(position).msg_id);
				params.addQueryStringParameter("read_state", "1");
				String urlread = "http://203.0.113.10:8080/Nsp/messageManager!modifyMessageReadState.action";
				dataUtils.getNetData(urlread, params, new RequestNetUtils.RequestNetDataCallBack(){
					@Override
					public void onSuccess(String result) {
						try {
							JSONObject jsonobj = new JSONObject(result);
							String result1 = jsonobj.getString("modifyMessageMsg");
							if (result1.equals("SUCCESS")) {
								MyToast.show(mContext, "已阅读");
								// Resetting the offset makes ShowData clear the list, so the whole
								// list is refetched from the first row with the new read state.
								lastrow = 0;
								NetData();
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
						
					}

					@Override
					public void onFailure(HttpException exception, String msg) {
					}
					
				});
			}
			
		});
		lv_ParentClass.setPullRefreshEnabled(true);
		lv_ParentClass.setPullLoadEnabled(true);
		lv_ParentClass
				.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
					@Override
					public void onPullDownToRefresh(
							PullToRefreshBase<ListView> refreshView) {
						// The pull indicators are ended before the request starts; NetData's
						// callbacks end them again when it returns.
						lv_ParentClass.onPullDownRefreshComplete();
						lv_ParentClass.onPullUpRefreshComplete();
						lv_ParentClass.setLastUpdatedLabel(CommonUtil.getStringDate());
						lastrow = 0;
						NetData();

					}
					// Pull-up keeps the current lastrow, so it asks for the page after the rows
					// already shown.
					@Override
					public void onPullUpToRefresh(
							PullToRefreshBase<ListView> refreshView) {
						// 上拉加载更多
						NetData();

					}
				});
		
	}
	
	private void NetData() {
	    // The dialog is closed either in ShowData or in onFailure.
	    AppInfoUtil.showProgress(mContext, "", "正在加载数据请稍等..", false, true);
		RequestNetUtils dataUtils = RequestNetUtils.getInstance();
		RequestParams params = new RequestParams();
		String url = "http://203.0.113.10:8080/Nsp/messageManager!getMessageData.action";
		params.addQueryStringParameter("user_id", MainActivity.userId);
		params.addQueryStringParameter("pagerow", pagerow + "");
		// With pagerow 10, the first call sends lastrow 0, and after a full page the next pull-up
		// sends 10.
		params.addQueryStringParameter("lastrow", lastrow + "");
		dataUtils.getNetData(url, params, new RequestNetUtils.RequestNetDataCallBack(){
			@Override
			public void onSuccess(String result) {
				lv_ParentClass.onPullDownRefreshComplete();
				lv_ParentClass.onPullUpRefreshComplete();
				lv_ParentClass.setLastUpdatedLabel(CommonUtil.getStringDate());
				ShowData(result);
			}
			@Override
			public void onFailure(HttpException exception, String msg) {
				lv_ParentClass.onPullDownRefreshComplete();
				lv_ParentClass.onPullUpRefreshComplete();
				AppInfoUtil.closeProgress();
			}	
		});
		
	}
	protected void ShowData(String json) {
		if (!TextUtils.isEmpty(json)) {
			// The list is only created on the first response and cleared when the offset is 0;
			// with a non-zero offset the new page is appended.
			if (messageData == null) {
				messageData = new ArrayList<MessageMode.MessageDatas>();
			}else if(lastrow == 0){
				messageData.clear();
			}
			// Constructing a JSONObject first throws JSONException on a body that is not a JSON
			// object, skipping the Gson parse and the view updates.
			try {
				// 校验返回内容是否为合法JSON
				new JSONObject(json);
				Gson gson = new Gson();
				Message = gson.fromJson(json, MessageMode.class);
				
				if (Message.messageData != null && Message.messageData.size() != 0) {
					messageData.addAll(Message.messageData);
					// An empty page leaves lastrow unchanged, so pulling up again requests the
					// same offset.
					lastrow = lastrow + pagerow;// 成功后提高下一次的起始数据条数
				} else {
					MyToast.show(mContext, "没有更多数据了");
				}
				if (messageData != null && messageData.size() !=0) {
					fl_nodata.setVisibility(View.GONE);
					lv_ParentClass.setVisibility(View.VISIBLE);
					// The adapter is built only once, the first time there is data; later pages
					// just notify it.
					if (listview_parentClass.getAdapter() == null) {
						parentsClassAdapter = new ParentsClassAdapter(mContext,messageData);
						listview_parentClass.setAdapter(parentsClassAdapter);
					} else {
						parentsClassAdapter.notifyDataSetChanged();
					}
				} else {
					fl_nodata.setVisibility(View.VISIBLE);
					lv_ParentClass.setVisibility(View.GONE);
				}
				
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		// Runs even for an empty body or unparsable JSON, so the progress dialog does not stay
		// open.
		AppInfoUtil.closeProgress();
	}


	@Override
	public void onResume() {
		super.onResume();
		// Only the stored userid decides whether to ask for login; the request itself sends
		// MainActivity.userId.
		userid = PrefUtils.getString(getActivity(), "userid", "");
		if (TextUtils.isEmpty(userid)) {
			Intent intent = new Intent(getActivity(),LoginActivity.class);
			intent.putExtra("myFragment", true);
			getActivity().startActivity(intent);
		}else{
			// Each return to the fragment reloads from the first row, replacing the list.
			lastrow = 0;
			NetData();
		}
	}


	/**
	 * Unused; item taps are handled by the anonymous listener set in InitData instead of this
	 * fragment's own onItemClick.
	 */
	@Override
	public void onClick(View v) {
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
	}


	

}
