/*
 * Order confirmation screen that lists the items being bought, totals their prices and starts
 * payment. Items arrive either as a cart list under the "key" extra or as a SerializableMap of
 * monthly products under "ListData". The map is turned into cart entries with one of each product.
 * The static pay method is shared with the course purchase screen: it shows progress, calls
 * BillingService and, when payment succeeds, replaces the calling screen with the payment success
 * page.
 */
package com.allatro.startpoint.activity;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.allatro.startpoint.R;
import com.allatro.startpoint.adapter.PayListAdapter;
import com.allatro.startpoint.base.BaseSubActivity;
import com.allatro.startpoint.mode.CartMode;
import com.allatro.startpoint.mode.ProductPriceMode;
import com.allatro.startpoint.mode.SerializableMap;
import com.allatro.startpoint.utils.AppInfoUtil;
import com.allatro.startpoint.utils.MyToast;
import com.lidroid.xutils.view.annotation.ViewInject;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

import billing.BillingService;

/*支付订单*/
public class PayActivity extends BaseSubActivity {

    @ViewInject(R.id.lv_pay)
    public ListView lv_pay;
    @ViewInject(R.id.tv_pay_total)
    public TextView tv_pay_total;
    @ViewInject(R.id.tv_pay)
    public TextView tv_pay;

    private List<CartMode> payList;
    /**
     * Total formatted with two decimals; this string is the amount handed to pay.
     */
    private String totalPrice;

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_pay:
                pay(this, "购买产品", totalPrice);
                break;
        }
    }

    /** 交给支付服务；已支付打开支付成功页，未支付提示并留在当前页（课程购买也用） */
    static void pay(final Activity activity, String subject, String amount) {
        // Closed again in the billing callback whatever the outcome.
        AppInfoUtil.showProgress(activity, "", "正在支付...", false, true);
        BillingService.pay(activity, subject, amount, new BillingService.PayCallback() {
            @Override
            public void onResult(boolean paid, String message) {
                AppInfoUtil.closeProgress();
                if (paid) {
                    activity.startActivity(new Intent(activity, PaySuccess_Activity.class));
                    // The calling screen is finished, so going back from the success page does not
                    // return to it.
                    activity.finish();
                } else {
                    MyToast.show(activity, message);
                }
            }
        });
    }

    @Override
    public void initData() {
        List<CartMode> cartList = (List<CartMode>) getIntent().getSerializableExtra("key");
        if (cartList == null) {// 产品页选中的每月产品，各一份
            cartList = new ArrayList<CartMode>();
            // Read only when "key" is absent; each value of the map becomes an entry with count
            // "1".
            SerializableMap map = (SerializableMap) getIntent().getExtras().getSerializable("ListData");
            for (ProductPriceMode.Material_prices prices : map.getMap().values()) {
                CartMode cart = new CartMode();
                cart.material_id = prices.material_id;
                cart.material_name = prices.material_name;
                cart.material_month_price = prices.material_month_price;
                cart.week_num = prices.week_num;
                cart.month = prices.month;
                cart.count = "1";
                cartList.add(cart);
            }
        }
        // 只显示数量大于0的产品
        payList = new ArrayList<CartMode>();
        double total = 0;
        for (CartMode cart : cartList) {
            // Entries with an empty, zero or negative count are left out of both the list and the
            // total.
            if (!TextUtils.isEmpty(cart.count) && Integer.parseInt(cart.count) > 0) {
                payList.add(cart);
                // Counts of 2 at "15.5" and 1 at "9" give 2*15.5 + 1*9 = 40, shown as 40.00.
                total += Integer.parseInt(cart.count) * Double.parseDouble(cart.material_month_price);
            }
        }
        // An empty cart yields "0.00".
        totalPrice = new DecimalFormat("0.00").format(total);
        tv_pay_total.setText("合计：¥" + totalPrice);
        lv_pay.setAdapter(new PayListAdapter(mContext, payList));
    }

    @Override
    public void registerListener() {
        tv_pay.setOnClickListener(this);
    }

    @Override
    public String setTitle() {
        return "确认支付";
    }

    @Override
    public View initContentView() {
        return View.inflate(mContext, R.layout.pay_activity, null);
    }
}
