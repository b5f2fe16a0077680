/*
 * Checks the handling of a token the server does not know. Opening SettingActivity with such a
 * token must bring up the expiry dialog. Confirming the dialog clears the stored token and starts
 * LoginSelectActivity with FLAG_ACTIVITY_CLEAR_TASK.
 */
package com.obnenia.autofm.activity;

import android.app.Dialog;
import android.content.Intent;
import android.widget.TextView;

import com.obnenia.autofm.R;
import com.obnenia.autofm.TestEnv;
import com.obnenia.autofm.tools.SPUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class AuthActivityTest {

    @Before
    public void setUp() {
        TestEnv.server();
    }

    @Test
    public void unknownTokenShowsExpiryAndConfirmGoesToLogin() {
        SPUtils.setToken("made-up-token");
        SettingActivity setting = Robolectric.buildActivity(SettingActivity.class).setup().get();
        TestEnv.waitFor(() -> ShadowDialog.getLatestDialog() != null);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("您的登录信息已过期，请重新登录", ((TextView) dialog.findViewById(R.id.tv_message)).getText().toString());

        dialog.findViewById(R.id.btn_ok).performClick();
        assertEquals("", SPUtils.getToken());
        Intent login = shadowOf(setting).getNextStartedActivity();
        assertEquals(LoginSelectActivity.class.getName(), login.getComponent().getClassName());
        // Tested as a bit mask on getFlags, because other flags may be set alongside it.
        assertTrue((login.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0);
    }
}
