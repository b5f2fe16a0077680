/*
 * Checks the WeChat login entry screen against the test API server. reply builds the intent the
 * SDK delivers for an auth response, and wechatLogin starts WXEntryActivity with it and waits
 * until it finishes. The stored WeChat user info then decides where a resumed LoginSelectActivity
 * sends the user: to phone binding for an account with no phone, or straight to MainActivity for a
 * bound one. verify completes the code step with the SMS code the server recorded, so each flow is
 * followed to its last screen.
 */
package com.obnenia.autofm.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.ViewGroup;
import android.widget.EditText;

import com.obnenia.autofm.R;
import com.obnenia.autofm.TestEnv;
import com.obnenia.autofm.activity.LoginPhoneActivity;
import com.obnenia.autofm.activity.LoginSelectActivity;
import com.obnenia.autofm.activity.LoginVerifCodeActivity;
import com.obnenia.autofm.activity.MainActivity;
import com.obnenia.autofm.tools.SPUtils;
import com.tencent.mm.opensdk.constants.Build;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import autofm.server.ApiServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class WXEntryActivityTest {
    private ApiServer server;

    @Before
    public void setUp() {
        server = TestEnv.server();
    }

    /** WeChat's auth reply as WeChat sends it: the response's bundle, WeChat's token key and the signed message fields. */
    private static Intent reply(int errCode, String code) {
        // The SDK's own toBundle writes the response, so the entry activity reads it back as it
        // would a real reply.
        SendAuth.Resp resp = new SendAuth.Resp();
        resp.errCode = errCode;
        resp.code = code;
        Bundle bundle = new Bundle();
        resp.toBundle(bundle);
        String content = "weixin://sendresp", pkg = "com.tencent.mm";
        // The extras added after the bundle are the token key and the message fields that come
        // with a reply.
        return new Intent(RuntimeEnvironment.getApplication(), WXEntryActivity.class).putExtras(bundle)
                .putExtra("wx_token_key", "com.tencent.mm.openapi.token")
                .putExtra("_mmessage_sdkVersion", Build.SDK_INT)
                .putExtra("_mmessage_appPackage", pkg)
                .putExtra("_mmessage_content", content)
                .putExtra("_mmessage_checksum", com.tencent.mm.opensdk.channel.a.b.a(content, Build.SDK_INT, pkg));
    }

    private static void wechatLogin(String code) {
        WXEntryActivity entry = Robolectric.buildActivity(WXEntryActivity.class, reply(BaseResp.ErrCode.ERR_OK, code)).setup().get();
        // The activity finishes after the server answers off the main thread, so the test waits
        // for it.
        TestEnv.waitFor(entry::isFinishing);
        TestEnv.idle(); // the toast posted before finish()
    }

    /** The phone + code step of LoginVerifCodeActivity; returns the screen it opens. */
    private Intent verify(Intent intent, String mobile) {
        Activity verif = Robolectric.buildActivity(LoginVerifCodeActivity.class, intent).setup().get();
        // The server records each SMS it would send. The code goes into the first child of the
        // code input.
        TestEnv.waitFor(() -> server.lastSms(mobile) != null);
        ((EditText) verif.<ViewGroup>findViewById(R.id.verificationCodeInput).getChildAt(0)).setText(server.lastSms(mobile));
        // Typing the code is expected to start the check by itself, so the test waits for the next
        // screen to be started.
        TestEnv.waitFor(() -> shadowOf(verif).peekNextStartedActivity() != null);
        return shadowOf(verif).getNextStartedActivity();
    }

    @Test
    public void newAccountBindsPhoneAndLandsOnMain() throws Exception {
        String mobile = "13900040020";
        // The select screen is paused before the login and resumed after it; the result is read
        // from what it starts on resume.
        ActivityController<LoginSelectActivity> select = Robolectric.buildActivity(LoginSelectActivity.class).setup().pause();
        wechatLogin("wx-login-new");
        JSONObject wx = new JSONObject(SPUtils.getWXUserInfo());
        // A bind_mobile of 0 marks an account with no phone yet.
        assertEquals(0, wx.getInt("bind_mobile"));

        select.resume();
        Intent bind = shadowOf(select.get()).getNextStartedActivity();
        assertEquals(LoginPhoneActivity.class.getName(), bind.getComponent().getClassName());
        assertEquals(wx.getString("token"), bind.getStringExtra("token"));
        LoginPhoneActivity phone = Robolectric.buildActivity(LoginPhoneActivity.class, bind).setup().get();
        ((EditText) phone.findViewById(R.id.et_login_phone)).setText(mobile);
        phone.findViewById(R.id.btn_login_next).performClick();

        assertEquals(MainActivity.class.getName(), verify(shadowOf(phone).getNextStartedActivity(), mobile).getComponent().getClassName());
        assertEquals(wx.getString("token"), SPUtils.getToken());
        // Binding must attach the phone to the same server user the WeChat login created.
        assertEquals(wx.get("user_id"), server.userByMobile(mobile).get("user_id"));
    }

    @Test
    public void boundAccountLandsOnMainDirectly() throws Exception {
        String mobile = "13900040021";
        wechatLogin("wx-login-bound");
        String token = new JSONObject(SPUtils.getWXUserInfo()).getString("token");
        // The first login binds the phone directly. Clearing the token and info afterwards makes
        // the second login start from nothing stored.
        verify(new Intent().putExtra("mobile", mobile).putExtra("bind_mobile", true).putExtra("token", token), mobile);
        SPUtils.setToken("");
        SPUtils.setWXUserInfo("");

        ActivityController<LoginSelectActivity> select = Robolectric.buildActivity(LoginSelectActivity.class).setup().pause();
        wechatLogin("wx-login-bound");
        select.resume();
        Intent main = shadowOf(select.get()).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
        // The main screen starts with the task cleared, and the select screen finishes.
        assertTrue((main.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0);
        assertEquals(server.userByMobile(mobile).get("token"), SPUtils.getToken());
        assertTrue(select.get().isFinishing());
    }

    @Test
    public void refusedReplyShowsServerMsgAndCloses() {
        // An empty code makes the server refuse; its message is toasted and no user info is
        // stored.
        wechatLogin("");
        assertEquals("授权失败", ShadowToast.getTextOfLatestToast());
        assertEquals("", SPUtils.getWXUserInfo());
    }

    @Test
    public void unreachableServerClosesTheScreen() {
        // With the API pointed at a port on the local host that nothing is expected to answer, the
        // screen still closes and nothing is stored.
        System.setProperty("autofm.api", "http://127.0.0.1:1");
        wechatLogin("wx-login-offline");
        assertEquals("", SPUtils.getWXUserInfo());
    }

    @Test
    public void cancelledAuthClosesWithoutAsking() {
        // A cancelled reply finishes the screen during setup, and no dialog is shown.
        WXEntryActivity entry = Robolectric.buildActivity(WXEntryActivity.class, reply(BaseResp.ErrCode.ERR_USER_CANCEL, null)).setup().get();
        assertTrue(entry.isFinishing());
        assertNull(ShadowDialog.getLatestDialog());
    }
}
