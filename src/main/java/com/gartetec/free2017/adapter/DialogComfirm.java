/*
 * Provides a confirmation dialog with a title, a message, OK and Cancel buttons and a checkbox.
 * The constructor inflates the layout and fills the texts. Each button click sends the button's
 * key and the checkbox's current state to the registered listener. The dialog does not close
 * itself, so closing it is left to the listener.
 */
package com.gartetec.free2017.adapter;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.gartetec.free2017.R;

public class DialogComfirm extends Dialog implements View.OnClickListener, CompoundButton.OnCheckedChangeListener {
    private Button btnCancel, btnOk;
    private String title, msg;
    public static final String BTN_CANCEL = "cancel";
    public static final String BTN_OK = "ok";
    private OnReceiveDataListener onReceiveDataListener;
    private CheckBox cbNot;
    /**
     * Holds the checkbox state; it stays false until the box is first checked.
     */
    private boolean isShow;
    private TextView tvTitle, tvMsg;

    public interface OnReceiveDataListener {
        /**
         * Receives BTN_OK or BTN_CANCEL together with the checkbox state at the moment of the
         * click.
         */
        void onReceiveData(String s, boolean isShow);
    }

    public DialogComfirm(Context context, String title, String msg) {
        super(context);
        setContentView(R.layout.dialog_comfirm);
        this.title = title;
        this.msg = msg;
        initializeComponents();
    }

    private void initializeComponents() {
        btnCancel = (Button) findViewById(R.id.btn_cancel);
        btnOk = (Button) findViewById(R.id.btn_ok);
        cbNot = (CheckBox) findViewById(R.id.cb_not);
        btnCancel.setOnClickListener(this);
        btnOk.setOnClickListener(this);
        tvTitle = (TextView) findViewById(R.id.tv_title);
        tvMsg = (TextView) findViewById(R.id.tv_msg);
        // Loads the custom font from the assets each time a dialog is built and applies it only to
        // the checkbox.
        Typeface type = Typeface.createFromAsset(getContext().getAssets(), "font/UTM_COOKIES.TTF");
        cbNot.setTypeface(type);
        cbNot.setOnCheckedChangeListener(this);
        tvMsg.setText(msg);
        tvTitle.setText(title);
    }

    /**
     * Must be called before either button is pressed, because onClick calls the listener without
     * checking for null.
     */
    public void setOnReceiveDataListener(OnReceiveDataListener onReceiveDataListener) {
        this.onReceiveDataListener = onReceiveDataListener;
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        isShow = isChecked;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setCanceledOnTouchOutside(false);
        // A transparent window background lets the layout's own shape show, and the wrap-content
        // size keeps the window only as big as its content.
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        getWindow().setLayout(WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btn_cancel:
                // Each click reports to the listener and leaves the dialog open.
                onReceiveDataListener.onReceiveData(BTN_CANCEL, isShow);
                break;
            case R.id.btn_ok:
                onReceiveDataListener.onReceiveData(BTN_OK, isShow);
                break;
            default:
                break;
        }
    }
}
