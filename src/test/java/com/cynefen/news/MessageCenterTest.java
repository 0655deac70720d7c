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
import com.cynefen.msgcenter.ui.activity.NewVersionActivity;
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
 * J20: the message center. The platform writes to a user from its session accounts over IM when
 * someone comments, likes or follows, and for notices; here the test plays the platform's part
 * (nothing in the replacement server sends them), after the other user has acted on the server.
 */
@RunWith(RobolectricTestRunner.class)
public class MessageCenterTest {
    private final Host host = new Host();

    @BeforeClass
    public static void startServer() {
        Host.server();
    }

    @After
    public void close() {
        host.close();
        ImUsers.logOutIm();
    }

    /** Omar comments on Amal's first video; the platform tells Amal. The comment's id. */
    private static String commentAndNotify(String text) {
        String omar = ImUsers.token("omar@example.com", "password2");
        JsonObject comment = json(http("POST", "videos/1/comments", omar, "content=" + ImUsers.enc(text)));
        JsonObject notice = new JsonObject();
        notice.add("user", comment.get("user"));
        notice.add("video", json(http("GET", "videos/1", omar, null)));
        notice.addProperty("content", text);
        notice.addProperty("comment_id", comment.get("id").getAsString());
        notice.addProperty("reply_type", "1");
        ImUsers.send("fala_comment", "u1", ImUsers.custom(notice.toString()));
        return comment.get("id").getAsString();
    }

    private static void notify(String session, String body) {
        ImUsers.send(session, "u1", ImUsers.custom(body));
    }

    private static String user(long id) {
        return json(http("GET", "users/" + id, ImUsers.token("yusuf@example.com", "password4"), null)).get("user").toString();
    }

    @Test
    public void noticesArriveInTheirListsTheDotFollowsThemAndACommentGetsAReply() {
        MainActivity main = ImUsers.signIn(host, "amal@example.com", "password1");
        View dot = main.findViewById(R.id.tv_dot);
        host.run(300);
        String commentId = commentAndNotify("Lovely soup");
        notify("fala_praise", "{\"user\":" + user(2) + ",\"content\":\"liked your video\"}");
        notify("fala_focuse", "{\"user\":" + user(3) + ",\"content\":\"started following you\"}");
        notify("fala_notice", "{\"type\":1,\"title\":\"Welcome to the center\",\"content\":\"Say hello\"}");
        notify("fala_notice", "{\"type\":100,\"title\":\"Version 2 is out\",\"content\":\"Update now\"}");
        assertTrue("dot", host.waitFor(() -> dot.getVisibility() == View.VISIBLE, 5000));

        main.findViewById(R.id.rlTabMessage).performClick();
        View screen = main.getWindow().getDecorView();
        assertTrue("followers first", host.waitFor(() -> host.texts().contains("started following you"), 5000));
        assertTrue(host.texts().contains("Lina"));
        assertTrue(host.texts().contains(main.getString(R.string.msg_center_comment) + " \u2022"));
        assertTrue(host.texts().contains(main.getString(R.string.msg_center_focus)));
        find(screen, main.getString(R.string.msg_center_praise)).performClick();
        assertTrue(host.waitFor(() -> host.texts().contains("liked your video") && host.texts().contains("Omar"), 5000));
        find(screen, main.getString(R.string.msg_center_notice)).performClick();
        assertTrue(host.waitFor(() -> host.texts().contains("Welcome to the center") && host.texts().contains("Version 2 is out"), 5000));
        ImUsers.tapRow(screen, "Version 2 is out", R.id.rl_item);
        NewVersionActivity version = host.waitForActivity(NewVersionActivity.class, 5000);
        version.onBackPressed();
        host.waitForActivity(MainActivity.class, 5000);
        assertEquals(View.VISIBLE, dot.getVisibility());

        find(screen, main.getString(R.string.msg_center_comment)).performClick();
        CommentMsgActivity comments = host.waitForActivity(CommentMsgActivity.class, 5000);
        assertTrue(host.waitFor(() -> host.texts().contains("Lovely soup"), 5000));
        assertTrue(host.texts().contains(main.getString(R.string.msg_center_reply_video)));
        replyTo(comments, "Lovely soup", "Thank you, Omar");
        assertTrue(host.waitFor(() -> host.texts().contains(main.getString(R.string.msg_center_reply_sb, "Omar", "Thank you, Omar")), 5000));
        JsonArray replies = json(http("GET", "videos/1/comments/" + commentId + "/replies?count=20", ImUsers.token("omar@example.com", "password2"), null)).getAsJsonArray("data");
        assertEquals("Thank you, Omar", replies.get(replies.size() - 1).getAsJsonObject().get("content").getAsString());

        comments.onBackPressed();
        host.waitForActivity(MainActivity.class, 5000);
        assertTrue("all read", host.waitFor(() -> dot.getVisibility() == View.GONE, 5000));
    }

    @Test
    public void aReplyToAGoneCommentDropsItAndNoticesThatAreNotEntriesOrDeletedStayAway() {
        MainActivity main = ImUsers.signIn(host, "amal@example.com", "password1");
        View screen = main.getWindow().getDecorView();
        String gone = commentAndNotify("Soon deleted");
        http("DELETE", "videos/1/comments/" + gone, ImUsers.token("omar@example.com", "password2"), null);
        notify("fala_notice", "not a notice");
        notify("fala_notice", "{\"type\":5,\"title\":\"Of no known kind\"}");
        notify("fala_notice", "{\"type\":1,\"title\":\"Old news\",\"content\":\"Delete me\"}");
        notify("fala_notice", "{\"type\":100,\"title\":\"Version 3 is out\",\"content\":\"Update\"}");
        main.findViewById(R.id.rlTabMessage).performClick();
        host.run(300);

        find(screen, main.getString(R.string.msg_center_comment)).performClick();
        CommentMsgActivity comments = host.waitForActivity(CommentMsgActivity.class, 5000);
        assertTrue(host.waitFor(() -> host.texts().contains("Soon deleted"), 5000));
        replyTo(comments, "Soon deleted", "   ");
        assertTrue("an empty reply is not sent", ShadowDialog.getLatestDialog().isShowing());
        replyTo(comments, "Soon deleted", "Too late?");
        assertTrue(host.waitFor(() -> !host.texts().contains("Soon deleted"), 5000));
        assertEquals(main.getString(R.string.comment_not_exist), ShadowToast.getTextOfLatestToast());
        comments.onBackPressed();
        find(host.waitForActivity(MainActivity.class, 5000).getWindow().getDecorView(), main.getString(R.string.msg_center_comment)).performClick();
        host.waitForActivity(CommentMsgActivity.class, 5000);
        host.run(500);
        assertFalse("its notice is gone for good", host.texts().contains("Soon deleted"));
        host.activity().onBackPressed();
        host.waitForActivity(MainActivity.class, 5000);

        find(screen, main.getString(R.string.msg_center_notice)).performClick();
        assertTrue(host.waitFor(() -> host.texts().contains("Old news") && host.texts().contains("Version 3 is out"), 5000));
        assertFalse(host.texts().contains("Of no known kind"));
        deleteRow(screen, "Old news");
        deleteRow(screen, "Version 3 is out");
        notify("fala_notice", "{\"type\":100,\"title\":\"Version 4 is out\"}");
        find(screen, main.getString(R.string.msg_center_focus)).performClick();
        host.run(200);
        find(screen, main.getString(R.string.msg_center_notice)).performClick();
        host.run(500);
        assertFalse(host.texts().contains("Old news"));
        assertFalse("new-version notices are off", host.texts().contains("Version 4 is out"));
    }

    private static void deleteRow(View screen, String text) {
        View row = find(screen, text);
        while (row.findViewById(R.id.tvDelete) == null) {
            row = (View) row.getParent();
        }
        row.findViewById(R.id.tvDelete).performClick();
    }

    /** Taps the reply of the row showing text, types the reply and sends it. */
    private void replyTo(CommentMsgActivity comments, String text, String reply) {
        View row = find(comments.getWindow().getDecorView(), text);
        while (row.findViewById(R.id.tv_reply) == null) {
            row = (View) row.getParent();
        }
        row.findViewById(R.id.tv_reply).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        ViewGroup bar = (ViewGroup) ((ViewGroup) dialog.getWindow().getDecorView()).getChildAt(0);
        while (!(bar.getChildAt(0) instanceof EditText)) {
            bar = (ViewGroup) bar.getChildAt(0);
        }
        ((EditText) bar.getChildAt(0)).setText(reply);
        ((ImageButton) bar.getChildAt(1)).performClick();
    }
}
