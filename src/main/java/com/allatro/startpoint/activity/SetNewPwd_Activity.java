/*
 * Sets a new password for an account named by the userid, kindergartenid and classesid extras of
 * the launching intent, then returns to the login screen. initData reads those extras. onClick
 * checks the two password fields and calls CheckPwd, which posts the ids and the new password to a
 * user-modify endpoint. The success callback passes the response to ShowData, which branches on
 * its modifyMsg value.
 */
package com.allatro.startpoint.activity;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.allatro.startpoint.R;
import com.allatro.startpoint.apinet.RequestNetUtils;
import com.allatro.startpoint.base.BaseSubActivity;
import com.allatro.startpoint.utils.MyToast;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.view.annotation.ViewInject;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 设置新密码 页面
 *
 */
public class SetNewPwd_Activity extends BaseSubActivity{

	//新密码输入框
	@ViewInject(R.id.et_newpwd)
	public EditText et_newpwd;
	//确认新密码输入框
	@ViewInject(R.id.et_forgetpwdsurepwdF)
	public EditText et_forgetpwdsurepwdF;
	//保存按钮
	@ViewInject(R.id.tv_forpwdend)
	public TextView tv_forpwdend;
	private Intent intent;
	private String phone;
	private String NewPwd;
	private String SureNewPwd;

	/**
	 * Ids taken from the intent in initData and sent as query parameters by CheckPwd.
	 */
	private String userid;
	private String kindergartenid;
	private String classesid;

	@Override
	public String setTitle() {
		return "设置新密码";
	};

	/**
	 * 初始化视图
	 */
	@Override
	public View initContentView() {

		//将自定义好的layout文件，变成View对象
		return View.inflate(mContext, R.layout.setnewpwd_activity,
				null);
	}

	/**
	 * 控件的点击事件
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.tv_forpwdend://保存新密码


				// Both values are trimmed, so spaces at the ends are neither checked nor
				// submitted.
				NewPwd = et_newpwd.getText().toString().trim();

				SureNewPwd = et_forgetpwdsurepwdF.getText().toString().trim();

				// The first failed check shows a toast and breaks, so no request is sent.
				if (TextUtils.isEmpty(NewPwd)) {

					MyToast.show(mContext, "新密码不能为空");
					break;
				}

				if (TextUtils.isEmpty(SureNewPwd)) {

					MyToast.show(mContext, "确认新密码不能为空");
					break;
				}

				// Exact, case-sensitive match is required before CheckPwd runs.
				if (!NewPwd.equals(SureNewPwd)) {

					MyToast.show(mContext, "新密码和确认密码不匹配");
					break;
				}else{

					CheckPwd();
				}



			break;

		default:
			break;
		}
	}


	/**
	 * 提交新密码
	 */
	private void CheckPwd() {

		//初始化一个网络请求工具类
		RequestNetUtils dataUtils = RequestNetUtils.getInstance();

		// The three ids go in the query string, and the new password goes in the body under
		// "password".
		RequestParams params = new RequestParams();
		params.addQueryStringParameter("userid", userid);//用户id
		params.addBodyParameter("password", NewPwd);//新密码
		params.addQueryStringParameter("kindergarten_id", kindergartenid);//幼儿园id
		params.addQueryStringParameter("classes_id", classesid);//班级id
		//调用网络请求工具类的getNetData方法
		dataUtils.getNetData("http://203.0.113.10:8080/Nsp/userManager!modifyUser.action", params,
				new RequestNetUtils.RequestNetDataCallBack() {

					@Override
					public void onSuccess(String json) {
						//请求数据成功的时候调用的方法
						//把参数的json进行解析
						ShowData(json);
					}

					@Override
					public void onFailure(HttpException error, String msg) {

					}
				});
	}


	/**
	 * 初始化数据
	 */
	@Override
	public void initData() {
		intent = getIntent();

		phone = intent.getExtras().getString("phone");

		// Bundle.getString returns null for a missing key, so an absent extra leaves that id null.
		userid = intent.getExtras().getString("userid");
		kindergartenid = intent.getExtras().getString("kindergartenid");
		classesid = intent.getExtras().getString("classesid");

	}

	@Override
	public void registerListener() {

		tv_forpwdend.setOnClickListener(this);
	}


	/**
	 * 解析数据的代码
	 *
	 * @param json
	 */
	protected void ShowData(String json) {
		JSONObject jo = null;
		String modifyMsg = null;
		try {
			jo = new JSONObject(json);
			// A response without modifyMsg throws JSONException, which is only printed.
			modifyMsg = jo.getString("modifyMsg");

			// On SUCCESS the raw value is shown as a toast, then the login screen opens and this
			// one finishes; FAIL only shows the raw value, and other values do nothing.
			if (modifyMsg.equals("SUCCESS")) {

				MyToast.show(mContext, modifyMsg+"");
				Intent intent = new Intent();
				intent.setClass(getApplicationContext(), LoginActivity.class );
				startActivity(intent);
				// Finishing keeps Back on the login screen from returning to this form.
				finish();
			} else if (modifyMsg.equals("FAIL")) {

				MyToast.show(mContext, modifyMsg+"");
			}



		} catch (JSONException e) {
			e.printStackTrace();
		}
	}



}
