/*
 * Tests PlayMusicService together with MainActivity's home list, its notification and the play log
 * kept in PlayLogDBOperate. Most tests start playback with playFromHome, which binds the service,
 * opens MainActivity and scrolls the home RecyclerView to a row. It then presses that row's play
 * button and waits until the service plays that position. Later steps advance the main looper
 * clock with idleFor, which drives the player's timed work. The cases cover the notification,
 * restoring the last item on a new bind, periodic logging and play counts, a late detail reply,
 * media keys with no list and an unreadable source.
 */
package com.obnenia.autofm.service;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.obnenia.autofm.R;
import com.obnenia.autofm.TestEnv;
import com.obnenia.autofm.activity.MainActivity;
import com.obnenia.autofm.bean.MusicBean;
import com.obnenia.autofm.db.PlayLogDBOperate;
import com.obnenia.autofm.db.PlayLogDao;
import com.obnenia.autofm.tools.BaseTool;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;

import autofm.server.ApiServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class PlayMusicServiceTest {
    /**
     * Used to read an item's play count on the server.
     */
    private ApiServer server;
    /**
     * Set by playFromHome or by a test's own bindService call.
     */
    private PlayMusicService service;
    private MainActivity main;

    @Before
    public void setUp() {
        server = TestEnv.server();
    }

    /**
     * Advances the main looper's clock by the given milliseconds, running each task that falls due
     * in that time.
     */
    private static void idleFor(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    /** Binds the service, opens the home list and starts a row with its play button. */
    private void playFromHome(int position) {
        service = TestEnv.bindService();
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        RecyclerView rows = main.findViewById(R.id.public_rv);
        // The first wait lets the list load; the second lets the row be laid out after scrolling,
        // since findViewHolderForAdapterPosition returns null for rows that are not laid out.
        TestEnv.waitFor(() -> rows.findViewHolderForAdapterPosition(0) != null);
        rows.scrollToPosition(position);
        TestEnv.waitFor(() -> rows.findViewHolderForAdapterPosition(position) != null);
        rows.findViewHolderForAdapterPosition(position).itemView.findViewById(R.id.rl_play).performClick();
        TestEnv.waitForPlaying(service, () -> service.getPlayPosition() == position);
    }

    private Notification notification() {
        // These tests read the player notification under id 1.
        return shadowOf((NotificationManager) main.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(1);
    }

    private View notificationView() {
        // Inflates the notification's RemoteViews into a real view, so its texts can be read and
        // its buttons clicked.
        return notification().contentView.apply(main.getApplicationContext(), null);
    }

    @Test
    public void notificationShowsTheItemAndItsButtonsControlThePlayer() {
        playFromHome(2); // 60 s
        idleFor(3000);
        View view = notificationView();
        assertEquals("早间新闻 第3期", ((TextView) view.findViewById(R.id.tv_song_name)).getText().toString());
        assertEquals("晨间新闻台", ((TextView) view.findViewById(R.id.tv_song_singer)).getText().toString());

        // The play button toggles, so this first press pauses.
        view.findViewById(R.id.rl_noti_play).performClick();
        TestEnv.idle();
        assertFalse(service.isPlayingMusic());
        long at = service.getMusicPlayTimeStamp();
        // While paused, next skips 30 s forward, and previous then goes back exactly 15 s.
        view.findViewById(R.id.rl_noti_next).performClick();
        TestEnv.idle();
        long forward = service.getMusicPlayTimeStamp();
        assertEquals(at + 30000, forward, 1000); // from the position of the last tick
        view.findViewById(R.id.rl_noti_pre).performClick();
        TestEnv.idle();
        assertEquals(forward - 15000, service.getMusicPlayTimeStamp());
        // A freshly inflated view is used for the last play press, and that press resumes
        // playback.
        notificationView().findViewById(R.id.rl_noti_play).performClick();
        TestEnv.idle();
        assertTrue(service.isPlayingMusic());

        // Tapping the notification body asks the application to start MainActivity.
        view.findViewById(R.id.ll_noti_con).performClick();
        assertEquals(MainActivity.class.getName(),
                shadowOf(main.getApplication()).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void aNewStartRestoresTheLastItemPausedAtItsLoggedProgress() {
        playFromHome(2);
        idleFor(3000);
        // After three seconds of play, the log for item 3 holds a positive progress; the same
        // bottom-bar button later resumes playback.
        main.findViewById(R.id.iv_bottom_player_list).performClick();
        long logged = PlayLogDBOperate.getInstance().getWithId(3).getProgress();
        assertTrue(logged > 0);

        // A second bind gives a service that restores the last item from the log: item 3, paused
        // at the logged progress, with the ten-item list and position 2.
        PlayMusicService restarted = TestEnv.bindService();
        TestEnv.waitFor(() -> restarted.getMusicPlayTimeStamp() == logged);
        assertFalse(restarted.isPlayingMusic());
        assertEquals(3L, (long) restarted.getCurrPlayingMusic().getpId());
        assertEquals(10, restarted.getPlayList().size());
        assertEquals(2, restarted.getPlayPosition());

        // A new MainActivity shows the restored title; pressing play resumes from the logged
        // point, so one second later the timestamp is exactly logged + 1000.
        MainActivity again = Robolectric.buildActivity(MainActivity.class).setup().get();
        TestEnv.idle();
        assertEquals("早间新闻 第3期", ((TextView) again.findViewById(R.id.tv_bottom_player_title)).getText().toString());
        again.findViewById(R.id.iv_bottom_player_list).performClick();
        idleFor(1000);
        assertTrue(restarted.isPlayingMusic());
        assertEquals(logged + 1000, restarted.getMusicPlayTimeStamp());
    }

    @Test
    public void everyThirdSecondOfPlayLogsTheProgressAndAddsToThePlayCount() {
        // The count is read before playing so that a rise of exactly one can be checked.
        int plays = server.playCount(2);
        playFromHome(1);
        idleFor(2000);
        // Nothing is logged after two seconds. At three seconds the log holds the title, a total
        // of 23000 ms and a progress between 2000 and 3000 ms, and the server's count then rises
        // by one.
        assertNull(PlayLogDBOperate.getInstance().getWithId(2));
        idleFor(1000);
        PlayLogDao log = PlayLogDBOperate.getInstance().getWithId(2);
        assertEquals("早间新闻 第2期", log.getTitle());
        assertEquals(23000, log.getProgressTotal());
        assertTrue(log.getProgress() > 2000 && log.getProgress() <= 3000);
        TestEnv.waitFor(() -> server.playCount(2) == plays + 1);

        // paused: nothing more is logged, counted or refreshed
        service.pauseList();
        // The notification is captured so that finding the same object after six paused seconds
        // shows it was not posted again.
        Notification shown = notification();
        idleFor(6000);
        assertSame(shown, notification());
        assertEquals(plays + 1, server.playCount(2));
    }

    @Test
    public void aLateDetailReplyForAnEarlierItemDoesNotReplaceTheCurrentOne() throws Exception {
        playFromHome(1);
        // Moves from position 1 to position 2 (item 3); listed is item 2's list entry at that
        // moment.
        service.playMusicFromClick(2);
        TestEnv.waitForPlaying(service, () -> service.getPlayPosition() == 2);
        MusicBean listed = service.getPlayList().get(1);

        // item 2's itemDetail reply coming in only now
        Field field = PlayMusicService.class.getDeclaredField("handler");
        field.setAccessible(true);
        HashMap<String, String> params = new HashMap<>();
        params.put("id", "2");
        BaseTool.loadCustomData(service, "https://api.fm-cdn.example//api/v1.broadcast_api/itemDetail", params, (Handler) field.get(service), 4);
        // The late reply replaces item 2's entry in the list, but the current item stays item 3.
        TestEnv.waitFor(() -> service.getPlayList().get(1) != listed);
        assertEquals(3L, (long) service.getCurrPlayingMusic().getpId());
    }

    @Test
    public void mediaKeysBeforeAnyListDoNothing() {
        service = TestEnv.bindService();
        // Sends next and previous key-down events as media-button broadcasts to a service with no
        // play list; neither starts playback or sets a current item.
        for (int code : new int[]{KeyEvent.KEYCODE_MEDIA_NEXT, KeyEvent.KEYCODE_MEDIA_PREVIOUS}) {
            service.sendBroadcast(new Intent(Intent.ACTION_MEDIA_BUTTON).putExtra(Intent.EXTRA_KEY_EVENT, new KeyEvent(KeyEvent.ACTION_DOWN, code)));
            TestEnv.idle();
        }
        assertFalse(service.isPlayingMusic());
        assertFalse(service.hasPlayingMusic());
    }

    @Test
    public void anUnreadableSourceToastsAndPausesAndPlayTriesAgain() {
        service = TestEnv.bindService();
        MusicBean item = new MusicBean();
        item.setpId(2L);
        item.setMusicName("早间新闻 第2期");
        item.setMusicAlbumPicUrl("");
        // The file path points at the unreachable local address, so the player cannot read the
        // source.
        item.setMusicFilePath("http://127.0.0.1:1/media/audio/2.wav");
        ArrayList<MusicBean> list = new ArrayList<>();
        list.add(item);
        service.initServicePlayList(list);
        service.playMusicFromClick(0);
        assertTrue(TestEnv.poolRan()); // the player has taken the path before the detail reply can replace the item
        TestEnv.waitFor(() -> "网络异常，稍后重试".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(service.isPlayingMusic());
        // the detail reply has given the list the server's address of the item meanwhile
        TestEnv.waitFor(() -> service.getPlayList().get(0) != item);
        // Playing again uses the replaced entry and brings item 2 to a playing state.
        service.playList();
        TestEnv.waitFor(service::isPlayingMusic);
        assertEquals(2L, (long) service.getCurrPlayingMusic().getpId());
    }
}
