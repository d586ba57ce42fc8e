/*
 * Form screen that either creates a kindergarten or edits an existing one, chosen by the "type"
 * extra. In create mode the fields start empty and the request carries the user's id. In edit mode
 * the fields and the kindergarten id come from intent extras. The save button validates the phone
 * number, sends all four fields as query parameters to the add or modify action, and reads the
 * matching result key from the JSON reply to choose a toast; only a SUCCESS reply closes the
 * screen.
 */
package com.allatro.startpoint.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.allatro.startpoint.MainActivity;
import com.allatro.startpoint.R;
import com.allatro.startpoint.apinet.RequestNetUtils;
import com.allatro.startpoint.utils.AppInfoUtil;
import com.allatro.startpoint.utils.MyToast;
import com.allatro.startpoint.utils.Utils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 描述：创建或修改幼儿园
 */
@ContentView(R.layout.create_kindergarten_activity)
public class CreateKindergartenActivity extends Activity implements View.OnClickListener {
    @ViewInject(R.id.rl_kindergarten_create_back)
    private RelativeLayout rl_kindergarten_create_back;
    @ViewInject(R.id.tv_kindergarten_create_title)
    private TextView tv_kindergarten_create_title;
    @ViewInject(R.id.et_kindergarten_create_name)
    private EditText et_kindergarten_create_name;
    @ViewInject(R.id.et_kindergarten_create_leader_name)
    private EditText et_kindergarten_create_leader_name;
    @ViewInject(R.id.et_kindergarten_create_phone)
    private EditText et_kindergarten_create_phone;
    @ViewInject(R.id.et_kindergarten_create_address)
    private EditText et_kindergarten_create_address;
    @ViewInject(R.id.btn_kindergarten_create_create)
    private Button btn_kindergarten_create_create;
    /**
     * Holds the "type" extra. Only the exact value "创建" means create mode; anything else,
     * including a missing extra, means edit mode.
     */
    private String type;
    /**
     * Set only in edit mode; stays null when creating.
     */
    private String kindergarten_id;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Injection has to run before any annotated field is touched below.
        ViewUtils.inject(this);
        Intent intent = getIntent();
        type = intent.getStringExtra("type");
        if ("创建".equals(type)) {
            tv_kindergarten_create_title.setText("创建幼儿园");
            btn_kindergarten_create_create.setText("完成创建");
        } else {
            tv_kindergarten_create_title.setText("修改幼儿园");
            btn_kindergarten_create_create.setText("完成修改");
            kindergarten_id = intent.getStringExtra("kindergarten_id");
            et_kindergarten_create_name.setText(intent.getStringExtra("kindergarten_name"));
            et_kindergarten_create_leader_name.setText(intent.getStringExtra("gartenleader_name"));
            et_kindergarten_create_phone.setText(intent.getStringExtra("gartenleader_telephone"));
            et_kindergarten_create_address.setText(intent.getStringExtra("kindergarten_address"));
        }
        rl_kindergarten_create_back.setOnClickListener(this);
        btn_kindergarten_create_create.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.rl_kindergarten_create_back:
                Utils.closeKeyboard(this);
                this.finish();
                break;
            case R.id.btn_kindergarten_create_create:
                saveKindergarten();
                break;
            default:
                break;
        }
    }

    /** 创建(addKindergarten)或修改(modifyKindergarten)幼儿园 */
    private void saveKindergarten() {
        String leader_phone = et_kindergarten_create_phone.getText().toString();
        // Accepts exactly 11 digits with a first digit from 1 to 9. A 10-digit number, or one
        // starting with 0, is rejected before any request is made.
        if (!leader_phone.matches("^[1-9]{1}[0-9]{10}$")) {
            MyToast.show(this, "请输入正确的手机号码");
            return;
        }
        // Recomputed from type and declared final so the callback below can read it.
        final boolean create = "创建".equals(type);
        // The dialog stays up until a callback closes it.
        AppInfoUtil.showProgress(this, "", create ? "正在创建..." : "正在修改...", false, true);
        RequestNetUtils requestNetUtils = RequestNetUtils.getInstance();
        RequestParams params = new RequestParams();
        if (create) {
            // A new kindergarten is tied to the logged-in user in MainActivity.userId; an edit
            // names the kindergarten by its id instead.
            params.addQueryStringParameter("user_id", MainActivity.userId);
        } else {
            params.addQueryStringParameter("kindergarten_id", kindergarten_id);
        }
        params.addQueryStringParameter("kindergarten_name", et_kindergarten_create_name.getText().toString());
        params.addQueryStringParameter("gartenleader_name", et_kindergarten_create_leader_name.getText().toString());
        params.addQueryStringParameter("gartenleader_telephone", leader_phone);
        params.addQueryStringParameter("kindergarten_address", et_kindergarten_create_address.getText().toString());
        String url = create ? "http://203.0.113.10:8080/Nsp/managerGarten!addKindergarten.action"
                : "http://203.0.113.10:8080/Nsp/managerGarten!modifyKindergarten.action";
        requestNetUtils.getNetData(url, params, new RequestNetUtils.RequestNetDataCallBack() {
            @Override
            public void onSuccess(String result) {
                String done = create ? "创建" : "修改";
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    // The reply key depends on the mode: addMsg for create, modifyMsg for edit. If
                    // the key is missing, a JSONException is thrown and only logged.
                    String msg = jsonObject.getString(create ? "addMsg" : "modifyMsg");
                    if (msg.equals("SUCCESS")) {
                        MyToast.show(CreateKindergartenActivity.this, done + "成功");
                        // Only success closes the form; REPEAT, EXIST and other values keep it
                        // open for correction.
                        finish();
                    } else if (msg.equals("REPEAT")) {
                        MyToast.show(CreateKindergartenActivity.this, "幼儿园名称重复");
                    } else if (msg.equals("EXIST")) {
                        MyToast.show(CreateKindergartenActivity.this, "手机号已存在");
                    } else {
                        MyToast.show(CreateKindergartenActivity.this, done + "失败");
                    }
                    // Reached only when the reply parsed.
                    Utils.closeKeyboard(CreateKindergartenActivity.this);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // Sits after the try, so the dialog closes even when the reply cannot be parsed.
                AppInfoUtil.closeProgress();
            }

            @Override
            public void onFailure(HttpException error, String msg) {
                // Shows the message from the HTTP layer unchanged.
                MyToast.show(CreateKindergartenActivity.this, msg);
                AppInfoUtil.closeProgress();
            }
        });
    }
}
