/*
 * Shows the current user's kindergarten name, class, address and application state, fetched again
 * each time the screen resumes. onResume reads rolename from preferences and posts
 * MainActivity.userId with xUtils HttpUtils. A non-empty reply that parses as a JSON object is
 * mapped onto kingMode and copied into four text views. Tapping the kindergarten row opens
 * SelectKinDerGard_Activity, and coming back from it triggers a new fetch through onResume. onBack
 * hides the soft keyboard before finishing.
 */
package com.allatro.startpoint.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.inputmethod.InputMethodManager;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.allatro.startpoint.MainActivity;
import com.allatro.startpoint.R;
import com.allatro.startpoint.apinet.NspServer;
import com.allatro.startpoint.mode.kingMode;
import com.allatro.startpoint.utils.AppInfoUtil;
import com.allatro.startpoint.utils.PrefUtils;
import com.google.gson.Gson;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.view.annotation.ViewInject;

import org.json.JSONException;
import org.json.JSONObject;

public class MyKindClass_Activity extends Activity implements OnClickListener {
	private Intent intent;
	public String  rolename;
	@ViewInject(R.id.rl_kindergartenname)
	public RelativeLayout rl_kindergartenname;
	@ViewInject(R.id.tv_showkindergartenname)
	public TextView tv_showkindergartenname;
	@ViewInject(R.id.tv_class)
	public TextView tv_class;
	@ViewInject(R.id.tv_showkindergarten)
	public TextView tv_showkindergarten;
	@ViewInject(R.id.tv_statename)
	public TextView tv_statename;
	private kingMode kindMode;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.mykindclass_activity);
		ViewUtils.inject(this);
		InitData();
	}

	private void InitData() {
		// One intent created here and reused on every row click, always with the same target
		// class.
		intent = new Intent();
		rl_kindergartenname.setOnClickListener(this);
	}

	public void onBack(View v) {
		hideInputMethod();
		finish();
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.rl_kindergartenname:
			intent.setClass(this, SelectKinDerGard_Activity.class);
			startActivity(intent);
			break;
		}

	}
	@Override
	protected void onResume() {
		super.onResume();
		// rolename is updated only when the preference exists; otherwise it keeps its earlier
		// value.
		if(PrefUtils.getString(getApplicationContext(),"rolename",null)!=null)
		{
			rolename = PrefUtils.getString(getApplicationContext(),"rolename",null);
		}
		GetUserMessage();
	}

	private void GetUserMessage() {
		AppInfoUtil.showProgress(this,"","\u6b63\u5728\u52a0\u8f7d\u6570\u636e\u8bf7\u7a0d\u7b49..",false,true);
		HttpUtils utils = new HttpUtils();
		RequestParams params = new RequestParams();
		// The user id is sent as a POST body field named "userid".
		params.addBodyParameter("userid",MainActivity.userId);
		utils.send(HttpRequest.HttpMethod.POST, NspServer.url("http://203.0.113.10:8080/Nsp/userManager!getKindergardenInfo.action"), params, new RequestCallBack<String>() {
			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				ShowData(responseInfo.result);
			}

			@Override
			public void onFailure(HttpException arg0, String arg1) {
				// A network failure only closes the progress dialog; the views keep their current
				// text.
				AppInfoUtil.closeProgress();
			}
		});
	}
	protected void ShowData(String json) {
		if (!TextUtils.isEmpty(json)) {
			System.out.println("dfdfdfsdfs" + json);
			try {
				// validates the response before parsing it
				new JSONObject(json);
				Gson gson=new Gson();
				kindMode=gson.fromJson(json,kingMode.class);
				// The views are updated only when Gson produced a model; fields missing from the
				// reply come through as null.
				if(kindMode!=null)
				{
					tv_showkindergartenname.setText(kindMode.kindergarten_name);
					tv_class.setText(kindMode.classes_name);
					tv_showkindergarten.setText(kindMode.kindergarten_address);
					tv_statename.setText(kindMode.apply_state);
				}
				AppInfoUtil.closeProgress();
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}

	}
	public void hideInputMethod() {

		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);  
		// Hiding needs the focused view's window token, so nothing is done when no view has focus.
		if (imm.isActive()) {
			if(getCurrentFocus()!=null){
				imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
			}
		}  
	}
}
