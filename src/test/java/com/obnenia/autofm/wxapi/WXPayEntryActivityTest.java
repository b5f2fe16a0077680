/*
 * Checks that WeChat pay replies reach PayActivity. openPay opens the pay screen for an album, and
 * weChatReply sends a PayResp through the SDK's message channel and returns the intent that was
 * started. That intent is then delivered to WXPayEntryActivity. The pay screen's status text,
 * toasts and finishing state are checked for success, failure and cancel, and for a reply without
 * the token key.
 */
package com.obnenia.autofm.wxapi;

import android.app.Application;
import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;

import com.obnenia.autofm.R;
import com.obnenia.autofm.TestEnv;
import com.obnenia.autofm.activity.PayActivity;
import com.tencent.mm.opensdk.channel.MMessageActV2;
import com.tencent.mm.opensdk.modelpay.PayResp;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import autofm.server.ApiServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class WXPayEntryActivityTest {
    private ApiServer server;

    @Before
    public void setUp() {
        server = TestEnv.server();
    }

    private static PayActivity openPay() {
        // The pay screen opens for the album with id 1, with its price and title as extras.
        Intent intent = new Intent().putExtra("id", 1).putExtra("typ", "album")
                .putExtra("money", "￥30.00").putExtra("info", "西游记精选");
        return Robolectric.buildActivity(PayActivity.class, intent).setup().get();
    }

    /** WeChat's pay reply as WeChat sends it: a PayResp bundle through the SDK's message channel. */
    private static Intent weChatReply(int errCode, boolean fromWeChat) {
        Application app = RuntimeEnvironment.getApplication();
        PayResp resp = new PayResp();
        resp.errCode = errCode;
        Bundle bundle = new Bundle();
        resp.toBundle(bundle);
        // Only a bundle carrying the token key counts as coming from WeChat; without it the reply
        // is expected to be ignored.
        if (fromWeChat) {
            bundle.putString("wx_token_key", "com.tencent.mm.openapi.token");
        }
        MMessageActV2.Args args = new MMessageActV2.Args();
        args.targetPkgName = app.getPackageName();
        args.targetClassName = WXPayEntryActivity.class.getName();
        args.content = "weixin://sendresp";
        args.bundle = bundle;
        // The send must succeed. Robolectric records the activity it started, and that intent is
        // used as the reply.
        assertTrue(MMessageActV2.send(app, args));
        return shadowOf(app).getNextStartedActivity();
    }

    private static String status(PayActivity pay) {
        return ((TextView) pay.findViewById(R.id.tv_pay_status)).getText().toString();
    }

    @Test
    public void paidReplyReachesThePayScreen() {
        String token = TestEnv.login("13900070501");
        PayActivity pay = openPay();
        // The pay screen is still open when the entry activity runs, so the result can reach it.
        WXPayEntryActivity entry = Robolectric.buildActivity(WXPayEntryActivity.class, weChatReply(0, true)).setup().get();
        TestEnv.idle();
        assertTrue(entry.isFinishing());
        assertEquals("支付成功", status(pay));
        assertEquals("支付成功", ShadowToast.getTextOfLatestToast());
        assertTrue(pay.isFinishing());
        assertTrue(server.orders(token).isEmpty());
    }

    @Test
    public void failedAndCancelledRepliesAreShownAndThePayScreenStays() {
        TestEnv.login("13900070502");
        PayActivity pay = openPay();
        // Codes -1 and -2 give the failure and cancel texts. The same pay screen takes both
        // replies and stays open.
        Robolectric.buildActivity(WXPayEntryActivity.class, weChatReply(-1, true)).setup();
        TestEnv.idle();
        assertEquals("支付失败", status(pay));
        Robolectric.buildActivity(WXPayEntryActivity.class, weChatReply(-2, true)).setup();
        TestEnv.idle();
        assertEquals("支付已取消", status(pay));
        assertFalse(pay.isFinishing());
    }

    @Test
    public void replyNotFromWeChatIsIgnored() {
        TestEnv.login("13900070503");
        PayActivity pay = openPay();
        Robolectric.buildActivity(WXPayEntryActivity.class, weChatReply(0, false)).setup();
        TestEnv.idle();
        // The ignored reply leaves the status empty and the screen open.
        assertEquals("", status(pay));
        assertFalse(pay.isFinishing());
    }
}
