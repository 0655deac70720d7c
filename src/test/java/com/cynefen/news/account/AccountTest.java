/*
 * Account tests, built on AppCase's helpers, that check each app-side state against the server's
 * own answer through direct API calls. They cover the tourist session made at first launch and its
 * renewal after the server drops it, Google sign-in and the Me screen, the login dialog shown by
 * every gated action, and logout back to a new tourist. Tokens are kept in locals before an action
 * so that the new session can be told apart from the old one.
 */
package com.cynefen.news.account;

import static org.junit.Assert.*;

import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.cynefen.news.R;
import com.cynefen.news.ui.MainActivity;
import com.cynefen.shortvideo.pbf.shortvideo.adapter.VideoListAdapter;
import com.cynefen.shortvideo.ui.OtherInfoActivity;
import com.veldatia.fala.activity.SettingActivity;
import com.veldatia.fala.dialog.LoginDialogActivity;
import com.veldatia.fala.profile.UserCenterFragment;

import org.junit.Test;

import java.util.List;

import model.Video;

/** J2 the tourist session, J3 Google/Facebook sign-in and the login gates, J6 logout. */
public class AccountTest extends AppCase {

    @Test
    public void aTouristSessionStartsAtFirstLaunchAndIsRenewedWhenTheServerDropsIt() {
        MainActivity main = launch();
        RecyclerView feed = main.findViewById(R.id.recy_video);
        // Waits both for a filled feed and for the server to accept the token the app holds, since
        // me() sends that token.
        eventually(() -> feed.getAdapter() != null && feed.getAdapter().getItemCount() > 0
                && me().status == 200);
        // Kept so that a renewed session can be recognised by a different token.
        String first = session().getToken();
        assertFalse(session().isLoggedIn());
        assertTrue(me().get("nickname").startsWith("Guest"));

        // Signed out on the server's side: the next request gets a 401.
        assertEquals(204, call("DELETE", "user/signout", first, null).status);
        // The wait below reads this same list again; shown is compared by identity, so an equal
        // but newly loaded Video at index 0 still counts as a reload.
        List<Video> videos = ((VideoListAdapter) feed.getAdapter()).getVideos();
        Video shown = videos.get(0);
        // Reselecting the short-video tab makes the app ask the server again with the dropped
        // token.
        click(main, R.id.llShortVideo);
        eventually("feed reloaded", () -> !videos.isEmpty() && videos.get(0) != shown);
        // Renewal must give a token different from the first one that the server accepts, and the
        // user must still be a tourist.
        eventually(() -> !first.equals(session().getToken()) && me().status == 200);
        assertFalse(session().isLoggedIn());
    }

    @Test
    public void googleSignInStartsTheSessionAndMeShowsTheAccount() {
        MainActivity main = signInWithGoogle("hana@example.com");
        // One reply taken now; the lambdas below read its fields and do not ask the server again.
        Reply me = me();
        assertEquals(session().getUserId(), me.get("id"));
        click(main, R.id.llMine);
        host.run(300);
        assertTrue(main.getSupportFragmentManager().findFragmentById(R.id.content) instanceof UserCenterFragment);
        eventually(() -> me.get("nickname").equals(text(main, R.id.user_name_tv)));
        assertTrue(host.texts().contains("ID:" + me.get("id")));
    }

    @Test
    public void aTouristIsAskedToSignInByEveryGatedAction() {
        MainActivity main = launch();
        RecyclerView feed = main.findViewById(R.id.recy_video);
        eventually(() -> feed.getChildCount() > 0);
        // Ids not found on the main screen are looked up in the first feed row, so the feed must
        // have a row; each click must raise the login dialog, or closeLoginDialog's wait fails.
        for (int gate : new int[]{R.id.llMine, R.id.imMore, R.id.view_praise, R.id.ed_comment, R.id.iv_follow}) {
            View view = main.findViewById(gate) != null ? main.findViewById(gate) : feed.getChildAt(0).findViewById(gate);
            view.performClick();
            closeLoginDialog();
        }
        openProfile("2");
        // The follow button on another user's profile, reached by deep link, is gated too.
        closeLoginDialog(open(front(OtherInfoActivity.class), R.id.focus_tv, LoginDialogActivity.class));
        assertFalse(session().isLoggedIn());
    }

    private void closeLoginDialog() {
        closeLoginDialog(front(LoginDialogActivity.class));
    }

    /**
     * Closes the dialog by its close icon and waits up to 5 s for another screen to be in front;
     * the wait's result is not asserted.
     */
    private void closeLoginDialog(LoginDialogActivity dialog) {
        click(dialog, R.id.close_ico);
        host.waitFor(() -> !(host.activity() instanceof LoginDialogActivity), 5000);
    }

    @Test
    public void logoutFromSettingsReturnsToANewTouristSession() {
        MainActivity main = signInWithGoogle("rami@example.com");
        // The member's token, kept to show afterwards that the server revoked it.
        String member = session().getToken();
        SettingActivity settings = fromMe(main, R.id.setting_tv, SettingActivity.class);
        assertEquals("Log out", text(settings, R.id.logout_tv));
        click(settings, R.id.logout_tv);
        // The logout confirmation is a Dialog, so its OK is tapped on the latest dialog.
        tap(R.id.ok_tv);

        front(MainActivity.class);
        eventually(() -> !member.equals(session().getToken()) && me().status == 200);
        // The old member token must now be refused with 401.
        assertEquals(401, call("GET", "user", member, null).status);
        assertTrue(me().get("nickname").startsWith("Guest"));
        open(main, R.id.llMine, LoginDialogActivity.class);
    }
}
