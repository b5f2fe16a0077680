/*
 * Tests for the login choice screen and its three paths. Phone login goes through the number
 * screen and the code screen, typing the code the test server recorded for that number, then
 * expects the main screen, the saved token and user info. WeChat with no client installed only
 * shows a toast. Skipping opens the main screen as a guest, and pressing back asks before
 * quitting.
 */
package com.obnenia.autofm.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.EditText;

import com.obnenia.autofm.R;
import com.obnenia.autofm.TestEnv;
import com.obnenia.autofm.tools.SPUtils;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import autofm.server.ApiServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class LoginSelectActivityTest {
    private ApiServer server;

    @Before
    public void setUp() {
        server = TestEnv.server();
    }

    @Test
    public void phoneLoginWithRightCodeOpensMain() throws Exception {
        String mobile = "13900040001";
        LoginSelectActivity select = Robolectric.buildActivity(LoginSelectActivity.class).setup().get();
        select.findViewById(R.id.btn_login_phone).performClick();
        LoginPhoneActivity phone = Robolectric.buildActivity(LoginPhoneActivity.class, shadowOf(select).getNextStartedActivity()).setup().get();
        ((EditText) phone.findViewById(R.id.et_login_phone)).setText(mobile);
        phone.findViewById(R.id.btn_login_next).performClick();

        LoginVerifCodeActivity verif = Robolectric.buildActivity(LoginVerifCodeActivity.class, shadowOf(phone).getNextStartedActivity()).setup().get();
        // The code is sent in the background, so the test waits until the server has recorded it.
        TestEnv.waitFor(() -> server.lastSms(mobile) != null);
        ((EditText) verif.verificationCodeInput.getChildAt(0)).setText(server.lastSms(mobile));
        // Peek leaves the intent in place, so getNextStartedActivity below can still read it.
        TestEnv.waitFor(() -> shadowOf(verif).peekNextStartedActivity() != null);

        Intent main = shadowOf(verif).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
        // The main screen clears the task, so back cannot return to the login screens.
        assertTrue((main.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0);
        // The saved token and user info come from the server's record for this number.
        assertEquals(server.userByMobile(mobile).get("token"), SPUtils.getToken());
        assertEquals(mobile, new JSONObject(SPUtils.getUserInfo()).getString("mobile"));
        assertTrue(verif.isFinishing());
    }

    @Test
    public void wechatWithoutClientShowsToast() {
        LoginSelectActivity select = Robolectric.buildActivity(LoginSelectActivity.class).setup().get();
        select.findViewById(R.id.iv_login_wechat).performClick();
        TestEnv.idle();
        assertEquals("您的设备未安装微信客户端", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(select).getNextStartedActivity());
    }

    @Test
    public void skipOpensMainAsGuestAndBackAsksToQuit() {
        LoginSelectActivity select = Robolectric.buildActivity(LoginSelectActivity.class).setup().get();
        select.findViewById(R.id.btn_login_jump).performClick();
        TestEnv.idle();
        Intent main = shadowOf(select).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
        // A guest has an empty token.
        assertEquals("", SPUtils.getToken());

        select.onBackPressed();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("你确定退出APP？", shadowOf(dialog).getTitle().toString());
        // Back only shows the question; the screen finishes once it is confirmed.
        assertFalse(select.isFinishing());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        TestEnv.idle();
        assertTrue(select.isFinishing());
    }
}
