/*
 * Edits the user's nickname. The field is prefilled from the "nick" extra, and a counter tracks
 * its length as the user types. Submit checks for 1 to 10 characters, shows a progress dialog and
 * posts the nickname to the server. Each reply dismisses the dialog, and a server code of 1 shows
 * a message and closes the screen.
 */
package com.obnenia.autofm.activity;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.obnenia.autofm.R;
import com.obnenia.autofm.tools.BaseTool;
import com.obnenia.autofm.tools.HttpUtils;
import com.obnenia.autofm.tools.ProgressDialogUtil;

import java.io.IOException;
import java.util.HashMap;

import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

public class MyEditNickActivity extends AuthActivity {

    private String TAG = MyEditNickActivity.class.getSimpleName();
    /**
     * Set in onCreate and used only by the network callbacks, which cast it to Activity for
     * toasts.
     */
    public Context mContext;

    @OnClick({R.id.iv_back, R.id.tv_submit})
    public void OnClickFun(View view) {
        switch (view.getId()) {
            case R.id.iv_back:
                BaseTool.closeSence(this);
                break;
            case R.id.tv_submit:
                String nick = et_edit_nick.getText().toString();
                // Valid lengths are 1 to 10 characters. An 11-character nickname gets a toast and
                // no request is sent.
                if (null == nick || TextUtils.isEmpty(nick) || nick.length() < 1 || nick.length() > 10) {
                    BaseTool.toast("输入长度1-10位");
                    return;
                }
                sendMsg(nick);
                break;

        }
    }

    @BindView(R.id.tv_title)
    TextView tv_title;
    @BindView(R.id.et_edit_nick)
    EditText et_edit_nick;
    @BindView(R.id.tv_edit_nick_count)
    TextView tv_edit_nick_count;
    @BindView(R.id.tv_submit)
    TextView tv_submit;

    ProgressDialogUtil progressDialogUtil;


    /**
     * Views must be bound before initViews and initEventAndData read the bound fields.
     * progressDialogUtil is used only in sendMsg, which can run only after a submit click.
     */
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edit_user_nick);
        ButterKnife.bind(this);

        initViews();
        initEventAndData();

        mContext = this;
        progressDialogUtil = new ProgressDialogUtil(this);
    }

    private void initViews() {
        tv_title.setText("编辑昵称");
        tv_submit.setText("完成");
        tv_submit.setVisibility(View.VISIBLE);


        // If the extra is absent or empty, the field and counter keep their layout defaults.
        String nickname = getIntent().getStringExtra("nick");
        if (null != nickname && nickname.length() > 0) {
            et_edit_nick.setText(nickname);
            tv_edit_nick_count.setText(nickname.length() + "/10");
        }
    }


    protected void initEventAndData() {
        et_edit_nick.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // For example, typing "abc" shows "3/10". An empty field leaves the counter at its
                // last value.
                if (!TextUtils.isEmpty(s)) {
                    tv_edit_nick_count.setText(s.length() + "/10");
                }

            }
        });

    }

    private void sendMsg(String nick) {
        if (null == nick || nick.isEmpty())
            return;
        if (nick.length() > 10) {
            nick = nick.substring(0, 9);
        }
        // Shown before the request; both callbacks dismiss it on the UI thread.
        progressDialogUtil.show("提交中");
        HttpUtils httpUtils = HttpUtils.getInstance(this);
        HashMap map = new HashMap();
        map.put("nickname", "" + nick);
        httpUtils.post("https://api.fmapp.example//api/user/profile", map, new HttpUtils.MyCallback() {


            @Override
            public void success(Response response) throws IOException {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        progressDialogUtil.dismiss();
                    }
                });
                if (response.code() == 200) {
                    String resStr = response.body().string();
                    if (BaseTool.isEmpty(resStr))
                        return;
                    try {
                        JSONObject jsonObject = new JSONObject(resStr);
                        // On code 1, shows the server's msg if present, otherwise a default text,
                        // then closes. Other codes show nothing, and the screen stays open with
                        // the dialog already dismissed.
                        if (jsonObject.optInt("code") ==1) {
                            String msg = jsonObject.has("msg") ? jsonObject.optString("msg") : "修改成功";
                            BaseTool.runOnUiToast((Activity) mContext, msg);
                            finish();

                        }
                    } catch (JSONException e) {
                        e.printStackTrace();

                        BaseTool.runOnUiToast((Activity) mContext, e.getMessage());

                    }
                } else {
                    // A non-200 status shows the HTTP status message.
                    BaseTool.runOnUiToast((Activity) mContext, response.message());
                }

            }

            @Override
            public void failed(IOException e) {
                // A transport failure also dismisses the dialog and then shows the exception
                // message.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        progressDialogUtil.dismiss();
                    }
                });
                BaseTool.runOnUiToast((Activity) mContext, e.getMessage());

            }
        });
    }

}
