/*
 * Shows one category's video list with pull-to-refresh, plus a list header that holds an image
 * banner and a week selector. onCreateView injects the views and InitData wires the header, banner
 * and selector. onResume, pull-down refresh and week picks call getDataFromNet, whose success
 * callback hands the JSON to ShowData; ShowData rebuilds the image, video and week lists and
 * rebinds the adapters. Picking a week other than the first row sends a user with no saved id to
 * login; otherwise it checks purchase state first, and then reloads with tag 1. A tag-1 load with
 * no videos opens a full-window pay popup.
 */
package com.allatro.startpoint.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.PagerAdapter;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.allatro.startpoint.MainActivity;
import com.allatro.startpoint.PullToRefreshListView.PullToRefreshBase;
import com.allatro.startpoint.PullToRefreshListView.PullToRefreshListView;
import com.allatro.startpoint.R;
import com.allatro.startpoint.activity.CurricumPay_Activity;
import com.allatro.startpoint.activity.LoginActivity;
import com.allatro.startpoint.activity.PlayVideo_Activity;
import com.allatro.startpoint.activity.SearchActivity;
import com.allatro.startpoint.adapter.HomePageAdapter;
import com.allatro.startpoint.adapter.SelectWeekAdapter;
import com.allatro.startpoint.apinet.RequestNetUtils;
import com.allatro.startpoint.mode.HomePageMode;
import com.allatro.startpoint.ui.CirclePageIndicator;
import com.allatro.startpoint.ui.HorizontalScrollViewPager;
import com.allatro.startpoint.utils.AppInfoUtil;
import com.allatro.startpoint.utils.CommonUtil;
import com.allatro.startpoint.utils.PrefUtils;
import com.google.gson.Gson;
import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class rb_GrowthStory extends Fragment{

	private static final int MAX_VALUE = Integer.MAX_VALUE;
	/**
	 * view is the inflated root and view_IconView the banner/selector header added to the inner
	 * ListView.
	 */
	private View view,view_TitleView,view_IconView;// 头部view
	private Activity mContext = null;
	@ViewInject(R.id.tv_titlebar)
	public TextView tv_titlebar;
	@ViewInject(R.id.iv_search)
	public RelativeLayout iv_search;
	@ViewInject(R.id.lv_homepage)
	public PullToRefreshListView lv_homepage;// 列表控件
	@ViewInject(R.id.fl_nodata)
	public FrameLayout fl_nodata;
	/**
	 * Each of these three lists is replaced with a new list at the start of every non-empty
	 * ShowData call, and the click handlers read them.
	 */
	public List<HomePageMode.VideoData> videoInfo;
	private List<HomePageMode.WeekNumData> weekNumInfo;
	public List<HomePageMode.ImgData> imageInfo;
	private HomePageMode homePageMode;
	private HomePageAdapter homeAdapter;
	private Intent intent;
	private TextView tv_hometitle;

	public HorizontalScrollViewPager vp_tab_detail;
	public CirclePageIndicator cpi_indicator;
	/**
	 * Number of banner images, set only when a load returns images; TopAdapter.getCount returns
	 * it.
	 */
	private int pictureSize;
	private ListView lv_home;
	private SelectWeekAdapter weekAdapter;
	private PopupWindow SelectPop;
	private ListView SelectContentListView;
	private RelativeLayout rl_select_layout;
	private TextView tv_select;
	/**
	 * Week label currently shown in tv_select; it is passed to the purchase check, the prefs and
	 * the pay popup.
	 */
	private String zhouQi;
	/**
	 * Read from prefs in onResume; when empty, picking any week but the first row opens login
	 * instead of checking purchase.
	 */
	private String userid;
	/**
	 * Overwritten in onResume only when the "age" pref exists, so a missing pref leaves the
	 * previous value, null at first.
	 */
	private String age;
	private PopupWindow pop_pay;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		mContext = getActivity();
		view = inflater.inflate(R.layout.growthstroypage, container, false);
		// Injection must come before InitData, which uses tv_titlebar and lv_homepage.
		ViewUtils.inject(this, view);
		InitData();
		return view;
	}
	/**
	 * tag is passed unchanged to ShowData: 0 for resume, refresh and the pay popup's close row, 1
	 * for week picks and purchase-checked loads.
	 */
	private void getDataFromNet(String ZhouQi,final int tag) {
		AppInfoUtil.showProgress(mContext, "", "正在加载数据请稍等..", false, true);
		RequestNetUtils dataUtils = RequestNetUtils.getInstance();		
		RequestParams params = new RequestParams();
	    // Only with a non-empty userId are week_num and user_id sent; otherwise only age and
	    // category go out, so ZhouQi is ignored.
	    if(!TextUtils.isEmpty(MainActivity.userId)&& MainActivity.userId!=null){
			params.addQueryStringParameter("user_age", age);
			params.addQueryStringParameter("category", "成长故事");
			params.addQueryStringParameter("week_num", ZhouQi);
			params.addQueryStringParameter("user_id",MainActivity.userId);
    	}else{
			params.addQueryStringParameter("user_age", age);
			params.addQueryStringParameter("category", "成长故事");
    	}
		dataUtils.getNetData("http://203.0.113.10:8080/Nsp/videoManager!getVideoData.action", params, new RequestNetUtils.RequestNetDataCallBack() {
			
			@Override
			public void onSuccess(String result) {
				// Both pull states are closed and the update time stamped before rendering, so the
				// list never stays in a refreshing state after success.
				lv_homepage.onPullDownRefreshComplete();
				lv_homepage.onPullUpRefreshComplete();
				lv_homepage.setLastUpdatedLabel(CommonUtil.getStringDate());
				ShowData(result.toString(),tag);
				System.out.println("dfdfdf"+result+"user_age"+age);
			}

			@Override
			public void onFailure(HttpException error, String msg) {
				// Failure only ends pull-down and the progress dialog; the lists and adapters keep
				// their previous contents.
				lv_homepage.onPullDownRefreshComplete();
				AppInfoUtil.closeProgress();
			}
		});
	}

	protected void ShowData(String json,int tag) {
		System.out.println("dfdfdfdf"+json);
		if(!TextUtils.isEmpty(json)){
			imageInfo = new ArrayList<HomePageMode.ImgData>();
			videoInfo = new ArrayList<HomePageMode.VideoData>();
			weekNumInfo = new ArrayList<HomePageMode.WeekNumData>();
			try {
				// Parsing as a JSONObject first means text that is not a JSON object throws here
				// and skips all rebinding, while the three fields already hold new empty lists.
				JSONObject jsonObject = new JSONObject(json);
				Gson gson=new Gson();
				homePageMode = gson.fromJson(json, HomePageMode.class);
				if(homePageMode.imgData!=null&&homePageMode.imgData.size()!=0){
					imageInfo.addAll(homePageMode.imgData);
				}
				if(homePageMode.videoData!=null&&homePageMode.videoData.size()!=0){
					videoInfo.addAll(homePageMode.videoData);
				}else{
					// A non-zero tag means the load came from picking a week; a week with no
					// videos then offers the purchase popup while the fragment is still attached.
					// Tag 0 loads never show it.
					if(tag!=0 && getActivity() != null){
						showPayPop(zhouQi);
					}
				}
				if(homePageMode.weekNumData!=null&&homePageMode.weekNumData.size()!=0){
					weekNumInfo.addAll(homePageMode.weekNumData);
						// Tag 0 loads set the selector to the first returned week, so resume and
						// refresh reset the shown week to entry 0.
						if(tag==0){
							tv_select.setText(weekNumInfo.get(0).week_num);
						}
				}
				// The banner is rebound only when images arrived; with none, the old pager adapter
				// stays in place.
				if(imageInfo != null && imageInfo.size()>0){
					pictureSize = imageInfo.size();
					vp_tab_detail.setAdapter(new TopAdapter());
					cpi_indicator.setViewPager(vp_tab_detail);
					cpi_indicator.setSnap(true);
					cpi_indicator.onPageSelected(0);
				}
				// A new adapter is built on every load around the fresh videoInfo list.
				homeAdapter =  new HomePageAdapter(mContext, videoInfo);
				lv_home.setAdapter(homeAdapter);
				homeAdapter.notifyDataSetChanged();
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		AppInfoUtil.closeProgress();
	}
	/**
	 * Uses MainActivity.age, not the prefs-loaded age field. Both "TRUE" and "FALSE" reload the
	 * week with tag 1; any other value reloads nothing, and a missing key throws JSONException,
	 * which is caught.
	 */
	private void getVideoPurchaseState(final String zhouQi) {
		AppInfoUtil.showProgress(getActivity(), "", "", false, true);
		RequestNetUtils requestNetUtils = RequestNetUtils.getInstance();
		RequestParams params = new RequestParams();
		params.addQueryStringParameter("user_age", MainActivity.age);
		params.addQueryStringParameter("category", "成长故事");
		params.addQueryStringParameter("week_num", zhouQi);
		params.addQueryStringParameter("user_id", MainActivity.userId);
		requestNetUtils.getNetData("http://203.0.113.10:8080/Nsp/videoManager!getVideoPurchaseState.action", params, new RequestNetUtils.RequestNetDataCallBack() {

			@Override
			public void onSuccess(String json) {
				if(!TextUtils.isEmpty(json)){
					try {
						JSONObject jsonObject=new JSONObject(json);
						String videoPurchaseState = jsonObject.getString("videoPurchaseState");
						if("TRUE".equals(videoPurchaseState)){
							getDataFromNet(zhouQi, 1);
						}else if ("FALSE".equals(videoPurchaseState)) {
							getDataFromNet(zhouQi,1);
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
				AppInfoUtil.closeProgress();
			}

			@Override
			public void onFailure(HttpException error, String msg) {
				AppInfoUtil.closeProgress();
			}
		});
	}
	@Override
	public void onResume() {
		super.onResume();
		// zhouQi takes the label before the reload; the reload itself passes an empty week and tag
		// 0.
		zhouQi =tv_select.getText().toString();
		userid = PrefUtils.getString(mContext, "userid", "");
		PrefUtils.putString(mContext, "category", "成长故事");
		if(PrefUtils.getString(mContext, "age", null)!=null){
			age = PrefUtils.getString(mContext, "age", null);
			}
		getDataFromNet("",0);
	}
	private void InitData() {
		intent = new Intent();
		tv_titlebar.setText("成长故事");
		// Header views go on this inner ListView, which shifts every video row's position by one.
		lv_home = lv_homepage.getRefreshableView();
		// Pull-up is disabled, so onPullUpToRefresh is left empty.
		lv_homepage.setPullLoadEnabled(false);
		lv_homepage.setPullRefreshEnabled(true);
		lv_homepage.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {

			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
				// Pull-down reloads with whatever week the selector shows.
				zhouQi = tv_select.getText().toString();
				getDataFromNet(zhouQi,0);
			}
			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {

			}
		});
		view_IconView = View.inflate(getActivity(), R.layout.header_banner, null);//ListView头部标题
		lv_home.addHeaderView(view_IconView);
		// The header is injected separately because it is not part of the fragment's root layout.
		ViewUtils.inject(this, view_IconView);
		vp_tab_detail = (HorizontalScrollViewPager) view_IconView.findViewById(R.id.vp_tab_detail);
		tv_hometitle = (TextView) view_IconView.findViewById(R.id.tv_hometitle);
		cpi_indicator = (CirclePageIndicator) view_IconView.findViewById(R.id.cpi_indicator);
		rl_select_layout = (RelativeLayout) view_IconView.findViewById(R.id.rl_chineselayout);
		tv_select = (TextView) view_IconView.findViewById(R.id.tv_chineselect);
		tv_hometitle.setText(" 52周幼儿成长故事");
		rl_select_layout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				SelectPopuWindow();
			}
		});
		// On a recreated view this restores the label kept in zhouQi; on the very first creation
		// zhouQi has not been set yet.
		tv_select.setText(zhouQi);
		lv_home.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
				// Position 0 is the banner header; video rows map to position minus one, e.g.
				// position 3 opens videoInfo.get(2).
				if(arg2 == 0)return;
				intent.setClass(mContext, PlayVideo_Activity.class);
				intent.putExtra("videodata", videoInfo.get(arg2 -1));
				// Tag 1 marks a start from the video list; banner taps send tag 2 with "imagedata"
				// instead.
				intent.putExtra("tag", 1);
				mContext.startActivity(intent);
			}
		});
	}

	@OnClick({R.id.iv_search})
	public void onSearch(View v){
		Intent intent=new Intent(getActivity(),SearchActivity.class);
		startActivity(intent);
	}
	private void SelectPopuWindow(){
		// The popup and its list are built once, with the width of the selector row at that
		// moment. The week adapter is bound to the latest weekNumInfo at each open.
		if(SelectPop == null){
			SelectPop = new PopupWindow(mContext);
			SelectPop.setWidth(rl_select_layout.getWidth());
			// Height is a fixed 350 pixels regardless of how many weeks there are.
			SelectPop.setHeight(350);
			initContentView();
			SelectPop.setContentView(SelectContentListView);
			SelectPop.setOutsideTouchable(true);
			SelectPop.setFocusable(true);
		}
		weekAdapter = new SelectWeekAdapter(getActivity(), weekNumInfo);
		SelectContentListView.setAdapter(weekAdapter);
		SelectPop.showAsDropDown(rl_select_layout, 0, 0);
	}

	private void initContentView(){
		SelectContentListView = new ListView(mContext);
		SelectContentListView.setBackgroundColor(android.R.color.white);
		SelectContentListView.setFastScrollEnabled(false);
		SelectContentListView.setFooterDividersEnabled(false);
		SelectContentListView.setHeaderDividersEnabled(false);
		SelectContentListView.setSmoothScrollbarEnabled(true);
		SelectContentListView.setBackgroundResource(R.drawable.listview_background);
		SelectContentListView.setDividerHeight(0);
		SelectContentListView.setDivider(null);//去掉默认的线条
		// At first build the adapter is set only when weeks exist; SelectPopuWindow rebinds it on
		// every open anyway.
		if(weekNumInfo != null && weekNumInfo.size() != 0){
			weekAdapter = new SelectWeekAdapter(getActivity(), weekNumInfo);
			SelectContentListView.setAdapter(weekAdapter);
		}
		SelectContentListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
				if(weekNumInfo != null && weekNumInfo.size() != 0){
					// The label changes only when week data exists; zhouQi is then read back from
					// the label, not from the list.
					tv_select.setText(weekNumInfo.get(arg2).week_num);
				}
				SelectPop.dismiss();
				zhouQi = tv_select.getText().toString();
				// The chosen week is saved under "week_num" before any request is made.
				PrefUtils.putString(mContext, "week_num", zhouQi);
				// Row 0 reloads with an empty week and tag 1, so an empty result can still open
				// the pay popup. Any other row checks login, then purchase state.
				if(arg2 == 0){
					getDataFromNet("",1);
				} else {//判断是否登录
					if(TextUtils.isEmpty(userid)){
						Intent intent=new Intent(mContext, LoginActivity.class);
						mContext.startActivity(intent);
					}else{
						getVideoPurchaseState(zhouQi);	
					}
				}
			}
		});
	}
	protected void showPayPop(final String zhouQi) {
		View view_pay = View.inflate(getActivity(), R.layout.pop_growthstory_week_buy, null);
		// The pay popup covers the whole window.
		pop_pay = new PopupWindow(view_pay, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
		RelativeLayout rl_week_buy=(RelativeLayout) view_pay.findViewById(R.id.rl_week_buy);
		TextView tv_week_buy=(TextView) view_pay.findViewById(R.id.tv_week_buy);
		// Tapping the background row closes the popup and reloads with tag 0, which also resets
		// the selector to the first week.
		rl_week_buy.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				pop_pay.dismiss();
				getDataFromNet("",0);
			}
		});
		// The buy text opens the payment screen with the week that triggered the popup.
		tv_week_buy.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				pop_pay.dismiss();
				Intent intent=new Intent(getActivity(), CurricumPay_Activity.class);
				intent.putExtra("week_num", zhouQi);
				startActivity(intent);
			}
		});
		pop_pay.setFocusable(true);
		pop_pay.setOutsideTouchable(true);
		// The selector row supplies the window to attach to; Gravity.CENTER with zero offsets
		// places the full-size popup over the whole window.
		pop_pay.showAtLocation(rl_select_layout, Gravity.CENTER, 0, 0);

	}
	/**
	 * Pages the banner images. mTopList holds the imageInfo list current at construction, and
	 * pictureSize is set from that same list in the same ShowData block, so the count matches the
	 * list.
	 */
	class TopAdapter extends PagerAdapter{
		private List<HomePageMode.ImgData> mTopList = imageInfo;
		private BitmapUtils utils = new BitmapUtils(mContext);
		public TopAdapter(){
			// BitmapUtils shows this drawable while each image URL loads.
			utils.configDefaultLoadingImage(R.drawable.video_1);
		}
		@Override
		public int getCount() {
			return pictureSize;
		}
		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}
		@Override
		public Object instantiateItem(ViewGroup container, final int position) {
			ImageView image = new ImageView(mContext);
			// A launcher icon is set first so the page is not blank before BitmapUtils starts
			// loading.
			image.setImageResource(R.drawable.ic_launcher);
			image.setScaleType(ImageView.ScaleType.FIT_XY);
			container.addView(image);
			// position stays below getCount, which is the size of mTopList.
			utils.display(image, mTopList.get(position).video_img_url);
			image.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent=new Intent();
					intent.setClass(mContext, PlayVideo_Activity.class);
					// The tapped banner's ImgData goes to the player in place of a video entry.
					intent.putExtra("imagedata", mTopList.get(position));
					intent.putExtra("tag", 2);
					mContext.startActivity(intent);
						
					}
			}); 

			return image;
		}
		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			// Removing the view works because isViewFromObject treats the page view itself as the
			// key object.
			container.removeView((View) object);
		}
	}

}
