/*
 * Shows a paged list of a kindergarten's classes with pull-down refresh and pull-up loading, and
 * opens a class's details on tap. onResume resets paging to page one, starts a request and
 * attaches a new adapter. The refresh listener set up in initData changes page and hasNext before
 * calling getData. getData's callback replaces the adapter's list on page one, appends on later
 * pages, and clears hasNext when a page comes back short or empty; on failure it steps page back.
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
import com.allatro.startpoint.activity.ClassDetailActivity;
import com.allatro.startpoint.adapter.ClassManagementAdapter;
import com.allatro.startpoint.apinet.RequestNetUtils;
import com.allatro.startpoint.mode.ClassDataMode;
import com.allatro.startpoint.utils.AppInfoUtil;
import com.allatro.startpoint.utils.CommonUtil;
import com.allatro.startpoint.utils.MyToast;
import com.google.gson.Gson;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.view.annotation.ViewInject;

public class ManagementFragment extends Fragment implements
		AdapterView.OnItemClickListener {

	@ViewInject(R.id.lv_gartenleader_management)
	private PullToRefreshListView lv_management;

	@ViewInject(R.id.fl_nodata)
	public FrameLayout fl_nodata;

	private ListView lv;
	private ClassManagementAdapter adapter;

	/**
	 * pagerow is the page size sent to the server; page counts from 1, and hasNext stays true
	 * until a short or empty page arrives.
	 */
	private int pagerow = 12;
	private int page = 1;
	private boolean hasNext = true;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return inflater.inflate(R.layout.gartenleader_management_fragment,
				container, false);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		ViewUtils.inject(this, view);

		initData();
	}

	private void initData() {
		lv_management.setPullRefreshEnabled(true);
		lv_management.setPullLoadEnabled(true);
		lv_management
				.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {

					@Override
					public void onPullDownToRefresh(
							PullToRefreshBase<ListView> refreshView) {
						lv_management.setLastUpdatedLabel(CommonUtil
								.getStringDate());
						// Pull-down starts over from the first page, so both paging fields reset
						// before the request.
						page = 1;
						hasNext = true;
						getData();
					}

					@Override
					public void onPullUpToRefresh(
							PullToRefreshBase<ListView> refreshView) {
						// Once the last page is reached no request is made, so the pull-up
						// indicator has to be closed here or it would stay showing.
						if (hasNext) {
							page++;
							getData();
						} else {
							MyToast.show(getActivity(), "已经是最后一页了");
							lv_management.onPullUpRefreshComplete();
						}
					}
				});
	}

	private void getData() {
		AppInfoUtil.showProgress(getActivity(), "", "正在加载数据请稍等..", false,
				true);
		RequestNetUtils requestNetUtils = RequestNetUtils.getInstance();
		RequestParams params = new RequestParams();
		params.addQueryStringParameter("kindergarten_id",
				MainActivity.kindergartenid);
		params.addQueryStringParameter("user_id", MainActivity.userId);
		params.addQueryStringParameter("pagerow", pagerow+"");
		// lastrow is sent as pagerow times page, the row count through the end of the requested
		// page: page 1 gives 12, page 3 gives 36.
		params.addQueryStringParameter("lastrow", String.valueOf(pagerow
				* page));
		requestNetUtils.getNetData(
				"http://203.0.113.1:8080/Nsp/managerClasses!searchClasses.action", params,
				new RequestNetUtils.RequestNetDataCallBack() {

					@Override
					public void onSuccess(String result) {
						if (!TextUtils.isEmpty(result)) {
							fl_nodata.setVisibility(View.GONE);
							Gson gson = new Gson();
							ClassDataMode classDataMode = gson.fromJson(result,
									ClassDataMode.class);
							if (classDataMode.classesData != null
									&& classDataMode.classesData.size() != 0) {
								// Page 1 replaces whatever the adapter held, so a refresh does not
								// duplicate rows; later pages are appended.
								if (page == 1) {
									adapter.setList(classDataMode.classesData);
								} else {
									adapter.addList(classDataMode.classesData);

								}
							}

							if (classDataMode.classesData != null) {
								// A page counts as the last when it is empty or not a multiple of
								// pagerow: 12 rows keep hasNext true, while 7 rows (7 % 12 = 7)
								// set it false.
								if (classDataMode.classesData.size() == 0
										|| classDataMode.classesData.size() % pagerow != 0) {
									hasNext = false;
								}
							}

						} else {
							// An empty response body shows the no-data overlay but leaves the
							// adapter's rows as they were.
							fl_nodata.setVisibility(View.VISIBLE);
						}
						// Both indicators are completed whichever gesture triggered the load,
						// since the callback does not track which one did.
						lv_management.onPullDownRefreshComplete();
						lv_management.onPullUpRefreshComplete();
						lv_management.setLastUpdatedLabel(CommonUtil
								.getStringDate());
						AppInfoUtil.closeProgress();
					}

					@Override
					public void onFailure(HttpException httpException,
							String describe) {
						// A failed pull-up rolls page back, so the next pull-up asks for the same
						// page again.
						if (page > 1) {
							page--;
						}
						lv_management.onPullDownRefreshComplete();
						lv_management.onPullUpRefreshComplete();
						AppInfoUtil.closeProgress();
						MyToast.show(getActivity(), describe);
					}
				});
	}

	@Override
	public void onResume() {
		super.onResume();
		lv = lv_management.getRefreshableView();
		lv.setOnItemClickListener(this);
		// Each resume reloads from the first page and creates a new adapter, so the list is
		// rebuilt whenever the fragment comes back into view.
		page = 1;
		hasNext = true;
		getData();
		adapter = new ClassManagementAdapter(getActivity());
		lv.setAdapter(adapter);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		Intent intent = new Intent(getActivity(), ClassDetailActivity.class);
		intent.putExtra("kindergarten_id",
				adapter.getList().get(position).kindergarten_id);
		intent.putExtra("classes_id", adapter.getList().get(position).classes_id);
		startActivity(intent);
	}

}
