/*
 * Tests the profile screen and its VIP plan dialog against the test ApiServer. Users log in
 * through TestEnv, some are made VIP on the server, and the checks read texts, image resource ids
 * and started intents. One test follows the chosen plan into PayActivity and checks the server
 * records no order; another breaks the API address so the plans fail to load, then restores it.
 */
package com.obnenia.autofm.activity;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Paint;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.request.Request;
import com.obnenia.autofm.R;
import com.obnenia.autofm.TestEnv;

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
public class MyActivityTest {
    private ApiServer server;

    @Before
    public void setUp() {
        server = TestEnv.server();
    }

    /**
     * Reads a TextView's text under root; a view of another type throws ClassCastException.
     */
    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    @Test
    public void profileShowsTheUserAndRowsOpenTheirScreens() {
        TestEnv.login("13900050001");
        server.makeVip("13900050001");
        MyActivity activity = Robolectric.buildActivity(MyActivity.class).setup().get();
        // An empty nickname means the profile has not arrived yet, so the test waits until it has
        // text.
        TestEnv.waitFor(() -> !text(activity.getWindow().getDecorView(), R.id.tv_my_nick).isEmpty());
        View root = activity.getWindow().getDecorView();
        assertEquals("用户0001", text(root, R.id.tv_my_nick));
        assertEquals("0", text(root, R.id.tv_my_vip_jifen));
        // The end-date label must equal the server's vip_end_time_str for this user, ending with
        // the expiry word.
        assertEquals(server.userByMobile("13900050001").get("vip_end_time_str"), text(root, R.id.tv_my_vip_end));
        assertTrue(text(root, R.id.tv_my_vip_end).endsWith("到期"));
        assertEquals(R.mipmap.iv_icon_vip_orange, shadowOf(((ImageView) root.findViewById(R.id.iv_my_vip_logo)).getDrawable()).getCreatedFromResId());
        // VIP users get the orange mark and orange circle behind the head; the next test checks
        // grey and white for non-VIP users.
        assertEquals(R.drawable.solid_circle_bg_orange, shadowOf(root.findViewById(R.id.rl_main_head_bg_circle).getBackground()).getCreatedFromResId());
        // the VIP banner comes from the server that the API setting names
        Request banner = (Request) root.findViewById(R.id.iv_my_pay).getTag(com.bumptech.glide.R.id.glide_custom_view_target_tag);
        // Waits for the Glide request stored on the view to complete before reading the URL it
        // loaded.
        TestEnv.waitFor(banner::isComplete);
        assertTrue(banner.toString().contains(server.url() + "/index/image/vip"));

        // Parallel arrays: row i must open screen i.
        int[] rows = {R.id.iv_set, R.id.ll_my_fm, R.id.ll_my_music, R.id.ll_my_album, R.id.ll_my_history};
        Class<?>[] screens = {SettingActivity.class, MyFMActivity.class, MyMusicActivity.class, MyAlbumActivity.class, MyListenHistoryActivity.class};
        for (int i = 0; i < rows.length; i++) {
            root.findViewById(rows[i]).performClick();
            TestEnv.idle(); // ButterKnife lets the next click through once the looper has run
            assertEquals(screens[i].getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        }
    }

    @Test
    public void withoutVipTheMarkIsGreyAndNoEndDate() {
        TestEnv.login("13900050002");
        MyActivity activity = Robolectric.buildActivity(MyActivity.class).setup().get();
        View root = activity.getWindow().getDecorView();
        TestEnv.waitFor(() -> !text(root, R.id.tv_my_nick).isEmpty());
        // A user never made VIP gets the no-membership text in place of an end date.
        assertEquals("未开通会员", text(root, R.id.tv_my_vip_end));
        assertEquals(R.mipmap.iv_icon_vip_grey, shadowOf(((ImageView) root.findViewById(R.id.iv_my_vip_logo)).getDrawable()).getCreatedFromResId());
        assertEquals(R.drawable.solid_circle_bg_white, shadowOf(root.findViewById(R.id.rl_main_head_bg_circle).getBackground()).getCreatedFromResId());
    }

    @Test
    public void vipPlansOpenPayWithTheChosenPlan() {
        String token = TestEnv.login("13900050003");
        MyActivity activity = Robolectric.buildActivity(MyActivity.class).setup().get();
        // Waits for all four plans so the dialog has rows to show.
        TestEnv.waitFor(() -> activity.listVip.size() == 4);
        activity.findViewById(R.id.rl_rechrage).performClick();
        TestEnv.idle();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        RecyclerView options = dialog.findViewById(R.id.ll_options);
        String[] names = {"1个月", "3个月", "12个月", "1年3个月"};
        for (int i = 0; i < 4; i++) {
            assertEquals(names[i], text(options.getChildAt(i), R.id.tv_rechrage_dialog_title));
        }
        TextView old = options.getChildAt(0).findViewById(R.id.tv_rechrage_dialog_price_old);
        // The first plan shows its old price 45.00 struck through next to the current price 30.00.
        assertEquals("45.00", old.getText().toString());
        assertTrue((old.getPaint().getFlags() & Paint.STRIKE_THRU_TEXT_FLAG) != 0);
        assertEquals("30.00", text(options.getChildAt(0), R.id.tv_rechrage_dialog_price));
        // The first plan is checked when the dialog opens.
        assertEquals(R.mipmap.iv_icon_buy_vip_checked, checkIcon(options, 0));

        // Selecting row 2 moves the check from row 0, and confirming closes the dialog.
        options.getChildAt(2).findViewById(R.id.rl_click_item).performClick();
        TestEnv.idle();
        assertEquals(R.mipmap.iv_icon_buy_vip_uncheck, checkIcon(options, 0));
        assertEquals(R.mipmap.iv_icon_buy_vip_checked, checkIcon(options, 2));
        dialog.findViewById(R.id.dialog_rechrage_ok).performClick();
        assertTrue(!dialog.isShowing());
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(PayActivity.class.getName(), intent.getComponent().getClassName());
        // The chosen row's plan is passed as id 3 with type vip; row 2 carries id 3, so positions
        // are not ids.
        assertEquals(3, intent.getIntExtra("id", 0));
        assertEquals("vip", intent.getStringExtra("typ"));

        PayActivity pay = Robolectric.buildActivity(PayActivity.class, intent).setup().get();
        View root = pay.getWindow().getDecorView();
        // PayActivity shows the price and the info of plan index 2 from the same list.
        assertEquals("￥298.00", text(root, R.id.tv_pay_money));
        assertEquals(activity.listVip.get(2).info, text(root, R.id.tv_pay_info));
        root.findViewById(R.id.tv_pay_wechat).performClick();
        assertEquals("您的设备未安装微信客户端", ShadowToast.getTextOfLatestToast());
        // The WeChat button only toasts that the client is missing under Robolectric, so no order
        // exists on the server for this token.
        assertTrue(server.orders(token).isEmpty());
    }

    @Test
    public void confirmWithoutPlansToastsAndLoadsThemAgain() {
        TestEnv.login("13900050004");
        // Set before the activity is built, so the first plan load hits port 1, is expected to
        // fail and raises a toast.
        System.setProperty("autofm.api", "http://127.0.0.1:1");
        MyActivity activity = Robolectric.buildActivity(MyActivity.class).setup().get();
        TestEnv.waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        // From here on loads are expected to reach the test server again.
        TestEnv.server();
        activity.findViewById(R.id.rl_rechrage).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_rechrage_ok).performClick();
        // Confirming with no plans toasts the load failure and starts nothing; the test then
        // expects the list to be loaded again up to four plans.
        assertEquals("数据加载失败，稍后重试", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(activity).getNextStartedActivity());
        TestEnv.waitFor(() -> activity.listVip.size() == 4);
    }

    private static int checkIcon(RecyclerView options, int row) {
        return shadowOf(((ImageView) options.getChildAt(row).findViewById(R.id.iv_rechrage_dialog_check)).getDrawable()).getCreatedFromResId();
    }
}
