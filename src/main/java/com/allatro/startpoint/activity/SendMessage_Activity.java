/*
 * Conversation screen between the logged-in user and one other user, given by the recieve_id
 * extra. initData loads the whole message list and scrolls to its end. Sending posts the trimmed
 * text and, on a SUCCESS reply, clears the input and reloads the list so the new message appears.
 * The title is the other user's nick_name extra, or a generic title when none is given.
 */
package com.allatro.startpoint.activity;

import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.allatro.startpoint.MainActivity;
import com.allatro.startpoint.R;
import com.allatro.startpoint.adapter.SendMessageAdapter;
import com.allatro.startpoint.apinet.RequestNetUtils;
import com.allatro.startpoint.base.BaseSubActivity;
import com.allatro.startpoint.mode.MessageListMode;
import com.allatro.startpoint.utils.AppInfoUtil;
import com.allatro.startpoint.utils.MyToast;
import com.google.gson.Gson;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.view.annotation.ViewInject;

import org.json.JSONException;
import org.json.JSONObject;

/*与某个用户的留言对话*/
public class SendMessage_Activity extends BaseSubActivity {

    @ViewInject(R.id.lv_sendmessage)
    public ListView lv_sendmessage;
    @ViewInject(R.id.et_sendmessage)
    public EditText et_sendmessage;
    @ViewInject(R.id.tv_sendmessage)
    public TextView tv_sendmessage;

    /**
     * Id of the other user, from the intent; it is sent with every request and given to the
     * adapter.
     */
    private String recieve_id;

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_sendmessage:
                // Whitespace-only text counts as empty and is never sent.
                if (TextUtils.isEmpty(et_sendmessage.getText().toString().trim())) {
                    MyToast.show(mContext, "请输入留言内容");
                } else {
                    sendMessage();
                }
                break;
        }
    }

    @Override
    public void initData() {
        recieve_id = getIntent().getStringExtra("recieve_id");
        getMessageList();
    }

    /*双方的留言，从旧到新*/
    private void getMessageList() {
        AppInfoUtil.showProgress(mContext, "", "正在加载数据请稍等..", false, true);
        RequestNetUtils dataUtils = RequestNetUtils.getInstance();
        RequestParams params = new RequestParams();
        params.addQueryStringParameter("user_id", MainActivity.userId);
        params.addQueryStringParameter("recieve_id", recieve_id);
        dataUtils.getNetData("http://203.0.113.10:8080/Nsp/messageManager!getMessageList.action", params, new RequestNetUtils.RequestNetDataCallBack() {
            @Override
            public void onSuccess(String result) {
                // An empty reply keeps whatever list was shown before.
                if (!TextUtils.isEmpty(result)) {
                    MessageListMode mode = new Gson().fromJson(result, MessageListMode.class);
                    lv_sendmessage.setAdapter(new SendMessageAdapter(mContext, mode.messageList, recieve_id));
                    // A null or empty list skips the scroll. Otherwise the last index is selected
                    // to show the newest message, for example index 4 for five messages.
                    if (mode.messageList != null && mode.messageList.size() != 0) {
                        lv_sendmessage.setSelection(mode.messageList.size() - 1);
                    }
                }
                AppInfoUtil.closeProgress();
            }

            @Override
            public void onFailure(HttpException httpException, String describe) {
                AppInfoUtil.closeProgress();
            }
        });
    }

    private void sendMessage() {
        AppInfoUtil.showProgress(mContext, "", "正在发送...", false, true);
        RequestNetUtils dataUtils = RequestNetUtils.getInstance();
        RequestParams params = new RequestParams();
        params.addQueryStringParameter("user_id", MainActivity.userId);
        params.addQueryStringParameter("recieve_id", recieve_id);
        // The same trimmed text that the click check tested.
        params.addQueryStringParameter("msg_content", et_sendmessage.getText().toString().trim());
        dataUtils.getNetData("http://203.0.113.10:8080/Nsp/messageManager!addMessageData.action", params, new RequestNetUtils.RequestNetDataCallBack() {
            @Override
            public void onSuccess(String result) {
                // Progress closes before parsing, so a reply that fails to parse still leaves no
                // dialog open.
                AppInfoUtil.closeProgress();
                try {
                    if (new JSONObject(result).getString("messageMsg").equals("SUCCESS")) {
                        et_sendmessage.setText("");
                        hideInputMethod();
                        // Reloads the whole conversation rather than appending, so the list
                        // matches the server.
                        getMessageList();
                    } else {
                        MyToast.show(mContext, "发送失败");
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(HttpException httpException, String describe) {
                // A failed send keeps the typed text for another try.
                AppInfoUtil.closeProgress();
            }
        });
    }

    @Override
    public void registerListener() {
        tv_sendmessage.setOnClickListener(this);
    }

    @Override
    public String setTitle() {
        String nick_name = getIntent().getStringExtra("nick_name");
        // A null or empty nick_name falls back to "留言".
        return TextUtils.isEmpty(nick_name) ? "留言" : nick_name;
    }

    @Override
    public View initContentView() {
        return View.inflate(mContext, R.layout.sendmessage_activity, null);
    }
}
