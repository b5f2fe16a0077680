/*
 * Tests for a station's detail page, opened with "fmid" and "fmName" extras or from a deep link
 * carrying only the id. The open helper waits until both the header data and the programme list
 * have loaded. Playback tests bind PlayMusicService through TestEnv and check what it plays:
 * station 3 lists seven programmes, and the one at position n has pId 12 + n. Subscription tests
 * check the server's subscription list for the logged-in token.
 */
package com.obnenia.autofm.activity;

import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.obnenia.autofm.R;
import com.obnenia.autofm.TestEnv;
import com.obnenia.autofm.service.PlayMusicService;
import com.obnenia.autofm.view.dialog.FMDetailDialog;
import com.obnenia.autofm.view.dialog.MusicDetailDialog;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Collections;
import java.util.List;

import autofm.server.ApiServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class FMDetailActivityTest {
    private ApiServer server;

    @Before
    public void setUp() {
        server = TestEnv.server();
    }

    private static FMDetailActivity open(String fmid, String fmName) {
        Intent intent = new Intent().putExtra("fmid", fmid).putExtra("fmName", fmName);
        FMDetailActivity activity = Robolectric.buildActivity(FMDetailActivity.class, intent).setup().get();
        // Header data and programmes load separately, so the helper waits for both.
        TestEnv.waitFor(() -> activity.mainData != null && activity.list.size() > 0);
        return activity;
    }

    private static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    private static View row(FMDetailActivity activity, int position) {
        // This finds only rows that are laid out, so tests read rows near the top.
        return activity.rv.findViewHolderForAdapterPosition(position).itemView;
    }

    @Test
    public void showsHeaderAndProgrammes() {
        FMDetailActivity activity = open("3", "有声书场");
        assertEquals("有声书场", activity.tv_colls_title2.getText().toString());
        assertEquals("7个节目", activity.tv_list_count.getText().toString());
        assertEquals("订阅", activity.tv_subscribe.getText().toString());
        assertEquals(7, activity.list.size());
        assertEquals("西游记 第1回", text(row(activity, 0), R.id.tv_curr_name));
    }

    @Test
    public void playButtonPlaysFromTheTopThenPauses() {
        PlayMusicService service = TestEnv.bindService();
        FMDetailActivity activity = open("3", "有声书场");
        activity.findViewById(R.id.rl_btn_play).performClick();
        TestEnv.waitFor(service::isPlayingMusic);
        // The play button starts from position 0, pId 12.
        assertEquals(12, (long) service.getCurrPlayingMusic().getpId());
        assertEquals("3", service.getPlayingFMId());
        assertEquals("有声书场", service.getListName());
        assertEquals(View.VISIBLE, activity.iv_fm_btn_pause.getVisibility());

        // A second tap pauses; idle runs the posted work before the checks.
        activity.findViewById(R.id.rl_btn_play).performClick();
        TestEnv.idle();
        assertFalse(service.isPlayingMusic());
        assertEquals(View.VISIBLE, activity.iv_fm_btn_play.getVisibility());
    }

    @Test
    public void rowTapPlaysFromThatRow() {
        PlayMusicService service = TestEnv.bindService();
        FMDetailActivity activity = open("3", "有声书场");
        row(activity, 2).findViewById(R.id.ll_song_list_item).performClick();
        TestEnv.waitFor(service::isPlayingMusic);
        // Tapping row 2 plays pId 14 (12 + 2), with all seven programmes queued.
        assertEquals(14, (long) service.getCurrPlayingMusic().getpId());
        assertEquals(7, service.getPlayList().size());
        // reordered: the item keeps playing, and the next is the one after it in the new order
        activity.findViewById(R.id.ll_album_order).performClick();
        TestEnv.idle();
        // Reversing seven items moves index 2 to 6 - 2 = 4, so the playing item's position becomes
        // 4.
        assertEquals(4, service.getPlayPosition());
    }

    @Test
    public void orderButtonReversesTheListAndBack() {
        TestEnv.bindService();
        FMDetailActivity activity = open("3", "有声书场");
        activity.findViewById(R.id.ll_album_order).performClick();
        TestEnv.idle();
        assertEquals("西游记 第7回", text(row(activity, 0), R.id.tv_curr_name));
        // In reversed order the ascending icon is the one shown.
        assertEquals(View.VISIBLE, activity.iv_album_order_asc.getVisibility());

        activity.findViewById(R.id.ll_album_order).performClick();
        TestEnv.idle();
        assertEquals("西游记 第1回", text(row(activity, 0), R.id.tv_curr_name));
        assertEquals(View.VISIBLE, activity.iv_album_order.getVisibility());
    }

    @Test
    public void subscribeButtonSubscribesAndUnsubscribes() {
        String token = TestEnv.login("13900070001");
        FMDetailActivity activity = open("2", "经典音乐台");
        activity.tv_subscribe.performClick();
        TestEnv.waitFor(() -> "取消订阅".equals(activity.tv_subscribe.getText().toString()));
        // The server now lists only station 2 for this token.
        assertEquals(Collections.singletonList(2), server.focus(token));

        activity.tv_subscribe.performClick();
        TestEnv.waitFor(() -> "订阅".equals(activity.tv_subscribe.getText().toString()));
        assertTrue(server.focus(token).isEmpty());
    }

    @Test
    public void detailDialogShowsTheStationAndSubscribes() {
        String token = TestEnv.login("13900070002");
        FMDetailActivity activity = open("1", "晨间新闻台");
        activity.findViewById(R.id.iv_dian).performClick();
        TestEnv.idle();
        View sheet = activity.fmDetailDialog.getView();
        assertEquals("晨间新闻台", text(sheet, R.id.tv_fm_detail_dialog_name));
        assertEquals("每天清晨，带你了解天下大事", text(sheet, R.id.tv_fm_detail_dialog_des));

        TextView subscribe = sheet.findViewById(R.id.tv_fm_detail_dialog_subscribe);
        subscribe.performClick();
        TestEnv.waitFor(() -> "取消订阅".equals(subscribe.getText().toString()));
        assertEquals(Collections.singletonList(1), server.focus(token));
        // Subscribing from the sheet also updates the button on the page.
        assertEquals("取消订阅", activity.tv_subscribe.getText().toString());

        sheet.findViewById(R.id.iv_fm_detail_dialog_close).performClick();
        TestEnv.idle();
        // Closing the sheet removes its fragment.
        assertFalse(activity.fmDetailDialog.isAdded());
    }

    @Test
    public void infoIconOpensTheProgrammeDetail() {
        FMDetailActivity activity = open("3", "有声书场");
        row(activity, 1).findViewById(R.id.iv_curr_info).performClick();
        TestEnv.idle();
        List<Fragment> fragments = activity.getSupportFragmentManager().getFragments();
        // The newest fragment is the programme sheet; row 1 is the second episode.
        MusicDetailDialog dialog = (MusicDetailDialog) fragments.get(fragments.size() - 1);
        assertEquals("西游记 第2回", text(dialog.getView(), R.id.tv_music_dialog_name));
    }

    @Test
    public void deepLinkWithOnlyTheIdStillNamesTheList() {
        PlayMusicService service = TestEnv.bindService();
        // The link gives no name, so the title and the service's list name must come from the
        // loaded station data.
        SchemeActivity scheme = Robolectric.buildActivity(SchemeActivity.class,
                new Intent(Intent.ACTION_VIEW, Uri.parse("autofm://open?page=broadcast_info&id=3"))).setup().get();
        Intent intent = shadowOf(scheme).getNextStartedActivity();
        assertEquals(FMDetailActivity.class.getName(), intent.getComponent().getClassName());
        FMDetailActivity activity = Robolectric.buildActivity(FMDetailActivity.class, intent).setup().get();
        TestEnv.waitFor(() -> activity.mainData != null && activity.list.size() == 7);
        assertEquals("有声书场", activity.tv_colls_title2.getText().toString());

        activity.findViewById(R.id.rl_btn_play).performClick();
        TestEnv.waitFor(service::isPlayingMusic);
        assertEquals("有声书场", service.getListName());
    }

    @Test
    public void headerImageLoadsWhenAnotherStationScreenClosedBeforeTheReply() {
        FMDetailActivity first;
        // the server answers nothing while its lock is held, so the first screen's replies come
        // after the second screen has opened and closed
        synchronized (server) {
            // The first screen opens for station 3 with no name extra.
            first = Robolectric.buildActivity(FMDetailActivity.class, new Intent().putExtra("fmid", "3")).setup().get();
            // The second screen goes through its whole life while the server still has not
            // answered.
            Robolectric.buildActivity(FMDetailActivity.class, new Intent().putExtra("fmid", "1")).setup().pause().stop().destroy();
        }
        FMDetailActivity activity = first;
        TestEnv.waitFor(() -> "有声书场".equals(activity.tv_colls_title2.getText().toString()));
        // Glide keeps the header's request in this tag, and it must still name station 3's image
        // after the other screen was destroyed.
        Object header = activity.iv_fm_detail_bg.getTag(com.bumptech.glide.R.id.glide_custom_view_target_tag);
        assertTrue(String.valueOf(header).contains("/media/img/cast3.png"));
    }
}
