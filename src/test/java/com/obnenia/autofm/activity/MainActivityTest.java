/*
 * Exercises the home screen under Robolectric against the test ApiServer: the paged and
 * refreshable item list, retrying loads after failures, banners, header state for guests and VIP
 * users, navigation buttons, the exit prompt, the update offer and playback through
 * PlayMusicService. Most tests start with launch(), which clears start-up intents and waits for
 * the first page of ten rows. row() and resId() read views and image resources. Some tests repoint
 * the "autofm.api" system property to break loads, then call TestEnv.server() again and expect the
 * next pull to succeed.
 */
package com.obnenia.autofm.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.obnenia.autofm.R;
import com.obnenia.autofm.TestEnv;
import com.obnenia.autofm.service.PlayMusicService;
import com.obnenia.autofm.view.dialog.WebviewDialog;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.sun.net.httpserver.HttpServer;
import com.youth.banner.Banner;

import org.json.JSONArray;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.net.InetSocketAddress;

import autofm.server.ApiServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    private ApiServer server;

    @Before
    public void setUp() {
        server = TestEnv.server();
    }

    /**
     * Sets the latest version back to 1.0.0 after each test, undoing the 1.0.10 that
     * newerVersionIsOfferedOnResume sets, so other tests get no update dialog from it.
     */
    @After
    public void tearDown() {
        server.setLatestVersion("1.0.0");
    }

    @Test
    public void homeListShowsPageOneAndPagesOnAndReloads() {
        PlayMusicService service = TestEnv.bindService();
        MainActivity main = launch();
        RecyclerView rv = main.findViewById(R.id.public_rv);
        SmartRefreshLayout refresh = main.findViewById(R.id.refesh);
        // Row 0 is fetched before playback starts, and the same view is checked again afterwards.
        View first = row(rv, 0);
        assertEquals("早间新闻 第1期", ((TextView) first.findViewById(R.id.tv_text_1)).getText().toString());
        // nothing played before: the bar's play button plays the first item
        main.findViewById(R.id.iv_bottom_player_list).performClick();
        TestEnv.waitForPlaying(service, () -> service.getCurrPlayingMusic().getpId() == 1L);
        assertEquals(View.GONE, first.findViewById(R.id.iv_vip).getVisibility());
        // Expects the placeholder cover on row 0 to be replaced by the loaded image.
        TestEnv.waitFor(() -> resId((ImageView) row(rv, 0).findViewById(R.id.iv_bg)) != R.mipmap.icon_pre_home_item);
        assertEquals(View.GONE, row(rv, 1).findViewById(R.id.ll_tag_1).getVisibility());
        assertEquals(View.VISIBLE, row(rv, 4).findViewById(R.id.iv_vip).getVisibility());

        // autoLoadMore returns true when the layout starts a load; page two is appended to the ten
        // rows, giving 20.
        assertTrue(refresh.autoLoadMore());
        TestEnv.waitFor(() -> rv.getAdapter().getItemCount() == 20);
        // With ten rows per page, position 12 is the third item of page two (10, 11, 12).
        assertEquals("西游记 第2回", ((TextView) row(rv, 12).findViewById(R.id.tv_text_1)).getText().toString());

        // A refresh reloads from page one and the count is expected to drop back from 20 to 10.
        assertTrue(refresh.autoRefresh());
        TestEnv.waitFor(() -> rv.getAdapter().getItemCount() == 10);
    }

    @Test
    public void failedLoadIsRetriedByPullingAgain() {
        MainActivity main = launch();
        RecyclerView rv = main.findViewById(R.id.public_rv);
        SmartRefreshLayout refresh = main.findViewById(R.id.refesh);
        // Points the API at port 1 on the loopback address, where the load is expected to fail and
        // raise a toast.
        System.setProperty("autofm.api", "http://127.0.0.1:1");
        refresh.autoLoadMore();
        TestEnv.waitFor(() -> ShadowToast.shownToastCount() > 0);
        // The result is not needed; after this call the test expects loads to reach the test
        // server again.
        TestEnv.server();
        // Passes autoLoadMore itself as the condition, so the pull is repeated until the layout
        // accepts it.
        TestEnv.waitFor(refresh::autoLoadMore);
        TestEnv.waitFor(() -> rv.getAdapter().getItemCount() == 20);
    }

    @Test
    public void refusedLoadIsRetriedByPullingAgain() throws Exception {
        MainActivity main = launch();
        RecyclerView rv = main.findViewById(R.id.public_rv);
        SmartRefreshLayout refresh = main.findViewById(R.id.refesh);
        // The JDK's own HTTP server answers the app's "//api/..." requests with 400 Bad Request.
        HttpServer refusing = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        refusing.start();
        System.setProperty("autofm.api", "http://127.0.0.1:" + refusing.getAddress().getPort());
        refresh.autoLoadMore();
        TestEnv.waitFor(() -> ShadowToast.shownToastCount() > 0);
        // stop(0) shuts the server down without waiting, before the API is pointed back at the
        // test server.
        refusing.stop(0);
        TestEnv.server();
        TestEnv.waitFor(refresh::autoLoadMore);
        TestEnv.waitFor(() -> rv.getAdapter().getItemCount() == 20);
    }

    @Test
    public void bannersOpenPageAndWebWithUserFilledIn() {
        String token = TestEnv.login("13800000101");
        MainActivity main = launch();
        ImageView head = main.findViewById(R.id.iv_main_head_img);
        // The head image leaving the default icon shows the logged-in user's profile has loaded.
        TestEnv.waitFor(() -> resId(head) != R.mipmap.icon_default_head);
        // The Banner's first child is its ViewPager; three pages are expected from the server.
        ViewPager pager = (ViewPager) ((Banner) main.findViewById(R.id.home_banner)).getChildAt(0);
        TestEnv.waitFor(() -> pager.getAdapter() != null && pager.getAdapter().getCount() == 3);

        pager.getChildAt(0).performClick();
        Intent album = shadowOf(main).getNextStartedActivity();
        assertEquals(AlbumActivity.class.getName(), album.getComponent().getClassName());
        assertEquals("1", album.getStringExtra("id"));

        pager.getChildAt(1).performClick();
        // Runs pending work on the looper so the web dialog fragment is attached before webView()
        // searches for it.
        TestEnv.idle();
        WebView web = webView(main);
        // The web banner's URL gets the logged-in user's id and the token from login appended as
        // query parameters.
        assertEquals(server.url() + "/web/activity?user_id=" + server.userByMobile("13800000101").get("user_id")
                + "&token=" + token, shadowOf(web).getLastLoadedUrl());
    }

    @Test
    public void pageBannerWithoutParamsOpensItsPage() throws Exception {
        MainActivity main = launch();
        ViewPager pager = (ViewPager) ((Banner) main.findViewById(R.id.home_banner)).getChildAt(0);
        TestEnv.waitFor(() -> pager.getAdapter() != null && pager.getAdapter().getCount() == 3);
        // Swaps in a single page-type banner with no parameters; the click on the existing pager
        // child reads this new list, and the test expects link broadcast_list to open FMActivity.
        main.bannerList = new JSONArray("[{\"name\":\"电台\",\"link_type\":\"page\",\"link\":\"broadcast_list\"}]");
        pager.getChildAt(0).performClick();
        assertEquals(FMActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void homeHearsTheServiceAgainAfterAScreenOverItCloses() {
        PlayMusicService service = TestEnv.bindService();
        ActivityController<MainActivity> home = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity main = home.get();
        RecyclerView rv = main.findViewById(R.id.public_rv);
        TestEnv.waitFor(() -> rv.getAdapter().getItemCount() == 10);
        row(rv, 1).findViewById(R.id.rl_play).performClick();
        TestEnv.waitForPlaying(service, () -> service.getPlayPosition() == 1);
        // Order matters: home is paused, a second screen opens on top, home resumes, and only then
        // is the other screen destroyed, so its teardown comes after home is back in front.
        home.pause();
        ActivityController<FMActivity> stations = Robolectric.buildActivity(FMActivity.class).setup().pause();
        home.resume();
        stations.stop().destroy();

        // Tapping the bar button must pause playback, and row 1's playing mark must hide, which
        // shows home still receives service updates after the other screen closed.
        main.findViewById(R.id.iv_bottom_player_list).performClick();
        TestEnv.idle();
        assertFalse(service.isPlayingMusic());
        assertEquals(View.GONE, row(rv, 1).findViewById(R.id.rl_playing).getVisibility());
    }

    @Test
    public void headerShowsVipAndButtonsOpenScreensAndBackAsks() {
        TestEnv.login("13800000102");
        server.makeVip("13800000102");
        MainActivity main = launch();
        TestEnv.waitFor(() -> resId(main.findViewById(R.id.iv_main_head_bg_vip)) == R.mipmap.iv_icon_vip_orange);

        // Parallel arrays: button i must start screen i, and looper idling between clicks lets
        // each next click through.
        int[] buttons = {R.id.btn_home_search, R.id.btn_home_fm, R.id.rl_user_center, R.id.btn_scan};
        Class<?>[] screens = {SearchActivity.class, FMActivity.class, MyActivity.class, ScannerActivity.class};
        for (int i = 0; i < buttons.length; i++) {
            main.findViewById(buttons[i]).performClick();
            TestEnv.idle();
            assertEquals(screens[i].getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        }

        // Back opens a confirm dialog; the negative button keeps the app open, the positive one
        // finishes it.
        main.onBackPressed();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("你确定退出APP？", shadowOf(dialog).getTitle().toString());
        dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        TestEnv.idle();
        assertFalse(main.isFinishing());
        main.onBackPressed();
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        TestEnv.idle();
        assertTrue(main.isFinishing());
    }

    @Test
    public void guestSeesDefaultHeadAndCurrentVersionSaysNothing() {
        MainActivity main = launch();
        ViewPager pager = (ViewPager) ((Banner) main.findViewById(R.id.home_banner)).getChildAt(0);
        TestEnv.waitFor(() -> pager.getAdapter() != null);
        assertEquals(R.mipmap.icon_default_head, resId(main.findViewById(R.id.iv_main_head_img)));
        assertEquals(R.mipmap.iv_icon_vip_grey, resId(main.findViewById(R.id.iv_main_head_bg_vip)));
        assertNull(ShadowDialog.getLatestDialog());
    }

    @Test
    public void newerVersionIsOfferedOnResume() {
        // With 1.0.10 reported as latest, resuming the home screen is expected to show the update
        // dialog.
        server.setLatestVersion("1.0.10");
        MainActivity main = launch();
        TestEnv.waitFor(() -> ShadowDialog.getLatestDialog() != null);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("发现新版本", ((TextView) dialog.findViewById(R.id.tv_title)).getText().toString());
        assertTrue(((TextView) dialog.findViewById(R.id.tv_message)).getText().toString().contains("优化播放体验"));
        dialog.findViewById(R.id.btn_ok).performClick();
        // OK starts an ACTION_VIEW intent whose data is the server's APK URL for that version.
        Intent download = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, download.getAction());
        assertEquals(server.url() + "/download/autofm-1.0.10.apk", download.getDataString());
    }

    /** Opens the home screen, answers Android's own start-up requests, waits for page 1. */
    private MainActivity launch() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Drops intents started during setup, so getNextStartedActivity later returns only what
        // the test's own clicks started.
        shadowOf(main).clearNextStartedActivities();
        RecyclerView rv = main.findViewById(R.id.public_rv);
        TestEnv.waitFor(() -> rv.getAdapter().getItemCount() == 10);
        return main;
    }

    private static View row(RecyclerView rv, int position) {
        // Scrolls first because findViewHolderForAdapterPosition returns null for rows not laid
        // out; idling lets layout run so itemView can be read.
        rv.scrollToPosition(position);
        TestEnv.idle();
        return rv.findViewHolderForAdapterPosition(position).itemView;
    }

    private static int resId(View image) {
        // Robolectric's shadow records which resource a drawable was created from; a view that is
        // not an ImageView throws ClassCastException here.
        return shadowOf(((ImageView) image).getDrawable()).getCreatedFromResId();
    }

    private static WebView webView(MainActivity main) {
        // Returns the web view of the first WebviewDialog among the fragments; with none, the
        // AssertionError fails the test.
        for (Fragment f : main.getSupportFragmentManager().getFragments()) {
            if (f instanceof WebviewDialog) {
                return ((WebviewDialog) f).getDialog().findViewById(R.id.webview_dialog);
            }
        }
        throw new AssertionError("no web view shown");
    }
}
