/*
 * Login chooser screen with three choices: it starts a WeChat authorization request, opens phone
 * login, or clears the token and enters the main screen. onResume is where the results are acted
 * on. If the user is already logged in, the screen closes. Otherwise any stored WeChat user info
 * is read once and routed either to mobile binding or straight to the main screen. The "canback"
 * intent extra decides whether back press asks before exiting, and whether a detected login first
 * opens the main screen.
 */
package com.obnenia.autofm.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.obnenia.autofm.R;
import com.obnenia.autofm.app.MainApplication;
import com.obnenia.autofm.tools.BaseTool;
import com.obnenia.autofm.tools.SPUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class LoginSelectActivity extends UnAuthActivity {
  @BindView(R.id.btn_login_jump) Button btn_login_jump;
  /**
   * Read from the "canback" extra and defaults to false. False means back press shows an exit
   * dialog, and a login seen in onResume reopens the main screen with the other screens closed.
   */
  boolean canBack = false;

  @Override protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_login_select);
    BaseTool.setStatusBarColor(this, R.color.main_base_bg);
    ButterKnife.bind(this);
    Intent intent = getIntent();
    canBack = intent.getBooleanExtra("canback", false);
  }

  @OnClick({ R.id.iv_login_wechat, R.id.btn_login_phone, R.id.btn_login_jump })
  public void clickFun(View view) {
    switch (view.getId()) {
      case R.id.iv_login_wechat:
        if (!MainApplication.iwxapi.isWXAppInstalled()) {
          BaseTool.toast("您的设备未安装微信客户端");
        } else {
          SendAuth.Req req = new SendAuth.Req();
          req.scope = "snsapi_userinfo";
          req.state = "wechat_sdk_demo_test";
          // No response is handled here. WeChat user info is picked up from SPUtils in onResume
          // when this screen comes back to the front.
          MainApplication.iwxapi.sendReq(req);
        }
        break;
      case R.id.btn_login_phone:
        BaseTool.openSence(this, new Intent(this, LoginPhoneActivity.class));
        break;
      case R.id.btn_login_jump:
        // Clears any stored token before opening the main screen.
        SPUtils.setToken("");
        BaseTool.openSence(this, new Intent(this, MainActivity.class), true, true);
        break;
    }
  }

  @Override protected void onResume() {
    super.onResume();
    // With canBack true, just finishing returns to the screen that opened this one. With canBack
    // false, the main screen is opened first so the app does not end up with nothing open.
    if (BaseTool.isLogin()) {
      if (!canBack) {
        BaseTool.openSenceCloseOthers(this, new Intent(this, MainActivity.class));
      }
      finish();
      return;
    }
    String wx_user_info = SPUtils.getWXUserInfo();
    if (!wx_user_info.isEmpty()) {
      try {
        JSONObject object = new JSONObject(wx_user_info);
        // This is cleared only after the text parses, so parsed info is handled once. Text that is
        // not valid JSON throws before this line and stays stored.
        SPUtils.setWXUserInfo("");
        int bind_mobile = object.optInt("bind_mobile", 0);
        // A missing key counts as 0, which opens phone login in binding mode with the WeChat
        // token. Exactly 1 stores the info and token and enters the app. Any other value only
        // clears the stored info.
        if (bind_mobile == 0) {
          Intent intent = new Intent(this, LoginPhoneActivity.class);
          intent.putExtra("bind_mobile", true);
          intent.putExtra("token", object.optString("token"));
          BaseTool.openSence(this, intent);
        } else if (bind_mobile == 1) {
          SPUtils.setUserInfo(wx_user_info);
          SPUtils.setToken(object.optString("token"));
          BaseTool.openSenceCloseOthers(this, new Intent(this, MainActivity.class));
          finish();
        }
      } catch (JSONException e) {
        e.printStackTrace();
      }
    }
  }

  @Override public void onBackPressed() {
    if (!canBack) {
      new AlertDialog.Builder(this).setTitle("你确定退出APP？")
          .setPositiveButton("狠心离开", new DialogInterface.OnClickListener() {
            @Override public void onClick(DialogInterface dialog, int which) {
              LoginSelectActivity.this.finish();
            }
          })
          .setNegativeButton("我再逛逛", new DialogInterface.OnClickListener() {
            // Dismissing the dialog is enough to stay on this screen.
            @Override public void onClick(DialogInterface dialog, int which) {

            }
          })
          .show();
    } else {
      super.onBackPressed();
    }
  }
}
