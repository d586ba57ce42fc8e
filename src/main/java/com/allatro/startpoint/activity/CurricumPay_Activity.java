/*
 * Course purchase screen for one week's lessons, where the user picks either a single-week or a
 * whole-year price. initData reads the week number, fetches both prices for the user's age and
 * that week, and writes them onto the two radio buttons. The pay button hands the chosen title and
 * amount to PayActivity.pay.
 */
package com.allatro.startpoint.activity;

import android.text.TextUtils;
import android.view.View;
import android.widget.RadioButton;
import android.widget.TextView;

import com.allatro.startpoint.MainActivity;
import com.allatro.startpoint.R;
import com.allatro.startpoint.apinet.RequestNetUtils;
import com.allatro.startpoint.base.BaseSubActivity;
import com.allatro.startpoint.mode.VideoPriceMode;
import com.allatro.startpoint.utils.AppInfoUtil;
import com.allatro.startpoint.utils.MyToast;
import com.google.gson.Gson;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.view.annotation.ViewInject;

/*购买课程（单周或包年）*/
public class CurricumPay_Activity extends BaseSubActivity {

    @ViewInject(R.id.tv_curricum_week)
    public TextView tv_curricum_week;
    @ViewInject(R.id.rb_curricum_week)
    public RadioButton rb_curricum_week;
    @ViewInject(R.id.rb_curricum_year)
    public RadioButton rb_curricum_year;
    @ViewInject(R.id.tv_curricum_pay)
    public TextView tv_curricum_pay;

    /**
     * Week number from the intent, used in the titles and in the price request.
     */
    private String week_num;
    /**
     * Null until the price reply arrives; the pay button refuses to continue while it is null.
     */
    private VideoPriceMode priceMode;

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_curricum_pay:
                if (priceMode == null) {
                    MyToast.show(mContext, "价格加载中");
                    return;
                }
                // With week_num "3" and the single-week option, the subject becomes "第3周课程"; the
                // year option ignores the week.
                String subject = rb_curricum_year.isChecked() ? "包年课程" : "第" + week_num + "周课程";
                // Amounts are passed on exactly as the server sent them, with no reformatting.
                String amount = rb_curricum_year.isChecked() ? priceMode.video_year_price : priceMode.video_price;
                PayActivity.pay(this, subject, amount);
                break;
        }
    }

    @Override
    public void initData() {
        week_num = getIntent().getStringExtra("week_num");
        tv_curricum_week.setText("第" + week_num + "周");
        AppInfoUtil.showProgress(mContext, "", "正在加载数据请稍等..", false, true);
        RequestNetUtils dataUtils = RequestNetUtils.getInstance();
        RequestParams params = new RequestParams();
        params.addQueryStringParameter("user_age", MainActivity.age);
        params.addQueryStringParameter("week_num", week_num);
        dataUtils.getNetData("http://203.0.113.10:8080/Nsp/videoManager!getVideoPrice.action", params, new RequestNetUtils.RequestNetDataCallBack() {
            @Override
            public void onSuccess(String result) {
                // An empty reply leaves priceMode null, so paying stays blocked and the buttons
                // keep their layout text.
                if (!TextUtils.isEmpty(result)) {
                    priceMode = new Gson().fromJson(result, VideoPriceMode.class);
                    rb_curricum_week.setText("单周 ¥" + priceMode.video_price);
                    rb_curricum_year.setText("包年 ¥" + priceMode.video_year_price);
                }
                AppInfoUtil.closeProgress();
            }

            @Override
            public void onFailure(HttpException httpException, String describe) {
                // On failure only the dialog closes; priceMode stays null.
                AppInfoUtil.closeProgress();
            }
        });
    }

    @Override
    public void registerListener() {
        tv_curricum_pay.setOnClickListener(this);
    }

    @Override
    public String setTitle() {
        return "购买课程";
    }

    @Override
    public View initContentView() {
        return View.inflate(mContext, R.layout.curricumpay_activity, null);
    }
}
