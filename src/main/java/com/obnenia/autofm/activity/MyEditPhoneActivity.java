/*
 * Starts a phone-number change. The current number must come in the "mobile" extra; without it the
 * screen shows a toast and closes. The get-code button becomes clickable and restyled only while
 * the new number field holds exactly 11 characters. A tap checks the number again and opens
 * LoginVerifCodeActivity with the new number, the old number, type "changemobile" and bind_mobile
 * false.
 */
package com.obnenia.autofm.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.obnenia.autofm.R;
import com.obnenia.autofm.tools.BaseTool;
import com.obnenia.autofm.tools.ProgressDialogUtil;

public class MyEditPhoneActivity extends AuthActivity {

    private String TAG = MyEditPhoneActivity.class.getSimpleName();
    public static Context mContext;

    @OnClick({R.id.iv_back, R.id.rl_edit_tel_get_code})
    public void OnClickFun(View view) {
        switch (view.getId()) {
            case R.id.iv_back:
                BaseTool.closeSence(this);
                break;
            case R.id.rl_edit_tel_get_code:
                String newPhone = et_edit_tel.getText().toString();
                // The trimmed length must be 11, but the untrimmed text is what gets forwarded.
                if (null == newPhone || TextUtils.isEmpty(newPhone) || newPhone.trim().length() != 11) {
                    BaseTool.toast("输入正确手机号");
                    return;
                }
                Intent intent = new Intent(this, LoginVerifCodeActivity.class);
                intent.putExtra("mobile", newPhone);
                intent.putExtra("bind_mobile", false);
                intent.putExtra("type", "changemobile");
                intent.putExtra("mobile_send", oldPhone);
                BaseTool.openSence(this, intent);
                break;
        }
    }

    @BindView(R.id.tv_title)
    TextView tv_title;
    @BindView(R.id.tv_old_phone)
    TextView tv_old_phone;

    @BindView(R.id.et_edit_tel)
    EditText et_edit_tel;
    @BindView(R.id.rl_edit_tel_get_code)
    RelativeLayout rl_edit_tel_get_code;
    @BindView(R.id.tv_edit_tel_get_code)
    TextView tv_edit_tel_get_code;


    /**
     * Read from the "mobile" extra, shown on screen, and forwarded as mobile_send.
     */
    String oldPhone;

    ProgressDialogUtil progressDialogUtil;

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edit_user_tel);
        ButterKnife.bind(this);
        mContext = this;
        oldPhone = getIntent().getStringExtra("mobile");
        // Without a number, views and listeners are not set up and progressDialogUtil stays null
        // before finish.
        if (null != oldPhone && !oldPhone.isEmpty()) {
            initViews();
            initEventAndData();
            progressDialogUtil = new ProgressDialogUtil(this);
        } else {
            BaseTool.toast("参数异常");
            finish();
        }
    }

    private void initViews() {
        tv_title.setText("绑定手机号");
        // This must run after ButterKnife.bind, because setting the click listener there makes the
        // view clickable again.
        rl_edit_tel_get_code.setClickable(false);
        tv_old_phone.setText(oldPhone);
    }


    protected void initEventAndData() {
        et_edit_tel.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // enable the get-code button only for an 11-digit number
                if (!TextUtils.isEmpty(s) && s.length() == 11) {
                    rl_edit_tel_get_code.setClickable(true);
                    rl_edit_tel_get_code.setBackgroundResource(R.drawable.btn_submit_radius_white);
                    tv_edit_tel_get_code.setTextColor(getResources().getColor(R.color.main_base_bg));
                } else {
                    // Any other length restores the grey style and disables the button. 10
                    // characters disable it, 11 enable it, and 12 disable it again.
                    rl_edit_tel_get_code.setClickable(false);
                    rl_edit_tel_get_code.setBackgroundResource(R.drawable.btn_submit_radius_grey);
                    tv_edit_tel_get_code.setTextColor(getResources().getColor(R.color._30));
                }

            }
        });

    }

}
