/*
 * Lets the user change one profile field and save it to the server. initData reads the "tag" extra
 * to pick the field and the "showcontent" extra to prefill the box. The save button, wired in
 * registerListener, leads to onClick, which rejects blank text and otherwise calls UpdateUser.
 * UpdateUser sends the text as nick_name when tag is 0 and as address otherwise. When the reply's
 * modifyMsg is "SUCCESS" it shows a toast and closes the screen; for a nickname change it also
 * first rewrites the stored login data. Because tag is read later by the request and its callback,
 * initData must run before any save.
 */
package com.allatro.startpoint.activity;

import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.allatro.startpoint.MainActivity;
import com.allatro.startpoint.R;
import com.allatro.startpoint.StartPointApp;
import com.allatro.startpoint.apinet.RequestNetUtils;
import com.allatro.startpoint.base.BaseSubActivity;
import com.allatro.startpoint.mode.LoginMode;
import com.allatro.startpoint.utils.AppInfoUtil;
import com.allatro.startpoint.utils.JsonUtils;
import com.allatro.startpoint.utils.MyToast;
import com.allatro.startpoint.utils.PrefUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.view.annotation.ViewInject;

import org.json.JSONException;
import org.json.JSONObject;

/*修改昵称(tag 0)或详细地址(tag 1)*/
public class UpdateUserMessage_Activity extends BaseSubActivity {

    @ViewInject(R.id.et_updatecontent)
    public EditText et_updatecontent;
    @ViewInject(R.id.tv_updatesave)
    public TextView tv_updatesave;

    /**
     * Set once in initData: 0 means nickname, and any other value means address.
     */
    private int tag;

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_updatesave:
                // The text is trimmed before the check, so input of only spaces counts as empty
                // and no request is sent.
                if (TextUtils.isEmpty(et_updatecontent.getText().toString().trim())) {
                    MyToast.show(mContext, "内容不能为空");
                } else {
                    UpdateUser(et_updatecontent.getText().toString().trim());
                }
                break;
        }
    }

    @Override
    public void initData() {
        // Bundle.getInt returns 0 for a missing key, so an intent without "tag" edits the
        // nickname.
        tag = getIntent().getExtras().getInt("tag");
        et_updatecontent.setText(getIntent().getExtras().getString("showcontent"));
    }

    private void UpdateUser(final String content) {
        AppInfoUtil.showProgress(mContext, "", "修改中..", false, true);
        RequestNetUtils dataUtils = RequestNetUtils.getInstance();
        RequestParams params = new RequestParams();
        params.addQueryStringParameter("userid", MainActivity.userId);
        // The parameter name follows tag; for example, tag 1 and text "X" send address=X.
        params.addQueryStringParameter(tag == 0 ? "nick_name" : "address", content);
        // The kindergarten and class ids always go out as empty strings with every change.
        params.addQueryStringParameter("kindergarten_id", "");
        params.addQueryStringParameter("classes_id", "");
        dataUtils.getNetData("http://203.0.113.10:8080/Nsp/userManager!modifyUser.action", params, new RequestNetUtils.RequestNetDataCallBack() {
            @Override
            public void onSuccess(String result) {
                // The dialog is closed on both the success and failure paths, before the reply is
                // parsed.
                AppInfoUtil.closeProgress();
                try {
                    String msg = new JSONObject(result).getString("modifyMsg");
                    // Only the exact text "SUCCESS" counts. Any other value shows the failure
                    // toast and keeps the screen open for another try.
                    if (msg.equals("SUCCESS")) {
                        LoginMode.LoginData loginData = StartPointApp.application.getTokenObj();
                        // An address change is not written locally. A nickname change updates the
                        // cached login object only when one exists.
                        if (tag == 0 && loginData != null) {
                            // “我的”页的昵称读本地保存的登录信息
                            loginData.nick_name = content;
                            // The whole login object is serialized again and saved under
                            // "UserData", so later reads get the new nickname.
                            PrefUtils.putString(mContext, "UserData", JsonUtils.toJson(loginData).toString());
                        }
                        MyToast.show(mContext, "修改成功");
                        hideInputMethod();
                        finish();
                    } else {
                        MyToast.show(mContext, "修改失败");
                    }
                } catch (JSONException e) {
                    // If the reply is not JSON or has no modifyMsg, only a stack trace is printed;
                    // no toast appears and the screen stays open.
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(HttpException httpException, String describe) {
                // On a network failure only the dialog closes, and no message is shown.
                AppInfoUtil.closeProgress();
            }
        });
    }

    @Override
    public void registerListener() {
        tv_updatesave.setOnClickListener(this);
    }

    @Override
    public String setTitle() {
        // The screen title comes from the "title" extra, so one screen serves both fields.
        return getIntent().getExtras().getString("title");
    }

    @Override
    public View initContentView() {
        return View.inflate(mContext, R.layout.updateusermessage_activity, null);
    }
}
