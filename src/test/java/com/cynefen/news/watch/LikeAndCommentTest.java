/*
 * Exercises likes, favourites and comments on short videos, checking each change on screen and on
 * the server through Watch.video, Watch.flag and Watch.api. Tests reach the feed's playing page or
 * a video's detail screen, sign in with ImUsers, then drive comment bars, reply drawers and
 * confirm dialogs; until waits up to five seconds for a condition and fails the test when it never
 * holds. Starting values are read first, such as a count or whether the video is already liked or
 * favourited, and the expected values are derived from them, so the tests rely on no fixed seed
 * numbers. Two helpers reach into app objects by field name, to count the detail adapter's
 * comments and to call the refresh layout's load-more listener.
 */
package com.cynefen.news.watch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.DialogInterface;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputConnection;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import com.cynefen.news.Host;
import com.cynefen.news.ImUsers;
import com.cynefen.news.ui.MainActivity;
import com.cynefen.shortvideo.R;
import com.cynefen.shortvideo.pbf.shortvideo.adapter.CommentListAdapter;
import com.cynefen.shortvideo.pbf.shortvideo.view.ShortVideoDetailView;
import com.cynefen.shortvideo.ui.VideoDetailActivity;
import com.cynefen.shortvideo.ui.adapter.VideoDetailAdapter;
import com.cynefen.shortvideo.ui.fragment.CollectFragment;
import com.cynefen.shortvideo.ui.videodetail.VideoDetailView;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.d.b_2;
import com.veldatia.fala.dialog.LoginDialogActivity;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.function.BooleanSupplier;

import widget.CommentInputDialog;

/**
 * J9 like/unlike, J10 favourite/unfavourite/clear all, J11 comments and replies (paging, post,
 * reply, like, delete one's own): on screen and on the server.
 */
@RunWith(RobolectricTestRunner.class)
public class LikeAndCommentTest {
    private final Host host = new Host();

    @BeforeClass
    public static void startServer() {
        Host.server();
    }

    @After
    public void close() {
        host.close();
    }

    @Test
    public void feedCommentSheetListsPostsAndDeletesOnesOwnComment() {
        host.launch();
        MainActivity main = host.waitForActivity(MainActivity.class, 10000);
        ImUsers.signInHere(host, "lina@example.com", "password3");
        ShortVideoDetailView page = Watch.playingPage(host, main.findViewById(R.id.recy_video));
        String id = page.getVideo().id;
        // Read from the server before any change; the page's comment count must show the same
        // number.
        long count = count(id);
        TextView shownCount = page.findViewById(R.id.tv_comment);
        assertEquals(String.valueOf(count), shownCount.getText().toString());

        shownCount.performClick();
        // The comment sheet opened by the tap is the latest dialog; its window's decor view is
        // searched from here on.
        View sheet = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        int top = comments(id).size();
        // Worked example: 25 comments on the server expect 10 listed items (one page), 4 expect 4,
        // and 0 still expects 1.
        assertTrue("listed", host.waitFor(() -> listed(sheet) == Math.max(1, Math.min(10, top)), 5000));

        Watch.text(sheet, "Add a comment").performClick();
        // Sends through the keyboard action rather than the send button, so the field's IME setup
        // is exercised.
        sendWithKeyboard("Lovely, from the feed");
        // The server is checked before the screen, so a failure shows which side fell behind.
        until(() -> count(id) == count + 1);
        until(() -> String.valueOf(count + 1).contentEquals(shownCount.getText())
                && Watch.text(sheet, "Lovely, from the feed") != null);

        // On this sheet the delete tap is not followed by confirm(), unlike on the detail screen
        // below.
        Watch.item(sheet, "Lovely, from the feed").findViewById(R.id.tv_del).performClick();
        until(() -> count(id) == count);
        until(() -> String.valueOf(count).contentEquals(shownCount.getText())
                && Watch.text(sheet, "Lovely, from the feed") == null);
    }

    @Test
    @Config(qualifiers = "h1600dp")
    public void detailScreenPagesRepliesLikesAndDeletes() {
        // Twelve comments by Omar (on his phone) on Yusuf's "Street magic" (video 8) make two pages.
        host.launch();
        host.waitForActivity(MainActivity.class, 10000);
        ImUsers.signInHere(host, "lina@example.com", "password3");
        String omar = Watch.tokenOf("omar@example.com", "password2");
        int before = comments("8").size();
        // Worked example: with 3 comments already there, Trick 1 to Trick 9 are posted to reach
        // 12; with 12 or more, nothing is posted; either way at least two pages of 10 exist.
        for (int i = 1; i <= 12 - Math.min(before, 12); i++) {
            // Posted with the other user's token, so these comments are not the signed-in user's
            // own and offer no delete.
            Watch.api("POST", "videos/8/comments", "{\"content\":\"Trick " + i + "\"}", omar);
        }
        VideoDetailActivity detail = Watch.detail(host, "8");
        View screen = detail.getWindow().getDecorView();
        // The first page holds ten comments.
        assertTrue(Watch.pass(host, 3000, () -> comments(screen) == 10));
        SmartRefreshLayout more = screen.findViewById(R.id.sr_content);
        loadMore(more);
        int all = comments("8").size();
        // The second load fetches the rest, read from the server with count=50 as the expected
        // total.
        assertTrue("second page", host.waitFor(() -> comments(screen) == all, 5000));
        loadMore(more);
        host.run(500);
        // A further load adds nothing once every comment is listed.
        assertEquals(all, comments(screen));

        // A new comment from the comment bar goes to the top, and the count follows.
        long count = count("8");
        // This tap opens the CommentInputDialog that send() expects to be showing.
        screen.findViewById(R.id.ed_comment).performClick();
        send("How is it done?");
        until(() -> count("8") == count + 1);
        TextView dot = screen.findViewById(R.id.tv_dot);
        until(() -> String.valueOf(count + 1).contentEquals(dot.getText()));
        screen.findViewById(R.id.rl_footer).findViewById(R.id.tv_comment).performClick();
        shown(screen, "How is it done?");

        // Tapping Omar's comment opens its replies; Lina replies to it, then to her own reply.
        JsonObject trick = comments("8").get(1).getAsJsonObject();
        String trickText = trick.get("content").getAsString();
        int trickId = trick.get("id").getAsInt();
        shown(screen, trickText);
        Watch.item(screen, trickText).performClick();
        View drawer = screen.findViewById(R.id.rv_comment_detail);
        shown(drawer, trickText);
        // The reply label is the replyWithColon text formatted with the author's name; tapping it
        // opens the comment bar for a reply.
        Watch.text(screen, detail.getString(R.string.replyWithColon, "Omar")).performClick();
        send("Magic!");
        until(() -> replies("8", trickId).toString().contains("Magic!"));
        shown(drawer, "Magic!");
        // Tapping the signed-in user's own reply starts a reply to it; the server records the
        // replied-to content under "reply".
        Watch.item(drawer, "Magic!").performClick();
        send("Really");
        until(() -> replies("8", trickId).toString().contains("Really"));
        JsonObject really = with(replies("8", trickId), "content", "Really");
        assertEquals("Magic!", really.getAsJsonObject("reply").get("content").getAsString());

        // The drawer lists both replies, the second shown as an answer to Lina.
        RecyclerView replyList = (RecyclerView) drawer;
        // A reply to a reply is shown as the reply_somebody text formatted with the replier and
        // the content, so the row is found by that text, not by "Really" alone.
        String reallyShown = detail.getString(R.string.reply_somebody, "Lina", "Really");
        // Scrolls to the last row so the newest reply is bound before it is looked for.
        replyList.scrollToPosition(replyList.getAdapter().getItemCount() - 1);
        shown(drawer, reallyShown);

        // Likes on the comment and on a reply reach the server.
        replyList.scrollToPosition(0);
        shown(drawer, trickText);
        Watch.item(drawer, trickText).findViewById(R.id.tv_up).performClick();
        // with() compares as strings, so the numeric comment id is turned into a string first.
        until(() -> with(comments("8"), "id", String.valueOf(trickId)).getAsJsonObject("relationship").get("is_comment_praise").getAsInt() == 1);
        Watch.item(drawer, "Magic!").findViewById(R.id.tv_up).performClick();
        // The reply is new, so one like gives praise_count 1.
        until(() -> with(replies("8", trickId), "content", "Magic!").get("praise_count").getAsInt() == 1);

        // Deleting one's own reply, after confirming; Omar's comment offers no delete to Lina.
        assertFalse(Watch.item(drawer, trickText).findViewById(R.id.tv_del).isShown());
        replyList.scrollToPosition(replyList.getAdapter().getItemCount() - 1);
        shown(drawer, reallyShown);
        Watch.item(drawer, reallyShown).findViewById(R.id.tv_del).performClick();
        // On the detail screen, deleting asks for confirmation first.
        confirm();
        until(() -> !replies("8", trickId).toString().contains("Really"));
        // Server first, then the drawer, which must lose the row within two seconds.
        assertTrue(Watch.pass(host, 2000, () -> Watch.text(drawer, reallyShown) == null));

        // Deleting one's own comment; the count on screen and on the server follow.
        screen.findViewById(R.id.img_close).performClick();
        // Server and screen counts are read separately; each must drop by exactly one.
        long withMine = count("8");
        long shown = Long.parseLong(dot.getText().toString());
        shown(screen.findViewById(R.id.rv_list), "How is it done?");
        Watch.item(screen.findViewById(R.id.rv_list), "How is it done?").findViewById(R.id.tv_del).performClick();
        confirm();
        until(() -> count("8") == withMine - 1);
        until(() -> String.valueOf(shown - 1).contentEquals(dot.getText()));
    }

    @Test
    public void aTouristIsSentToSignInBlankTextIsNotSentAndAGoneCommentFailsToDelete() {
        // A tourist's like, double tap, favourite and comment open the sign-in and change nothing.
        host.launch();
        MainActivity main = host.waitForActivity(MainActivity.class, 10000);
        ShortVideoDetailView page = Watch.playingPage(host, main.findViewById(R.id.recy_video));
        String id = page.getVideo().id;
        // Baseline praise count; every guarded action below must leave it unchanged.
        long praised = praises(id);
        Watch.tap(page.findViewById(R.id.v_praise), 2);
        page.findViewById(R.id.view_praise).performClick();
        // Each guarded action opens the sign-in screen; finishing it returns to the screen
        // underneath.
        host.waitForActivity(LoginDialogActivity.class, 5000).finish();
        host.waitForActivity(MainActivity.class, 5000);
        main.findViewById(R.id.img_more).performClick();
        ShadowDialog.getLatestDialog().getWindow().getDecorView().findViewById(R.id.more_favorite).performClick();
        host.waitForActivity(LoginDialogActivity.class, 5000).finish();
        VideoDetailActivity detail = Watch.detail(host, "5");
        View screen = detail.getWindow().getDecorView();
        // Waits until the comment field exists and is shown before tapping it.
        assertTrue(Watch.pass(host, 3000, () -> screen.findViewById(R.id.ed_comment) != null && screen.findViewById(R.id.ed_comment).isShown()));
        screen.findViewById(R.id.ed_comment).performClick();
        host.waitForActivity(LoginDialogActivity.class, 5000).finish();
        host.waitForActivity(VideoDetailActivity.class, 5000);
        assertEquals(praised, praises(id));
        assertEquals(String.valueOf(praised), ((TextView) page.findViewById(R.id.tv_praise)).getText().toString());

        ImUsers.signInHere(host, "lina@example.com", "password3");
        long count = count("5");
        screen.findViewById(R.id.ed_comment).performClick();
        // Only spaces: the bar stays open and the server's count does not change.
        send("   ");
        host.run(500);
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        assertEquals(count, count("5"));
        send("Gone soon");
        until(() -> count("5") == count + 1);

        // Deleted meanwhile on another phone: deleting it here fails and says so.
        screen.findViewById(R.id.rl_footer).findViewById(R.id.tv_comment).performClick();
        shown(screen, "Gone soon");
        // Deleted on the server directly, so the screen still shows the comment.
        Watch.api("DELETE", "videos/5/comments/" + with(comments("5"), "content", "Gone soon").get("id").getAsString(), null);
        Watch.item(screen, "Gone soon").findViewById(R.id.tv_del).performClick();
        confirm();
        until(() -> detail.getString(R.string.del_fail).equals(ShadowToast.getTextOfLatestToast()));
        // Worked example: the post made it count + 1 and the server-side delete made it count
        // again; the failed delete on screen changes nothing.
        assertEquals(count, count("5"));
    }

    /** Types into the comment bar that is showing and presses send. */
    private void send(String text) {
        // Fails the test unless the latest dialog is a showing CommentInputDialog; its first
        // EditText takes the text and its first ImageButton is used as send.
        Dialog bar = ShadowDialog.getLatestDialog();
        assertTrue(bar instanceof CommentInputDialog && bar.isShowing());
        find(bar.getWindow().getDecorView(), EditText.class).setText(text);
        find(bar.getWindow().getDecorView(), ImageButton.class).performClick();
        host.run(100);
    }

    /**
     * Types into the comment bar and presses the keyboard's action key: the keyboard performs the
     * field's action, or sends an enter key where the field asks for none.
     */
    private void sendWithKeyboard(String text) {
        // onCreateInputConnection fills info with the field's IME options, which decide below
        // which key the keyboard would send.
        EditText input = find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), EditText.class);
        input.setText(text);
        EditorInfo info = new EditorInfo();
        InputConnection connection = input.onCreateInputConnection(info);
        if ((info.imeOptions & EditorInfo.IME_FLAG_NO_ENTER_ACTION) != 0) {
            connection.sendKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
            connection.sendKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_ENTER));
        } else {
            // IME_MASK_ACTION keeps only the action bits, such as IME_ACTION_SEND, and drops flags
            // like IME_FLAG_NO_ENTER_ACTION.
            connection.performEditorAction(info.imeOptions & EditorInfo.IME_MASK_ACTION);
        }
        host.run(100);
    }

    /**
     * Requires the latest dialog to be an AlertDialog; presses its positive button.
     */
    private void confirm() {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }

    /**
     * Depth first in child order; the loop stops at the first match, and a non-ViewGroup that does
     * not match gives null.
     */
    private static <T extends View> T find(View root, Class<T> type) {
        if (type.isInstance(root)) {
            return type.cast(root);
        }
        T found = null;
        for (int i = 0; found == null && root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
            found = find(((ViewGroup) root).getChildAt(i), type);
        }
        return found;
    }

    /** How many comment rows the feed's sheet lists. */
    private static int listed(View sheet) {
        return ((CommentListAdapter) ((RecyclerView) sheet.findViewById(R.id.rv_comment_detail)).getAdapter()).getDataCount();
    }

    /** How many comments the detail screen holds (its VideoDetailView's list adapter). */
    private static int comments(View screen) {
        VideoDetailView view = find(screen, VideoDetailView.class);
        // Gives -1 while no VideoDetailView is under the screen, so checks like == 10 keep waiting
        // until one is.
        return view == null ? -1 : ((VideoDetailAdapter) Watch.field(view, VideoDetailView.class, "videoAdapter")).getComments().size();
    }

    private static long count(String id) {
        return Watch.video(id).get("comment_count").getAsLong();
    }

    /** A pull up at the list's end (the listener it triggers). */
    private static void loadMore(SmartRefreshLayout layout) {
        ((b_2) Watch.field(layout, SmartRefreshLayout.class, "loadMoreListener")).a(layout);
    }

    private static JsonArray comments(String id) {
        // Asks for up to 50 comments; the totals compared in these tests stay within that.
        return Watch.api("GET", "videos/" + id + "/comments?count=50", null).getAsJsonObject().getAsJsonArray("data");
    }

    /** The element of the array whose field has this value. */
    private static JsonObject with(JsonArray array, String field, String value) {
        for (JsonElement e : array) {
            if (e.getAsJsonObject().get(field).getAsString().equals(value)) {
                return e.getAsJsonObject();
            }
        }
        throw new AssertionError("no " + field + " " + value);
    }

    private static JsonArray replies(String video, int comment) {
        return Watch.api("GET", "videos/" + video + "/comments/" + comment + "/replies?count=50", null)
                .getAsJsonObject().getAsJsonArray("data");
    }

    @Test
    public void signedInUserLikesAndUnlikesTheFeedsVideoByButtonAndDoubleTap() {
        ShortVideoDetailView page = signedInFeedPage();
        String id = page.getVideo().id;
        // 1 when the user has already liked the video, 0 otherwise.
        int liked = Watch.flag(id, "is_praise");
        long count = praises(id);
        TextView shown = page.findViewById(R.id.tv_praise);
        assertEquals(String.valueOf(count), shown.getText().toString());

        // Worked example: liked 1 and count 7 expect 6 after the first tap and 7 after the second;
        // liked 0 and count 7 expect 8 then 7. Both paths end where they started.
        for (long want : new long[]{liked == 1 ? count - 1 : count + 1, count}) {
            page.findViewById(R.id.view_praise).performClick();
            until(() -> praises(id) == want);
            assertEquals(String.valueOf(want), shown.getText().toString());
        }

        // A double tap likes, and never takes a like back.
        Watch.tap(page.findViewById(R.id.v_praise), 2);
        until(() -> Watch.flag(id, "is_praise") == 1);
        Watch.tap(page.findViewById(R.id.v_praise), 2);
        // Waits one second with no condition, giving an unwanted unlike time to reach the server
        // before the count is read.
        Watch.pass(host, 1000);
        // count + 1 - liked is one like above the unliked count either way: it stays at count when
        // already liked, and becomes count + 1 when not.
        assertEquals(count + 1 - liked, praises(id));
        assertEquals(String.valueOf(count + 1 - liked), shown.getText().toString());
        // Takes back the like made by the double tap when the video started unliked, so the test
        // leaves the starting state.
        if (liked == 0) {
            page.findViewById(R.id.view_praise).performClick();
            until(() -> Watch.flag(id, "is_praise") == 0);
        }
    }

    // A phone of 800 dp: on 470 dp, the Me tab's header leaves its lists no height.
    @Test
    @Config(qualifiers = "h800dp")
    public void favouriteFromTheFeedsMoreDialogAndTheDetailScreenThenClearAll() {
        String id = signedInFeedPage().getVideo().id;
        // Worked example: kept 0 expects 1 after the first tap and 0 after the second; kept 1
        // expects 0 then 1.
        int kept = Watch.flag(id, "is_favorite");
        MainActivity main = (MainActivity) host.activity();
        main.findViewById(R.id.img_more).performClick();
        View dialog = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        TextView label = dialog.findViewById(R.id.tvFavorite);
        for (int want : new int[]{1 - kept, kept}) {
            dialog.findViewById(R.id.more_favorite).performClick();
            until(() -> Watch.flag(id, "is_favorite") == want);
            // The label follows the state: collected when favourited, play_favorite when not.
            String text = main.getString(want == 1 ? R.string.collected : R.string.play_favorite);
            until(() -> text.contentEquals(label.getText()));
        }
        ShadowDialog.getLatestDialog().dismiss();

        // Starts from not favourited, so the first tap below must favourite.
        Watch.api("DELETE", "videos/3/favorites", null);
        VideoDetailActivity detail = Watch.detail(host, "3");
        View decor = detail.getWindow().getDecorView();
        shown(decor, detail.getString(R.string.collect));
        TextView favour = decor.findViewById(R.id.tv_favor);
        // Each tap waits for the answer's toast: a tap while one is pending is dropped.
        int[] toasts = {R.string.collect_suc, R.string.cancel_collect_success};
        int[] labels = {R.string.collected, R.string.collect};
        // i = 0 expects favourite 1 with the collect_suc toast and the collected label; i = 1
        // expects 0 with cancel_collect_success and collect.
        for (int i = 0; i < 2; i++) {
            String toast = detail.getString(toasts[i]);
            int want = 1 - i;
            favour.performClick();
            until(() -> Watch.flag("3", "is_favorite") == want && toast.equals(ShadowToast.getTextOfLatestToast()));
            assertEquals(detail.getString(labels[i]), favour.getText().toString());
        }

        // Clear all of two favourites: the Me tab's likes list ends with its clear-all row, which the
        // user taps and confirms.
        favour.performClick();
        until(() -> Watch.flag("3", "is_favorite") == 1);
        // The feed video is favourited through the server too, so the clear-all has the feed video
        // and video 3 to remove.
        Watch.api("PUT", "videos/" + id + "/favorites", null);
        detail.finish();
        host.waitForActivity(MainActivity.class, 5000);
        main.findViewById(com.cynefen.news.R.id.llMine).performClick();
        host.run(500);
        // The Me screen sits in the content container; tab 1 is selected, and only the visible
        // CollectFragment among its children is used.
        Fragment me = main.getSupportFragmentManager().findFragmentById(com.cynefen.news.R.id.content);
        ((TabLayout) me.getView().findViewById(com.veldatia.fala.R.id.toolbar_tab)).getTabAt(1).select();
        host.run(500);
        for (Fragment f : me.getChildFragmentManager().getFragments()) {
            if (f instanceof CollectFragment && f.isVisible()) {
                RecyclerView likes = f.getView().findViewById(R.id.rvVideoList);
                // Scrolls to the last position so the clear-all row is bound before it is looked
                // up by id.
                likes.scrollToPosition(likes.getAdapter().getItemCount() - 1);
                host.run(200);
                likes.findViewById(R.id.llClearAll).performClick();
            }
        }
        confirm();
        // Clear-all must remove both favourites on the server.
        until(() -> Watch.flag("3", "is_favorite") == 0 && Watch.flag(id, "is_favorite") == 0);
    }

    /** Signs in on the home screen, then refreshes the feed (a tap on Home) to see it as that user. */
    private ShortVideoDetailView signedInFeedPage() {
        host.launch();
        MainActivity main = host.waitForActivity(MainActivity.class, 10000);
        RecyclerView feed = main.findViewById(R.id.recy_video);
        // The trace id of the page seen before signing in; a different one later shows the feed
        // was reloaded.
        String trace = Watch.playingPage(host, feed).getVideo().traceId;
        ImUsers.signInHere(host, "amal@example.com", "password1");
        main.findViewById(com.cynefen.news.R.id.llShortVideo).performClick();
        // The feed counts as reloaded once its single page shows a video with a new trace id.
        assertTrue(Watch.pass(host, 5000, () -> feed.getChildCount() == 1
                && !trace.equals(((ShortVideoDetailView) feed.getChildAt(0)).getVideo().traceId)));
        return Watch.playingPage(host, feed);
    }

    private static long praises(String id) {
        return Watch.video(id).get("praise_count").getAsLong();
    }

    private void until(BooleanSupplier condition) {
        // Fails the test when the condition does not hold within five seconds.
        assertTrue(host.waitFor(condition, 5000));
    }

    /** Lets the app run until the text is on the screen under root. */
    private void shown(View root, String text) {
        // The text itself is the failure message, so a failed wait names what never appeared.
        assertTrue(text, Watch.pass(host, 3000, () -> Watch.text(root, text) != null));
    }
}
