/*
 * Sends free-text feedback for MainActivity.userId and closes the screen if the server accepts it.
 * A submit tap with blank text shows a toast and closes the keyboard; otherwise GetUserFeek sends
 * the user id and the trimmed content and reads addMsg from the JSON reply.
 */
package com.allatro.startpoint.activity;

import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.allatro.startpoint.MainActivity;
import com.allatro.startpoint.R;
import com.allatro.startpoint.apinet.RequestNetUtils;
import com.allatro.startpoint.base.BaseSubActivity;
import com.allatro.startpoint.utils.AppInfoUtil;
import com.allatro.startpoint.utils.MyToast;
import com.allatro.startpoint.utils.Utils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.view.annotation.ViewInject;

import org.json.JSONException;
import org.json.JSONObject;

public class UserFeekBack_Activity extends BaseSubActivity {

    @ViewInject(R.id.et_feek)
    public EditText et_feek;
    @ViewInject(R.id.tv_feeksubmit)
    public TextView tv_feeksubmit;

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_feeksubmit:
                // Trimming makes whitespace-only input count as empty.
                if (TextUtils.isEmpty(et_feek.getText().toString().trim())) {
                    MyToast.show(mContext, "请输入反馈内容");
                    Utils.closeKeyboard(mContext);
                } else {
                    GetUserFeek();
                }
                break;
        }
    }

    @Override
    public void initData() {

    }

    @Override
    public void registerListener() {
        tv_feeksubmit.setOnClickListener(this);
    }

    @Override
    public String setTitle() {
        return "用戶反馈";
    }

    @Override
    public View initContentView() {
        return View.inflate(mContext, R.layout.userfeekback_activity, null);
    }

    /**
     * A progress dialog shows until either callback closes it. addMsg equal to SUCCESS shows a
     * toast and finishes; any other value shows the failure toast and keeps the screen open.
     */
    public void GetUserFeek() {
        AppInfoUtil.showProgress(UserFeekBack_Activity.this, "", "正在提交您的反馈信息...", false, true);
        RequestNetUtils dataUtils = RequestNetUtils.getInstance();
        RequestParams params = new RequestParams();
        params.addQueryStringParameter("user_id", MainActivity.userId);
        params.addQueryStringParameter("content", et_feek.getText().toString().trim());
        dataUtils.getNetData("http://203.0.113.10:8080/Nsp/userManager!addUserFeedback.action", params, new RequestNetUtils.RequestNetDataCallBack() {
            @Override
            public void onSuccess(String result) {
                try {
                    JSONObject object = new JSONObject(result);
                    // A missing "addMsg" throws JSONException, which is caught; closeProgress
                    // below still runs.
                    String addMsg = object.getString("addMsg");
                    if (addMsg.equals("SUCCESS")) {
                        MyToast.show(getApplicationContext(), "反馈成功");
                        finish();
                    } else {
                        MyToast.show(getApplicationContext(), "反馈失败");
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }
                AppInfoUtil.closeProgress();
            }

            @Override
            public void onFailure(HttpException httpException, String describe) {
                // Only closes the progress; no message is shown, and the typed text stays for
                // another try.
                AppInfoUtil.closeProgress();
            }
        });
    }
}
