package com.obnenia.autofm.activity;

import android.content.Intent;

import com.obnenia.autofm.TestEnv;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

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
    public void shortNewNumberIsRefused() {
        TestEnv.login("13900040016");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MyEditPhoneActivity.class).putExtra("mobile", "13900040016");
        MyEditPhoneActivity edit = Robolectric.buildActivity(MyEditPhoneActivity.class, intent).setup().get();
        edit.et_edit_tel.setText("138000");
        edit.rl_edit_tel_get_code.performClick();
        TestEnv.idle();
        assertEquals("输入正确手机号", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(edit).getNextStartedActivity());
    }
}
