package com.cynefen.news.social;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.cynefen.news.Host;
import com.cynefen.news.R;
import com.cynefen.news.ui.MainActivity;
import com.cynefen.shortvideo.ui.FalaSearchActivity;
import com.cynefen.shortvideo.ui.OtherInfoActivity;
import com.cynefen.shortvideo.ui.fragment.FocusPagerFragment;
import com.veldatia.fala.activity.MyFansActivity;
import android.net.Uri;
import android.util.Base64;
import android.widget.EditText;
import com.cynefen.shortvideo.feed.shortvideo.ShortVideoDetailActivity;
import com.cynefen.shortvideo.ui.fragment.FollowVideoFragment;
import com.cynefen.shortvideo.ui.fragment.RecommendFocusFragment;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import com.veldatia.fala.dialog.LoginDialogActivity;

/** J12 follow and unfollow, J13 the Follow tab: followed users' videos, or recommended users. */
@RunWith(RobolectricTestRunner.class)
public class FollowTest {
    private final Host host = new Host();

    @BeforeClass
    public static void startServer() {
        Host.server();
    }

    @After
    public void close() {
        host.close();
    }

    private Fragment page(MainActivity main) {
        main.findViewById(R.id.llFocus).performClick();
        host.run(300);
        FocusPagerFragment pager = (FocusPagerFragment) main.getSupportFragmentManager().findFragmentById(R.id.content);
        return pager.getChildFragmentManager().findFragmentById(com.cynefen.shortvideo.R.id.focus_fragment);
    }

    @Test
    public void followingARecommendedUserFillsTheFollowTabAndUnfollowingEmptiesIt() {
        MainActivity main = Social.signIn(host, "lina@example.com", "password3");
        main.findViewById(R.id.llFocus).performClick();
        host.run(300);
        FocusPagerFragment pager = (FocusPagerFragment) main.getSupportFragmentManager().findFragmentById(R.id.content);
        RecyclerView[] list = new RecyclerView[1];
        assertTrue("recommended users", host.waitFor(() -> {
            Fragment f = pager.getChildFragmentManager().findFragmentById(com.cynefen.shortvideo.R.id.focus_fragment);
            if (!(f instanceof RecommendFocusFragment) || f.getView() == null) return false;
            list[0] = f.getView().findViewById(com.cynefen.shortvideo.R.id.search_focus);
            return Social.row(host, list[0], "Omar") != null;
        }, 10000));
        View omar = Social.row(host, list[0], "Omar");
        TextView follow = omar.findViewById(com.cynefen.shortvideo.R.id.follow_btn);
        follow.performClick();
        assertTrue("server holds the follow", host.waitFor(() -> Social.follows("2"), 5000));
        host.run(300);
        View toast = main.findViewById(com.cynefen.shortvideo.R.id.follow_toast);
        assertEquals(View.VISIBLE, toast.getVisibility());
        assertEquals("You followed 1 people", ((TextView) main.findViewById(com.cynefen.shortvideo.R.id.thank_num)).getText().toString());

        toast.performClick();
        RecyclerView[] feed = new RecyclerView[1];
        assertTrue("Omar's videos on the Follow tab", host.waitFor(() -> {
            Fragment f = pager.getChildFragmentManager().findFragmentById(com.cynefen.shortvideo.R.id.focus_fragment);
            Fragment shown = null;
            for (Fragment c : pager.getChildFragmentManager().getFragments()) if (!c.isHidden()) shown = c;
            if (!(shown instanceof FollowVideoFragment) || shown.getView() == null) return false;
            feed[0] = shown.getView().findViewById(com.cynefen.shortvideo.R.id.focus_video);
            return Social.row(host, feed[0], "Morning run") != null;
        }, 10000));

        // Unfollow from the video's more menu on the Follow tab.
        View row = Social.row(host, feed[0], "Morning run");
        row.findViewById(com.cynefen.shortvideo.R.id.more).performClick();
        Dialog more = ShadowDialog.getLatestDialog();
        more.findViewById(com.cynefen.shortvideo.R.id.more_focus).performClick();
        assertTrue("server drops the follow", host.waitFor(() -> !Social.follows("2"), 5000));
        host.run(500);
        Fragment shown = null;
        for (Fragment c : pager.getChildFragmentManager().getFragments()) if (!c.isHidden()) shown = c;
        assertTrue(String.valueOf(shown), shown instanceof RecommendFocusFragment);
    }

    @Test
    public void followAndUnfollowFromTheFeedTheProfileTheSearchAndTheFollowList() {
        MainActivity main = Social.signIn(host, "yusuf@example.com", "password4");
        // A shared link opens Lina's video: follow her there, then open her profile.
        String link = Base64.encodeToString("{\"shortVideoId\":\"7\",\"shortVideoTraceId\":\"t\"}".getBytes(), Base64.NO_WRAP);
        host.open(Uri.parse("fala://faladeeplink?shortvideo=" + link));
        ShortVideoDetailActivity detail = host.waitForActivity(ShortVideoDetailActivity.class, 10000);
        RecyclerView pages = detail.findViewById(com.cynefen.shortvideo.R.id.recy_video);
        assertTrue(host.waitFor(() -> Social.row(host, pages, "Drum loop") != null, 10000));
        Social.row(host, pages, "Drum loop").findViewById(com.cynefen.shortvideo.R.id.iv_follow).performClick();
        assertTrue("followed from the video", host.waitFor(() -> Social.follows("3"), 5000));
        Social.row(host, pages, "Drum loop").findViewById(com.cynefen.shortvideo.R.id.iv_avatar).performClick();
        OtherInfoActivity profile = host.waitForActivity(OtherInfoActivity.class, 5000);
        TextView follow = profile.findViewById(com.cynefen.shortvideo.R.id.focus_tv);
        assertTrue("profile loaded", host.waitFor(() -> follow.getVisibility() == View.VISIBLE && follow.isSelected(), 5000));
        follow.performClick();
        assertTrue("unfollowed from the profile", host.waitFor(() -> !Social.follows("3") && !follow.isSelected(), 5000));
        profile.finish();
        detail.finish();
        host.run(300);

        // Search for Omar from the Follow tab and follow him from the result.
        main.findViewById(R.id.llFocus).performClick();
        host.run(500);
        main.findViewById(com.cynefen.shortvideo.R.id.searc_input).performClick();
        FalaSearchActivity search = host.waitForActivity(FalaSearchActivity.class, 5000);
        ((EditText) search.findViewById(com.cynefen.shortvideo.R.id.searc_input)).setText("Omar");
        search.findViewById(com.cynefen.shortvideo.R.id.start_search).performClick();
        RecyclerView users = search.findViewById(com.cynefen.shortvideo.R.id.search_user);
        assertTrue("Omar found", host.waitFor(() -> Social.row(host, users, "Omar") != null, 5000));
        Social.row(host, users, "Omar").findViewById(com.cynefen.shortvideo.R.id.tv_follow).performClick();
        assertTrue("followed from the search", host.waitFor(() -> Social.follows("2"), 5000));
        search.finish();
        host.run(300);

        // The Follow tab's list of followed users: unfollow Omar there.
        Fragment followPage = followPage(main);
        followPage.getView().findViewById(com.cynefen.shortvideo.R.id.user_all).performClick();
        MyFansActivity fans = host.waitForActivity(MyFansActivity.class, 5000);
        RecyclerView rows = fans.findViewById(com.veldatia.fala.R.id.rvFans);
        assertTrue(host.waitFor(() -> Social.row(host, rows, "Omar") != null, 5000));
        Social.row(host, rows, "Omar").findViewById(com.veldatia.fala.R.id.tv_follow).performClick();
        assertTrue("unfollowed from the list", host.waitFor(() -> !Social.follows("2"), 5000));
        assertTrue(Social.follows("1"));
    }

    @Test
    public void aTouristIsAskedToSignInAndNobodyFollowsHimselfOrAMissingUser() {
        host.launch();
        MainActivity main = host.waitForActivity(MainActivity.class, 10000);
        main.findViewById(R.id.llFocus).performClick();
        host.run(300);
        RecyclerView list = main.findViewById(com.cynefen.shortvideo.R.id.search_focus);
        assertTrue(host.waitFor(() -> Social.row(host, list, "Omar") != null, 10000));
        Social.row(host, list, "Omar").findViewById(com.cynefen.shortvideo.R.id.follow_btn).performClick();
        host.waitForActivity(LoginDialogActivity.class, 5000);
        host.close();

        main = Social.signIn(host, "amal@example.com", "password1");
        OtherInfoActivity.start(main, "1");
        OtherInfoActivity own = host.waitForActivity(OtherInfoActivity.class, 5000);
        assertTrue("own profile", host.waitFor(() -> Social.shows(own.getWindow().getDecorView(), "Amal"), 5000));
        assertEquals(View.GONE, own.findViewById(com.cynefen.shortvideo.R.id.focus_tv).getVisibility());
        own.finish();
        OtherInfoActivity.start(main, "999");
        host.waitForActivity(OtherInfoActivity.class, 5000);
        assertTrue(host.waitFor(() -> "user not found".equals(ShadowToast.getTextOfLatestToast()), 5000));
    }

    private Fragment followPage(MainActivity main) {
        main.findViewById(R.id.llShortVideo).performClick();
        host.run(300);
        main.findViewById(R.id.llFocus).performClick();
        host.run(300);
        FocusPagerFragment pager = (FocusPagerFragment) main.getSupportFragmentManager().findFragmentById(R.id.content);
        Fragment[] shown = new Fragment[1];
        assertTrue("follow page", host.waitFor(() -> {
            for (Fragment c : pager.getChildFragmentManager().getFragments()) if (!c.isHidden()) shown[0] = c;
            return shown[0] instanceof FollowVideoFragment && shown[0].getView() != null
                    && shown[0].getView().findViewById(com.cynefen.shortvideo.R.id.user_all) != null;
        }, 10000));
        return shown[0];
    }
}
