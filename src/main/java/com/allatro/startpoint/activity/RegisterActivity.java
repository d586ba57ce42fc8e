/*
 * Phone-number registration screen: the user enters a number, requests a verification code, types
 * it in and moves on to the set-password screen. Tapping the get-code view checks the number and,
 * when no countdown is running, requests a code from the server. A successful reply stores the
 * returned code and the number it was sent to, then starts a 60-second countdown that disables the
 * button. Tapping next checks the typed code and the current number against those stored values
 * before starting SetPwd_Activity with the number.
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
import com.allatro.startpoint.mode.CodeMode;
import com.allatro.startpoint.utils.MyToast;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.view.annotation.ViewInject;

import org.json.JSONException;
import org.json.JSONObject;

/*手机号注册*/
public class RegisterActivity extends BaseSubActivity{

    //下一步
    @ViewInject(R.id.tv_next)
    public TextView tv_next;
    //获取验证码
    @ViewInject(R.id.tv_getcode)
    public TextView tv_getcode;
    //输入手机号
    @ViewInject(R.id.et_phone)
    public EditText et_phone;
    //输入验证码
    @ViewInject(R.id.et_inputcode)
    public EditText et_inputcode;

    @ViewInject(R.id.et_RedeemCode)
    public EditText et_RedeemCode;

    private Intent intent;

    private CodeMode registerMode;
    private String getPhone;
    private String identify_code;
    private String codePhone; // 验证码发往的手机号

    @Override
    public void onClick(View v) {

        intent = new Intent();

        switch (v.getId()){

            case R.id.tv_getcode:   //获取验证码

                getPhone = et_phone.getText().toString().trim();
                // A number is accepted if it matches one of three patterns. The first is an area
                // code starting with 0 followed by a dash or space, or an area code in
                // parentheses, then 6–8 digits. The second is 6–8 digits not starting with 0. The
                // third is 11 digits not starting with 0, so 13800138000 matches it.
                if (getPhone.length() == 0){
                    MyToast.show(mContext,"手机号不能为空");
                    hideInputMethod();
                }else if (!getPhone.matches(
                        "^(?:0[0-9]{2,3}[-\\s]{1}|\\(0[0-9]{2,4}\\))[0-9]{6,8}$"
                        +"|^[1-9]{1}[0-9]{5,7}$"+"|^[1-9]{1}[0-9]{10}$")){
                    MyToast.show(mContext,"请输入正确的手机号码");
                    hideInputMethod();
                }else if (isTimeOut == true){
                    time = VERIFY_CODE;
                    getCode(getPhone);
                }

                break;

            case R.id.tv_next:  //下一步

                getPhone = et_phone.getText().toString().trim();
                if (getPhone.length() == 0){
                    MyToast.show(mContext,"手机号不能为空");
                    hideInputMethod();
                }else if (!getPhone.matches(
                        "^(?:0[0-9]{2,3}[-\\s]{1}|\\(0[0-9]{2,4}\\))[0-9]{6,8}$"
                                +"|^[1-9]{1}[0-9]{5,7}$"+"|^[1-9]{1}[0-9]{10}$")){
                    MyToast.show(mContext,"请输入正确的手机号码");
                    hideInputMethod();
                }else if (et_inputcode.getText().toString().length() == 0){
                    MyToast.show(mContext,"验证码不能为空");
                    hideInputMethod();
                }else if (!et_inputcode.getText().toString().trim().equals(identify_code) || !getPhone.equals(codePhone)){
                    MyToast.show(mContext,"您输入的验证码不正确");
                    hideInputMethod();
                }else {
                    //进入设置密码页
                    intent.setClass(mContext,SetPwd_Activity.class);
                    intent.putExtra("phone",getPhone);
                    mContext.startActivity(intent);
                    hideInputMethod();
                }

                break;
        }
    }

    //获取验证码
    private void getCode(String mobile){

        System.out.println("ddddddddddddd"+mobile);

        RequestNetUtils dataUtils = RequestNetUtils.getInstance();
        RequestParams parameter = new RequestParams();
        parameter.addQueryStringParameter("username",mobile);
        dataUtils.getNetData("http://203.0.113.10:8080/Nsp/userManager!getMessageCode.action",parameter , new RequestNetUtils.RequestNetDataCallBack() {
            @Override
            public void onSuccess(String result) {
                // codePhone is recorded before the reply is parsed, so it is set even when the
                // server reports FAIL.
                codePhone = mobile;
                ShowData(result.toString());
            }
            @Override
            public void onFailure(HttpException e, String s) {
                MyToast.show(mContext, s);
            }
        });
    }

    /**
     * Reads identifyMsg and identify_code from the JSON reply, storing the code even on FAIL. If
     * either key is missing or the text is not JSON, getString throws and only the stack trace is
     * printed, with no toast and no countdown. Only SUCCESS starts the countdown, and a value
     * other than SUCCESS or FAIL shows nothing.
     */
    protected void ShowData(String result) {
        try {

            JSONObject object = new JSONObject(result);
            String identifyMsg = object.getString("identifyMsg");
            identify_code = object.getString("identify_code");
            if (identifyMsg.equals("SUCCESS")){
                MyToast.show(mContext,"获取验证码成功");
                hideInputMethod();
                sendMsg();
            }else if (identifyMsg.equals("FAIL")){
                MyToast.show(mContext,"获取验证码失败");
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void initData() {

    }

    @Override
    public void registerListener() {
        tv_getcode.setOnClickListener(this);
        tv_next.setOnClickListener(this);
    }

    @Override
    public String setTitle() {
        return "注册";
    }

    @Override
    public View initContentView() {
        return View.inflate(mContext, R.layout.register_activity,null);
    }

    /**
     * Countdown length in seconds. time holds the seconds left, and isTimeOut tells onClick
     * whether a new code may be requested.
     */
    private static final int VERIFY_CODE = 60;
    private int time = VERIFY_CODE;
    private boolean isTimeOut = true;
    private Handler mHandler;
    /**
     * Each tick is a message delayed by 1000 ms. While time > 0 the handler posts the next
     * message, decrements time and shows it, so from 60 the label reads 59 at once and reaches 0
     * after 59 more ticks. The tick after that restores the retry text and re-enables the button,
     * about 60 seconds in all. The handler is created once and reused for later countdowns.
     */
    private void sendMsg() {
        isTimeOut = false;
        //倒计时期间禁止再次获取验证码
        tv_getcode.setClickable(false);

        if (mHandler == null) {
            mHandler = new Handler() {
                @Override
                public void handleMessage(Message msg) {
                    if (time > 0) {
                        mHandler.sendEmptyMessageDelayed(1, 1000);
                        time--;
                        tv_getcode.setText("获取验证码" + time + "秒");
                    } else {
                        tv_getcode.setText("重取验证码\r");
                        tv_getcode.setClickable(true);
                        isTimeOut = true;
                    }

                }
            };
        }
        // This first step shows the count at once instead of waiting a second for the first
        // message.
        if (time > 0) {
            mHandler.sendEmptyMessageDelayed(1, 1000);
            time--;
            tv_getcode.setText("获取验证码" + time + "秒");
        }
    }
}
