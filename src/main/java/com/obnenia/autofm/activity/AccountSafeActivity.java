/*
 * Shows the phone number bound to the logged-in account and opens MyEditPhoneActivity to change
 * it. Each time the page resumes, getUserInfo posts an empty form to the user-info endpoint. If
 * the reply has code 1 and a data object, it stores data.mobile in the mobile field and shows it.
 * The row click passes that stored mobile as the "mobile" extra, so a tap before the first
 * successful reply passes an empty string.
 */
package com.obnenia.autofm.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.obnenia.autofm.R;
import com.obnenia.autofm.tools.BaseTool;
import com.obnenia.autofm.tools.HttpUtils;

import java.io.IOException;
import java.util.HashMap;

import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * AccountSafeActivity - 账号安全: shows the bound number and opens MyEditPhoneActivity to change it.
 */
public class AccountSafeActivity extends AuthActivity {

    TextView tv_account_phone;
    /**
     * Starts as an empty string so the extra sent by the phone row is not null before the first
     * reply; it is filled from the server reply on the UI thread.
     */
    String mobile = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_account_safe);
        BaseTool.setStatusBarColor(this, R.color.main_base_bg);

        ((TextView) findViewById(R.id.tv_title)).setText("账号安全");
        tv_account_phone = findViewById(R.id.tv_account_phone);
        findViewById(R.id.iv_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                BaseTool.closeSence(AccountSafeActivity.this);
            }
        });
        findViewById(R.id.rl_account_phone).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(AccountSafeActivity.this, MyEditPhoneActivity.class);
                intent.putExtra("mobile", mobile);
                BaseTool.openSence(AccountSafeActivity.this, intent);
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reloading on every resume makes a number changed in MyEditPhoneActivity appear when the
        // user comes back here.
        getUserInfo();
    }

    private void getUserInfo() {
        HttpUtils.getInstance(this).post("https://api.app.example//api/user/getUserInfo", new HashMap<String, String>(), new HttpUtils.MyCallback() {
            @Override
            public void success(Response response) throws IOException {
                // A non-200 HTTP status is shown as a toast with the status message, and the body
                // is not read.
                if (response.code() != 200) {
                    BaseTool.runOnUiToast(AccountSafeActivity.this, response.message());
                    return;
                }
                String body = response.body().string();
                if (BaseTool.isEmpty(body)) return;
                try {
                    JSONObject json = new JSONObject(body);
                    final JSONObject data = json.optJSONObject("data");
                    // A reply whose code is not 1, or that lacks a data object, is dropped with no
                    // message and the number already shown stays.
                    if (json.optInt("code") != 1 || data == null) return;
                    // The field and the TextView are set inside runOnUiThread, so the view is
                    // touched on the UI thread whichever thread calls success.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            mobile = data.optString("mobile");
                            tv_account_phone.setText(mobile);
                        }
                    });
                } catch (JSONException e) {
                    e.printStackTrace();
                    BaseTool.runOnUiToast(AccountSafeActivity.this, e.getMessage());
                }
            }

            @Override
            public void failed(IOException e) {
                BaseTool.runOnUiToast(AccountSafeActivity.this, e.getMessage());
            }
        });
    }
}
