package com.obnenia.autofm.activity;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.obnenia.autofm.R;
import com.obnenia.autofm.TestEnv;
import com.obnenia.autofm.app.MainApplication;
import com.obnenia.autofm.interfaces.IServiceDataTrans;
import com.obnenia.autofm.view.MusicPlayWindow;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SchemeActivityTest {

    @Before
    public void setUp() {
        TestEnv.server();
    }

    @Test
    public void linksOpenTheirScreens() {
        // Each pair is a link's page part and the activity class it must open; the page part also
        // serves as the assertion message, so a failing case names its link.
        String[][] links = {{"login", LoginSelectActivity.class.getName()}, {"bind_mobile", LoginSelectActivity.class.getName()},
                {"broadcast_list", FMActivity.class.getName()}, {"broadcast_info&id=3", FMDetailActivity.class.getName()},
                {"vip", MyActivity.class.getName()}, {"home", MainActivity.class.getName()},
                {"album_info&id=2", AlbumActivity.class.getName()}};
        for (String[] link : links) {
            Intent next = shadowOf(open("autofm://open?page=" + link[0])).getNextStartedActivity();
            assertEquals(link[0], link[1], next.getComponent().getClassName());
        }
        // The id from the link is passed on under a different extra key per page: fmid for a
        // broadcast, id for an album.
        assertEquals("3", shadowOf(open("autofm://open?page=broadcast_info&id=3")).getNextStartedActivity().getStringExtra("fmid"));
        assertEquals("2", shadowOf(open("autofm://open?page=album_info&id=2")).getNextStartedActivity().getStringExtra("id"));
        int flags = shadowOf(open("autofm://open?page=home")).getNextStartedActivity().getFlags();
        // The home link must start MainActivity as a new task that clears the existing one, with
        // no other flags set.
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK, flags);
    }

    @Test
    public void itemLinkPlaysTheItemInThePlayWindow() {
        // The service is bound before the link opens, because the test reads playback state
        // through MainApplication's service interface.
        TestEnv.bindService();
        Activity scheme = open("autofm://open?page=item&id=13");
        // The play window is not there right after setup, so the test polls until it appears
        // before querying the service.
        TestEnv.waitFor(() -> playWindow(scheme) != null);
        IServiceDataTrans service = MainApplication.getmServiceDataTrans();
        assertEquals("西游记 第2回", service.getCurrPlayingMusic().getMusicName());
        // The name can already be set while the player is still starting, so the check on the
        // playing id waits for playback.
        TestEnv.waitForPlaying(service, () -> service.getCurrPlayingMusic().getpId() == 13L);
        assertEquals("西游记 第2回", ((TextView) playWindow(scheme).getView().findViewById(R.id.tv_music_window_name)).getText().toString());
        // The comment button inside the play window must open CommentActivity from the scheme
        // activity.
        playWindow(scheme).getView().findViewById(R.id.rl_btn_commnet).performClick();
        assertEquals(CommentActivity.class.getName(), shadowOf(scheme).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void bindMobileLinkOpensBindingWhenLoggedIn() {
        // login returns the session token, which must reach the binding screen unchanged as an
        // extra, together with the bind_mobile flag.
        String token = TestEnv.login("13800000201");
        Intent next = shadowOf(open("autofm://open?page=bind_mobile")).getNextStartedActivity();
        assertEquals(LoginPhoneActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(next.getBooleanExtra("bind_mobile", false));
        assertEquals(token, next.getStringExtra("token"));
    }

    @Test
    public void unknownOrMissingPageOpensNothing() {
        assertNull(shadowOf(open("autofm://open?page=shop&id=1")).getNextStartedActivity());
        // An unknown page is reported in a toast that names it; for a link without any page only
        // the absence of a started activity is checked.
        assertEquals("未知参数-shop", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(open("autofm://open?id=1")).getNextStartedActivity());
    }

    /**
     * setup runs the activity through create, start and resume, so the link has already been
     * handled when this returns.
     */
    private static Activity open(String link) {
        return Robolectric.buildActivity(SchemeActivity.class, new Intent(Intent.ACTION_VIEW, Uri.parse(link))).setup().get();
    }

    /**
     * Returns the first MusicPlayWindow among the activity's support fragments, or null while none
     * has been added, which the polling in the item test relies on.
     */
    private static MusicPlayWindow playWindow(Activity activity) {
        for (Fragment f : ((SchemeActivity) activity).getSupportFragmentManager().getFragments()) {
            if (f instanceof MusicPlayWindow) {
                return (MusicPlayWindow) f;
            }
        }
        return null;
    }
}
