/*
 * Runs one screen of a picture-word guessing game. It loads a list of questions from Firebase
 * Realtime Database, downloads each question's image from Firebase Storage, and lets the player
 * spell the answer by tapping letter tiles into answer slots. Loading is a chain through the
 * handler: the "size" listener posts message 3, the child listener posts 2 once all entries have
 * arrived, and each image download posts 1 to show the picture and close the wait dialog. Tiles
 * and slots share state through index, indexOffer, help1 and the help fields, and the animation
 * listeners finish most actions, such as hiding tiles, revealing letters and moving to the next
 * question. Coins, the question number and the sound setting are read from shared preferences at
 * start and written back when the screen stops or is left.
 */
package com.gartetec.free2017.activity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.os.Vibrator;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.gartetec.free2017.App;
import com.gartetec.free2017.R;
import com.gartetec.free2017.adapter.DialogComfirm;
import com.gartetec.free2017.adapter.DialogProcess;
import com.gartetec.free2017.custom.CusTextViewAnswer;
import com.gartetec.free2017.custom.CusTextViewOffer;
import com.gartetec.free2017.sound.PlaySound;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.firebase.database.ChildEventListener;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.google.firebase.storage.FirebaseStorage;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Random;

/**
 * The activity is also the click listener for its image buttons, both custom letter views and both
 * dialogs, so every callback lands in this one object and shares its fields.
 */
public class PlayActivity extends AppCompatActivity implements View.OnClickListener, CusTextViewOffer.OnClickTextViewListener
        , CusTextViewAnswer.OnClickTextViewListener, DialogComfirm.OnReceiveDataListener, DialogProcess.OnReceiveExitListener {

    /**
     * Storage client used by download to resolve each question's image URL; it is assigned in
     * loadDataOnline and again right after it in initComponents, and the later assignment is the
     * one in effect.
     */
    private FirebaseStorage storage;
    /**
     * Last downloaded picture; written in the Storage callback and shown when the handler gets
     * message 1, which the share flow also posts, so sharing shows the same picture again.
     */
    private Bitmap bmResult;
    /**
     * Root database reference; "size" and the child named by the "main" intent extra are read
     * under it.
     */
    private DatabaseReference data;
    /*相关控件*/
    private LinearLayout llBtnOffer1, llBtnOffer2, llBtnAnswer1, llBtnAnswer2, llMain;
    private ImageView ivImage, ivHome, ivHelp1, ivHelp2, ivHelp3, ivShare, ivVolume;
    private TextView tvCoin, tvNumber, tvHelp;
    /**
     * Concatenation of all slot texts; callers reset it to "" before each getAnswer call because
     * getAnswer appends rather than replaces.
     */
    private String resultAnswer = "";
    /*数据*/
    private String result, textOpen, name;
    /**
     * index is the first answer slot an offer tap tries; answer and offer are running counters
     * that hand out positions 0 to 15 as views are built; help is the help kind, 1 to 3, last
     * chosen; numberText is the length of the current answer word; size is the question count the
     * database announces.
     */
    private int index, answer, offer, help, coin, numberQuestion, size, numberText, costHelp2 = 4,
            costHelp3 = 100, costHelp1 = 20;
    /**
     * isReady lets the completed question list start the first question only once; isHelp is true
     * while a help is confirmed or applied and blocks offer taps; isNextQuestion tells the end of
     * the win animation to advance.
     */
    private boolean isNextQuestion, isMusic, isReady, isHelp;
    /**
     * isNot holds, per help kind, the flag returned by the confirm dialog, and when it is set that
     * help runs without asking; help1 marks answer slots filled by a help, which taps can no
     * longer clear.
     */
    private boolean[] isNot = new boolean[3], help1 = new boolean[16];
    /**
     * A 1 marks an offer tile that has been used and is waiting for animOfferIn to end, which
     * hides it and resets the mark to 0.
     */
    private int[] indexOffer = new int[16];
    /**
     * Letters for help 3, stored per slot by openAnswer and written into the slots when
     * animAnswerIn ends.
     */
    private String[] indexAnswer = new String[16];
    /*自定义控件*/
    private ArrayList<CusTextViewOffer> viewOffers;
    private ArrayList<CusTextViewAnswer> viewAnswers;
    /**
     * Single slot revealed by help 1, paired with textOpen; a second openAnswer before the
     * animation ends replaces both.
     */
    private CusTextViewAnswer ctvAnswer;
    /**
     * Raw question entries in arrival order; download splits each one on underscores.
     */
    private ArrayList<String> images;
    /*弹出框*/
    private DialogComfirm dialogComfirm;
    /**
     * Wait dialog; a new instance replaces it each time a wait starts, so only the latest one is
     * dismissed by message 1 or onDestroy.
     */
    private DialogProcess dialogProcess;
    /*语音*/
    private PlaySound playSound;
    /*LAYOUT*/
    private ArrayList<LinearLayout> layouts1, layouts2;
    /*共享数据*/
    private SharedPreferences sp;
    /*DIMEN*/
    private int sizeAnswer = 64, sizeOffer = 72, margin2 = 4, margin4 = 8;

    /**
     * The order matters: getInfo must fill coin, numberQuestion and isMusic before initComponents
     * starts loading, because message 2 reads them to set up the first question.
     */
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_play);
        initViews();
        initListeners();
        getInfo();
        initComponents();
    }

    private Animation animAnswer, animAnswer1, animAnswer2, animAnswer3, animAnswerIn, animAnswerOut, animOfferIn, animOfferOut;
    private int numberAnim;

    /**
     * Runs on the main thread, so the Firebase and worker callbacks post here to touch views.
     * Message 1 shows the image and ends the wait, 2 sets up the current question once the list is
     * complete, and 3 starts reading the question list after its size is known.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 1:
                    ((ImageView) findViewById(R.id.iv_image)).setImageBitmap(bmResult);
                    dialogProcess.dismiss();
                    break;
                case 2:
                    // A saved question number at or past the end of the list means every question
                    // is done, so the screen closes.
                    if (numberQuestion >= images.size()) {
                        Toast.makeText(PlayActivity.this, "Bạn đã vượt qua hết số câu hỏi!\nVui lòng chờ cập nhật thêm các câu hỏi mới", Toast.LENGTH_SHORT).show();
                        finish();
                    } else {
                        // download must run before loadConfig: it sets name and numberText
                        // synchronously, before its asynchronous fetch, and loadConfig builds the
                        // board from them.
                        download(images.get(numberQuestion));
                        loadConfig();
                        // Animations are loaded only here, for the first question; later questions
                        // reuse them.
                        loadAnimation();
                        tvCoin.setText(coin + "");
                        tvNumber.setText((numberQuestion + 1) + "");
                        if (!isMusic)
                            ivVolume.setImageResource(R.drawable.selector_btn_volume_off);
                        // The sound player is built with the saved setting; onClick and the tile
                        // callbacks play through it.
                        playSound = new PlaySound();
                        playSound.setMusic(isMusic);
                    }
                    break;
                case 3:
                    // The intent's "main" extra names the database child that holds this question
                    // set.
                    String src = getIntent().getStringExtra("main");
                    data.child(src).addChildEventListener(new ChildEventListener() {
                        @Override
                        public void onChildAdded(DataSnapshot dataSnapshot, String s) {
                            // Each child's value is appended as a string in the order the database
                            // reports it.
                            images.add(dataSnapshot.getValue().toString());
                            // When the count reaches size, message 2 is posted and isReady is set,
                            // so later additions do not start a question again. Example: with size
                            // 30 the post happens on the thirtieth child.
                            if (size == images.size() && !isReady) {
                                Message message = new Message();
                                message.what = 2;
                                handler.sendMessage(message);
                                isReady = true;
                            }
                        }

                        @Override
                        public void onChildChanged(DataSnapshot dataSnapshot, String s) {

                        }

                        @Override
                        public void onChildRemoved(DataSnapshot dataSnapshot) {

                        }

                        @Override
                        public void onChildMoved(DataSnapshot dataSnapshot, String s) {

                        }

                        @Override
                        public void onCancelled(DatabaseError databaseError) {

                        }
                    });
                    break;
            }
        }
    };

    /**
     * Saves progress each time the screen leaves view.
     */
    @Override
    protected void onStop() {
        super.onStop();
        addInfo();
    }

    @Override
    protected void onDestroy() {
        // A dialog still open when the screen closes is dismissed, which also ends its ticking.
        dialogProcess.dismiss();
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        addInfo();
    }

    /**
     * Writes the question number, coins and sound setting to the "hdbc" preferences file; apply
     * stores them asynchronously.
     */
    private void addInfo() {
        sp = App.getContext().getSharedPreferences("hdbc", MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putInt("number", numberQuestion);
        editor.putInt("coin", coin);
        editor.putBoolean("music", isMusic);
        editor.apply();
    }

    /**
     * Reads the values addInfo stores; a first run gets 100 coins, question 0 and sound on.
     */
    private void getInfo() {
        sp = App.getContext().getSharedPreferences("hdbc", MODE_PRIVATE);
        coin = sp.getInt("coin", 100);
        numberQuestion = sp.getInt("number", 0);
        isMusic = sp.getBoolean("music", true);
    }

    private void initViews() {
        ivHome = (ImageView) findViewById(R.id.iv_home);
        ivHelp1 = (ImageView) findViewById(R.id.iv_help_1);
        ivHelp2 = (ImageView) findViewById(R.id.iv_help_2);
        ivHelp3 = (ImageView) findViewById(R.id.iv_help_3);
        ivShare = (ImageView) findViewById(R.id.btn_share);
        tvCoin = (TextView) findViewById(R.id.tv_coin);
        tvNumber = (TextView) findViewById(R.id.tv_number);
        llBtnOffer1 = (LinearLayout) findViewById(R.id.ll_btn_offer_1);
        llBtnOffer2 = (LinearLayout) findViewById(R.id.ll_btn_offer_2);
        llBtnAnswer1 = (LinearLayout) findViewById(R.id.ll_btn_answer_1);
        llBtnAnswer2 = (LinearLayout) findViewById(R.id.ll_btn_answer_2);
        llMain = (LinearLayout) findViewById(R.id.ll_main);
        ivImage = (ImageView) findViewById(R.id.iv_image);
        ivVolume = (ImageView) findViewById(R.id.iv_volume);
        tvHelp = (TextView) findViewById(R.id.tv_help);
    }

    private void initListeners() {
        ivHome.setOnClickListener(this);
        ivHelp1.setOnClickListener(this);
        ivHelp2.setOnClickListener(this);
        ivHelp3.setOnClickListener(this);
        ivShare.setOnClickListener(this);
        ivVolume.setOnClickListener(this);
    }

    /**
     * The pixel sizes must be read before initOffer and initAnswer, which build every tile with
     * them; otherwise the field defaults would be used. The wait dialog opened here stays until
     * the first image arrives as message 1.
     */
    private void initComponents() {
        sizeAnswer = getResources().getDimensionPixelSize(R.dimen.size_answer);
        sizeOffer = getResources().getDimensionPixelSize(R.dimen.size_offer);
        margin2 = getResources().getDimensionPixelSize(R.dimen.margin_2);
        margin4 = getResources().getDimensionPixelSize(R.dimen.margin_4);
        dialogProcess = new DialogProcess(this, "Đang tải", "Vui lòng chờ");
        dialogProcess.show();
        dialogProcess.setOnReceiveExitListener(this);
        loadDataOnline();
        storage = FirebaseStorage.getInstance("gs://PLACEHOLDER_BUCKET_1.appspot.com/");
        initOffer();//khoi tao quyen tra loi va dap an
        initAnswer();
    }

    /**
     * Starts the loading chain. The listener stays attached, so each change to "size" recomputes
     * size and posts message 3 again.
     */
    private void loadDataOnline() {
        images = new ArrayList<>();
        storage = FirebaseStorage.getInstance("gs://PLACEHOLDER_BUCKET_2.appspot.com");
        data = FirebaseDatabase.getInstance().getReference();
        data.child("size").addValueEventListener(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                String s = dataSnapshot.getValue().toString();
                // The count is cut out of the value's string form, from index 6 up to but not
                // including the last character, and parsed; a shorter or non-numeric piece makes
                // substring or parseInt throw.
                size = Integer.parseInt(s.substring(6, s.length() - 1));
                Message message = new Message();
                message.what = 3;
                handler.sendMessage(message);
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {

            }
        });
    }

    /**
     * Each entry needs at least three underscore-separated parts: the second is the answer word
     * and the third a Storage URL. The fetch accepts up to 1 MiB (1024 * 1024 bytes), and a
     * failure only writes a log entry.
     */
    private void download(String name) {
        String p[] = name.split("_");
        this.name = p[1];
        numberText = this.name.length();
        String url = p[2];
        storage.getReferenceFromUrl(url).getBytes(1024 * 1024).addOnSuccessListener(new OnSuccessListener<byte[]>() {
            @Override
            public void onSuccess(byte[] bytes) {
                bmResult = convertArrByteToBitmap(bytes);
                Message message = new Message();
                message.what = 1;
                handler.sendMessage(message);
            }
        }).addOnFailureListener(new OnFailureListener() {
            @Override
            public void onFailure(@NonNull Exception e) {
                Log.d("error", e.toString());
            }
        });
    }

    /**
     * Decodes the whole array; BitmapFactory returns null for data it cannot decode.
     */
    private Bitmap convertArrByteToBitmap(byte[] arrByte) {
        return BitmapFactory.decodeByteArray(arrByte, 0, arrByte.length);
    }

    /**
     * Builds two chains. For win and lose, animAnswer leads into alternating animAnswer1 and
     * animAnswer2 and ends with animAnswer3. For reveals, animAnswerIn and animAnswerOut show
     * letters, animOfferIn hides used tiles, and animOfferOut comes before the reveal in help 3.
     */
    private void loadAnimation() {
        animAnswer = AnimationUtils.loadAnimation(App.getContext(), R.anim.set_rotate_answer);
        animAnswer.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                for (int i = 0; i < numberText; i++)
                    viewAnswers.get(i).startAnimation(animAnswer1);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        animAnswer1 = AnimationUtils.loadAnimation(App.getContext(), R.anim.set_rotate_answer_1);
        animAnswer1.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // numberAnim is shared with animAnswer2's listener and post-incremented, so end
                // callbacks that see 0 to 3 keep alternating and the one that sees 4 moves on.
                // Example from 0: 2, 1, 2, 1, then animAnswer3.
                if (numberAnim++ > 3)
                    for (int i = 0; i < numberText; i++) {
                        viewAnswers.get(i).startAnimation(animAnswer3);
                        numberAnim = 0;
                    }
                else for (int i = 0; i < numberText; i++)
                    viewAnswers.get(i).startAnimation(animAnswer2);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        animAnswer2 = AnimationUtils.loadAnimation(App.getContext(), R.anim.set_rotate_answer_2);
        animAnswer2.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                if (numberAnim++ > 3)
                    for (int i = 0; i < numberText; i++)
                        viewAnswers.get(i).startAnimation(animAnswer3);
                else for (int i = 0; i < numberText; i++)
                    viewAnswers.get(i).startAnimation(animAnswer1);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        animAnswer3 = AnimationUtils.loadAnimation(App.getContext(), R.anim.set_rotate_answer_3);
        animAnswer3.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // Resetting the counter and the blue colour readies the slots for the next check;
                // only a win, which set isNextQuestion, advances.
                numberAnim = 0;
                for (int i = 0; i < numberText; i++)
                    viewAnswers.get(i).setTextColor(Color.parseColor("#03A9F4"));
                if (isNextQuestion)
                    nextQuestion();
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        animAnswerIn = AnimationUtils.loadAnimation(App.getContext(), R.anim.scale_answer_in);
        animAnswerIn.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // Help 3 writes every slot that has a stored letter at once; help 1 writes the
                // single slot held in ctvAnswer.
                if (help == 3) {
                    for (int i = 0; i < numberText; i++) {
                        if (indexAnswer[i] != "") {
                            viewAnswers.get(i).setText(indexAnswer[i]);
                            viewAnswers.get(i).setBackgroundResource(R.drawable.shape_answer_3);
                            viewAnswers.get(i).startAnimation(animAnswerOut);
                        }
                    }
                } else {
                    ctvAnswer.setText(textOpen);
                    ctvAnswer.setBackgroundResource(R.drawable.shape_answer_3);
                    ctvAnswer.startAnimation(animAnswerOut);
                }
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        animAnswerOut = AnimationUtils.loadAnimation(App.getContext(), R.anim.scale_answer_out);
        animAnswerOut.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // A revealed letter may complete the word, so the answer is rebuilt and checked
                // the same way as after an offer tap.
                resultAnswer = "";
                getAnswer();
                if (resultAnswer.length() == numberText) {
                    checkAnswer();
                }
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        animOfferIn = AnimationUtils.loadAnimation(App.getContext(), R.anim.scale_offer_in);
        animOfferIn.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // Both branches hide every flagged tile and clear its flag, so one end callback
                // also hides tiles flagged by other taps that are still animating.
                if (help == 3) {
                    for (int i = 0; i < 16; i++) {
                        if (indexOffer[i] != 0) {
                            viewOffers.get(i).setVisibility(View.INVISIBLE);
                            indexOffer[i] = 0;
                        }
                    }
                } else {
                    for (int i = 0; i < 16; i++)
                        if (indexOffer[i] != 0) {
                            viewOffers.get(i).setVisibility(View.INVISIBLE);
                            indexOffer[i] = 0;
                        }
                }
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        animOfferOut = AnimationUtils.loadAnimation(App.getContext(), R.anim.scale_offer_out);
        animOfferOut.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // In help 3 the end of the returned tiles' animation opens every slot and locks
                // each one in help1; this runs on each end callback of the animation.
                if (help == 3) {
                    for (int i = 0; i < numberText; i++) {
                        help1[i] = true;
                        openAnswer(i);
                    }
                }
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });
    }

    /**
     * Reached from animAnswer3's end after a win. It adds 10 coins, moves to the next entry and
     * rebuilds the board; message 1 closes the wait dialog opened here when the image arrives.
     */
    private void nextQuestion() {
        dialogProcess = new DialogProcess(this, "", "Vui lòng chờ");
        dialogProcess.show();
        dialogProcess.setOnReceiveExitListener(this);
        coin += 10;
        tvCoin.setText(coin + "");
        numberQuestion++;
        if (numberQuestion >= images.size()) {
            Toast.makeText(PlayActivity.this, "WIN!\nVui lòng chờ cập nhật các câu hỏi mới", Toast.LENGTH_SHORT).show();
            finish();
        } else {
            download(images.get(numberQuestion));
            loadConfig();
            tvNumber.setText((numberQuestion + 1) + "");
            index = 0;
            isNextQuestion = false;
        }
    }

    /**
     * Lays out the board for result. The first numberText slots are shown empty and unlocked and
     * the rest are gone. Each letter of the word is then put on a random tile, and the remaining
     * tiles get filler letters. Words are limited to 16 letters, the number of slots and tiles.
     */
    private void loadConfig() {
        /****************************设置当前结果*********************************/
        result = name;
        /**************************初始化控件**************************************/
        Random rd = new Random();
        int i, j;
        //初始化答案
        for (i = 0; i < numberText; i++) {
            layouts1.get(i).setVisibility(View.VISIBLE);
            viewAnswers.get(i).setText("");
            viewAnswers.get(i).setBackgroundResource(R.drawable.selector_answer);
            help1[i] = false;
        }
        for (i = numberText; i < 16; i++) {
            layouts1.get(i).setVisibility(View.GONE);
        }
        //初始化quyen tra loi
        for (i = 0; i < 16; i++) {
            viewOffers.get(i).setText("");
            viewOffers.get(i).setVisibility(View.VISIBLE);
        }
        //add ket qua ngau nhien
        for (i = 1; i <= result.length(); i++) {
            // Each letter of the word, in order, is written to a tile drawn at random from the 16.
            j = rd.nextInt(16);
            while (viewOffers.get(j).getText() != "")
                j = rd.nextInt(16);
            viewOffers.get(j).setText(result.substring(i - 1, i));
        }
        //tao ra cac chu cai khac de dien vao o con trong
        for (i = 0; i < 16; i++) {
            // Tiles not given a letter of the word get a random filler letter, which may repeat a
            // letter of the word.
            if ((viewOffers.get(i).getText() == "")) {
                j = rd.nextInt(arrAlphabet.length);
                viewOffers.get(i).setText(String.valueOf(arrAlphabet[j]));
            }
        }
    }

    /**
     * Filler alphabet of 22 letters.
     */
    private char[] arrAlphabet = new char[]{
            'a', 'b', 'c',
            'd', 'e', 'g',
            'h', 'i', 'k',
            'l', 'm', 'n',
            'o', 'p', 'q', 'r', 's',
            't', 'u', 'v', 'x', 'y'
    };

    private void initAnswer() {
        /*******************************KHỞI TẠO CONTROL******************************/
        viewAnswers = new ArrayList<>();
        // Builds 16 answer slots, eight in each row, numbered 0 to 15 by the answer counter;
        // loadConfig later hides those past the word's length.
        layouts1 = new ArrayList<>();
        addAnswer("", llBtnAnswer1);
        addAnswer("", llBtnAnswer1);
        addAnswer("", llBtnAnswer1);
        addAnswer("", llBtnAnswer1);
        addAnswer("", llBtnAnswer1);
        addAnswer("", llBtnAnswer1);
        addAnswer("", llBtnAnswer1);
        addAnswer("", llBtnAnswer1);

        addAnswer("", llBtnAnswer2);
        addAnswer("", llBtnAnswer2);
        addAnswer("", llBtnAnswer2);
        addAnswer("", llBtnAnswer2);
        addAnswer("", llBtnAnswer2);
        addAnswer("", llBtnAnswer2);
        addAnswer("", llBtnAnswer2);
        addAnswer("", llBtnAnswer2);
    }

    private void initOffer() {
        viewOffers = new ArrayList<>();
        // Builds the 16 letter tiles, eight per row, numbered 0 to 15 by the offer counter in the
        // same order as viewOffers, so a tile's position is also its list index.
        layouts2 = new ArrayList<>();
        addOffer("", llBtnOffer1);
        addOffer("", llBtnOffer1);
        addOffer("", llBtnOffer1);
        addOffer("", llBtnOffer1);
        addOffer("", llBtnOffer1);
        addOffer("", llBtnOffer1);
        addOffer("", llBtnOffer1);
        addOffer("", llBtnOffer1);

        addOffer("", llBtnOffer2);
        addOffer("", llBtnOffer2);
        addOffer("", llBtnOffer2);
        addOffer("", llBtnOffer2);
        addOffer("", llBtnOffer2);
        addOffer("", llBtnOffer2);
        addOffer("", llBtnOffer2);
        addOffer("", llBtnOffer2);
    }

    /**
     * Each slot is wrapped in its own LinearLayout kept in layouts1, so loadConfig can show or
     * remove the whole cell; the slot's position equals its index in viewAnswers.
     */
    private void addAnswer(String name, LinearLayout llBtnAnswer) {
        CusTextViewAnswer cusTextViewAnswer = new CusTextViewAnswer(App.getContext());
        cusTextViewAnswer.setText(name);
        cusTextViewAnswer.setBackgroundResource(R.drawable.selector_answer);
        cusTextViewAnswer.setGravity(Gravity.CENTER);
        cusTextViewAnswer.setClickable(true);
        cusTextViewAnswer.setOnClickTextViewListener(this);
        cusTextViewAnswer.setTextSize(20);
        cusTextViewAnswer.setTextColor(Color.parseColor("#03A9F4"));
        cusTextViewAnswer.setPos(answer++);
        viewAnswers.add(cusTextViewAnswer);
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(sizeAnswer, sizeAnswer);
        lp.setMargins(margin4, margin4, margin4, margin4);
        LinearLayout linearLayout = new LinearLayout(App.getContext());
        linearLayout.setGravity(Gravity.CENTER);
        linearLayout.addView(cusTextViewAnswer, lp);
        linearLayout.setWeightSum(1);
        layouts1.add(linearLayout);
        llBtnAnswer.addView(linearLayout);
        llBtnAnswer.setGravity(Gravity.CENTER);
    }

    /**
     * Same structure as addAnswer, with the offer size and the smaller margin; layouts2 keeps the
     * wrappers.
     */
    private void addOffer(String name, LinearLayout llBtnOffer) {
        CusTextViewOffer cusTextViewOffer = new CusTextViewOffer(App.getContext());
        cusTextViewOffer.setText(name);
        cusTextViewOffer.setBackgroundResource(R.drawable.selector_offer);
        cusTextViewOffer.setGravity(Gravity.CENTER);
        cusTextViewOffer.setClickable(true);
        cusTextViewOffer.setOnClickTextViewListener(this);
        cusTextViewOffer.setTextSize(20);
        cusTextViewOffer.setTextColor(Color.parseColor("#000000"));
        cusTextViewOffer.setPos(offer++);
        viewOffers.add(cusTextViewOffer);
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(sizeOffer, sizeOffer);
        lp.setMargins(margin2, margin2, margin2, margin2);
        LinearLayout linearLayout = new LinearLayout(App.getContext());
        linearLayout.setGravity(Gravity.CENTER);
        linearLayout.addView(cusTextViewOffer, lp);
        linearLayout.setWeightSum(1);
        layouts2.add(linearLayout);
        llBtnOffer.addView(linearLayout);
        llBtnOffer.setGravity(Gravity.CENTER);
    }

    /**
     * Home saves and closes, and the volume button flips isMusic and passes it to the player. Each
     * help button does nothing while a help is pending. Otherwise it records its kind in help and
     * either asks through the confirm dialog or, if the dialog earlier returned its flag set, runs
     * the help directly.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_home:
                playSound.play(R.raw.click);
                addInfo();
                finish();
                break;
            case R.id.iv_volume:
                playSound.play(R.raw.click);
                if (isMusic) {
                    isMusic = false;
                    ivVolume.setImageResource(R.drawable.selector_btn_volume_off);
                } else {
                    isMusic = true;
                    ivVolume.setImageResource(R.drawable.selector_btn_volume_on);
                }
                playSound.setMusic(isMusic);
                break;
            case R.id.btn_share:
                playSound.play(R.raw.click);
                dialogProcess = new DialogProcess(this, "", "Vui lòng chờ");
                dialogProcess.show();
                // The snapshot is taken on the main thread, where the view is drawn; only file
                // writing and sharing move to the worker thread.
                final Bitmap bitmap = loadBitmapFromView(llMain);
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        shareImage(saveBitmap(bitmap, "DuoiHinhGarteTec"));
                        Message message = new Message();
                        message.what = 1;
                        // Message 1 closes this wait dialog and also shows bmResult again.
                        handler.sendMessage(message);
                    }
                }).start();
                break;
            case R.id.iv_help_1:
                playSound.play(R.raw.click);
                if (!isHelp) {
                    help = 1;
                    if (!isNot[help - 1]) {
                        dialogComfirm = new DialogComfirm(PlayActivity.this, "Trợ giúp 1", "Bạn có muốn tốn " + costHelp1 + " ruby để lật 1 ô đáp án không?");
                        dialogComfirm.show();
                        dialogComfirm.setOnReceiveDataListener(PlayActivity.this);
                    } else {
                        isHelp = true;
                        help();
                    }
                }
                break;
            case R.id.iv_help_2:
                playSound.play(R.raw.click);
                if (!isHelp) {
                    help = 2;
                    if (!isNot[help - 1]) {
                        dialogComfirm = new DialogComfirm(PlayActivity.this, "Trợ giúp 2", "Bạn có muốn tốn " + costHelp2 + " ruby để bỏ đi 1 ô đáp án sai không?");
                        dialogComfirm.show();
                        dialogComfirm.setOnReceiveDataListener(PlayActivity.this);
                    } else {
                        isHelp = true;
                        help();
                    }
                }
                break;
            case R.id.iv_help_3:
                playSound.play(R.raw.click);
                if (!isHelp) {
                    help = 3;
                    if (!isNot[help - 1]) {
                        dialogComfirm = new DialogComfirm(PlayActivity.this, "Trợ giúp 3", "Bạn có muốn tốn " + costHelp3 + " ruby để vượt qua màn chơi này không?");
                        dialogComfirm.show();
                        dialogComfirm.setOnReceiveDataListener(PlayActivity.this);
                    } else {
                        isHelp = true;
                        help();
                    }
                }
                break;
        }
    }

    /**
     * Shares the saved file through the system chooser as a file URI with an image MIME type.
     */
    private void shareImage(File file) {
        Intent intent = new Intent();
        Uri uri = Uri.parse("file://" + file.getPath());
        intent.setAction(Intent.ACTION_SEND);
        intent.setType("image/*");
        intent.putExtra(Intent.EXTRA_STREAM, uri);
        startActivity(Intent.createChooser(intent, "Chia sẻ \"" + file.getName() + "\" với"));
    }

    /**
     * Writes the bitmap as a JPEG at quality 100 into a folder under external storage and creates
     * the folder if needed. The name is IMG followed by hour, minute, second, day, month and year,
     * so a second share within the same second reuses the name and the older file is deleted
     * first. The file is returned even if writing failed.
     */
    private File saveBitmap(Bitmap bmp, String name) {
        String path = Environment.getExternalStorageDirectory().toString() + "/ " + name + "/";
        File f = new File(path);
        if (!f.exists()) f.mkdirs();
        SimpleDateFormat sdf = new SimpleDateFormat("_HH_mm_ss_dd_MM_yyyy");
        String currentDateandTime = sdf.format(new Date());
        String fileName = "IMG" + currentDateandTime;
        File file = new File(path, fileName + ".jpg");
        if (file.exists()) {
            file.delete();
            file = new File(path, fileName + ".jpg");
        }
        OutputStream outStream = null;
        try {
            outStream = new FileOutputStream(file);
            bmp.compress(Bitmap.CompressFormat.JPEG, 100, outStream);
            outStream.flush();
            outStream.close();
            // This runs on the worker thread, and a toast needs the UI thread.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(PlayActivity.this, "Đã chụp ảnh màn hình", Toast.LENGTH_SHORT).show();
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
            try {
                if (outStream != null) outStream.close();
            } catch (Exception ignored) {
            }
        }
        return file;
    }

    /**
     * Compares the whole concatenation with result; any difference counts as a loss.
     */
    private void checkAnswer() {
        if (resultAnswer.equals(result)) {
            win();
        } else
            lose();
    }

    /**
     * Colours the slots green and starts the rotate chain; isNextQuestion makes the chain's last
     * animation call nextQuestion.
     */
    private void win() {
        for (int i = 0; i < numberText; i++) {
            viewAnswers.get(i).startAnimation(animAnswer);
            viewAnswers.get(i).setTextColor(Color.parseColor("#76FF03"));
        }
        isNextQuestion = true;
        playSound.play(R.raw.sfx_pass);
    }

    /**
     * Colours the slots red, vibrates for 500 ms and plays the fail sound; the letters stay, so
     * the player must clear slots to try again.
     */
    private void lose() {
        for (int i = 0; i < numberText; i++) {
            viewAnswers.get(i).startAnimation(animAnswer);
            viewAnswers.get(i).setTextColor(Color.parseColor("#ff0000"));
        }
        Vibrator vibrator = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
        vibrator.vibrate(500);
        playSound.play(R.raw.fail);
    }

    /**
     * Appends each slot's text in order. The length reaches numberText only when every slot holds
     * one character. Example: a 4-letter word with slots a, b, empty, c gives length 3, so no
     * check runs.
     */
    private void getAnswer() {
        for (int i = 0; i < numberText; i++)
            resultAnswer = resultAnswer + viewAnswers.get(i).getText();
    }

    /**
     * Draws the view into a new ARGB_8888 bitmap of its current size; createBitmap rejects a zero
     * width or height, which a view not yet laid out has.
     */
    public Bitmap loadBitmapFromView(View v) {
        int width = v.getWidth();
        int height = v.getHeight();
        Bitmap b = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas c = new Canvas(b);
        v.layout(0, 0, width, height);
        v.draw(c);
        v.setVisibility(View.GONE);
        v.setVisibility(View.VISIBLE);
        return b;
    }

    /**
     * Walks the slots from index and puts the tapped tile's letter into the first one whose text
     * check passes. It links the slot to the tile with setIndex so the letter can be given back,
     * starts hiding the tile, and checks the word once the last slot fills. Example: a 3-letter
     * word, index 0, slot 0 taken: slot 1 gets the letter and index becomes 2.
     */
    @Override
    public void onClickTextViewOffer(View v, String receiveData, int pos) {
        playSound.play(R.raw.click);
        // An offer still flagged in indexOffer was already placed and is only waiting to be hidden.
        if (!isHelp && indexOffer[pos] == 0) {
            if (index < numberText) {
                do {
                    if (viewAnswers.get(index).getText() == "") {
                        indexOffer[pos] = 1;
                        viewOffers.get(pos).startAnimation(animOfferIn);
                        viewAnswers.get(index).setIndex(pos);
                        viewAnswers.get(index++).setText(receiveData);
                        resultAnswer = "";
                        getAnswer();
                        if (resultAnswer.length() == numberText) {
                            checkAnswer();
                        }
                        return;
                    } else index++;
                } while (index < numberText);
            }
        }
    }

    @Override
    public void onClickTextViewAnswer(View v, String receiveData, int pos, int index) {
        playSound.play(R.raw.click);
        // Slots locked by a help ignore taps. While help 1 is active, a tap opens that slot's
        // correct letter and ends the help.
        if (!help1[pos]) {
            if (isHelp) {
                help1[pos] = true;
                openAnswer(pos);
                if (help == 1)
                    tvHelp.setVisibility(View.INVISIBLE);
                isHelp = false;
            } else if (viewAnswers.get(pos).getText() != "") {
                // Only a filled slot gives its letter back; an empty one keeps the index of an
                // offer that may be in use again.
                viewAnswers.get(pos).setText("");
                // The slot's stored tile index shows that tile again, and index is reset so the
                // next tap searches from slot 0.
                viewOffers.get(index).setVisibility(View.VISIBLE);
                this.index = 0;
            }
        }
    }

    /**
     * Takes the correct letter for pos from result and starts the reveal; the letter is written
     * when animAnswerIn ends. One matching tile is then flagged and animated out, so the board
     * loses the letter that was used.
     */
    private void openAnswer(int pos) {
        String k = String.valueOf(result.charAt(pos));
        viewAnswers.get(pos).startAnimation(animAnswerIn);
        if (help == 3)
            indexAnswer[pos] = k;
        else {
            textOpen = k;
            ctvAnswer = viewAnswers.get(pos);
        }
        for (int i = 0; i < 16; i++) {
            if (viewOffers.get(i).getText().toString().equals(k))
                if (viewOffers.get(i).getVisibility() != View.INVISIBLE) {
                    if (indexOffer[i] == 0) {
                        indexOffer[i] = 1;
                        viewOffers.get(i).startAnimation(animOfferIn);
                        break;
                    }
                }
        }
    }

    /**
     * Called by the confirm dialog. The flag is stored first, for the help kind in help, so later
     * taps can skip the dialog; "ok" applies the help and "cancel" clears isHelp.
     */
    @Override
    public void onReceiveData(String receiveData, boolean isShow) {
        isNot[help - 1] = isShow;
        switch (receiveData) {
            case "ok":
                playSound.play(R.raw.click);
                dialogComfirm.dismiss();
                isHelp = true;
                help();
                break;
            case "cancel":
                playSound.play(R.raw.click);
                isHelp = false;
                dialogComfirm.dismiss();
                break;
        }
    }

    private void toast(String name) {
        Toast.makeText(this, name, Toast.LENGTH_SHORT).show();
    }

    /**
     * Applies the chosen help after confirmation. Each kind first checks its cost against coin.
     * Helps 1 and 3 charge up front, and help 2 charges only when a wrong tile is removed. Each
     * one clears every filled, unlocked slot and returns that slot's tile.
     */
    private void help() {
        switch (help) {
            case 1:
                // Example: with 15 coins, 15 - 20 is negative, so help 1 only shows a toast and
                // ends.
                if (coin - costHelp1 < 0) {
                    toast("Ruby không đủ");
                    isHelp = false;
                } else {
                    coin -= costHelp1;
                    tvCoin.setText(coin + "");
                    // isHelp stays true, so the next slot tap opens that slot; tvHelp stays shown
                    // until then.
                    tvHelp.setVisibility(View.VISIBLE);
                    for (int i = 0; i < numberText; i++) {
                        if (viewAnswers.get(i).getText() != "") {
                            if (!help1[i]) {
                                viewAnswers.get(i).setText("");
                                // getIndex returns the tile this slot's letter came from, as set
                                // in onClickTextViewOffer.
                                int index = viewAnswers.get(i).getIndex();
                                viewOffers.get(index).setVisibility(View.VISIBLE);
                                viewOffers.get(index).startAnimation(animOfferOut);
                            }
                        }
                    }
                    index = 0;
                }
                break;
            case 2:
                if (coin - costHelp2 < 0) {
                    toast("Ruby không đủ");
                    isHelp = false;
                } else {
                    for (int i = 0; i < numberText; i++) {
                        if (viewAnswers.get(i).getText() != "") {
                            if (!help1[i]) {
                                viewAnswers.get(i).setText("");
                                int index = viewAnswers.get(i).getIndex();
                                viewOffers.get(index).setVisibility(View.VISIBLE);
                                viewOffers.get(index).startAnimation(animOfferOut);
                            }
                        }
                    }
                    index = 0;
                    int j[] = new int[16];
                    int d = 0, n;
                    // Collects the visible tiles whose letter does not occur in result, and one of
                    // them, drawn at random, is hidden through animOfferIn. Example: with 11 such
                    // tiles, d is 11 and n falls in 0 to 10.
                    for (int i = 0; i < 16; i++) {
                        String k = viewOffers.get(i).getText().toString();
                        if (!result.contains(k))
                            if (viewOffers.get(i).getVisibility() != View.INVISIBLE) {
                                j[d++] = i;
                            }
                    }
                    if (d == 0)
                        Toast.makeText(PlayActivity.this, "Không thể loại bỏ bớt thêm", Toast.LENGTH_SHORT).show();
                    else {
                        Random random = new Random();
                        n = random.nextInt(d);
                        viewOffers.get(j[n]).startAnimation(animOfferIn);
                        indexOffer[j[n]] = 1;
                        coin -= costHelp2;
                    }
                    tvCoin.setText(coin + "");
                    isHelp = false;
                }
                break;
            case 3:
                // Example: with exactly 100 coins help 3 is allowed and leaves 0.
                if (coin - costHelp3 < 0) {
                    toast("Ruby không đủ");
                    isHelp = false;
                } else {
                    coin -= costHelp3;
                    tvCoin.setText(coin + "");
                    int d = 0;
                    for (int i = 0; i < numberText; i++) {
                        if (viewAnswers.get(i).getText() != "") {
                            if (!help1[i]) {
                                viewAnswers.get(i).setText("");
                                int index = viewAnswers.get(i).getIndex();
                                viewOffers.get(index).setVisibility(View.VISIBLE);
                                viewOffers.get(index).startAnimation(animOfferOut);
                                d++;
                            }
                        }
                    }
                    // When nothing was cleared, no animOfferOut runs, so the slots are opened here
                    // directly; otherwise the end of animOfferOut opens them.
                    if (d == 0) {
                        for (int i = 0; i < numberText; i++) {
                            help1[i] = true;
                            openAnswer(i);
                        }
                    }
                    index = 0;
                    isHelp = false;
                }
                break;
        }
    }

    /**
     * Closes the screen when the wait dialog reports "exit".
     */
    @Override
    public void onReceiveExit(String receiveData) {
        if (receiveData == "exit")
            finish();
    }
}
