/*
 * First step of phone login, or of binding a phone to a new WeChat account: it reads and checks
 * the number, then forwards it with the flow's state to LoginVerifCodeActivity. The bind_mobile
 * and token extras received here are passed on unchanged, and the type extra is always
 * "mobilelogin".
 */
package com.obnenia.autofm.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.obnenia.autofm.R;
import com.obnenia.autofm.tools.BaseTool;

/**
 * Asks for the phone number and hands it to LoginVerifCodeActivity. With bind_mobile true (a new
 * WeChat account) the number is bound to the account of the passed token.
 */
public class LoginPhoneActivity extends UnAuthActivity {

    EditText et_login_phone;
    boolean bind_mobile;
    String token;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login_phone);
        BaseTool.setStatusBarColor(this, R.color.main_base_bg);
        // Missing extras give false and null, which is the plain phone-login case with the 手机号登录
        // title.
        bind_mobile = getIntent().getBooleanExtra("bind_mobile", false);
        token = getIntent().getStringExtra("token");

        ((TextView) findViewById(R.id.tv_title)).setText(bind_mobile ? "绑定手机号" : "手机号登录");
        et_login_phone = findViewById(R.id.et_login_phone);
        findViewById(R.id.iv_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                BaseTool.closeSence(LoginPhoneActivity.this);
            }
        });
        findViewById(R.id.btn_login_next).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                next();
            }
        });
    }

    private void next() {
        String mobile = et_login_phone.getText().toString().trim();
        // Accepts exactly eleven digits and nothing else; for example, "12345678901" passes, while
        // ten digits or a leading "+" fails, and no prefix is checked.
        if (!mobile.matches("\\d{11}")) {
            BaseTool.toast("请输入正确的手机号");
            return;
        }
        Intent intent = new Intent(this, LoginVerifCodeActivity.class);
        intent.putExtra("mobile", mobile);
        intent.putExtra("bind_mobile", bind_mobile);
        intent.putExtra("token", token);
        intent.putExtra("type", "mobilelogin");
        BaseTool.openSence(this, intent);
    }
}
