/*
 * Shows a pull-to-refresh list of videos under a banner pager and a week selector, all filled from
 * one server response. onResume reads the stored age and user id and calls getDataFromNet, and
 * ShowData parses the reply with Gson into imageInfo, videoInfo and weekNumInfo, which the
 * adapters and click handlers then read. Choosing a week in the dropdown popup triggers a reload.
 * The first entry reloads at once, and any other entry needs a stored user id and first calls
 * getVideoPurchaseState, which then reloads for that week. When a non-default load (tag not 0)
 * returns no videos, showPayPop offers to go to payment for the week or return to the default
 * list.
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
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.allatro.startpoint.MainActivity;
import com.allatro.startpoint.PullToRefreshListView.PullToRefreshBase;
import com.allatro.startpoint.PullToRefreshListView.PullToRefreshBase.OnRefreshListener;
import com.allatro.startpoint.PullToRefreshListView.PullToRefreshListView;
import com.allatro.startpoint.R;
import com.allatro.startpoint.activity.CurricumPay_Activity;
import com.allatro.startpoint.activity.FramlyWebview_Activity;
import com.allatro.startpoint.activity.LoginActivity;
import com.allatro.startpoint.activity.SearchActivity;
import com.allatro.startpoint.adapter.HomePageAdapter;
import com.allatro.startpoint.adapter.SelectContentAdapter;
import com.allatro.startpoint.adapter.SelectWeekAdapter;
import com.allatro.startpoint.apinet.RequestNetUtils;
import com.allatro.startpoint.mode.HomePageMode;
import com.allatro.startpoint.mode.HomePageMode.ImgData;
import com.allatro.startpoint.mode.HomePageMode.VideoData;
import com.allatro.startpoint.mode.HomePageMode.WeekNumData;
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

public class rb_FamilyGuidance  extends Fragment{

	private View view;
	private Activity mContext=null;
	private Intent intent;
	@ViewInject(R.id.fl_nodata)public FrameLayout fl_nodata;

	@ViewInject(R.id.tv_titlebar)public TextView tv_titlebar;
	//首页Listview
	private TextView tv_hometitle;//52周幼儿标题
	@ViewInject(R.id.rl_rightselect)public RelativeLayout rl_rightselect;//右侧选中排列
	private RelativeLayout rl_select_layout;//52周幼儿-布局
	/**
	 * Holds the displayed week label; its text is copied into zhouQi in onResume and after each
	 * dropdown choice.
	 */
	private TextView tv_select;//选中周的数
	private ListView lv_home;
	/**
	 * Wraps the inner ListView lv_home, whose position 0 is the banner header.
	 */
	@ViewInject(R.id.lv_homepage)public PullToRefreshListView lv_homepage;

	//banner
	public HorizontalScrollViewPager vp_tab_detail;
	public CirclePageIndicator cpi_indicator;
	public List<ImgData> imageInfo; 
	public List<VideoData> videoInfo;
	private View view_IconView;
	private View view_TitleView;
	/**
	 * Page count returned by TopAdapter.getCount; ShowData sets it from imageInfo.size() just
	 * before creating the adapter.
	 */
	private  int pictureSize;
	/**
	 * Read from preferences in onResume; an empty value sends week choices other than the first to
	 * the login screen.
	 */
	private String userid;
	private HomePageAdapter homeAdapter;
	@ViewInject(R.id.iv_search)public RelativeLayout iv_search;
	
	private PopupWindow pop_pay;

	/**
	 * Sent as user_age; stays empty until a stored "age" preference exists.
	 */
	private String age="";
	private String zhouQi;
	private HomePageMode homePageMode;
	/**
	 * Rebuilt on every parsed response; dropdown positions index it directly, because that list
	 * has no header.
	 */
	private List<WeekNumData> weekNumInfo;
	/**
	 * Created on the first dropdown open and reused afterwards.
	 */
	private PopupWindow SelectPop;
	private ListView SelectContentListView;

	private SelectContentAdapter ContentAdapter;
	private boolean videoPurchaseState;

	private SelectWeekAdapter weekAdapter;
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		mContext=getActivity();
		view=inflater.inflate(R.layout.growthstroypage, container,false);
		// Must run after inflation so the @ViewInject fields, including lv_homepage, are set
		// before InitData uses them.
		ViewUtils.inject(this, view);


		// Only pull-down is active, so the empty pull-up handler below is never reached.
		lv_homepage.setPullLoadEnabled(false);
		lv_homepage.setPullRefreshEnabled(true);
		InitData();

		//Refresh
		lv_homepage.setOnRefreshListener(new OnRefreshListener<ListView>() {
			// Reloads with no week and tag 0, which resets the selector to the first week and
			// never opens the pay popup.
			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
				//首页
				getDataFromNet("",0);
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
			}});
		return view;
	}
	
private static final int MAX_VALUE=Integer.MAX_VALUE;
	/**
	 * tag is passed through to ShowData: 0 means a default load, any other value a week-specific
	 * load that may show the pay popup.
	 */
	private void getDataFromNet(String ZhouQi,final  int tag){
		AppInfoUtil.showProgress(mContext,"","正在加载数据请稍等..",false,true);
		RequestNetUtils dataUtils = RequestNetUtils.getInstance();
		RequestParams params = new RequestParams();
		// Guests send only age and category; a logged-in user also sends week_num and user_id,
		// with an empty week meaning the default.
		if(TextUtils.isEmpty(MainActivity.userId)||MainActivity.userId==null){
			params.addQueryStringParameter("user_age",age);
			params.addQueryStringParameter("category","家庭指导");
		}
		else {
			params.addQueryStringParameter("user_age",age);
			params.addQueryStringParameter("category","家庭指导");
			params.addQueryStringParameter("week_num",ZhouQi);
			params.addQueryStringParameter("user_id", MainActivity.userId);

		}
		dataUtils.getNetData("http://203.0.113.10:8080/Nsp/videoManager!getVideoData.action", params,
				new RequestNetUtils.RequestNetDataCallBack() {
					@Override
					public void onSuccess(String result) {
						// Both refresh states are ended and the time label stamped before parsing;
						// ShowData closes the progress dialog.
						lv_homepage.onPullDownRefreshComplete();
						lv_homepage.onPullUpRefreshComplete();
						lv_homepage.setLastUpdatedLabel(CommonUtil.getStringDate());
						ShowData(result.toString(),tag);
					}
					@Override
					public void onFailure(HttpException httpException, String describe){
						// On failure the lists keep their previous contents.
						lv_homepage.onPullDownRefreshComplete();
						AppInfoUtil.closeProgress();
					}

				});		
	}

	/**
	 * 处理数据 
	 * @param string
	 */
	protected void ShowData(String string,int tag) {
		// An empty reply skips parsing but still reaches closeProgress below.
		if(!TextUtils.isEmpty(string)){
			imageInfo = new ArrayList<ImgData>();
			videoInfo = new ArrayList<VideoData>();
			weekNumInfo = new ArrayList<WeekNumData>();
			try {						
				// The parsed object is not read afterwards; building it makes malformed text throw
				// JSONException into the catch before Gson runs.
				JSONObject json=new  JSONObject(string);
				Gson gson= new Gson();
				homePageMode = gson.fromJson(string, HomePageMode.class);
				if(!(homePageMode.imgData==null)&&!(homePageMode.imgData.size()==0))
					imageInfo.addAll(homePageMode.imgData);
				// Example: the user picks a later week, the purchase check answers,
				// getDataFromNet(week, 1) returns no videoData, so the pay popup opens for zhouQi,
				// provided the fragment is still attached.
				if(!(homePageMode.videoData==null)&&!(homePageMode.videoData.size()==0))
					videoInfo.addAll(homePageMode.videoData); 					
					else {
						if(tag!=0 && getActivity() != null)
					showPayPop(zhouQi);
				}
				if(!(homePageMode.weekNumData==null)&&!(homePageMode.weekNumData.size()==0))
				{weekNumInfo.addAll(homePageMode.weekNumData);
				// Only a default load moves the selector back to the first week label.
				if(tag==0)
				tv_select.setText(weekNumInfo.get(0).week_num);
				}
				// Without images the banner keeps its previous adapter and pages.
				if(imageInfo != null&& imageInfo.size() > 0) {
					pictureSize = imageInfo.size();
					vp_tab_detail.setAdapter(new TopAdapter());
					cpi_indicator.setViewPager(vp_tab_detail);
					cpi_indicator.setSnap(true);
					cpi_indicator.onPageSelected(0);
				} 
				// The adapter is rebuilt around the new videoInfo list, because the list is
				// replaced by a new instance on every parse.
				homeAdapter=new HomePageAdapter(mContext, videoInfo);
				lv_home.setAdapter(homeAdapter);
				homeAdapter.notifyDataSetChanged();
			} 
			catch (JSONException e) {e.printStackTrace();}
		} 
		AppInfoUtil.closeProgress(); 
	}
	//判断是否购买视频
	private void getVideoPurchaseState(final  String zhouQi){
		AppInfoUtil.showProgress(getActivity(),"","",false,true);
		RequestNetUtils requestNetUtils= RequestNetUtils.getInstance();
		RequestParams params = new RequestParams();
		params.addQueryStringParameter("user_age",MainActivity.age);
		params.addQueryStringParameter("category","家庭指导");
		params.addQueryStringParameter("week_num",zhouQi);
		params.addQueryStringParameter("user_id",MainActivity.userId);

		requestNetUtils.getNetData("http://203.0.113.10:8080/Nsp/videoManager!getVideoPurchaseState.action", params,

				new RequestNetUtils.RequestNetDataCallBack() {
					@Override
					public void onSuccess(String result) {
						if(!TextUtils.isEmpty(result)){
							try{
								String videoPurchaseState = new JSONObject(result).getString("videoPurchaseState");                    	
								// TRUE and FALSE both lead to the same week-specific load with tag
								// 1; any other value, or a failed request, loads nothing.
								if("TRUE".equals(videoPurchaseState))
									getDataFromNet(zhouQi,1);
								else if ("FALSE".equals(videoPurchaseState)) 
									getDataFromNet(zhouQi,1);
							} 
							catch (JSONException e) {e.printStackTrace();}
						}
						AppInfoUtil.closeProgress();
					}
					@Override
					public void onFailure(HttpException httpException, String describe){
						AppInfoUtil.closeProgress();
					}
				});
	}

	/**
	 *viewPager 的适配器
	 *
	 */  
	class TopAdapter extends PagerAdapter{
		/**
		 * Captures the imageInfo list current at construction, which matches pictureSize because
		 * ShowData sets both together.
		 */
		private List<ImgData> mTopList = imageInfo;
		private BitmapUtils utils ;
		public  TopAdapter() {
			utils = new BitmapUtils(mContext);
			utils.configDefaultLoadingImage(R.drawable.video_1);
		}
		@Override
		public int  getCount() {return pictureSize;}
		@Override
		public boolean isViewFromObject(View view, Object object) {return view == object;}

		@Override
		public Object instantiateItem(ViewGroup container, final int position) {
			ImageView  image = new ImageView(mContext);
			// The launcher icon shows until BitmapUtils finishes loading the URL; while loading,
			// its configured default image is used.
			image.setImageResource(R.drawable.ic_launcher);				
			image.setScaleType(ScaleType.FIT_XY);			
			container.addView(image);
			utils.display(image,mTopList.get(position).video_img_url);						
			image.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent=new Intent();
					intent.setClass(mContext, FramlyWebview_Activity.class);
					// Tag 2 marks a banner item for the web view screen, while list rows send tag
					// 1 with "videodata".
					intent.putExtra("imagedata", mTopList.get(position));
					intent.putExtra("tag", 2);
					mContext.startActivity(intent);
				}
			});
			return image;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {container.removeView((View) object);}
	}


	@Override
	public void onResume() {
		super.onResume();

		// Takes the week shown by the previous load before reloading; the reload itself uses no
		// week and tag 0.
		zhouQi=tv_select.getText().toString();
		userid=PrefUtils.getString(mContext, "userid","");	
		PrefUtils.putString(mContext, "category", "家庭指导");
		// A missing preference leaves age at its earlier value, so the first request may send an
		// empty user_age.
		if(PrefUtils.getString(mContext, "age",null)!=null)
			age=PrefUtils.getString(mContext, "age",null);
		//获取数据
			getDataFromNet("",0);
	}
	private void InitData() {	
		intent=new Intent();
		tv_titlebar.setText("家庭指导");

	 // The header is added to the inner ListView here, before ShowData ever sets an adapter on it.
	 lv_home = lv_homepage.getRefreshableView();
		view_IconView=View.inflate(mContext, R.layout.header_banner, null);
		lv_home.addHeaderView(view_IconView);
		// A second injection pass binds any annotated views that live in the header layout.
		ViewUtils.inject(this, view_IconView);
		vp_tab_detail = (HorizontalScrollViewPager) view_IconView.findViewById(R.id.vp_tab_detail);
		cpi_indicator = (CirclePageIndicator) view_IconView.findViewById(R.id.cpi_indicator);
		 TextView tv_hometitle = (TextView) view_IconView.findViewById(R.id.tv_hometitle);
		 rl_select_layout= (RelativeLayout) view_IconView.findViewById(R.id.rl_chineselayout);
		 tv_select = (TextView) view_IconView.findViewById(R.id.tv_chineselect);
		 tv_hometitle.setText(" 52周幼儿家庭指导");
		 rl_select_layout.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				SelectPopuWindow();		
			}
		});
		// zhouQi is still unset on first creation, so the selector starts without text until a
		// default load fills it.
		tv_select.setText(zhouQi);


		 lv_home.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,long arg3) {
				// Position 0 is the banner header, so row 3 opens videoInfo.get(2).
				if(arg2!=0){
				intent.setClass(mContext,FramlyWebview_Activity.class);
				intent.putExtra("videodata",videoInfo.get(arg2-1));
				intent.putExtra("tag", 1);
				mContext.startActivity(intent);
			}}
		});
	}

	private void initContentView() {				
		SelectContentListView = new ListView(mContext);
		SelectContentListView.setBackgroundColor(android.R.color.white);
		SelectContentListView.setFastScrollEnabled(false);
		SelectContentListView.setFooterDividersEnabled(false);
		SelectContentListView.setHeaderDividersEnabled(false);
		SelectContentListView.setSmoothScrollbarEnabled(true);
		SelectContentListView.setBackgroundResource(R.drawable.listview_background);
		SelectContentListView.setDividerHeight(0);
		SelectContentListView.setDivider(null);


		// With no weeks loaded the list gets no adapter here; SelectPopuWindow sets one on every
		// open.
		if(!(weekNumInfo==null)&&!(weekNumInfo.size()==0)){
			weekAdapter = new SelectWeekAdapter(getActivity(),weekNumInfo);
			SelectContentListView.setAdapter(weekAdapter);	
		}
		SelectContentListView.setOnItemClickListener(new OnItemClickListener() {			
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,long arg3) {
				if(!(weekNumInfo==null)&&!(weekNumInfo.size()==0)){
			tv_select.setText(weekNumInfo.get(arg2).week_num);
				}
				// Dismissed before the new text is read back into zhouQi and stored as the
				// "week_num" preference.
				SelectPop.dismiss();
				zhouQi=tv_select.getText().toString();
				PrefUtils.putString(mContext, "week_num",zhouQi);
				// The first entry reloads with no week but tag 1, so an empty result there also
				// opens the pay popup.
				if(arg2==0){
					getDataFromNet("",1);		
				}else {
					if(TextUtils.isEmpty(userid)){
						Intent intent=new Intent(mContext, LoginActivity.class);
						mContext.startActivity(intent);
					}else  		
						getVideoPurchaseState(zhouQi); // 判断是否购买视频
				}
			}	
		});
	}
	/**
	 * Bound by the ViewUtils.inject call in onCreateView.
	 */
	@OnClick(R.id.iv_search)
	public void onSearch(View v){
		Intent intent_search=new Intent(getActivity(),SearchActivity.class);
		startActivity(intent_search);
	}

	private void SelectPopuWindow() {
		if(SelectPop== null) {
			SelectPop = new PopupWindow(mContext);

		// Width is copied from the selector layout only when the popup is first built; the height
		// is a fixed 350 pixels.
		SelectPop.setWidth(rl_select_layout.getWidth());
		SelectPop.setHeight(350);
		initContentView();
		SelectPop.setContentView(SelectContentListView);
		SelectPop.setOutsideTouchable(true);
		SelectPop.setFocusable(true);
	}
	// A new adapter on every open makes the dropdown show the latest weekNumInfo.
	weekAdapter = new SelectWeekAdapter(getActivity(),weekNumInfo);
	SelectContentListView.setAdapter(weekAdapter);
	SelectPop.showAsDropDown(rl_select_layout, 0, 0);
	}


	protected void showPayPop(String zhouQi) {
		// Fills the screen; tapping its background layout dismisses it and returns to the default
		// load.
		final 	View view_pay =View.inflate(getActivity(), R.layout.pop_growthstory_week_buy, null);
		pop_pay=new PopupWindow(view_pay, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		RelativeLayout  rl_week_buy=(RelativeLayout) view_pay.findViewById(R.id.rl_week_buy);
		TextView tv_week_buy=(TextView) view_pay.findViewById(R.id.tv_week_buy);
		rl_week_buy.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				pop_pay.dismiss();
				getDataFromNet("",0);	
			}
		});
		tv_week_buy.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				pop_pay.dismiss();
				Intent intent=new Intent(getActivity(),CurricumPay_Activity.class);
				// Passes the week given as the parameter, which ShowData takes from the zhouQi
				// field.
				intent.putExtra("week_num", zhouQi);
				startActivity(intent);
			}
		});
		pop_pay.setFocusable(true);
		// Anchored to the selector layout only to reach its window; Gravity.CENTER centers the
		// popup there.
		pop_pay.showAtLocation(rl_select_layout,Gravity.CENTER,0,0);
	}
}
