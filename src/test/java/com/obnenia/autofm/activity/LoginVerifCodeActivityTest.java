/*
 * Drives the verification-code login screen under Robolectric against the ApiServer from
 * TestEnv.server(). Each test opens the screen with a mobile number and reads the outcome from
 * toasts, the resend label and the activity's state.
 */
package com.obnenia.autofm.activity;

import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;

import com.obnenia.autofm.TestEnv;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import autofm.server.ApiServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class LoginVerifCodeActivityTest {
    private ApiServer server;

    @Before
    public void setUp() {
        server = TestEnv.server();
    }

    /**
     * setup() takes the activity through create, start and resume before returning; the tests
     * expect opening the screen to send the first SMS to this mobile.
     */
    private static LoginVerifCodeActivity open(String mobile) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), LoginVerifCodeActivity.class).putExtra("mobile", mobile);
        return Robolectric.buildActivity(LoginVerifCodeActivity.class, intent).setup().get();
    }

    @Test
    public void wrongCodeShowsServerMsgAndStays() {
        String mobile = "13900040002";
        LoginVerifCodeActivity verif = open(mobile);
        TestEnv.waitFor(() -> server.lastSms(mobile) != null);
        ((EditText) verif.verificationCodeInput.getChildAt(0)).setText(server.lastSms(mobile).equals("0000") ? "1111" : "0000");
        TestEnv.waitFor(() -> "验证码错误".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(verif.isFinishing());
        assertNull(shadowOf(verif).getNextStartedActivity());
    }

    @Test
    public void resendWaitsForTheCountdown() {
        LoginVerifCodeActivity verif = open("13900040003");
        TestEnv.waitFor(() -> ShadowToast.shownToastCount() == 1);
        assertEquals("验证码已发送", ShadowToast.getTextOfLatestToast());
        // Straight after the send the label shows 59 seconds, and a click during the countdown
        // must leave it unchanged.
        assertEquals("59秒后重新发送验证码", verif.tv_send_again.getText().toString());
        verif.tv_send_again.performClick();
        assertEquals("59秒后重新发送验证码", verif.tv_send_again.getText().toString());

        // Advancing the main looper by 60 seconds runs every countdown tick, so the plain resend
        // text returns and the next click is expected to raise a second toast.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(60));
        assertEquals("重新发送验证码", verif.tv_send_again.getText().toString());
        verif.tv_send_again.performClick();
        TestEnv.waitFor(() -> ShadowToast.shownToastCount() == 2);
        assertEquals("59秒后重新发送验证码", verif.tv_send_again.getText().toString());
    }
}
