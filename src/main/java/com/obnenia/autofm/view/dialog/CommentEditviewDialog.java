/*
 * A full-width comment dialog anchored to the bottom of the screen. start_comment shows it, copies
 * the text and hint from a caller's TextView into its own EditText, and opens the keyboard after a
 * short delay. A text watcher keeps the submit button enabled only while the input is non-empty,
 * and tapping submit hands the EditText to the registered listener. A keyboard hide or a dismissal
 * runs stop_comment, which notifies the listener, restores the default hint on an empty input and
 * dismisses the dialog if it is still showing.
 */
package com.obnenia.autofm.view.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.obnenia.autofm.R;
import com.obnenia.autofm.tools.BaseTool;
import com.obnenia.autofm.tools.EPSoftKeyBoardListener;
import com.obnenia.autofm.tools.KeyboardUtils;

public class CommentEditviewDialog extends Dialog implements DialogInterface.OnDismissListener {
    EditText comment_content_et;
    Button comment_content_submit;
    /**
     * Posts the delayed keyboard request. It is nulled in onDetachedFromWindow and rebuilt by
     * start_comment when needed.
     */
    Handler handler;

    public interface OnCommentDialogListener {
        void onCommentSend(EditText editText);

        void onCommentDialogHide(EditText editText);
    }

    /**
     * resetInput restores this hint. setDefault_hint changes it only for later resets and leaves
     * the current hint as it is.
     */
    private String default_hint = "想说点什么呢";

    private Activity context;
    private OnCommentDialogListener onCommentDialogListener;


    public CommentEditviewDialog(Activity context) {
        super(context, R.style.selectPhotoDialog);
        setCanceledOnTouchOutside(true);
        // The dialog registers itself as its own dismiss listener, so any dismissal, including a
        // touch outside, reaches onDismiss.
        setOnDismissListener(this);
        this.context = context;
        handler = new Handler();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_comment);
        Window window = getWindow();
        window.setGravity(Gravity.BOTTOM);
        window.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
        initViews();
        initEvents();
    }

    public void setDefault_hint(String default_hint) {
        this.default_hint = default_hint;
    }

    /**
     * Needs onCreate to have run, because comment_content_et is bound only in initViews; before
     * the first show it is null.
     */
    public void resetInput() {
        comment_content_et.setText("");
        comment_content_et.setHint(default_hint);
        comment_content_et.clearFocus();
    }

    public void start_comment(TextView textView) {
        // show() must come first: on the first call it triggers onCreate, which binds the views
        // used below.
        show();
        // An empty source text leaves the current input untouched. Otherwise the text is copied
        // and the cursor moved to its end, so "abc" gives selection 3.
        if (!BaseTool.isEmpty(textView.getText().toString())) {
            comment_content_et.setText(textView.getText().toString());
            comment_content_et.setSelection(comment_content_et.getText().length());
        }
        // The hint is replaced only by a non-null, non-empty source hint; otherwise the previous
        // hint stays.
        if (textView.getHint() != null && !BaseTool.isEmpty(textView.getHint().toString())){
            comment_content_et.setHint(textView.getHint().toString());
        }
        comment_content_et.requestFocus();
        // Called directly because setText is skipped for empty text, and then the watcher would
        // not fire to refresh the button.
        initBtn();
        // The handler is null after a detach, so it is rebuilt when the dialog is reopened.
        if (handler == null) {
            handler = new Handler();
        }
        // The keyboard request runs 100 ms later, after show() and requestFocus(), instead of at
        // once.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                KeyboardUtils.showKeyboard(context, comment_content_et);
            }
        }, 100);
    }

    public void hideAndResetInput() {
        resetInput();
        if (isShowing()) {
            dismiss();
        }
    }

    /**
     * Called from the keyboard-hide callback and from onDismiss. When it dismisses, onDismiss runs
     * it once more; that call finds isShowing() false and stops, but it calls onCommentDialogHide
     * and resetInput a second time.
     */
    private void stop_comment() {
        if (onCommentDialogListener != null) {
            onCommentDialogListener.onCommentDialogHide(comment_content_et);
        }
        resetInput();
        if (isShowing()) {
            dismiss();
        }
    }

    /**
     * Enables submit and turns its text white only when the input is non-empty; an empty input
     * disables it and sets the other colour.
     */
    private void initBtn() {
        if (BaseTool.isEmpty(comment_content_et.getText().toString())) {
            comment_content_submit.setEnabled(false);
            comment_content_submit.setTextColor(Color.parseColor("#ff454545"));
        } else {
            comment_content_submit.setEnabled(true);
            comment_content_submit.setTextColor(Color.parseColor("#ffffffff"));
        }
    }


    private void initViews() {
        comment_content_et = findViewById(R.id.commentdialog_content_et);
        comment_content_submit = findViewById(R.id.commentdialog_content_submit);
    }


    private void initEvents() {
        // Registers on the activity. Keyboard shows are ignored, and a keyboard hide closes the
        // comment through stop_comment.
        EPSoftKeyBoardListener.setListener(context, new EPSoftKeyBoardListener.OnSoftKeyBoardChangeListener() {
            @Override
            public void keyBoardShow(int height) {

            }


            @Override
            public void keyBoardHide(int height) {
                stop_comment();
            }
        });
        comment_content_submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Submitting neither clears nor closes the dialog; the listener receives the
                // EditText and decides.
                if (onCommentDialogListener != null) {
                    onCommentDialogListener.onCommentSend(comment_content_et);
                }
            }
        });
        comment_content_et.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                // Runs after every edit, so the button state stays in step with the text.
                initBtn();
            }
        });
    }

    /**
     * Despite its name, the listener gets both the send and the hide callbacks.
     */
    public void setOnCommentDialogHideListener(OnCommentDialogListener onCommentDialogListener) {
        this.onCommentDialogListener = onCommentDialogListener;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        stop_comment();
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Drops a pending keyboard request so it cannot run after the window is gone.
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
            handler = null;
        }
    }
}
