/*
 * Shows a paged, pull-to-refresh list of kindergartens fetched from the server, and lets the user
 * open one or create a new one. onViewCreated injects the annotated views and wires the pull
 * listeners. Each onResume then checks the stored userid: without one it starts the login screen,
 * otherwise it resets paging, loads the first page and attaches a fresh adapter. Pull-down and
 * pull-up both go through getData, which shares page, hasNext and the adapter with the listeners.
 * A first page replaces the adapter's list, later pages are appended, and a short page ends
 * further pull-up loading.
 */
package com.allatro.startpoint.fragment;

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
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.allatro.startpoint.PullToRefreshListView.PullToRefreshBase;
import com.allatro.startpoint.PullToRefreshListView.PullToRefreshListView;
import com.allatro.startpoint.R;
import com.allatro.startpoint.activity.CreateKindergartenActivity;
import com.allatro.startpoint.activity.KinderGardenDetailActivity;
import com.allatro.startpoint.activity.LoginActivity;
import com.allatro.startpoint.adapter.FarmManagermentAdapter;
import com.allatro.startpoint.apinet.RequestNetUtils;
import com.allatro.startpoint.mode.KinderGartenDataMode;
import com.allatro.startpoint.utils.AppInfoUtil;
import com.allatro.startpoint.utils.CommonUtil;
import com.allatro.startpoint.utils.MyToast;
import com.allatro.startpoint.utils.PrefUtils;
import com.allatro.startpoint.utils.Utils;
import com.google.gson.Gson;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.view.annotation.ViewInject;

public class MainFarmManagementAdministratorFragment extends Fragment implements View.OnClickListener ,AdapterView.OnItemClickListener{
	private static final String TAG = "MainFarmManagementAdministratorFragment";
	@ViewInject(R.id.lv_administrator)
	private PullToRefreshListView lv_administrator;
	@ViewInject(R.id.rl_fammancreate)
	private RelativeLayout rl_fammancreate;
	private ListView lv;
	private FarmManagermentAdapter adapter;
	@ViewInject(R.id.tv_administrator_title)
	private TextView tv_administrator_title;
	@ViewInject(R.id.fl_nodata)
	public FrameLayout fl_nodata;
	private String userid;
	/**
	 * Rows asked for per request; getData also uses it to decide whether a page was the last one.
	 */
	private int pagerow=12;
	/**
	 * Cleared by getData when a page comes back short; reset to true on pull-down and on resume.
	 */
	private boolean hasNext = true; 
	private int page = 1;
	
	@Override	
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		return inflater.inflate(R.layout.main_farmmanagement_administrator_fragment, container, false);
	}
	
	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		
		ViewUtils.inject(this, view);
		
		rl_fammancreate.setOnClickListener(this);
		
		initData();
	}
	
	
	private void initData() {
		// Both directions are enabled: pulling down reloads from page 1, pulling up asks for the
		// next page.
		lv_administrator.setPullRefreshEnabled(true);
		lv_administrator.setPullLoadEnabled(true);
		lv_administrator.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {

			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
				lv_administrator.setLastUpdatedLabel(CommonUtil.getStringDate());
				page = 1;
				hasNext = true;
				getData();
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
				// Once hasNext is false, pull-up shows a toast and closes the loading footer
				// without sending a request.
				if(hasNext){
					page++;
					getData();
				}else{
					MyToast.show(getActivity(), "已经是最后一页了");
					lv_administrator.onPullUpRefreshComplete();
				}
			}
		});
	}

	private void getData() {
		AppInfoUtil.showProgress(getActivity(), "", "正在加载数据请稍等..", false, true);
		RequestNetUtils netUtils =RequestNetUtils. getInstance();
		RequestParams params = new RequestParams();
		params.addQueryStringParameter("pagerow", pagerow+"");   
		// lastrow is pagerow times page, the row count up to and including this page: with pagerow
		// 12, page 1 sends 12 and page 3 sends 36.
		params.addQueryStringParameter("lastrow", String.valueOf(pagerow*page));
		 
		netUtils.getNetData("http://203.0.113.10:8080/Nsp/managerGarten!searchKindergarten.action",params,  new RequestNetUtils.RequestNetDataCallBack() {
			
			@Override
			public void onSuccess(String result) {
				// An empty response shows the no-data view; a non-empty one hides it and is parsed
				// as JSON.
				if(!TextUtils.isEmpty(result)){
					fl_nodata.setVisibility(View.GONE);
					Gson gson = new Gson();
					KinderGartenDataMode kinderGartenDataMode = gson.fromJson(result, KinderGartenDataMode.class);
					// Only a non-empty list changes the adapter, so an empty reply leaves the rows
					// already shown in place.
					if(kinderGartenDataMode.gartenData != null && kinderGartenDataMode.gartenData.size() != 0){
						if (page == 1) {
							adapter.setList(kinderGartenDataMode.gartenData);
						}else {
							adapter.addList(kinderGartenDataMode.gartenData);
						}
					}
					// A page counts as the last when it is empty or its size is not a multiple of
					// pagerow: with pagerow 12, a page of 7 rows clears hasNext, while 12 rows
					// keeps pull-up active. A null list leaves hasNext unchanged.
					if(kinderGartenDataMode.gartenData != null && (kinderGartenDataMode.gartenData.size() == 0 || kinderGartenDataMode.gartenData.size() % pagerow != 0)){
						hasNext  = false;
					}
				}else {
					fl_nodata.setVisibility(View.VISIBLE);
				}	
				// Both refresh indicators are closed whichever gesture started the request, since
				// getData does not know which one did.
				lv_administrator.onPullDownRefreshComplete();
				lv_administrator.onPullUpRefreshComplete();
				lv_administrator.setLastUpdatedLabel(CommonUtil.getStringDate());
				AppInfoUtil.closeProgress();
			}
			
			@Override
			public void onFailure(HttpException error, String msg) {
				// A failed pull-up rolls page back, so the next pull-up asks for that page again.
				if (page > 1) {
					page--;
				}
				lv_administrator.onPullDownRefreshComplete();
				lv_administrator.onPullUpRefreshComplete();
				AppInfoUtil.closeProgress();
			}
		});
	}
	
	
	@Override
	public void onResume() {
	
		super.onResume();
		userid = PrefUtils.getString(getActivity(), "userid", "");
		if(TextUtils.isEmpty(userid)){
			Intent intent = new Intent(getActivity(), LoginActivity.class);
			intent.putExtra("myFragment", true);
			getActivity().startActivity(intent);
		}else{
			// Runs on every resume, so coming back from the create or detail screen reloads from
			// page 1 with a new adapter.
			lv = lv_administrator.getRefreshableView();
			page = 1;
			hasNext = true;
			getData();
		    adapter = new FarmManagermentAdapter(getActivity());
		    lv.setAdapter(adapter);
		    lv.setOnItemClickListener(this);
		}
		
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.rl_fammancreate:
			Intent intent = new Intent(getActivity(),CreateKindergartenActivity.class);
			intent.putExtra("type", "创建");
			startActivity(intent);
			Utils.closeKeyboard(getActivity());
			break;

		default:
			break;
		}
		
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,long id) {
		
		Intent intent = new Intent(getActivity(), KinderGardenDetailActivity.class);
		// The position indexes straight into the adapter's list, and that row's kindergarten_id is
		// passed to the detail screen.
		intent.putExtra("kindergarten_id", adapter.getList().get(position).kindergarten_id);
		startActivity(intent);
	}
	
}
