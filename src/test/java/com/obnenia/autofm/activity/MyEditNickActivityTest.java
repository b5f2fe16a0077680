/*
 * Checks that the nickname screen refuses an empty nickname: it opens with a current nick in the
 * "nick" extra, clears the field, submits, and expects the length toast while the activity stays
 * open.
 */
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
import static org.junit.Assert.assertFalse;

@RunWith(RobolectricTestRunner.class)
public class MyEditNickActivityTest {

    @Before
    public void setUp() {
        TestEnv.server();
    }

    @Test
    public void emptyNickIsRefused() {
        TestEnv.login("13900040015");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MyEditNickActivity.class).putExtra("nick", "用户0015");
        MyEditNickActivity nick = Robolectric.buildActivity(MyEditNickActivity.class, intent).setup().get();
        // An empty field has length 0, below the 1 to 10 the toast names, so the submit is
        // expected to be refused.
        nick.et_edit_nick.setText("");
        nick.tv_submit.performClick();
        TestEnv.idle();
        assertEquals("输入长度1-10位", ShadowToast.getTextOfLatestToast());
        assertFalse(nick.isFinishing());
    }
}
