/*
 * Collects a password, its confirmation and a nickname, checks them, and passes them on with the
 * phone number from the launching intent to SetResiterStylePwd. No request is made on this screen.
 * initData reads the phone extra and attaches the click listener, and onClick runs the checks in a
 * fixed order.
 */
package com.allatro.startpoint.activity;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.allatro.startpoint.R;
import com.allatro.startpoint.base.BaseSubActivity;
import com.allatro.startpoint.mode.RestrMode;
import com.allatro.startpoint.utils.MyToast;
import com.lidroid.xutils.view.annotation.ViewInject;

/**
 * 创建信息
 *
 */
public class SetPwd_Activity extends BaseSubActivity {

	// 密码输入框
	@ViewInject(R.id.et_pwd)
	public EditText et_pwd;
	// 重复密码输入框
	@ViewInject(R.id.et_surepwd)
	public EditText et_surepwd;
	//设置昵称输入框
	@ViewInject(R.id.et_nickname)
	public EditText et_nickname;
	// 下一步按钮
	@ViewInject(R.id.tv_next)
	public TextView tv_next;

	private String getPwd;
	private String getSurePwd;
	private String getnickname;
	/**
	 * The whole string must be one or more ASCII letters or digits, because matches() tests the
	 * full input; "abc123" passes and "abc_123" fails.
	 */
	String fomat = "^[A-Za-z0-9]+";
	private Intent intent;
	private RestrMode restrMode;
	private String phone;

	@Override
	public String setTitle() {
		return "设置密码";
	};

	@Override
	public View initContentView() {

		// 将自定义好的layout文件，变成View对象
		return View.inflate(mContext, R.layout.setpwd_activity, null);
	}

	@Override
	public void initData() {
		intent = getIntent();

		phone = intent.getExtras().getString("phone");

		// The click listener is attached here, since registerListener is left empty.
		tv_next.setOnClickListener(this);
	}

	@Override
	public void registerListener() {
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_next:// 下一步按钮

			getPwd = et_pwd.getText().toString().trim();
			getSurePwd = et_surepwd.getText().toString().trim();
			getnickname = et_nickname.getText().toString().trim();

			// Order of checks: empty password, empty confirmation, empty nickname, mismatch,
			// length, format; the first failure shows a toast, hides the keyboard and stops.
			if (getPwd.length() == 0) {
				MyToast.show(mContext, "请输入密码");
				hideInputMethod();
				break;
			}
			if (getSurePwd.length() == 0) {
				MyToast.show(mContext, "请输入确认密码");
				hideInputMethod();
				break;
			}
			if (getnickname.length() == 0) {
				MyToast.show(mContext, "请输入昵称");
				hideInputMethod();
				break;
			}
			if (!getPwd.equals(getSurePwd)) {
				MyToast.show(mContext, "两次密码输入不一致");
				hideInputMethod();
				break;

			} else if (getPwd.length()< 6) {
				MyToast.show(mContext, "密码长度至少6位");
				hideInputMethod();
				break;

			}else if (!getPwd.matches(fomat)){
				MyToast.show(mContext, "密码格式不正确");
				hideInputMethod();
				break;
			}
			else {

				// The values go to the next screen under the keys "phone", "nickname" and "pwd";
				// this screen is not finished, so it stays on the back stack.
				Intent intent = new Intent();
				intent.putExtra("phone", phone);
				intent.putExtra("nickname", getnickname);
				intent.putExtra("pwd", getPwd);
				intent.setClass(getApplicationContext(), SetResiterStylePwd.class);
				startActivity(intent);

			}
			break;

		default:
			break;
		}

	}

}
