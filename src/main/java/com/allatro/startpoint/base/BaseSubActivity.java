/*
 * Template activity for secondary screens. onCreate loads a shared frame with a title bar, a
 * content slot and an empty-state overlay, then fills it from the subclass hooks in a fixed order:
 * setTitle, initContentView, registerListener, initData. It also records each instance in
 * ActivityTaskManager. Helpers toggle the right-hand title button, which can open the
 * forgot-password screen, and the empty overlay. They also check connectivity through WifiUtils,
 * hide the keyboard on back, and validate a phone number.
 */
package com.allatro.startpoint.base;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.SystemClock;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.allatro.startpoint.R;
import com.allatro.startpoint.activity.ForgetPwd_Activity;
import com.allatro.startpoint.utils.ActivityTaskManager;
import com.allatro.startpoint.utils.WifiUtils;
import com.lidroid.xutils.ViewUtils;

/**
 * 所有有二级页面类的基类
 *
 */
public abstract class BaseSubActivity extends Activity implements View.OnClickListener {

    public Activity mContext = null;
    private WifiUtils wifiUtils;
    private Intent intent;


    public TextView tv_sub_base_title;
    public TextView tv_fogetpwd;
    public FrameLayout fr_sub_base_content;
    public FrameLayout fl_sub_base_empty;
    public TextView empty_text;
    public RelativeLayout rl_sub_base_title;
    private View view_contentView;

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.sub_base_activity);
        mContext = this;
        wifiUtils = new WifiUtils(mContext);
        intent = new Intent();
        // The task-manager key is the simple class name plus this thread-time reading, so two open
        // instances of one class get separate entries when their readings differ.
        long timestamp = SystemClock.currentThreadTimeMillis();
        ActivityTaskManager.getInstance().putActivity(
                this.getClass().getSimpleName() + timestamp, this);
        ActivityTaskManager.getInstance().putClass(
                this.getClass().getSimpleName() + timestamp, this);

        tv_sub_base_title = (TextView) findViewById(R.id.tv_sub_base_title);
        tv_fogetpwd = (TextView) findViewById(R.id.tv_fogetpwd);
        fr_sub_base_content = (FrameLayout) findViewById(R.id.fr_sub_base_content);
        fl_sub_base_empty = (FrameLayout) findViewById(R.id.fl_sub_base_empty);
        empty_text = (TextView) findViewById(R.id.empty_text);
        rl_sub_base_title = (RelativeLayout) findViewById(R.id.rl_sub_base_title);

        // 设置顶部的标题
        tv_sub_base_title.setText("" + setTitle());

        // The subclass view is injected before registerListener and initData run, so both hooks
        // can use the subclass's annotated fields. removeAllViews keeps the content slot holding
        // only this view.
        view_contentView = initContentView();// 模板代码，抽取到子类
        ViewUtils.inject(this, view_contentView);
        fr_sub_base_content.removeAllViews();
        fr_sub_base_content.addView(view_contentView);

        // Listeners are registered before initData, so any state that initData sets is already
        // observed.
        registerListener();

        initData(); // 模板代码，抽取到子类
    }


    /**
     * 子类需要做操作的视图最顶文本
     */
    public abstract String setTitle();

    /**
     * 子类初始化自己所需要填充的内容
     */
    public abstract View initContentView();

    /**
     * 给子类需要点击的内容填充数据
     */
    public abstract void initData();

    /**
     * 控制右边数据
     */
    public void ShowRightButton(boolean isshowRight) {

        // Unlike Isrightbutton, which only toggles visibility, this also sets the label and a
        // click that opens the forgot-password screen.
        if (isshowRight){
            tv_fogetpwd.setVisibility(View.VISIBLE);
            tv_fogetpwd.setText("忘记密码");
            tv_fogetpwd.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Reuses the one intent field created in onCreate; each click only resets its
                    // target class.
                    intent.setClass(mContext, ForgetPwd_Activity.class);
                    mContext.startActivity(intent);
                }
            });
        }else {
            tv_fogetpwd.setVisibility(View.GONE);

        }
    }

    public void setEmptyText(String eptyString) {
        if (empty_text != null)
            empty_text.setText(eptyString);
    }
    public void isEmpty(boolean isempty) {

        if (isempty)
        {
            fl_sub_base_empty.setVisibility(View.VISIBLE);
        }else {
            fl_sub_base_empty.setVisibility(View.GONE);
        }

    }

    public void Isrightbutton(boolean isShowRight) {

        if (isShowRight){
            tv_fogetpwd.setVisibility(View.VISIBLE);
        }else {
            tv_fogetpwd.setVisibility(View.GONE);
        }
    }

    /**
     * 监听
     */
    public abstract void registerListener();

    /**
     * 调用Wifi是否连接,和设置的响应
     */
    public boolean IsNetWork() {
        return wifiUtils.isConnected();
    }

    /**
     * 子类设置头部颜色标题
     */
    public void setTitleBarColor(int color) {
        rl_sub_base_title.setBackgroundColor(color);
    }

    public void onBack(View v) { // 返回按钮

        // finish only schedules closing, so the focused view and its window token are still
        // available to hideInputMethod.
        finish();
        hideInputMethod();
    }

    // 隐藏输入法
    public void hideInputMethod() { // 隐藏输入法
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        // Hiding needs a window token, which comes from the focused view; with nothing focused or
        // no active input method, this does nothing.
        if (imm.isActive() && getCurrentFocus() != null) {
            imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(),
                    InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }

    @Override
    public abstract void onClick(View view);

    public void checkPhoneNmb(String phoneNumber) {
        // The whole string must be 11 digits: a 1, then one of 3, 4, 5, 7 or 8, then nine more.
        // For example, 13812345678 passes and 12812345678 fails.
        String telRegex = "^(1[34578][0-9]{9})";
        // An invalid number only shows a toast; no result is returned, so callers cannot branch on
        // the outcome.
        if (!phoneNumber.matches(telRegex)) {
            Toast.makeText(getApplicationContext(), "手机号格式不正确", Toast.LENGTH_SHORT).show();

        }
    }

}
