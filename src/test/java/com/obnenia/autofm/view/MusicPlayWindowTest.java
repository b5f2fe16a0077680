/*
 * Exercises the full-screen play window and the dialogs it opens through the real home screen
 * under Robolectric, against the test API server from TestEnv. openHome binds the service and
 * builds MainActivity, row scrolls the home list to a position, and playRow taps that row and
 * returns the window once the service plays it. openHome must come first because it fills the
 * service, main and rows fields. The tests click buttons, drive the seek bar and send touch
 * events. They then check the service's state, the stored play mode, the server's favourites and
 * the views of the window, the bottom bar and the home rows.
 */
package com.obnenia.autofm.view;

import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.request.Request;
import com.obnenia.autofm.R;
import com.obnenia.autofm.TestEnv;
import com.obnenia.autofm.activity.CommentActivity;
import com.obnenia.autofm.activity.MainActivity;
import com.obnenia.autofm.bean.MusicBean;
import com.obnenia.autofm.service.PlayMusicService;
import com.obnenia.autofm.tools.Config;
import com.obnenia.autofm.tools.SPUtils;
import com.obnenia.autofm.view.dialog.MusicDetailDialog;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.Arrays;

import autofm.server.ApiServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MusicPlayWindowTest {
    /**
     * The like test reads back the favourites the server holds for a token through this field.
     */
    private ApiServer server;
    private PlayMusicService service;
    private MainActivity main;
    private RecyclerView rows;

    @Before
    public void setUp() {
        server = TestEnv.server();
    }

    private static void idleFor(long ms) {
        // Runs the main looper while moving its clock by ms, so work posted with delays up to ms
        // gets to run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    private static int icon(View root, int id) {
        // Robolectric's shadow reports the resource the drawable was made from, so icons compare
        // as resource ids.
        return shadowOf(((ImageView) root.findViewById(id)).getDrawable()).getCreatedFromResId();
    }

    /** Opens the home screen as the app does, with the service bound first. */
    private void openHome() {
        service = TestEnv.bindService();
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        rows = main.findViewById(R.id.public_rv);
        // A view holder for row 0 means the list has been loaded and laid out.
        TestEnv.waitFor(() -> rows.findViewHolderForAdapterPosition(0) != null);
    }

    private View row(int position) {
        // A RecyclerView binds only rows near the visible range, so the row is scrolled to before
        // its holder is awaited.
        rows.scrollToPosition(position);
        TestEnv.waitFor(() -> rows.findViewHolderForAdapterPosition(position) != null);
        return rows.findViewHolderForAdapterPosition(position).itemView;
    }

    /** Taps a home row and waits until it plays; returns the play window it opened. */
    private View playRow(int position) {
        row(position).findViewById(R.id.iv_bg).performClick();
        // Waiting for the position as well as playback keeps an earlier item that is still playing
        // from satisfying the wait.
        TestEnv.waitForPlaying(service, () -> service.getPlayPosition() == position);
        // One looper second lets the window open and fill in before its view is read.
        idleFor(1000);
        return shown(MusicPlayWindow.class).getView();
    }

    private <T extends Fragment> T shown(Class<T> type) {
        for (Fragment f : main.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(f)) {
                return type.cast(f);
            }
        }
        // A missing fragment fails here instead of giving a null view later.
        throw new AssertionError("not shown: " + type.getSimpleName());
    }

    @Test
    public void tapRowPlaysItAndOpensTheWindow() {
        openHome();
        View window = playRow(1);
        // Row 1 holds the item with id 2. In every case checked here, ids run one above the
        // positions.
        assertEquals(2L, (long) service.getCurrPlayingMusic().getpId());
        assertEquals(View.VISIBLE, row(1).findViewById(R.id.rl_playing).getVisibility());
        assertEquals("早间新闻 第2期", text(window, R.id.tv_music_window_name));
        assertEquals("晨间新闻台", text(window, R.id.tv_music_name));
        assertEquals("00:23", text(window, R.id.tvTotalTime));
        // the cover: Glide's request on the view, loaded from the item's picture
        Request cover = (Request) window.findViewById(R.id.iv_background).getTag(com.bumptech.glide.R.id.glide_custom_view_target_tag);
        // Glide loads off the main thread, so the request is waited on before its description is
        // read.
        TestEnv.waitFor(cover::isComplete);
        assertTrue(cover.toString().contains("/media/img/item2.png"));

        View bar = main.findViewById(R.id.rl_bottom_player);
        assertEquals("早间新闻 第2期", text(bar, R.id.tv_bottom_player_title));
        ProgressBar progress = bar.findViewById(R.id.pb_bottom_player_progressBar);
        // The bar's progress must grow over two looper seconds, so the playing position is
        // reaching the bar.
        int before = progress.getProgress();
        idleFor(2000);
        assertTrue(progress.getProgress() > before);

        // the row's, the bar's and the window's buttons each pause and then resume
        int[] buttons = {R.id.rl_playing, R.id.rl_play, R.id.iv_bottom_player_list, R.id.iv_bottom_player_list,
                R.id.ivPlayOrPause, R.id.ivPlayOrPause};
        // Clicks 0 and 1 go to row 1, clicks 2 and 3 to the bottom bar, and clicks 4 and 5 to the
        // window. Starting from playing, each click flips the state: pause, play, pause, play,
        // pause, play.
        for (int i = 0; i < buttons.length; i++) {
            View from = i < 2 ? row(1) : i < 4 ? bar : window;
            boolean wasPlaying = service.isPlayingMusic();
            long at = service.getMusicPlayTimeStamp();
            from.findViewById(buttons[i]).performClick();
            idleFor(2000);
            assertEquals(!wasPlaying, service.isPlayingMusic());
            assertEquals(2L, (long) service.getCurrPlayingMusic().getpId());
            // The play position must never move back across a pause or a resume.
            assertTrue(service.getMusicPlayTimeStamp() >= at);
            // The row's playing marker shows only while the item plays, so a click that paused
            // hides it.
            assertEquals(wasPlaying ? View.GONE : View.VISIBLE, row(1).findViewById(R.id.rl_playing).getVisibility());
            assertEquals(wasPlaying ? R.mipmap.iv_icon_bottom_player_play : R.mipmap.iv_icon_bottom_player_pause,
                    icon(bar, R.id.iv_bottom_player_list));
        }
        // Six flips starting from playing end in playing, so the window shows its pause image.
        assertEquals(R.mipmap.iv_icon_player_pause, icon(window, R.id.ivPlayOrPause));
    }

    @Test
    public void seekBarAndStepButtonsMoveThePlayer() {
        openHome();
        // Seeking to 50 must land at 30 s of this 60 s item, within 100 ms.
        View window = playRow(2); // 60 s
        SeekBar seekBar = window.findViewById(R.id.musicSeekBar);
        SeekBar.OnSeekBarChangeListener listener = shadowOf(seekBar).getOnSeekBarChangeListener();
        // The listener is called by hand around setProgress, in the order a drag would call it.
        listener.onStartTrackingTouch(seekBar);
        seekBar.setProgress(50);
        listener.onStopTrackingTouch(seekBar);
        assertEquals(30000, service.getMusicPlayTimeStamp(), 100);
        assertEquals("00:30", text(window, R.id.tvCurrentTime));

        // Each step button moves 15 s: back from 30 s to 15 s, then forward to 45 s.
        window.findViewById(R.id.ivLast).performClick();
        assertEquals(15000, service.getMusicPlayTimeStamp(), 100);
        window.findViewById(R.id.ivNext).performClick();
        assertEquals(45000, service.getMusicPlayTimeStamp(), 100);
        // clamped a second before the end; the list then goes on to the next item
        window.findViewById(R.id.ivNext).performClick();
        assertEquals(59000, service.getMusicPlayTimeStamp(), 100);
        // Waiting past the last second lets the item end, and play goes on at position 3 with the
        // item of id 4.
        idleFor(1100);
        TestEnv.waitForPlaying(service, () -> service.getPlayPosition() == 3);
        assertEquals(4L, (long) service.getCurrPlayingMusic().getpId());
    }

    @Test
    public void sequentialPlayStopsAfterTheLastItem() {
        openHome();
        // Position 9 is the last of the ten items.
        View window = playRow(9); // 35 s
        window.findViewById(R.id.ivNext).performClick();
        window.findViewById(R.id.ivNext).performClick();
        // The forward steps and a little over a second are expected to end the last item.
        // Sequential play then stops, with the position at 10, one past the last index.
        idleFor(1100);
        assertFalse(service.isPlayingMusic());
        assertEquals(10, service.getPlayPosition());
    }

    @Test
    public void modeButtonsSwitchAndTheChoiceSurvivesARestart() {
        openHome();
        View window = playRow(9);
        // The two mode images take turns: only the image for the current mode is visible, and the
        // choice is stored.
        window.findViewById(R.id.iv_play_type).performClick();
        assertEquals(View.VISIBLE, window.findViewById(R.id.iv_play_type_random).getVisibility());
        assertEquals(View.GONE, window.findViewById(R.id.iv_play_type).getVisibility());
        assertEquals(1008, SPUtils.getPlayType());

        // random: the end of the last item goes on with some item of the list
        window.findViewById(R.id.ivNext).performClick();
        window.findViewById(R.id.ivNext).performClick();
        idleFor(1100);
        TestEnv.waitFor(service::isPlayingMusic);
        // Any position below 10 passes, because the item picked at random is not known.
        assertTrue(service.getPlayPosition() < 10);

        Config.SERVICE_PLAY_TYPE_NOW = 1006; // a new process starts with the default
        // Binding again must load the stored mode back into Config.SERVICE_PLAY_TYPE_NOW, so the
        // choice outlasts a restart.
        TestEnv.bindService();
        assertEquals(1008, Config.SERVICE_PLAY_TYPE_NOW);

        window.findViewById(R.id.iv_play_type_random).performClick();
        assertEquals(View.VISIBLE, window.findViewById(R.id.iv_play_type).getVisibility());
        assertEquals(1006, SPUtils.getPlayType());
    }

    @Test
    public void songListShowsTheListAndPlaysATappedItem() {
        openHome();
        View window = playRow(1);
        window.findViewById(R.id.iv_play_list).performClick();
        TestEnv.idle();
        // The song list is a dialog fragment in main's fragment manager. It is found after one
        // idle lets its transaction run.
        View root = shown(MusicSongListDialogFragment.class).getView();
        assertEquals("歌单:推荐", text(root, R.id.tv_playlist_name));
        assertEquals("10", text(root, R.id.tv_list_num));
        assertEquals("早间新闻 第2期", text(root, R.id.tv_curr_name));
        assertEquals("后续播放：早间新闻 第3期", text(root, R.id.tv_list_next_name));
        RecyclerView songs = root.findViewById(R.id.rv_music_list_pop);
        // The playing row, position 1, is shown in orange and the other rows in white.
        TextView marked = songs.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.tv_curr_name);
        TextView other = songs.findViewHolderForAdapterPosition(3).itemView.findViewById(R.id.tv_curr_name);
        assertEquals(main.getColor(R.color.orange), marked.getCurrentTextColor());
        assertEquals(main.getColor(R.color.white), other.getCurrentTextColor());

        // Tapping a list row plays it. The dialog's current name follows at once, and the window's
        // title follows after a looper second.
        songs.findViewHolderForAdapterPosition(3).itemView.performClick();
        TestEnv.waitForPlaying(service, () -> service.getPlayPosition() == 3);
        assertEquals(4L, (long) service.getCurrPlayingMusic().getpId());
        assertEquals("早间新闻 第4期", text(root, R.id.tv_curr_name));
        idleFor(1000);
        assertEquals("早间新闻 第4期", text(window, R.id.tv_music_window_name));
    }

    @Test
    public void songListStaysWhenDraggedDown() {
        openHome();
        View window = playRow(1);
        window.findViewById(R.id.iv_play_list).performClick();
        TestEnv.idle();
        MusicSongListDialogFragment list = shown(MusicSongListDialogFragment.class);
        idleFor(100); // the sheet's behavior is set up in a post after layout
        // Touches go to the dialog's decor view so that the sheet's drag handling receives them.
        View root = list.getDialog().getWindow().getDecorView();
        int[] at = new int[2];
        list.getView().findViewById(R.id.tv_playlist_name).getLocationInWindow(at);
        float x = at[0] + 1;
        float y = at[1] + 1;
        long t = SystemClock.uptimeMillis();
        root.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        // Ten moves over one second drag the finger down by ten twelfths of the decor height. The
        // dialog must still be added and showing afterwards.
        for (int i = 1; i <= 10; i++) {
            root.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 100, MotionEvent.ACTION_MOVE, x, y + i * root.getHeight() / 12f, 0));
        }
        root.dispatchTouchEvent(MotionEvent.obtain(t, t + 1100, MotionEvent.ACTION_UP, x, y + root.getHeight() * 10 / 12f, 0));
        idleFor(1000);
        assertTrue(list.isAdded());
        assertTrue(list.getDialog().isShowing());
    }

    @Test
    public void aClosedWindowLeavesItsViewsAndAReopenedOneRefreshes() {
        openHome();
        View window = playRow(1);
        // The old view reference is kept after closing, to check that the closed window gets no
        // further updates.
        window.findViewById(R.id.iv_back).performClick();
        TestEnv.idle();
        TextView name = window.findViewById(R.id.tv_music_window_name);
        // Blanking the title and waiting two seconds fails if a pending refresh still writes to
        // the closed window.
        name.setText("");
        idleFor(2000);
        assertEquals("", name.getText().toString());

        // the bar opens its own window, and after it is closed the same one again
        main.findViewById(R.id.rl_bottom_player).performClick();
        TestEnv.idle();
        shown(MusicPlayWindow.class).getView().findViewById(R.id.iv_back).performClick();
        TestEnv.idle();
        main.findViewById(R.id.rl_bottom_player).performClick();
        idleFor(1000);
        window = shown(MusicPlayWindow.class).getView();
        // The current time must change over two looper seconds, so the reopened window is being
        // refreshed.
        String before = text(window, R.id.tvCurrentTime);
        idleFor(2000);
        assertTrue(!before.equals(text(window, R.id.tvCurrentTime)));
    }

    @Test
    public void detailShowsTheItemAndBothLikeButtonsToggleTheFavourite() {
        // The token from TestEnv.login is what the server keys the favourites by.
        String token = TestEnv.login("13900000006");
        openHome();
        View window = playRow(1);
        window.findViewById(R.id.iv_music_info).performClick();
        TestEnv.idle();
        View root = shown(MusicDetailDialog.class).getView();
        MusicBean item = service.getCurrPlayingMusic();
        assertEquals("早间新闻 第2期", text(root, R.id.tv_music_dialog_name));
        assertEquals("时长 00:23", text(root, R.id.tv_music_dialog_length));
        assertEquals("更新时间 " + item.getUpdateTime(), text(root, R.id.tv_music_dialog_update_time));
        // The update time must be a four-digit year, a two-digit month and a two-digit day joined
        // by hyphens.
        assertTrue(item.getUpdateTime().matches("\\d{4}-\\d{2}-\\d{2}"));
        assertEquals("播放量 " + item.getMusicPlayTimes() + "次", text(root, R.id.tv_music_dialog_play_times));

        root.findViewById(R.id.iv_music_dialog_like).performClick();
        // The icon changes only after the server replies, so the test waits for it.
        TestEnv.waitFor(() -> icon(root, R.id.iv_music_dialog_like) == R.mipmap.iv_music_like_check);
        assertEquals(Arrays.asList(2L), server.favourites(token));
        assertTrue(service.getCurrPlayingMusic().isLove());
        idleFor(1000);
        assertEquals(R.mipmap.iv_icon_like_checked, icon(window, R.id.iv_play_like));

        // The window's own like button undoes the like, emptying the server's list and clearing
        // the item's flag.
        window.findViewById(R.id.ll_play_like).performClick();
        TestEnv.waitFor(() -> icon(window, R.id.iv_play_like) == R.mipmap.iv_icon_un_like);
        assertTrue(server.favourites(token).isEmpty());
        assertFalse(service.getCurrPlayingMusic().isLove());
    }

    @Test
    public void likeWithoutLoginLeavesTheIcon() {
        openHome();
        View window = playRow(1);
        window.findViewById(R.id.ll_play_like).performClick();
        // Without a login the server rejects the like; its HTTP status message is toasted, and the
        // icon and flag stay unset.
        TestEnv.waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("Unauthorized", ShadowToast.getTextOfLatestToast()); // the reply's HTTP message
        assertEquals(R.mipmap.iv_icon_un_like, icon(window, R.id.iv_play_like));
        assertFalse(service.getCurrPlayingMusic().isLove());
    }

    @Test
    public void commentButtonOpensCommentsOfThePlayingItem() {
        openHome();
        View window = playRow(0);
        // This discards the activity started during onCreate, so the next one read comes from the
        // comment button.
        shadowOf(main).getNextStartedActivity(); // the battery-optimisation request of onCreate
        window.findViewById(R.id.rl_btn_commnet).performClick();
        Intent started = shadowOf(main).getNextStartedActivity();
        assertEquals(CommentActivity.class.getName(), started.getComponent().getClassName());
        // The whole item travels as a serializable extra under music; position 0 has id 1.
        assertEquals(1L, (long) ((MusicBean) started.getSerializableExtra("music")).getpId());
    }

    @Test
    public void windowOpenedPausedAtTheStartShowsTheItem() {
        openHome();
        // rl_play on a row starts that item, and the bar's button then pauses it.
        row(1).findViewById(R.id.rl_play).performClick();
        TestEnv.waitFor(service::isPlayingMusic);
        main.findViewById(R.id.iv_bottom_player_list).performClick();
        // Calling openHome again binds the service and builds a new activity, standing in for a
        // fresh start.
        openHome(); // a new start restores item 2 paused at 0 (too short to be logged)
        assertFalse(service.isPlayingMusic());
        main.findViewById(R.id.rl_bottom_player).performClick();
        idleFor(1000);
        View window = shown(MusicPlayWindow.class).getView();
        assertEquals(0, service.getMusicPlayTimeStamp());
        assertEquals("早间新闻 第2期", text(window, R.id.tv_music_window_name));
        assertEquals("00:23", text(window, R.id.tvTotalTime));
        // The mode switch must work even in a window opened on a paused item.
        window.findViewById(R.id.iv_play_type).performClick();
        assertEquals(View.VISIBLE, window.findViewById(R.id.iv_play_type_random).getVisibility());
    }
}
