package com.lib.common.lockscreen;

import android.support.v4.view.ViewPager;

final class LockRefreshRunnable implements Runnable {
    private MainLock mainLock;

    LockRefreshRunnable(MainLock mainLock) {
        super();
        this.mainLock = mainLock;
    }

    /**
     * Sets the lock's scroll state back to idle first, then refreshes the lock, in that order.
     */
    @Override
    public final void run() {
        this.mainLock.setScrollState(ViewPager.SCROLL_STATE_IDLE);
        this.mainLock.refresh();
    }
}
