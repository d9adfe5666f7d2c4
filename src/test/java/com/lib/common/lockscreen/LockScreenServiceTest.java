/*
 * Tests the lock-screen service as the app's start screen launches it. startFromTheApp opens the
 * main screen, takes the service intent that screen started, and runs only the service's onCreate
 * through Robolectric. windows() then picks the lock views out of the views the shadow window
 * manager holds. HostWallpaper stands in for WallpaperManager.getDrawable and serves a static
 * drawable. That static outlives a single test, so each test that starts the service sets it
 * first. Assertions read the lock's views directly after broadcasts and phone-state changes.
 */
package com.lib.common.lockscreen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.WallpaperManager;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.BatteryManager;
import android.telephony.SignalStrength;
import android.telephony.TelephonyManager;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.gartetec.free2017.AppTest;
import com.lib.common.R;
import com.lib.common.device.DeviceInfo;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.util.ArrayList;
import java.util.List;

/**
 * Applies the HostWallpaper shadow to every test in this class, so any WallpaperManager the
 * service gets answers getDrawable from the static field below.
 */
@Config(shadows = LockScreenServiceTest.HostWallpaper.class)
public class LockScreenServiceTest extends AppTest {

    /** The device's wallpaper, which Robolectric lacks: without one, reading it throws, as the service expects. */
    @Implements(WallpaperManager.class)
    public static class HostWallpaper {
        /**
         * Static, so a value left by one test stays for the next; tests that start the service set
         * it first, with null meaning no wallpaper.
         */
        static Drawable wallpaper;

        @Implementation
        protected Drawable getDrawable() {
            if (wallpaper == null) {
                throw new NullPointerException("no wallpaper");
            }
            return wallpaper;
        }
    }

    private final Application app = RuntimeEnvironment.getApplication();
    private final TelephonyManager phone = (TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE);

    /** The lock windows among the windows added. */
    private static List<View> windows() {
        WindowManager manager = (WindowManager) RuntimeEnvironment.getApplication().getSystemService(Context.WINDOW_SERVICE);
        List<View> locks = new ArrayList<>();
        for (View window : ((ShadowWindowManagerImpl) Shadow.extract(manager)).getViews()) {
            // The carrier text view marks a lock window; other added views, such as the start
            // screen's own, lack it and are skipped.
            if (window.findViewById(R.id.tv_mobi) != null) {
                locks.add(window);
            }
        }
        return locks;
    }

    private static String text(View lock, int id) {
        return ((TextView) lock.findViewById(id)).getText().toString();
    }

    /** The service as the start screen starts it. */
    private ServiceController<LockScreenService> startFromTheApp() {
        startMain();
        // The start screen must itself have started the service: the next started-service intent
        // is taken and checked to name LockScreenService before that same intent builds it.
        Intent start = shadowOf(app).getNextStartedService();
        assertEquals(LockScreenService.class.getName(), start.getComponent().getClassName());
        // create() runs only onCreate, which is where the window is added; onStartCommand is not
        // called.
        return Robolectric.buildService(LockScreenService.class, start).create();
    }

    @Test
    public void theAppStartsItAndItsWindowShowsTheWallpaperOrAhi1AndTheCarrierUntilDestroyed() {
        // A 100 by 200 bitmap, so the 80 by 160 background asserted below shows the service scales
        // the wallpaper by 0.8.
        HostWallpaper.wallpaper = new BitmapDrawable(app.getResources(), Bitmap.createBitmap(100, 200, Bitmap.Config.ARGB_8888));
        ServiceController<LockScreenService> service = startFromTheApp();
        assertEquals(1, windows().size());
        View lock = windows().get(0);
        int flags = ((WindowManager.LayoutParams) lock.getLayoutParams()).flags;
        assertEquals(WindowManager.LayoutParams.FLAG_FULLSCREEN, flags & WindowManager.LayoutParams.FLAG_FULLSCREEN);
        // FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS is the top bit, equal to Integer.MIN_VALUE, so this
        // mask checks that bit alone.
        assertEquals(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS, flags & Integer.MIN_VALUE);
        // The shadow phone has no operator name yet, so the carrier text shows the No SIM
        // fallback.
        assertEquals("No SIM", text(lock, R.id.tv_mobi));
        // No sticky battery broadcast says charging here, so the charging icon starts hidden.
        assertEquals(View.GONE, lock.findViewById(R.id.img_charging).getVisibility());
        Bitmap background = ((BitmapDrawable) ((ImageView) lock.findViewById(R.id.img_backgroundLockScreen)).getDrawable()).getBitmap();
        assertEquals(80, background.getWidth());
        assertEquals(160, background.getHeight());
        // The status bar strip is 25dp rounded up to whole pixels: at density 1.5, 37.5 becomes
        // 38.
        assertEquals((int) Math.ceil(25 * app.getResources().getDisplayMetrics().density),
                lock.findViewById(R.id.infor_statusbar).getLayoutParams().height);
        service.destroy();
        // Destroying the service removes its lock window.
        assertEquals(0, windows().size());
        // Its receivers and listeners go with it.
        HostWallpaper.wallpaper = null;
        shadowOf(phone).setNetworkOperatorName("Viettel");
        shadowOf(phone).setCallState(TelephonyManager.CALL_STATE_RINGING);
        app.sendBroadcast(new Intent(Intent.ACTION_POWER_CONNECTED));
        idle();
        // lock still points at the removed window, so unchanged text and icon show that nothing of
        // the destroyed service reacted to the changes above.
        assertEquals("No SIM", text(lock, R.id.tv_mobi));
        assertEquals(View.GONE, lock.findViewById(R.id.img_charging).getVisibility());
        // A second start reads fresh state: the carrier name set above, and, with the wallpaper
        // now null, the read throws and the background falls back to ahi1.
        startFromTheApp();
        lock = windows().get(0);
        assertEquals("Viettel", text(lock, R.id.tv_mobi));
        Drawable ahi1 = app.getResources().getDrawable(R.drawable.ahi1);
        background = ((BitmapDrawable) ((ImageView) lock.findViewById(R.id.img_backgroundLockScreen)).getDrawable()).getBitmap();
        // The fallback is scaled by 0.8 too, truncated to an int: an intrinsic width of 1080 would
        // give 864.
        assertEquals((int) (ahi1.getIntrinsicWidth() * 0.8), background.getWidth());
    }

    /**
     * Robolectric hands a sticky broadcast to a receiver while it registers, before the service has
     * bound its window, where a device delivers it later: so the charging state that onCreate reads
     * is checked here, and the icon through the power broadcasts below.
     */
    @Test
    public void chargingComesFromTheStickyBatteryBroadcast() {
        // Nothing sticky has been sent yet, so there is no battery state to read and charging is
        // false.
        assertFalse(DeviceInfo.isCharging(app));
        app.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED)
                .putExtra(BatteryManager.EXTRA_STATUS, BatteryManager.BATTERY_STATUS_CHARGING));
        assertTrue(DeviceInfo.isCharging(app));
        // A later sticky broadcast replaces the earlier one, so discharging now wins.
        app.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED)
                .putExtra(BatteryManager.EXTRA_STATUS, BatteryManager.BATTERY_STATUS_DISCHARGING));
        assertFalse(DeviceInfo.isCharging(app));
    }

    @Test
    public void broadcastsAndPhoneStateUpdateTheirPartOfTheLockWindow() {
        // Null makes the service take the ahi1 fallback, whatever an earlier test left in the
        // static.
        HostWallpaper.wallpaper = null;
        startFromTheApp();
        View lock = windows().get(0);

        // Level 60 of scale 100 is expected to show as 60% text, with the first three of four bars
        // shown and the last invisible.
        app.sendBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED)
                .putExtra(BatteryManager.EXTRA_LEVEL, 60).putExtra(BatteryManager.EXTRA_SCALE, 100));
        app.sendBroadcast(new Intent(Intent.ACTION_POWER_CONNECTED));
        // The active network is set before the wifi broadcast, so a connected wifi network is in
        // place when that broadcast arrives.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(
                ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0,
                        true, NetworkInfo.State.CONNECTED));
        app.sendBroadcast(new Intent("android.net.wifi.WIFI_STATE_CHANGED"));
        // The airplane-mode extra "state" set to true turns the plane icon on; false, sent further
        // down, turns it off.
        app.sendBroadcast(new Intent(Intent.ACTION_AIRPLANE_MODE_CHANGED).putExtra("state", true));
        app.sendBroadcast(new Intent(BluetoothAdapter.ACTION_STATE_CHANGED)
                .putExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.STATE_ON));
        // Clearing the system UI flags lets the check for 1798 below show that the
        // close-system-dialogs broadcast set them again.
        lock.setSystemUiVisibility(0);
        app.sendBroadcast(new Intent(Intent.ACTION_CLOSE_SYSTEM_DIALOGS));
        idle();
        assertEquals("60%", text(lock, R.id.tv_batter));
        int[] bars = {R.id.img_batt1, R.id.img_batt2, R.id.img_batt3, R.id.img_batt4};
        for (int i = 0; i < 4; i++) {
            assertEquals(i < 3 ? View.VISIBLE : View.INVISIBLE, lock.findViewById(bars[i]).getVisibility());
        }
        assertEquals(View.VISIBLE, lock.findViewById(R.id.img_charging).getVisibility());
        assertEquals(View.VISIBLE, lock.findViewById(R.id.img_wifi).getVisibility());
        assertEquals(View.VISIBLE, lock.findViewById(R.id.img_plane).getVisibility());
        assertEquals(View.VISIBLE, lock.findViewById(R.id.img_bluetooth).getVisibility());
        assertEquals(1798, lock.getSystemUiVisibility());

        app.sendBroadcast(new Intent(Intent.ACTION_POWER_DISCONNECTED));
        app.sendBroadcast(new Intent(Intent.ACTION_AIRPLANE_MODE_CHANGED).putExtra("state", false));
        idle();
        assertEquals(View.GONE, lock.findViewById(R.id.img_charging).getVisibility());
        // Power disconnected and airplane off hide their icons with GONE, not INVISIBLE.
        assertEquals(View.GONE, lock.findViewById(R.id.img_plane).getVisibility());

        assertEquals("No SIM", text(lock, R.id.tv_mobi));
        shadowOf(phone).setNetworkOperatorName("Mobifone");
        // The new name is read when a phone-state change reaches the lock: a call state here, a
        // signal strength below. No idle precedes either assert, so the update happens while the
        // shadow reports the change.
        shadowOf(phone).setCallState(TelephonyManager.CALL_STATE_RINGING);
        assertEquals("Mobifone", text(lock, R.id.tv_mobi));
        shadowOf(phone).setNetworkOperatorName("Vinaphone");
        shadowOf(phone).setSignalStrength(Shadow.newInstanceOf(SignalStrength.class));
        assertEquals("Vinaphone", text(lock, R.id.tv_mobi));
    }
}
