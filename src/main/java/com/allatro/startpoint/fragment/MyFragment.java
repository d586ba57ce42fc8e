/*
 * Builds the user's personal page: avatar, nickname, cached-data size, and rows that open the
 * account-related screens. onCreateView inflates and injects the views and runs InitData, which
 * shows the class row only for one role, registers the click handlers and fills in the cache size.
 * Each onResume reloads the avatar and userid from preferences, then either starts the login
 * screen or shows the nickname from the app's token object. onClick routes each row to its
 * activity, and the clear row empties the cache and refreshes its size. The exit dialog logs out
 * by clearing stored login keys, restarts at login and ends the process.
 */
package com.allatro.startpoint.fragment;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.allatro.startpoint.R;
import com.allatro.startpoint.StartPointApp;
import com.allatro.startpoint.activity.BrowsingRecord_Activity;
import com.allatro.startpoint.activity.BuyRecord_Activity;
import com.allatro.startpoint.activity.DownLoad_Activity;
import com.allatro.startpoint.activity.LoginActivity;
import com.allatro.startpoint.activity.MyKindClass_Activity;
import com.allatro.startpoint.activity.PerSonCenter_Activity;
import com.allatro.startpoint.activity.UserFeekBack_Activity;
import com.allatro.startpoint.ui.CircleImageView;
import com.allatro.startpoint.utils.DataCleanManager;
import com.allatro.startpoint.utils.MyToast;
import com.allatro.startpoint.utils.PrefUtils;
import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;

/**
 * 我的fragment
 */
public class MyFragment extends Fragment implements View.OnClickListener {

	@ViewInject(R.id.user_image)
	public CircleImageView user_image;
	@ViewInject(R.id.rl_center)
	public RelativeLayout rl_center;
	@ViewInject(R.id.tv_loginmsg)
	public TextView tv_loginmsg;
	@ViewInject(R.id.rl_mykind)
	public RelativeLayout rl_mykind;
	@ViewInject(R.id.rl_download)
	public RelativeLayout rl_download;
	@ViewInject(R.id.rl_clean)
	public RelativeLayout rl_clean;
	@ViewInject(R.id.rl_buy)
	public RelativeLayout rl_buy;
	@ViewInject(R.id.rl_look)
	public RelativeLayout rl_look;
	@ViewInject(R.id.tv_cachesize)
	public TextView tv_cachesize;
	@ViewInject(R.id.rl_feak)
	public RelativeLayout rl_feak;
	@ViewInject(R.id.tv_logintitle)
	public TextView tv_logintitle;
	@ViewInject(R.id.v_line)
	public View v_line;
	private View view;
	/**
	 * Set once in onCreateView from getActivity() and used as the context for every preference
	 * read, intent and dialog.
	 */
	private Activity mContext = null;
	private String icon;
	private String userid;
	private Intent intent;
	private BitmapUtils bitmapUtils;
	public String rolename;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.me_page, container, false);
		ViewUtils.inject(this, view);
		mContext = getActivity();
		InitData();
		return view;
	}

	private void InitData() {
		// A missing rolename leaves the field null, and the equals check below then hides the
		// class row and its divider.
		if (PrefUtils.getString(mContext, "rolename", null) != null) {
			rolename = PrefUtils.getString(mContext, "rolename", null);
		}
		if ("家长".equals(rolename)) {
			rl_mykind.setVisibility(View.VISIBLE);
			v_line.setVisibility(View.VISIBLE);
		} else {
			rl_mykind.setVisibility(View.GONE);
			v_line.setVisibility(View.GONE);
		}
		bitmapUtils = new BitmapUtils(mContext);

		user_image.setOnClickListener(this);
		rl_center.setOnClickListener(this);
		rl_download.setOnClickListener(this);
		rl_clean.setOnClickListener(this);
		rl_buy.setOnClickListener(this);
		rl_look.setOnClickListener(this);
		rl_feak.setOnClickListener(this);
		rl_mykind.setOnClickListener(this);
		initCacheData();
		// Set after the shared listener, so this one replaces it for the avatar: a tap opens login
		// only while userid is empty, a value that onResume fills in.
		user_image.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				if (TextUtils.isEmpty(userid)) {
					intent.setClass(mContext, LoginActivity.class);
					mContext.startActivity(intent);
				}
			}
		});

	}

	@Override
	public void onResume() {
		super.onResume();
		// 获取登入的用户头像
		if (PrefUtils.getString(mContext, "icon", null) != null) {
			icon = PrefUtils.getString(mContext, "icon", null);
			bitmapUtils.display(user_image, icon);
		} else {

			MyToast.show(mContext, "该用户没有头像，使用默认头像");
		}
		PrefUtils.putString(mContext, "category", "我的");
		// Read on every resume, so a login finished elsewhere is picked up when the user returns.
		userid = PrefUtils.getString(mContext, "userid", "");
		if (TextUtils.isEmpty(userid)) {
			Intent intent = new Intent(mContext, LoginActivity.class);
			intent.putExtra("myFragment", true);
			mContext.startActivity(intent);
		} else {
			tv_logintitle.setVisibility(View.GONE);
			// Concatenating with an empty string turns a null nick_name into the text "null".
			tv_loginmsg.setText(StartPointApp.getInstance().getTokenObj().nick_name + "");
		}
	}

	@Override
	public void onClick(View v) {
		// One Intent is built per click and kept in the field; each case only sets its target
		// class.
		intent = new Intent();
		switch (v.getId()) {
		case R.id.user_image:
			intent.setClass(mContext, LoginActivity.class);
			mContext.startActivity(intent);
			break;
		case R.id.rl_center:// 个人中心
			intent.setClass(mContext, PerSonCenter_Activity.class);
			mContext.startActivity(intent);
			break;
		case R.id.rl_mykind:// 我的班级
			intent.setClass(mContext, MyKindClass_Activity.class);
			mContext.startActivity(intent);
			break;
		case R.id.rl_download:// 我的下载
			intent.setClass(mContext, DownLoad_Activity.class);
			mContext.startActivity(intent);
			break;
		case R.id.rl_look:// 浏览记录
			intent.setClass(mContext, BrowsingRecord_Activity.class);
			mContext.startActivity(intent);
			break;
		case R.id.rl_buy:// 购买记录
			intent.setClass(mContext, BuyRecord_Activity.class);
			mContext.startActivity(intent);
			break;
		case R.id.rl_clean:
			// The displayed size is recomputed right after clearing, so the label matches what is
			// left.
			DataCleanManager.clearAllCache(mContext);// 清楚缓存
			initCacheData();
			MyToast.show(mContext, "清除缓存成功");
			break;
		case R.id.rl_feak:// 意见反馈
			intent.setClass(mContext, UserFeekBack_Activity.class);
			mContext.startActivity(intent);
			break;
		default:
			break;
		}

	}

	/**
	 * 退出对话框
	 */
	private void showExitDialog() {

		final AlertDialog.Builder builder = new AlertDialog.Builder(this.mContext);
		@SuppressWarnings("unused")
		AlertDialog dialog = builder.setMessage("你确定要退出吗？")
				.setPositiveButton("确定", new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialogInterface, int which) {
						// 清除数据，删除token
						loginOut();
						// NEW_TASK with CLEAR_TASK starts login as the only activity in a new
						// task; the process is then killed and exited, so nothing after this runs.
						Intent intent2 = new Intent(mContext,
								LoginActivity.class);
						intent2.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
								| Intent.FLAG_ACTIVITY_CLEAR_TASK);
						startActivity(intent2);
						android.os.Process.killProcess(android.os.Process
								.myPid());
						System.exit(0);
					}

				}).setNegativeButton("取消", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialogInterface, int which) {
						builder.create().cancel();
					}
				}).show();
	}

	// 登出后清空数据
	private void loginOut() {

		// Writes null to the token, token info, user data, userid and icon keys that are read
		// elsewhere for login state.
		PrefUtils.putString(mContext, "token", null);
		PrefUtils.putString(mContext, "tokeninfo", null);
		PrefUtils.putString(mContext, "UserData", null);
		PrefUtils.putString(mContext, "userid", null);
		PrefUtils.putString(mContext, "icon", null);
	}

	private void initCacheData() {
		String sf = null;
		try {
			// A failure while measuring the cache is printed, and the label keeps its previous
			// text.
			sf = DataCleanManager.getTotalCacheSize(mContext);
			tv_cachesize.setText(sf + "");
		} catch (Exception e) {

			e.printStackTrace();
		}

	}

}
