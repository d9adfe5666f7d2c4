/*
 * Shows the game's home screen, with the coin balance, the current level and buttons for play,
 * share and privacy policy. onCreate builds the views and listeners, and onResume reloads coin and
 * number from the "hdbc" preferences each time the screen returns, so values saved elsewhere
 * appear. Two hidden tap counters, each reset by a short-lived timer thread, reveal a cheat button
 * and then credit coins. Back is held until the rating dialog reports that a rating was given.
 */
package com.gartetec.free2017.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.gartetec.free2017.App;
import com.gartetec.free2017.R;
import com.gartetec.free2017.custom.CusTextViewOffer;
import com.gartetec.free2017.sound.PlaySound;
import com.lib.common.CommonLib;

import company.librate.DialogFiveStars;

public class MainActivity extends AppCompatActivity implements View.OnClickListener {
    private Button btnPlay;
    private CusTextViewOffer tvNumber;
    private CusTextViewOffer tvCoin;
    private PlaySound playSound;
    private DialogFiveStars fiveStarsDialog;
    private SharedPreferences sp;
    /**
     * Mirror the "coin" and "number" preferences; they are refreshed in getInfo on every resume.
     */
    private int coin, number;
    /**
     * Tap counters for the cheat button (i) and the reveal area (j); each timer thread sets its
     * counter back to 0 when its window ends.
     */
    private int i = 0;
    private int j = 0;
    /**
     * True while a timer thread is running, so later taps in the same window do not start a second
     * thread.
     */
    private boolean run;
    private boolean run2;
    /**
     * Countdown values used by the timer threads; the thread decrements first, so a value of 3
     * gives two one-second sleeps before the reset.
     */
    private int time = 3;
    private int time2 = 2;
    private ImageView ivShare;
    private LinearLayout llOn;
    private LinearLayout llPolicy;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        // Starts the lock screen before the layout's views are looked up.
        CommonLib commonLib = new CommonLib(this);
        commonLib.startLockScreen();
        fiveStarsDialog = new DialogFiveStars(this, "");
        initViews();
        initListeners();
        initComponents();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    private void initViews() {
        btnPlay = (Button) findViewById(R.id.btn_play);
        tvCoin = (CusTextViewOffer) findViewById(R.id.ctv_coin);
        tvNumber = (CusTextViewOffer) findViewById(R.id.ctv_number);
        llOn = (LinearLayout) findViewById(R.id.ll_on);
        llPolicy = (LinearLayout) findViewById(R.id.ll_policy);
        ivShare = (ImageView) findViewById(R.id.iv_share);
    }

    @Override
    public void onBackPressed() {
        // Back leaves the screen only after isRate is true; until then each press shows the rating
        // dialog again.
        if (!fiveStarsDialog.isRate()) {
            fiveStarsDialog.show();
        } else {
            super.onBackPressed();
        }
    }

    private void privacyPolicy(String pack) {

        Uri uri = Uri.parse(pack);
        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        startActivity(intent);
    }

    private void initListeners() {
        btnPlay.setOnClickListener(this);
        final ImageView btnCheat = (ImageView) findViewById(R.id.iv_cheat_coin);
        llPolicy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String p = "https://privacy-policy.example/home";
                privacyPolicy(p);
            }
        });
        // Twelve taps within the time window grant 1000 coins
        btnCheat.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Example: the first tap starts a thread that counts time from 3 to 2, sleeps, to
                // 1, sleeps, then hits 0 after about two seconds and clears i. Only the exact
                // twelfth tap in that window grants coins; taps 13 and later add nothing until the
                // counter is reset.
                i++;
                if (!run) {
                    run = true;
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            while (true) {
                                time--;
                                if (time == 0) {
                                    time = 3;
                                    run = false;
                                    i = 0;
                                    break;
                                }
                                try {
                                    Thread.sleep(1000);
                                } catch (InterruptedException e) {
                                }
                            }
                        }
                    }).start();
                }
                if (i == 12) {
                    // Adds to the value last loaded in onResume, then writes it back so the next
                    // getInfo reads the new balance.
                    coin = coin + 1000;
                    tvCoin.setText("" + coin);
                    sp = App.getContext().getSharedPreferences("hdbc", MODE_PRIVATE);
                    SharedPreferences.Editor editor = sp.edit();
                    editor.putInt("coin", coin);
                    editor.apply();
                }
            }
        });
        // Six taps within the time window toggle the hidden cheat button
        llOn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                j++;
                if (!run2) {
                    run2 = true;
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            while (true) {
                                // The first window starts from 2 and ends after about one second;
                                // the reset sets time2 to 3, so later windows last about two
                                // seconds.
                                time2--;
                                if (time2 == 0) {
                                    time2 = 3;
                                    run2 = false;
                                    j = 0;
                                    break;
                                }
                                try {
                                    Thread.sleep(1000);
                                } catch (InterruptedException e) {
                                }
                            }
                        }
                    }).start();
                }
                // Reaching six taps flips the cheat button between gone and visible.
                if (j == 6) {
                    if (btnCheat.getVisibility() == View.GONE) {
                        btnCheat.setVisibility(View.VISIBLE);
                    } else {
                        btnCheat.setVisibility(View.GONE);
                    }
                }
            }
        });
        ivShare.setOnClickListener(this);
    }

    private void initComponents() {
        playSound = new PlaySound();
        SharedPreferences sp = App.getContext().getSharedPreferences("hdbc", MODE_PRIVATE);
        // Music defaults to on when no "music" preference has been saved.
        playSound.setMusic(sp.getBoolean("music", true));
    }

    private void getInfo() {
        sp = App.getContext().getSharedPreferences("hdbc", MODE_PRIVATE);
        // A first run with no saved values starts with 100 coins and number 0.
        coin = sp.getInt("coin", 100);
        number = sp.getInt("number", 0);
    }

    @Override
    protected void onResume() {
        super.onResume();
        getInfo();
        tvCoin.setText("" + coin);
        // The stored number is zero-based, so a saved 0 is shown as 1.
        tvNumber.setText("" + (number + 1));
    }

    @Override
    public void onClick(View v) {
        Intent intent;
        switch (v.getId()) {
            case R.id.btn_play:
                intent = new Intent(this, PlayActivity.class);
                // PlayActivity is given the extra "main" with the value "dhbc".
                intent.putExtra("main", "dhbc");
                startActivity(intent);
                // The click sound plays after startActivity has been called.
                playSound.play(R.raw.click);
                break;
            case R.id.ll_policy:
                String p = "https://privacy-policy.example/home";
                privacyPolicy(p);
                break;
            case R.id.iv_share:
                share();
                break;
            default:
                break;
        }

    }

    private void share() {
        String shareBody = "https://play.google.com/store/apps/details?id=com.gartetec.free2017";
        Intent sharingIntent = new Intent(android.content.Intent.ACTION_SEND);
        sharingIntent.setType("text/plain");
        sharingIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, "Chia sẻ");
        sharingIntent.putExtra(android.content.Intent.EXTRA_TEXT, shareBody);
        sharingIntent.setAction(Intent.ACTION_SEND);
        // Wraps the plain-text share in a chooser and starts it with request code 123;
        // onActivityResult only passes the result on to the superclass.
        this.startActivityForResult(Intent.createChooser(sharingIntent, "Đuổi hình bắt chữ"), 123);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

}
