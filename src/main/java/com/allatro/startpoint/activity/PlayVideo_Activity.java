/*
 * Plays one video, taken from the launching Intent, in a VideoView with custom controls. The
 * portrait layout adds a two-page pager of video and product pages, and the landscape layout has
 * none. The Intent's int "tag" chooses which serialized model supplies the video id, URL and name.
 * A Timer fires every 500 ms and hands off to the main-thread handler, which updates the seek bar,
 * time labels and stored position while videoState is VIDEO_PLAY. Across recreation,
 * onSaveInstanceState and wetherOnce carry the position in seconds and the play state, and SetTab
 * hides the control bars five seconds after they are shown.
 */
package com.allatro.startpoint.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.VideoView;

import com.allatro.startpoint.R;
import com.allatro.startpoint.adapter.VideoProductSelectAdapter;
import com.allatro.startpoint.base.BasePage;
import com.allatro.startpoint.mode.HomePageMode;
import com.allatro.startpoint.mode.LiuLanMode;
import com.allatro.startpoint.mode.PlayVideoDataMode;
import com.allatro.startpoint.mode.WeekVideoMode;
import com.allatro.startpoint.page.ProductPage;
import com.allatro.startpoint.page.VideoPage;
import com.allatro.startpoint.ui.NoScrollViewPager;
import com.allatro.startpoint.utils.PrefUtils;
import com.allatro.startpoint.utils.Utils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;

import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

public class PlayVideo_Activity extends Activity implements View.OnClickListener,SeekBar.OnSeekBarChangeListener
{
	private static final String		TAG				= PlayVideo_Activity.class.getSimpleName();
	/**
	 * These two values are the only states videoState takes; the handler only polls the player
	 * while it holds VIDEO_PLAY.
	 */
	public static final int			VIDEO_PAUSE		= 0;
	public static final int			VIDEO_PLAY		= 1;
	private VideoPage				Videopage;
	private ProductPage				Productpage;
	private ArrayList<BasePage>		mPagers;
	private VideoProductSelectAdapter videoProductSelectAdapter;
	
	@ViewInject(value=R.id.nr_viewpager)
	public NoScrollViewPager		nr_viewpager;

	@ViewInject(value=R.id.rg_VideoSelect)
	public RadioGroup				rg_VideoSelect;

	@ViewInject(value=R.id.rb_video)
	public RadioButton				rb_video;

	@ViewInject(value=R.id.rb_product)
	public RadioButton				rb_product;
	
	// 视频播放控件
	@ViewInject(value = R.id.vv_video)
	private VideoView				vv_video;

	// 模拟底部导航
	@ViewInject(value = R.id.ll_video_menu)
	private LinearLayout			ll_video_menu;
	@ViewInject(value = R.id.tv_videotitle)
	public TextView					tv_videotitle;				// 视频名字
	@ViewInject(value = R.id.iv_video_menu_play)
	private ImageView				iv_video_menu_play;			// 视频暂停
	@ViewInject(value = R.id.tv_video_cur)
	private TextView				tv_video_cur;				// 当前时间
	@ViewInject(value = R.id.sb_video)
	private SeekBar					sb_video;
	@ViewInject(value = R.id.tv_video_duration)
	private TextView				tv_video_duration;			// 视频长度
	@ViewInject(value = R.id.iv_video_all_screen)
	private ImageView				iv_video_all_screen;		// 视频全屏

	// 视频开始背景图片
	@ViewInject(value = R.id.iv_video_bg)
	private ImageView				iv_video_bg;

	// 视频Button
	@ViewInject(value = R.id.pb_video_loading)
	private ProgressBar				pb_video_loading;
	@ViewInject(value = R.id.iv_video_play)
	public ImageView					iv_video_play;
	
	@ViewInject(value = R.id.ll_video_touch)
	private LinearLayout ll_video_touch; // 竖屏是否显示底部title
	@ViewInject(value = R.id.ll_video_pause)
	private LinearLayout ll_video_pause; // 竖屏点击底部title暂停视频安钮

	// 视频和横屏的默认参数
	private Intent					intent;
	/**
	 * Set true by the handler when the state says play but the player is not yet playing, such as
	 * while buffering; seek-bar drags are refused while it is true.
	 */
	public boolean						VIDEO_LOAD		= false;
	/**
	 * Tracks whether the bottom bar (and, in landscape, the top title bar) is shown; tapping the
	 * video area flips it, and SetTab clears it in landscape.
	 */
	public boolean						TAB_IS_VISIABLE	= true;
	/**
	 * The initializer is overwritten in wetherOnce: a fresh start sets VIDEO_PLAY, and a
	 * recreation restores the saved value.
	 */
	public int						videoState		= VIDEO_PAUSE;
	private Timer					timer;
	/**
	 * Changed only by wetherOnce on recreation, following the current configuration; a fresh
	 * launch keeps portrait because the portrait layout is inflated.
	 */
	public int						screenState		= SCREEN_PORTRAIT;		// 默认为竖屏
	public static final int			SCREEN_PORTRAIT	= 0;
	public static final int			SCREEN_LANDSCAPE	= 1;

	/**
	 * A single instance is reused, so handler.removeCallbacks(setTab) can cancel a pending hide
	 * before a new five-second delay is posted.
	 */
	private SetTab					setTab;												// 横屏时5s后自动隐藏

	// 横屏参数
	@ViewInject(value = R.id.iv_lan_back)
	private ImageView				iv_lan_back;				// 返回按钮
	@ViewInject(value = R.id.tv_lan_title)
	private TextView				tv_lan_title;				// 横屏视频名字
	@ViewInject(value = R.id.ll_lan_title)
	private LinearLayout			ll_lan_title;				// 横屏顶部隐藏导航
	@ViewInject(value = R.id.rl_lan_parent)
	private RelativeLayout			rl_lan_parent;

	private Utils					utils;
	private Context					context;
	/**
	 * Values 1 to 5 choose the model type read in onCreate; any other value leaves videoId,
	 * videoUrl and video_name null.
	 */
	private int						tag;
	// 视频跳转
	private long						curPosition;

	// 视频
	private HomePageMode.VideoData			videodata;
	private PlayVideoDataMode.Videos		VideoDatas;
	private LiuLanMode.ScanList 				BrowsDatas;
	private WeekVideoMode.VideoPurchaseData     BuyVideo;
	
	private String					videoId;

	private String					videoUrl;

	private String					video_name;

	private String					userId;
	

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		// Must run before ViewUtils.inject, because it calls setContentView and the injected views
		// are looked up in that layout.
		wetherOnce(savedInstanceState);
		ViewUtils.inject(this);
		if(PrefUtils.getString(getApplicationContext(), "userid", null) != null){
			userId = PrefUtils.getString(getApplicationContext(), "userid", null);
		}
		context = this;
		intent = getIntent();
		// 防止息屏
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON,
				WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

		// Cases 1 and 2 read the "videodata" and "imagedata" extras as HomePageMode types, and
		// cases 3 to 5 read "videodata" as three other model types; each copies the same three
		// fields.
		tag = intent.getExtras().getInt("tag");
		switch (tag)
		{
			case 1:
				// 视频主页
				videodata = (HomePageMode.VideoData) intent.getSerializableExtra("videodata");
				videoId = videodata.video_id;
				videoUrl = videodata.video_url;
				video_name = videodata.video_name;
				break;
			case 2:
			{
				// 推荐的图片
				HomePageMode.ImgData imgdata = (HomePageMode.ImgData) intent.getSerializableExtra("imagedata");
				videoId = imgdata.video_id;
				videoUrl = imgdata.video_url;
				video_name = imgdata.video_name;
				break;
			}
			case 3:
				VideoDatas = (PlayVideoDataMode.Videos) intent.getSerializableExtra("videodata");
				videoId = VideoDatas.video_id;
				videoUrl = VideoDatas.video_url;
				video_name = VideoDatas.video_name;
                break;
			case 4:
				BrowsDatas = (LiuLanMode.ScanList) intent.getSerializableExtra("videodata");
				videoId = BrowsDatas.video_id;
				videoUrl = BrowsDatas.video_url;
				video_name = BrowsDatas.video_name;
				break;
			case 5:
				BuyVideo = (WeekVideoMode.VideoPurchaseData) intent.getSerializableExtra("videodata");
				videoId = BuyVideo.video_id;
				videoUrl = BuyVideo.video_url;
				video_name = BuyVideo.video_name;
				break;
			default:
				break;
		}

		// Both layouts start with the bottom menu hidden; only the title view differs, since each
		// layout has its own title.
		if (screenState == SCREEN_PORTRAIT)
		{
			// 竖屏设置标题
			tv_videotitle.setText(video_name);
			ll_video_menu.setVisibility(View.INVISIBLE);
		} else {
			// 横屏设置标题
			tv_lan_title.setText(video_name);
			ll_video_menu.setVisibility(View.INVISIBLE);
		}
		setListener();
		// 视频进度更新消息handler
		timer = new Timer();
		TimerTask tt = new TimerTask() {

			@Override
			public void run() {
				// 发消息
				handler.sendEmptyMessage(0);
			}
		};
		// No initial delay, then a tick every 500 ms until onDestroy cancels the timer.
		timer.schedule(tt, 0, 500);
        // isFinished is initialized to true, so this runs on every creation. With a restored
        // curPosition of 90, the seek bar shows 90 and the player seeks to 90000 ms.
        if(isFinished) {
            vv_video.setVideoPath(videoUrl);
            sb_video.setProgress((int) curPosition);
            vv_video.seekTo((int) (curPosition * 1000));
            // A restored pause keeps the player paused with the play icon. A restored or fresh
            // play hides the portrait background image, starts playback and shows the pause icon.
            if (videoState == VIDEO_PAUSE) {
                vv_video.pause();
                iv_video_menu_play.setImageResource(R.drawable.play);
            } else if (videoState == VIDEO_PLAY) {
                if (screenState == SCREEN_PORTRAIT) {
                    iv_video_bg.setVisibility(View.INVISIBLE);
                    vv_video.setVisibility(View.VISIBLE);
                }
                vv_video.start();
                iv_video_menu_play.setImageResource(R.drawable.pause);
            }
            ll_video_menu.setVisibility(View.INVISIBLE);
        }
	}

	private boolean isFinished = true;
	// 初始化组件监听器
	private void setListener()
	{
		// 视频播放按钮
		iv_video_play.setOnClickListener(this);
		// 底部
		iv_video_menu_play.setOnClickListener(this);
		// 视频播放条
		sb_video.setOnSeekBarChangeListener(this);
		// 全屏按钮
		iv_video_all_screen.setOnClickListener(this);
		// 视频播放完毕的监听
		vv_video.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {

			@Override
			public void onCompletion(MediaPlayer mp)
			{
				iv_video_menu_play.setImageResource(R.drawable.play);
				vv_video.pause();
				pb_video_loading.setVisibility(View.GONE);
				iv_video_play.setVisibility(View.VISIBLE);
				videoState = VIDEO_PAUSE;
			}
		});
		// 播放出错时暂停
		vv_video.setOnErrorListener(new MediaPlayer.OnErrorListener() {

			@Override
			public boolean onError(MediaPlayer mp, int what, int extra)
			{
				vv_video.pause();
				videoState  = VIDEO_PAUSE;
				return true;
			}
		});
		// 初始化线程
		setTab = new SetTab();
		// The first automatic hide is scheduled five seconds after the listeners are set.
		handler.postDelayed(setTab, 5000);

		ll_video_touch.setOnClickListener(this);
		ll_video_pause.setOnClickListener(this);

		// Only views present in the current layout are wired: the back arrow in landscape, and the
		// radio group with the pager in portrait, whose two pages both receive videoId.
		if (screenState == SCREEN_LANDSCAPE)
		{
			iv_lan_back.setOnClickListener(this);
		} else {
			rb_video.setOnClickListener(this);
			rb_product.setOnClickListener(this);
			mPagers = new ArrayList<BasePage>();
			Videopage = new VideoPage(this,videoId);
			mPagers.add(Videopage);
			Productpage = new ProductPage(this,videoId);
			mPagers.add(Productpage);
			videoProductSelectAdapter = new VideoProductSelectAdapter(mPagers);
			nr_viewpager.setAdapter(videoProductSelectAdapter);
			// This check is made before the change listener is registered, so it loads nothing;
			// onResume then loads the checked page.
			rb_video.setChecked(true);
			rg_VideoSelect.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
				
				@Override
				public void onCheckedChanged(RadioGroup group, int checkedId) {
					// Pager index 0 is the video page and 1 is the product page, matching the
					// order they were added to mPagers, and initData is called each time a tab is
					// picked.
					switch (checkedId) {
						case R.id.rb_video:
							nr_viewpager.setCurrentItem(0, false);// ture:有滑动动画，false:没有
							mPagers.get(0).initData();
							break;
						case R.id.rb_product:
							nr_viewpager.setCurrentItem(1, false);// ture:有滑动动画，false:没有
							mPagers.get(1).initData();
							break;
						default:
							break;
					}
				}
			});
		}

	}

	@Override
	public void onClick(View v)
	{
		switch (v.getId())
		{
			// Both buttons request the opposite fixed orientation; SetTab later switches back to
			// sensor-driven rotation.
			case R.id.iv_lan_back:
			case R.id.iv_video_all_screen:
				// 全屏按钮监听、后退按钮处理
				if (screenState == SCREEN_LANDSCAPE)
				{// 横屏则切换成竖屏
					setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
				} else if (screenState == SCREEN_PORTRAIT)
				{
					// 竖屏则切换成横屏
					setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
				}
				break;
			// Toggles between play and pause; on play the portrait background image is hidden so
			// the video surface shows.
			case R.id.iv_video_menu_play:
				// 底部按钮控制视频暂停或播放
				// 视频暂停
				if (videoState == VIDEO_PAUSE)
				{
					iv_video_menu_play.setImageResource(R.drawable.pause);
					if (screenState == SCREEN_PORTRAIT)
					{
						iv_video_bg.setVisibility(View.INVISIBLE);
					}
                    vv_video.setVisibility(View.VISIBLE);
					vv_video.start();
					videoState = VIDEO_PLAY;
				} else
				{
					iv_video_menu_play.setImageResource(R.drawable.play);
					vv_video.pause();
					pb_video_loading.setVisibility(View.GONE);
					iv_video_play.setVisibility(View.VISIBLE);
					videoState = VIDEO_PAUSE;
				}
				break;
			// Hiding the bars needs no timer. Showing them cancels any pending hide and posts a
			// fresh five-second one.
			case R.id.ll_video_touch: // 竖屏时灰布局是否隐藏
				if(TAB_IS_VISIABLE) {
					TAB_IS_VISIABLE = false;
					setTabVisiable(View.INVISIBLE);
				} else {
					TAB_IS_VISIABLE = true;
					setTabVisiable(View.VISIBLE);
					handler.removeCallbacks(setTab);	// 取消之前任务
					handler.postDelayed(setTab, 5000);
				}
				break;
			// Resuming shows the bars without posting a hide. Pausing shows them and posts a fresh
			// five-second hide.
			case R.id.ll_video_pause:
				if(videoState == VIDEO_PAUSE) {
					iv_video_menu_play.setImageResource(R.drawable.pause);
					if (TAB_IS_VISIABLE){
						setTabVisiable(View.VISIBLE);
					} else {
						setTabVisiable(View.VISIBLE);
					}
					if (screenState == SCREEN_PORTRAIT)
					{
						iv_video_bg.setVisibility(View.INVISIBLE);
					}
					vv_video.setVisibility(View.VISIBLE);
					vv_video.start();
					videoState = VIDEO_PLAY;
				} else {
					iv_video_menu_play.setImageResource(R.drawable.play);
					if(TAB_IS_VISIABLE) {
						TAB_IS_VISIABLE = true;
						setTabVisiable(View.VISIBLE);
						handler.removeCallbacks(setTab);	// 取消之前任务
						handler.postDelayed(setTab, 5000);
					} else {
						TAB_IS_VISIABLE = true;
						setTabVisiable(View.VISIBLE);
						handler.removeCallbacks(setTab);	// 取消之前任务
						handler.postDelayed(setTab, 5000);
					}
					vv_video.pause();
					pb_video_loading.setVisibility(View.GONE);
					iv_video_play.setVisibility(View.VISIBLE);
					videoState = VIDEO_PAUSE;
				}
				break;
			// Shows the bars, arms the hide, and starts playback; the large button itself
			// disappears on the next handler tick, because the state is now VIDEO_PLAY.
			case R.id.iv_video_play:
				iv_video_menu_play.setImageResource(R.drawable.pause);
				if(TAB_IS_VISIABLE) {
					TAB_IS_VISIABLE = true;
					setTabVisiable(View.VISIBLE);
					handler.removeCallbacks(setTab);	// 取消之前任务
					handler.postDelayed(setTab, 5000);
				} else {
					TAB_IS_VISIABLE = true;
					setTabVisiable(View.VISIBLE);
					handler.removeCallbacks(setTab);	// 取消之前任务
					handler.postDelayed(setTab, 5000);
				}
				if (screenState == SCREEN_PORTRAIT)
				{
					iv_video_bg.setVisibility(View.INVISIBLE);
				}
				vv_video.setVisibility(View.VISIBLE);
				vv_video.start();
				videoState = VIDEO_PLAY;
				break;
		}
	}

	/**
	 * In landscape it hides both bars and clears TAB_IS_VISIABLE; in portrait it only restores
	 * sensor rotation, so the bottom bar stays as it is.
	 */
	class SetTab implements Runnable {
		public void run() {
			if (screenState == SCREEN_LANDSCAPE)// 程序是否运行在横屏状态
			{
				setTabVisiable(View.GONE);
				TAB_IS_VISIABLE = false;
			}
			// 恢复根据传感器旋转屏幕
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
		}
	}
	
	// 定义一个handler处理视频进度更新的消息
	private Handler	handler		= new Handler() {
									@Override
									public void handleMessage(Message msg) {
                                        if(videoState==VIDEO_PLAY){
                                            // The position converts from milliseconds to whole
                                            // seconds, so 95400 ms gives 95.
                                            curPosition = vv_video.getCurrentPosition() / 1000; // 当前进度s
                                            iv_video_play.setVisibility(View.GONE);
                                            // While playing, the seek bar's maximum and the total
                                            // label come from the duration in seconds, so 300000
                                            // ms sets a maximum of 300 and shows "00:05:00". If
                                            // the state says play but the player is not playing,
                                            // it is started again and the spinner is shown until a
                                            // later tick finds it playing.
                                            if (vv_video.isPlaying()) {
                                                // Stores the second under the "curPosition"
                                                // preference key on every tick during playback.
                                                PrefUtils.putInt(context, "curPosition", (int)curPosition);
                                                VIDEO_LOAD = false;
                                                // 正在播放中
                                                sb_video.setMax(vv_video.getDuration() / 1000);
                                                tv_video_duration.setText(PlayVideo_Activity.toTimeFormat(vv_video.getDuration() / 1000));
                                                sb_video.setProgress((int) curPosition);
                                                pb_video_loading.setVisibility(View.GONE);
                                                tv_video_cur.setText(PlayVideo_Activity.toTimeFormat(curPosition));
                                            } else {
                                                vv_video.start();
                                                VIDEO_LOAD = true;
                                                pb_video_loading.setVisibility(View.VISIBLE);
                                            }
                                        }
									}
								};

	// sb_video进度条改变的监听
	@Override
	public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
	}

	/**
	 * True between the start and the end of a drag on the seek bar.
	 */
	public boolean	finger	= false; // 手指是否在sb上

	public void onStartTrackingTouch(SeekBar seekBar) {
		// 手指触动sb开始
		finger = true;
	}

	/**
	 * Seeking is applied only while playing and not loading; a released progress of 120 seeks to
	 * 120000 ms. Otherwise the thumb snaps back to the last polled second.
	 */
	public void onStopTrackingTouch(SeekBar seekBar) {
		// 手指离开
		// 只有视频正在播放且未在加载时才允许跳转
		if (videoState == VIDEO_PLAY && !VIDEO_LOAD)
		{
			int progress = seekBar.getProgress();
			if (vv_video.isPlaying())
			{
				vv_video.seekTo(progress * 1000);
			}
		} else
		{
			seekBar.setProgress((int) curPosition);
		}
		finger = false;
	}

	/**
	 * The landscape title bar exists only in the landscape layout, so it is touched only in that
	 * state; the bottom menu exists in both.
	 */
	public void setTabVisiable(int vis)
	{
		ll_video_menu.setVisibility(vis);
		if (screenState == SCREEN_LANDSCAPE)
		{
			ll_lan_title.setVisibility(vis);
		}
	}

	@Override
	protected void onSaveInstanceState(Bundle outState)
	{
		// The position is saved in seconds and restored by wetherOnce, with videoState beside it.
		// A missing key restores VIDEO_PAUSE. curPosition is the last second the
		// progress handler saw, since onStop may already have stopped the player.
		outState.putLong("curPosition", curPosition);
		outState.putInt("videoState", videoState);
		super.onSaveInstanceState(outState);
	}

	/**
	 * When recreated, the layout and screenState follow the current configuration, and the saved
	 * position and state are restored. A fresh start always uses the portrait layout, starts at
	 * zero and plays at once.
	 */
	protected void wetherOnce(Bundle savedInstanceState) {
		// 加载activity时判断是否have savedInstanceState
		if (savedInstanceState != null) {
			// 判断横竖屏设置对应布局资源文件
			if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
				setContentView(R.layout.play_video_lan); // 没有tabs的横屏显示文件
				screenState = SCREEN_LANDSCAPE;
			} else if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
				setContentView(R.layout.playvideo_activity);
				screenState = SCREEN_PORTRAIT;
			}
			// 历史进度
			curPosition = savedInstanceState.getLong("curPosition", 0);
			videoState = savedInstanceState.getInt("videoState", VIDEO_PAUSE);
		} else {
			setContentView(R.layout.playvideo_activity);
			curPosition = 0;
			videoState = VIDEO_PLAY;
		}
	}

	@Override
	protected void onStop()
	{
		// 回收掉MediaPlayer
		vv_video.stopPlayback();

		super.onStop();
	}

	@Override
	protected void onDestroy()
	{
		// 中断前可正常资源释放
		timer.cancel();
		super.onDestroy();
	}

	/**
	 * 秒数转换成00:00:00的形式 3600 --> 01:00:00 90 --> 00:01:30
	 * @param time
	 * @return
	 */
	public static String toTimeFormat(long time) {
		// The hour field keeps at least two digits and may be longer: 3725 gives 1 h, 2 min and 5
		// s, so "01:02:05", and 360000 gives "100:00:00".
		StringBuffer sb = new StringBuffer();
		int second = (int) (time % 60);
		int minute = (int) (time / 60 % 60);
		int hour = (int) (time / 3600);

		if (hour != 0) {
			if (hour < 10) {
				sb.append("0");
			}
			sb.append(hour).append(":");
		} else {
			sb.append("00:");
		}

		if (minute < 10) {
			sb.append("0");
		}
		sb.append(minute).append(":");

		if (second < 10) {
			sb.append("0");
		}
		sb.append(second);

		return sb.toString();
	}

	@Override
	protected void onResume()
	{
		// 页面刷新界面正确
		if (screenState == SCREEN_PORTRAIT)
		{
			// Portrait only, because mPagers and the radio group exist only in that layout; the
			// checked tab's page is reloaded on every resume.
			switch (rg_VideoSelect.getCheckedRadioButtonId())
			{
				case R.id.rb_video:
					nr_viewpager.setCurrentItem(0, false);// ture:有滑动动画，false:没有
					mPagers.get(0).initData();
					break;
				case R.id.rb_product:
					nr_viewpager.setCurrentItem(1, false);// ture:有滑动动画，false:没有
					mPagers.get(1).initData();
					break;
				default:
					break;
			}
		}
		super.onResume();
	}

	/**
	 * 后退按钮监听
	 *
	 * @param view
	 */
	@SuppressWarnings("unused")
	public void onBack(View view)
	{
		// In landscape this returns to portrait instead of leaving; in portrait it closes the
		// activity.
		if (screenState == SCREEN_LANDSCAPE)
		{
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		} else
		{
			finish();
		}
	}

	/**
	 * 下载按钮
	 * @param view
	 */
	public void onDownLoad(View view)
	{
	}
}
