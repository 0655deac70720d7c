package com.cynefen.news.watch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import com.cynefen.news.Host;
import com.cynefen.news.ui.MainActivity;
import com.cynefen.shortvideo.R;
import com.cynefen.shortvideo.pbf.shortvideo.view.ShortVideoDetailView;
import com.cynefen.shortvideo.ui.VideoDetailActivity;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.d.b_2;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;

import widget.CommentInputDialog;

/** J11 comments and replies: list with paging, post, reply, like, delete one's own; counts follow. */
@RunWith(RobolectricTestRunner.class)
public class CommentTest {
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
        Watch.signIn(host, "lina@example.com", "password3");
        RecyclerView feed = main.findViewById(R.id.recy_video);
        assertTrue(Watch.pass(host, 5000, () -> feed.getChildCount() == 1
                && feed.getChildAt(0).findViewById(R.id.exoPlayer).getVisibility() == View.VISIBLE));
        ShortVideoDetailView page = (ShortVideoDetailView) feed.getChildAt(0);
        String id = page.getVideo().id;
        long count = video(id).get("comment_count").getAsLong();
        TextView shownCount = page.findViewById(R.id.tv_comment);
        assertEquals(String.valueOf(count), shownCount.getText().toString());

        shownCount.performClick();
        View sheet = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        int top = comments(id).size();
        assertTrue("listed", host.waitFor(() -> listed(sheet) == Math.max(1, Math.min(10, top)), 5000));

        Watch.text(sheet, "Add a comment").performClick();
        send("Lovely, from the feed");
        assertTrue(host.waitFor(() -> video(id).get("comment_count").getAsLong() == count + 1, 5000));
        assertTrue(host.waitFor(() -> String.valueOf(count + 1).contentEquals(shownCount.getText())
                && Watch.text(sheet, "Lovely, from the feed") != null, 5000));

        View mine = item(sheet, "Lovely, from the feed");
        assertEquals(View.VISIBLE, mine.findViewById(R.id.tv_del).getVisibility());
        mine.findViewById(R.id.tv_del).performClick();
        assertTrue(host.waitFor(() -> video(id).get("comment_count").getAsLong() == count, 5000));
        assertTrue(host.waitFor(() -> String.valueOf(count).contentEquals(shownCount.getText())
                && Watch.text(sheet, "Lovely, from the feed") == null, 5000));
    }

    @Test
    @Config(qualifiers = "h1600dp")
    public void detailScreenPagesRepliesLikesAndDeletes() {
        // Twelve comments by Omar (on his phone) on Yusuf's "Street magic" (video 8) make two pages.
        host.launch();
        host.waitForActivity(MainActivity.class, 10000);
        Watch.signIn(host, "lina@example.com", "password3");
        String omar = Watch.tokenOf("omar@example.com", "password2");
        int before = comments("8").size();
        for (int i = 1; i <= 12 - Math.min(before, 12); i++) {
            Watch.api("POST", "videos/8/comments", "{\"content\":\"Trick " + i + "\"}", omar);
        }
        VideoDetailActivity detail = (VideoDetailActivity) host.start(new Intent(RuntimeEnvironment.getApplication(),
                VideoDetailActivity.class).putExtra("param_video_id", "8"));
        View screen = detail.getWindow().getDecorView();
        assertTrue(Watch.pass(host, 3000, () -> screen.findViewById(R.id.rv_list) != null && comments(screen) == 10));
        SmartRefreshLayout more = screen.findViewById(R.id.sr_content);
        loadMore(more);
        int all = comments("8").size();
        assertTrue("second page", host.waitFor(() -> comments(screen) == all, 5000));
        loadMore(more);
        host.run(500);
        assertEquals(all, comments(screen));

        // A new comment from the comment bar goes to the top, and the count follows.
        long count = video("8").get("comment_count").getAsLong();
        screen.findViewById(R.id.ed_comment).performClick();
        send("How is it done?");
        assertTrue(host.waitFor(() -> video("8").get("comment_count").getAsLong() == count + 1, 5000));
        TextView dot = screen.findViewById(R.id.tv_dot);
        assertTrue(host.waitFor(() -> String.valueOf(count + 1).contentEquals(dot.getText()), 5000));
        screen.findViewById(R.id.rl_footer).findViewById(R.id.tv_comment).performClick();
        assertTrue(Watch.pass(host, 2000, () -> Watch.text(screen, "How is it done?") != null));

        // Tapping Omar's comment opens its replies; Lina replies to it, then to her own reply.
        JsonObject trick = comments("8").get(1).getAsJsonObject();
        String trickText = trick.get("content").getAsString();
        int trickId = trick.get("id").getAsInt();
        assertTrue(trickText + host.texts(), Watch.pass(host, 2000, () -> Watch.text(screen, trickText) != null));
        item(screen, trickText).performClick();
        View drawer = screen.findViewById(R.id.rv_comment_detail);
        assertTrue(Watch.pass(host, 3000, () -> Watch.text(drawer, trickText) != null));
        Watch.text(screen, detail.getString(R.string.replyWithColon, "Omar")).performClick();
        send("Magic!");
        assertTrue(host.waitFor(() -> replies("8", trickId).toString().contains("Magic!"), 5000));
        assertTrue(Watch.pass(host, 3000, () -> Watch.text(drawer, "Magic!") != null));
        item(drawer, "Magic!").performClick();
        send("Really");
        assertTrue(host.waitFor(() -> replies("8", trickId).toString().contains("Really"), 5000));
        JsonObject really = reply("8", trickId, "Really");
        assertEquals("Magic!", really.getAsJsonObject("reply").get("content").getAsString());

        // The drawer lists both replies, the second shown as an answer to Lina.
        RecyclerView replyList = (RecyclerView) drawer;
        String reallyShown = detail.getString(R.string.reply_somebody, "Lina", "Really");
        replyList.scrollToPosition(replyList.getAdapter().getItemCount() - 1);
        assertTrue(Watch.pass(host, 2000, () -> Watch.text(drawer, reallyShown) != null));

        // Likes on the comment and on a reply reach the server.
        replyList.scrollToPosition(0);
        assertTrue(Watch.pass(host, 2000, () -> Watch.text(drawer, trickText) != null));
        item(drawer, trickText).findViewById(R.id.tv_up).performClick();
        assertTrue(host.waitFor(() -> comment("8", trickId).getAsJsonObject("relationship").get("is_comment_praise").getAsInt() == 1, 5000));
        item(drawer, "Magic!").findViewById(R.id.tv_up).performClick();
        assertTrue(host.waitFor(() -> reply("8", trickId, "Magic!").get("praise_count").getAsInt() == 1, 5000));

        // Deleting one's own reply, after confirming; Omar's comment offers no delete to Lina.
        assertFalse(item(drawer, trickText).findViewById(R.id.tv_del).isShown());
        replyList.scrollToPosition(replyList.getAdapter().getItemCount() - 1);
        assertTrue(Watch.pass(host, 2000, () -> Watch.text(drawer, reallyShown) != null));
        item(drawer, reallyShown).findViewById(R.id.tv_del).performClick();
        confirm();
        assertTrue(host.waitFor(() -> !replies("8", trickId).toString().contains("Really"), 5000));
        assertTrue(Watch.pass(host, 2000, () -> Watch.text(drawer, reallyShown) == null));

        // Deleting one's own comment; the count on screen and on the server follow.
        screen.findViewById(R.id.img_close).performClick();
        long withMine = video("8").get("comment_count").getAsLong();
        long shown = Long.parseLong(dot.getText().toString());
        assertTrue(Watch.pass(host, 2000, () -> Watch.text(screen.findViewById(R.id.rv_list), "How is it done?") != null));
        item(screen.findViewById(R.id.rv_list), "How is it done?").findViewById(R.id.tv_del).performClick();
        confirm();
        assertTrue(host.waitFor(() -> video("8").get("comment_count").getAsLong() == withMine - 1, 5000));
        assertTrue(host.waitFor(() -> String.valueOf(shown - 1).contentEquals(dot.getText()), 5000));
    }

    @Test
    public void aTouristCannotCommentBlankTextIsNotSentAndAGoneCommentFailsToDelete() {
        host.launch();
        MainActivity main = host.waitForActivity(MainActivity.class, 10000);
        VideoDetailActivity detail = (VideoDetailActivity) host.start(new Intent(RuntimeEnvironment.getApplication(),
                VideoDetailActivity.class).putExtra("param_video_id", "5"));
        View screen = detail.getWindow().getDecorView();
        assertTrue(Watch.pass(host, 3000, () -> screen.findViewById(R.id.ed_comment) != null && screen.findViewById(R.id.ed_comment).isShown()));
        screen.findViewById(R.id.ed_comment).performClick();
        host.waitForActivity(com.veldatia.fala.dialog.LoginDialogActivity.class, 5000);
        host.activity().finish();
        host.waitForActivity(VideoDetailActivity.class, 5000);

        Watch.signIn(host, "lina@example.com", "password3");
        long count = video("5").get("comment_count").getAsLong();
        screen.findViewById(R.id.ed_comment).performClick();
        send("   ");
        host.run(500);
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        assertEquals(count, video("5").get("comment_count").getAsLong());
        send("Gone soon");
        assertTrue(host.waitFor(() -> video("5").get("comment_count").getAsLong() == count + 1, 5000));

        // Deleted meanwhile on another phone: deleting it here fails and says so.
        screen.findViewById(R.id.rl_footer).findViewById(R.id.tv_comment).performClick();
        assertTrue(Watch.pass(host, 3000, () -> Watch.text(screen, "Gone soon") != null));
        String mine = null;
        for (JsonElement c : comments("5")) {
            if (c.getAsJsonObject().get("content").getAsString().equals("Gone soon")) {
                mine = c.getAsJsonObject().get("id").getAsString();
            }
        }
        Watch.api("DELETE", "videos/5/comments/" + mine, null);
        item(screen, "Gone soon").findViewById(R.id.tv_del).performClick();
        confirm();
        assertTrue(host.waitFor(() -> detail.getString(R.string.del_fail).equals(
                org.robolectric.shadows.ShadowToast.getTextOfLatestToast()), 5000));
        assertEquals(count, video("5").get("comment_count").getAsLong());
    }

    /** Types into the comment bar that is showing and presses send. */
    private void send(String text) {
        Dialog bar = ShadowDialog.getLatestDialog();
        assertTrue(bar instanceof CommentInputDialog && bar.isShowing());
        EditText input = find(bar.getWindow().getDecorView(), EditText.class);
        input.setText(text);
        find(bar.getWindow().getDecorView(), ImageButton.class).performClick();
        host.run(100);
    }

    private void confirm() {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }

    private static <T extends View> T find(View root, Class<T> type) {
        if (type.isInstance(root)) {
            return type.cast(root);
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                T found = find(((ViewGroup) root).getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** The list row (the child of its RecyclerView) that shows this text. */
    private static View item(View root, String text) {
        View view = Watch.text(root, text);
        assertNotNull(text, view);
        ViewParent parent = view.getParent();
        while (!(parent instanceof RecyclerView)) {
            view = (View) parent;
            parent = view.getParent();
        }
        return view;
    }

    /** How many comment rows the feed's sheet lists. */
    private static int listed(View sheet) {
        return ((RecyclerView) sheet.findViewById(R.id.rv_comment_detail)).getAdapter().getItemCount();
    }

    /** How many comments the detail screen holds. */
    private static int comments(View screen) {
        RecyclerView list = screen.findViewById(R.id.rv_list);
        return list == null ? -1 : ((com.cynefen.shortvideo.ui.adapter.VideoDetailAdapter) adapterOf(list)).getComments().size();
    }

    /** The list's own adapter, inside the load-more wrapper the screen puts round it. */
    private static RecyclerView.Adapter<?> adapterOf(RecyclerView list) {
        RecyclerView.Adapter<?> adapter = list.getAdapter();
        if (!(adapter instanceof app.recycler.LoadMoreAdapter)) {
            return adapter;
        }
        try {
            Field f = app.recycler.LoadMoreAdapter.class.getDeclaredField("innerAdapter");
            f.setAccessible(true);
            return (RecyclerView.Adapter<?>) f.get(adapter);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    private static void loadMore(SmartRefreshLayout layout) {
        try {
            Field f = SmartRefreshLayout.class.getDeclaredField("loadMoreListener");
            f.setAccessible(true);
            ((b_2) f.get(layout)).a(layout);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    private static JsonObject video(String id) {
        return Watch.api("GET", "videos/" + id, null).getAsJsonObject();
    }

    private static JsonArray comments(String id) {
        return Watch.api("GET", "videos/" + id + "/comments?count=50", null).getAsJsonObject().getAsJsonArray("data");
    }

    private static JsonObject comment(String video, int id) {
        for (JsonElement c : comments(video)) {
            if (c.getAsJsonObject().get("id").getAsInt() == id) {
                return c.getAsJsonObject();
            }
        }
        throw new AssertionError("no comment " + id);
    }

    private static JsonArray replies(String video, int comment) {
        return Watch.api("GET", "videos/" + video + "/comments/" + comment + "/replies?count=50", null)
                .getAsJsonObject().getAsJsonArray("data");
    }

    private static JsonObject reply(String video, int comment, String content) {
        for (JsonElement r : replies(video, comment)) {
            if (r.getAsJsonObject().get("content").getAsString().equals(content)) {
                return r.getAsJsonObject();
            }
        }
        throw new AssertionError("no reply " + content);
    }
}
