/*
 * Handles login with a phone number and password. onCreate registers the activity with
 * ActivityTaskManager. Clicks either open the forgot-password or register screen, or check both
 * inputs and send the login request. ShowData reads loginMsg from the reply: OK stores a login
 * flag and the user fields in preferences and opens MainActivity, FAIL shows a toast, and RESET
 * opens SetNewPwdTeatherAndClass with the phone number. Both the back key and onBack open
 * MainActivity and finish. finish also calls removeActivityWithStart with "LoginActivity", the
 * same prefix that the keys registered in onCreate begin with.
 */
package com.allatro.startpoint.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.allatro.startpoint.MainActivity;
import com.allatro.startpoint.R;
import com.allatro.startpoint.apinet.RequestNetUtils;
import com.allatro.startpoint.mode.LoginMode;
import com.allatro.startpoint.utils.ActivityTaskManager;
import com.allatro.startpoint.utils.JsonUtils;
import com.allatro.startpoint.utils.MyToast;
import com.allatro.startpoint.utils.PrefUtils;
import com.allatro.startpoint.utils.Utils;
import com.google.gson.Gson;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.view.annotation.ViewInject;

import org.json.JSONException;
import org.json.JSONObject;

public class LoginActivity extends Activity implements  OnClickListener {

	@ViewInject(R.id.tv_register)
	public TextView tv_register;

	@ViewInject(R.id.tv_fogetpwd)
	public TextView tv_fogetpwd;

	@ViewInject(R.id.tv_login)
	public TextView tv_login;
	
	@ViewInject(R.id.et_phone)
	public EditText et_phone;

	@ViewInject(R.id.et_pwd)
	public EditText et_pwd;

	private Intent intent;
	private Context mContext;
	private LoginMode LoginData;
	private String getphone;
	private String getpwd;
	private JSONObject jsonObject;
	private boolean IsLogin=false;
	public  LoginMode.LoginData loginUser;
	private String dataJson;
	private boolean isFromMyPage;
	private String userid;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_login);
		ViewUtils.inject(this);
		mContext=LoginActivity.this;
		long time = SystemClock.currentThreadTimeMillis();
		// Both keys begin with the simple class name, which is the prefix that finish passes to
		// removeActivityWithStart.
		ActivityTaskManager.getInstance().putActivity(this.getClass().getSimpleName() + time, this);
		ActivityTaskManager.getInstance().putClass(this.getClass().getSimpleName() + time, this);
		initData();
	}

	private void initData() {
        tv_register.setOnClickListener(this);
        tv_login.setOnClickListener(this);
        tv_fogetpwd.setOnClickListener(this);
		//判断是否从我的页面跳转过来的
		isFromMyPage=getIntent().getBooleanExtra("myFragment",false);
	}

	@Override
	public void onClick(View v) {
		// A new intent for each click; the login branch does not use it.
		intent=new Intent();
		switch (v.getId()) {
		case R.id.tv_fogetpwd:
			intent.setClass(mContext,ForgetPwd_Activity.class);
			mContext.startActivity(intent);
			break;
			
		case R.id.tv_register:
			intent.setClass(mContext,RegisterActivity.class);
			mContext.startActivity(intent);
			break;

        case R.id.tv_login:
			getphone=et_phone.getText().toString().trim();
			getpwd=et_pwd.getText().toString().trim();
			// Checked after trimming, so input of only spaces counts as empty and stops here
			// before any request.
			if(getphone.length()==0)
			{
				MyToast.show(mContext, "\u624b\u673a\u53f7\u4e0d\u80fd\u4e3a\u7a7a");
				Utils.closeKeyboard(this);
				return;
			}
			if(getpwd.length()==0)
			{
				Toast.makeText(this, "\u5bc6\u7801\u4e0d\u80fd\u4e3a\u7a7a", Toast.LENGTH_SHORT).show();
				Utils.closeKeyboard(this);
				return;
			}
			// checkPhoneNmb shows its own toast on a mismatch, so a bad number needs no handling
			// here.
			if (checkPhoneNmb(getphone)) {
				checkSubmit();
			}
			break;
			
		}
	}

	private void exitActivity() {
		intent = new Intent(this, MainActivity.class);
		startActivity(intent);
		finish();
	}

	public void onBack(View v) {
		exitActivity();
	}

	@Override
	public void finish() {
		super.finish();
		ActivityTaskManager.getInstance().removeActivityWithStart("LoginActivity");
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// A repeat count of 0 means holding Back reacts only once. Returning true consumes the
		// key, so the default finish does not run and MainActivity is opened instead.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
			exitActivity();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	private void checkSubmit() {
		RequestNetUtils dataUtils = RequestNetUtils.getInstance();
		RequestParams params = new RequestParams();
		// The username goes in the query string and the password in the body.
		params.addQueryStringParameter("username", getphone);
		params.addBodyParameter("password", getpwd);
		dataUtils.getNetData("http://203.0.113.10:8080/Nsp/login!loginTo.action", params, new RequestNetUtils.RequestNetDataCallBack() {
			@Override
			public void onSuccess(String result) {
				ShowData(result.toString());
			}

			@Override
			public void onFailure(HttpException httpException, String describe) {
				// Failure only shows a toast; this screen opens no progress dialog to close.
				MyToast.show(mContext, describe);
			}
		});
	}

	protected void ShowData(String result) {
        Intent intent=new Intent();
		System.out.println("dfdfdfd" + result);
		try {
			jsonObject = new JSONObject(result);
			// A reply without loginMsg throws JSONException, which is caught below and only
			// logged. A value other than OK, FAIL or RESET only closes the keyboard.
			String err=jsonObject.getString("loginMsg");
			Utils.closeKeyboard(this);
			if(err.equals("OK"))
			{
				IsLogin=true;
				PrefUtils.putBoolean(mContext,"IsLogin",IsLogin);
				Gson gson=new Gson();
				// The whole reply is parsed into LoginMode. loginUser is stored serialized under
				// "UserData", and its fields are also stored one by one for single reads.
				LoginData=gson.fromJson(result, LoginMode.class);
				loginUser=LoginData.loginUser;
				dataJson = JsonUtils.toJson(loginUser).toString();
				PrefUtils.putString(this, "UserData",dataJson);
				PrefUtils.putString(this,"userid",loginUser.userid);
				PrefUtils.putString(this, "rolename",loginUser.rolename);
				PrefUtils.putString(this,"relationinfo",loginUser.relationinfo);
				PrefUtils.putString(this,"kindergartenid",loginUser.kindergartenid);
				PrefUtils.putString(this,"classesid",loginUser.classesid);
				PrefUtils.putString(this,"age",loginUser.user_age);

				Intent intent1=new Intent(this,MainActivity.class);
				startActivity(intent1);
				finish();
			}else if(err.equals("FAIL")){
                MyToast.show(mContext,"\u767b\u5f55\u5931\u8d25");
			}else if(err.equals("RESET"))
            {
                MyToast.show(mContext,"\u91cd\u7f6e\u5bc6\u7801");
                // Uses the local intent from the top of this method, not the field, and passes the
                // typed phone number on.
                intent.setClass(mContext,SetNewPwdTeatherAndClass.class);
				intent.putExtra("phone",getphone);
                mContext.startActivity(intent);
            }

		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 判断手机号是不是一个正确的格式
	 * */
	public boolean checkPhoneNmb(String phone)
	{
		// Whole-string match for 11 digits: 1, then one of 3, 4, 5, 7 or 8, then nine more digits.
		// For example, 13000000000 passes, 12000000000 fails on its second digit, and a 10-digit
		// value fails on length.
		String telRegex = "^(1[34578][0-9]{9})";
		if (!phone.matches(telRegex))
		{
			Toast.makeText(getApplicationContext(), "\u624b\u673a\u53f7\u683c\u5f0f\u4e0d\u6b63\u786e", Toast.LENGTH_SHORT).show();
			return false;
		}
		return true;
	}
}
