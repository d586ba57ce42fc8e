/*
 * Runnable that advances a ViewPager by one page every delayMillis, wrapping from the last page to
 * the first, and that holds still while a finger is down. The constructor installs a touch
 * listener that sets touching, and run reads it on each tick. Rolling starts only once a caller
 * posts this runnable; after that, each run schedules the next one.
 */
package com.allatro.startpoint.utils;

import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;

public class HomeBannerAutoRoll implements Runnable {

    private long delayMillis;
    private ViewPager mViewPager;

    private boolean touching;


    public HomeBannerAutoRoll(final ViewPager viewPager, long delayMillis) {
        this.mViewPager = viewPager;
        this.delayMillis = delayMillis;
        // setOnTouchListener replaces any listener already set on the pager.
        viewPager.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    HomeBannerAutoRoll.this.touching = true;
                } else if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
                    HomeBannerAutoRoll.this.touching = false;
                }
                ALog.i("touching" + HomeBannerAutoRoll.this.touching);
                // Returning false leaves the event to the pager, so manual swiping still works.
                return false;
            }
        });
    }

    @Override
    public void run() {
        // With zero or one page, or during a touch, nothing moves, but the runnable is still
        // reposted below.
        if (getAdapter() != null && getAdapter().getCount() > 1 && !touching) {
            if (getCurrentItem() < getAdapter().getCount() - 1) {
                mViewPager.setCurrentItem(getCurrentItem() + 1, true);
            } else {
                // With a count of 3, the pages go 0→1→2→0.
                mViewPager.setCurrentItem(0, true);
            }
        }
        // The repost happens on every tick, so the cycle continues until the callback is removed
        // from the pager's queue.
        mViewPager.postDelayed(this, delayMillis);
    }

    private int getCurrentItem() {
        return mViewPager == null ? 0
                : mViewPager.getCurrentItem();
    }

    private PagerAdapter getAdapter() {
        return mViewPager == null ? null : mViewPager.getAdapter();
    }

}
