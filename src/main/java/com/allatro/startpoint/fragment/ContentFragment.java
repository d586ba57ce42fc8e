/*
 * Main tab screen. A LazyViewPager holds five fragments driven by a bottom radio group. Index 0 is
 * growth story, 1 is manual video, 2 is family guidance, 3 is a role-dependent management fragment
 * and 4 is the user page. initData builds the list, attaches a FragmentPagerAdapter once and maps
 * each radio id to a pager index. It then checks the button for defaultCheckedPage, which moves
 * the pager through that listener.
 */
package com.allatro.startpoint.fragment;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.allatro.startpoint.MainActivity;
import com.allatro.startpoint.R;
import com.allatro.startpoint.ui.LazyViewPager;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;

import java.util.ArrayList;

/**
 * 主页的
 */

public class ContentFragment extends BaseFragment {
    private ContentAdapter mAdapter;
    @ViewInject(R.id.rg_group)
    public RadioGroup rg_group;
    @ViewInject(R.id.rb_GrowthStory)
    public RadioButton rb_GrowthStory;
    @ViewInject(R.id.rb_ManualVideo)
    public RadioButton rb_ManualVideo;
    @ViewInject(R.id.rb_FamilyGuidance)
    public RadioButton rb_FamilyGuidance;
    @ViewInject(R.id.rb_PalaceofChineseCharacters)
    public RadioButton rb_PalaceofChineseCharacters;
    @ViewInject(R.id.rb_my)
    public RadioButton rb_my;
    private String[] StrName = {"成长故事", "手工视频", "家庭指导", "园长管理", "我的"};
    @ViewInject(R.id.vp_content)
    public LazyViewPager vp_content;
    /**
     * Static, so the list created by the latest initData call is shared across all instances of
     * this class.
     */
    public static ArrayList<Fragment> mPagers;
    private View view;
    private String userid;

    private int defaultCheckedPage;

    public ContentFragment() {
    }

    /**
     * When the system recreates the fragment through the empty constructor, defaultCheckedPage
     * stays 0 and the growth-story tab is selected.
     */
    public ContentFragment(int defaultChecked)
    {
        defaultCheckedPage = defaultChecked;
    }

    @Override
    public View initView() {
        view = View.inflate(mActivity, R.layout.fragment_content, null);
        ViewUtils.inject(this, view);
        return view;
    }

    @Override
    public void initData() {
          mPagers = new ArrayList<>();

        mPagers.add(new rb_GrowthStory());
        mPagers.add(new rb_ManualVideo());
        mPagers.add(new rb_FamilyGuidance());
        // Exactly one branch always adds a fragment at index 3: administrator, garden leader,
        // class teacher, or the parent view for the parent role and any other role. The list
        // therefore always has five entries, matching indices 0 to 4 in the radio handler.
        if (MainActivity.rolename.equals("管理员")) {
            mPagers.add(new MainFarmManagementAdministratorFragment());
        } else if (MainActivity.rolename.equals("园长")) {
            mPagers.add(new MainFarmManagementGartenLeaderFragment());
        } else if (MainActivity.rolename.equals("班主任")) {
            mPagers.add(new ClassManagementFragment());
        } else if (MainActivity.rolename.equals("家长")) {
            mPagers.add(new ParentsClassMessageFragment());
        }else {
            mPagers.add(new ParentsClassMessageFragment());
        }
        mPagers.add(new MyFragment());
        // The adapter is created only on the first call and keeps the list passed at that time;
        // later calls replace the static field but not the adapter's list.
        if (mAdapter == null) {
            mAdapter = new ContentAdapter(mPagers);
            vp_content.setAdapter(mAdapter);
        }
        // Registered before the default check below, so that check reaches this listener and moves
        // the pager.
        rg_group.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            Fragment fragment;

            @Override
            public void onCheckedChanged(RadioGroup radioGroup, int checkedId) {
                switch (checkedId) {
                    case R.id.rb_GrowthStory:
                        // false switches pages without the scrolling animation.
                        vp_content.setCurrentItem(0, false);
                        break;
                    case R.id.rb_ManualVideo:
                        vp_content.setCurrentItem(1, false);

                        break;
                    case R.id.rb_FamilyGuidance:
                        vp_content.setCurrentItem(2, false);

                        break;
                    case R.id.rb_PalaceofChineseCharacters:
                        vp_content.setCurrentItem(3, false);

                        break;
                    case R.id.rb_my:
                        vp_content.setCurrentItem(4, false);
                        break;

                }


            }

        });
        // Any value outside 0 to 4 falls back to the growth-story tab.
        switch (defaultCheckedPage)
        {
            case 0:
                rb_GrowthStory.setChecked(true);
                break;
            case 1:
                rb_ManualVideo.setChecked(true);
                break;
            case 2:
                rb_FamilyGuidance.setChecked(true);
                break;
            case 3:
                rb_PalaceofChineseCharacters.setChecked(true);
                break;
            case 4:
                rb_my.setChecked(true);
                break;
            default:
                rb_GrowthStory.setChecked(true);
                break;
        }
    }

    @Override
    public void onResume() {
        super.onResume();


    }

    class ContentAdapter extends FragmentPagerAdapter {
        private ArrayList<Fragment> mPagers;


        public ContentAdapter(ArrayList<Fragment> mPagers) {
            // Uses the manager returned by getFragmentManager. FragmentPagerAdapter keeps created
            // fragments there and calls getItem only for positions not yet created.
            super(getFragmentManager());
            this.mPagers = mPagers;
        }

        @Override
        public int getCount() {
            // Reports zero pages while the list is null.
            return mPagers != null ? mPagers.size() : 0;// 安全判断
        }

        @Override
        public Fragment getItem(int position) {
            return mPagers.get(position);
        }
    }

}
