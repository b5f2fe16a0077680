/*
 * Shows a bottom-anchored dialog with camera, gallery and cancel buttons, and forwards each tap to
 * the listener. None of the buttons dismisses the dialog, so the listener must close it.
 * setOnButtonClickListener has to be called before the dialog is shown, because onClick calls the
 * listener without checking for null.
 */
package com.obnenia.autofm.view.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.obnenia.autofm.R;

public class SelectPhotoDialog extends Dialog implements View.OnClickListener {
    private OnButtonClickListener onButtonClickListener;

    public SelectPhotoDialog(Context context) {
        super(context, R.style.selectPhotoDialog);
        setContentView(R.layout.dialog_select_photo);
        Window window = getWindow();
        window.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
        window.setGravity(Gravity.BOTTOM);

        // A tap outside dismisses the dialog without calling any listener method.
        setCanceledOnTouchOutside(true);

        findViewById(R.id.btn_camera).setOnClickListener(this);
        findViewById(R.id.btn_gallery).setOnClickListener(this);
        findViewById(R.id.btn_cancel).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Each button maps to one listener method, and none of these cases calls dismiss.
        switch (v.getId()) {
            case R.id.btn_gallery:
                onButtonClickListener.gallery();
                break;
            case R.id.btn_camera:
                onButtonClickListener.camera();
                break;
            case R.id.btn_cancel:
                onButtonClickListener.cancel();
                break;
        }
    }

    public OnButtonClickListener getOnButtonClickListener() {
        return onButtonClickListener;
    }

    public void setOnButtonClickListener(OnButtonClickListener onButtonClickListener) {
        this.onButtonClickListener = onButtonClickListener;
    }

    public interface OnButtonClickListener {
        /**
         * 选择相册
         */
        void gallery();

        /**
         * 开启相机
         */
        void camera();

        /**
         * Cancel only notifies. Closing the dialog is left to the implementation.
         */
        void cancel();
    }
}
