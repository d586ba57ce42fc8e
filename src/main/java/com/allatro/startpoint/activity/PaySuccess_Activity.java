/*
 * Confirmation screen shown after payment, built on BaseSubActivity. It supplies the title "完成支付"
 * and inflates paysuccess_activity as its content. registerListener routes taps on tv_callback to
 * onClick, which finishes the screen. initData does nothing.
 */
package com.allatro.startpoint.activity;

import android.view.View;
import android.widget.TextView;

import com.allatro.startpoint.R;
import com.allatro.startpoint.base.BaseSubActivity;
import com.lidroid.xutils.view.annotation.ViewInject;

public class PaySuccess_Activity extends BaseSubActivity {

    @ViewInject(R.id.tv_callback)
    public TextView tv_callback;

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_callback:
                finish();
                break;
        }
    }

    @Override
    public void initData() {

    }

    @Override
    public void registerListener() {
        tv_callback.setOnClickListener(this);
    }

    @Override
    public String setTitle() {
        return "完成支付";
    }

    @Override
    public View initContentView() {
        return View.inflate(mContext, R.layout.paysuccess_activity, null);
    }
}
