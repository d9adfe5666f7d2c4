/*
 * Sets up the Robolectric tests. Before each test it installs a MediaPlayer info provider that
 * records every data source asked for and answers with a short sound. It also installs a create
 * listener that collects each player's shadow. Subclasses then count plays of a raw resource with
 * timesPlayed, drain the main looper with idle, read the preferences that hold coins and level,
 * and open the start screen or take the intent its play button sends.
 */
package com.gartetec.free2017;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import com.gartetec.free2017.activity.MainActivity;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.util.ArrayList;
import java.util.List;

/**
 * Starts the app as a device would: Robolectric's MediaPlayer is told that every sound exists, and
 * each one played is recorded.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
    private final List<DataSource> sounds = new ArrayList<>();
    protected final List<ShadowMediaPlayer> players = new ArrayList<>();

    @Before
    public void playSounds() {
        ShadowMediaPlayer.setMediaInfoProvider(source -> {
            sounds.add(source);
            // Each sound is given a 100 ms duration and no preparation delay, so a played sound
            // completes once the looper advances past 100 ms.
            return new ShadowMediaPlayer.MediaInfo(100, 0);
        });
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(shadow));
    }

    protected int timesPlayed(int sound) {
        // Only sources equal to this package's android.resource URI with the numeric resource id
        // are counted. For example, two plays of the click sound give 2.
        DataSource source = DataSource.toDataSource("android.resource://" + App.getContext().getPackageName() + "/" + sound);
        int times = 0;
        for (DataSource played : sounds) {
            times += played.equals(source) ? 1 : 0;
        }
        return times;
    }

    protected static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    protected static SharedPreferences prefs() {
        return App.getContext().getSharedPreferences("hdbc", Context.MODE_PRIVATE);
    }

    protected static ActivityController<MainActivity> startMain() {
        return Robolectric.buildActivity(MainActivity.class).setup();
    }

    /** The intent that the start screen's play button sends. */
    protected static Intent playIntent() {
        MainActivity main = startMain().get();
        main.findViewById(R.id.btn_play).performClick();
        return shadowOf(main).getNextStartedActivity();
    }

    /** The first view of the given type under root, in layout order. */
    protected static <T extends View> T find(View root, Class<T> type) {
        // The search is depth-first: a view is checked before its children, and children in index
        // order, so the first match in layout order is returned. It returns null when nothing
        // matches.
        if (type.isInstance(root)) {
            return type.cast(root);
        }
        for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
            T found = find(((ViewGroup) root).getChildAt(i), type);
            if (found != null) {
                return found;
            }
        }
        return null;
    }
}
