package com.cynefen.news.watch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.cynefen.common.util.PrefUtils;
import com.cynefen.news.Host;
import com.cynefen.news.ui.MainActivity;
import com.cynefen.shortvideo.R;
import com.cynefen.shortvideo.pbf.shortvideo.adapter.VideoListAdapter;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;

import model.Video;
import model.VideoConfig;

/** J7 the home feed (load, pull to refresh, more on scroll) and J33 the settings loaded at start. */
@RunWith(RobolectricTestRunner.class)
public class FeedTest {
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
    public void homeFeedLoadsRefreshesAndGrowsOnScroll() throws Exception {
        host.launch();
        MainActivity main = host.waitForActivity(MainActivity.class, 10000);
        RecyclerView feed = main.findViewById(R.id.recy_video);
        VideoListAdapter adapter = (VideoListAdapter) feed.getAdapter();
        assertTrue("feed loaded", host.waitFor(() -> adapter.getVideos().size() > 0, 10000));

        // The server's videos, one to a page, the first playing with its title and author shown.
        int batch = adapter.getVideos().size();
        for (Video v : adapter.getVideos()) {
            assertEquals(v.title, Watch.api("GET", "videos/" + v.id, null).getAsJsonObject().get("title").getAsString());
        }
        Video first = adapter.getVideos().get(0);
        assertTrue(Watch.pass(host, 3000, () -> feed.getChildAt(0).findViewById(R.id.exoPlayer).getVisibility() == View.VISIBLE));
        assertTrue(host.texts().contains(first.title));
        assertTrue(host.texts().contains("@" + first.user.getNickname()));

        // J33: the settings the server gave at start are kept for the media addresses.
        VideoConfig config = PrefUtils.getObject(MainActivity.CONFIGURE_KEY, VideoConfig.class, null);
        assertEquals(System.getProperty("fala.api.url") + "media", config.getVideoBaseUrl());

        // Pull to refresh replaces the list with a new batch from the server.
        String trace = adapter.getVideos().get(0).traceId;
        SwipeRefreshLayout pull = main.findViewById(R.id.swipeRefreshLayout);
        pull.setRefreshing(true);
        refreshListener(pull).onRefresh();
        assertTrue(host.waitFor(() -> !pull.isRefreshing(), 10000));
        assertEquals(batch, adapter.getVideos().size());
        assertNotEquals(trace, adapter.getVideos().get(0).traceId);

        // Swiping on towards the end asks for more, which is added below.
        feed.smoothScrollToPosition(5);
        assertTrue("more loaded", Watch.pass(host, 5000, () -> adapter.getVideos().size() == 2 * batch));
    }

    @Test
    public void withoutNetworkTheFeedOffersARetryThatLoadsIt() {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        android.net.NetworkInfo network = cm.getActiveNetworkInfo();
        shadowOf(cm).setActiveNetworkInfo(null);
        host.launch();
        MainActivity main = host.waitForActivity(MainActivity.class, 10000);
        View error = main.findViewById(R.id.rlError);
        assertTrue("error shown", host.waitFor(() -> error.getVisibility() == View.VISIBLE, 10000));
        assertEquals(0, ((VideoListAdapter) ((RecyclerView) main.findViewById(R.id.recy_video)).getAdapter()).getItemCount());

        shadowOf(cm).setActiveNetworkInfo(network);
        Watch.text(main.getWindow().getDecorView(), "Network error, tap to retry").performClick();
        RecyclerView feed = main.findViewById(R.id.recy_video);
        assertTrue("loaded on retry", host.waitFor(() -> feed.getAdapter().getItemCount() > 0, 10000));
        assertEquals(View.GONE, error.getVisibility());
    }

    private static SwipeRefreshLayout.OnRefreshListener refreshListener(SwipeRefreshLayout layout) throws Exception {
        Field f = SwipeRefreshLayout.class.getDeclaredField("mListener");
        f.setAccessible(true);
        return (SwipeRefreshLayout.OnRefreshListener) f.get(layout);
    }
}
