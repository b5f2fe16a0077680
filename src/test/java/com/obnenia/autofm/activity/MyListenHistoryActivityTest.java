/*
 * Tests the listening-history screen using plays logged through the real player service. Items are
 * played from the home screen's list for three seconds each, which writes rows to the local play
 * log. The history screen is then opened and checked against those rows, newest first, with the
 * remaining percentage worked out from the log. A tap on a free item plays it as a one-item list,
 * resuming from its logged position. A VIP item, for a user who is not VIP, shows a membership
 * dialog that leads to MyActivity.
 */
package com.obnenia.autofm.activity;

import android.app.Dialog;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.obnenia.autofm.R;
import com.obnenia.autofm.TestEnv;
import com.obnenia.autofm.db.PlayLogDBOperate;
import com.obnenia.autofm.db.PlayLogDao;
import com.obnenia.autofm.service.PlayMusicService;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MyListenHistoryActivityTest {
    /**
     * Bound in playFromHome, so a test must call that before using the service.
     */
    private PlayMusicService service;

    @Before
    public void setUp() {
        TestEnv.server();
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    /** Opens the history screen and waits until the user info has come and the rows are shown. */
    private RecyclerView openHistory(int rowCount) {
        MyListenHistoryActivity history = Robolectric.buildActivity(MyListenHistoryActivity.class).setup().get();
        RecyclerView rows = history.findViewById(R.id.public_rv);
        // Rows are read only after the latest dialog has closed and the last expected row is
        // bound; a rowCount of 2 waits for position 1.
        TestEnv.waitFor(() -> !ShadowDialog.getLatestDialog().isShowing()
                && rows.findViewHolderForAdapterPosition(rowCount - 1) != null);
        return rows;
    }

    /** Plays each home row for three seconds (long enough to be logged), then pauses. */
    private void playFromHome(int... positions) {
        service = TestEnv.bindService();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        RecyclerView home = main.findViewById(R.id.public_rv);
        TestEnv.waitFor(() -> home.findViewHolderForAdapterPosition(0) != null);
        for (int position : positions) {
            // Scrolling first gets the row at that position bound, since only a bound row has a
            // view holder whose play button can be clicked.
            home.scrollToPosition(position);
            TestEnv.waitFor(() -> home.findViewHolderForAdapterPosition(position) != null);
            home.findViewHolderForAdapterPosition(position).itemView.findViewById(R.id.rl_play).performClick();
            TestEnv.waitForPlaying(service, () -> service.getPlayPosition() == position);
            // Moving main-looper time on by 3000 ms gives playback progress to log before the next
            // item plays or the list pauses.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(3000));
        }
        service.pauseList();
    }

    private static String left(long id) {
        PlayLogDao log = PlayLogDBOperate.getInstance().getWithId(id);
        // Whole-number arithmetic: a progress of 3000 out of a total of 60000 gives 3000*100/60000
        // = 5, so the text is "剩余95%".
        return "剩余" + (100 - log.getProgress() * 100 / log.getProgressTotal()) + "%";
    }

    @Test
    public void playedItemsAreListedNewestFirstAndATapPlaysOneAlone() {
        TestEnv.login("13900000009");
        playFromHome(0, 2);

        RecyclerView rows = openHistory(2);
        View first = rows.findViewHolderForAdapterPosition(0).itemView;
        View second = rows.findViewHolderForAdapterPosition(1).itemView;
        assertEquals("早间新闻 第3期", text(first, R.id.tv_curr_name));
        assertEquals("晨间新闻台", text(first, R.id.tv_curr_times));
        assertEquals(left(3), text(first, R.id.tv_curr_progress));
        // The 95 to 97 window accepts any progress from 1800 up to 3599 out of 60000, so a play a
        // little shorter or longer than three seconds still passes.
        assertTrue(left(3).matches("剩余9[5-7]%")); // about 3 s of 60 s
        assertEquals("早间新闻 第1期", text(second, R.id.tv_curr_name));
        assertEquals(left(1), text(second, R.id.tv_curr_progress));

        second.findViewById(R.id.ll_song_list_item).performClick();
        // The second row is item 1, because rows are newest first and item 3 was played after it.
        TestEnv.waitForPlaying(service, () -> service.getCurrPlayingMusic().getpId() == 1L);
        assertEquals(1, service.getPlayList().size());
        assertEquals("收听历史", service.getListName());
        assertTrue(service.getMusicPlayTimeStamp() >= 2000); // on from the logged progress
    }

    @Test
    public void aVipItemForAUserWhoIsNotVipOffersMembership() {
        TestEnv.login("13900000010");
        playFromHome(4); // item 5, VIP
        PlayLogDao finished = new PlayLogDao(); // an older row played to its end (progress back to 0)
        finished.setMid(4);
        finished.setTitle("早间新闻 第4期");
        finished.setProgressTotal(26000);
        // The update time of 1000 places this row after the item just played, which is why it
        // shows at position 1.
        finished.setUpdateTime(1000);
        finished.save();

        RecyclerView rows = openHistory(2);
        assertEquals("已播完", text(rows.findViewHolderForAdapterPosition(1).itemView, R.id.tv_curr_progress));
        View vip = rows.findViewHolderForAdapterPosition(0).itemView;
        assertEquals("早间新闻 第5期", text(vip, R.id.tv_curr_name));
        vip.findViewById(R.id.ll_song_list_item).performClick();
        TestEnv.waitFor(() -> ShadowDialog.getLatestDialog().findViewById(R.id.tv_message) != null);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("如需继续收听会员节目请开通会员权限", ((TextView) dialog.findViewById(R.id.tv_message)).getText().toString());
        assertEquals(10, service.getPlayList().size()); // the home list stays
        dialog.findViewById(R.id.btn_ok).performClick();
        // The history activity is taken from the row view's context, as no other reference to it
        // is kept.
        MyListenHistoryActivity history = (MyListenHistoryActivity) rows.getContext();
        assertEquals(MyActivity.class.getName(), shadowOf(history).getNextStartedActivity().getComponent().getClassName());
    }
}
