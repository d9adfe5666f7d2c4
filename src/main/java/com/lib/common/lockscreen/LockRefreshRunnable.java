package com.lib.common.lockscreen;

final class LockRefreshRunnable implements Runnable {
    private MainLock mainLock;

    LockRefreshRunnable(MainLock mainLock) {
        super();
        this.mainLock = mainLock;
    }

    /**
     * Passes 0 to MainLock.access$4100 first, then refreshes the lock, in that order.
     */
    @Override
    public final void run() {
        MainLock.access$4100(this.mainLock, 0);
        this.mainLock.refresh();
    }
}
