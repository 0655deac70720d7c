/*
 * Drives the app's message center end to end under Robolectric: a user signs in on the login
 * screen, other accounts then act through the server's HTTP API, and the tests watch the unread
 * dot, the message tab's texts and the comment notice screen. The server is set up once per class,
 * while each test gets its own Host and its own API token. After each test, close shuts the host
 * and ends every IM session, so the next sign-in starts from no session. Replies are typed into
 * the dialog that ShadowDialog reports last, and the results are checked both on screen and by
 * reading them back from the server.
 */
package com.cynefen.news;

import static com.cynefen.news.ImUsers.find;
import static com.cynefen.news.ImUsers.http;
import static com.cynefen.news.ImUsers.json;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageButton;

import com.cynefen.msgcenter.ui.activity.CommentMsgActivity;
import com.cynefen.news.ui.MainActivity;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * J20: the message center. When someone comments, replies, likes or follows, the server sends the
 * user a notice over IM from the message center's session accounts; here other users act through
 * the server's API, as their apps do, after the user signed in on the app's login screen.
 */
@RunWith(RobolectricTestRunner.class)
public class MessageCenterTest {
    /**
     * JUnit builds a new instance for each test method, so each test gets a fresh Host, and close
     * releases it.
     */
    private final Host host = new Host();

    @BeforeClass
    public static void startServer() {
        // This runs before any test instance exists, so the server that Host.server returns is in
        // place before the token field below sends its sign-in request.
        Host.server();
    }

    @After
    public void close() {
        // The host is closed first, then IM is logged out; the IM service is one per process, so a
        // session left open would carry into the next test's sign-in.
        host.close();
        ImUsers.logOutIm();
    }

    /**
     * This field initializer runs for each test instance, so each test signs this account in
     * through the API and gets a new bearer token.
     */
    private final String omar = ImUsers.token("omar@example.com", "password2");

    /** Omar comments on Amal's video; the comment's id. */
    private String comment(String video, String text) {
        // The text is URL-encoded into the form, and the id is read from the JSON body that the
        // server returns.
        return json(http("POST", "videos/" + video + "/comments", omar, "content=" + ImUsers.enc(text))).get("id").getAsString();
    }

    @Test
    public void othersActsReachTheUserAfterASignInTheDotFollowsThemAndARepliedCommentIsAnswered() {
        // The sign-in comes first, so every act below happens while the user's IM session is live
        // and its notices can reach the app.
        MainActivity main = ImUsers.signIn(host, "amal@example.com", "password1");
        View dot = main.findViewById(R.id.tv_dot);
        View screen = main.getWindow().getDecorView();
        // Three different acts follow: a comment on video 1, then a like of video 4 and a follow
        // by a third account, so each tab of the message center gets a notice.
        String commentId = comment("1", "Lovely soup");
        String lina = ImUsers.token("lina@example.com", "password3");
        http("PUT", "videos/4/praise", lina, null);
        http("PUT", "relationship/follow/1", lina, null);
        // Any one arriving notice is enough to show the dot; the wait fails after 5000 ms.
        assertTrue("dot", host.waitFor(() -> dot.getVisibility() == View.VISIBLE, 5000));

        main.findViewById(R.id.rlTabMessage).performClick();
        // Opening the tab shows the follow notices first, so their text appears without any
        // further tap.
        assertTrue("followers first", host.waitFor(() -> host.texts().contains("started following you"), 5000));
        assertTrue(host.texts().contains("Lina"));
        assertTrue(host.texts().contains(main.getString(R.string.msg_center_comment) + " \u2022"));
        // find matches by prefix and skips hidden views, so the tab's bare label finds it whether
        // or not an unread marker follows.
        find(screen, main.getString(R.string.msg_center_praise)).performClick();
        assertTrue(host.waitFor(() -> host.texts().contains("liked your video"), 5000));

        find(screen, main.getString(R.string.msg_center_comment)).performClick();
        CommentMsgActivity comments = host.waitForActivity(CommentMsgActivity.class, 5000);
        assertTrue(host.waitFor(() -> host.texts().contains("Lovely soup"), 5000));
        assertTrue(host.texts().contains(main.getString(R.string.msg_center_reply_video)));
        replyTo(comments, "Lovely soup", "Thank you, Omar");
        // The reply appears formatted through msg_center_reply_sb, with the replier's name and the
        // reply's text.
        assertTrue(host.waitFor(() -> host.texts().contains(main.getString(R.string.msg_center_reply_sb, "Omar", "Thank you, Omar")), 5000));
        // The new reply is taken to be the last entry of the first 20 replies, so the check
        // depends on that page holding it.
        JsonArray replies = json(http("GET", "videos/1/comments/" + commentId + "/replies?count=20", omar, null)).getAsJsonArray("data");
        JsonObject reply = replies.get(replies.size() - 1).getAsJsonObject();
        assertEquals("Thank you, Omar", reply.get("content").getAsString());
        // Once every tab has been read, going back to the main screen must hide the dot (GONE),
        // not leave it visible.
        comments.onBackPressed();
        host.waitForActivity(MainActivity.class, 5000);
        assertTrue("all read", host.waitFor(() -> dot.getVisibility() == View.GONE, 5000));

        // Omar answers her reply: its notice and the dot come while the app runs
        http("POST", "videos/1/comments/" + commentId + "/replies", omar, "content=Enjoy&reply_id=" + reply.get("id").getAsString());
        // The answer to the user's own reply arrives while the app is running, and it alone must
        // bring the dot back.
        assertTrue("dot again", host.waitFor(() -> dot.getVisibility() == View.VISIBLE, 5000));
        find(screen, main.getString(R.string.msg_center_comment)).performClick();
        host.waitForActivity(CommentMsgActivity.class, 5000);
        assertTrue(host.waitFor(() -> host.texts().contains("Enjoy"), 5000));
        // A notice for an answer to the user's reply uses msg_center_reply_comment, where a
        // comment on the video used msg_center_reply_video.
        assertTrue(host.texts().contains(main.getString(R.string.msg_center_reply_comment)));
    }

    @Test
    public void aReplyToAGoneCommentDropsItsNoticeAndADeletedNoticeStaysAway() {
        MainActivity main = ImUsers.signIn(host, "amal@example.com", "password1");
        // The comment is deleted right after it is posted, but its notice has already been sent,
        // so the app lists a comment that no longer exists.
        http("DELETE", "videos/1/comments/" + comment("1", "Soon deleted"), omar, null);
        comment("4", "Delete me");
        main.findViewById(R.id.rlTabMessage).performClick();
        // The message tab gets 300 ms to build its labels before its comment label is searched
        // for.
        host.run(300);
        find(main.getWindow().getDecorView(), main.getString(R.string.msg_center_comment)).performClick();
        CommentMsgActivity comments = host.waitForActivity(CommentMsgActivity.class, 5000);
        assertTrue(host.waitFor(() -> host.texts().contains("Soon deleted") && host.texts().contains("Delete me"), 5000));
        // A reply made only of spaces counts as empty: the dialog must stay open, which shows that
        // nothing was sent.
        replyTo(comments, "Soon deleted", "   ");
        assertTrue("an empty reply is not sent", ShadowDialog.getLatestDialog().isShowing());
        replyTo(comments, "Soon deleted", "Too late?");
        // Replying to the deleted comment removes its notice row and shows the comment_not_exist
        // toast.
        assertTrue(host.waitFor(() -> !host.texts().contains("Soon deleted"), 5000));
        assertEquals(main.getString(R.string.comment_not_exist), ShadowToast.getTextOfLatestToast());
        deleteRow(comments.getWindow().getDecorView(), "Delete me");
        comments.onBackPressed();
        find(host.waitForActivity(MainActivity.class, 5000).getWindow().getDecorView(), main.getString(R.string.msg_center_comment)).performClick();
        host.waitForActivity(CommentMsgActivity.class, 5000);
        // The screen is reopened and given 500 ms, so a notice that came back from the server or
        // the IM history would show up before the check.
        host.run(500);
        assertFalse("gone for good", host.texts().contains("Soon deleted") || host.texts().contains("Delete me"));
    }

    /**
     * Climbs from the matching text until the first ancestor whose subtree holds a delete button;
     * that ancestor is taken to be the row. The text must sit inside such a row, or the walk runs
     * off the top of the view tree and fails.
     */
    private static void deleteRow(View screen, String text) {
        View row = find(screen, text);
        while (row.findViewById(R.id.tvDelete) == null) {
            row = (View) row.getParent();
        }
        row.findViewById(R.id.tvDelete).performClick();
    }

    /** Taps the reply of the row showing text, types the reply and sends it. */
    private void replyTo(CommentMsgActivity comments, String text, String reply) {
        // Same climb as deleteRow, but to the first ancestor that holds a reply button.
        View row = find(comments.getWindow().getDecorView(), text);
        while (row.findViewById(R.id.tv_reply) == null) {
            row = (View) row.getParent();
        }
        row.findViewById(R.id.tv_reply).performClick();
        // The reply button opens a dialog, and the latest dialog is taken to be it.
        Dialog dialog = ShadowDialog.getLatestDialog();
        ViewGroup bar = (ViewGroup) ((ViewGroup) dialog.getWindow().getDecorView()).getChildAt(0);
        // Descends through first children until it finds a group whose first child is the
        // EditText; its second child is taken to be the send ImageButton.
        while (!(bar.getChildAt(0) instanceof EditText)) {
            bar = (ViewGroup) bar.getChildAt(0);
        }
        ((EditText) bar.getChildAt(0)).setText(reply);
        ((ImageButton) bar.getChildAt(1)).performClick();
    }
}
