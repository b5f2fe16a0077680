/*
 * Exercises the comment screen against the test API server. Each screen is opened from an intent
 * holding the item as itemDetail returns it, and the test waits for isLoading to clear before
 * reading rows. Rows come from public_rv through row, which idles first. Comments are seeded or
 * removed directly on the server through post and TestEnv.call. Results are checked both on screen
 * and in the server's stored comments, likes and reports.
 */
package com.obnenia.autofm.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.obnenia.autofm.R;
import com.obnenia.autofm.TestEnv;
import com.obnenia.autofm.tools.DataInitTool;
import com.obnenia.autofm.tools.SPUtils;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;
import java.util.Map;


import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

// a screen tall enough to lay out every row the tests look at
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h1200dp")
public class CommentActivityTest {

    /**
     * TestEnv.server() sets the API property again on every call, which undoes the unreachable
     * address set by unreachableServerToastsAndKeepsTheInput.
     */
    @Before
    public void setUp() {
        TestEnv.server();
    }

    @Test
    public void listShowsItemAndCommentsSortedByDefaultOrTime() throws Exception {
        CommentActivity a = open(1);
        assertEquals("评论(3)", a.tv_title.getText().toString());
        assertEquals("早间新闻 第1期", a.comment_item_title.getText().toString());
        assertEquals("晨间新闻台", a.comment_item_des.getText().toString());
        assertRows(a, "节目很好听", "每天必听", "主持人声音真好");
        assertEquals("1条回复", text(row(a, 0), R.id.comment_nums_tv));
        assertEquals("2", text(row(a, 0), R.id.comment_zan_num_tv));

        // rb_btn_1 switches to time order and rb_btn_0 back to the default order. Each switch
        // reloads the list, so isLoading is awaited before the rows are compared.
        a.findViewById(R.id.rb_btn_1).performClick();
        TestEnv.waitFor(() -> !a.isLoading);
        assertRows(a, "每天必听", "主持人声音真好", "节目很好听");
        a.findViewById(R.id.rb_btn_0).performClick();
        TestEnv.waitFor(() -> !a.isLoading);
        assertRows(a, "节目很好听", "每天必听", "主持人声音真好");
    }

    @Test
    public void missingMusicToastsAndCloses() {
        // Only create is run: without a music extra, onCreate alone must toast the parameter error
        // and finish the screen.
        CommentActivity a = Robolectric.buildActivity(CommentActivity.class).create().get();
        assertEquals("参数错误", ShadowToast.getTextOfLatestToast());
        assertTrue(a.isFinishing());
    }

    @Test
    public void guestTappingTheInputGetsTheLoginPrompt() throws Exception {
        CommentActivity a = open(1);
        // Nobody is logged in here, so tapping the input shows the login prompt instead of the
        // edit dialog.
        a.comment_content_tv.performClick();
        Dialog prompt = ShadowDialog.getLatestDialog();
        assertEquals("您需要先登录", text(prompt.getWindow().getDecorView(), R.id.tv_message));
        prompt.findViewById(R.id.btn_ok).performClick();
        assertEquals(LoginSelectActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void postComment() throws Exception {
        TestEnv.login("13800008001");
        CommentActivity a = open(2);
        a.comment_content_tv.performClick();
        Dialog edit = ShadowDialog.getLatestDialog();
        View send = edit.findViewById(R.id.commentdialog_content_submit);
        // The send button stays disabled while the field is empty and turns on as soon as text is
        // set.
        assertFalse(send.isEnabled());
        ((EditText) edit.findViewById(R.id.commentdialog_content_et)).setText("第二期也好听");
        assertTrue(send.isEnabled());
        send.performClick();
        TestEnv.waitFor(() -> "评论已提交".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(edit.isShowing());
        // After a successful post the dialog closes and the screen's input is emptied. The
        // server's last comment for item 2 holds the text and the posting user's nick.
        assertEquals("", a.comment_content_tv.getText().toString());
        Map<String, Object> posted = last(TestEnv.server().comments(2));
        assertEquals("第二期也好听", posted.get("content"));
        assertEquals("用户8001", posted.get("user_nick"));
    }

    @Test
    public void replyToATappedComment() throws Exception {
        // Another user posts first, so that comment is row 0 when the second user opens item 3.
        int id = post(TestEnv.login("13800008002"), 3, "第三期在哪听");
        TestEnv.login("13800008003");
        CommentActivity a = open(3);
        // Tapping a row's text puts the screen in reply mode. Both inputs show the reply hint, and
        // the sent comment's parent_id is that row's id. After sending, the hint goes back to the
        // default.
        row(a, 0).findViewById(R.id.comment_content_tv).performClick();
        assertEquals("正在回复 用户8002", a.comment_content_tv.getHint().toString());
        Dialog edit = ShadowDialog.getLatestDialog();
        EditText et = edit.findViewById(R.id.commentdialog_content_et);
        assertEquals("正在回复 用户8002", et.getHint().toString());
        et.setText("首页就有");
        edit.findViewById(R.id.commentdialog_content_submit).performClick();
        TestEnv.waitFor(() -> "评论已提交".equals(ShadowToast.getTextOfLatestToast()));
        Map<String, Object> reply = last(TestEnv.server().comments(3));
        assertEquals("首页就有", reply.get("content"));
        assertEquals(id, reply.get("parent_id"));
        assertEquals("想说点什么呢", a.comment_content_tv.getHint().toString());
    }

    @Test
    public void likeAndUnlikeChangeTheCountAtOnceAndStay() throws Exception {
        TestEnv.login("13800008004");
        CommentActivity a = open(1);
        View r = row(a, 2);
        assertEquals("主持人声音真好", text(r, R.id.comment_content_tv));
        // The count changes on the tap itself, before the server answers. The wait then confirms
        // that the server stored the like.
        r.findViewById(R.id.comment_unzan_img_iv).performClick();
        assertEquals("1", text(r, R.id.comment_zan_num_tv));
        TestEnv.waitFor(() -> likes(1, 2) == 1);
        // loading more rebinds the rows: the like stays
        a.refreshLayout.autoLoadMore();
        TestEnv.waitFor(() -> !a.isLoading);
        // The row is fetched again because the rebind may give position 2 a new view. The like has
        // to survive in the adapter's data, not only in the old view.
        assertEquals("1", text(row(a, 2), R.id.comment_zan_num_tv));
        assertEquals(View.VISIBLE, row(a, 2).findViewById(R.id.comment_zan_img_iv).getVisibility());

        row(a, 2).findViewById(R.id.comment_zan_img_iv).performClick();
        assertEquals("0", text(row(a, 2), R.id.comment_zan_num_tv));
        TestEnv.waitFor(() -> likes(1, 2) == 0);
    }

    @Test
    public void refusedLikeRevertsAndGuestLikeChangesNothing() throws Exception {
        String other = TestEnv.login("13800008005");
        int id = post(other, 7, "很快会删");
        CommentActivity a = open(7);
        // The comment is deleted on the server after the screen has loaded it, so the row still
        // shows but the like will be refused.
        TestEnv.call(other, "v1.comments/deleteReply", "id", "" + id);
        View r = row(a, 0);
        r.findViewById(R.id.comment_unzan_img_iv).performClick();
        assertEquals("1", text(r, R.id.comment_zan_num_tv));
        TestEnv.waitFor(() -> "0".equals(text(r, R.id.comment_zan_num_tv))); // posted after the toast
        assertEquals("评论不存在", ShadowToast.getTextOfLatestToast());
        // After the refusal the count falls back to 0 and the empty-like icon is visible again.
        assertEquals(View.VISIBLE, r.findViewById(R.id.comment_unzan_img_iv).getVisibility());

        // An empty token counts as logged out: the tap only toasts a login request and leaves the
        // count at 0.
        SPUtils.setToken("");
        r.findViewById(R.id.comment_unzan_img_iv).performClick();
        assertEquals("请先登录", ShadowToast.getTextOfLatestToast());
        assertEquals("0", text(r, R.id.comment_zan_num_tv));
    }

    @Test
    public void longPressCopiesAndReports() throws Exception {
        TestEnv.login("13800008006");
        CommentActivity a = open(1);
        // popupItem long-presses the row's text and taps an item in the latest PopupWindow. In
        // default order, row 1 is comment 3.
        popupItem(a, 1, R.id.tv_popu_copy);
        ClipboardManager cm = (ClipboardManager) a.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("每天必听", cm.getPrimaryClip().getItemAt(0).getText().toString());
        assertEquals("复制成功", ShadowToast.getTextOfLatestToast());

        // Reports are counted on the server before and after the tap, so any earlier reports of
        // comment 3 do not affect the check.
        int before = reports(1, 3);
        popupItem(a, 1, R.id.tv_popu_report);
        TestEnv.waitFor(() -> "已举报".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(before + 1, reports(1, 3));
    }

    @Test
    public void deleteOwnComment() throws Exception {
        TestEnv.login("13800008007");
        CommentActivity a = open(4);
        a.comment_content_tv.performClick();
        Dialog edit = ShadowDialog.getLatestDialog();
        ((EditText) edit.findViewById(R.id.commentdialog_content_et)).setText("说错了");
        edit.findViewById(R.id.commentdialog_content_submit).performClick();
        TestEnv.waitFor(() -> "评论已提交".equals(ShadowToast.getTextOfLatestToast()));
        // A refresh reloads item 4, so the new comment is listed as its only row.
        a.refreshLayout.autoRefresh();
        TestEnv.waitFor(() -> !a.isLoading);
        assertRows(a, "说错了");

        // Deleting row 0 removes it on the server and leaves the list empty, which shows as the
        // single empty view.
        popupItem(a, 0, R.id.tv_popu_delete);
        TestEnv.waitFor(() -> "评论已删除".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(TestEnv.server().comments(4).isEmpty());
        assertRows(a);
    }

    @Test
    public void deleteRemovesTheRightRowAndOnlyOwnComments() throws Exception {
        String other = TestEnv.login("13800008008");
        String me = TestEnv.login("13800008009");
        post(me, 6, "甲");
        post(other, 6, "乙");
        post(me, 6, "丙");
        CommentActivity a = open(6);
        assertRows(a, "丙", "乙", "甲");
        popupItem(a, 0, R.id.tv_popu_delete);
        TestEnv.waitFor(() -> a.list.size() == 2);
        // Row 0 is now the other user's comment. Only the progress dialog closing is awaited, and
        // the later check shows that this delete removed nothing.
        popupItem(a, 0, R.id.tv_popu_delete);
        Dialog progress = ShadowDialog.getLatestDialog();
        TestEnv.waitFor(() -> !progress.isShowing());
        // Row 1 is this user's first comment. Deleting it must remove that row and not row 0,
        // leaving only the other user's comment on screen and on the server.
        popupItem(a, 1, R.id.tv_popu_delete);
        TestEnv.waitFor(() -> a.list.size() == 1);
        assertRows(a, "乙");
        assertEquals(1, TestEnv.server().comments(6).size());
        assertEquals("乙", TestEnv.server().comments(6).get(0).get("content"));
    }

    @Test
    public void loadMoreAppendsTheNextPageAndRefreshStartsAgain() throws Exception {
        String token = TestEnv.login("13800008010");
        for (int i = 1; i <= 12; i++) {
            post(token, 8, "第" + i + "条");
        }
        CommentActivity a = open(8);
        // A page holds 10 comments: the first load shows 10 of the 12, load more appends the last
        // 2, and refresh goes back to the first page only.
        assertEquals(10, a.adapter.getItemCount());
        a.refreshLayout.autoLoadMore();
        TestEnv.waitFor(() -> !a.isLoading);
        assertEquals(12, a.adapter.getItemCount());
        // Scrolling lays out position 11 so its holder can be found. Newest first puts the first
        // posted comment last.
        a.rv_content.scrollToPosition(11);
        assertEquals("第1条", text(row(a, 11), R.id.comment_content_tv));
        a.refreshLayout.autoRefresh();
        TestEnv.waitFor(() -> !a.isLoading);
        assertEquals(10, a.adapter.getItemCount());

        // a sort change while the next page is on its way starts again from the first page
        a.refreshLayout.autoLoadMore();
        // The result must be one page of 10 in time order, headed by the newest post, with no page
        // 2 rows appended.
        a.findViewById(R.id.rb_btn_1).performClick();
        TestEnv.waitFor(() -> !a.isLoading);
        assertEquals(10, a.adapter.getItemCount());
        assertEquals("第12条", text(row(a, 0), R.id.comment_content_tv));
    }

    @Test
    public void unreachableServerToastsAndKeepsTheInput() throws Exception {
        TestEnv.login("13800008011");
        Intent intent = intent(1);
        // The intent is built while the real server is still reachable. Only then is the API
        // pointed at a closed local port, so the screen's own requests fail.
        System.setProperty("autofm.api", "http://127.0.0.1:1");
        CommentActivity a = open(intent);
        assertTrue(ShadowToast.getTextOfLatestToast() != null);
        assertRows(a);
        a.comment_content_tv.performClick();
        Dialog edit = ShadowDialog.getLatestDialog();
        ((EditText) edit.findViewById(R.id.commentdialog_content_et)).setText("发不出去");
        // Clears the toast from the failed load, so the wait below sees only the toast from the
        // failed send.
        ShadowToast.reset();
        edit.findViewById(R.id.commentdialog_content_submit).performClick();
        TestEnv.waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        TestEnv.idle();
        // A failed send leaves the dialog open with the typed text still in it.
        assertTrue(edit.isShowing());
        assertEquals("发不出去", ((EditText) edit.findViewById(R.id.commentdialog_content_et)).getText().toString());

        // closed by a tap outside: the draft stays in the screen's input
        edit.cancel();
        TestEnv.idle();
        assertEquals("发不出去", a.comment_content_tv.getText().toString());
    }

    /** The intent as the play window makes it, with the item as the server gives it. */
    private static Intent intent(long itemId) throws Exception {
        // The item has to exist on the server. DataInitTool turns the data object from itemDetail
        // into the music extra.
        JSONObject item = TestEnv.call(null, "v1.broadcast_api/itemDetail", "id", "" + itemId).getJSONObject("data");
        return new Intent(RuntimeEnvironment.getApplication(), CommentActivity.class)
                .putExtra("music", DataInitTool.initMusicWithJson(item));
    }

    static CommentActivity open(long itemId) throws Exception {
        return open(intent(itemId));
    }

    private static CommentActivity open(Intent intent) {
        CommentActivity a = Robolectric.buildActivity(CommentActivity.class, intent).setup().get();
        TestEnv.waitFor(() -> !a.isLoading);
        return a;
    }

    static void popupItem(Activity a, int position, int item) {
        row(a, position).findViewById(R.id.comment_content_tv).performLongClick();
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(item).performClick();
    }

    /** The rows' texts; none: the empty view. */
    private static void assertRows(CommentActivity a, String... contents) {
        // An empty list still has one adapter item, the empty view, so the expected count is at
        // least 1. That item has no comment_content_tv.
        assertEquals(Math.max(1, contents.length), a.adapter.getItemCount());
        for (int i = 0; i < contents.length; i++) {
            assertEquals(contents[i], text(row(a, i), R.id.comment_content_tv));
        }
        if (contents.length == 0) {
            assertNull(row(a, 0).findViewById(R.id.comment_content_tv));
        }
    }

    static View row(Activity a, int position) {
        // Idling first lets any rebinding posted to the main looper finish before the holder is
        // looked up.
        TestEnv.idle();
        return ((RecyclerView) a.findViewById(R.id.public_rv)).findViewHolderForAdapterPosition(position).itemView;
    }

    static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    static Map<String, Object> last(List<Map<String, Object>> list) {
        return list.get(list.size() - 1);
    }

    private static int likes(long itemId, int commentId) {
        // Reads favorite_num of the comment with a matching id from the server's stored list. get
        // throws if no such comment exists.
        return (Integer) TestEnv.server().comments(itemId).stream().filter(c -> c.get("id").equals(commentId))
                .findFirst().get().get("favorite_num");
    }

    private static int reports(long itemId, int commentId) {
        return (Integer) TestEnv.server().comments(itemId).stream().filter(c -> c.get("id").equals(commentId))
                .findFirst().get().get("reports");
    }

    /** Posts a comment as the given user; returns its id. */
    static int post(String token, long itemId, String content) throws Exception {
        // Posts directly to the comments endpoint as the token's user, without going through the
        // screen, and returns the id the server assigns.
        return TestEnv.call(token, "v1.comments/comments", "item_id", "" + itemId, "content", content).getJSONObject("data").getInt("id");
    }
}
