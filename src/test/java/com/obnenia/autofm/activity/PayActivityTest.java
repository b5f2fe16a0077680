/*
 * Tests the payment screen. The extras it is started with decide what it shows. The WeChat button,
 * with no WeChat client present, only toasts and creates no order. The second test starts from
 * MyActivity's recharge dialog, picks the second of four VIP plans, and checks both the intent
 * sent to PayActivity and what PayActivity then shows for it.
 */
package com.obnenia.autofm.activity;

import android.app.Activity;
import android.content.Intent;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.obnenia.autofm.R;
import com.obnenia.autofm.TestEnv;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import autofm.server.ApiServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class PayActivityTest {
    private ApiServer server;

    @Before
    public void setUp() {
        server = TestEnv.server();
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void showsWhatIsBoughtAndWithoutWeChatTellsTheUser() {
        String token = TestEnv.login("13900070301");
        // the extras AlbumActivity's buy button sends
        Intent intent = new Intent().putExtra("id", 1).putExtra("typ", "album")
                .putExtra("money", "￥30.00").putExtra("info", "西游记精选");
        // The screen shows "info" and "money" as given, so the checks compare against these exact
        // strings, full-width yen sign included.
        PayActivity activity = Robolectric.buildActivity(PayActivity.class, intent).setup().get();
        assertEquals("西游记精选", text(activity, R.id.tv_pay_info));
        assertEquals("￥30.00", text(activity, R.id.tv_pay_money));

        activity.findViewById(R.id.tv_pay_wechat).performClick();
        TestEnv.idle();
        assertEquals("您的设备未安装微信客户端", ShadowToast.getTextOfLatestToast());
        // No order is created when the client is missing, so the server holds none for this user.
        assertTrue(server.orders(token).isEmpty());
        assertFalse(activity.isFinishing());
    }

    @Test
    public void vipPlanChoiceOpensPaymentForThatPlan() {
        TestEnv.login("13900070302");
        MyActivity my = Robolectric.buildActivity(MyActivity.class).setup().get();
        // Waiting for four plans makes sure that position 1 exists in the dialog's list.
        TestEnv.waitFor(() -> my.listVip.size() == 4);
        my.findViewById(R.id.rl_rechrage).performClick();
        TestEnv.idle();
        RecyclerView options = my.rechrageDialog.findViewById(R.id.ll_options);
        // Position 1 is the second plan, which is sent as id 2 and priced at ¥80.00.
        options.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.rl_click_item).performClick();
        my.rechrageDialog.findViewById(R.id.dialog_rechrage_ok).performClick();
        Intent toPay = shadowOf(my).getNextStartedActivity();
        assertEquals(PayActivity.class.getName(), toPay.getComponent().getClassName());
        assertEquals(2, toPay.getIntExtra("id", 0));
        assertEquals("vip", toPay.getStringExtra("typ"));

        PayActivity pay = Robolectric.buildActivity(PayActivity.class, toPay).setup().get();
        assertEquals("￥80.00", text(pay, R.id.tv_pay_money));
        // The shown info is the chosen plan's info field from MyActivity's list.
        assertEquals(my.listVip.get(1).info, text(pay, R.id.tv_pay_info));
    }
}
