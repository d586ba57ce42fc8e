/*
 * Purchase-record screen with two tabs, weekly videos and products, each a BasePage shown in a
 * NoScrollViewPager. The radio group picks the pager item and asks that page to load its data
 * every time the tab changes. The first page is loaded directly at the end of initData.
 */
package com.allatro.startpoint.activity;

import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.allatro.startpoint.R;
import com.allatro.startpoint.adapter.VideoProductSelectAdapter;
import com.allatro.startpoint.base.BasePage;
import com.allatro.startpoint.base.BaseSubActivity;
import com.allatro.startpoint.page.ProductVideoPage;
import com.allatro.startpoint.page.WeekVideoPage;
import com.allatro.startpoint.ui.NoScrollViewPager;
import com.lidroid.xutils.view.annotation.ViewInject;

import java.util.ArrayList;

/*购买记录：每周视频、产品*/
public class BuyRecord_Activity extends BaseSubActivity {

    @ViewInject(R.id.rg_buyrecord)
    public RadioGroup rg_buyrecord;
    @ViewInject(R.id.rb_buy_weekvideo)
    public RadioButton rb_buy_weekvideo;
    @ViewInject(R.id.rb_buy_product)
    public RadioButton rb_buy_product;
    @ViewInject(R.id.nr_buyrecord)
    public NoScrollViewPager nr_buyrecord;

    private ArrayList<BasePage> mPagers;

    @Override
    public void onClick(View v) {
    }

    @Override
    public void initData() {
        mPagers = new ArrayList<BasePage>();
        mPagers.add(new WeekVideoPage(this));
        mPagers.add(new ProductVideoPage(this));
        // Page order matters: index 0 is the weekly-video page and index 1 the product page,
        // matching the mapping in the listener below.
        nr_buyrecord.setAdapter(new VideoProductSelectAdapter(mPagers));
        // 先选中第一页再加监听，第一页的数据在这里加载
        rb_buy_weekvideo.setChecked(true);
        rg_buyrecord.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // Any checked id other than the product button maps to page 0.
                int item = checkedId == R.id.rb_buy_product ? 1 : 0;
                nr_buyrecord.setCurrentItem(item, false);
                // Runs on every tab change, so switching back to a tab reloads that page.
                mPagers.get(item).initData();
            }
        });
        nr_buyrecord.setCurrentItem(0, false);
        // Needed because the check above happened before the listener existed, so it triggered no
        // load.
        mPagers.get(0).initData();
    }

    @Override
    public void registerListener() {
    }

    @Override
    public String setTitle() {
        return "购买记录";
    }

    @Override
    public View initContentView() {
        return View.inflate(mContext, R.layout.buyrecord_activity, null);
    }
}
