/*
 * Each test starts the app through Host, works its screens by finding and touching views, and then
 * checks the result both on screen and at the replacement server through Watch's HTTP helpers. The
 * server is started once for the whole class. Each test gets a fresh Host that is closed
 * afterwards. A test may close and relaunch the app partway through, and the offline test depends
 * on the session surviving that relaunch. App time only moves inside Watch.pass, which is why
 * waits on playback or animation use it. Waits on the server alone use host.waitFor.
 */
package com.cynefen.news.watch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.SystemClock;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.util.Base64;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.airbnb.lottie.LottieAnimationView;
import com.cynefen.common.util.PrefUtils;
import com.cynefen.news.Host;
import com.cynefen.news.ui.MainActivity;
import com.cynefen.shortvideo.R;
import com.cynefen.shortvideo.feed.shortvideo.ShortVideoDetailActivity;
import com.cynefen.shortvideo.pbf.shortvideo.adapter.VideoListAdapter;
import com.cynefen.shortvideo.pbf.shortvideo.view.ShortVideoDetailView;
import com.cynefen.shortvideo.player.PlayerManager;
import com.cynefen.shortvideo.ui.VideoDetailActivity;
import com.google.gson.JsonArray;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import model.VideoConfig;

/** J7 the home feed, J33 the settings loaded at start, J8 playing (feed, detail screens, YouTube). */
@RunWith(RobolectricTestRunner.class)
public class WatchTest {
    /**
     * JUnit builds a new instance for each test, so every test starts with an unused Host.
     */
    private final Host host = new Host();

    @BeforeClass
    public static void startServer() {
        // Runs before any test, so the Watch.api calls and the app's first requests have a server
        // to reach.
        Host.server();
    }

    @After
    public void close() {
        // Ends whatever the test left open, so the next test's launch starts from a closed app.
        host.close();
    }

    @Test
    public void homeFeedPlaysPausesTellsTheWatchRefreshesAndGrowsOnScroll() {
        host.launch();
        MainActivity main = host.waitForActivity(MainActivity.class, 10000);
        RecyclerView feed = main.findViewById(R.id.recy_video);
        VideoListAdapter adapter = (VideoListAdapter) feed.getAdapter();
        ShortVideoDetailView page = Watch.playingPage(host, feed);

        // The server's videos, one to a page; the first plays, with its title and author shown.
        int batch = adapter.getVideos().size();
        // The title the app shows must equal the title the server holds for that id.
        assertEquals(Watch.video(page.getVideo().id).get("title").getAsString(), page.getVideo().title);
        assertTrue(host.texts().contains(page.getVideo().title));
        assertTrue(host.texts().contains("@" + page.getVideo().user.getNickname()));
        // J33: the settings the server gave at start are kept for the media addresses.
        VideoConfig config = PrefUtils.getObject(MainActivity.CONFIGURE_KEY, VideoConfig.class, null);
        assertEquals(System.getProperty("fala.api.url") + "media", config.getVideoBaseUrl());

        // A tap pauses, another plays on.
        Watch.pass(host, 4000);
        // One tap on the like area pauses the video; two taps 100 ms apart would count as a double
        // tap.
        Watch.tap(page.findViewById(R.id.v_praise), 1);
        // The play icon becomes visible only while the video is paused.
        assertTrue("paused", Watch.pass(host, 1000, () -> page.findViewById(R.id.img_play).getVisibility() == View.VISIBLE));
        Watch.tap(page.findViewById(R.id.v_praise), 1);
        assertTrue("playing again", Watch.pass(host, 1000, () -> page.findViewById(R.id.img_play).getVisibility() == View.GONE));

        // Played past its end, the video starts over and the first-use guides show one after the other.
        assertTrue("double-like guide", Watch.pass(host, 16000, () -> guide(main) != null));
        // Kept so that the second guide can be told apart from the first by identity, not by
        // content.
        LottieAnimationView doubleLike = guide(main);
        ((View) doubleLike.getParent()).performClick();
        // The second guide may reuse the same view id, so the check also requires a different
        // object.
        assertTrue("sliding guide", host.waitFor(() -> guide(main) != null && guide(main) != doubleLike, 5000));
        ((View) guide(main).getParent()).performClick();

        // Swiping to the next video tells the server how much of the first was watched.
        feed.smoothScrollToPosition(1);
        // The feed holds one page at a time, so a child other than the old page means the swipe
        // landed.
        assertTrue(Watch.pass(host, 5000, () -> feed.getChildCount() == 1 && feed.getChildAt(0) != page));
        Watch.playingPage(host, feed);
        // The history is read as newest first: its first entry must be the video just left.
        assertTrue("watch noticed", host.waitFor(() -> {
            JsonArray watched = Watch.api("GET", "user/me/history", null).getAsJsonObject().getAsJsonArray("data");
            return watched.size() > 0 && page.getVideo().id.equals(watched.get(0).getAsJsonObject().get("id").getAsString());
        }, 5000));

        // Pull to refresh replaces the list with a new batch; swiping on towards its end adds more.
        String trace = adapter.getVideos().get(0).traceId;
        SwipeRefreshLayout pull = main.findViewById(R.id.swipeRefreshLayout);
        // setRefreshing only shows the spinner and does not call the listener. The listener is
        // therefore read from SwipeRefreshLayout's private field and called the way a pull would
        // call it.
        pull.setRefreshing(true);
        ((SwipeRefreshLayout.OnRefreshListener) Watch.field(pull, SwipeRefreshLayout.class, "mListener")).onRefresh();
        assertTrue(host.waitFor(() -> !pull.isRefreshing(), 10000));
        // An unchanged size shows that the list was replaced, not appended to.
        assertEquals(batch, adapter.getVideos().size());
        assertNotEquals(trace, adapter.getVideos().get(0).traceId);
        feed.smoothScrollToPosition(5);
        // Scrolling near the end loads exactly one more batch, so with a batch of 5 the list must
        // reach 10.
        assertTrue("more loaded", Watch.pass(host, 5000, () -> adapter.getVideos().size() == 2 * batch));
    }

    @Test
    public void withoutNetworkTheFeedOffersARetryThatLoadsIt() {
        // A returning user (session kept from an earlier start) opens the app offline.
        host.launch();
        // A first launch that plays makes sure a session exists before the app goes offline.
        Watch.playingPage(host, host.waitForActivity(MainActivity.class, 10000).findViewById(R.id.recy_video));
        host.close();
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        // Saved so the network can be restored for the retry.
        NetworkInfo network = cm.getActiveNetworkInfo();
        // A null active network is what the app sees as offline.
        shadowOf(cm).setActiveNetworkInfo(null);
        host.launch();
        MainActivity main = host.waitForActivity(MainActivity.class, 10000);
        View error = main.findViewById(R.id.rlError);
        RecyclerView feed = main.findViewById(R.id.recy_video);
        assertTrue("error shown", host.waitFor(() -> error.getVisibility() == View.VISIBLE, 10000));
        // Nothing was loaded while offline.
        assertEquals(0, feed.getAdapter().getItemCount());

        // The network must be back before the retry is tapped, or the retry would fail again.
        shadowOf(cm).setActiveNetworkInfo(network);
        // text returns null when the retry label is hidden, so a missing error view fails here.
        Watch.text(main.getWindow().getDecorView(), "Network error, tap to retry").performClick();
        assertTrue("loaded on retry", host.waitFor(() -> feed.getAdapter().getItemCount() > 0, 10000));
        assertEquals(View.GONE, error.getVisibility());
    }

    @Test
    public void detailScreenCountsThePlaySeeksGoesFullScreenAndPlaysTheNextVideo() {
        host.launch();
        host.waitForActivity(MainActivity.class, 10000);
        // Read before the screen opens so that exactly one new play can be checked for.
        long plays = plays("2");
        VideoDetailActivity detail = Watch.detail(host, "2");
        assertTrue("play counted", Watch.pass(host, 3000, () -> plays("2") == plays + 1));
        assertTrue(Watch.pass(host, 3000, () -> host.texts().contains("Free kick practice")));
        // Seeking needs the player on video 2 with a known duration.
        assertTrue("playing", Watch.pass(host, 3000, () -> PlayerManager.getInstance().getCurrentVideoId() == 2
                && PlayerManager.getInstance().getDuration() > 0));

        // Seek: a tap shows the controls, and the time bar is dragged to its middle.
        detail.findViewById(R.id.exoPlayer).performClick();
        View bar = detail.findViewById(R.id.exo_progress);
        assertEquals(View.VISIBLE, bar.getVisibility());
        // Gives the bar a width of 200. Releasing at x 100 is then its middle, so the position
        // should be half the duration. The 7 to 8 window fits a duration of about 14 to 16 in
        // getPosition's units.
        bar.layout(0, 0, 200, 24);
        long down = SystemClock.uptimeMillis();
        bar.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, 10, 10, 0));
        bar.dispatchTouchEvent(MotionEvent.obtain(down, down + 50, MotionEvent.ACTION_UP, 100, 10, 0));
        long position = PlayerManager.getInstance().getPosition();
        assertTrue("seeked to " + position, position >= 7 && position <= 8);

        // Full screen: the button asks for landscape; turned, the player fills the screen; back leaves it.
        detail.findViewById(R.id.exo_full).performClick();
        // Lets the work posted by the click run before the orientation is read.
        host.run(200);
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, detail.getRequestedOrientation());
        // Asking for landscape does not rotate the test device, so the new configuration is
        // delivered by hand.
        turn(detail, Configuration.ORIENTATION_LANDSCAPE);
        ViewGroup full = detail.findViewById(R.id.main_videoContent);
        assertTrue(detail.findViewById(R.id.main_playerContent).isShown());
        // In full screen the player is moved into this container, and it becomes empty again once
        // full screen is left.
        assertEquals(1, full.getChildCount());
        // Back leaves full screen instead of closing the screen.
        detail.onBackPressed();
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, detail.getRequestedOrientation());
        turn(detail, Configuration.ORIENTATION_PORTRAIT);
        assertFalse(detail.findViewById(R.id.main_playerContent).isShown());
        assertEquals(0, full.getChildCount());

        // At its end the first recommended video is offered, and plays by itself after the count down.
        String next = Watch.api("GET", "videos/2/recommend", null).getAsJsonArray().get(0).getAsJsonObject().get("id").getAsString();
        long nextPlays = plays(next);
        // Up to 15 s of app time for the video to reach its end.
        assertTrue("end menu", Watch.pass(host, 15000, () -> PlayerManager.getInstance().getEndMenu().isShown()));
        assertTrue(host.texts().contains(Watch.video(next).get("title").getAsString()));
        // The wait covers the countdown and the start of the next video, which the server sees as
        // one more play.
        assertTrue("next played", Watch.pass(host, 25000, () -> plays(next) == nextPlays + 1));
        assertEquals(Long.parseLong(next), PlayerManager.getInstance().getCurrentVideoId());
    }

    @Test
    public void linkedVideoPlaysOnItsScreenAMissingOneShowsTheErrorAndYouTubeVideosOpenInTheWebView() {
        // The deep link carries the video id, base64 encoded, as built by link.
        host.open(link("3"));
        RecyclerView list = host.waitForActivity(ShortVideoDetailActivity.class, 10000).findViewById(R.id.recy_video);
        Watch.playingPage(host, list);
        assertTrue(host.texts().contains(Watch.video("3").get("title").getAsString()));
        // A linked video opens alone, not inside a feed.
        assertEquals(1, list.getAdapter().getItemCount());
        host.close();

        // No video with id 999 exists on the server, so the screen shows its error with an empty
        // list.
        host.open(link("999"));
        ShortVideoDetailActivity missing = host.waitForActivity(ShortVideoDetailActivity.class, 10000);
        assertTrue("error shown", host.waitFor(() -> missing.findViewById(R.id.rlError).getVisibility() == View.VISIBLE, 10000));
        assertEquals(0, ((RecyclerView) missing.findViewById(R.id.recy_video)).getAdapter().getItemCount());
        host.close();

        // A video of show_type 2 is a YouTube page, shown in the detail screen's web view.
        host.launch();
        host.waitForActivity(MainActivity.class, 10000);
        // On the seeded server, video 1 has show_type 2.
        View screen = Watch.detail(host, "1").getWindow().getDecorView();
        Watch.pass(host, 1000);
        WebView web = screen.findViewById(R.id.wb_video);
        String link = "https://www.youtube.com/embed/lentil5min";
        // Robolectric's WebView loads nothing and only records the address it was given.
        assertEquals(link, shadowOf(web).getLastLoadedUrl());
        assertTrue(host.texts().contains("Lentil soup in five minutes"));
        // No page ever finishes loading, so the client's callback is called by hand. The client
        // then loads one more address, which mentions ytp-share-button.
        shadowOf(web).getWebViewClient().onPageFinished(web, link);
        assertTrue(shadowOf(web).getLastLoadedUrl().contains("ytp-share-button"));
        // Once the page has finished, the cover image is hidden.
        assertEquals(View.GONE, screen.findViewById(R.id.img_cover).getVisibility());
    }

    /** The first-use guide's animation once it has loaded; null while none shows. */
    private static LottieAnimationView guide(MainActivity main) {
        // Null until the guide view is in the layout; a null composition means the animation has
        // not loaded yet.
        LottieAnimationView guide = main.findViewById(R.id.tip_animation);
        return guide != null && guide.getComposition() != null ? guide : null;
    }

    private static long plays(String id) {
        // play_count from the server, the count the play checks compare against.
        return Watch.video(id).get("play_count").getAsLong();
    }

    private static Uri link(String id) {
        // The trace id "t" is a fixed value, since only the video id matters for these checks.
        String json = "{\"shortVideoId\":\"" + id + "\",\"shortVideoTraceId\":\"t\"}";
        // NO_WRAP keeps the base64 text on one line inside the query parameter.
        return Uri.parse("fala://faladeeplink?shortvideo=" + Base64.encodeToString(json.getBytes(), Base64.NO_WRAP));
    }

    /** The phone turned: the activity, which handles rotation itself, gets the new configuration. */
    private static void turn(VideoDetailActivity activity, int orientation) {
        // Switches only the orientation qualifier, so the resources read next match the turned
        // phone.
        RuntimeEnvironment.setQualifiers(orientation == Configuration.ORIENTATION_LANDSCAPE ? "+land" : "+port");
        // A copy of the current configuration, changed only in its orientation.
        Configuration config = new Configuration(activity.getResources().getConfiguration());
        config.orientation = orientation;
        // Called directly because the activity handles rotation itself and is not recreated.
        activity.onConfigurationChanged(config);
    }
}
