/*
 * Checks login for the activities that extend it. Each time the activity resumes, it posts to the
 * token-check endpoint. A reply with a code other than 1, or an HTTP 401 status, sends message -1
 * to mCheckHandler. On the main thread the handler shows an expiry dialog if the activity is still
 * alive. Confirming the dialog clears the saved token and opens LoginSelectActivity. Other errors
 * only show a toast, and onDestroy drops any pending message.
 */
package com.obnenia.autofm.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.obnenia.autofm.tools.BaseTool;
import com.obnenia.autofm.tools.HttpUtils;
import com.obnenia.autofm.tools.SPUtils;
import com.obnenia.autofm.view.dialog.AlertConfirmDialog;

import java.io.IOException;
import java.util.HashMap;

import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Description：校验登录 activity
 */
public class AuthActivity extends BaseActivity {
    /**
     * Kept so the anonymous callback and dialog listener can reach the activity and check whether
     * it was destroyed.
     */
    private AuthActivity mContext;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = this;

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Drops a pending -1 message, so no dialog is attempted after destruction.
        if (mCheckHandler != null) mCheckHandler.removeCallbacksAndMessages(null);
    }

    /**
     * Bound to the main looper when the activity is constructed, so the network callback can post
     * here to show the dialog.
     */
    private Handler mCheckHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case -1:
                    // A dialog cannot be shown on a destroyed activity, so a late message is
                    // ignored.
                    if (mContext != null && !mContext.isDestroyed()) {
                        showAlert();
                    }
                    break;
            }
        }
    };

    protected void showAlert() {
        AlertConfirmDialog dialog = new AlertConfirmDialog(this, "提示", "您的登录信息已过期，请重新登录", "确定");
        dialog.setOnCertainButtonClickListener(new AlertConfirmDialog.OnCertainButtonClickListener() {
            @Override
            public void onCertainButtonClick() {
                // The stored token is cleared before the login screen opens, so later requests no
                // longer carry the old value.
                SPUtils.setToken("");
                Intent intent = new Intent(mContext, LoginSelectActivity.class);
                BaseTool.openSence(mContext, intent, true, true);
            }

            @Override
            public void onCancleButtonClick() {
            }
        });
        dialog.show();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every resume, so returning from another screen repeats the check; overlapping
        // replies can each post -1.
        loginCheck();
    }

    private void loginCheck() {
        HttpUtils.getInstance(this).post("https://api.audio-host.example//api/token/check", new HashMap<String, String>(), new HttpUtils.MyCallback() {
            @Override
            public void success(Response response) throws IOException {
                if (response.code() == 200) {
                    String json = response.body().string();
                    if (BaseTool.isEmpty(json)) {
                        BaseTool.runOnUiToast(mContext, response.message());
                        return;
                    }
                    try {
                        JSONObject jsonObject = new JSONObject(json);
                        // optInt returns 0 when code is absent, so a reply without a code is also
                        // treated as expired.
                        if (jsonObject.optInt("code") != 1) {
                            mCheckHandler.sendEmptyMessage(-1);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        BaseTool.runOnUiToast(mContext, e.getMessage());
                    }

                } else if (response.code() == 401) {
                    mCheckHandler.sendEmptyMessage(-1);
                } else {
                    BaseTool.runOnUiToast(mContext, response.message());
                }

            }

            @Override
            public void failed(IOException e) {
                // A network failure only shows a toast; the user stays logged in.
                BaseTool.runOnUiToast(mContext, "服务器打盹了");
            }
        });
    }

}
