/*
 * Shows a splash screen, then moves on to LoginSelectActivity. If the policy has already been
 * accepted (SPUtils.getReadScret), the move happens after one second. Otherwise the policy text is
 * fetched, and the reply handler posts LOAD_COMPLETE to mHandler, which shows an accept or decline
 * dialog when text came back and otherwise moves on after one second. Tapping the tv view opens
 * MainActivity at once and cancels the pending delayed move. onDestroy clears both handlers.
 */
package com.obnenia.autofm.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.obnenia.autofm.R;
import com.obnenia.autofm.tools.BarUtils;
import com.obnenia.autofm.tools.BaseTool;
import com.obnenia.autofm.tools.HttpUtils;
import com.obnenia.autofm.tools.NavigationBarUtil;
import com.obnenia.autofm.tools.SPUtils;
import com.obnenia.autofm.view.dialog.AlertConfirmDialog;

import java.io.IOException;
import java.util.HashMap;
import java.util.Timer;
import java.util.TimerTask;

import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

public class SplashActivity extends AppCompatActivity implements View.OnClickListener {
    private int recLen = 5;
    private TextView tv;
    private Handler handler;
    /**
     * Last delayed navigation posted on handler, kept so onClick can cancel it.
     */
    private Runnable runnable;
    Timer timer = new Timer();
    /**
     * Handler created in onCreate on the main thread; the network callback posts LOAD_COMPLETE to
     * it, so showDialog and navigation run on the main thread.
     */
    private Handler mHandler;
    private static final int LOAD_COMPLETE = 1;
    /**
     * Static; set in each onCreate and read by the network callbacks to show toasts, so it refers
     * to the most recently created splash.
     */
    private static Context mContext;
    /**
     * Policy text from the server; null or empty means no dialog is shown.
     */
    String dialogContent;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // setNavigationBarColor exists only from Lollipop on, hence the version check.
        if (NavigationBarUtil.hasNavigationBar(this) && Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP){
            getWindow().setNavigationBarColor(getResources().getColor(R.color.main_base_bg));
        }
        BarUtils.setStatusBarColor(this, Color.TRANSPARENT);
        super.onCreate(savedInstanceState);
        mContext = this;
        setContentView(R.layout.activity_splash);
        mHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                // A reply that comes after the splash has gone neither shows the dialog nor
                // navigates.
                if (isDestroyed()) {
                    return;
                }
                switch (msg.what) {
                    case LOAD_COMPLETE:
                        // Example: when data holds no content key, optString returns "", so the
                        // dialog is skipped and navigation runs after 1000 ms; null, from a failed
                        // or data-less reply, does the same.
                        if (dialogContent != null && !dialogContent.isEmpty()) {
                            showDialog();
                        } else {
                            handler.postDelayed(runnable = new Runnable() {
                                @Override
                                public void run() {
                                    startActivity(new Intent(SplashActivity.this, LoginSelectActivity.class));
                                    overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
                                    finish();
                                }
                            }, 1000);
                        }
                        break;
                }
            }
        };
        handler = new Handler();
        initView();
        // The flag is true once the user has accepted the dialog, so later launches skip both the
        // fetch and the dialog.
        if(SPUtils.getReadScret()) {
            handler.postDelayed(runnable = new Runnable() {
                @Override
                public void run() {
                    startActivity(new Intent(SplashActivity.this, LoginSelectActivity.class));
                    overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
                    finish();
                }
            }, 1000);
        } else {
            getHomeSecret();
        }
    }

    private void showDialog() {
        AlertConfirmDialog dialog = new AlertConfirmDialog(this, "欢迎使用"
                + this.getResources().getString(R.string.app_name), dialogContent, "同意", "不同意");
        // Neither back nor an outside touch closes the dialog, so one of the two buttons must be
        // pressed.
        dialog.setCanceledOnTouchOutside(false);
        dialog.setCancelable(false);
        dialog.setOnCertainButtonClickListener(new AlertConfirmDialog.OnCertainButtonClickListener() {
            @Override
            public void onCertainButtonClick() {
                // The flag is stored before leaving, so the next launch goes straight on.
                SPUtils.setReadScret(true);
                dialog.dismiss();
                startActivity(new Intent(SplashActivity.this, LoginSelectActivity.class));
                overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
                finish();
            }

            @Override
            public void onCancleButtonClick() {
                dialog.dismiss();
                // Declining closes the splash without storing the flag, so the next launch asks
                // again.
                finish();
            }
        });
        dialog.show();
    }

    private void getHomeSecret() {
        HashMap<String,String> map = new HashMap<>();
        HttpUtils.getInstance(this).post("https://api.app.example//api/v1.app/policy", map, new HttpUtils.MyCallback() {
            @Override
            public void success(Response response) throws IOException {
                if(response.code() == 200) {
                    String body = response.body().string();
                    if(BaseTool.isEmpty(body)){
                        // An empty body still sends LOAD_COMPLETE; with dialogContent null the
                        // splash moves on without a dialog.
                        mHandler.sendEmptyMessage(LOAD_COMPLETE);
                        return;
                    }

                    try {
                        JSONObject json = new JSONObject(body);
                        if(json.optInt("code") == 1){
                            JSONObject jsonObject = json.optJSONObject("data");
                            if(jsonObject != null) {
                                dialogContent = jsonObject.optString("content");
                            }
                            mHandler.sendEmptyMessage(LOAD_COMPLETE);
                        } else if(json.optInt("code") == 0){
                            BaseTool.runOnUiToast((Activity) SplashActivity.mContext,"error:" + json.optString("msg"));
                        } else {
                            BaseTool.runOnUiToast((Activity) SplashActivity.mContext,"非法请求请联系管理员");
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        // The message is sent before the toast, so parse errors still let the
                        // splash proceed.
                        mHandler.sendEmptyMessage(LOAD_COMPLETE);
                        BaseTool.runOnUiToast((Activity) SplashActivity.mContext,e.getMessage());
                    }
                } else {
                    // Like a failed request, a refused one goes on without the dialog.
                    mHandler.sendEmptyMessage(LOAD_COMPLETE);
                }
            }

            @Override
            public void failed(IOException e) {
                BaseTool.runOnUiToast((Activity) SplashActivity.mContext,e.getMessage());
                // Network failure also proceeds, without the dialog.
                mHandler.sendEmptyMessage(LOAD_COMPLETE);
            }
        });
    }

    TimerTask task = new TimerTask() {
        @Override
        public void run() {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    recLen--;
                    tv.setText("跳过 "+recLen);
                    if(recLen<0){
                        timer.cancel();
                        tv.setVisibility(View.GONE);
                    }
                }
            });
        }
    };

    private void initView() {
        tv = findViewById(R.id.tv);
        tv.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv:
                // Goes to MainActivity rather than LoginSelectActivity, and removes the pending
                // delayed move so a second screen is not opened.
                Intent intent = new Intent(this, MainActivity.class);
                startActivity(intent);
                finish();
                if (runnable != null) {
                    handler.removeCallbacks(runnable);
                }
                break;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // removeCallbacksAndMessages(null) drops every pending message and runnable, so no delayed
        // navigation or queued LOAD_COMPLETE runs after the splash is gone.
        if(this.mHandler != null) {
            this.mHandler.removeCallbacksAndMessages(null);
        }
        if(this.handler != null) {
            this.handler.removeCallbacksAndMessages(null);
        }
        timer.cancel();
    }
}
