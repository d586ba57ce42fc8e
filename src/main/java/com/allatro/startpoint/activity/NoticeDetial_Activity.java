/*
 * Shows the detail of one notice and lets the user delete it. The notice id comes in the "msg_id"
 * intent extra. onResume reads it again and requests the detail. ShowData parses the reply with
 * Gson into noticeData, and getData writes the first entry into the title, content and date views.
 * Tapping the select area opens a small drop-down popup; its delete row opens a full-screen
 * confirmation popup, and confirming calls DeleteData, which finishes the screen when the reply is
 * "SUCCESS". A progress dialog is opened before each request and closed in its success and failure
 * callbacks.
 */
package com.allatro.startpoint.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.allatro.startpoint.MainActivity;
import com.allatro.startpoint.R;
import com.allatro.startpoint.apinet.RequestNetUtils;
import com.allatro.startpoint.mode.NoticeMode;
import com.allatro.startpoint.utils.AppInfoUtil;
import com.google.gson.Gson;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.view.annotation.ViewInject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class NoticeDetial_Activity extends Activity implements View.OnClickListener {
    @ViewInject(R.id.rl_niticeselect)
    public RelativeLayout rl_niticeselect;
    @ViewInject(R.id.rl_noticeback)
    public RelativeLayout rl_noticeback;
    @ViewInject(R.id.tv_content)
    public TextView tv_content;
    @ViewInject(R.id.tv_noticetitle)
    public TextView tv_noticetitle;
    @ViewInject(R.id.tv_time)
    public TextView tv_time;
    private Intent intent;
    /**
     * Notice id taken from the "msg_id" extra, read in InitData and again in onResume, and sent as
     * a query parameter by both requests.
     */
    private String msg_id;
    public NoticeMode noticeMode;
    /**
     * Rebuilt on every ShowData call; only element 0 is ever displayed.
     */
    public List<NoticeMode.NoticeData> noticeData;
    /**
     * Delete row inside the edit popup; its clicks are routed to this activity's onClick.
     */
    public RelativeLayout rl_delete;
    /**
     * Both popups are built on first use and reused on later taps.
     */
    private PopupWindow popupWindow_edit;
    private PopupWindow popupWindow_delete;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.noticedetial_activity);
        // Fills the @ViewInject fields from the inflated layout, so it must follow setContentView
        // and come before InitData sets listeners on those views.
        ViewUtils.inject(this);
        InitData();
    }

    private void InitData() {
        // The intent is kept in a field so that onResume can read msg_id from it again.
        intent = getIntent();
        msg_id = intent.getExtras().getString("msg_id");
        rl_noticeback.setOnClickListener(this);
        rl_niticeselect.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.rl_noticeback:
                finish();
                break;
            case R.id.rl_niticeselect:
                showEditPop();
                break;
            // Reached only from the edit popup's delete row, because that is the view given this
            // activity as listener with this id. The confirmation popup opens first, and then the
            // edit popup is dismissed.
            case R.id.rl_delete:
                showDeletePop();
                popupWindow_edit.dismiss();
                break;
            default:
                break;
        }
    }

    private void DeleteData() {
        AppInfoUtil.showProgress(this, "", "正在删除...", false, true);
        RequestNetUtils requestNetUtils = RequestNetUtils.getInstance();
        RequestParams params = new RequestParams();
        params.addQueryStringParameter("msg_id", msg_id);
        // The user id comes from the static MainActivity.userId and is sent alongside the notice
        // id.
        params.addQueryStringParameter("user_id", MainActivity.userId);
        requestNetUtils.getNetData("http://203.0.113.10:8080/Nsp/messageManager!deleteMessageState.action", params, new RequestNetUtils.RequestNetDataCallBack() {

            @Override
            public void onSuccess(String result) {
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    String deleteMsg = jsonObject.getString("deleteMsg");
                    // Only the exact value "SUCCESS" counts as deleted and closes the screen; any
                    // other value shows the failure toast. A reply without deleteMsg throws
                    // JSONException, which is caught, so no toast appears.
                    if (deleteMsg.equals("SUCCESS")) {
                        Toast.makeText(NoticeDetial_Activity.this.getApplicationContext(), "删除成功", Toast.LENGTH_SHORT).show();
                        finish();
                    } else {
                        Toast.makeText(NoticeDetial_Activity.this.getApplicationContext(), "删除失败", Toast.LENGTH_SHORT).show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // Placed after the try/catch so the dialog closes whether or not the reply could
                // be parsed.
                AppInfoUtil.closeProgress();
            }

            @Override
            public void onFailure(HttpException httpException, String describe) {
                AppInfoUtil.closeProgress();

            }
        });
    }

    private void showEditPop() {
        // The popup view is inflated once, and rl_delete is wired to this activity's onClick at
        // that point.
        if (popupWindow_edit == null) {
            popupWindow_edit = new PopupWindow(this);
            View view = View.inflate(this, R.layout.delete_detial_item, null);
            rl_delete = (RelativeLayout) view.findViewById(R.id.rl_delete);
            rl_delete.setOnClickListener(this);
            // Fixed width of 200 pixels; the height follows the content.
            popupWindow_edit.setWidth(200);
            popupWindow_edit.setHeight(RelativeLayout.LayoutParams.WRAP_CONTENT);
            popupWindow_edit.setContentView(view);
            popupWindow_edit.setOutsideTouchable(true);
            popupWindow_edit.setTouchable(true);
        }
        // Anchored directly below the select area with no offset, on every tap.
        popupWindow_edit.showAsDropDown(rl_niticeselect, 0, 0);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // onResume runs after onCreate and every time the screen returns to the front, so the
        // detail is reloaded each time.
        msg_id = intent.getExtras().getString("msg_id");
        NetData();
    }


    private void NetData() {
        AppInfoUtil.showProgress(this, "", "正在加载数据请稍等..", false, true);
        RequestNetUtils dataUtils = RequestNetUtils.getInstance();
        RequestParams params = new RequestParams();
        params.addQueryStringParameter("msg_id", msg_id);
        dataUtils.getNetData("http://203.0.113.10:8080/Nsp/messageManager!getNoticeDataDetail.action", params, new RequestNetUtils.RequestNetDataCallBack() {
            @Override
            public void onSuccess(String result) {
                // ShowData is responsible for closing the progress dialog on this path.
                ShowData(result);
            }

            @Override
            public void onFailure(HttpException httpException, String describe) {
                AppInfoUtil.closeProgress();
            }
        });
    }

    protected void ShowData(String json) {
        // An empty reply only closes the dialog and leaves the views as they were.
        if (TextUtils.isEmpty(json)) {
            AppInfoUtil.closeProgress();
            return;
        }
        // A fresh list is used so that a reload replaces the earlier entries instead of appending
        // to them.
        noticeData = new ArrayList<NoticeMode.NoticeData>();
        try {
            // throws JSONException when the response is not valid JSON
            new JSONObject(json);
            Gson gson = new Gson();
            noticeMode = gson.fromJson(json, NoticeMode.class);
            // A missing or empty list in the reply leaves noticeData empty, and getData is then
            // skipped, so the views keep their previous text.
            if (noticeMode.noticeData != null && noticeMode.noticeData.size() != 0) {
                noticeData.addAll(noticeMode.noticeData);
            }
            if (noticeData != null && noticeData.size() != 0) {
                getData();
            }
            AppInfoUtil.closeProgress();
        } catch (JSONException e) {
            e.printStackTrace();
            AppInfoUtil.closeProgress();
        }

    }

    private void getData() {
        if (noticeData == null) {
            return;
        }
        tv_noticetitle.setText(noticeData.get(0).msg_title);
        tv_content.setText(noticeData.get(0).msg_content);
        // The pattern puts a four-digit year, two-digit month and two-digit day between the
        // literal characters, in the default time zone.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy年MM月dd日");
        // create_time is read as epoch milliseconds in string form; an empty string clears the
        // date view instead of being parsed.
        if (!noticeData.get(0).create_time.equals("")) {
            String sd = sdf.format(new Date(Long.parseLong(noticeData.get(0).create_time)));
            tv_time.setText(sd);
        } else {
            tv_time.setText("");
        }
    }

    private void showDeletePop() {
        if (popupWindow_delete == null) {
            View view = View.inflate(NoticeDetial_Activity.this, R.layout.pop_delete, null);
            // The confirmation popup fills the whole window, so its background area can catch taps
            // outside the dialog buttons.
            popupWindow_delete = new PopupWindow(view, RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
            RelativeLayout rl_delete = (RelativeLayout) view.findViewById(R.id.rl_delete);
            Button btn_delete_cancel = (Button) view.findViewById(R.id.btn_delete_cancel);
            Button btn_delete_ok = (Button) view.findViewById(R.id.btn_delete_ok);
            // This rl_delete is the popup's own background view, a different one from the field of
            // the same name; tapping it only dismisses the popup.
            rl_delete.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    popupWindow_delete.dismiss();
                }
            });
            btn_delete_cancel.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    popupWindow_delete.dismiss();
                }
            });
            // DeleteData only starts an asynchronous request, so the popup closes at once while
            // the progress dialog stays up until the reply arrives.
            btn_delete_ok.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    DeleteData();
                    popupWindow_delete.dismiss();
                }
            });
            popupWindow_delete.setOutsideTouchable(true);
            popupWindow_delete.setTouchable(true);
        }
        // Centred in the window; rl_niticeselect serves only as the token for the window to attach
        // to.
        popupWindow_delete.showAtLocation(rl_niticeselect, Gravity.CENTER, 0, 0);
    }

}
