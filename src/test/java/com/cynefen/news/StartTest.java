package com.cynefen.news;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.net.Uri;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.util.Base64;

import com.cynefen.msgcenter.ui.fragment.MessageCenterFragment;
import com.cynefen.news.ui.MainActivity;
import com.cynefen.shortvideo.feed.shortvideo.ShortVideoDetailActivity;
import com.cynefen.shortvideo.pbf.shortvideo.adapter.VideoListAdapter;
import com.cynefen.shortvideo.ui.OtherInfoActivity;
import com.cynefen.shortvideo.ui.fragment.FocusPagerFragment;
import com.veldatia.fala.dialog.LoginDialogActivity;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import app.media.ServiceHolder;
import model.Video;

/** The app's start: the launcher's routing, its deep links and the main screen's tabs. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {
    /**
     * JUnit builds a new instance for each test method, so every test gets its own Host.
     */
    private final Host host = new Host();

    @BeforeClass
    public static void startServer() {
        Host.server();
    }

    /**
     * Runs after each test, failing ones included.
     */
    @After
    public void close() {
        host.close();
    }

    @Test
    public void firstStartSignsInAsTouristAndShowsTheServersFeed() {
        host.launch();
        MainActivity main = host.waitForActivity(MainActivity.class, 10000);
        RecyclerView feed = main.findViewById(com.cynefen.shortvideo.R.id.recy_video);
        // The feed fills in after launch, so this polls up to 10 s until an adapter is set and
        // holds at least one item.
        assertTrue("feed loaded", host.waitFor(() -> feed.getAdapter() != null && feed.getAdapter().getItemCount() > 0, 10000));

        // Titles are gathered so that a failure message lists what the feed really showed.
        List<String> titles = new ArrayList<>();
        for (Video video : ((VideoListAdapter) feed.getAdapter()).getVideos()) {
            titles.add(video.title);
        }
        assertTrue(titles.toString(), titles.contains("Lentil soup in five minutes"));
        // A first start without sign-in must leave the user logged out yet holding a non-empty
        // token, which is the tourist session.
        assertFalse(ServiceHolder.INSTANCE.getUserService().isLoggedIn());
        assertFalse(ServiceHolder.INSTANCE.getUserService().getToken().isEmpty());
    }

    @Test
    public void deepLinksOpenTheProfileAndTheVideo() {
        // The userInfo parameter carries the user id, Base64 with NO_WRAP so no newline is
        // appended; the profile must get it back as the plain other_id extra "2".
        String user = Base64.encodeToString("2".getBytes(), Base64.NO_WRAP);
        host.open(Uri.parse("fala://faladeeplink?userInfo=" + user));
        OtherInfoActivity profile = host.waitForActivity(OtherInfoActivity.class, 10000);
        assertEquals("2", profile.getIntent().getStringExtra("other_id"));
        host.close();

        // The shortvideo parameter carries Base64 of a JSON object with shortVideoId and
        // shortVideoTraceId.
        String video = Base64.encodeToString("{\"shortVideoId\":\"3\",\"shortVideoTraceId\":\"t\"}".getBytes(), Base64.NO_WRAP);
        host.open(Uri.parse("fala://faladeeplink?shortvideo=" + video));
        host.waitForActivity(ShortVideoDetailActivity.class, 10000);
        host.close();

        // a video link whose payload is not the video's JSON opens the home screen
        host.open(Uri.parse("fala://faladeeplink?shortvideo=" + Base64.encodeToString("3".getBytes(), Base64.NO_WRAP)));
        host.waitForActivity(MainActivity.class, 10000);
    }

    @Test
    public void eachTabShowsItsScreenAndMeAsksATouristToSignIn() {
        host.launch();
        MainActivity main = host.waitForActivity(MainActivity.class, 10000);
        // The fragment change after a tab click is not applied at once, so host.run is called
        // before the container is read.
        main.findViewById(R.id.llFocus).performClick();
        host.run(200);
        assertTrue(shown(main) instanceof FocusPagerFragment);
        main.findViewById(R.id.rlTabMessage).performClick();
        host.run(200);
        assertTrue(shown(main) instanceof MessageCenterFragment);

        // A tourist's Me tab does not switch the content but brings up the login dialog instead.
        main.findViewById(R.id.llMine).performClick();
        host.waitForActivity(LoginDialogActivity.class, 5000);
    }

    /**
     * Returns the fragment now in the R.id.content container; the cast means it only works for a
     * MainActivity.
     */
    private static Fragment shown(Activity activity) {
        return ((MainActivity) activity).getSupportFragmentManager().findFragmentById(R.id.content);
    }
}
