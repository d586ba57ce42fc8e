/*
 * Keeps a static reference to the running Application and exposes the stored login session. The
 * session is the JSON string under the "UserData" preference. getTokenObj parses it into a
 * LoginData object. isLogin treats an empty or missing string as logged out and sends the user to
 * LoginActivity.
 */
package com.allatro.startpoint;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.allatro.startpoint.activity.LoginActivity;
import com.allatro.startpoint.mode.LoginMode;
import com.allatro.startpoint.utils.AppInfoUtil;
import com.allatro.startpoint.utils.JsonUtils;
import com.allatro.startpoint.utils.PrefUtils;

/**
 * 应用 Application
 */
public class StartPointApp extends Application {
	public static StartPointApp application;
	public SharedPreferences SP;
	public SharedPreferences.Editor EDIT;

	@Override
	public void onCreate() {
		super.onCreate();
		// This is set in onCreate, so getInstance returns null until the Application has been
		// created.
		application = this;

		AppInfoUtil.init(this);

		// This is a private "config" preferences file with one shared editor. Changes made through
		// EDIT take effect only when the caller commits or applies them.
		SP = getSharedPreferences("config", Context.MODE_PRIVATE);
		EDIT = SP.edit();
	}

	public static StartPointApp getInstance() {
		return application;
	}

	public LoginMode.LoginData getTokenObj() {
		return JsonUtils.fromJson(getTokenInfo(), LoginMode.LoginData.class);
	}

	// 获取(本地化后)session信息
	public String getTokenInfo() {
		return PrefUtils.getString(application, "UserData", "");
	}

	// 判断用户是否登陆;isFinish-是否关闭当前页
	public boolean isLogin(Activity activity, boolean isFinish) {
		boolean flag = true;

		if (TextUtils.isEmpty(getTokenInfo())) {//当没有值时（null或空），表示未登录，进入登录界面
			flag = false;// 未登陆
		}

		// When logged out, the caller's activity is finished first if isFinish is true, and
		// LoginActivity is then started from it. A logged-in call returns true with no side
		// effects.
		if (!flag) {          
			// 关闭拦截的界面
			if (isFinish) {
				activity.finish();
			}
			// 打开登录
			Intent i = new Intent(activity, LoginActivity.class);
			activity.startActivity(i);
		}

		return flag;

	}

}
