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
import com.cynefen.shortvideo.ui.fragment.FocusPagerFragment;
import com.cynefen.shortvideo.ui.fragment.FollowVideoFragment;
import com.cynefen.shortvideo.ui.fragment.RecommendFocusFragment;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** J12 follow and unfollow, J13 the Follow tab: followed users' videos, or recommended users. */
@RunWith(RobolectricTestRunner.class)
public class FollowTest {
    private static final int SV = 0;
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

    private boolean dbg(FocusPagerFragment pager) {
        System.out.println("DBG frags " + pager.getChildFragmentManager().getFragments() + " texts " + host.texts() + " toast " + org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
        ExploreTest.dump(host.activity().getWindow().getDecorView(), "");
        return false;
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
        }, 10000) || dbg(pager));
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
}
