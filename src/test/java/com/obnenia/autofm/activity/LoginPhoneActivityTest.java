/*
 * Checks that a seven-digit phone number is refused with a toast before the next screen is
 * started.
 */
package com.obnenia.autofm.activity;

import android.widget.EditText;

import com.obnenia.autofm.R;
import com.obnenia.autofm.TestEnv;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class LoginPhoneActivityTest {

    @Before
    public void setUp() {
        TestEnv.server();
    }

    @Test
    public void shortNumberIsRefusedBeforeAnythingIsSent() {
        LoginPhoneActivity phone = Robolectric.buildActivity(LoginPhoneActivity.class).setup().get();
        ((EditText) phone.findViewById(R.id.et_login_phone)).setText("1380000");
        phone.findViewById(R.id.btn_login_next).performClick();
        assertEquals("请输入正确的手机号", ShadowToast.getTextOfLatestToast());
        // No intent was started, so the user stays on this screen.
        assertNull(shadowOf(phone).getNextStartedActivity());
    }
}
