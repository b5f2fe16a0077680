package com.obnenia.autofm.view.dialog;

import android.content.Context;

/**
 * AlertConfirmDialog under its other name, with its own listener type.
 */
public class BaseConfirmDialog extends AlertConfirmDialog {

    /**
     * Adds no methods; any of its listeners also fits setOnCertainButtonClickListener.
     */
    public interface OnCertainButtonClickListener extends AlertConfirmDialog.OnCertainButtonClickListener {
    }

    public BaseConfirmDialog(Context context, String title, String msg, String ok, String cancel) {
        super(context, title, msg, ok, cancel);
    }
}
