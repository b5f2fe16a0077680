/*
 * Edits one delivery address kept on the server: name, mobile and address text. onCreate fetches
 * the saved address at once and, when one exists, fills the three fields on the UI thread. save
 * requires all three trimmed fields to be non-empty and posts them to the save endpoint. On HTTP
 * 200 with code 1 it shows 保存成功 and closes; any other reply shows a toast and leaves the form as
 * typed.
 */
package com.obnenia.autofm.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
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
 * MyAddressActivity - 我的地址: the delivery address (name, phone, address), loaded and saved on
 * the server.
 */
public class MyAddressActivity extends AuthActivity {

    EditText et_address_name;
    EditText et_address_phone;
    EditText et_address_detail;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_address);
        BaseTool.setStatusBarColor(this, R.color.main_base_bg);

        ((TextView) findViewById(R.id.tv_title)).setText("我的地址");
        et_address_name = findViewById(R.id.et_address_name);
        et_address_phone = findViewById(R.id.et_address_phone);
        et_address_detail = findViewById(R.id.et_address_detail);
        findViewById(R.id.iv_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                BaseTool.closeSence(MyAddressActivity.this);
            }
        });
        findViewById(R.id.tv_submit).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                save();
            }
        });
        // The load starts after the views are looked up, since the reply writes into them.
        getAddress();
    }

    private void getAddress() {
        HttpUtils.getInstance(this).post("https://api.app.example//api/v1.address/get", new HashMap<String, String>(), new HttpUtils.MyCallback() {
            @Override
            public void success(Response response) throws IOException {
                // Unlike the save path, a failed HTTP status here shows nothing and the form stays
                // empty.
                if (response.code() != 200) return;
                String body = response.body().string();
                if (BaseTool.isEmpty(body)) return;
                try {
                    JSONObject json = new JSONObject(body);
                    final JSONObject data = json.optJSONObject("data");
                    // No data or no mobile: no address saved yet, the fields stay empty.
                    if (json.optInt("code") != 1 || data == null || !data.has("mobile")) return;
                    // Missing name or address keys give empty strings through optString; the
                    // setText calls run on the UI thread via runOnUiThread.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            et_address_name.setText(data.optString("name"));
                            et_address_phone.setText(data.optString("mobile"));
                            et_address_detail.setText(data.optString("address"));
                        }
                    });
                } catch (JSONException e) {
                    e.printStackTrace();
                    // A body that is not valid JSON shows the parser's message and leaves the
                    // fields untouched.
                    BaseTool.runOnUiToast(MyAddressActivity.this, e.getMessage());
                }
            }

            @Override
            public void failed(IOException e) {
                BaseTool.runOnUiToast(MyAddressActivity.this, e.getMessage());
            }
        });
    }

    /**
     * Reads the form as it stands, whether it was loaded by getAddress or typed by the user.
     */
    private void save() {
        String name = et_address_name.getText().toString().trim();
        String mobile = et_address_phone.getText().toString().trim();
        String address = et_address_detail.getText().toString().trim();
        // Every field must be non-empty after trimming, so a name of only spaces blocks the save;
        // the mobile text gets no format check here, unlike in LoginPhoneActivity.
        if (name.isEmpty() || mobile.isEmpty() || address.isEmpty()) {
            BaseTool.toast("请填写完整的收货信息");
            return;
        }
        HashMap<String, String> map = new HashMap<>();
        map.put("name", name);
        map.put("mobile", mobile);
        map.put("address", address);
        HttpUtils.getInstance(this).post("https://api.app.example//api/v1.address/save", map, new HttpUtils.MyCallback() {
            @Override
            public void success(Response response) throws IOException {
                // Handles the reply like FeedbackActivity does: an empty body is ignored silently,
                // code 1 closes the page, and anything else toasts the server's msg or 保存失败.
                if (response.code() == 200) {
                    String body = response.body().string();
                    if (BaseTool.isEmpty(body)) return;
                    try {
                        JSONObject json = new JSONObject(body);
                        if (json.optInt("code") == 1) {
                            BaseTool.runOnUiToast(MyAddressActivity.this, "保存成功");
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    // finish runs on the UI thread, and only after the server
                                    // answered with code 1.
                                    finish();
                                }
                            });
                        } else {
                            BaseTool.runOnUiToast(MyAddressActivity.this, json.optString("msg", "保存失败"));
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        BaseTool.runOnUiToast(MyAddressActivity.this, e.getMessage());
                    }
                } else {
                    // A non-200 status shows the HTTP status message and keeps the form as typed.
                    BaseTool.runOnUiToast(MyAddressActivity.this, response.message());
                }
            }

            @Override
            public void failed(IOException e) {
                BaseTool.runOnUiToast(MyAddressActivity.this, e.getMessage());
            }
        });
    }
}
