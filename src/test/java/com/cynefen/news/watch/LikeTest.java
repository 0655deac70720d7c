package com.cynefen.news.watch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.content.DialogInterface;
import android.content.Intent;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.cynefen.news.Host;
import com.cynefen.news.ui.MainActivity;
import com.cynefen.shortvideo.R;
import com.cynefen.shortvideo.pbf.shortvideo.view.ShortVideoDetailView;
import com.cynefen.shortvideo.ui.VideoDetailActivity;
import com.cynefen.shortvideo.ui.fragment.CollectFragment;
import com.google.gson.JsonObject;
import com.veldatia.fala.dialog.LoginDialogActivity;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** J9 like/unlike and J10 favourite/unfavourite, on screen and on the server. */
@RunWith(RobolectricTestRunner.class)
public class LikeTest {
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
    public void signedInUserLikesAndUnlikesTheFeedsVideoByButtonAndDoubleTap() {
        ShortVideoDetailView page = signedInFeedPage();
        String id = page.getVideo().id;
        boolean liked = relation(id).get("is_praise").getAsInt() == 1;
        long count = video(id).get("praise_count").getAsLong();
        TextView shown = page.findViewById(R.id.tv_praise);
        assertEquals(String.valueOf(count), shown.getText().toString());

        page.findViewById(R.id.view_praise).performClick();
        long toggled = liked ? count - 1 : count + 1;
        assertTrue(host.waitFor(() -> video(id).get("praise_count").getAsLong() == toggled, 5000));
        assertEquals(liked ? 0 : 1, relation(id).get("is_praise").getAsInt());
        assertEquals(String.valueOf(toggled), shown.getText().toString());

        page.findViewById(R.id.view_praise).performClick();
        assertTrue(host.waitFor(() -> video(id).get("praise_count").getAsLong() == count, 5000));
        assertEquals(String.valueOf(count), shown.getText().toString());

        // A double tap only ever likes.
        if (liked) {
            page.findViewById(R.id.view_praise).performClick();
            assertTrue(host.waitFor(() -> relation(id).get("is_praise").getAsInt() == 0, 5000));
        }
        long before = video(id).get("praise_count").getAsLong();
        doubleTap(page.findViewById(R.id.v_praise));
        assertTrue(host.waitFor(() -> relation(id).get("is_praise").getAsInt() == 1, 5000));
        doubleTap(page.findViewById(R.id.v_praise));
        Watch.pass(host, 1000);
        assertEquals(before + 1, video(id).get("praise_count").getAsLong());
        assertEquals(String.valueOf(before + 1), shown.getText().toString());
        if (!liked) {
            page.findViewById(R.id.view_praise).performClick();
            assertTrue(host.waitFor(() -> relation(id).get("is_praise").getAsInt() == 0, 5000));
        }
    }

    @Test
    public void favouriteFromTheFeedsMoreDialogAndTheDetailScreen() {
        ShortVideoDetailView page = signedInFeedPage();
        String id = page.getVideo().id;
        assertEquals(0, relation(id).get("is_favorite").getAsInt());
        MainActivity main = (MainActivity) host.activity();
        main.findViewById(R.id.img_more).performClick();
        View dialog = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        dialog.findViewById(R.id.more_favorite).performClick();
        assertTrue(host.waitFor(() -> relation(id).get("is_favorite").getAsInt() == 1, 5000));
        assertTrue(host.waitFor(() -> main.getString(R.string.collected).contentEquals(((TextView) dialog.findViewById(R.id.tvFavorite)).getText()), 5000));
        dialog.findViewById(R.id.more_favorite).performClick();
        assertTrue(host.waitFor(() -> relation(id).get("is_favorite").getAsInt() == 0, 5000));
        assertEquals(main.getString(R.string.play_favorite), ((TextView) dialog.findViewById(R.id.tvFavorite)).getText().toString());
        ShadowDialog.getLatestDialog().dismiss();

        VideoDetailActivity detail = (VideoDetailActivity) host.start(new Intent(RuntimeEnvironment.getApplication(),
                VideoDetailActivity.class).putExtra("param_video_id", "3"));
        View decor = detail.getWindow().getDecorView();
        assertTrue(Watch.pass(host, 3000, () -> decor.findViewById(R.id.tv_favor) != null && decor.findViewById(R.id.tv_favor).isShown()));
        TextView favour = decor.findViewById(R.id.tv_favor);
        favour.performClick();
        assertTrue(host.waitFor(() -> relation("3").get("is_favorite").getAsInt() == 1, 5000));
        // Tapped again only once the screen has the answer (a tap while one is pending is dropped).
        assertTrue(host.waitFor(() -> detail.getString(R.string.collect_suc).equals(ShadowToast.getTextOfLatestToast()), 5000));
        assertEquals(detail.getString(R.string.collected), favour.getText().toString());
        favour.performClick();
        assertTrue(host.waitFor(() -> relation("3").get("is_favorite").getAsInt() == 0, 5000));
        assertTrue(host.waitFor(() -> detail.getString(R.string.cancel_collect_success).equals(ShadowToast.getTextOfLatestToast()), 5000));
        assertEquals(detail.getString(R.string.collect), favour.getText().toString());

        // Clear all: with two favourites kept, the Me tab's likes list is asked to clear them (the
        // listener of its clear-all row, which no view of this snapshot calls) and the user confirms.
        favour.performClick();
        assertTrue(host.waitFor(() -> relation("3").get("is_favorite").getAsInt() == 1, 5000));
        Watch.api("PUT", "videos/" + id + "/favorites", null);
        detail.finish();
        host.waitForActivity(MainActivity.class, 5000);
        main.findViewById(com.cynefen.news.R.id.llMine).performClick();
        host.run(500);
        Fragment me = main.getSupportFragmentManager().findFragmentById(com.cynefen.news.R.id.content);
        TabLayout tabs = me.getView().findViewById(com.veldatia.fala.R.id.toolbar_tab);
        tabs.getTabAt(1).select();
        host.run(500);
        CollectFragment likes = null;
        for (Fragment f : me.getChildFragmentManager().getFragments()) {
            if (f instanceof CollectFragment && f.isVisible()) {
                likes = (CollectFragment) f;
            }
        }
        likes.onLoadMore();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertTrue(host.waitFor(() -> relation("3").get("is_favorite").getAsInt() == 0
                && relation(id).get("is_favorite").getAsInt() == 0, 5000));
    }

    @Test
    public void aTouristIsSentToSignInAndNothingChanges() {
        host.launch();
        MainActivity main = host.waitForActivity(MainActivity.class, 10000);
        RecyclerView feed = main.findViewById(R.id.recy_video);
        assertTrue(Watch.pass(host, 5000, () -> feed.getChildCount() == 1
                && feed.getChildAt(0).findViewById(R.id.exoPlayer).getVisibility() == View.VISIBLE));
        ShortVideoDetailView page = (ShortVideoDetailView) feed.getChildAt(0);
        String id = page.getVideo().id;
        long count = video(id).get("praise_count").getAsLong();

        doubleTap(page.findViewById(R.id.v_praise));
        page.findViewById(R.id.view_praise).performClick();
        host.waitForActivity(LoginDialogActivity.class, 5000);
        host.activity().finish();
        host.waitForActivity(MainActivity.class, 5000);
        main.findViewById(R.id.img_more).performClick();
        ShadowDialog.getLatestDialog().getWindow().getDecorView().findViewById(R.id.more_favorite).performClick();
        host.waitForActivity(LoginDialogActivity.class, 5000);
        Watch.pass(host, 1000);
        assertEquals(count, video(id).get("praise_count").getAsLong());
        assertEquals(String.valueOf(count), ((TextView) page.findViewById(R.id.tv_praise)).getText().toString());
    }

    /** Signs in on the home screen, then refreshes the feed (a tap on Home) to see it as that user. */
    private ShortVideoDetailView signedInFeedPage() {
        host.launch();
        MainActivity main = host.waitForActivity(MainActivity.class, 10000);
        RecyclerView feed = main.findViewById(R.id.recy_video);
        assertTrue(host.waitFor(() -> feed.getAdapter().getItemCount() > 0, 10000));
        Watch.signIn(host, "amal@example.com", "password1");
        View old = feed.getChildAt(0);
        String trace = ((ShortVideoDetailView) old).getVideo().traceId;
        main.findViewById(com.cynefen.news.R.id.llShortVideo).performClick();
        assertTrue(Watch.pass(host, 5000, () -> feed.getChildCount() == 1
                && !trace.equals(((ShortVideoDetailView) feed.getChildAt(0)).getVideo().traceId)
                && feed.getChildAt(0).findViewById(R.id.exoPlayer).getVisibility() == View.VISIBLE));
        ShortVideoDetailView page = (ShortVideoDetailView) feed.getChildAt(0);
        assertNotEquals(null, page.getVideo());
        return page;
    }

    /** Two taps 100 ms apart, as GestureDetector takes a double tap. */
    private static void doubleTap(View view) {
        long t = android.os.SystemClock.uptimeMillis();
        float x = view.getWidth() / 2f, y = view.getHeight() / 2f;
        for (long at : new long[]{t, t + 100}) {
            view.dispatchTouchEvent(MotionEvent.obtain(t, at, MotionEvent.ACTION_DOWN, x, y, 0));
            view.dispatchTouchEvent(MotionEvent.obtain(t, at + 30, MotionEvent.ACTION_UP, x, y, 0));
        }
    }

    private static JsonObject video(String id) {
        return Watch.api("GET", "videos/" + id, null).getAsJsonObject();
    }

    private static JsonObject relation(String id) {
        return video(id).getAsJsonObject("relationship");
    }
}
