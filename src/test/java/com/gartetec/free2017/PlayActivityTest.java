/*
 * Tests the play screen, where a word is built from offered letters, on the four sample questions.
 * It covers loading, filling and clearing slots, the three paid helps, the sound switch, saving
 * progress, screenshot sharing, the end of the question list and the offline loading dialog. Each
 * test opens PlayActivity with the intent the start screen's play button sends. It reads results
 * from views, preferences, sounds counted by AppTest, toasts and the latest dialog. The start
 * helper must run first, because every other helper reads the play field it sets.
 */
package com.gartetec.free2017;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Vibrator;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.gartetec.free2017.activity.MainActivity;
import com.gartetec.free2017.activity.PlayActivity;
import com.gartetec.free2017.adapter.DialogComfirm;
import com.gartetec.free2017.adapter.DialogProcess;
import com.gartetec.free2017.custom.CusTextViewAnswer;
import com.gartetec.free2017.custom.CusTextViewOffer;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

/**
 * The play screen as the start screen's play button opens it, on the sample data in stubs/data,
 * whose questions are maybay, bongda, thuvien and cahoi.
 */
public class PlayActivityTest extends AppTest {
    private ActivityController<PlayActivity> controller;
    private PlayActivity play;

    @After
    public void defaultData() {
        // The offline test points firebase.stub.dir at an empty temporary directory. Clearing the
        // property after each test keeps the following tests on the sample data.
        System.clearProperty("firebase.stub.dir");
    }

    private PlayActivity start() {
        controller = Robolectric.buildActivity(PlayActivity.class, playIntent()).setup();
        // Draining the main looper lets the pending load run, so the question is on screen and the
        // loading dialog is closed when start returns.
        idle();
        return play = controller.get();
    }

    private String text(int id) {
        return ((TextView) play.findViewById(id)).getText().toString();
    }

    private List<CusTextViewAnswer> answers() {
        List<CusTextViewAnswer> slots = new ArrayList<>();
        // Only visible cells count, so the list is as long as the current word: six slots for
        // maybay.
        for (int row : new int[]{R.id.ll_btn_answer_1, R.id.ll_btn_answer_2}) {
            LinearLayout cells = play.findViewById(row);
            for (int i = 0; i < cells.getChildCount(); i++) {
                if (cells.getChildAt(i).getVisibility() == View.VISIBLE) {
                    // Each cell is a LinearLayout whose first child is the slot's text view.
                    slots.add((CusTextViewAnswer) ((LinearLayout) cells.getChildAt(i)).getChildAt(0));
                }
            }
        }
        return slots;
    }

    private String answer() {
        StringBuilder word = new StringBuilder();
        for (CusTextViewAnswer slot : answers()) {
            word.append(slot.getText());
        }
        return word.toString();
    }

    /** The letters offered, in order, with "_" for one that is hidden. */
    private String offers() {
        StringBuilder letters = new StringBuilder();
        for (int row : new int[]{R.id.ll_btn_offer_1, R.id.ll_btn_offer_2}) {
            LinearLayout cells = play.findViewById(row);
            for (int i = 0; i < cells.getChildCount(); i++) {
                View offer = ((LinearLayout) cells.getChildAt(i)).getChildAt(0);
                // Hidden offers become "_", so a character's index in the string still matches its
                // cell across both rows.
                letters.append(offer.getVisibility() == View.VISIBLE ? ((TextView) offer).getText() : "_");
            }
        }
        return letters.toString();
    }

    private CusTextViewOffer offer(int index) {
        // Offers sit eight to a row: indexes 0 to 7 are in the first row and 8 to 15 in the
        // second. For example, index 11 is cell 3 of the second row.
        LinearLayout cells = play.findViewById(index < 8 ? R.id.ll_btn_offer_1 : R.id.ll_btn_offer_2);
        return (CusTextViewOffer) ((LinearLayout) cells.getChildAt(index % 8)).getChildAt(0);
    }

    /** Taps a shown offer of each letter in turn, each offer once. */
    private void tap(String letters) {
        StringBuilder shown = new StringBuilder(offers());
        for (char letter : letters.toCharArray()) {
            // Marking each used offer "_" in the local copy makes a repeated letter, such as the
            // second a of maybay, pick the next matching offer. A letter with no shown offer gives
            // index -1, and setCharAt throws.
            int index = shown.indexOf(String.valueOf(letter));
            shown.setCharAt(index, '_');
            offer(index).performClick();
        }
    }

    private DialogComfirm help(int id) {
        play.findViewById(id).performClick();
        // Tapping a help icon shows its confirm dialog, which is returned as the latest dialog.
        // When the help already skips its dialog, the earlier dialog is returned.
        return (DialogComfirm) ShadowDialog.getLatestDialog();
    }

    @Test
    public void loadShowsThePictureCoinsLevelSlotsAndOffers() throws Exception {
        controller = Robolectric.buildActivity(PlayActivity.class, playIntent()).create();
        // The loading dialog is already showing after create alone, before start and resume.
        assertTrue(ShadowDialog.getLatestDialog() instanceof DialogProcess);
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        controller.start().resume().visible();
        idle();
        play = controller.get();

        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        // Once dismissed, the dialog's dots stop.
        TextView dots = ShadowDialog.getLatestDialog().findViewById(R.id.tv_content);
        // Sampling the dots text twice, a second apart with the looper drained each time, checks
        // that the dismissed dialog's animation no longer changes it.
        Thread.sleep(500);
        idle();
        String shown = dots.getText().toString();
        Thread.sleep(1000);
        idle();
        assertEquals(shown, dots.getText().toString());
        BitmapDrawable picture = (BitmapDrawable) ((ImageView) play.findViewById(R.id.iv_image)).getDrawable();
        assertEquals(160, picture.getBitmap().getWidth());
        assertEquals("100", text(R.id.tv_coin));
        assertEquals("1", text(R.id.tv_number));
        assertEquals("", answer());
        assertEquals(6, answers().size());
        String offers = offers();
        // Sixteen offers are shown. Removing each of maybay's six letters once, repeats counted,
        // must leave 10, which proves every letter of the word is on offer.
        assertEquals(16, offers.length());
        for (char letter : "maybay".toCharArray()) {
            offers = offers.replaceFirst(String.valueOf(letter), "");
        }
        assertEquals(10, offers.length());
    }

    @Test
    public void tapsFillSlotsGiveLettersBackAndTheRightWordWinsTheNextQuestion() {
        start();
        String offers = offers();
        tap("ma");
        idle();
        assertEquals("ma", answer());
        // Each tapped letter's offer is hidden in place: the first m and the first a of the string
        // become "_".
        assertEquals(offers.replaceFirst("m", "_").replaceFirst("a", "_"), offers());
        answers().get(1).performClick();
        // Tapping the filled slots empties them and shows their offers again, restoring the full
        // offer string.
        answers().get(0).performClick();
        assertEquals("", answer());
        assertEquals(offers, offers());
        // The same offer goes to the first slot; tapping the empty second slot gives nothing back.
        tap("a");
        idle();
        answers().get(1).performClick();
        assertEquals(offers.replaceFirst("a", "_"), offers());
        // Emptying the first slot leaves the board as it was at load before the whole word is
        // tapped.
        answers().get(0).performClick();

        tap("maybay");
        assertEquals("maybay", answer());
        // A right word turns the slots green and plays sfx_pass once. After the looper runs, it
        // adds 10 coins (100 to 110) and moves to level 2, whose word bongda again has six empty
        // slots.
        assertEquals(Color.parseColor("#76FF03"), answers().get(5).getCurrentTextColor());
        assertEquals(1, timesPlayed(R.raw.sfx_pass));
        idle();
        assertEquals("110", text(R.id.tv_coin));
        assertEquals("2", text(R.id.tv_number));
        assertEquals(6, answers().size());
        assertEquals("", answer());
    }

    @Test
    public void aWrongWordTurnsRedVibratesAndPlaysTheFailSound() {
        start();
        // The word yabyam uses maybay's six letters in a different order, so only the order is
        // wrong.
        tap("yabyam");
        assertEquals(Color.parseColor("#ff0000"), answers().get(0).getCurrentTextColor());
        // A wrong word vibrates for 500 ms, plays fail once and turns the slots red. Coins, level
        // and the tapped letters all stay as they were.
        assertEquals(500, shadowOf((Vibrator) play.getSystemService(Context.VIBRATOR_SERVICE)).getMilliseconds());
        assertEquals(1, timesPlayed(R.raw.fail));
        idle();
        assertEquals("100", text(R.id.tv_coin));
        assertEquals("1", text(R.id.tv_number));
        assertEquals("yabyam", answer());
    }

    @Test
    public void helpOneShowsTheLetterOfTheTappedSlot() {
        start();
        tap("b");
        // Confirming help one costs 20 coins (100 to 80) and shows tv_help. The slots are also
        // emptied, so the tapped b is no longer in the answer.
        help(R.id.iv_help_1).findViewById(R.id.btn_ok).performClick();
        assertEquals("80", text(R.id.tv_coin));
        assertEquals(View.VISIBLE, play.findViewById(R.id.tv_help).getVisibility());
        assertEquals("", answer());

        // Tapping the third slot puts the word's third letter, the y of maybay, into it. tv_help
        // turns INVISIBLE, so the help is spent on that one tap.
        answers().get(2).performClick();
        idle();
        assertEquals("y", answer());
        assertEquals("y", answers().get(2).getText().toString());
        assertEquals(View.INVISIBLE, play.findViewById(R.id.tv_help).getVisibility());
    }

    @Test
    public void helpTwoRemovesWrongLettersUntilNoneIsLeft() {
        start();
        // The wrong letters are the offers whose letter is not one of m, a, y or b.
        String wrong = offers().replaceAll("[maybay]", "");
        DialogComfirm dialog = help(R.id.iv_help_2);
        ((CheckBox) dialog.findViewById(R.id.cb_not)).setChecked(true);
        dialog.findViewById(R.id.btn_ok).performClick();
        for (int i = 1; i < wrong.length(); i++) {
            idle();
            help(R.id.iv_help_2);
        }
        idle();
        assertEquals("", offers().replaceAll("[maybay_]", ""));
        // Each removal costs 4 coins. For example, with 10 wrong letters the coins end at 100 - 40
        // = 60.
        assertEquals(String.valueOf(100 - 4 * wrong.length()), text(R.id.tv_coin));

        help(R.id.iv_help_2);
        // With no wrong letter left, help two shows a toast and charges nothing.
        assertEquals("Không thể loại bỏ bớt thêm", ShadowToast.getTextOfLatestToast());
        assertEquals(String.valueOf(100 - 4 * wrong.length()), text(R.id.tv_coin));
    }

    @Test
    public void helpThreeSolvesTheQuestion() {
        start();
        help(R.id.iv_help_3).findViewById(R.id.btn_ok).performClick();
        // Help three takes all 100 coins at once. The solved word then earns the usual 10 coins
        // and level 2.
        assertEquals("0", text(R.id.tv_coin));
        idle();
        assertEquals(1, timesPlayed(R.raw.sfx_pass));
        assertEquals("10", text(R.id.tv_coin));
        assertEquals("2", text(R.id.tv_number));
    }

    @Test
    public void helpsChargeNothingWhenCancelledOrTooDearAndDontAskAgainSkipsTheDialog() {
        prefs().edit().putInt("coin", 30).apply();
        start();
        DialogComfirm dialog = help(R.id.iv_help_1);
        // Cancel closes the dialog without charging coins or showing the help.
        dialog.findViewById(R.id.btn_cancel).performClick();
        assertFalse(dialog.isShowing());
        assertEquals("30", text(R.id.tv_coin));
        assertEquals(View.INVISIBLE, play.findViewById(R.id.tv_help).getVisibility());

        help(R.id.iv_help_3).findViewById(R.id.btn_ok).performClick();
        // With 30 coins, help three is refused with a toast and the coins stay 30.
        assertEquals("Ruby không đủ", ShadowToast.getTextOfLatestToast());
        assertEquals("30", text(R.id.tv_coin));

        dialog = help(R.id.iv_help_2);
        ((CheckBox) dialog.findViewById(R.id.cb_not)).setChecked(true);
        dialog.findViewById(R.id.btn_ok).performClick();
        // The confirmed help two charges 4 (30 to 26). With cb_not ticked, the next tap shows no
        // new dialog, so the same one is returned, and it charges 4 again (22).
        assertEquals("26", text(R.id.tv_coin));
        idle();
        assertSame(dialog, help(R.id.iv_help_2));
        assertEquals("22", text(R.id.tv_coin));
    }

    @Test
    public void volumeSwitchesSoundsOffAndOnAndIsSaved() {
        start();
        ImageView volume = play.findViewById(R.id.iv_volume);
        volume.performClick();
        // The icon is checked by the resource its drawable was created from:
        // selector_btn_volume_off after one tap.
        assertEquals(R.drawable.selector_btn_volume_off, shadowOf(volume.getDrawable()).getCreatedFromResId());
        int clicks = timesPlayed(R.raw.click);
        tap("m");
        // With sound off, tapping an offer plays no click.
        assertEquals(clicks, timesPlayed(R.raw.click));
        controller.pause().stop();
        // Stopping the screen saves the setting as music false, so the next play screen starts
        // muted.
        assertFalse(prefs().getBoolean("music", true));

        start();
        volume = play.findViewById(R.id.iv_volume);
        assertEquals(R.drawable.selector_btn_volume_off, shadowOf(volume.getDrawable()).getCreatedFromResId());
        volume.performClick();
        assertEquals(R.drawable.selector_btn_volume_on, shadowOf(volume.getDrawable()).getCreatedFromResId());
        tap("m");
        assertEquals(clicks + 1, timesPlayed(R.raw.click));
    }

    @Test
    public void homeSavesAndCloses() {
        start();
        tap("maybay");
        idle();
        play.findViewById(R.id.iv_home).performClick();
        assertTrue(play.isFinishing());
        // The stored number counts solved questions and is one less than the level shown. After
        // the first word, home saves 1 and 110 coins and finishes.
        assertEquals(1, prefs().getInt("number", 0));
        assertEquals(110, prefs().getInt("coin", 0));
    }

    @Test
    public void shareSavesAScreenshotAndOpensAChooserWithIt() throws Exception {
        start();
        play.findViewById(R.id.btn_share).performClick();
        Intent chooser = null;
        // The chooser starts some time after the tap, so the test polls up to 100 times, 50 ms
        // apart (about 5 s), draining the looper until it appears.
        for (int i = 0; i < 100 && chooser == null; i++) {
            Thread.sleep(50);
            idle();
            chooser = shadowOf(play).getNextStartedActivity();
        }
        assertNotNull(chooser);
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("image/*", send.getType());
        Uri stream = send.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("file", stream.getScheme());
        byte[] jpeg = Files.readAllBytes(new File(stream.getPath()).toPath());
        // A JPEG file starts with the bytes FF D8 and ends with FF D9, so these checks show that
        // the stream file is a complete JPEG.
        assertEquals((byte) 0xFF, jpeg[0]);
        assertEquals((byte) 0xD8, jpeg[1]);
        assertEquals((byte) 0xD9, jpeg[jpeg.length - 1]);
        assertEquals("Đã chụp ảnh màn hình", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void progressIsSavedOnStopAndReadAtTheNextStart() {
        start();
        tap("maybay");
        idle();
        controller.pause().stop();
        // Stopping saves the progress. The start screen then shows 110 coins and level 2, and a
        // new play screen resumes at bongda, whose solution moves the level to 3.
        assertEquals(1, prefs().getInt("number", 0));
        assertEquals(110, prefs().getInt("coin", 0));

        MainActivity main = startMain().get();
        assertEquals("110", ((TextView) main.findViewById(R.id.ctv_coin)).getText().toString());
        assertEquals("2", ((TextView) main.findViewById(R.id.ctv_number)).getText().toString());
        start();
        assertEquals("2", text(R.id.tv_number));
        assertEquals(6, answers().size());
        tap("bongda");
        idle();
        assertEquals("3", text(R.id.tv_number));
    }

    @Test
    public void theLastQuestionPassedOrALevelPastTheListClosesThePlayScreen() {
        // A stored 3 opens cahoi, the fourth and last sample question. Solving it shows the win
        // toast and finishes the screen. A stored 4 is past all four questions, so the screen
        // finishes at once with a different toast.
        prefs().edit().putInt("number", 3).apply();
        start();
        tap("cahoi");
        idle();
        assertEquals("WIN!\nVui lòng chờ cập nhật các câu hỏi mới", ShadowToast.getTextOfLatestToast());
        assertTrue(play.isFinishing());

        prefs().edit().putInt("number", 4).apply();
        start();
        assertEquals("Bạn đã vượt qua hết số câu hỏi!\nVui lòng chờ cập nhật thêm các câu hỏi mới",
                ShadowToast.getTextOfLatestToast());
        assertTrue(play.isFinishing());
    }

    @Test
    public void withoutTheNetworkTheLoadingDialogOffersAnExit() throws Exception {
        // An empty temporary directory as the stub data leaves nothing to load, so the loading
        // dialog stays up.
        System.setProperty("firebase.stub.dir", Files.createTempDirectory("offline").toString());
        start();
        DialogProcess loading = (DialogProcess) ShadowDialog.getLatestDialog();
        assertTrue(loading.isShowing());
        // 37 ticks, 400 ms apart: about 14.4 s.
        TextView title = loading.findViewById(R.id.tv_title);
        // The loop waits up to 60 half-second steps, about 30 s, for the title to change, well
        // past the ticks noted above.
        for (int i = 0; i < 60 && !title.getText().toString().equals("Vui lòng kiểm tra lại mạng"); i++) {
            Thread.sleep(500);
            idle();
        }
        assertEquals("Vui lòng kiểm tra lại mạng", title.getText().toString());
        View exit = loading.findViewById(R.id.btn_exit);
        assertEquals(View.VISIBLE, exit.getVisibility());
        exit.performClick();
        // Exit finishes the activity, and destroying it closes the loading dialog.
        assertTrue(play.isFinishing());
        controller.pause().stop().destroy();
        assertFalse(loading.isShowing());
    }
}
