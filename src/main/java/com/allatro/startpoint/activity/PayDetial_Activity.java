/*
 * Lists priced materials for the current user's age and stored category and lets the user choose
 * quantities before paying. onResume reads "category" from preferences and requests prices.
 * ShowProductData turns each Material_prices entry into a CartMode in mMaintainList, then shows
 * either the list through PayAdapter or the no-data frame. The adapter's plus and minus buttons
 * write each row's count back into its CartMode. The settle button adds up those counts and, when
 * there is at least one, hands the whole list to PayActivity. The activity and the adapter share
 * mMaintainList, which is replaced on every load.
 */
package com.allatro.startpoint.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.SystemClock;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.allatro.startpoint.MainActivity;
import com.allatro.startpoint.PullToRefreshListView.PullToRefreshListView;
import com.allatro.startpoint.R;
import com.allatro.startpoint.apinet.RequestNetUtils;
import com.allatro.startpoint.mode.CartMode;
import com.allatro.startpoint.mode.ProductPriceMode;
import com.allatro.startpoint.utils.ALog;
import com.allatro.startpoint.utils.ActivityTaskManager;
import com.allatro.startpoint.utils.AppInfoUtil;
import com.allatro.startpoint.utils.MyToast;
import com.allatro.startpoint.utils.PrefUtils;
import com.google.gson.Gson;
import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.view.annotation.ViewInject;

import java.io.Serializable;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class PayDetial_Activity extends Activity implements View.OnClickListener {
    private final int ADDORREDUCE = 1;
    @ViewInject(R.id.lv_paydetial)
    public PullToRefreshListView lv_paydetial;
    @ViewInject(R.id.rl_layoutbuju)
    public RelativeLayout rl_layoutbuju;
    @ViewInject(R.id.rl_settlement)
    public TextView rl_settlement;
    @ViewInject(R.id.fl_nodata)
    public FrameLayout fl_nodata;
    private ListView pay_ListView;
    /**
     * Cart rows built from the latest price reply; the adapter reads it directly and the settle
     * button passes it on.
     */
    private List<CartMode> mMaintainList;
    private PayAdapter payAdapter;

    private double total = 0.0;
    /**
     * The "#.00" pattern always gives two decimals and drops a leading zero, e.g. 12.5 becomes
     * "12.50" and 0.5 becomes ".50".
     */
    private DecimalFormat df;
    private String TotalPrice;
    private CartMode maintain;
    private ProductPriceMode productPriceMode;
    private List<ProductPriceMode.Material_prices> material_price;
    private ProductPriceMode.Material_prices material_prices;
    private int Index = 0;
    private int CheckNum = 0;
    private String category, num_add;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.paydetial_activity);
        ViewUtils.inject(this);
        // The key is the class's simple name plus the current thread's CPU time, so separate
        // instances are registered under different keys.
        long time = SystemClock.currentThreadTimeMillis();
        ActivityTaskManager.getInstance().putActivity(this.getClass().getSimpleName() + time, this);
        ActivityTaskManager.getInstance().putClass(this.getClass().getSimpleName() + time, this);
        InitData();
    }

    private void InitData() {
        rl_settlement.setOnClickListener(this);
        df = new DecimalFormat("#.00");
        // The inner ListView is what receives the adapter; disabling pull refresh and pull load
        // keeps the list fixed.
        pay_ListView = lv_paydetial.getRefreshableView();
        lv_paydetial.setPullRefreshEnabled(false);
        lv_paydetial.setPullLoadEnabled(false);
    }

    public void onBack(View v) {
        finish();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // No stored category gives null, which is passed to the request as it is.
        category = PrefUtils.getString(this, "category", null);
        // The request is asynchronous, so the reset loop below runs over the list from the
        // previous load; on the first resume the list is still null and the method returns here.
        GetVideoData();
        if (mMaintainList == null || mMaintainList.isEmpty()) {
            return;
        }
        for (int i = 0; i < mMaintainList.size(); i++) {
            mMaintainList.get(i).count = "0";
        }
    }

    private void GetVideoData() {
        AppInfoUtil.showProgress(this, "", "数据加载中....", false, true);
        RequestNetUtils dataUtils = RequestNetUtils.getInstance();
        RequestParams params = new RequestParams();
        // The age comes from the static MainActivity.age.
        params.addQueryStringParameter("user_age", MainActivity.age);
        params.addQueryStringParameter("category", category);
        dataUtils.getNetData("http://203.0.113.10:8080/Nsp/materialManager!getMaterialPrice.action", params, new RequestNetUtils.RequestNetDataCallBack() {
            @Override
            public void onSuccess(String result) {
                ShowProductData(result);
            }

            @Override
            public void onFailure(HttpException httpException, String describe) {
                AppInfoUtil.closeProgress();
            }
        });
    }

    protected void ShowProductData(String json) {
        // Both lists are replaced before the empty check, so an empty reply leaves an empty cart
        // and the settle button then finds no selection.
        mMaintainList = new ArrayList<CartMode>();
        material_price = new ArrayList<ProductPriceMode.Material_prices>();
        if (TextUtils.isEmpty(json)) {
            AppInfoUtil.closeProgress();
            return;
        }
        try {
            // throws JSONException when the response is not valid JSON
            new JSONObject(json);
            Gson gson = new Gson();
            productPriceMode = gson.fromJson(json, ProductPriceMode.class);
            // Each price entry is copied field by field into a new CartMode. count is left unset,
            // which the adapter shows as "0" and the settle sum skips.
            if (productPriceMode.material_price.size() != 0) {
                for (int i = 0; i < productPriceMode.material_price.size(); i++) {
                    material_prices = productPriceMode.material_price.get(i);
                    maintain = new CartMode();
                    maintain.material_id = material_prices.material_id;
                    maintain.week_num = material_prices.week_num;
                    maintain.month = material_prices.month;
                    maintain.material_month_price = material_prices.material_month_price;
                    maintain.material_name = material_prices.material_name;
                    mMaintainList.add(maintain);
                }
            }
            // With no rows, the no-data frame replaces the list, the settle button and the
            // surrounding layout.
            if (mMaintainList == null || mMaintainList.isEmpty() || mMaintainList.size() == 0) {
                fl_nodata.setVisibility(View.VISIBLE);
                lv_paydetial.setVisibility(View.GONE);
                rl_settlement.setVisibility(View.GONE);
                rl_layoutbuju.setVisibility(View.GONE);
            } else {
                fl_nodata.setVisibility(View.GONE);
                lv_paydetial.setVisibility(View.VISIBLE);
                rl_settlement.setVisibility(View.VISIBLE);
                rl_layoutbuju.setVisibility(View.VISIBLE);
                // A new adapter is created on each load, using the application context.
                payAdapter = new PayAdapter(PayDetial_Activity.this.getApplicationContext());
                pay_ListView.setAdapter(payAdapter);
            }
            AppInfoUtil.closeProgress();
        } catch (JSONException e) {
            e.printStackTrace();
            AppInfoUtil.closeProgress();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.rl_settlement:
                // Adds up the counts of all rows, skipping null rows and empty or "0" counts; e.g.
                // counts "2", "0" and unset give 2.
                int count = 0;
                if (mMaintainList != null && !mMaintainList.isEmpty()) {
                    CartMode maintain;
                    for (int i = 0; i < mMaintainList.size(); i++) {
                        maintain = mMaintainList.get(i);
                        if (maintain != null && !TextUtils.isEmpty(maintain.count) && !"0".equals(maintain.count)) {
                            count = count + Integer.parseInt(maintain.count);
                            ALog.d("maintain1.count:" + maintain.count);
                        }

                    }

                }
                // A total below 1 means nothing was chosen, so a toast is shown and the screen
                // stays.
                if (count < 1) {
                    MyToast.show(getApplicationContext(), "请选择产品");
                    return;
                }
                Intent intent = new Intent(this, PayActivity.class);
                // The whole list, including zero-count rows, is passed under "key"; the cast
                // relies on the list being an ArrayList.
                intent.putExtra("key", (Serializable) mMaintainList);
                startActivity(intent);
                break;
            default:
                break;
        }
    }

    public class PayAdapter extends BaseAdapter {
        private Context context;
        private BitmapUtils utils;


        public PayAdapter(Context context) {
            this.context = context;
            utils = new BitmapUtils(context);
        }

        @Override
        public int getCount() {
            // Reads the shared list at call time, so the row count follows whatever
            // ShowProductData last stored.
            return mMaintainList == null || mMaintainList.size() == 0 ? 0 : mMaintainList.size();
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Listeners are attached again on every bind, so a recycled row acts on the CartMode
            // now at its position.
            final CartMode maintain = mMaintainList.get(position);
            final ViewHolder holder;
            // ViewHolder caches the row's child views in the view tag, so findViewById runs only
            // when a row is first inflated.
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = View.inflate(context, R.layout.paydetial_item, null);
                holder.tv_paytitle = (TextView) convertView.findViewById(R.id.tv_paytitle);
                holder.tv_payprice = (TextView) convertView.findViewById(R.id.tv_payprice);
                holder.btnReduce = (ImageView) convertView.findViewById(R.id.btnReduce);
                holder.tv_count = (TextView) convertView.findViewById(R.id.tv_count);
                holder.btnAdd = (ImageView) convertView.findViewById(R.id.btnAdd);
                convertView.setTag(holder);

            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            holder.tv_paytitle.setText(maintain.material_name);
            holder.tv_payprice.setText("¥" + maintain.material_month_price);
            holder.tv_count.setText(TextUtils.isEmpty(maintain.count) ? "0" : maintain.count);
            holder.btnReduce.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // At "0" the count view is only disabled and nothing changes, so a count never
                    // goes below zero; otherwise, e.g. "3" becomes "2", stored in both the
                    // CartMode and the text.
                    if (holder.tv_count.getText().toString().equals("0")) {
                        holder.tv_count.setEnabled(false);
                    } else {
                        holder.tv_count.setEnabled(true);
                        num_add = (Integer.valueOf(holder.tv_count.getText().toString()) - 1) + "";
                        maintain.count = num_add;
                        holder.tv_count.setText(num_add);
                        total -= Integer.parseInt(maintain.count) * Double.parseDouble(maintain.material_month_price);
                        TotalPrice = df.format(total);
                    }
                }
            });
            holder.btnAdd.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // Increments with no upper bound, e.g. "0" becomes "1", and writes the value
                    // to both the CartMode and the text.
                    num_add = (Integer.valueOf(holder.tv_count.getText().toString()) + 1) + "";
                    maintain.count = num_add;
                    holder.tv_count.setText(num_add);
                    total += Integer.parseInt(maintain.count) * Double.parseDouble(maintain.material_month_price);
                    TotalPrice = df.format(total);
                }
            });


            return convertView;
        }

        public class ViewHolder {
            public TextView tv_paytitle;
            public TextView tv_payprice;
            public ImageView btnReduce;
            public TextView tv_count;
            public ImageView btnAdd;
        }
    }

}
