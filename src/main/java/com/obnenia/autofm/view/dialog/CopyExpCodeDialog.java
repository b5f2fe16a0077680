/*
 * An alert dialog that shows a shipment tracking number and offers two actions. Tapping the number
 * copies it to the clipboard and shows a toast reporting success or failure. The confirm button
 * opens the given link in a web view, notifies the optional listener and then dismisses. Both
 * strings are fixed in the constructor and applied once onCreate has bound the views.
 */
package com.obnenia.autofm.view.dialog;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.obnenia.autofm.R;
import com.obnenia.autofm.tools.BaseTool;

public class CopyExpCodeDialog extends AlertDialog {

    /**
     * Cast to Activity for the clipboard copy, so the dialog must be built with an Activity
     * context, or that tap throws ClassCastException.
     */
    private Context context;
    private TextView tv_exp_code;
    private Button mConfirmBtn;
    private OnCertainButtonClickListener mOnCertainButtonClickListener;
    String exp_code_str = "";
    String exp_code_link = "";

    public interface OnCertainButtonClickListener {
        void onCertainButtonClick();
    }

    public CopyExpCodeDialog(Context context, String exp_code_str, String exp_code_link) {
        super(context, R.style.style_alert_confirm_dialog);
        // A touch outside closes the dialog without opening the link or calling the listener.
        setCanceledOnTouchOutside(true);
        this.context = context;
        this.exp_code_str = exp_code_str;
        this.exp_code_link = exp_code_link;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_exp);
        // Order matters: initEvents attaches listeners to the views that initViews looks up.
        initViews();
        initDatas();
        initEvents();
    }

    //初始化View
    private void initViews() {
        tv_exp_code = findViewById(R.id.tv_exp_code);
        mConfirmBtn = findViewById(R.id.btn_submit);
        if (tv_exp_code != null) {
            tv_exp_code.setText(exp_code_str);
        }
    }

    private void initDatas() {
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        params.gravity = Gravity.CENTER_HORIZONTAL;
    }

    private void initEvents() {
        tv_exp_code.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (BaseTool.copy((Activity) context, exp_code_str)) {
                    BaseTool.toast("物流单号已复制");
                } else {
                    BaseTool.toast("复制失败");
                }
            }
        });
        mConfirmBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The link opens before the listener runs and before dismiss, so the listener
                // still sees the dialog showing.
                BaseTool.startWebview(context, exp_code_link);
                if (mOnCertainButtonClickListener != null) {
                    mOnCertainButtonClickListener.onCertainButtonClick();
                }
                dismiss();
            }
        });

    }

    /**
     * Optional. It is read at click time, so it can be set at any point before the confirm tap.
     */
    public void setOnCertainButtonClickListener(OnCertainButtonClickListener mOnCertainButtonClickListener) {
        this.mOnCertainButtonClickListener = mOnCertainButtonClickListener;
    }
}
