/*
 * Tests the favourites screen with the real player service bound. Each test likes items through
 * the API, builds the screen and goes on once its rows show, newest like first. It then drives
 * play-all, row taps, the info dialog's like button and the slide delete shared from
 * MyFMActivityTest, checking the service's playlist and the server's favourites. The favourites
 * play under the FM id "-2". Play-all pauses while that list plays, but starts the favourites when
 * another list is playing. The fields are set in open, which each test calls first, except the
 * failed-load test, which builds the screen itself.
 */
package com.obnenia.autofm.activity;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.obnenia.autofm.R;
import com.obnenia.autofm.TestEnv;
import com.obnenia.autofm.bean.MusicBean;
import com.obnenia.autofm.service.PlayMusicService;
import com.obnenia.autofm.view.dialog.MusicDetailDialog;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;

import autofm.server.ApiServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

@RunWith(RobolectricTestRunner.class)
public class MyMusicActivityTest {
    private ApiServer server;
    private PlayMusicService service;
    private MyMusicActivity activity;
    private RecyclerView rv;

    @Before
    public void setUp() {
        server = TestEnv.server();
    }

    /** Logs in a new user who likes items 1, 2 and 3, and opens the favourites (3, 2, 1). */
    private String open(String mobile) {
        String token = TestEnv.login(mobile);
        // Items 1, 2 and 3 are liked in that order, so the screen lists them 3, 2, 1.
        for (String id : new String[]{"1", "2", "3"}) {
            TestEnv.call(token, "v1.my/toFavorite", "item_id", id);
        }
        service = TestEnv.bindService();
        activity = Robolectric.buildActivity(MyMusicActivity.class).setup().get();
        rv = activity.findViewById(R.id.public_rv);
        TestEnv.waitFor(() -> rv.getChildCount() == 3);
        return token;
    }

    private String name(int row) {
        return ((TextView) rv.getChildAt(row).findViewById(R.id.tv_curr_name)).getText().toString();
    }

    private void waitPlaying(long itemId) {
        TestEnv.waitForPlaying(service, () -> service.getCurrPlayingMusic().getpId() == itemId);
    }

    @Test
    public void playAllPausesAndARowPlaysFromThere() {
        open("13900020001");
        assertEquals("早间新闻 第3期", name(0));
        assertEquals("早间新闻 第1期", name(2));

        // Row 1 is item 2, so the tap starts playback from that row, under the favourites id.
        rv.getChildAt(1).findViewById(R.id.ll_song_list_item).performClick();
        waitPlaying(2);
        assertEquals("-2", service.getPlayingFMId());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.iv_like_btn_pause).getVisibility());

        // While the favourites are playing, the same button pauses them instead of restarting.
        activity.findViewById(R.id.rl_like_play).performClick();
        TestEnv.idle();
        assertFalse(service.isPlayingMusic());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.iv_like_btn_play).getVisibility());

        // Play-all after the pause starts from the first row, item 3, and not from item 2, where
        // the pause was.
        activity.findViewById(R.id.rl_like_play).performClick();
        waitPlaying(3);
        assertEquals("我的喜欢", service.getListName());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.iv_like_btn_pause).getVisibility());
    }

    @Test
    public void playAllWhileAnotherListPlaysStartsTheFavourites() {
        open("13900020002");
        // another screen's list (station 1) is playing
        MusicBean other = activity.list.get(2);
        // List index 2 is item 1. It is put alone in the service's list under station id "1", so
        // that play-all finds another list playing.
        service.initServicePlayList(new ArrayList<>(Collections.singletonList(other)));
        service.setPlayingFMId("1");
        service.playList(0);
        waitPlaying(1);

        activity.findViewById(R.id.rl_like_play).performClick();
        waitPlaying(3);
        assertEquals("-2", service.getPlayingFMId());
        // All three favourites replace the one-item list.
        assertEquals(3, service.getPlayList().size());
    }

    @Test
    public void unlikeInTheInfoDialogAndSlideDeleteRemoveRows() {
        String token = open("13900020003");
        activity.findViewById(R.id.rl_like_play).performClick();
        waitPlaying(3);
        // Row 0 is item 3, the one playing, so unliking it in the dialog also moves playback on,
        // to item 2.
        rv.getChildAt(0).findViewById(R.id.iv_curr_info).performClick();
        TestEnv.idle();
        // The dialog is found among the activity's fragments by type; findFirst().get() throws if
        // it never showed.
        MusicDetailDialog dialog = (MusicDetailDialog) activity.getSupportFragmentManager().getFragments().stream()
                .filter(f -> f instanceof MusicDetailDialog).findFirst().get();
        dialog.getView().findViewById(R.id.iv_music_dialog_like).performClick();
        TestEnv.waitFor(() -> rv.getChildCount() == 2);
        assertEquals(Arrays.asList(1L, 2L), server.favourites(token));
        assertEquals("早间新闻 第2期", name(0));
        assertEquals("早间新闻 第1期", name(1));
        waitPlaying(2);

        // Row 1 is now item 1, so the slide leaves only item 2 on the server.
        MyFMActivityTest.slideOpen(rv, 1).performClick();
        TestEnv.waitFor(() -> rv.getChildCount() == 1);
        assertEquals(Collections.singletonList(2L), server.favourites(token));
        assertEquals("早间新闻 第2期", name(0));
    }

    @Test
    public void aFailedLoadToastsAndARefreshLoadsAgain() {
        String token = TestEnv.login("13900020004");
        // Ten likes in id order put item 1 last, at list index 9.
        for (int id = 1; id <= 10; id++) {
            TestEnv.call(token, "v1.my/toFavorite", "item_id", "" + id);
        }
        // Nothing is expected to answer on port 1, so the first load fails with a toast.
        System.setProperty("autofm.api", "http://127.0.0.1:1");
        activity = Robolectric.buildActivity(MyMusicActivity.class).setup().get();
        TestEnv.waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        // The test server is set up again before the pull-down that must load all ten.
        TestEnv.server();
        ((SmartRefreshLayout) activity.findViewById(R.id.refesh)).autoRefresh();
        TestEnv.waitFor(() -> activity.list.size() == 10);
        assertEquals("早间新闻 第1期", activity.list.get(9).getMusicName());

        // pulled down again, then scrolled before the reply
        ((SmartRefreshLayout) activity.findViewById(R.id.refesh)).autoRefresh();
        ((RecyclerView) activity.findViewById(R.id.public_rv)).scrollBy(0, 300);
        // The wait is for 10 again, so a refresh overlapping a scroll that left the list doubled
        // or empty would never meet it.
        TestEnv.waitFor(() -> activity.list.size() == 10);

        // a refresh the server refuses (the login has expired), then one that it answers
        TestEnv.refusedThenAnswered(() -> ((SmartRefreshLayout) activity.findViewById(R.id.refesh)).autoRefresh());
        // After a refused refresh and one that is answered, the list must hold the same ten, not
        // lose or repeat any.
        TestEnv.waitFor(() -> activity.list.size() == 10);
    }
}
