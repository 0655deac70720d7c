/*
 * Checks following and unfollowing from every screen that offers it, reading follow state back
 * from the server with Social.follows by user id and the button state from its selected flag.
 * followTab switches to the short-video tab and then the Follow tab, and shownList polls the
 * pager's visible child fragment of a given type for a list with a row of given text; which page
 * shows, followed users' videos or recommended users, is how the tab's follow state is seen. Each
 * test signs in as a seeded account on its own Host, closed after each test. The second test
 * refollows user 1 after unfollowing, and the first test ends with user 2 unfollowed.
 */
package com.cynefen.news.social;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.net.Uri;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.util.Base64;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.cynefen.news.Host;
import com.cynefen.news.ImUsers;
import com.cynefen.news.ui.MainActivity;
import com.cynefen.shortvideo.R;
import com.cynefen.shortvideo.feed.shortvideo.ShortVideoDetailActivity;
import com.cynefen.shortvideo.ui.FalaSearchActivity;
import com.cynefen.shortvideo.ui.OtherInfoActivity;
import com.cynefen.shortvideo.ui.fragment.FocusPagerFragment;
import com.cynefen.shortvideo.ui.fragment.FollowVideoFragment;
import com.cynefen.shortvideo.ui.fragment.RecommendFocusFragment;
import com.veldatia.fala.activity.MyFansActivity;
import com.veldatia.fala.dialog.LoginDialogActivity;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** J12 follow and unfollow, J13 the Follow tab: followed users' videos, or recommended users. */
@RunWith(RobolectricTestRunner.class)
public class FollowTest {
    /**
     * JUnit makes a new instance for each test, so each test has its own host, closed in close.
     */
    private final Host host = new Host();

    @BeforeClass
    public static void startServer() {
        // Touched once before any test so the shared server exists before the first host is used.
        Host.server();
    }

    @After
    public void close() {
        host.close();
    }

    /** Opens the Follow tab and waits for its page of the type; returns the page's list. */
    private RecyclerView followTab(MainActivity main, Class<? extends Fragment> page, int list, String row) {
        // The short-video tab is opened before its Follow tab, with run time after each click for
        // the pages to appear.
        main.findViewById(R.id.llShortVideo).performClick();
        host.run(200);
        main.findViewById(R.id.llFocus).performClick();
        host.run(300);
        return shownList(main, page, list, row);
    }

    private RecyclerView shownList(MainActivity main, Class<? extends Fragment> page, int list, String row) {
        // The Follow pager sits in the main screen's content container; its child fragments are
        // the two page types.
        FocusPagerFragment pager = (FocusPagerFragment) main.getSupportFragmentManager().findFragmentById(R.id.content);
        // A one-element array lets the lambda hand back the list it found.
        RecyclerView[] found = new RecyclerView[1];
        // Polls for up to 10 s; a list still loading keeps polling, since the row must also be
        // present, and the message names the page and row that never showed.
        assertTrue(page.getSimpleName() + " showing " + row, host.waitFor(() -> {
            for (Fragment f : pager.getChildFragmentManager().getFragments()) {
                if (!f.isHidden() && page.isInstance(f) && f.getView() != null) found[0] = f.getView().findViewById(list);
            }
            return found[0] != null && Social.row(host, found[0], row) != null;
        }, 10000));
        return found[0];
    }

    @Test
    public void followingARecommendedUserFillsTheFollowTabAndUnfollowingEmptiesIt() {
        MainActivity main = ImUsers.signIn(host, "lina@example.com", "password3");
        RecyclerView users = followTab(main, RecommendFocusFragment.class, R.id.search_focus, "Omar");
        // Following the recommended user (id 2) must reach the server and show the follow toast
        // with a count of one.
        Social.row(host, users, "Omar").findViewById(R.id.follow_btn).performClick();
        assertTrue("server holds the follow", host.waitFor(() -> Social.follows("2"), 5000));
        host.run(300);
        View toast = main.findViewById(R.id.follow_toast);
        assertEquals(View.VISIBLE, toast.getVisibility());
        assertEquals("You followed 1 people", ((TextView) main.findViewById(R.id.thank_num)).getText().toString());

        // Tapping the toast switches the tab to the followed users' videos, which must show that
        // user's video.
        toast.performClick();
        RecyclerView feed = shownList(main, FollowVideoFragment.class, R.id.focus_video, "Morning run");
        // Unfollow from the video's more menu on the Follow tab: the tab falls back to recommendations.
        Social.row(host, feed, "Morning run").findViewById(R.id.more).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.more_focus).performClick();
        assertTrue("server drops the follow", host.waitFor(() -> !Social.follows("2"), 5000));
        shownList(main, RecommendFocusFragment.class, R.id.search_focus, "Omar");
    }

    @Test
    public void followAndUnfollowFromTheVideoTheProfileTheSearchAndTheFollowList() {
        MainActivity main = ImUsers.signIn(host, "yusuf@example.com", "password4");
        // A shared link opens Lina's video: follow her there, then open her profile and unfollow.
        String link = Base64.encodeToString("{\"shortVideoId\":\"7\",\"shortVideoTraceId\":\"t\"}".getBytes(), Base64.NO_WRAP);
        host.open(Uri.parse("fala://faladeeplink?shortvideo=" + link));
        ShortVideoDetailActivity detail = host.waitForActivity(ShortVideoDetailActivity.class, 10000);
        RecyclerView pages = detail.findViewById(R.id.recy_video);
        assertTrue(host.waitFor(() -> Social.row(host, pages, "Drum loop") != null, 10000));
        // Following from the video must make the server hold a follow of user 3.
        Social.row(host, pages, "Drum loop").findViewById(R.id.iv_follow).performClick();
        assertTrue("followed from the video", host.waitFor(() -> Social.follows("3"), 5000));
        Social.row(host, pages, "Drum loop").findViewById(R.id.iv_avatar).performClick();
        OtherInfoActivity profile = host.waitForActivity(OtherInfoActivity.class, 5000);
        TextView follow = profile.findViewById(R.id.focus_tv);
        // On the profile the follow button must be visible and selected, the selected state
        // reading "Following".
        assertTrue("profile loaded", host.waitFor(() -> follow.getVisibility() == View.VISIBLE && follow.isSelected(), 5000));
        assertEquals("Following", follow.getText().toString());
        // Unfollowing Amal on her profile, opened from Lina's fans, leaves Lina's button as it was.
        profile.findViewById(R.id.fans_ly).performClick();
        MyFansActivity linasFans = host.waitForActivity(MyFansActivity.class, 5000);
        RecyclerView fanRows = linasFans.findViewById(R.id.rvFans);
        assertTrue(host.waitFor(() -> Social.row(host, fanRows, "Amal") != null, 5000));
        Social.row(host, fanRows, "Amal").performClick();
        OtherInfoActivity amal = host.waitForActivity(OtherInfoActivity.class, 5000);
        TextView followAmal = amal.findViewById(R.id.focus_tv);
        assertTrue(host.waitFor(() -> followAmal.getVisibility() == View.VISIBLE && followAmal.isSelected(), 5000));
        // Unfollowing user 1 must clear this button and the server's follow while the earlier
        // profile's button stays selected; user 1 is refollowed right after.
        followAmal.performClick();
        assertTrue(host.waitFor(() -> !Social.follows("1") && !followAmal.isSelected(), 5000));
        assertTrue("Lina's button", follow.isSelected());
        followAmal.performClick();
        assertTrue(host.waitFor(() -> Social.follows("1"), 5000));
        // Closing the two screens returns to the first profile, whose button now unfollows user 3.
        amal.finish();
        linasFans.finish();
        host.run(300);
        follow.performClick();
        assertTrue("unfollowed from the profile", host.waitFor(() -> !Social.follows("3") && !follow.isSelected(), 5000));
        profile.finish();
        detail.finish();
        host.run(300);

        // Search for Omar from the Follow tab and follow him from the result.
        main.findViewById(R.id.llFocus).performClick();
        host.run(300);
        // The search field on the main screen opens the search screen, where the query is typed
        // and started.
        main.findViewById(R.id.searc_input).performClick();
        FalaSearchActivity search = host.waitForActivity(FalaSearchActivity.class, 5000);
        ((EditText) search.findViewById(R.id.searc_input)).setText("Omar");
        search.findViewById(R.id.start_search).performClick();
        RecyclerView users = search.findViewById(R.id.search_user);
        assertTrue("Omar found", host.waitFor(() -> Social.row(host, users, "Omar") != null, 5000));
        // Following from a search result must make the server hold a follow of user 2 again.
        Social.row(host, users, "Omar").findViewById(R.id.tv_follow).performClick();
        assertTrue("followed from the search", host.waitFor(() -> Social.follows("2"), 5000));
        search.finish();
        host.run(300);

        // The Follow tab's list of all followed users: unfollow Omar there.
        followTab(main, FollowVideoFragment.class, R.id.focus_video, "Sunset over the desert");
        main.findViewById(R.id.user_all).performClick();
        MyFansActivity fans = host.waitForActivity(MyFansActivity.class, 5000);
        RecyclerView rows = fans.findViewById(R.id.rvFans);
        assertTrue(host.waitFor(() -> Social.row(host, rows, "Omar") != null, 5000));
        Social.row(host, rows, "Omar").findViewById(R.id.tv_follow).performClick();
        assertTrue("unfollowed from the list", host.waitFor(() -> !Social.follows("2"), 5000));
        // Unfollowing user 2 from the list leaves the follow of user 1 in place.
        assertTrue(Social.follows("1"));
    }

    @Test
    public void aTouristIsAskedToSignInAndNobodyFollowsHimselfOrAMissingUser() {
        host.launch();
        MainActivity tourist = host.waitForActivity(MainActivity.class, 10000);
        RecyclerView users = followTab(tourist, RecommendFocusFragment.class, R.id.search_focus, "Omar");
        Social.row(host, users, "Omar").findViewById(R.id.follow_btn).performClick();
        // A follow tapped without signing in opens the sign-in dialog screen; the host is then
        // closed and the same host signs in.
        host.waitForActivity(LoginDialogActivity.class, 5000);
        host.close();

        MainActivity main = ImUsers.signIn(host, "amal@example.com", "password1");
        // Id 1 is the signed-in account, so its own profile hides the follow button.
        OtherInfoActivity.start(main, "1");
        OtherInfoActivity own = host.waitForActivity(OtherInfoActivity.class, 5000);
        assertTrue("own profile", host.waitFor(() -> Social.shows(own.getWindow().getDecorView(), "Amal"), 5000));
        assertEquals(View.GONE, own.findViewById(R.id.focus_tv).getVisibility());
        own.finish();
        // An id with no user ends in a "user not found" toast.
        OtherInfoActivity.start(main, "999");
        host.waitForActivity(OtherInfoActivity.class, 5000);
        assertTrue(host.waitFor(() -> "user not found".equals(ShadowToast.getTextOfLatestToast()), 5000));
    }
}
