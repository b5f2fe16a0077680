/*
 * Robolectric tests for the replies screen of one comment, which each test reaches the way a user
 * does: it opens the item's comment list and taps the reply count on the first comment. Tests
 * build their data through API calls (login, post, reply), act on views, then wait with
 * TestEnv.waitFor until loading ends, a toast appears or the server's stored comments change. They
 * check both the screen and what the test server holds. Item 1 already has data the tests read,
 * while each test that writes to it uses its own item (9 to 12), so replies from different tests
 * never share a list.
 */
package com.obnenia.autofm.activity;

import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import com.obnenia.autofm.R;
import com.obnenia.autofm.TestEnv;
import com.obnenia.autofm.tools.SPUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Map;

import static com.obnenia.autofm.activity.CommentActivityTest.last;
import static com.obnenia.autofm.activity.CommentActivityTest.popupItem;
import static com.obnenia.autofm.activity.CommentActivityTest.post;
import static com.obnenia.autofm.activity.CommentActivityTest.row;
import static com.obnenia.autofm.activity.CommentActivityTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

// a screen tall enough to lay out every row the tests look at
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h1200dp")
public class CommentSubActivityTest {

    @Before
    public void setUp() {
        // Only the side effect on the shared test server is wanted here; tests that need the
        // server itself fetch it again.
        TestEnv.server();
    }

    @Test
    public void repliesOpenFromTheListUnderTheirComment() throws Exception {
        CommentSubActivity a = openReplies(1);
        // The title counts the comment's replies, and the bottom hint names the comment's author
        // as the default reply target.
        assertEquals("回复(1)", a.tv_title.getText().toString());
        assertEquals("听友小王", a.comment_user_nick_tv.getText().toString());
        assertEquals("节目很好听", a.comment_content_tv.getText().toString());
        assertEquals("2", a.comment_zan_num_tv.getText().toString());
        assertEquals("正在回复 听友小王", a.comment_bottom_content_tv.getHint().toString());
        View reply = row(a, 0);
        assertEquals("同感", text(reply, R.id.comment_content_tv));
        assertEquals("听友小李", text(reply, R.id.comment_user_nick_tv));
        // A reply that answers the comment itself shows no quoted block.
        assertEquals(View.GONE, reply.findViewById(R.id.comment_sub_ll).getVisibility());
    }

    @Test
    public void replyToTheCommentAndToAReplyWhichIsThenQuoted() throws Exception {
        // Three logins give three users: the author, the replier and, logged in last, the user the
        // screen acts as.
        int parent = post(TestEnv.login("13800008021"), 9, "楼主说话");
        int second = reply(TestEnv.login("13800008022"), parent, "二楼");
        TestEnv.login("13800008023");
        CommentSubActivity a = openReplies(9);
        // Tapping the bottom bar opens the edit dialog aimed at the comment; send reads that
        // latest dialog.
        a.comment_bottom_content_tv.performClick();
        send("回楼主");
        // Tapping a reply's text retargets the next reply to its author, and after sending the
        // hint falls back to the comment's author.
        row(a, 0).findViewById(R.id.comment_content_tv).performClick();
        assertEquals("正在回复 用户8022", a.comment_bottom_content_tv.getHint().toString());
        send("回二楼");
        assertEquals("正在回复 用户8021", a.comment_bottom_content_tv.getHint().toString());

        // The newest stored comment keeps both the thread (parent_id) and the reply it answers
        // (replay_id).
        Map<String, Object> toReply = last(TestEnv.server().comments(9));
        assertEquals(parent, toReply.get("parent_id"));
        assertEquals(second, toReply.get("replay_id"));
        // Sent replies appear only after a reload, oldest first: row 0 is "二楼", row 1 "回楼主", row 2
        // "回二楼".
        a.refreshLayout.autoRefresh();
        TestEnv.waitFor(() -> !a.isLoading);
        assertEquals("回楼主", text(row(a, 1), R.id.comment_content_tv));
        assertEquals(View.GONE, row(a, 1).findViewById(R.id.comment_sub_ll).getVisibility());
        assertEquals("回二楼", text(row(a, 2), R.id.comment_content_tv));
        // A reply to a reply quotes it as "@nick:content".
        assertEquals("@用户8022:二楼", text(row(a, 2), R.id.comment_content_sub_tv));
    }

    @Test
    public void likeTheCommentAndAReply() throws Exception {
        TestEnv.login("13800008024");
        CommentSubActivity a = openReplies(1);
        // The unliked icon likes; the count goes from 2 to 3 at once, before the server confirms.
        a.comment_unzan_img_iv.performClick();
        assertEquals("3", a.comment_zan_num_tv.getText().toString());
        TestEnv.waitFor(() -> likes(1) == 3);
        a.comment_zan_img_iv.performClick();
        assertEquals("2", a.comment_zan_num_tv.getText().toString());
        TestEnv.waitFor(() -> likes(1) == 2);

        // Row 0 of item 1's replies is comment 4, which starts with no likes.
        row(a, 0).findViewById(R.id.comment_unzan_img_iv).performClick();
        TestEnv.waitFor(() -> likes(4) == 1);
        // loading more rebinds the rows: the like stays
        a.refreshLayout.autoLoadMore();
        TestEnv.waitFor(() -> !a.isLoading);
        assertEquals("1", text(row(a, 0), R.id.comment_zan_num_tv));
        row(a, 0).findViewById(R.id.comment_zan_img_iv).performClick();
        TestEnv.waitFor(() -> likes(4) == 0);
    }

    @Test
    public void refusedLikeRevertsAndGuestGetsTheLoginPrompt() throws Exception {
        // The comment is deleted after the screen loaded, so the like is refused: the count shows
        // 1 at once, then drops back to 0 with the unliked icon shown again.
        String other = TestEnv.login("13800008025");
        int parent = post(other, 10, "马上删除");
        reply(other, parent, "回复");
        CommentSubActivity a = openReplies(10);
        TestEnv.call(other, "v1.comments/deleteReply", "id", "" + parent);
        a.comment_unzan_img_iv.performClick();
        assertEquals("1", a.comment_zan_num_tv.getText().toString());
        TestEnv.waitFor(() -> "0".equals(a.comment_zan_num_tv.getText().toString()));
        assertEquals(View.VISIBLE, a.comment_unzan_img_iv.getVisibility());

        // An empty token makes the user a guest; the tap shows the login dialog and leaves the
        // count alone.
        SPUtils.setToken("");
        a.comment_unzan_img_iv.performClick();
        assertEquals("您需要先登录", text(ShadowDialog.getLatestDialog().getWindow().getDecorView(), R.id.tv_message));
        assertEquals("0", a.comment_zan_num_tv.getText().toString());
    }

    @Test
    public void longPressCopiesReportsAndDeletesAReply() throws Exception {
        String other = TestEnv.login("13800008026");
        // The screen acts as me, the last login; row 0 is my reply and row 1 is the other user's.
        String me = TestEnv.login("13800008027");
        int parent = post(other, 11, "话题");
        int mine = reply(me, parent, "我的回复");
        int theirs = reply(other, parent, "别人的回复");
        CommentSubActivity a = openReplies(11);
        popupItem(a, 1, R.id.tv_popu_copy);
        ClipboardManager cm = (ClipboardManager) a.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("别人的回复", cm.getPrimaryClip().getItemAt(0).getText().toString());

        popupItem(a, 1, R.id.tv_popu_report);
        TestEnv.waitFor(() -> "已举报".equals(ShadowToast.getTextOfLatestToast()));
        // A report raises the reply's counter on the server by one.
        assertEquals(1, comment(11, theirs).get("reports"));

        // Row 0 is the user's own reply, the one the test deletes; afterwards the list holds only
        // the other reply.
        popupItem(a, 0, R.id.tv_popu_delete);
        TestEnv.waitFor(() -> "评论已删除".equals(ShadowToast.getTextOfLatestToast()));
        assertNull(comment(11, mine));
        assertEquals(1, a.adapter.getItemCount());
        assertEquals("别人的回复", text(row(a, 0), R.id.comment_content_tv));
    }

    @Test
    public void unreachableServerToastsAndKeepsTheInput() throws Exception {
        TestEnv.login("13800008028");
        CommentSubActivity a = openReplies(1);
        // Nothing listens on port 1, so every request from here on fails to connect.
        System.setProperty("autofm.api", "http://127.0.0.1:1");
        a.refreshLayout.autoRefresh();
        TestEnv.waitFor(() -> !a.isLoading);
        assertTrue(ShadowToast.getTextOfLatestToast() != null);
        assertEquals(1, a.adapter.getItemCount());
        // After the failed reload the single row is not a reply row, since it has no comment text
        // view.
        assertNull(row(a, 0).findViewById(R.id.comment_content_tv));

        a.comment_bottom_content_tv.performClick();
        Dialog edit = ShadowDialog.getLatestDialog();
        ((EditText) edit.findViewById(R.id.commentdialog_content_et)).setText("发不出去");
        // Clearing toasts lets the wait below match only the failure of this send.
        ShadowToast.reset();
        edit.findViewById(R.id.commentdialog_content_submit).performClick();
        TestEnv.waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        TestEnv.idle();
        // The dialog stays open after a failed send, so the typed text is not lost.
        assertTrue(edit.isShowing());
    }

    // a screen shorter than the ten replies
    @Test
    @Config(qualifiers = "h480dp")
    public void scrollingWhileTheRepliesReloadShowsThemAgain() throws Exception {
        String token = TestEnv.login("13800008029");
        int parent = post(token, 12, "很多回复");
        for (int i = 1; i <= 10; i++) {
            // Ten replies are more than the 480dp screen can show, so scrolling has somewhere to
            // go.
            reply(token, parent, "第" + i + "条");
        }
        CommentSubActivity a = openReplies(12);
        a.refreshLayout.autoRefresh();
        // The scroll runs while the reload is still in progress.
        a.rv_content.scrollBy(0, 2000);
        TestEnv.waitFor(() -> !a.isLoading);
        assertEquals(10, a.adapter.getItemCount());
    }

    @Test
    public void missingCommentToastsAndCloses() {
        // as on Android, a screen finished in onCreate goes no further
        CommentSubActivity a = Robolectric.buildActivity(CommentSubActivity.class).create().get();
        // Started with no extras, the screen has no comment to show, so it toasts and finishes.
        assertEquals("参数错误", ShadowToast.getTextOfLatestToast());
        assertTrue(a.isFinishing());
    }

    /** Opens the item's comments and taps "N条回复" on the first one, as a user does. */
    private static CommentSubActivity openReplies(long itemId) throws Exception {
        // Row 0 is the item's first comment; its reply count opens this screen.
        CommentActivity list = CommentActivityTest.open(itemId);
        row(list, 0).findViewById(R.id.comment_nums_tv).performClick();
        Intent next = shadowOf(list).getNextStartedActivity();
        assertEquals(CommentSubActivity.class.getName(), next.getComponent().getClassName());
        // setup runs the full start-up, and the wait lets the first load finish before the test
        // acts.
        CommentSubActivity a = Robolectric.buildActivity(CommentSubActivity.class, next).setup().get();
        TestEnv.waitFor(() -> !a.isLoading);
        return a;
    }

    private static void send(String content) {
        // The most recent dialog is taken to be the edit dialog opened just before.
        Dialog edit = ShadowDialog.getLatestDialog();
        ((EditText) edit.findViewById(R.id.commentdialog_content_et)).setText(content);
        // Resetting toasts first means the wait matches this send's success toast, not an earlier
        // one.
        ShadowToast.reset();
        edit.findViewById(R.id.commentdialog_content_submit).performClick();
        TestEnv.waitFor(() -> "评论已提交".equals(ShadowToast.getTextOfLatestToast()));
    }

    private static int reply(String token, int commentId, String content) throws Exception {
        // Posts the reply straight through the API and returns the new reply's id from data.id.
        return TestEnv.call(token, "v1.comments/commentsReply", "comment_id", "" + commentId, "content", content)
                .getJSONObject("data").getInt("id");
    }

    private static Map<String, Object> comment(long itemId, int id) {
        // Matches on the stored id; returns null once the comment is deleted.
        return TestEnv.server().comments(itemId).stream().filter(c -> c.get("id").equals(id)).findFirst().orElse(null);
    }

    private static int likes(int id) {
        // Always reads item 1, the only item whose likes the tests count.
        return (Integer) comment(1, id).get("favorite_num");
    }
}
