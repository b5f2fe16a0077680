/*
 * Drives the sleep-timer bottom sheet through the real home screen under Robolectric. A test
 * service is bound, item 7 is played, and the sheet is opened from the play window's sleep button.
 * Touch gestures on the sheet's slide area set the timer, and the tests check the sheet's progress
 * and text, the service's lastSleepSet, the stored sleep time and the window's icon.
 * openSleepSheet must run first because it fills the service, main, window and sheet fields; each
 * step that posts work is followed by idleFor or a TestEnv wait, because the main looper runs only
 * when told to.
 */
package com.obnenia.autofm.view;

import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.obnenia.autofm.R;
import com.obnenia.autofm.TestEnv;
import com.obnenia.autofm.activity.MainActivity;
import com.obnenia.autofm.service.PlayMusicService;
import com.obnenia.autofm.tools.SPUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class BottomSleepSetViewTest {
    private PlayMusicService service;
    private MainActivity main;
    private View window;
    private View sheet;

    @Before
    public void setUp() {
        // The returned server is not kept, since nothing in these tests reads it.
        TestEnv.server();
    }

    private static void idleFor(long ms) {
        // Runs the main looper while moving its clock by ms, so work posted with delays up to ms
        // gets to run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    /** Plays item 7 (66 s) from the home list and opens the sleep sheet from its play window. */
    private void openSleepSheet() {
        service = TestEnv.bindService();
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        RecyclerView rows = main.findViewById(R.id.public_rv);
        // Waiting for row 0 first means the list has loaded before it is scrolled to position 6,
        // which holds item 7.
        TestEnv.waitFor(() -> rows.findViewHolderForAdapterPosition(0) != null);
        rows.scrollToPosition(6);
        TestEnv.waitFor(() -> rows.findViewHolderForAdapterPosition(6) != null);
        rows.findViewHolderForAdapterPosition(6).itemView.findViewById(R.id.iv_bg).performClick();
        TestEnv.waitFor(service::isPlayingMusic);
        // One looper second lets the play window be shown and filled before its view is read.
        idleFor(1000);
        window = find(MusicPlayWindow.class).getView();
        window.findViewById(R.id.rl_btn_sleep_set).performClick();
        // Lets the sheet's fragment transaction run so that find can see it.
        TestEnv.idle();
        sheet = find(BottomSleepSetView.class).getView();
    }

    private Fragment find(Class<?> type) {
        for (Fragment f : main.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(f)) {
                return f;
            }
        }
        // A missing fragment fails with the type's name instead of giving a null view later.
        throw new AssertionError(type.getSimpleName());
    }

    /** A finger put down on the slide area of the sheet, moved by dx and lifted. */
    private void slide(int dx) {
        int[] area = new int[2];
        int[] root = new int[2];
        sheet.findViewById(R.id.rl_slide_area).getLocationInWindow(area);
        sheet.getLocationInWindow(root);
        // The touch point is one pixel inside the slide area's top-left corner, in the sheet's own
        // coordinates because the events go to the sheet: area at (40, 300) and sheet at (0, 200)
        // give (41, 101).
        float x = area[0] - root[0] + 1;
        float y = area[1] - root[1] + 1;
        // All three events share the down time t; the move and the up follow 50 and 100 ms later
        // at the same point.
        long t = SystemClock.uptimeMillis();
        sheet.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        sheet.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, x + dx, y, 0));
        sheet.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, x + dx, y, 0));
    }

    @Test
    public void slidingSetsTheTimerAndThePlayerPausesWhenItIsDue() {
        openSleepSheet();
        int width = sheet.findViewById(R.id.rl_slide_area).getWidth();
        // A sixtieth of the width plus a pixel is expected to reach at least a minute, so the
        // check accepts 60 to 119 seconds.
        slide(width / 60 + 1); // a minute or a little more
        int seconds = ((ProgressBar) sheet.findViewById(R.id.pb_slpeep_set)).getProgress();
        assertTrue(seconds >= 60 && seconds < 120);
        assertEquals(seconds, PlayMusicService.lastSleepSet);
        // The stored sleep time is an absolute wall-clock time, now plus the set seconds, checked
        // to within a second.
        assertEquals(System.currentTimeMillis() + seconds * 1000L, SPUtils.getSleepTime(), 1000);
        // For example, 75 seconds must read 01:15.
        assertEquals(String.format("%02d:%02d", seconds / 60, seconds % 60),
                ((TextView) sheet.findViewById(R.id.tv_set_time)).getText().toString());
        // After a looper second the window's sleep icon shows the set state, and playback goes on.
        idleFor(1000);
        assertEquals(R.mipmap.iv_sleep_set_ok, icon(window, R.id.iv_btn_sleep_set));
        assertTrue(service.isPlayingMusic());

        // the timer runs on the wall clock, which the looper does not move: the time is made due
        SPUtils.setSleepTime(System.currentTimeMillis());
        // One looper second lets the service see the due time: playback pauses and the stored time
        // is reset to 0.
        idleFor(1000);
        assertFalse(service.isPlayingMusic());
        assertEquals(0, SPUtils.getSleepTime());
        // The window's icon needs one more second before it returns to the unset image.
        idleFor(1000);
        assertEquals(R.mipmap.iv_sleep_set_no, icon(window, R.id.iv_btn_sleep_set));
    }

    @Test
    public void slidingBackToZeroCancelsTheTimer() {
        openSleepSheet();
        int width = sheet.findViewById(R.id.rl_slide_area).getWidth();
        slide(width / 60 + 1);
        // Sliding back by the full width goes past zero. The sheet must show 00:00 and report 0,
        // no time may be stored, and playback continues.
        slide(-width);
        assertEquals("00:00", ((TextView) sheet.findViewById(R.id.tv_set_time)).getText().toString());
        assertEquals(0, PlayMusicService.lastSleepSet);
        idleFor(1000);
        assertEquals(0, SPUtils.getSleepTime());
        assertTrue(service.isPlayingMusic());
    }

    @Test
    public void aDismissedSheetLeavesItsViews() {
        openSleepSheet();
        TextView time = sheet.findViewById(R.id.tv_set_time);
        ((BottomSleepSetView) find(BottomSleepSetView.class)).dismiss();
        TestEnv.idle();
        // The text view reference outlives the dismissal. Blanking it and waiting two seconds
        // fails if a pending update still writes to the dismissed sheet.
        time.setText("");
        idleFor(2000);
        assertEquals("", time.getText().toString());
    }

    private static int icon(View root, int id) {
        // Robolectric's shadow reports the resource the drawable was made from, so icons compare
        // as resource ids.
        return shadowOf(((ImageView) root.findViewById(id)).getDrawable()).getCreatedFromResId();
    }
}
