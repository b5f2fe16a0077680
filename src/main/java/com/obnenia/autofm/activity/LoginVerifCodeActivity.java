/*
 * SMS code entry step for login or mobile change. The intent supplies the number, an optional
 * display/send number, a type, a WeChat-binding flag and a token. A code is sent as soon as the
 * screen opens, with a 60-second lock on resending. When VerificationCodeInput reports a complete
 * code, the code and number are posted to the login or change-mobile endpoint. On a success code
 * with user info, the token and info are stored and the main screen replaces the rest. Other
 * outcomes show a toast, except an empty body.
 */
package com.obnenia.autofm.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.obnenia.autofm.R;
import com.obnenia.autofm.tools.BaseTool;
import com.obnenia.autofm.tools.HttpUtils;
import com.obnenia.autofm.tools.SPUtils;
import com.obnenia.autofm.view.VerificationCodeInput;

import java.io.IOException;
import java.util.HashMap;

import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

public class LoginVerifCodeActivity extends UnAuthActivity {
  @BindView(R.id.verificationCodeInput) VerificationCodeInput verificationCodeInput;
  @BindView(R.id.tv_send_phone) TextView tv_send_phone;
  @BindView(R.id.tv_send_again) TextView tv_send_again;
  String mobile;
  /**
   * Shown on screen and used for sending the SMS; it falls back to mobile when there is no
   * "mobile_send" extra. The verification request always posts mobile.
   */
  String mobileSend;
  boolean wechat_login = false;
  String token;
  /**
   * Replaced by any non-empty "type" extra. It is passed to the SMS call, and "changemobile"
   * switches the verification endpoint.
   */
  String type = "mobilelogin";
  CountDownTimer timer = null;
  /**
   * True for the whole countdown and reset only in onFinish, so it blocks a new send until the 60
   * seconds are over.
   */
  boolean isSending = false;

  @Override protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_login_next);
    BaseTool.setStatusBarColor(this, R.color.main_base_bg);
    ButterKnife.bind(this);
    Intent intent = getIntent();
    wechat_login = intent.getBooleanExtra("bind_mobile", false);
    token = intent.getStringExtra("token");
    mobile = intent.getStringExtra("mobile");
    mobileSend = intent.hasExtra("mobile_send") ? intent.getStringExtra("mobile_send") : mobile;
    String typeExtra = intent.getStringExtra("type");
    if (typeExtra != null && !typeExtra.isEmpty()) {
      type = typeExtra;
    }
    initEvent();
  }

  private void initEvent() {
    verificationCodeInput.setOnCompleteListener(new VerificationCodeInput.Listener() {
      @Override public void onComplete(String content) {
        login(content);
      }
    });
    // Without a number the screen finishes before any SMS is sent.
    if (mobile != null && !mobile.isEmpty()) {
      tv_send_phone.setText(mobileSend);
    } else {
      BaseTool.toast("参数异常");
      finish();
      return;
    }
    sendMsg();
  }

  @OnClick({ R.id.iv_close, R.id.tv_send_again })
  public void clickFun(View view) {
    switch (view.getId()) {
      case R.id.iv_close:
        BaseTool.closeSence(this);
        break;
      case R.id.tv_send_again:
        sendMsg();
        break;
    }
  }

  //发送验证码
  private void sendMsg() {
    if (isSending) return;
    tv_send_again.setClickable(false);
    isSending = true;
    // Only a finished timer can remain here, because isSending blocks a new send while one is
    // running.
    if (timer != null) {
      timer.cancel();
    }
    // Runs for 60,000 ms with 1,000 ms ticks. The label comes from the separate second counter,
    // not from millisUntilFinished, so the first tick shows 59.
    timer = new CountDownTimer(60 * 1000, 1000) {
      @Override public void onTick(long millisUntilFinished) {
        second--;
        tv_send_again.setText(second + "秒后重新发送验证码");
      }

      @Override public void onFinish() {
        tv_send_again.setClickable(true);
        isSending = false;
        // Reset so the next countdown also starts from 60.
        second = 60;
        tv_send_again.setText("重新发送验证码");
      }
    };
    timer.start();
    // The timer already runs before the request, so resend stays locked even if sending fails.
    BaseTool.do_send_sms(this, mobileSend, type);
  }

  protected void hideInput(){
    InputMethodManager inputMethodManager = (InputMethodManager)getSystemService(INPUT_METHOD_SERVICE);
    // peekDecorView can return null when no decor exists yet, in which case there is nothing to
    // hide.
    View v = getWindow().peekDecorView();
    if(null != v){
      inputMethodManager.hideSoftInputFromWindow(v.getWindowToken(), 0);
    }
  }

  private void login(final String captcha) {
    hideInput();
    HttpUtils instance = HttpUtils.getInstance(this);
    HashMap<String, String> param = new HashMap<>();
    String reqUrl ="https://api.fm-app.example//api/user/mobilelogin";
    // Change-mobile posts only captcha and mobile. Login also posts bind_mobile "1" for WeChat
    // binding or "0" otherwise, plus the token or an empty string.
    if(type.equals("changemobile")){
      reqUrl ="https://api.fm-app.example//api/user/changemobile";
    }else{
      param.put("bind_mobile", wechat_login?"1":"0");
      param.put("token", token==null?"":token);
    }
    param.put("captcha",captcha);
    param.put("mobile",mobile);
    instance.post(reqUrl, param,new HttpUtils.MyCallback() {
      // UI work in this callback goes through runOnUiThread or runOnUiToast.
      @Override public void success(Response response) throws IOException {
        if(response.code()==200){
          String result = response.body().string();
          // An empty body ends quietly, with no toast.
          if(BaseTool.isEmpty(result)){
            return;
          }
          try {
            JSONObject res = new JSONObject(result);
            // Code 1 means success. If data or userinfo is missing, nothing visible happens.
            if(res.optInt("code")==1){
              JSONObject data=res.optJSONObject("data");
              if(data!=null) {
                JSONObject userinfo=data.optJSONObject("userinfo");
                if(userinfo!=null) {
                  SPUtils.setToken(userinfo.optString("token"));
                  SPUtils.setUserInfo(userinfo.toString());
                  runOnUiThread(new Runnable() {
                    @Override public void run() {
                      BaseTool.openSenceCloseOthers(LoginVerifCodeActivity.this, new Intent(LoginVerifCodeActivity.this, MainActivity.class));
                      finish();
                    }
                  });
                }
              }
            }else{
              // Falls back to the default text when the response carries no msg.
              String msg = "验证失败";
              if(res.has("msg")){
                msg = res.optString("msg");
              }
              BaseTool.runOnUiToast(mContext,msg);
            }
          } catch (JSONException e) {
            e.printStackTrace();
            BaseTool.runOnUiToast(mContext,e.getMessage());
          }

        }else{
          BaseTool.runOnUiToast(mContext,response.message());
        }
      }

      @Override public void failed(IOException e) {
        BaseTool.runOnUiToast(mContext,e.getMessage());
      }
    });
  }
  /**
   * Counter for the countdown label, set by the timer callbacks.
   */
  private int second = 60;

  @Override protected void onDestroy() {
    super.onDestroy();
    // Cancelling stops ticks from updating views after the activity is gone.
    if (timer != null) {
      timer.cancel();
    }
  }
}
