/*
 * Tests the start screen. Coins and level come from the stored preferences. The play, share and
 * policy views send the expected intents. Hidden taps add coins. Back asks for a rating until one
 * is given. Each test opens MainActivity through startMain and checks views, preferences, started
 * intents or the latest dialog.
 */
package com.gartetec.free2017;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.Button;
import android.widget.RatingBar;
import android.widget.TextView;

import com.gartetec.free2017.activity.MainActivity;
import com.gartetec.free2017.activity.PlayActivity;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.time.Duration;

import company.librate.DialogFiveStars;

public class MainActivityTest extends AppTest {

    private static String text(MainActivity main, int id) {
        return ((TextView) main.findViewById(id)).getText().toString();
    }

    @Test
    public void startShowsStoredCoinsAndLevelAgainOnEveryResume() {
        assertTrue(RuntimeEnvironment.getApplication() instanceof App);
        ActivityController<MainActivity> controller = startMain();
        // With nothing stored, the screen shows 100 coins and level 1.
        assertEquals("100", text(controller.get(), R.id.ctv_coin));
        assertEquals("1", text(controller.get(), R.id.ctv_number));

        prefs().edit().putInt("coin", 250).putInt("number", 4).apply();
        controller.pause().resume();
        assertEquals("250", text(controller.get(), R.id.ctv_coin));
        // The level shown is the stored number plus one, so a stored 4 shows 5. Both values are
        // read again on resume, not only on create.
        assertEquals("5", text(controller.get(), R.id.ctv_number));
    }

    @Test
    public void playOpensThePlayScreenWithTheClickSound() {
        Intent play = playIntent();
        assertEquals(PlayActivity.class.getName(), play.getComponent().getClassName());
        assertEquals("dhbc", play.getStringExtra("main"));
        assertEquals(1, timesPlayed(R.raw.click));
        // The player is released when its sound ends.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // Advancing a second passes the 100 ms each sound lasts under AppTest's provider. The
        // click's player, the first one created, must then be in END.
        assertEquals(ShadowMediaPlayer.State.END, players.get(0).getState());
    }

    @Test
    public void shareOpensAChooserForTheStoreLink() {
        MainActivity main = startMain().get();
        main.findViewById(R.id.iv_share).performClick();
        Intent chooser = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        // The share text is the store page for the app's own package, wrapped in an ACTION_SEND
        // inside a chooser.
        assertEquals("https://play.google.com/store/apps/details?id=com.gartetec.free2017",
                send.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void policyOpensItsAddress() {
        MainActivity main = startMain().get();
        main.findViewById(R.id.ll_policy).performClick();
        Intent view = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals(Uri.parse("https://privacy-policy.example/home"), view.getData());
    }

    @Test
    public void sixTapsToggleTheHiddenCoinsAndTwelveTapsOnThemAddAThousand() throws Exception {
        MainActivity main = startMain().get();
        View on = main.findViewById(R.id.ll_on);
        View cheat = main.findViewById(R.id.iv_cheat_coin);
        assertEquals(View.GONE, cheat.getVisibility());
        // Six taps on ll_on within the tap window show the hidden coin view.
        for (int i = 0; i < 6; i++) {
            on.performClick();
        }
        assertEquals(View.VISIBLE, cheat.getVisibility());
        for (int i = 0; i < 12; i++) {
            cheat.performClick();
        }
        // Twelve taps add 1000 to the starting 100, and the total is written under coin right
        // away, not only when the screen stops.
        assertEquals("1100", text(main, R.id.ctv_coin));
        assertEquals(1100, prefs().getInt("coin", 0));

        // The taps' window closes after about a second; six taps in the next one hide the coins.
        Thread.sleep(2000);
        for (int i = 0; i < 6; i++) {
            on.performClick();
        }
        assertEquals(View.GONE, cheat.getVisibility());
    }

    @Test
    public void backShowsTheRatingDialogUntilThePlayerHasRated() {
        MainActivity main = startMain().get();
        main.onBackPressed();
        Dialog rating = ShadowDialog.getLatestDialog();
        // The first back press shows the five-star dialog and does not finish the activity.
        assertTrue(rating instanceof DialogFiveStars && rating.isShowing());
        assertFalse(main.isFinishing());

        View content = rating.getWindow().getDecorView();
        find(content, Button.class).performClick();
        // The dialog's button does nothing while no stars are set. After a 4-star rating, the same
        // button closes the dialog.
        assertTrue(rating.isShowing());
        find(content, RatingBar.class).setRating(4);
        find(content, Button.class).performClick();
        assertFalse(rating.isShowing());

        // A fresh start screen now finishes on back, so the rating is remembered beyond one
        // activity instance.
        MainActivity again = startMain().get();
        again.onBackPressed();
        assertTrue(again.isFinishing());
    }
}
