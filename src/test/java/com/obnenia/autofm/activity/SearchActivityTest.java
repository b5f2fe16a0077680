/*
 * Drives SearchActivity through its real widgets: a keyword is typed, the keyboard search action
 * fires, and the test waits on the activity's isLoading flag for the reply. Results appear in a
 * three-page view pager, reached by tabs or by the combined page's "go all" rows. Page 0 combines
 * stations and programmes, page 1 holds stations and page 2 holds programmes. The tests also cover
 * the search history shown as tags and stored through SPUtils, the empty views, play and pause
 * from result rows, and a new search after an unreachable server.
 */
package com.obnenia.autofm.activity;

import android.content.Intent;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.obnenia.autofm.R;
import com.obnenia.autofm.TestEnv;
import com.obnenia.autofm.service.PlayMusicService;
import com.obnenia.autofm.tools.SPUtils;
import com.obnenia.autofm.view.MusicPlayWindow;
import com.obnenia.autofm.view.TagFlowLayout;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SearchActivityTest {
    /**
     * Set by open(); each test calls open() itself so stored history can be seeded before the
     * activity reads it.
     */
    private SearchActivity activity;

    @Before
    public void setUp() {
        TestEnv.server();
    }

    private void open() {
        activity = Robolectric.buildActivity(SearchActivity.class).setup().get();
    }

    /** Types the keyword and presses the keyboard's search key, then waits for the reply. */
    private void search(String keyword) {
        EditText edit = activity.findViewById(R.id.edit_query);
        edit.setText(keyword);
        edit.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        // Every search goes through this wait, including the one against an unreachable server, so
        // isLoading has to drop back to false after a failed reply as well.
        TestEnv.waitFor(() -> !activity.isLoading);
    }

    /**
     * The fragment must already have created its view, or getView() returns null here.
     */
    private ListView list(int id, Fragment fragment) {
        return fragment.getView().findViewById(id);
    }

    /**
     * Collects the history tag labels in on-screen order, read from each child's tv_text view.
     */
    private List<String> tags() {
        TagFlowLayout tags = activity.findViewById(R.id.tagFlowLayout);
        List<String> texts = new ArrayList<>();
        for (int i = 0; i < tags.getChildCount(); i++) {
            texts.add(((TextView) tags.getChildAt(i).findViewById(R.id.tv_text)).getText().toString());
        }
        return texts;
    }

    @Test
    public void searchShowsStationsAndProgrammesInTheTabs() {
        open();
        search("经典");
        assertEquals(View.VISIBLE, activity.findViewById(R.id.ll_search_result).getVisibility());
        ListView fm = list(R.id.lv_content_fm, activity.resultAllFragment);
        ListView music = list(R.id.lv_content_music, activity.resultAllFragment);
        // This keyword matches one station and six programmes on the combined page.
        assertEquals(1, fm.getAdapter().getCount());
        assertEquals(6, music.getAdapter().getCount());
        TextView name = fm.getChildAt(0).findViewById(R.id.tv_name);
        assertEquals("经典音乐台", name.getText().toString());
        // The station name is a Spanned with a single colour span from 0 to 2, which covers
        // exactly the two-character keyword at the start of the name.
        Spanned spanned = (Spanned) name.getText();
        ForegroundColorSpan[] spans = spanned.getSpans(0, spanned.length(), ForegroundColorSpan.class);
        assertEquals(1, spans.length);
        assertEquals(0, spanned.getSpanStart(spans[0]));
        assertEquals(2, spanned.getSpanEnd(spans[0]));

        // The combined page's all-stations row switches the pager to page 1.
        activity.resultAllFragment.getView().findViewById(R.id.ll_go_all_fm).performClick();
        TestEnv.idle();
        assertEquals(1, activity.viewPager.getCurrentItem());
        assertEquals(1, list(R.id.lv_content, activity.resultFmFragment).getAdapter().getCount());
        // The tab is set back to 0 so the all-programmes row can be tapped on the combined page,
        // which moves the pager to page 2.
        activity.tabLayout.getTabAt(0).select();
        TestEnv.idle();
        activity.resultAllFragment.getView().findViewById(R.id.ll_go_all_music).performClick();
        TestEnv.idle();
        assertEquals(2, activity.viewPager.getCurrentItem());
        ListView tab = list(R.id.lv_content, activity.resultMusicFragment);
        assertEquals(6, tab.getAdapter().getCount());
        assertEquals("经典金曲 第1期", ((TextView) tab.getChildAt(0).findViewById(R.id.tv_name)).getText().toString());
    }

    @Test
    public void searchWithoutMatchShowsTheEmptyView() {
        open();
        search("经典");
        // Selecting the station tab before the second search checks that a new search also
        // refreshes a page that is not in front.
        activity.tabLayout.getTabAt(1).select();
        TestEnv.idle();
        search("经典&没有"); // the whole keyword is sent, not 经典 alone
        View all = activity.resultAllFragment.getView();
        // With no match, the combined page hides both its sections, and the station and programme
        // pages each show their empty view instead of the list. The programme page reuses the
        // ll_fm_empty id.
        assertEquals(View.GONE, all.findViewById(R.id.ll_fm_root).getVisibility());
        assertEquals(View.GONE, all.findViewById(R.id.ll_music_root).getVisibility());
        View fm = activity.resultFmFragment.getView();
        assertEquals(View.VISIBLE, fm.findViewById(R.id.ll_fm_empty).getVisibility());
        assertEquals(View.GONE, fm.findViewById(R.id.lv_content).getVisibility());
        activity.tabLayout.getTabAt(2).select();
        TestEnv.idle();
        View music = activity.resultMusicFragment.getView();
        assertEquals(View.VISIBLE, music.findViewById(R.id.ll_fm_empty).getVisibility());
        assertEquals(View.GONE, music.findViewById(R.id.lv_content).getVisibility());
    }

    @Test
    public void historyKeepsSearchesAndSearchesATagAgain() {
        open();
        search("经典");
        search("西游记");
        search("经典");
        // Repeating 经典 keeps one entry and moves it to the front, so three searches leave two
        // tags, newest first, both on screen and in SPUtils.
        assertEquals(Arrays.asList("经典", "西游记"), tags());
        assertEquals(Arrays.asList("经典", "西游记"), SPUtils.getSearchHistoryList());

        // The clear button empties the query and swaps the result panel back for the history
        // panel.
        activity.findViewById(R.id.btn_search_clear).performClick();
        assertEquals("", ((EditText) activity.findViewById(R.id.edit_query)).getText().toString());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.ll_history_content).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.ll_search_result).getVisibility());

        ((TagFlowLayout) activity.findViewById(R.id.tagFlowLayout)).getChildAt(1).findViewById(R.id.tv_text).performClick();
        // Tapping the second tag reruns the search with its text, so the query box shows it, seven
        // programmes load and that tag moves to the front.
        TestEnv.waitFor(() -> !activity.isLoading);
        assertEquals("西游记", ((EditText) activity.findViewById(R.id.edit_query)).getText().toString());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.ll_search_result).getVisibility());
        assertEquals(7, activity.getListMusic().size());
        assertEquals(Arrays.asList("西游记", "经典"), tags());

        // Clearing the tags removes them from the layout and from stored history alike.
        activity.findViewById(R.id.btn_clear_tag).performClick();
        assertTrue(tags().isEmpty());
        assertTrue(SPUtils.getSearchHistoryList().isEmpty());
    }

    @Test
    public void historyHoldsTheTenNewestAndSkipsAnEmptyKeyword() {
        List<String> old = new ArrayList<>();
        for (int i = 1; i <= 10; i++) {
            old.add("词" + i);
        }
        // Ten entries are stored before open() so the activity shows them as tags from the start.
        SPUtils.setSearchHistoryList(old);
        open();
        assertEquals(old, tags());

        // A keyword of spaces only neither changes the history nor shows the result panel.
        search("  ");
        assertEquals(old, SPUtils.getSearchHistoryList());
        assertEquals(View.GONE, activity.findViewById(R.id.ll_search_result).getVisibility());

        // At the cap of ten, a new keyword goes to the front and the oldest, 词10, drops off, so
        // the former first nine now sit at positions 1 to 9.
        search("经典");
        List<String> now = SPUtils.getSearchHistoryList();
        assertEquals(10, now.size());
        assertEquals("经典", now.get(0));
        assertEquals(old.subList(0, 9), now.subList(1, 10));
    }

    @Test
    public void resultRowsOpenTheStationAndPlayOrPauseTheProgramme() {
        // bindService returns the service instance, so playback can be checked on it directly.
        PlayMusicService service = TestEnv.bindService();
        open();
        search("西游记");
        ListView music = list(R.id.lv_content_music, activity.resultAllFragment);
        // Row 1 of the combined programme list is item 13; pressing play starts it and the row
        // then shows its pause button.
        View row = music.getChildAt(1);
        row.findViewById(R.id.iv_btn_play).performClick();
        TestEnv.waitFor(service::isPlayingMusic);
        assertEquals(13L, (long) service.getCurrPlayingMusic().getpId());
        assertEquals(View.VISIBLE, music.getChildAt(1).findViewById(R.id.iv_btn_pause).getVisibility());

        // Pausing from the same row stops the service and brings the play button back.
        music.getChildAt(1).findViewById(R.id.iv_btn_pause).performClick();
        TestEnv.idle();
        assertFalse(service.isPlayingMusic());
        assertEquals(View.VISIBLE, music.getChildAt(1).findViewById(R.id.iv_btn_play).getVisibility());

        activity.tabLayout.getTabAt(2).select();
        TestEnv.idle();
        ListView tab = list(R.id.lv_content, activity.resultMusicFragment);
        // On the programme page, tapping the third row's body plays item 14 and adds a
        // MusicPlayWindow fragment to the activity.
        tab.getChildAt(2).findViewById(R.id.ll_item_root).performClick();
        TestEnv.waitFor(service::isPlayingMusic);
        assertEquals(14L, (long) service.getCurrPlayingMusic().getpId());
        assertTrue(activity.getSupportFragmentManager().getFragments().stream().anyMatch(f -> f instanceof MusicPlayWindow));

        // This keyword's station row opens FMDetailActivity with the station id as the fmid extra.
        search("有声书");
        list(R.id.lv_content_fm, activity.resultAllFragment).getChildAt(0).findViewById(R.id.ll_item_root).performClick();
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(FMDetailActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals("3", intent.getStringExtra("fmid"));
    }

    @Test
    public void unreachableServerToastsAndAllowsANewSearch() {
        open();
        // The API address is changed only after the activity has opened, so only the search
        // request goes to the unreachable address.
        System.setProperty("autofm.api", "http://127.0.0.1:1");
        search("经典");
        // Only that some toast was shown is checked, not its text.
        assertTrue(ShadowToast.getTextOfLatestToast() != null);
        assertTrue(activity.getListMusic().isEmpty());
        // Calling TestEnv.server() again lets the next search succeed, as the six programmes it
        // finds show.
        TestEnv.server();
        search("经典");
        assertEquals(6, activity.getListMusic().size());
    }
}
