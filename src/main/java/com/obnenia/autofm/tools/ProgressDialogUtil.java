/*
 * Shows one progress dialog at a time from static methods, using a context stored by the
 * constructor, so an instance must be created with an Activity before show is called. The shorter
 * show overloads use an empty title.
 */
package com.obnenia.autofm.tools;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;

/**
 * 加载弹窗工具类
 */
public class ProgressDialogUtil {
    private static ProgressDialog mDialog;
    private static Context mContext;

    public ProgressDialogUtil(Context mContext) {
        // Writes the static field, so each new instance replaces the context every show call uses.
        this.mContext=mContext;

    }



    public static void show(String title, String message, boolean isCancelable) {
        if(mDialog!=null) {
            mDialog=null;

        }
        mDialog = new ProgressDialog(mContext);
        //设置是否可取消
        mDialog.setCancelable(isCancelable);
        mDialog.setTitle(title);
        mDialog.setMessage(message);
        //判断上下文传入的界面是否有效和弹窗是否有效
        if (mContext != null && !((Activity) mContext).isFinishing() && !mDialog.isShowing()) {
            mDialog.show();
        }
    }


    /**
     * 展示Dialog
     */
    public static void show(String message) {
        show("", message, false);
    }

    /**
     * 展示可设置是否可取消的Dialog
     */
    public static void show(String message, boolean isCancelable) {
        show("", message, isCancelable);
    }


    //销毁弹窗
    public static void dismiss() {
        // The dialog reference is kept after dismissing; the next show builds a fresh one.
        if (mDialog == null) return;
        if (mDialog.isShowing()) {
            mDialog.dismiss();
        }
    }

}
