/*
 * Hosts the app's ContentFragment and copies saved login and age data into static fields. onCreate
 * clears the tracked activities, registers this one, inflates the layout, and loads preferences
 * into the statics through InitData. It then adds the fragment, whose start page comes from the
 * "checkedpage" extra. Two back presses within two seconds finish it and close the tracked
 * activities.
 */
package com.allatro.startpoint;

import android.app.Activity;
import android.os.Bundle;
import android.os.SystemClock;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.KeyEvent;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.allatro.startpoint.base.BaseActivity;
import com.allatro.startpoint.fragment.ContentFragment;
import com.allatro.startpoint.utils.ActivityTaskManager;
import com.allatro.startpoint.utils.PrefUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;

public class MainActivity extends BaseActivity {

	@ViewInject(R.id.ll_main)
	public LinearLayout ll_main;

	private static final String TAG_CONTENT = "TAG_CONTENT";
	private ContentFragment contentFragment;
	/**
	 * These are static copies of stored preferences, filled by InitData. A key with no stored
	 * value leaves its field unchanged, so values set earlier in the same process remain.
	 */
	public static String age;
	public static String userData;
	public static String userId;
	public static String relation;
	public static String rolename;
	public static String kindergartenid;
	public static String classesid;

	private long mExitTime;//退出程序时
	private Activity mActivity;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// 关闭所有的 Activity
		ActivityTaskManager.getInstance().closeAllActivity();

		// The tracked activities are cleared before this instance is registered, so it is not
		// closed by that call. Both registrations use the same key: the simple class name plus
		// this thread's running time in milliseconds.
		long currentTimeMillis = SystemClock.currentThreadTimeMillis();
		
		ActivityTaskManager.getInstance().putActivity(
				getClass().getSimpleName() + currentTimeMillis, this);
		ActivityTaskManager.getInstance().putClass(
				getClass().getSimpleName() + currentTimeMillis, this);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_main);
		ViewUtils.inject(this);
		mActivity=this;
		InitData();
		InitFragment();
	}

	// 创建内容 fragment 并替换到布局中
	private void InitFragment() {
		// This is -1 when the launching Intent has no "checkedpage" extra, as with GuideActivity's
		// Intent. ContentFragment receives the value unchanged.
		int checkedpage=getIntent().getIntExtra("checkedpage",-1);
		
		contentFragment = new ContentFragment(checkedpage);
		FragmentManager fm = getSupportFragmentManager();
		FragmentTransaction ft = fm.beginTransaction();
		// The fragment is tagged so that getContentFragment can find it again through the fragment
		// manager.
		ft.replace(R.id.ll_main, contentFragment, TAG_CONTENT);//替换
		ft.commit();
	}

	/**
	 * This looks the fragment up by tag instead of returning the field, so it returns whatever the
	 * manager holds under TAG_CONTENT, or null if nothing is there.
	 */
	public ContentFragment getContentFragment() {
		return (ContentFragment) getSupportFragmentManager()
				.findFragmentByTag(TAG_CONTENT);//根据tag查找fragment；
	}

	/**
	 * 加载本地保存的年龄信息和登录信息
	 */
	private void InitData() {
		if (PrefUtils.getString(getApplicationContext(), "age", null) != null) {// 配置年龄信息
			age = PrefUtils.getString(getApplicationContext(), "age", null);
		}

		if (PrefUtils.getString(getApplicationContext(), "UserData", null) != null) {// 配置用户信息
			userData = PrefUtils.getString(getApplicationContext(), "UserData",
					null);

		}
		if (PrefUtils.getString(getApplicationContext(), "userid", null) != null) {// 配置用户id
			userId = PrefUtils.getString(getApplicationContext(), "userid", null);

		}
		if (PrefUtils.getString(getApplicationContext(), "relation", null) != null) {// 配置关系
			relation = PrefUtils.getString(getApplicationContext(), "relation",
					null);

		}
		
		// Unlike the other keys, rolename is always assigned: when no value is stored, it is read
		// again with an empty default.
		if(PrefUtils.getString(getApplicationContext(), "rolename",null)!=null){
			rolename = PrefUtils.getString(getApplicationContext(), "rolename",null);
		}else{
			rolename = PrefUtils.getString(getApplicationContext(), "rolename","");
		}
		if(PrefUtils.getString(getApplicationContext(), "kindergartenid",null)!=null){
			kindergartenid = PrefUtils.getString(getApplicationContext(), "kindergartenid",null);
		}
		if(PrefUtils.getString(getApplicationContext(), "classesid",null)!=null){
			classesid = PrefUtils.getString(getApplicationContext(), "classesid",null);
		}
	}
	
	
	/**
	 * 按返回键的监听（俩次退出程序）
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// mExitTime starts at 0, so the first press always shows the hint. For example, a
			// press at time t sets mExitTime to t. A second press at t+1500 ms exits, while one at
			// t+2500 ms shows the hint again and restarts the window.
			if ((System.currentTimeMillis() - mExitTime) > 2000) {
				Toast.makeText(MainActivity.this, "再按一次退出应用", Toast.LENGTH_SHORT)
						.show();
				mExitTime = System.currentTimeMillis();
			} else {
				this.finish();

				ActivityTaskManager.getInstance().closeAllActivity();

			}

			// Back is consumed in both branches, so the default handling never finishes the
			// activity on the first press.
			return true;
		}

		return super.onKeyDown(keyCode, event);

	}
}
