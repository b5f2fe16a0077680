/*
 * Collects free-text feedback and posts it as the content field to the feedback endpoint. submit
 * trims the input and refuses an empty text with a toast, so blank input sends no request. A reply
 * with HTTP 200 and code 1 shows 提交成功 and finishes the page on the UI thread. Any other outcome
 * shows a toast, or nothing for an empty body, and keeps the page open with the text intact.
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
 * FeedbackActivity - 意见反馈: sends a text to the server, then closes.
 */
public class FeedbackActivity extends AuthActivity {

    EditText et_feedback;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_feedback);
        BaseTool.setStatusBarColor(this, R.color.main_base_bg);

        ((TextView) findViewById(R.id.tv_title)).setText("意见反馈");
        et_feedback = findViewById(R.id.et_feedback);
        findViewById(R.id.iv_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                BaseTool.closeSence(FeedbackActivity.this);
            }
        });
        findViewById(R.id.tv_submit).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                submit();
            }
        });
    }

    private void submit() {
        // Trimming makes input of only spaces or newlines count as empty; for example, "  \n"
        // becomes "" and is rejected before any request.
        String content = et_feedback.getText().toString().trim();
        if (content.isEmpty()) {
            BaseTool.toast("请输入反馈内容");
            return;
        }
        HashMap<String, String> map = new HashMap<>();
        map.put("content", content);
        HttpUtils.getInstance(this).post("https://api.app.example//api/v1.feedback/add", map, new HttpUtils.MyCallback() {
            @Override
            public void success(Response response) throws IOException {
                if (response.code() == 200) {
                    String body = response.body().string();
                    // An empty body is ignored with no message, and the page stays open.
                    if (BaseTool.isEmpty(body)) return;
                    try {
                        JSONObject json = new JSONObject(body);
                        if (json.optInt("code") == 1) {
                            BaseTool.runOnUiToast(FeedbackActivity.this, "提交成功");
                            // finish runs inside runOnUiThread, and the toast goes through
                            // runOnUiToast, so both reach the UI thread whichever thread calls
                            // success.
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    finish();
                                }
                            });
                        } else {
                            // A refused submission shows the server's msg, or 提交失败 when the reply
                            // has none.
                            BaseTool.runOnUiToast(FeedbackActivity.this, json.optString("msg", "提交失败"));
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        BaseTool.runOnUiToast(FeedbackActivity.this, e.getMessage());
                    }
                } else {
                    // A non-200 status shows the HTTP status message and keeps the typed text.
                    BaseTool.runOnUiToast(FeedbackActivity.this, response.message());
                }
            }

            @Override
            public void failed(IOException e) {
                BaseTool.runOnUiToast(FeedbackActivity.this, e.getMessage());
            }
        });
    }
}
