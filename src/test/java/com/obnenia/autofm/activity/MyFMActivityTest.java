/*
 * Tests the subscribed-stations screen against the test API server. Subscriptions are made through
 * the API first; then the screen is built, and the test goes on once its RecyclerView shows the
 * rows. Stations are listed newest first, so following 1, 2 and 3 shows rows 3, 2, 1. A row is
 * removed by sliding it left until its delete button shows, and the server's focus list is checked
 * afterwards. A load failure is made by pointing the app's API address at port 1 of the loopback,
 * and the test server is set up again before the refresh that must succeed.
 */
package com.obnenia.autofm.activity;

import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.obnenia.autofm.R;
import com.obnenia.autofm.TestEnv;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.Collections;

import autofm.server.ApiServer;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MyFMActivityTest {
    private ApiServer server;

    @Before
    public void setUp() {
        server = TestEnv.server();
    }

    /** Swipes the row left as a finger does; returns its delete button, now in sight. */
    static View slideOpen(RecyclerView rv, int position) {
        // position is a child index, which matches the adapter position only while the list has
        // not scrolled.
        View row = rv.getChildAt(position);
        View menu = row.findViewById(R.id.rl_item_unlike);
        float y = row.getTop() + row.getHeight() / 2f;
        // The press starts 10 px in from the right edge, at the row's vertical middle; every later
        // event keeps that height and moves left.
        float x = rv.getWidth() - 10;
        long t = SystemClock.uptimeMillis();
        rv.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        // A short 40 px step comes before the long one to 400 px left of the start, as a finger's
        // drag does, and the release at that point ends the slide.
        rv.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, x - 40, y, 0));
        rv.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_MOVE, x - 400, y, 0));
        rv.dispatchTouchEvent(MotionEvent.obtain(t, t + 30, MotionEvent.ACTION_UP, x - 400, y, 0));
        // A fully open row is scrolled by exactly the delete button's width, so a partial slide
        // fails here, before any click.
        assertEquals(menu.getWidth(), row.getScrollX());
        return menu;
    }

    /** The screen opened for a login that follows stations 1, 2 and 3, once their rows show. */
    private static MyFMActivity subscribedToThree(String token) {
        for (String id : new String[]{"1", "2", "3"}) {
            TestEnv.call(token, "v1.my/toFocus", "cast_id", id);
        }
        MyFMActivity activity = Robolectric.buildActivity(MyFMActivity.class).setup().get();
        RecyclerView rv = activity.findViewById(R.id.public_rv);
        TestEnv.waitFor(() -> rv.getChildCount() == 3);
        return activity;
    }

    @Test
    public void subscriptionsOpenAStationAndSlideDeleteUnsubscribes() {
        String token = TestEnv.login("13900030001");
        MyFMActivity activity = subscribedToThree(token);
        RecyclerView rv = activity.findViewById(R.id.public_rv);
        assertEquals("有声书场", ((TextView) rv.getChildAt(0).findViewById(R.id.tv_item_name)).getText().toString());
        assertEquals("共7个节目", ((TextView) rv.getChildAt(0).findViewById(R.id.tv_item_num)).getText().toString());

        // Rows run 3, 2, 1, so row 1 is station 2, and the started intent must carry "2" as fmid.
        rv.getChildAt(1).performClick();
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(FMDetailActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals("2", intent.getStringExtra("fmid"));

        // Row 0 is station 3; removing it leaves stations 1 and 2 on the server, with station 2
        // now on top.
        slideOpen(rv, 0).performClick();
        TestEnv.waitFor(() -> rv.getChildCount() == 2);
        assertEquals(Arrays.asList(1, 2), server.focus(token));
        assertEquals("经典音乐台", ((TextView) rv.getChildAt(0).findViewById(R.id.tv_item_name)).getText().toString());
    }

    @Test
    public void twoRowsSlidDeletedBeforeTheRepliesAreTheOnesRemoved() throws Exception {
        String token = TestEnv.login("13900030003");
        MyFMActivity activity = subscribedToThree(token);
        RecyclerView rv = activity.findViewById(R.id.public_rv);
        slideOpen(rv, 0).performClick();
        TestEnv.repliesQueued();
        // Row 1 is slid before the reply for row 0 has come, while it still shows station 2. Only
        // station 1 being left proves that each delete removed the row it was slid on, not
        // whatever row sits at that index after the first removal.
        slideOpen(rv, 1).performClick();
        TestEnv.repliesQueued();
        TestEnv.waitFor(() -> rv.getChildCount() == 1);
        assertEquals(Collections.singletonList(1), server.focus(token));
        assertEquals(1, activity.list.get(0).getId());
    }

    @Test
    public void aFailedLoadToastsAndARefreshLoadsAgain() {
        String token = TestEnv.login("13900030002");
        TestEnv.call(token, "v1.my/toFocus", "cast_id", "4");
        // Nothing is expected to answer on port 1 of the loopback, so the screen's first load
        // fails and shows a toast.
        System.setProperty("autofm.api", "http://127.0.0.1:1");
        MyFMActivity activity = Robolectric.buildActivity(MyFMActivity.class).setup().get();
        TestEnv.waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        // The test server is set up again before the pull-down, and the refresh relies on that to
        // load station 4.
        TestEnv.server();
        ((SmartRefreshLayout) activity.findViewById(R.id.refesh)).autoRefresh();
        TestEnv.waitFor(() -> activity.list.size() == 1);
        assertEquals("相声小品台", activity.list.get(0).getTitle());

        // a refresh the server refuses (the login has expired), then one that it answers
        TestEnv.refusedThenAnswered(() -> ((SmartRefreshLayout) activity.findViewById(R.id.refesh)).autoRefresh());
        TestEnv.waitFor(() -> activity.list.size() == 1);
    }
}
