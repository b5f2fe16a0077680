/*
 * Exercises SettingActivity and the screens its rows open, against the server handle that setUp
 * keeps. open() logs in with a mobile number and then builds the settings screen. row() taps a
 * row, asserts which activity was requested and builds that activity from the captured intent.
 * Most tests use a number of their own. The checks cover the nickname and cache size, the about
 * screen, the push switch, feedback, orders and the saved address, read from views, toasts and the
 * server's recorded state.
 */
package com.obnenia.autofm.activity;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.Switch;
import android.widget.TextView;

import com.obnenia.autofm.R;
import com.obnenia.autofm.TestEnv;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.RandomAccessFile;
import java.util.Map;

import autofm.server.ApiServer;
import cn.jpush.android.api.JPushInterface;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SettingActivityTest {
    /**
     * Lets tests read back what the server recorded, such as feedback texts and a user's address.
     */
    private ApiServer server;
    private SettingActivity settings;

    @Before
    public void setUp() {
        server = TestEnv.server();
    }

    /**
     * Returns the login token, which the address test uses to look up the saved address on the
     * server.
     */
    private String open(String mobile) {
        String token = TestEnv.login(mobile);
        settings = Robolectric.buildActivity(SettingActivity.class).setup().get();
        return token;
    }

    /** Taps a settings row and starts the screen it asks for. */
    private <T extends Activity> T row(int id, Class<T> screen) {
        settings.findViewById(id).performClick();
        TestEnv.idle();
        Intent intent = shadowOf(settings).getNextStartedActivity();
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        // Building from the captured intent keeps its extras, so the new screen starts as it would
        // in the app.
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void settingsShowTheUserAndClearTheCache() throws Exception {
        TestEnv.login("13900060001");
        // A file of 2 * 1024 * 1024 bytes in the cache directory makes the shown size predictable:
        // 2.0MB.
        File junk = new File(org.robolectric.RuntimeEnvironment.getApplication().getCacheDir(), "junk.bin");
        try (RandomAccessFile f = new RandomAccessFile(junk, "rw")) {
            f.setLength(2 * 1024 * 1024);
        }
        settings = Robolectric.buildActivity(SettingActivity.class).setup().get();
        // The nickname is filled in after start, so the test waits for it before reading the cache
        // size.
        TestEnv.waitFor(() -> text(settings, R.id.tv_setting_nick).equals("用户0001"));
        assertEquals("2.0MB", text(settings, R.id.tv_set_cache_size));

        // Clearing deletes the file before performClick returns, and what is left is small enough
        // to be shown in KB.
        settings.findViewById(R.id.rl_clear_cache).performClick();
        assertFalse(junk.exists());
        assertTrue(text(settings, R.id.tv_set_cache_size).endsWith("KB"));
        assertEquals("清理完成", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aboutShowsTheAppNameAndVersion() {
        open("13900060002");
        AboutActivity about = row(R.id.rl_about, AboutActivity.class);
        assertEquals("AutoFM", text(about, R.id.tv_about_name));
        assertEquals("版本号：1.0.0", text(about, R.id.tv_about_version));
    }

    @Test
    public void pushSettingIsKeptAcrossRestarts() {
        open("13900060003");
        PushSetActivity push = row(R.id.rl_push_set, PushSetActivity.class);
        Switch sw = push.findViewById(R.id.sw_push);
        // Push starts switched on; one tap stops JPush for the app.
        assertTrue(sw.isChecked());
        sw.performClick();
        assertTrue(JPushInterface.isPushStopped(push));

        // A new PushSetActivity must read the stopped state back, and tapping again resumes push.
        push = Robolectric.buildActivity(PushSetActivity.class).setup().get();
        sw = push.findViewById(R.id.sw_push);
        assertFalse(sw.isChecked());
        sw.performClick();
        assertFalse(JPushInterface.isPushStopped(push));
    }

    @Test
    public void feedbackIsSentAndAnEmptyOneIsNot() {
        open("13900060004");
        FeedbackActivity feedback = row(R.id.rl_feedback, FeedbackActivity.class);
        // The count taken before submitting shows that an empty submission sent nothing.
        int before = server.feedback().size();
        feedback.findViewById(R.id.tv_submit).performClick();
        assertEquals("请输入反馈内容", ShadowToast.getTextOfLatestToast());
        assertEquals(before, server.feedback().size());

        ((EditText) feedback.findViewById(R.id.et_feedback)).setText("希望增加更多有声书");
        feedback.findViewById(R.id.tv_submit).performClick();
        // A successful submit finishes the feedback screen, so the test waits for that before
        // checking the toast and the server.
        TestEnv.waitFor(feedback::isFinishing);
        assertEquals("提交成功", ShadowToast.getTextOfLatestToast());
        assertTrue(server.feedback().contains("希望增加更多有声书"));
    }

    @Test
    public void ordersRowOpensOrdersAndTheAddressIsSaved() {
        String token = open("13900060005");
        // The orders row only has to open MyOrderActivity; that screen itself is not inspected.
        row(R.id.rl_my_order, MyOrderActivity.class);
        MyAddressActivity address = row(R.id.rl_my_address, MyAddressActivity.class);
        ((EditText) address.findViewById(R.id.et_address_name)).setText("张三");
        ((EditText) address.findViewById(R.id.et_address_phone)).setText("1380000");
        ((EditText) address.findViewById(R.id.et_address_detail)).setText("北京市朝阳区1号");
        address.findViewById(R.id.tv_submit).performClick();
        // A seven-digit phone number is rejected with a toast, and the screen stays open.
        TestEnv.waitFor(() -> "手机号格式不正确".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(address.isFinishing());

        ((EditText) address.findViewById(R.id.et_address_phone)).setText("13800000000");
        address.findViewById(R.id.tv_submit).performClick();
        TestEnv.waitFor(address::isFinishing);
        // The server keeps the address per login token; the name and the corrected mobile are
        // checked there.
        Map<String, Object> saved = server.address(token);
        assertEquals("张三", saved.get("name"));
        assertEquals("13800000000", saved.get("mobile"));

        // A fresh address screen loads the saved address back into its fields.
        MyAddressActivity again = Robolectric.buildActivity(MyAddressActivity.class).setup().get();
        TestEnv.waitFor(() -> text(again, R.id.et_address_detail).equals("北京市朝阳区1号"));
        assertEquals("张三", text(again, R.id.et_address_name));
    }
}
