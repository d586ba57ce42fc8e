/*
 * Notice-publishing screen: the user types a title and body, and tapping the publish view sends
 * them to the server with the current user's id. A progress dialog stays up while the request
 * runs. ShowData closes it, and on a SUCCESS reply the screen shows a toast and finishes.
 */
package com.allatro.startpoint.activity;

import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.allatro.startpoint.MainActivity;
import com.allatro.startpoint.R;
import com.allatro.startpoint.apinet.RequestNetUtils;
import com.allatro.startpoint.base.BaseSubActivity;
import com.allatro.startpoint.utils.AppInfoUtil;
import com.allatro.startpoint.utils.MyToast;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.view.annotation.ViewInject;

import org.json.JSONException;
import org.json.JSONObject;

/*发布通知*/
public class ReleaseNotice_Activity extends BaseSubActivity{

    //编辑标题
    @ViewInject(R.id.et_notice)
    public EditText et_notice;
    //编辑内容
    @ViewInject(R.id.et_noticecontent)
    public EditText et_noticecontent;
    //发布
    @ViewInject(R.id.tv_Release)
    public TextView tv_Release;

    private String NoticeTitle;
    private String noticeContent;

    @Override
    public void onClick(View v) {
        switch (v.getId()){
             case R.id.tv_Release:  //发布

                 NoticeTitle = et_notice.getText().toString().trim();
                 noticeContent = et_noticecontent.getText().toString().trim();

                 // Both fields are trimmed first, so input of only whitespace counts as empty and
                 // no request is sent.
                 if (NoticeTitle.length() == 0){
                     MyToast.show(mContext,"请输入标题");
                     hideInputMethod();
                 }else if(noticeContent.length() == 0){
                     MyToast.show(mContext,"请输入内容");
                     hideInputMethod();
                 }else {
                     AppInfoUtil.showProgress(mContext, "", "信息正在发布中..", false, true);
                     RequestNetUtils dataUtils = RequestNetUtils.getInstance();
                     RequestParams parameter = new RequestParams();
                     // Title and content go as query-string parameters alongside
                     // MainActivity.userId as it stands at publish time.
                     parameter.addQueryStringParameter("user_id",MainActivity.userId);
                     parameter.addQueryStringParameter("msg_title",NoticeTitle);
                     parameter.addQueryStringParameter("msg_content",noticeContent);
                     dataUtils.getNetData("http://203.0.113.10:8080/Nsp/messageManager!addNoticeData.action",parameter , new RequestNetUtils.RequestNetDataCallBack() {
                         @Override
                         public void onSuccess(String result) {
                             ShowData(result);
                         }
                         @Override
                         public void onFailure(HttpException e, String s) {
                             // On a network failure the dialog closes with no message, and the
                             // screen stays open with the text intact so publish can be tapped
                             // again.
                             AppInfoUtil.closeProgress();
                         }
                     });
                 }
                break;
        }
    }

    /**
     * Any messageMsg other than SUCCESS leaves the screen open without a message. finish() only
     * schedules the activity to close, so closing the dialog and hiding the keyboard afterward
     * still run. A reply that is not JSON or lacks messageMsg goes to the catch block, which only
     * prints the trace.
     */
    protected void ShowData(String result) {
        try {
            JSONObject object = new JSONObject(result);
            String messageMsg = object.getString("messageMsg");
            if (messageMsg.equals("SUCCESS")){
                MyToast.show(mContext,"发布成功");
                finish();
            }
            AppInfoUtil.closeProgress();
            hideInputMethod();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void initData() {

    }

    @Override
    public void registerListener() {
        tv_Release.setOnClickListener(this);
    }

    @Override
    public String setTitle() {
        return "发布通知";
    }

    @Override
    public View initContentView() {
        return View.inflate(mContext, R.layout.releasenotice_activity,null);
    }
}
