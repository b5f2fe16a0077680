/*
 * Base for screens usable without login. It keeps itself in mContext and offers showLoginAlert, a
 * dialog whose confirm button clears the stored token and opens LoginSelectActivity; its cancel
 * handler does nothing.
 */
package com.obnenia.autofm.activity;

import android.content.Intent;
import android.os.Bundle;

import com.obnenia.autofm.tools.BaseTool;
import com.obnenia.autofm.tools.SPUtils;
import com.obnenia.autofm.view.dialog.AlertConfirmDialog;

/**
 * UnAuthActivity - 无需认证
 */
public class UnAuthActivity extends BaseActivity {
    /**
     * Set in onCreate so the dialog listener can reach this activity.
     */
    public UnAuthActivity mContext;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = this;
    }

    protected void showLoginAlert() {
        AlertConfirmDialog dialog = new AlertConfirmDialog(this,"提示","您需要先登录","去登陆","取消");
        dialog.setOnCertainButtonClickListener(new AlertConfirmDialog.OnCertainButtonClickListener() {
            @Override
            public void onCertainButtonClick() {
                // The token is emptied before LoginSelectActivity opens, so the next screen starts
                // without a session.
                SPUtils.setToken("");
                BaseTool.openSence(mContext,new Intent(mContext,LoginSelectActivity.class),true,true);
            }

            @Override
            public void onCancleButtonClick() {

            }
        });
        dialog.show();
    }
}
