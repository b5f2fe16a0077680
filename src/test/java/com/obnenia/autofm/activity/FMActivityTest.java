/*
 * Tests for the station list: it loads four stations from the test server, and tapping a row opens
 * that station's detail page. Other tests check that loading past the end adds nothing, that a
 * pull-to-refresh replaces the list, and that after a failed load the next pull still runs. Each
 * wait is on list size or isLoading, since loads finish in the background.
 */
package com.obnenia.autofm.activity;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.obnenia.autofm.R;
import com.obnenia.autofm.TestEnv;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class FMActivityTest {

    @Before
    public void setUp() {
        TestEnv.server();
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    @Test
    public void listsStationsAndRowOpensItsDetail() {
        FMActivity activity = Robolectric.buildActivity(FMActivity.class).setup().get();
        TestEnv.waitFor(() -> activity.list.size() == 4);
        // Position 2 is the third station, whose id is 3.
        View row = activity.rv.findViewHolderForAdapterPosition(2).itemView;
        assertEquals("有声书场", text(row, R.id.tv_item_name));
        assertEquals("名著名篇，用耳朵读书", text(row, R.id.tv_item_desc));
        assertEquals("共7个节目", text(row, R.id.tv_item_num));

        row.performClick();
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(FMDetailActivity.class.getName(), next.getComponent().getClassName());
        // The station id is passed as a string extra, next to its name.
        assertEquals("3", next.getStringExtra("fmid"));
        assertEquals("有声书场", next.getStringExtra("fmName"));
    }

    @Test
    public void loadMoreAddsNothingPastTheEndAndRefreshReplacesTheList() {
        FMActivity activity = Robolectric.buildActivity(FMActivity.class).setup().get();
        TestEnv.waitFor(() -> activity.list.size() == 4);
        // All four stations are already loaded, so loading more leaves the count at 4.
        activity.refreshLayout.autoLoadMore();
        TestEnv.waitFor(() -> !activity.isLoading);
        assertEquals(4, activity.list.size());
        activity.refreshLayout.autoRefresh();
        TestEnv.waitFor(() -> !activity.isLoading);
        assertEquals(4, activity.list.size());
        // The refresh replaces the list rather than appending, so it still starts with the first
        // station.
        assertEquals("晨间新闻台", activity.list.get(0).getTitle());
    }

    @Test
    public void failedLoadToastsAndAPullRetries() {
        // The address is unreachable before the screen is created, so its first load fails.
        System.setProperty("autofm.api", "http://127.0.0.1:1");
        FMActivity activity = Robolectric.buildActivity(FMActivity.class).setup().get();
        TestEnv.waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals(0, activity.list.size());

        // Calling TestEnv.server() again makes the API reachable for the next pull.
        TestEnv.server();
        activity.refreshLayout.autoRefresh();
        TestEnv.waitFor(() -> activity.list.size() == 4);

        // a failed pull closes its indicator, so the next pull runs
        System.setProperty("autofm.api", "http://127.0.0.1:1");
        // Counting toasts first lets the wait spot the toast from this failed pull.
        int toasts = ShadowToast.shownToastCount();
        activity.refreshLayout.autoRefresh();
        TestEnv.waitFor(() -> ShadowToast.shownToastCount() > toasts);
        TestEnv.server();
        assertTrue(activity.refreshLayout.autoRefresh());
        TestEnv.waitFor(() -> !activity.isLoading);
        assertEquals(4, activity.list.size());
    }
}
