/*
 * Drives the album screen against the test API server. Tests that need a user log in with a phone
 * number of their own, so one user's purchase or VIP grant is not seen by another test. Most tests
 * open AlbumActivity with an id extra and wait for the price text. They then check which layout
 * shows and which activity a button starts, with what extras.
 */
package com.obnenia.autofm.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.obnenia.autofm.R;
import com.obnenia.autofm.TestEnv;
import com.obnenia.autofm.tools.SPUtils;
import com.obnenia.autofm.view.dialog.AlertConfirmDialog;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import autofm.server.ApiServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class AlbumActivityTest {
    private ApiServer server;

    @Before
    public void setUp() {
        server = TestEnv.server();
    }

    /**
     * A non-empty price is the sign that the album detail reply has been bound. Checking layouts
     * before that would only see the screen's initial state.
     */
    private static AlbumActivity open(String id) {
        AlbumActivity activity = Robolectric.buildActivity(AlbumActivity.class, new Intent().putExtra("id", id)).setup().get();
        TestEnv.waitFor(() -> activity.tv_album_price.getText().length() > 0);
        return activity;
    }

    /** Taps a view bound with @OnClick; idling lets ButterKnife's debouncer take the next tap. */
    private static void click(Activity activity, int id) {
        activity.findViewById(id).performClick();
        TestEnv.idle();
    }

    private static String started(AlbumActivity activity) {
        return shadowOf(activity).peekNextStartedActivity().getComponent().getClassName();
    }

    /** Stands for a paid album: the order PayActivity asks for, marked paid as WeChat Pay's notice would. */
    static void buy(String token, int albumId) throws Exception {
        // Creates the order with typ album, as PayActivity would, takes its order_id and has the
        // server mark it paid. After this, opening the album as that user shows the bought layout.
        TestEnv.server().markPaid(TestEnv.call(token, "v1.pay/order", "id", "" + albumId, "typ", "album")
                .getJSONObject("data").getString("order_id"));
    }

    @Test
    public void showsTheAlbumAndProgrammeButtonOpensItsTracks() {
        TestEnv.login("13900070101");
        AlbumActivity activity = open("1");
        assertEquals("￥30.00", activity.tv_album_price.getText().toString());
        assertEquals(View.VISIBLE, activity.ll_no_buy.getVisibility());
        assertEquals(View.GONE, activity.ll_has_buy.getVisibility());
        // The banner must be attached under rcrl_banner, and its first child, a ViewPager, must
        // hold two pages for album 1.
        assertTrue(activity.rcrl_banner.indexOfChild(activity.mBanner) >= 0);
        assertEquals(2, ((ViewPager) activity.mBanner.getChildAt(0)).getAdapter().getCount());

        click(activity, R.id.rl_btn_jiemu);
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(AlbumDetailActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("1", next.getStringExtra("id"));
    }

    @Test
    public void vipUserSeesTheVipPrice() {
        TestEnv.login("13900070102");
        // VIP status is granted after login but before the screen opens, so the price fetched
        // while opening already reflects it: 20 instead of 30.
        server.makeVip("13900070102");
        assertEquals("￥20.00", open("1").tv_album_price.getText().toString());
    }

    @Test
    public void boughtAlbumHidesThePriceAndPlayOpensTracks() throws Exception {
        buy(TestEnv.login("13900070103"), 1);
        AlbumActivity activity = open("1");
        // The bought layout is waited for on its own, because open only waits for the price text.
        TestEnv.waitFor(() -> activity.ll_has_buy.getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, activity.ll_no_buy.getVisibility());
        assertEquals(View.GONE, activity.ll_album_price.getVisibility());
        click(activity, R.id.rl_btn_play);
        assertEquals(AlbumDetailActivity.class.getName(), started(activity));
    }

    @Test
    public void albumInfoLinkOpensTheAlbum() {
        // Goes through SchemeActivity with an autofm link for album_info with id 3, then builds
        // AlbumActivity from the intent it started. The 68 price shows that the link's id reached
        // the album screen.
        SchemeActivity scheme = Robolectric.buildActivity(SchemeActivity.class,
                new Intent(Intent.ACTION_VIEW, Uri.parse("autofm://open?page=album_info&id=3"))).setup().get();
        Intent intent = shadowOf(scheme).getNextStartedActivity();
        AlbumActivity activity = Robolectric.buildActivity(AlbumActivity.class, intent).setup().get();
        TestEnv.waitFor(() -> activity.tv_album_price.getText().length() > 0);
        assertEquals("￥68.00", activity.tv_album_price.getText().toString());
    }

    @Test
    public void missingIdToastsAndCloses() {
        // With no id extra, setup alone must already give the parameter-error toast and finish the
        // screen, so nothing is waited for.
        AlbumActivity activity = Robolectric.buildActivity(AlbumActivity.class).setup().get();
        assertEquals("参数错误", ShadowToast.getTextOfLatestToast());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void buyWithoutAddressAsksForOneThenOpensPayment() {
        String token = TestEnv.login("13900070104");
        AlbumActivity activity = open("1");
        // This user is new and has no address on file, so the first buy tap starts
        // MyAddressActivity instead of payment.
        click(activity, R.id.rl_btn_buy);
        TestEnv.waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);
        Intent toAddress = shadowOf(activity).getNextStartedActivity();
        assertEquals(MyAddressActivity.class.getName(), toAddress.getComponent().getClassName());

        // Builds the address screen from the very intent the album screen started, fills its three
        // fields and submits. The isFinishing wait covers the save round trip, and the server's
        // stored address confirms it.
        MyAddressActivity address = Robolectric.buildActivity(MyAddressActivity.class, toAddress).setup().get();
        ((EditText) address.findViewById(R.id.et_address_name)).setText("张三");
        ((EditText) address.findViewById(R.id.et_address_phone)).setText("13900070104");
        ((EditText) address.findViewById(R.id.et_address_detail)).setText("北京市朝阳区1号");
        address.findViewById(R.id.tv_submit).performClick();
        TestEnv.waitFor(address::isFinishing);
        assertEquals("保存成功", ShadowToast.getTextOfLatestToast());
        assertEquals("北京市朝阳区1号", server.address(token).get("address"));

        // On the second tap the address exists, so buy goes on to PayActivity. Its extras are the
        // id as an int, typ album, the displayed price string and the album title.
        click(activity, R.id.rl_btn_buy);
        TestEnv.waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);
        Intent toPay = shadowOf(activity).getNextStartedActivity();
        assertEquals(PayActivity.class.getName(), toPay.getComponent().getClassName());
        assertEquals(1, toPay.getIntExtra("id", 0));
        assertEquals("album", toPay.getStringExtra("typ"));
        assertEquals("￥30.00", toPay.getStringExtra("money"));
        assertEquals("西游记精选", toPay.getStringExtra("info"));
    }

    @Test
    public void buyBeforeTheDetailArrivesWaits() {
        TestEnv.login("13900070105");
        // Album 99 has no record on the server, so the price never fills and open's wait would
        // time out. The test waits for the not-found toast instead.
        AlbumActivity activity = Robolectric.buildActivity(AlbumActivity.class, new Intent().putExtra("id", "99")).setup().get();
        TestEnv.waitFor(() -> "专辑不存在".equals(ShadowToast.getTextOfLatestToast()));
        click(activity, R.id.rl_btn_buy);
        // The extra idle lets any toast the tap posts be shown before the latest one is read. The
        // buy must be refused with the wait-for-data toast and start nothing.
        TestEnv.idle();
        assertEquals("等待数据加载完成", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(activity).peekNextStartedActivity());
    }

    @Test
    public void expiredLoginOnBuyAsksToLogInAgain() {
        // A token the server refuses still lets the album load and open complete. It is the buy
        // tap that brings up the expiry dialog.
        SPUtils.setToken("expired");
        AlbumActivity activity = open("1");
        click(activity, R.id.rl_btn_buy);
        TestEnv.waitFor(() -> ShadowDialog.getLatestDialog() instanceof AlertConfirmDialog);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("您的登录信息已过期，请重新登录", ((TextView) dialog.findViewById(R.id.tv_message)).getText().toString());
        dialog.findViewById(R.id.btn_ok).performClick();
        assertEquals("", SPUtils.getToken());
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(LoginSelectActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(next.getBooleanExtra("canback", false));
    }
}
