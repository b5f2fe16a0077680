/*
 * Checks the album's track list screen, which is opened with only an id extra and is ready once
 * both album data and tracks have arrived. If the user has not bought album 1, the play button and
 * a row tap both raise the for-sale dialog. Confirming that dialog reopens AlbumActivity and
 * finishes this screen. Once the album is bought, play and row taps hand the list to the bound
 * PlayMusicService.
 */
package com.obnenia.autofm.activity;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.obnenia.autofm.R;
import com.obnenia.autofm.TestEnv;
import com.obnenia.autofm.service.PlayMusicService;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;


import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class AlbumDetailActivityTest {

    @Before
    public void setUp() {
        TestEnv.server();
    }

    private static AlbumDetailActivity open(String id) {
        Intent intent = new Intent().putExtra("id", id); // as AlbumActivity opens it
        AlbumDetailActivity activity = Robolectric.buildActivity(AlbumDetailActivity.class, intent).setup().get();
        TestEnv.waitFor(() -> activity.mainData != null && activity.list.size() > 0);
        return activity;
    }

    /**
     * Returns the clickable ll_song_list_item of a row. The ViewHolder is found only for a row
     * that is currently laid out.
     */
    private static View row(AlbumDetailActivity activity, int position) {
        return activity.rv.findViewHolderForAdapterPosition(position).itemView.findViewById(R.id.ll_song_list_item);
    }

    private static String text(Dialog dialog, int id) {
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }

    @Test
    public void albumNotBoughtOffersToBuyIt() {
        TestEnv.login("13900070201");
        AlbumDetailActivity activity = open("1");
        assertEquals("西游记精选", activity.tv_colls_title2.getText().toString());
        assertEquals("5个节目", activity.tv_list_count.getText().toString());
        assertEquals(5, activity.list.size());

        activity.findViewById(R.id.rl_btn_play).performClick();
        // Idling lets whatever the tap posted run before the latest dialog is read.
        TestEnv.idle();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("该专辑限时出售", text(dialog, R.id.tv_title));
        dialog.findViewById(R.id.btn_ok).performClick();
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(AlbumActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("1", next.getStringExtra("id"));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void rowTapOnAnAlbumNotBoughtAlsoOffersToBuyAndCancelStays() {
        TestEnv.login("13900070202");
        AlbumDetailActivity activity = open("1");
        row(activity, 1).performClick();
        TestEnv.idle();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("该专辑限时出售", text(dialog, R.id.tv_title));
        // Cancel only dismisses the dialog: the screen stays open and starts nothing.
        dialog.findViewById(R.id.btn_cancel).performClick();
        assertFalse(dialog.isShowing());
        assertFalse(activity.isFinishing());
        assertNull(shadowOf(activity).peekNextStartedActivity());
    }

    @Test
    public void boughtAlbumPlaysItsList() throws Exception {
        AlbumActivityTest.buy(TestEnv.login("13900070203"), 1);
        // The service is bound before the screen opens, so the play tap reaches a running service.
        PlayMusicService service = TestEnv.bindService();
        AlbumDetailActivity activity = open("1");
        activity.findViewById(R.id.rl_btn_play).performClick();
        TestEnv.waitFor(service::isPlayingMusic);
        // Play starts at row 0, whose pId is 12, and loads all 5 tracks under the album title as
        // the list name.
        assertEquals(12, (long) service.getCurrPlayingMusic().getpId());
        assertEquals(5, service.getPlayList().size());
        assertEquals("西游记精选", service.getListName());
        assertEquals(View.VISIBLE, activity.iv_fm_btn_pause.getVisibility());

        // Row 3 maps to pId 15, three past row 0's 12. A bought album plays without any dialog
        // appearing.
        row(activity, 3).performClick();
        TestEnv.waitFor(() -> service.getCurrPlayingMusic().getpId() == 15);
        assertNull(ShadowDialog.getLatestDialog());
    }
}
