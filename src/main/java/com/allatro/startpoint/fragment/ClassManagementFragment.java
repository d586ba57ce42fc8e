/*
 * Fragment with two switchable pages: messages at index 0 and management at index 1. They are
 * hosted in a NoScrollViewPager and chosen by a radio group. The notice title bar opens the
 * release-notice screen; it is hidden for the parent role and on the management page. On resume, a
 * missing stored user id sends the user to login; otherwise the checked page is shown and its
 * initData is run again. The pager adapter reuses each page's root view, which BasePage builds
 * once.
 */
package com.allatro.startpoint.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.PagerAdapter;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;

import com.allatro.startpoint.MainActivity;
import com.allatro.startpoint.R;
import com.allatro.startpoint.activity.LoginActivity;
import com.allatro.startpoint.activity.ReleaseNotice_Activity;
import com.allatro.startpoint.base.BasePage;
import com.allatro.startpoint.page.MargerPage;
import com.allatro.startpoint.page.MessagePage;
import com.allatro.startpoint.ui.NoScrollViewPager;
import com.allatro.startpoint.utils.PrefUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;

import java.util.ArrayList;

/**
 * 班主任主页的
 */

public class ClassManagementFragment extends Fragment implements View.OnClickListener, AdapterView.OnItemClickListener {

    private Activity mContext = null;
    private View view;
    @ViewInject(R.id.rl_noticetitle)
    public RelativeLayout rl_noticetitle;
    @ViewInject(R.id.rb_message)
    public RadioButton rb_message;
    @ViewInject(R.id.rb_manger)
    public RadioButton rb_manger;
    @ViewInject(R.id.rg_notice)
    public RadioGroup rg_notice;
    @ViewInject(R.id.nr_viewpager)
    public NoScrollViewPager nr_viewpager;
    private ArrayList<BasePage> mPagers;
    private MessagePage messagepage;
    private MargerPage margerpage;
    private String userid;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mContext = getActivity();
        view = inflater.inflate(R.layout.classmanager_activity, container, false);
        ViewUtils.inject(this, view);
        InitData();
        return view;
    }

    private void InitData() {
        // MainActivity.rolename must be non-null here; the parent role (家长) never sees the notice
        // entry.
        if (MainActivity.rolename.equals("家长")){
            rl_noticetitle.setVisibility(View.GONE);
        }else {
            rl_noticetitle.setVisibility(View.VISIBLE);

        }
        rl_noticetitle.setOnClickListener(this);
        rb_message.setOnClickListener(this);
        rb_manger.setOnClickListener(this);

        // The list order fixes the pager index: index 0 is MessagePage and index 1 is MargerPage.
        // The radio handler and onResume both depend on this order.
        mPagers = new ArrayList<>();

        messagepage = new MessagePage(mContext);
        mPagers.add(messagepage);

        margerpage=new MargerPage(mContext);
        mPagers.add(margerpage);

        ContentAdapter mAdapter = new ContentAdapter(mPagers);
        nr_viewpager.setAdapter(mAdapter);
        // The message button is checked before the change listener exists, so this first check
        // loads no data; onResume does the first load.
        rb_message.setChecked(true);
        rg_notice.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                switch (checkedId) {
                    case R.id.rb_message:
                        nr_viewpager.setCurrentItem(0);
                        // Each switch reruns initData on the page, so returning to a tab refetches
                        // its content.
                        mPagers.get(0).initData();
                        if (MainActivity.rolename.equals("家长")){
                            rl_noticetitle.setVisibility(View.GONE);

                        }else {
                            rl_noticetitle.setVisibility(View.VISIBLE);
                        }
                        break;
                    case R.id.rb_manger:
                        nr_viewpager.setCurrentItem(1);
                        mPagers.get(1).initData();
                        rl_noticetitle.setVisibility(View.GONE);
                        break;
                }
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        userid = PrefUtils.getString(getActivity(), "userid", "");

        // An empty stored user id opens LoginActivity. The myFragment flag tells that screen it
        // was started from here.
        if (TextUtils.isEmpty(userid)) {
            Intent intent = new Intent(getActivity(), LoginActivity.class);
            intent.putExtra("myFragment", true);
            getActivity().startActivity(intent);
        } else {
            switch (rg_notice.getCheckedRadioButtonId()) {
                case R.id.rb_message:
                    nr_viewpager.setCurrentItem(0);
                    mPagers.get(0).initData();
                    // On this path the notice bar is made visible without the role check used in
                    // InitData.
                    rl_noticetitle.setVisibility(View.VISIBLE);

                    break;
                case R.id.rb_manger:
                    nr_viewpager.setCurrentItem(1);
                    mPagers.get(1).initData();
                    rl_noticetitle.setVisibility(View.GONE);

                    break;
            }
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

    }

    @Override
    public void onClick(View view) {
        Intent intent = new Intent();
        switch (view.getId()) {
            case R.id.rl_noticetitle:
                intent.setClass(mContext, ReleaseNotice_Activity.class);
                mContext.startActivity(intent);
                break;
        }
    }

    /**
     * Adapter whose page objects are the BasePage root views. Each view is created once in its
     * page's constructor, then added and removed as the pager needs it.
     */
    class ContentAdapter extends PagerAdapter {
        private ArrayList<BasePage> mPagers;


        public ContentAdapter(ArrayList<BasePage> mPagers) {
            this.mPagers = mPagers;
        }


        @Override
        public int getCount() {
            return mPagers.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // Identity comparison works because instantiateItem returns the very view it added.
            return view == object;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {

            BasePage pager = mPagers.get(position);
            View view = pager.mRootView;// 获取当前页面对象的布局

            container.addView(view);// 添加布局
            return view;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }
    }

}
