package com.obnenia.autofm;

import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;

import com.obnenia.autofm.app.MainApplication;
import com.obnenia.autofm.service.PlayMusicService;
import com.obnenia.autofm.tools.SPUtils;

import org.json.JSONException;
import org.json.JSONObject;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.io.IOException;
import java.lang.reflect.Field;
import java.util.function.BooleanSupplier;

import autofm.server.ApiServer;
import butterknife.internal.DebouncingOnClickListener;
import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import static org.robolectric.Shadows.shadowOf;

/**
 * Does the host's part for the tests and the start: the replacement API server, the app pointed at
 * it, the bound PlayMusicService, and the main looper run until replies arrive.
 */
public class TestEnv {
    private static ApiServer server;

    public static ApiServer server() {
        if (server == null) {
            try {
                server = ApiServer.start(0);
            } catch (IOException e) {
                throw new AssertionError(e);
            }
        }
        System.setProperty("autofm.api", server.url());
        // ButterKnife turns clicks off after each click until a post runs; a test that ends before
        // it runs must not leave them off for the next one.
        try {
            Field enabled = DebouncingOnClickListener.class.getDeclaredField("enabled");
            enabled.setAccessible(true);
            enabled.setBoolean(null, true);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
        return server;
    }

    /** Android's part: creates the service and hands its binder to the app's own connection. */
    public static PlayMusicService bindService() {
        MainApplication app = (MainApplication) RuntimeEnvironment.getApplication();
        PlayMusicService service = Robolectric.setupService(PlayMusicService.class);
        shadowOf(app).setComponentNameAndServiceForBindService(
                new ComponentName(app, PlayMusicService.class), service.onBind(new Intent(app, PlayMusicService.class)));
        app.startPlayMusicService();
        idle();
        return service;
    }

    /** Logs in as a user does (SMS code, then user/mobilelogin) and stores the login as the app does. */
    public static String login(String mobile) {
        try {
            OkHttpClient client = new OkHttpClient();
            client.newCall(new Request.Builder().url(server().url() + "/api/sms/send")
                    .post(new FormBody.Builder().add("mobile", mobile).add("event", "mobilelogin").build()).build()).execute().close();
            try (Response response = client.newCall(new Request.Builder().url(server.url() + "/api/user/mobilelogin")
                    .post(new FormBody.Builder().add("mobile", mobile).add("captcha", server.lastSms(mobile))
                            .add("bind_mobile", "0").add("token", "").build()).build()).execute()) {
                JSONObject userinfo = new JSONObject(response.body().string()).getJSONObject("data").getJSONObject("userinfo");
                SPUtils.setToken(userinfo.getString("token"));
                SPUtils.setUserInfo(userinfo.toString());
                return userinfo.getString("token");
            }
        } catch (IOException | JSONException e) {
            throw new AssertionError(e);
        }
    }

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the main looper until cond holds; fails after a few seconds without it. */
    public static void waitFor(BooleanSupplier cond) {
        long end = System.currentTimeMillis() + 5000;
        while (true) {
            idle();
            if (cond.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting");
            }
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }
}
