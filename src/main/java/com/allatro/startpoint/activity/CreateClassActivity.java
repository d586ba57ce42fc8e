/*
 * Screen for adding a new kindergarten class or editing an existing one; the intent's "type" extra
 * picks the mode, and edit mode prefills the form from further intent extras. Tapping the type row
 * opens a dropdown whose three options write the class type into its label. The submit button
 * checks the phone field, sends the form as query parameters to the create or modify server
 * action, and turns the response code into a toast, closing the screen on success. The type field,
 * set once in onCreate, steers both the labels and which request onClick sends.
 */
package com.allatro.startpoint.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.PopupWindow;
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
 * The layout comes from this annotation, and each ViewInject field is filled only when
 * ViewUtils.inject runs in onCreate, so none of these views may be touched before that call.
 */
@ContentView(R.layout.activity_class_create)
public class CreateClassActivity extends Activity implements View.OnClickListener {
    private static final String TAG = "CreateClassActivity";
    @ViewInject(R.id.classcreateid)
    private RelativeLayout classcreateid;
    @ViewInject(R.id.btn_class_create_create)
    private Button btn_class_create_create;
    @ViewInject(R.id.tv_class_create_title)
    private TextView tv_class_create_title;
    @ViewInject(R.id.et_class_create_class_name)
    private EditText et_class_create_class_name;
    @ViewInject(R.id.et_class_create_classleader_name)
    private EditText et_class_create_classleader_name;
    @ViewInject(R.id.et_class_create_phone)
    private EditText et_class_create_phone;
    @ViewInject(R.id.tv_class_create_class)
    private TextView tv_class_create_class;
    @ViewInject(R.id.rl_class_create_class)
    private RelativeLayout rl_class_create_class;
    private Intent intent;
    /**
     * Mode flag from the intent: only the literal "创建" selects create mode, and any other value,
     * null included, selects edit mode.
     */
    private String type;
    /**
     * These extras are read only in edit mode, where modifyClass sends them back as they arrived;
     * in create mode they stay null and are never sent.
     */
    private String kindergarten_id;
    private String classes_id;
    private String classes_type;
    private String classes_name;
    private String classes_teacher;
    private String teacher_phone;
    /**
     * A new instance is built on every opening of the dropdown, and the option clicks in onClick
     * dismiss whichever one was opened last.
     */
    private PopupWindow popupWindow;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ViewUtils.inject(this);
        intent = getIntent();
        type = intent.getStringExtra("type");
        if ("创建".equals(type)) {
            tv_class_create_title.setText("创建班级");
            btn_class_create_create.setText("完成创建");
            // Create mode preselects the first class type, so the type label is never empty when
            // the form is submitted.
            tv_class_create_class.setText("小班");
        } else {
            tv_class_create_title.setText("修改班级");
            btn_class_create_create.setText("完成修改");
            kindergarten_id = intent.getStringExtra("kindergarten_id");
            classes_id = intent.getStringExtra("classes_id");
            classes_type = intent.getStringExtra("classes_type");
            classes_name = intent.getStringExtra("classes_name");
            classes_teacher = intent.getStringExtra("classes_teacher");
            teacher_phone = intent.getStringExtra("teacher_phone");
            // Edit mode copies the stored values into the form, so an unchanged submit sends the
            // same data back.
            tv_class_create_class.setText(classes_type);
            et_class_create_class_name.setText(classes_name);
            et_class_create_classleader_name.setText(classes_teacher);
            et_class_create_phone.setText(teacher_phone);

        }
        classcreateid.setOnClickListener(this);
        btn_class_create_create.setOnClickListener(this);
        rl_class_create_class.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.classcreateid:
                // Tapping the root view discards the form; the keyboard is closed first so it does
                // not stay open after the screen is gone.
                Utils.closeKeyboard(this);
                this.finish();
                break;
            case R.id.rl_class_create_class:
                showClassPop();
                break;
            case R.id.btn_class_create_create:
                if ("创建".equals(type)) {
                    createClass();
                } else {
                    modifyClass();
                }
                break;
            // These three ids exist only in the popup layout, so their clicks can only come after
            // showClassPop has assigned popupWindow.
            case R.id.tv_xiaoban:
                tv_class_create_class.setText("小班");
                popupWindow.dismiss();
                break;
            case R.id.tv_zhongban:
                tv_class_create_class.setText("中班");
                popupWindow.dismiss();
                break;
            case R.id.tv_daban:
                tv_class_create_class.setText("大班");
                popupWindow.dismiss();
                break;
            default:
                break;
        }
    }

    private void showClassPop() {
        popupWindow = new PopupWindow(this);
        View view = View.inflate(this, R.layout.pop_class_type, null);
        TextView small = (TextView) view.findViewById(R.id.tv_xiaoban);
        TextView middle = (TextView) view.findViewById(R.id.tv_zhongban);
        TextView big = (TextView) view.findViewById(R.id.tv_daban);
        small.setOnClickListener(this);
        middle.setOnClickListener(this);
        big.setOnClickListener(this);

        // Matching the row's measured width lines the dropdown up under it; the width is already
        // known because this runs from a click after layout.
        popupWindow.setWidth(rl_class_create_class.getWidth());
        popupWindow.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        popupWindow.setContentView(view);
        popupWindow.setTouchable(true);
        popupWindow.setOutsideTouchable(true);
        popupWindow.showAsDropDown(rl_class_create_class, 0, 0);

    }

    private void modifyClass() {
        String class_name = et_class_create_class_name.getText().toString();
        String classleader_name = et_class_create_classleader_name.getText().toString();
        String classleader_phone = et_class_create_phone.getText().toString();
        String class_type = tv_class_create_class.getText().toString();
        // An empty field also fails this length check, so edit mode gives the same toast for a
        // blank phone number.
        if (classleader_phone.length() < 11) {
            MyToast.show(this, "请输入正确的手机号码");
        } else if (classleader_phone.matches("^(?:0[0-9]{2,3}[-//s]{1}|//(0[0-9]{2,4}//))[0-9]{6,8}$|^[1-9]{1}[0-9]{5,7}$|^[1-9]{1}[0-9]{10}$")) {
            // The progress dialog opened here is closed in both callbacks below, whatever the
            // outcome.
            AppInfoUtil.showProgress(this, "", "正在修改...", false, true);
            RequestNetUtils requestNetUtils = RequestNetUtils.getInstance();
            RequestParams params = new RequestParams();
            params.addQueryStringParameter("kindergarten_id", kindergarten_id);
            params.addQueryStringParameter("classes_id", classes_id);
            params.addQueryStringParameter("classes_name", class_name);
            params.addQueryStringParameter("classes_type", class_type);
            params.addQueryStringParameter("classes_teacher", classleader_name);
            params.addQueryStringParameter("teacher_phone", classleader_phone);
            requestNetUtils.getNetData("http://203.0.113.10:8080/Nsp/managerClasses!modifyClasses.action", params, new RequestNetUtils.RequestNetDataCallBack() {
                @Override
                public void onSuccess(String result) {
                    try {
                        JSONObject jsonObject = new JSONObject(result);
                        // The server reports through the "modifyMsg" key; getString throws if the
                        // key is absent, which drops straight to the catch.
                        String msg = jsonObject.getString("modifyMsg");
                        // SUCCESS closes the screen, while REPEAT (a duplicate class name in the
                        // same kindergarten) and EXIST (a phone number already in use) keep it
                        // open so the user can correct the field.
                        if (msg.equals("SUCCESS")) {
                            MyToast.show(CreateClassActivity.this, "修改成功");
                            finish();
                        } else if (msg.equals("REPEAT")) {
                            MyToast.show(CreateClassActivity.this, "同一所幼儿园的班级名称重复");
                        } else if (msg.equals("EXIST")) {
                            MyToast.show(CreateClassActivity.this, "手机号已存在");
                        } else {
                            MyToast.show(CreateClassActivity.this, "修改失败");
                        }
                        Utils.closeKeyboard(CreateClassActivity.this);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    // Placed after the try so that even an unparseable response still hides the
                    // progress dialog, although no toast is shown in that case.
                    AppInfoUtil.closeProgress();
                }

                @Override
                public void onFailure(HttpException error, String msg) {
                    // Network failures show the library's own message text rather than a fixed
                    // string.
                    MyToast.show(CreateClassActivity.this, msg);
                    AppInfoUtil.closeProgress();
                }
            });
        } else {
            MyToast.show(this, "请输入正确的手机号码");
        }
    }

    private void createClass() {
        String class_name = et_class_create_class_name.getText().toString();
        String classleader_name = et_class_create_classleader_name.getText().toString();
        String classleader_phone = et_class_create_phone.getText().toString();
        String class_type = tv_class_create_class.getText().toString();
        // Create mode checks for a blank field first so it can give a separate "cannot be empty"
        // message before the length check.
        if (TextUtils.isEmpty(classleader_phone)) {
            MyToast.show(this, "手机号不能为空");
        } else if (classleader_phone.length() < 11) {
            MyToast.show(this, "请输入正确的手机号码");
        } else if (classleader_phone.matches("^(?:0[0-9]{2,3}[-//s]{1}|//(0[0-9]{2,4}//))[0-9]{6,8}$|^[1-9]{1}[0-9]{5,7}$|^[1-9]{1}[0-9]{10}$")) {
            AppInfoUtil.showProgress(this, "", "正在创建...", false, true);
            RequestNetUtils requestNetUtils = RequestNetUtils.getInstance();
            RequestParams params = new RequestParams();
            // Create mode takes the kindergarten and user ids from static fields on MainActivity,
            // not from the intent, so those must already hold values when this screen submits.
            params.addQueryStringParameter("kindergarten_id", MainActivity.kindergartenid);
            params.addQueryStringParameter("user_id", MainActivity.userId);
            params.addQueryStringParameter("classes_name", class_name);
            params.addQueryStringParameter("classes_type", class_type);
            params.addQueryStringParameter("classes_teacher", classleader_name);
            params.addQueryStringParameter("teacher_phone", classleader_phone);
            requestNetUtils.getNetData("http://203.0.113.10:8080/Nsp/managerClasses!addClasses.action", params, new RequestNetUtils.RequestNetDataCallBack() {
                @Override
                public void onSuccess(String result) {
                    try {
                        JSONObject jsonObject = new JSONObject(result);
                        // The response key here is "addMsg", unlike "modifyMsg" in modifyClass,
                        // while the result codes handled are the same.
                        String msg = jsonObject.getString("addMsg");
                        if (msg.equals("SUCCESS")) {
                            MyToast.show(CreateClassActivity.this, "创建成功");
                            finish();
                        } else if (msg.equals("REPEAT")) {
                            MyToast.show(CreateClassActivity.this, "同一所幼儿园的班级名称重复");
                        } else if (msg.equals("EXIST")) {
                            MyToast.show(CreateClassActivity.this, "手机号已存在");
                        } else {
                            MyToast.show(CreateClassActivity.this, "创建失败");
                        }
                        // The keyboard is closed on every parsed reply, including the error cases
                        // that leave the screen open.
                        Utils.closeKeyboard(CreateClassActivity.this);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    AppInfoUtil.closeProgress();
                }

                @Override
                public void onFailure(HttpException error, String msg) {
                    MyToast.show(CreateClassActivity.this, msg);
                    AppInfoUtil.closeProgress();
                }
            });
        } else {
            // Input of 11 or more characters that matches none of the pattern's alternatives, such
            // as one containing letters, ends here without any request being sent.
            MyToast.show(this, "请输入正确的手机号码");
        }
    }
}
