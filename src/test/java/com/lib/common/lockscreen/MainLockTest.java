/*
 * Tests MainLock's paging with a three-page adapter of blank views, hosted as the start screen's
 * content. A subclass counts refresh() calls in the test's own field. With that count, one test
 * shows accessibility scrolls step one page and stop at the ends, and another shows a smooth
 * scroll runs the refresh once, only after it settles.
 */
package com.lib.common.lockscreen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.view.accessibility.AccessibilityEvent;
import android.view.accessibility.AccessibilityNodeInfo;

import com.gartetec.free2017.AppTest;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

public class MainLockTest extends AppTest {
    /**
     * JUnit makes a new test instance for each test, so the count starts at zero each time.
     */
    private int refreshes;

    /** A lock of three pages, shown in a window. */
    private MainLock lock() {
        // refresh() is package-private, so this override works only from the same package; it
        // still calls the real refresh.
        MainLock lock = new MainLock(RuntimeEnvironment.getApplication()) {
            @Override
            void refresh() {
                refreshes++;
                super.refresh();
            }
        };
        lock.setAdapter(new PagerAdapter() {
            @Override
            public int getCount() {
                return 3;
            }

            @Override
            public boolean isViewFromObject(View view, Object object) {
                return view == object;
            }

            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                View page = new View(container.getContext());
                container.addView(page);
                return page;
            }

            @Override
            public void destroyItem(ViewGroup container, int position, Object object) {
                container.removeView((View) object);
            }
        });
        // Setting it as the activity's content attaches it to a window before it is used.
        startMain().get().setContentView(lock);
        idle();
        return lock;
    }

    @Test
    public void accessibilityScrollsMoveOnePageAndAreRefusedPastTheEnds() {
        MainLock lock = lock();
        AccessibilityEvent scrolled = AccessibilityEvent.obtain(AccessibilityEvent.TYPE_VIEW_SCROLLED);
        // At page 0 of 3 the event is scrollable with index 0, so scrolling backward is refused.
        lock.onInitializeAccessibilityEvent(scrolled);
        assertTrue(scrolled.isScrollable());
        assertEquals(3, scrolled.getItemCount());
        assertEquals(0, scrolled.getToIndex());
        assertFalse(lock.performAccessibilityAction(AccessibilityNodeInfo.ACTION_SCROLL_BACKWARD, null));
        assertTrue(lock.performAccessibilityAction(AccessibilityNodeInfo.ACTION_SCROLL_FORWARD, null));
        assertEquals(1, lock.getCurrentItem());
        // Jumps to the last page without animation, where scrolling forward is refused.
        lock.setCurrentItem(2, false);
        assertFalse(lock.performAccessibilityAction(AccessibilityNodeInfo.ACTION_SCROLL_FORWARD, null));
        assertTrue(lock.performAccessibilityAction(AccessibilityNodeInfo.ACTION_SCROLL_BACKWARD, null));
        assertEquals(1, lock.getCurrentItem());
    }

    @Test
    public void aSettledScrollRunsTheRefresh() {
        MainLock lock = lock();
        lock.setCurrentItem(1, true);
        // A smooth scroll does not refresh when it starts.
        assertEquals(0, refreshes);
        // The host draws no frames: the test advances the clock and scrolls the pager as its next two
        // frames would, the last ending the scroll.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        lock.computeScroll();
        lock.computeScroll();
        idle();
        assertEquals(1, refreshes);
        // MainLock's own currentItem field, separate from getCurrentItem(), reaches page 1 once
        // the scroll has settled.
        assertEquals(1, lock.currentItem);
    }
}
