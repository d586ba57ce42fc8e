/*
 * First step of password recovery: the user enters a phone number, requests a code, and then
 * proceeds once the entered code matches. getCode asks the server, which returns the code and the
 * account ids; sendMsg then starts a countdown on the code button. Next compares the entered code
 * with identify_code and the phone with codePhone, then opens SetNewPwd_Activity with the phone
 * and ids. The fields time, isTimeOut, identify_code and codePhone carry state between clicks and
 * callbacks.
 */
package com.allatro.startpoint.activity;

import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.allatro.startpoint.R;
import com.allatro.startpoint.apinet.RequestNetUtils;
import com.allatro.startpoint.base.BaseSubActivity;
import com.allatro.startpoint.mode.UpdatePwdMode;
import com.allatro.startpoint.utils.MyToast;
import com.google.gson.Gson;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.view.annotation.ViewInject;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class ForgetPwd_Activity extends BaseSubActivity {

	@ViewInject(R.id.et_forgetPwdPhone)
	public EditText et_forgetPwdPhone;

	@ViewInject(R.id.tv_forgetPwdgetcode)
	public TextView tv_forgetPwdgetcode;

	@ViewInject(R.id.tv_forgetPwdNext)
	public TextView tv_forgetPwdNext;

	@ViewInject(R.id.et_forgetPwdinputcode)
	public EditText et_forgetPwdinputcode;

	private Intent intent;

	@Override
	public void onClick(View v) {
		// A new Intent on every click; only the Next branch uses it.
		intent = new Intent();
		switch (v.getId()) {
		case R.id.tv_forgetPwdgetcode:
			getphone = et_forgetPwdPhone.getText().toString().trim();
			if (getphone.length() == 0) {
				MyToast.show(mContext, "手机号不能为空");
			} else if (!getphone.matches("^(?:0[0-9]{2,3}[-\\s]{1}|\\(0[0-9]{2,4}\\))[0-9]{6,8}$|^[1-9]{1}[0-9]{5,7}$|^[1-9]{1}[0-9]{10}$")) {
				MyToast.show(mContext, "请输入正确的手机号码");
			} else {
				// isTimeOut stays false during the countdown, so taps are ignored until it ends.
				// time is reset to 60 before each new request.
				if (isTimeOut) {
					time = ForgetPwd_Activity.VERIFY_CODE;
					getCode(getphone);
				}
			}
			break;

		case R.id.tv_forgetPwdNext:
			getphone = et_forgetPwdPhone.getText().toString().trim();

			if (getphone.length() == 0) {
				MyToast.show(mContext, "手机号不能为空");
			} else if (!getphone.matches("^(?:0[0-9]{2,3}[-\\s]{1}|\\(0[0-9]{2,4}\\))[0-9]{6,8}$|^[1-9]{1}[0-9]{5,7}$|^[1-9]{1}[0-9]{10}$")) {
				MyToast.show(mContext, "请输入正确的手机号码");
			} else if (et_forgetPwdinputcode.getText().toString().length() == 0) {
				MyToast.show(mContext, "验证码不能为空");
			} else if (!et_forgetPwdinputcode.getText().toString().trim()
					.equals(identify_code) || !getphone.equals(codePhone)) {
				MyToast.show(mContext, "输入的验证码不正确");
			} else {
				intent.setClass(mContext, SetNewPwd_Activity.class);
				intent.putExtra("phone", getphone);
				// These ids come from the last entry of the returned userList and stay null if no
				// entry was returned.
				intent.putExtra("userid", userid);
				intent.putExtra("kindergartenid", kindergartenid);
				intent.putExtra("classesid", classesid);
				mContext.startActivity(intent);
			}
			break;
		}

	}

	/**
	 * Countdown length in seconds.
	 */
	private static final int VERIFY_CODE = 60;
	private int time = VERIFY_CODE;
	private boolean isTimeOut = true;
	private String getphone, identify_code;
	private String codePhone; // 验证码发往的手机号
	private UpdatePwdMode updatePwd;
	private List<UpdatePwdMode.UserList> userList;
	private String userid;
	public String kindergartenid, classesid;

	private Handler mHandler;

	private void getCode(String getphone) {
		RequestNetUtils dataUtils = RequestNetUtils.getInstance();
		RequestParams params = new RequestParams();
		params.addQueryStringParameter("username", getphone);
		dataUtils
				.getNetData(
						"http://203.0.113.10:8080/Nsp/"
								+ "userManager!getMessageCodeAndUserid.action",
						params, new RequestNetUtils.RequestNetDataCallBack() {

							@Override
							public void onSuccess(String json) {
								// Taken from the method parameter, which shadows the field, and
								// recorded before parsing.
								codePhone = getphone;
								userList = new ArrayList<UpdatePwdMode.UserList>();
								try {
									JSONObject object = new JSONObject(json);
									if (json != null) {
										Gson gson = new Gson();
										updatePwd = gson.fromJson(json,
												UpdatePwdMode.class);
										identify_code = updatePwd.identify_code;

										if (updatePwd.userList != null
												&& updatePwd.userList.size() != 0) {
											userList.addAll(updatePwd.userList);
										}
										// Each pass overwrites the ids, so when several accounts
										// are returned only the last one's ids are kept.
										for (int i = 0; i < userList.size(); i++) {
											userid = userList.get(i).userid;
											kindergartenid = userList.get(i).kindergartenid;
											classesid = userList.get(i).classesid;
										}
										// The countdown starts only after parsing. On
										// JSONException or a network failure the button stays
										// enabled and isTimeOut stays true, so the user can retry.
										sendMsg();
									}
								} catch (JSONException e) {
									e.printStackTrace();
								}
							}

							@Override
							public void onFailure(HttpException error,
									String msg) {
								MyToast.show(mContext, msg);
							}
						});
	}

	protected void sendMsg() {
		isTimeOut = false;
		tv_forgetPwdgetcode.setClickable(false);
		// Created once and reused for later countdowns.
		if (mHandler == null) {
			mHandler = new Handler() {
				public void handleMessage(Message msg) {
					// Each tick reschedules itself while time is above 0. Trace: sendMsg turns 60
					// into 59; ticks 1–59 count down to 0; tick 60 re-enables the button, 60
					// seconds after the request.
					if (time > 0) {
						mHandler.sendEmptyMessageDelayed(1, 1000);
						time--;
						tv_forgetPwdgetcode.setText("获取验证码" + time + "秒");
					} else {
						tv_forgetPwdgetcode.setText("重取验证码\r");
						tv_forgetPwdgetcode.setClickable(true);
						isTimeOut = true;
					}
				};
			};
		}
		// This first step runs immediately so the text changes at once instead of a second later.
		if (time > 0) {
			mHandler.sendEmptyMessageDelayed(1, 1000);
			time--;
			tv_forgetPwdgetcode.setText("获取验证码" + time + "秒");
		}
	}

	@Override
	public String setTitle() {

		return "找回密码";
	}

	@Override
	public View initContentView() {
		return View.inflate(mContext, R.layout.forgetpwd_activity, null);
	}

	@Override
	public void registerListener() {
		tv_forgetPwdgetcode.setOnClickListener(this);
		tv_forgetPwdNext.setOnClickListener(this);
	}

	@Override
	public void initData() {

	}
}
