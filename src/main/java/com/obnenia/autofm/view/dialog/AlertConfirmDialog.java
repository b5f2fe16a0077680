/*
 * A confirm dialog built from strings given to its constructor. The views are looked up and filled
 * only in onCreate, when the dialog is first shown. initViews must run before initEvents, because
 * the click handlers are attached to the views it finds. A null cancel text hides the cancel
 * button. Each button first calls the matching listener method, if a listener is set, and then
 * dismisses the dialog.
 */
package com.obnenia.autofm.view.dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Bundle;
import android.text.method.ScrollingMovementMethod;
import android.view.View;
import android.widget.TextView;

import com.obnenia.autofm.R;

/**
 * Title, message and confirm/cancel buttons. Without a cancel text only the confirm button shows.
 * Either button notifies the listener and then dismisses the dialog.
 */
public class AlertConfirmDialog extends AlertDialog {

    private TextView tv_title;
    private TextView tv_message;
    private TextView btn_ok;
    private TextView btn_cancel;
    private OnCertainButtonClickListener mOnCertainButtonClickListener;
    /**
     * The texts are kept in fields because the views do not exist until onCreate. Changing these
     * fields after the dialog has been created does not change what is shown.
     */
    String title;
    String msg;
    String ok;
    String cancel;

    public interface OnCertainButtonClickListener {
        void onCertainButtonClick();

        void onCancleButtonClick();
    }

    public AlertConfirmDialog(Context context, String title, String msg, String ok, String cancel) {
        super(context, R.style.style_alert_confirm_dialog);
        // Touching outside closes the dialog without calling either listener method.
        setCanceledOnTouchOutside(true);
        this.title = title;
        this.msg = msg;
        this.ok = ok;
        this.cancel = cancel;
    }

    public AlertConfirmDialog(Context context, String title, String msg, String ok) {
        this(context, title, msg, ok, null);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_alert_confirm);
        initViews();
        initEvents();
    }

    //初始化View
    private void initViews() {
        tv_title = findViewById(R.id.tv_title);
        tv_message = findViewById(R.id.tv_message);
        btn_ok = findViewById(R.id.btn_ok);
        btn_cancel = findViewById(R.id.btn_cancel);
        tv_title.setText(title);
        tv_message.setText(msg);
        // A long policy text scrolls inside the message view.
        tv_message.setMovementMethod(ScrollingMovementMethod.getInstance());
        btn_ok.setText(ok);
        // Only null hides the button; an empty string still leaves an empty cancel button visible.
        if (cancel == null) {
            btn_cancel.setVisibility(View.GONE);
        } else {
            btn_cancel.setText(cancel);
        }
    }

    private void initEvents() {
        btn_ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The listener is optional, and the dialog closes whether or not one is set.
                if (mOnCertainButtonClickListener != null) {
                    mOnCertainButtonClickListener.onCertainButtonClick();
                }
                dismiss();
            }
        });
        btn_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mOnCertainButtonClickListener != null) {
                    mOnCertainButtonClickListener.onCancleButtonClick();
                }
                dismiss();
            }
        });
    }

    /**
     * The listener can be set before or after the dialog is shown, because the click handlers read
     * this field at click time.
     */
    public void setOnCertainButtonClickListener(OnCertainButtonClickListener mOnCertainButtonClickListener) {
        this.mOnCertainButtonClickListener = mOnCertainButtonClickListener;
    }
}
