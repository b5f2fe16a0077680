/*
 * Tests the order list against the test API server. Orders are created through the "v1.pay/order"
 * call, and none is paid unless the server marks it so. The screen loads ten orders a page, newest
 * first, with album orders left out. Each row is filled from its order: status, pay time, price,
 * plan length, pay way, and validity dates formatted from the server's timestamps in seconds.
 * Paging, a pull-down, a refused then answered request, a failed first load and a slow first load
 * are each driven through the SmartRefreshLayout and checked by the adapter's item count.
 */
package com.obnenia.autofm.activity;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.obnenia.autofm.R;
import com.obnenia.autofm.TestEnv;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.net.ServerSocket;
import java.net.Socket;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import autofm.server.ApiServer;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class MyOrderActivityTest {
    private ApiServer server;

    @Before
    public void setUp() {
        server = TestEnv.server();
    }

    /** Creates a VIP order for the plan as the pay call does; returns its id. None is paid. */
    private String order(String token, int plan) throws Exception {
        JSONObject reply = TestEnv.call(token, "v1.pay/order", "id", "" + plan, "typ", "vip");
        return reply.getJSONObject("data").getString("order_id");
    }

    private static String text(RecyclerView rv, int position, int id) {
        return ((TextView) rv.findViewHolderForAdapterPosition(position).itemView.findViewById(id)).getText().toString();
    }

    private static String date(Object seconds, String pattern) {
        // The value's text is parsed, so a number or a numeric string both work; seconds are
        // multiplied by 1000 for Date, e.g. 1 becomes 1000 ms.
        return new SimpleDateFormat(pattern, Locale.getDefault()).format(new Date(Long.parseLong(seconds.toString()) * 1000));
    }

    @Test
    public void ordersPageThroughWithTheirDetails() throws Exception {
        String token = TestEnv.login("13900040001");
        String first = order(token, 1);
        // i runs from 1 to 10, and i % 4 + 1 gives plans 2, 3, 4, 1, 2, 3, 4, 1, 2, 3. The newest
        // order is therefore plan 3, shown as ¥298.00 for 12 months, and with the first order
        // there are 11 VIP orders.
        for (int i = 1; i < 11; i++) {
            order(token, i % 4 + 1);
        }
        // Only the first, oldest order is paid, and it lands at position 10, on the second page.
        server.markPaid(first);
        AlbumActivityTest.buy(token, 1); // an album order: not in the VIP list
        List<Map<String, Object>> orders = server.orders(token);

        MyOrderActivity activity = Robolectric.buildActivity(MyOrderActivity.class).setup().get();
        RecyclerView rv = activity.findViewById(R.id.public_rv);
        // Ten rows mean the first page is full, although eleven VIP orders exist.
        TestEnv.waitFor(() -> rv.getAdapter().getItemCount() == 10);
        Map<String, Object> newest = orders.get(10);
        assertEquals("未支付", text(rv, 0, R.id.tv_order_item_status));
        // An unpaid order shows an empty pay time.
        assertEquals("", text(rv, 0, R.id.tv_order_item_pay_time));
        assertEquals("¥298.00", text(rv, 0, R.id.tv_order_item_price));
        assertEquals("购买时长12个月", text(rv, 0, R.id.tv_order_item_pay_content));
        assertEquals("支付方式：微信支付", text(rv, 0, R.id.tv_order_item_pay_way));
        assertEquals("有效期：" + date(newest.get("expiry_date_start"), "yyyy-MM-dd") + "至" + date(newest.get("expiry_date_end"), "yyyy-MM-dd"),
                text(rv, 0, R.id.tv_order_item_time_length));

        // a next page the server refuses (the login has expired), then the one that it answers
        TestEnv.refusedThenAnswered(() -> ((SmartRefreshLayout) activity.findViewById(R.id.refesh)).autoLoadMore());
        // The load-more, once answered, adds exactly the one remaining order.
        TestEnv.waitFor(() -> rv.getAdapter().getItemCount() == 11);
        // Position 10 has to be scrolled into view and laid out before it has a view holder.
        rv.scrollToPosition(10);
        TestEnv.idle();
        assertEquals("已支付", text(rv, 10, R.id.tv_order_item_status));
        assertEquals(date(orders.get(0).get("pay_time"), "yyyy-MM-dd HH:mm"), text(rv, 10, R.id.tv_order_item_pay_time));
        // The first order was plan 1, shown as ¥30.00 for one month.
        assertEquals("¥30.00", text(rv, 10, R.id.tv_order_item_price));
        assertEquals("购买时长1个月", text(rv, 10, R.id.tv_order_item_pay_content));

        // pulled down, then scrolled before the reply
        ((SmartRefreshLayout) activity.findViewById(R.id.refesh)).autoRefresh();
        rv.scrollBy(0, -300);
        // A pull-down goes back to the first page, so the count returns to 10 even with a scroll
        // while the reply is pending.
        TestEnv.waitFor(() -> rv.getAdapter().getItemCount() == 10);
    }

    @Test
    public void aFailedLoadToastsAndARefreshLoadsAgain() throws Exception {
        String token = TestEnv.login("13900040002");
        order(token, 2);
        System.setProperty("autofm.api", "http://127.0.0.1:1");
        MyOrderActivity activity = Robolectric.buildActivity(MyOrderActivity.class).setup().get();
        RecyclerView rv = activity.findViewById(R.id.public_rv);
        TestEnv.waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        // The failed first load leaves the list empty.
        assertEquals(0, rv.getAdapter().getItemCount());

        TestEnv.server();
        ((SmartRefreshLayout) activity.findViewById(R.id.refesh)).autoRefresh();
        TestEnv.waitFor(() -> rv.getAdapter().getItemCount() == 1);
        // Plan 2 shows ¥80.00.
        assertEquals("¥80.00", text(rv, 0, R.id.tv_order_item_price));
    }

    @Test
    public void aPullDownWhileTheFirstPageIsSlowLoadsIt() throws Exception {
        order(TestEnv.login("13900040003"), 2);
        // Port 0 picks a free port. The timeout makes accept throw after 5 s if no request
        // arrives, so the test fails instead of hanging.
        try (ServerSocket silent = new ServerSocket(0)) { // takes the requests and never answers
            silent.setSoTimeout(5000);
            System.setProperty("autofm.api", "http://127.0.0.1:" + silent.getLocalPort());
            MyOrderActivity activity = Robolectric.buildActivity(MyOrderActivity.class).setup().get();
            RecyclerView rv = activity.findViewById(R.id.public_rv);
            // Two connections are accepted and held open with no reply, so the first load stays
            // pending while the pull-down, sent to the restored server, must still fill the row.
            try (Socket page = silent.accept(); Socket loginCheck = silent.accept()) {
                TestEnv.server();
                ((SmartRefreshLayout) activity.findViewById(R.id.refesh)).autoRefresh();
                TestEnv.waitFor(() -> rv.getAdapter().getItemCount() == 1);
            }
        }
        // Once the sockets are closed, the queued replies are let through and the looper idled, so
        // whatever comes of the first load is handled while the test still runs.
        TestEnv.repliesQueued();
        TestEnv.idle();
    }
}
