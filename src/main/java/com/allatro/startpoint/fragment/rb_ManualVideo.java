/*
 * Shows the handcraft-video page: a pull-to-refresh list whose header holds an image carousel and
 * a week selector. onResume reads the stored age and user id and requests the page data, and
 * ShowData parses the JSON reply with Gson into image, video and week lists, then rebuilds the
 * carousel and the video list. Picking a week in the drop-down either reloads at once, sends a
 * logged-out user to login, or checks the purchase state first. When a week pick returns no
 * videos, a buy popup opens. InitData must run in onCreateView before any load, because ShowData
 * writes to the header views it sets up.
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
import com.allatro.startpoint.adapter.SelectContentAdapter;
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

public class rb_ManualVideo extends Fragment {
	private static final int MAX_VALUE = Integer.MAX_VALUE;
	/**
	 * Set in onCreateView and used by every load, popup and adapter, so it is null until the view
	 * has been created.
	 */
	private Activity mContext = null;
	// 右上角搜索栏
	@ViewInject(R.id.iv_search)
	public RelativeLayout iv_search;

	@ViewInject(R.id.tv_titlebar)
	public TextView tv_titlebar;

	@ViewInject(R.id.fl_nodata)
	public FrameLayout fl_nodata;

	// 顶部大图部分
	private View view;
	/**
	 * These header widgets are not bound by annotation, because they live in the header layout;
	 * InitData assigns them with findViewById.
	 */
	public CirclePageIndicator cpi_indicator;
	public HorizontalScrollViewPager vp_tab_detail;

	// 设置listview
	@ViewInject(R.id.lv_homepage)
	public PullToRefreshListView lv_homepage;

	// 右上角选择部分
	@ViewInject(R.id.rl_rightselect)
	public RelativeLayout rl_rightselect;

	/**
	 * Inner ListView of the pull-to-refresh wrapper. The banner header sits at position 0, so data
	 * rows are shifted by one.
	 */
	private ListView lv_home;
	private View view_IconView;
	/**
	 * Number of carousel pages, copied from imageInfo's size in ShowData; TopAdapter.getCount
	 * returns it.
	 */
	private int pictureSize;
	private TextView tv_hometitle;
	private Intent intent;
	private HomePageMode homePageMode;
	private HomePageAdapter homeAdapter;
	/**
	 * ShowData replaces all three lists with new ones on each non-empty reply, so an adapter built
	 * earlier keeps pointing at the old list.
	 */
	public List<HomePageMode.ImgData> imageInfo;
	public List<HomePageMode.VideoData> videoInfo;
	private List<HomePageMode.WeekNumData> weekNumInfo;
	private View view_TitleView;

	private RelativeLayout rl_select_layout;
	private ListView SelectContentListView;
	private SelectContentAdapter ContentAdapter;
	private SelectWeekAdapter weekAdapter;
	private PopupWindow SelectPop;
	private boolean videoPurchaseState;
	private PopupWindow pop_pay;
	/**
	 * Currently selected week label, read back from tv_select; it is passed to the purchase check
	 * and to the pay screen.
	 */
	private String zhouQi;
	private TextView tv_select;
	/**
	 * Read from preferences in onResume; an empty value makes a week pick other than the first go
	 * to the login screen.
	 */
	private String userid;
	/**
	 * Overwritten only when an "age" preference exists, so otherwise the previous value, or null,
	 * is sent.
	 */
	private String age;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		 mContext = getActivity();
		view = inflater.inflate(R.layout.growthstroypage, container,
				false);
		// Binds the @ViewInject fields and the @OnClick search handler; InitData relies on
		// lv_homepage being bound already.
		ViewUtils.inject(this, view);
		InitData();
		// Only pull-down refresh is enabled, which is why the pull-up callback below is empty.
		lv_homepage.setPullLoadEnabled(false);
		lv_homepage.setPullRefreshEnabled(true);
		lv_homepage
				.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {

					@Override
					public void onPullDownToRefresh(
							PullToRefreshBase<ListView> refreshView) {
						// A refresh requests the default data with no week and tag 0, which also
						// resets the selector to the first week in the reply.
						getDataFromNet("",0);
					}

					@Override
					public void onPullUpToRefresh(
							PullToRefreshBase<ListView> refreshView) {
						// 此方法为上拉刷新回调

					}
				});

		return view;
	}

	/**
	 * tag 0 means a default load: it resets the selector text and never opens the buy popup. tag 1
	 * marks a load caused by a week pick.
	 */
	private void getDataFromNet(String ZhouQi, final int tag) {
		AppInfoUtil.showProgress(mContext, "", "正在加载数据请稍等..", false, true);
		RequestNetUtils dataUtils = RequestNetUtils.getInstance();
		RequestParams params = new RequestParams();
		// The week and user id are sent only when MainActivity.userId is non-empty; otherwise the
		// request carries just age and category.
		if (!TextUtils.isEmpty(MainActivity.userId) && (MainActivity.userId!=null)) {
			params.addQueryStringParameter("user_age", age);
			params.addQueryStringParameter("category", "手工视频");
			params.addQueryStringParameter("week_num", ZhouQi);
			params.addQueryStringParameter("user_id", MainActivity.userId);
		} else {
			params.addQueryStringParameter("user_age", age);
			params.addQueryStringParameter("category", "手工视频");
		}

		dataUtils.getNetData("http://203.0.113.10:8080/Nsp/videoManager!getVideoData.action", params,
				new RequestNetUtils.RequestNetDataCallBack() {
					@Override
					public void onSuccess(String result) {
						lv_homepage.onPullDownRefreshComplete();
						lv_homepage.onPullUpRefreshComplete();
						lv_homepage.setLastUpdatedLabel(CommonUtil
								.getStringDate());
						ShowData(result.toString(), tag);
					}

					@Override
					public void onFailure(HttpException httpException,
							String describe) {
						// On failure the lists and adapters are left unchanged, so the previous
						// content stays on screen.
						lv_homepage.onPullDownRefreshComplete();
						AppInfoUtil.closeProgress();
					}
				});
	}

	/**
	 * An empty reply skips all parsing, but the progress dialog is still closed at the end.
	 */
	protected void ShowData(String json, int tag) {
		if (!TextUtils.isEmpty(json)) {
			imageInfo = new ArrayList<HomePageMode.ImgData>();
			videoInfo = new ArrayList<HomePageMode.VideoData>();
			weekNumInfo = new ArrayList<HomePageMode.WeekNumData>();
			try {
				// Parsing with JSONObject first makes malformed text throw JSONException before
				// Gson runs, so the lists stay empty and no adapter is replaced.
				JSONObject jsonObject = new JSONObject(json);
				Gson gson = new Gson();
				homePageMode = gson.fromJson(json, HomePageMode.class);

				if (homePageMode.imgData != null
						&& homePageMode.imgData.size() != 0) {
					imageInfo.addAll(homePageMode.imgData);
				}
				if (homePageMode.videoData != null
						&& homePageMode.videoData.size() != 0) {
					videoInfo.addAll(homePageMode.videoData);
				}else if(tag != 0 && getActivity() != null){
					showPayPop(zhouQi);
				}
				if (homePageMode.weekNumData != null
						&& homePageMode.weekNumData.size() != 0) {
					weekNumInfo.addAll(homePageMode.weekNumData);
					// Only default loads set the selector; for a reply with weeks [A, B], the text
					// becomes A.
					if (tag == 0) {
						tv_select.setText(weekNumInfo.get(0).week_num);
					}
				}

				// The carousel is rebuilt only when images arrive, so a reply without images keeps
				// the previous pager adapter.
				if (imageInfo != null && imageInfo.size() > 0) {
					pictureSize = imageInfo.size();
					vp_tab_detail.setAdapter(new TopAdapter());
					cpi_indicator.setViewPager(vp_tab_detail);
					cpi_indicator.setSnap(true);
					cpi_indicator.onPageSelected(0);
				}

				// A new adapter is built over the fresh videoInfo on each parsed reply, even when
				// that list is empty, which clears the list.
				homeAdapter = new HomePageAdapter(mContext, videoInfo);
				lv_home.setAdapter(homeAdapter);
				homeAdapter.notifyDataSetChanged();
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		// Runs on every path, including an empty reply and a JSON error.
		AppInfoUtil.closeProgress();
	}

	/**
	 * 获得课程信息是否购买
	 */
	private void getVideoPurchaseState(final String zhouQi) {
		AppInfoUtil.showProgress(getActivity(), "", "", false, true);
		RequestNetUtils requestNetUtils = RequestNetUtils.getInstance();
		RequestParams params = new RequestParams();
		params.addQueryStringParameter("user_age", MainActivity.age);
		params.addQueryStringParameter("category", "手工视频");
		params.addQueryStringParameter("week_num", zhouQi);
		params.addQueryStringParameter("user_id", MainActivity.userId);
		requestNetUtils.getNetData("http://203.0.113.10:8080/Nsp/videoManager!getVideoPurchaseState.action", params,
				new RequestNetUtils.RequestNetDataCallBack() {
					@Override
					public void onSuccess(String result) {
						if (!TextUtils.isEmpty(result)) {
							try {
								JSONObject object = new JSONObject(result);
								String state = object
										.getString("videoPurchaseState");
								if ("TRUE".equals(state)) {
									getDataFromNet(zhouQi, 1);
								} else if ("FALSE".equals(state)) {
									getDataFromNet(zhouQi, 1);
								}
							} catch (JSONException e) {
								e.printStackTrace();
							}
						}
						AppInfoUtil.closeProgress();
					}

					@Override
					public void onFailure(HttpException httpException,
							String describe) {
						AppInfoUtil.closeProgress();
					}
				});
	}

	@Override
	public void onResume() {
		super.onResume();
		// The selector's current label is saved into zhouQi before reloading, so the week chosen
		// before leaving is known on return.
		zhouQi = tv_select.getText().toString();
		userid = PrefUtils.getString(mContext, "userid", "");
		PrefUtils.putString(mContext, "category", "手工视频");
		if (PrefUtils.getString(mContext, "age", null) != null) {
			age = PrefUtils.getString(mContext, "age", null);
		}
		// Every resume reloads the default data with tag 0, so the selector shows the reply's
		// first week again.
		getDataFromNet("",0);
	}

	/**
	 * Builds the banner header inside the list, wires the week selector to open the drop-down, and
	 * sets the video-row click that opens the player.
	 */
	private void InitData() {
		intent = new Intent();

		tv_titlebar.setText("手工视频");
		// 初始化HeaderView头
		lv_home = lv_homepage.getRefreshableView();
		view_IconView = View.inflate(mContext, R.layout.header_banner, null);
		lv_home.addHeaderView(view_IconView);

		ViewUtils.inject(this, view_IconView);

		// 顶部第一部分
		vp_tab_detail = (HorizontalScrollViewPager) view_IconView
				.findViewById(R.id.vp_tab_detail);
		tv_hometitle = (TextView) view_IconView.findViewById(R.id.tv_hometitle);
		tv_hometitle.setText("52周幼儿手工视频");
		cpi_indicator = (CirclePageIndicator) view_IconView
				.findViewById(R.id.cpi_indicator);

		// 右上角部分按钮选择处理
		rl_select_layout = (RelativeLayout) view_IconView
				.findViewById(R.id.rl_chineselayout);
		tv_select = (TextView) view_IconView.findViewById(R.id.tv_chineselect);
		// 点击弹出PopupWindow
		rl_select_layout
				.setOnClickListener(new View.OnClickListener() {

							@Override
							public void onClick(View v) {
								SelectPopuWindow();
							}
						});
		// On first creation zhouQi is still unset, so the selector starts blank until the first
		// reply fills it.
		tv_select.setText(zhouQi);

		// 设置listview点击
		lv_home.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Position 0 is the banner header. Row n plays videoInfo[n-1]; for example,
				// position 3 opens videoInfo.get(2).
				if (position == 0) {

				} else {
					intent.setClass(mContext, PlayVideo_Activity.class);
					intent.putExtra("videodata", videoInfo.get(position - 1));
					intent.putExtra("tag", 1);// 播放视频界面在两处跳转，通过标记区分
					mContext.startActivity(intent);
				}
			}
		});
	}

	/**
	 * popupwindow部分选择
	 */
	private void initContentView() {
		SelectContentListView = new ListView(mContext);
		SelectContentListView.setBackgroundColor(android.R.color.white);
		SelectContentListView.setFastScrollEnabled(false);
		SelectContentListView.setFooterDividersEnabled(false);
		SelectContentListView.setHeaderDividersEnabled(false);
		SelectContentListView.setSmoothScrollbarEnabled(true);
		SelectContentListView
				.setBackgroundResource(R.drawable.listview_background);
		SelectContentListView.setDividerHeight(0);
		SelectContentListView.setDivider(null);
		if (weekNumInfo != null && weekNumInfo.size() != 0) {
			weekAdapter = new SelectWeekAdapter(getActivity(), weekNumInfo);
			SelectContentListView.setAdapter(weekAdapter);
		}
		SelectContentListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				if (weekNumInfo != null && weekNumInfo.size() != 0) {
					tv_select.setText(weekNumInfo.get(position).week_num);
				}
				SelectPop.dismiss();
				// zhouQi is read after the selector text changes and is stored under "week_num".
				zhouQi = tv_select.getText().toString();
				PrefUtils.putString(mContext, "week_num", zhouQi);
				// The first week loads with no login or purchase check, but with tag 1, so an
				// empty reply still opens the buy popup. A logged-out user is sent to login;
				// otherwise the purchase state is checked.
				if (position == 0) {
					getDataFromNet("",1);
				} else if(TextUtils.isEmpty(userid)){
					Intent intent = new Intent(mContext,LoginActivity.class);
					mContext.startActivity(intent);
				} else {
				getVideoPurchaseState(zhouQi);
				}	
			}
		});
	}

	@OnClick({ R.id.iv_search })
	public void onSearch(View v) {
		Intent intent = new Intent(getActivity(),
				SearchActivity.class);
		startActivity(intent);
	}

	/** 弹出窗口 */
	private void SelectPopuWindow() {
		if (SelectPop == null) {
			SelectPop = new PopupWindow(mContext);
			// The popup is created once, so the width copies the selector's width at first
			// opening; the height is a fixed 350 px.
			SelectPop.setWidth(rl_select_layout.getWidth());
			SelectPop.setHeight(350);
			initContentView();
			SelectPop.setContentView(SelectContentListView);
			SelectPop.setOutsideTouchable(true);
			SelectPop.setFocusable(true);
		}
		// The adapter is rebuilt on every opening so that the newest weekNumInfo list, replaced by
		// ShowData, is shown.
		weekAdapter = new SelectWeekAdapter(getActivity(), weekNumInfo);
		SelectContentListView.setAdapter(weekAdapter);
		SelectPop.showAsDropDown(rl_select_layout, 0, 0);
	}

	/**
	 * 当未购买该课程时显示popupwindow
	 */
	protected void showPayPop(final String zhouQi) {
		View view_pay = View.inflate(getActivity(),
				R.layout.pop_growthstory_week_buy, null);
		pop_pay = new PopupWindow(view_pay, ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT);
		RelativeLayout rl_week_buy = (RelativeLayout) view_pay
				.findViewById(R.id.rl_week_buy);
		TextView tv_week_buy = (TextView) view_pay
				.findViewById(R.id.tv_week_buy);
		rl_week_buy.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				pop_pay.dismiss();
				getDataFromNet("",0);				
			}
		});
		tv_week_buy.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				pop_pay.dismiss();
				Intent intent = new Intent(getActivity(),
						CurricumPay_Activity.class);
				intent.putExtra("week_num", zhouQi);
				startActivity(intent);
			}
		});
		pop_pay.setFocusable(true);
		pop_pay.showAtLocation(rl_select_layout, Gravity.CENTER, 0, 0);
	}

	/**
	 * Carousel pager. mTopList is captured when the adapter is built, and ShowData builds a new
	 * one with each image set, so it stays in step with pictureSize.
	 */
	class TopAdapter extends PagerAdapter {
		private List<HomePageMode.ImgData> mTopList = imageInfo;

		private BitmapUtils utils = new BitmapUtils(mContext);

		public TopAdapter() {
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
			// The launcher icon is shown until BitmapUtils finishes loading the image URL.
			image.setImageResource(R.drawable.ic_launcher);

			image.setScaleType(ImageView.ScaleType.FIT_XY);
			container.addView(image);
			utils.display(image, mTopList.get(position).video_img_url);
			image.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent();
					intent.setClass(mContext, PlayVideo_Activity.class);
					intent.putExtra("imagedata", mTopList.get(position));
					intent.putExtra("tag", 2);// 播放视频界面在两处跳转，通过标记区分
					mContext.startActivity(intent);
				}
			});
			return image;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			// The page object is the ImageView itself, matching isViewFromObject, so removing it
			// from the container frees the page.
			container.removeView((View) object);
		}
	}
}
