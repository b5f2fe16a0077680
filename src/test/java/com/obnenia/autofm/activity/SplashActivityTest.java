/*
 * Checks SplashActivity's start-up path. On first launch it shows a privacy-policy dialog:
 * agreeing records consent and opens LoginSelectActivity, and refusing only finishes. Once consent
 * is stored, the dialog is skipped and login opens after a delay. Failed policy requests, whether
 * the server is unreachable or answers with an error, must not block the way to login. A reply
 * that arrives after the splash has been destroyed must neither show the dialog nor start
 * anything.
 */
package com.obnenia.autofm.activity;

import android.app.Dialog;
import android.os.Looper;
import android.widget.TextView;

import com.obnenia.autofm.R;
import com.obnenia.autofm.TestEnv;
import com.obnenia.autofm.tools.SPUtils;
import com.sun.net.httpserver.HttpServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.net.InetSocketAddress;
import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SplashActivityTest {

    @Before
    public void setUp() {
        TestEnv.server();
    }

    @Test
    public void firstLaunchShowsPolicyAndAgreeOpensLogin() {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // The dialog does not exist right after setup, so the test polls for it before reading its
        // message.
        TestEnv.waitFor(() -> ShadowDialog.getLatestDialog() != null);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(((TextView) dialog.findViewById(R.id.tv_message)).getText().toString().contains("隐私政策"));

        dialog.findViewById(R.id.btn_ok).performClick();
        // Agreeing stores consent through SPUtils, starts login and finishes the splash.
        assertTrue(SPUtils.getReadScret());
        assertEquals(LoginSelectActivity.class.getName(),
                shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
        assertTrue(splash.isFinishing());
    }

    @Test
    public void disagreeClosesTheApp() {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        TestEnv.waitFor(() -> ShadowDialog.getLatestDialog() != null);
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_cancel).performClick();
        // Refusing leaves consent unset, starts nothing and still finishes the splash.
        assertFalse(SPUtils.getReadScret());
        assertNull(shadowOf(splash).getNextStartedActivity());
        assertTrue(splash.isFinishing());
    }

    @Test
    public void secondLaunchSkipsDialogAfterOneSecond() {
        SPUtils.setReadScret(true);
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // The main looper's clock is advanced by hand: nothing has been started at 900 ms and
        // login has been requested by 1100 ms, which places the delay between the two.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(900));
        // peek leaves the queued intent in place, while get removes it.
        assertNull(shadowOf(splash).peekNextStartedActivity());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        assertNull(ShadowDialog.getLatestDialog());
        assertEquals(LoginSelectActivity.class.getName(),
                shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void unreachableServerStillGoesOn() {
        System.setProperty("autofm.api", "http://127.0.0.1:1");
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // Each poll advances the main looper clock by 100 ms, so a delayed navigation can fire
        // while the failed request is awaited.
        TestEnv.waitFor(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            return shadowOf(splash).peekNextStartedActivity() != null;
        });
        assertNull(ShadowDialog.getLatestDialog());
        assertEquals(LoginSelectActivity.class.getName(),
                shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void refusedPolicyRequestStillGoesOn() throws Exception {
        // The JDK's own HTTP server answers the app's "//api/..." requests with 400 Bad Request.
        HttpServer refusing = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        refusing.start();
        // Port 0 at creation lets the system choose a free port, which is read back here for the
        // API address.
        System.setProperty("autofm.api", "http://127.0.0.1:" + refusing.getAddress().getPort());
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        TestEnv.waitFor(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            return shadowOf(splash).peekNextStartedActivity() != null;
        });
        // Stops the temporary server once navigation has happened.
        refusing.stop(0);
        assertNull(ShadowDialog.getLatestDialog());
        assertEquals(LoginSelectActivity.class.getName(),
                shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void policyReplyAfterLeavingNeitherShowsNorNavigates() throws Exception {
        ActivityController<SplashActivity> controller;
        // The server answers no API call while the test holds it, so the reply comes after the splash has gone.
        synchronized (TestEnv.server()) {
            controller = Robolectric.buildActivity(SplashActivity.class).setup();
            // The full teardown runs while the lock is still held, so the activity is gone before
            // the server can send any reply.
            controller.pause().stop().destroy();
        }
        // After repliesQueued, the clock moves 1100 ms, past the one-second delay seen on second
        // launch, so anything the late reply could trigger would already have run.
        TestEnv.repliesQueued();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1100));
        assertNull(ShadowDialog.getLatestDialog());
        assertNull(shadowOf(controller.get()).getNextStartedActivity());
    }
}
