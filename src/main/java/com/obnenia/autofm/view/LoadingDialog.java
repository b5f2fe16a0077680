package com.obnenia.autofm.view;

import android.app.Dialog;
import android.content.Context;

import com.obnenia.autofm.R;

/**
 * A spinner shown while a request runs; show, hide and dismiss are Dialog's own.
 */
public class LoadingDialog extends Dialog {

    public LoadingDialog(Context context) {
        super(context, R.style.style_alert_confirm_dialog);
        setContentView(R.layout.dialog_loading);
        // Only outside touches are blocked; the back key still cancels it, as Dialog allows by
        // default.
        setCanceledOnTouchOutside(false);
    }
}
