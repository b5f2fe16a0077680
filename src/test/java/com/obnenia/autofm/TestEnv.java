package com.obnenia.autofm;

import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;

import com.obnenia.autofm.app.MainApplication;
import com.obnenia.autofm.interfaces.IServiceDataTrans;
import com.obnenia.autofm.service.PlayMusicService;
import com.obnenia.autofm.tools.HttpUtils;
import com.obnenia.autofm.tools.SPUtils;

import org.json.JSONException;
import org.json.JSONObject;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.IOException;
import java.lang.reflect.Field;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import autofm.server.ApiServer;
import butterknife.internal.DebouncingOnClickListener;
import okhttp3.Dispatcher;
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
                // Port 0 takes any free port. The server starts once and is shared by every test
                // in the JVM.
                server = ApiServer.start(0);
            } catch (IOException e) {
                throw new AssertionError(e);
            }
        }
        // This is set on every call, not just the first. A test may point the app at a dead
        // address, and the next test's setUp restores the real one.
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
        // This has to be registered before the app binds, so its bindService receives this
        // service's binder rather than nothing.
        shadowOf(app).setComponentNameAndServiceForBindService(
                new ComponentName(app, PlayMusicService.class), service.onBind(new Intent(app, PlayMusicService.class)));
        app.startPlayMusicService();
        // Runs the onServiceConnected call that was posted to the main looper.
        idle();
        return service;
    }

    /** Logs in as a user does (SMS code, then user/mobilelogin) and stores the login as the app does. */
    public static String login(String mobile) {
        try {
            call(null, "sms/send", "mobile", mobile, "event", "mobilelogin");
            // The call above has already run server(), so the static field is set. lastSms reads
            // the code the server issued for this mobile.
            JSONObject userinfo = call(null, "user/mobilelogin", "mobile", mobile, "captcha", server.lastSms(mobile),
                    "bind_mobile", "0", "token", "").getJSONObject("data").getJSONObject("userinfo");
            SPUtils.setToken(userinfo.getString("token"));
            SPUtils.setUserInfo(userinfo.toString());
            return userinfo.getString("token");
        } catch (JSONException e) {
            throw new AssertionError(e);
        }
    }

    /** Posts to the server directly (to set up state other screens would), as the user when token is not null. */
    public static JSONObject call(String token, String path, String... kv) {
        FormBody.Builder form = new FormBody.Builder();
        // kv alternates key and value, for example ("mobile", "139...", "event", "mobilelogin").
        // An odd count throws on the missing value.
        for (int i = 0; i < kv.length; i += 2) {
            form.add(kv[i], kv[i + 1]);
        }
        Request.Builder request = new Request.Builder().url(server().url() + "/api/" + path).post(form.build());
        if (token != null) {
            request.header("token", token);
        }
        // try-with-resources closes the response body after it is read.
        try (Response response = new OkHttpClient().newCall(request.build()).execute()) {
            return new JSONObject(response.body().string());
        } catch (IOException | JSONException e) {
            throw new AssertionError(e);
        }
    }

    /**
     * Runs the main looper until the item that item picks out plays through its own player. playMusic sets
     * the item at once but resets the player later on MainApplication's pool; until then the last item
     * may still be playing.
     */
    public static void waitForPlaying(IServiceDataTrans service, BooleanSupplier item) {
        // The cheap checks come first. poolRan occupies the pool and can block for up to 5 s, so
        // it runs only once the item already matches.
        waitFor(() -> service.hasPlayingMusic() && item.getAsBoolean() && poolRan() && service.isPlayingMusic());
    }

    /** Whether all that MainApplication's pool was given has run: its threads are then all free at once. */
    public static boolean poolRan() {
        ThreadPoolExecutor pool = (ThreadPoolExecutor) MainApplication.getFixedThreadPool();
        // There is one latch count per pool thread. For a pool of 4, four tasks each count down
        // and then hold their thread until all four have started.
        CountDownLatch held = new CountDownLatch(pool.getMaximumPoolSize());
        // If earlier work still holds a thread, one task stays queued, the latch never reaches
        // zero within 5 s, and this returns false.
        for (long i = held.getCount(); i > 0; i--) {
            pool.execute(() -> {
                held.countDown();
                await(held);
            });
        }
        return await(held);
    }

    private static boolean await(CountDownLatch latch) {
        try {
            // Returns false after 5 s. Tasks still waiting in poolRan free their threads at their
            // own 5 s timeout.
            return latch.await(5, TimeUnit.SECONDS);
        } catch (InterruptedException e) {
            throw new AssertionError(e);
        }
    }

    /** Waits, without running the main looper, until every request's reply has been handled and what it posts is queued. */
    public static void repliesQueued() throws InterruptedException {
        // Reads the OkHttp client that HttpUtils keeps in its "client" field. Its dispatcher
        // counts calls that are in flight and queued.
        Dispatcher calls = ((OkHttpClient) ReflectionHelpers.getField(HttpUtils.getInstance(null), "client")).dispatcher();
        long end = System.currentTimeMillis() + 5000;
        while (calls.runningCallsCount() + calls.queuedCallsCount() > 0) {
            // Fails if requests are still outstanding after 5 s.
            if (System.currentTimeMillis() > end) throw new AssertionError("replies still pending");
            Thread.sleep(10);
        }
    }

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs request with an expired login until the server refuses it, then again with the login back. */
    public static void refusedThenAnswered(Runnable request) {
        String token = SPUtils.getToken();
        // The server refuses this token with "Unauthorized", which the app shows as a toast.
        SPUtils.setToken("expired");
        request.run();
        waitFor(() -> "Unauthorized".equals(ShadowToast.getTextOfLatestToast()));
        // The real login is restored, so the second run is answered.
        SPUtils.setToken(token);
        request.run();
    }

    /** Runs the main looper until cond holds; fails after a few seconds without it. */
    public static void waitFor(BooleanSupplier cond) {
        long end = System.currentTimeMillis() + 5000;
        while (true) {
            // The looper is idled before each check so posted results are applied. The check comes
            // before the timeout test, so the last idle still counts.
            idle();
            if (cond.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting");
            }
            try {
                // The sleep gives background threads, such as network replies and the pool, time
                // to post work.
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }
}
