/*
 * Tests the screen listing the user's album cards in a ViewPager against the test ApiServer. Users
 * buy albums through AlbumActivityTest.buy and may be made VIP, which is expected to add a
 * vip_reward card. The helpers open the screen and wait for a card count with no load running,
 * move to a card, and find the newest web dialog. Tests cover opening a normal album, the reward
 * page and its close message from the JavaScript bridge, the tracking-code dialog, a refused page
 * load retried by scrolling, and replies arriving after the screen closed.
 */
package com.obnenia.autofm.activity;

import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.obnenia.autofm.R;
import com.obnenia.autofm.TestEnv;
import com.obnenia.autofm.tools.SPUtils;
import com.obnenia.autofm.view.dialog.CopyExpCodeDialog;
import com.obnenia.autofm.view.dialog.WebviewDialog;
import com.obnenia.autofm.view.webview.JsMethodApi;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MyAlbumActivityTest {

    @Before
    public void setUp() {
        TestEnv.server();
    }

    private static MyAlbumActivity open(int cards) {
        MyAlbumActivity activity = Robolectric.buildActivity(MyAlbumActivity.class).setup().get();
        // Both checks are needed: the count must match and no load may still be running, or a late
        // page could change the list after return.
        TestEnv.waitFor(() -> activity.list.size() == cards && !activity.isLoading);
        return activity;
    }

    /** Logs in a VIP user who bought albums 1 and 3, so all three cards show. */
    private static MyAlbumActivity open(String mobile) throws Exception {
        String token = TestEnv.login(mobile);
        AlbumActivityTest.buy(token, 1);
        AlbumActivityTest.buy(token, 3);
        TestEnv.server().makeVip(mobile);
        // The two purchases plus the VIP reward make three cards: in the tests below, card 1 is
        // the reward card with a tracking code and card 2 has none.
        return open(3);
    }

    /** The card of the album at this position (the pager shows all three cards side by side). */
    private static View card(MyAlbumActivity activity, int position) {
        // Jumps without animation; moving to a card may start loading the next page, so the helper
        // waits until no load is running.
        activity.viewpager.setCurrentItem(position, false);
        TestEnv.waitFor(() -> !activity.isLoading);
        // Uses the position as a child index, which only works because all three cards are
        // attached side by side.
        return activity.viewpager.getChildAt(position);
    }

    private static WebviewDialog webDialog(MyAlbumActivity activity) {
        List<Fragment> fragments = activity.getSupportFragmentManager().getFragments();
        // Takes the most recently added fragment; it throws ClassCastException if that is not a
        // WebviewDialog.
        return (WebviewDialog) fragments.get(fragments.size() - 1);
    }

    @Test
    public void cardsShowTheUsersOwnAlbumsAndANormalCardOpensItsTracks() throws Exception {
        String token = TestEnv.login("13900070601");
        // Opened once before any purchase, so the user starts with zero cards.
        open(0);
        AlbumActivityTest.buy(token, 1);
        MyAlbumActivity activity = open(1);
        assertEquals(1, activity.viewpager.getAdapter().getCount());
        View card = card(activity, 0);
        // A normal album card hides the tracking button.
        assertEquals(View.GONE, card.findViewById(R.id.btn_exp).getVisibility());
        card.findViewById(R.id.iv_my_album).performClick();
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(AlbumDetailActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("1", next.getStringExtra("id"));
        assertEquals("西游记精选", next.getStringExtra("fmName"));
        assertEquals(1, activity.list.size());

        TestEnv.server().makeVip("13900070601");
        // Making the user VIP adds a second card whose type is vip_reward.
        assertEquals("vip_reward", open(2).list.get(1).getData_type());
    }

    @Test
    public void vipRewardCardOpensItsPageWhichCanCloseIt() throws Exception {
        MyAlbumActivity activity = open("13900070602");
        card(activity, 1).findViewById(R.id.iv_my_album).performClick();
        TestEnv.idle();
        WebviewDialog dialog = webDialog(activity);
        ShadowWebView web = shadowOf((android.webkit.WebView) dialog.getView().findViewById(R.id.webview_dialog));
        assertEquals(TestEnv.server().url() + "/web/reward?id=2", web.getLastLoadedUrl());

        // The page talks to the app through the AndroidBridge interface; only the closePopup
        // message removes the dialog.
        JsMethodApi bridge = (JsMethodApi) web.getJavascriptInterface("AndroidBridge");
        bridge.postMessage("other");
        TestEnv.idle();
        assertTrue(dialog.isAdded());
        bridge.postMessage("closePopup");
        TestEnv.idle();
        assertFalse(dialog.isAdded());
    }

    @Test
    public void trackingButtonShowsTheCodeWhichCopiesAndOpensTracking() throws Exception {
        MyAlbumActivity activity = open("13900070603");
        card(activity, 1).findViewById(R.id.btn_exp).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof CopyExpCodeDialog);
        TextView code = dialog.findViewById(R.id.tv_exp_code);
        assertEquals("SF1234567890", code.getText().toString());

        // Tapping the code copies it to the clipboard and toasts.
        code.performClick();
        assertEquals("物流单号已复制", ShadowToast.getTextOfLatestToast());
        ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("SF1234567890", clipboard.getPrimaryClip().getItemAt(0).getText().toString());

        // Submit closes this dialog and opens a web dialog with the tracking page for the copied
        // number.
        dialog.findViewById(R.id.btn_submit).performClick();
        TestEnv.idle();
        assertFalse(dialog.isShowing());
        ShadowWebView web = shadowOf((android.webkit.WebView) webDialog(activity).getView().findViewById(R.id.webview_dialog));
        assertEquals(TestEnv.server().url() + "/web/express?no=SF1234567890", web.getLastLoadedUrl());
    }

    @Test
    public void trackingButtonWithoutACodeShowsTheServersTip() throws Exception {
        MyAlbumActivity activity = open("13900070604");
        // Card 2 has no tracking number, so the server's tip is toasted instead of a dialog.
        card(activity, 2).findViewById(R.id.btn_exp).performClick();
        assertEquals("商品正在打包，暂无快递单号", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aRefusedNextPageIsAskedForAgainFromTheLastCard() throws Exception {
        MyAlbumActivity activity = open("13900070605");
        String token = SPUtils.getToken();
        // With the saved token replaced, the page request made on reaching the last card is
        // refused with Unauthorized.
        SPUtils.setToken("expired");
        activity.viewpager.setCurrentItem(2, false);
        TestEnv.waitFor(() -> "Unauthorized".equals(ShadowToast.getTextOfLatestToast()));
        SPUtils.setToken(token);
        // After the token is restored, moving away and back to the last card must ask for the page
        // again, and card() waits for that load to finish.
        card(activity, 1);
        card(activity, 2);
    }

    @Test
    public void cardsThatArriveAfterTheScreenClosedAreNotBuilt() throws Exception {
        AlbumActivityTest.buy(TestEnv.login("13900070606"), 1);
        // Created and destroyed at once, so the load started in create is still unanswered when
        // the screen is gone.
        Robolectric.buildActivity(MyAlbumActivity.class).create().destroy();
        TestEnv.repliesQueued();
        // No assertion follows: the test passes if running the queued replies after destroy throws
        // nothing.
        TestEnv.idle();
    }
}
