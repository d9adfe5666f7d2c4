/*
 * Shows a blocking progress dialog with a spinning image and a title, and a message whose trailing
 * dots animate. Building the dialog starts a worker thread that posts a tick to the handler every
 * 400 ms. After 37 ticks the handler switches to an error view with an exit button, whose click is
 * passed to the registered listener. onStop sets isStopped, which ends the thread's loop.
 */
package com.gartetec.free2017.adapter;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.gartetec.free2017.R;

public class DialogProcess extends Dialog {
    private TextView tvTitle, tvMessage;
    private ImageView ivProcess;
    private Animation animProcess;
    private String title = "";
    private String message = "";
    private OnReceiveExitListener onReceiveExitListener;
    /**
     * Tick count, taken modulo 4 to pick which dot pattern is shown.
     */
    private int i = 0;
    private Button btnExit;
    /**
     * Ticks left before the error view; 37 ticks at 400 ms is about 14.8 seconds.
     */
    private int time = 37;
    /**
     * Set when the dialog is dismissed, which ends the ticking thread.
     */
    private volatile boolean isStopped;
    public static final String EXIT = "exit";

    public interface OnReceiveExitListener {
        void onReceiveExit(String s);
    }

    public DialogProcess(Context context) {
        super(context);
        init();
    }

    public DialogProcess(Context context, String title, String message) {
        super(context);
        this.title = title;
        this.message = message;
        init();
    }

    private void init() {
        setContentView(R.layout.dialog_process);
        tvTitle = (TextView) findViewById(R.id.tv_title);
        tvMessage = (TextView) findViewById(R.id.tv_content);
        ivProcess = (ImageView) findViewById(R.id.iv_process);
        btnExit = (Button) findViewById(R.id.btn_exit);
        // The exit button stays hidden until the error view appears.
        btnExit.setVisibility(View.GONE);
        btnExit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // setOnReceiveExitListener must be called before this button can be pressed,
                // because the listener is called without a null check.
                onReceiveExitListener.onReceiveExit(EXIT);
            }
        });
        tvTitle.setText(title);
        animProcess = AnimationUtils.loadAnimation(getContext(), R.anim.set_rotate_process);
        ivProcess.startAnimation(animProcess);
        // Animates the trailing dots until dismissed; after 37 ticks shows the network error state
        new Thread(new Runnable() {
            @Override
            public void run() {
                while (!isStopped) {
                    Message msg = Message.obtain();
                    msg.what = 1;
                    // The handler runs the view updates, since this worker thread must not touch
                    // the views directly.
                    handler.sendMessage(msg);
                    time--;
                    // The test is for equality and time keeps falling below zero, so the error
                    // message is posted only once; the dot ticks keep coming after that.
                    if (time == 0) {
                        Message message = new Message();
                        message.what = 2;
                        handler.sendMessage(message);
                    }
                    try {
                        Thread.sleep(400);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
            }
        }).start();
    }

    /**
     * Registers the receiver of EXIT when the user presses the exit button in the error view.
     */
    public void setOnReceiveExitListener(OnReceiveExitListener onReceiveExitListener) {
        this.onReceiveExitListener = onReceiveExitListener;
    }

    public void setBitmap(Bitmap bitmap) {
        ivProcess.setImageBitmap(bitmap);
    }

    public void setImage(int id) {
        ivProcess.setImageResource(id);
    }

    /**
     * Field initializers run before the constructor body calls init, so the handler exists before
     * the thread starts. The no-argument Handler binds to the looper of the thread that builds the
     * dialog.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 1:
                    // Example: ticks 0, 1, 2 and 3 show no dots, then one, two and three, and tick
                    // 4 starts over. The padding keeps the text four characters longer than the
                    // message every time.
                    switch (i++ % 4) {
                        case 0:
                            tvMessage.setText(message + "    ");
                            break;
                        case 1:
                            tvMessage.setText(message + " .  ");
                            break;
                        case 2:
                            tvMessage.setText(message + " .. ");
                            break;
                        case 3:
                            tvMessage.setText(message + " ...");
                            break;
                        default:
                            break;
                    }
                    break;
                case 2:
                    // Hides the message and spinner so that only the title and the exit button
                    // remain.
                    tvMessage.setVisibility(View.GONE);
                    ivProcess.setVisibility(View.GONE);
                    tvTitle.setText("Vui lòng kiểm tra lại mạng");
                    btnExit.setVisibility(View.VISIBLE);
                    break;
                default:
                    break;
            }

        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setCanceledOnTouchOutside(false);
        // With both cancel paths turned off, the dialog can only be closed by the code that owns
        // it, for example from the exit listener.
        setCancelable(false);
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        getWindow().setLayout(WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT);
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Stopping the dialog ends the loop within one 400 ms sleep.
        isStopped = true;
    }
}
