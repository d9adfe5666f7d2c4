/*
 * Provides accessibility for the lock pager. It reports the view as a ViewPager and marks it
 * scrollable when the adapter holds more than one page. It offers forward and backward scroll
 * actions according to canScrollHorizontally, and performs them by moving currentItem one page. It
 * reads the lock's adapter, currentItem and scroll checks directly and keeps no state of its own
 * besides the lock reference.
 */
package com.lib.common.lockscreen;

import android.os.Bundle;
import android.support.v4.view.AccessibilityDelegateCompat;
import android.support.v4.view.ViewPager;
import android.support.v4.view.accessibility.AccessibilityEventCompat;
import android.support.v4.view.accessibility.AccessibilityNodeInfoCompat;
import android.support.v4.view.accessibility.AccessibilityRecordCompat;
import android.view.View;
import android.view.accessibility.AccessibilityEvent;

final class PagerAccessibilityDelegate extends AccessibilityDelegateCompat {
    private MainLock lock;

    PagerAccessibilityDelegate(MainLock lock) {
        super();
        this.lock = lock;
    }

    /**
     * True only when the lock's adapter exists and holds more than one page; a null adapter or a
     * single page gives false.
     */
    private boolean hasMultiplePages() {
        return this.lock.getAdapter() != null && this.lock.getAdapter().getCount() > 1;
    }

    @Override
    public final void onInitializeAccessibilityEvent(View view, AccessibilityEvent event) {
        super.onInitializeAccessibilityEvent(view, event);
        event.setClassName(ViewPager.class.getName());
        AccessibilityRecordCompat record = AccessibilityEventCompat.asRecord(event);
        record.setScrollable(this.hasMultiplePages());
        // Item count and indexes are filled only for scroll events and only when an adapter exists;
        // from and to both equal the current page.
        if (event.getEventType() == AccessibilityEvent.TYPE_VIEW_SCROLLED && this.lock.getAdapter() != null) {
            record.setItemCount(this.lock.getAdapter().getCount());
            record.setFromIndex(this.lock.currentItem);
            record.setToIndex(this.lock.currentItem);
        }
    }

    @Override
    public final void onInitializeAccessibilityNodeInfo(View view, AccessibilityNodeInfoCompat info) {
        super.onInitializeAccessibilityNodeInfo(view, info);
        info.setClassName(ViewPager.class.getName());
        info.setScrollable(this.hasMultiplePages());
        // Direction 1 checks for a page to the right and -1 for one to the left. Each reachable
        // direction adds its own action.
        if (this.lock.canScrollHorizontally(1)) {
            info.addAction(AccessibilityNodeInfoCompat.ACTION_SCROLL_FORWARD);
        }
        if (this.lock.canScrollHorizontally(-1)) {
            info.addAction(AccessibilityNodeInfoCompat.ACTION_SCROLL_BACKWARD);
        }
    }

    @Override
    public final boolean performAccessibilityAction(View view, int action, Bundle arguments) {
        // The base delegate is asked first, and only unhandled actions reach the scroll cases.
        // Those return false when the pager cannot move that way, such as forward on the last
        // page.
        if (super.performAccessibilityAction(view, action, arguments)) {
            return true;
        } else {
            switch (action) {
                case AccessibilityNodeInfoCompat.ACTION_SCROLL_FORWARD:
                    if (this.lock.canScrollHorizontally(1)) {
                        // Steps exactly one page: from currentItem 2, forward goes to 3 and
                        // backward goes to 1.
                        this.lock.setCurrentItem(this.lock.currentItem + 1);
                        return true;
                    }

                    return false;
                case AccessibilityNodeInfoCompat.ACTION_SCROLL_BACKWARD:
                    if (this.lock.canScrollHorizontally(-1)) {
                        this.lock.setCurrentItem(this.lock.currentItem - 1);
                        return true;
                    }

                    return false;
                default:
                    return false;
            }
        }
    }
}
