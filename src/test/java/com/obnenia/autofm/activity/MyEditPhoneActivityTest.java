/*
 * Drives the phone-change screen against the test API server. The change is confirmed through
 * LoginVerifCodeActivity, built from the intent the edit screen starts. The code goes by SMS to
 * the current number, passed as the "mobile" extra. The server's user record is expected to carry
 * the new number once the code is typed. A number that is too short is refused with a toast, and
 * no next screen starts.
 */
package com.obnenia.autofm.activity;

import android.content.Intent;
import android.widget.EditText;

import com.obnenia.autofm.TestEnv;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import autofm.server.ApiServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MyEditPhoneActivityTest {

    @Before
    public void setUp() {
        TestEnv.server();
    }

    @Test
    public void newNumberIsConfirmedWithACodeSentToTheOldOne() {
        ApiServer server = TestEnv.server();
        String token = TestEnv.login("13900040017");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MyEditPhoneActivity.class).putExtra("mobile", "13900040017");
        MyEditPhoneActivity edit = Robolectric.buildActivity(MyEditPhoneActivity.class, intent).setup().get();
        edit.et_edit_tel.setText("13900040018");
        edit.rl_edit_tel_get_code.performClick();
        // The verification screen is built from the intent the edit screen started, so it sees
        // exactly the extras the app sent, and its shown number must be the old one, not the new
        // one.
        LoginVerifCodeActivity verif = Robolectric.buildActivity(LoginVerifCodeActivity.class, shadowOf(edit).getNextStartedActivity()).setup().get();
        assertEquals("13900040017", verif.tv_send_phone.getText().toString());
        // The code is read from the server's SMS log for the old number and typed into the first
        // box of the code input; nothing is clicked after that, so the change must follow from the
        // typed text alone.
        TestEnv.waitFor(() -> server.lastSms("13900040017") != null);
        ((EditText) verif.verificationCodeInput.getChildAt(0)).setText(server.lastSms("13900040017"));
        TestEnv.waitFor(() -> "13900040018".equals(server.userByToken(token).get("mobile")));
    }

    @Test
    public void shortNewNumberIsRefused() {
        TestEnv.login("13900040016");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MyEditPhoneActivity.class).putExtra("mobile", "13900040016");
        MyEditPhoneActivity edit = Robolectric.buildActivity(MyEditPhoneActivity.class, intent).setup().get();
        // Six digits fall short of a full mobile number, so the tap should toast and start no
        // activity.
        edit.et_edit_tel.setText("138000");
        edit.rl_edit_tel_get_code.performClick();
        TestEnv.idle();
        assertEquals("输入正确手机号", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(edit).getNextStartedActivity());
    }
}
