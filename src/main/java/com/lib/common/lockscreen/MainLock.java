package com.lib.common.lockscreen;

import android.content.Context;
import android.support.v4.view.ViewCompat;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;

/**
 * The lock's pager: keeps its page in currentItem for PagerAccessibilityDelegate, which presents it
 * to accessibility services, and runs LockRefreshRunnable once a scroll has settled.
 */
public class MainLock extends ViewPager {
    int currentItem;
    private int scrollState = SCROLL_STATE_IDLE;

    public MainLock(Context context) {
        this(context, null);
    }

    public MainLock(Context context, AttributeSet attrs) {
        super(context, attrs);
        ViewCompat.setAccessibilityDelegate(this, new PagerAccessibilityDelegate(this));
        addOnPageChangeListener(new SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                currentItem = position;
            }

            @Override
            public void onPageScrollStateChanged(int state) {
                if (scrollState == SCROLL_STATE_SETTLING && state == SCROLL_STATE_IDLE) {
                    post(new LockRefreshRunnable(MainLock.this));
                }
                scrollState = state;
            }
        });
    }

    void setScrollState(int state) {
        scrollState = state;
    }

    /**
     * Lays the pages out again around the current one.
     */
    void refresh() {
        currentItem = getCurrentItem();
        requestLayout();
    }
}
