package com.cynefen.news.watch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.net.Uri;
import android.util.Base64;
import android.webkit.WebView;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.cynefen.news.Host;
import com.cynefen.news.ui.MainActivity;
import com.cynefen.shortvideo.R;
import com.cynefen.shortvideo.api.VideoRepository;
import com.cynefen.shortvideo.feed.shortvideo.ShortVideoDetailActivity;
import com.cynefen.shortvideo.pbf.shortvideo.view.ShortVideoDetailView;
import com.cynefen.shortvideo.player.PlayerManager;
import com.cynefen.shortvideo.ui.VideoDetailActivity;
import com.google.gson.JsonObject;

import model.Video;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** J8 watching: the home feed's pages, the detail screen's player, its next video and full screen. */
@RunWith(RobolectricTestRunner.class)
public class PlayTest {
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
    public void feedPagePlaysPausesAndReportsTheWatchWhenSwipedOn() {
        host.launch();
        MainActivity main = host.waitForActivity(MainActivity.class, 10000);
        RecyclerView feed = main.findViewById(R.id.recy_video);
        assertTrue(host.waitFor(() -> feed.getChildCount() > 0, 10000));
        View page = feed.getChildAt(0);
        assertTrue("playing", Watch.pass(host, 3000, () -> page.findViewById(R.id.exoPlayer).getVisibility() == View.VISIBLE));
        Watch.pass(host, 4000);

        tap(page.findViewById(R.id.v_praise));
        assertTrue("paused", Watch.pass(host, 1000, () -> page.findViewById(R.id.img_play).getVisibility() == View.VISIBLE));
        tap(page.findViewById(R.id.v_praise));
        assertTrue("playing again", Watch.pass(host, 1000, () -> page.findViewById(R.id.img_play).getVisibility() == View.GONE));

        // Swiping to the next video tells the server how much of the first was watched.
        feed.smoothScrollToPosition(1);
        assertTrue("next page plays", Watch.pass(host, 5000, () -> feed.getChildCount() == 1 && feed.getChildAt(0) != page
                && feed.getChildAt(0).findViewById(R.id.exoPlayer).getVisibility() == View.VISIBLE));
        String watched = ((ShortVideoDetailView) page).getVideo().id;
        assertTrue("watch noticed", host.waitFor(() -> watched.equals(Watch.api("GET", "user/me/history", null)
                .getAsJsonObject().getAsJsonArray("data").get(0).getAsJsonObject().get("id").getAsString()), 5000));
    }

    @Test
    public void detailScreenCountsThePlaySeeksGoesFullScreenAndPlaysTheNextVideo() {
        host.launch();
        host.waitForActivity(MainActivity.class, 10000);
        long plays = video("2").get("play_count").getAsLong();
        VideoDetailActivity detail = (VideoDetailActivity) host.start(new Intent(RuntimeEnvironment.getApplication(),
                VideoDetailActivity.class).putExtra("param_video_id", "2"));
        assertTrue("play counted", Watch.pass(host, 3000, () -> video("2").get("play_count").getAsLong() == plays + 1));
        assertTrue(host.texts().toString(), Watch.pass(host, 3000, () -> host.texts().contains("Free kick practice")));

        // Seek: a tap shows the controls, and the time bar is dragged to its middle.
        View player = detail.findViewById(R.id.exoPlayer);
        player.performClick();
        View bar = detail.findViewById(R.id.exo_progress);
        assertEquals(View.VISIBLE, bar.getVisibility());
        bar.layout(0, 0, 200, 24);
        long down = SystemClock.uptimeMillis();
        bar.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, 10, 10, 0));
        bar.dispatchTouchEvent(MotionEvent.obtain(down, down + 50, MotionEvent.ACTION_UP, 100, 10, 0));
        long position = PlayerManager.getInstance().getPosition();
        assertTrue("seeked to " + position, position >= 7 && position <= 8);

        // Full screen: the button asks for landscape; turned, the player fills the screen; back leaves it.
        detail.findViewById(R.id.exo_full).performClick();
        host.run(200);
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, detail.getRequestedOrientation());
        turn(detail, Configuration.ORIENTATION_LANDSCAPE);
        ViewGroup full = detail.findViewById(R.id.main_videoContent);
        assertTrue(detail.findViewById(R.id.main_playerContent).isShown());
        assertEquals(1, full.getChildCount());
        detail.onBackPressed();
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, detail.getRequestedOrientation());
        turn(detail, Configuration.ORIENTATION_PORTRAIT);
        assertFalse(detail.findViewById(R.id.main_playerContent).isShown());
        assertEquals(0, full.getChildCount());

        // At its end the first recommended video is offered, and plays by itself after the count down.
        String next = Watch.api("GET", "videos/2/recommend", null).getAsJsonArray().get(0).getAsJsonObject().get("id").getAsString();
        long nextPlays = video(next).get("play_count").getAsLong();
        assertTrue("end menu", Watch.pass(host, 15000, () -> PlayerManager.getInstance().getEndMenu().isShown()));
        assertTrue(host.texts().contains(video(next).get("title").getAsString()));
        assertTrue("next played", Watch.pass(host, 25000, () -> video(next).get("play_count").getAsLong() == nextPlays + 1));
        assertEquals(Long.parseLong(next), PlayerManager.getInstance().getCurrentVideoId());
    }

    @Test
    public void linkedVideoPlaysOnItsScreenAMissingOneShowsTheErrorAndYouTubeVideosOpenInTheWebView() {
        host.open(link("3"));
        ShortVideoDetailActivity screen = host.waitForActivity(ShortVideoDetailActivity.class, 10000);
        RecyclerView list = screen.findViewById(R.id.recy_video);
        assertTrue("plays", Watch.pass(host, 5000, () -> list.getChildCount() == 1
                && list.getChildAt(0).findViewById(R.id.exoPlayer).getVisibility() == View.VISIBLE));
        assertTrue(host.texts().contains(video("3").get("title").getAsString()));
        assertEquals(1, list.getAdapter().getItemCount());
        host.close();

        host.open(link("999"));
        ShortVideoDetailActivity missing = host.waitForActivity(ShortVideoDetailActivity.class, 10000);
        assertTrue("error shown", host.waitFor(() -> missing.findViewById(R.id.rlError).getVisibility() == View.VISIBLE, 10000));
        assertEquals(0, ((RecyclerView) missing.findViewById(R.id.recy_video)).getAdapter().getItemCount());
        host.close();

        // A video of show_type 2 is a YouTube page, shown in the detail screen's web view.
        host.launch();
        host.waitForActivity(MainActivity.class, 10000);
        Video youtube = VideoRepository.getService().getVideo("5").toBlocking().first();
        youtube.type = Video.TYPE_YOUTUBE;
        youtube.video = "https://www.youtube.com/embed/abc123";
        VideoDetailActivity detail = (VideoDetailActivity) host.start(new Intent(RuntimeEnvironment.getApplication(),
                VideoDetailActivity.class).putExtra("param_video", youtube));
        Watch.pass(host, 1000);
        WebView web = detail.getWindow().getDecorView().findViewById(R.id.wb_video);
        assertEquals(youtube.video, shadowOf(web).getLastLoadedUrl());
        assertTrue(host.texts().contains(youtube.title));
        shadowOf(web).getWebViewClient().onPageFinished(web, youtube.video);
        assertTrue(shadowOf(web).getLastLoadedUrl().contains("ytp-share-button"));
        assertEquals(View.GONE, detail.getWindow().getDecorView().findViewById(R.id.img_cover).getVisibility());
    }

    private static Uri link(String id) {
        String json = "{\"shortVideoId\":\"" + id + "\",\"shortVideoTraceId\":\"t\"}";
        return Uri.parse("fala://faladeeplink?shortvideo=" + Base64.encodeToString(json.getBytes(), Base64.NO_WRAP));
    }

    private static JsonObject video(String id) {
        return Watch.api("GET", "videos/" + id, null).getAsJsonObject();
    }

    /** A finger's tap: down and up at the view's centre. */
    static void tap(View view) {
        long t = SystemClock.uptimeMillis();
        float x = view.getWidth() / 2f, y = view.getHeight() / 2f;
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 30, MotionEvent.ACTION_UP, x, y, 0));
    }

    /** The phone turned: the activity, which handles orientation itself, is told of the new configuration. */
    private static void turn(VideoDetailActivity activity, int orientation) {
        RuntimeEnvironment.setQualifiers(orientation == Configuration.ORIENTATION_LANDSCAPE ? "+land" : "+port");
        Configuration config = new Configuration(activity.getResources().getConfiguration());
        config.orientation = orientation;
        activity.onConfigurationChanged(config);
    }
}
