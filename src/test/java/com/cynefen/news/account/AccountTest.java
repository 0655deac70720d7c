package com.cynefen.news.account;

import static com.cynefen.news.account.Users.call;
import static com.cynefen.news.account.Users.session;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.net.Uri;
import android.util.Base64;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.cynefen.common.util.PrefUtils;
import com.cynefen.news.Host;
import com.cynefen.news.R;
import com.cynefen.news.ui.MainActivity;
import com.cynefen.shortvideo.pbf.shortvideo.adapter.VideoListAdapter;
import com.cynefen.shortvideo.ui.OtherInfoActivity;
import com.veldatia.fala.activity.SettingActivity;
import com.veldatia.fala.dialog.LoginDialogActivity;
import com.veldatia.fala.profile.UserCenterFragment;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import model.Video;

/** J2 the tourist session, J3 Google/Facebook sign-in and the login gates, J6 logout. */
@RunWith(RobolectricTestRunner.class)
public class AccountTest {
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
    public void touristSessionStartsAtFirstLaunchAndIsRenewedWhenTheServerDropsIt() {
        host.launch();
        MainActivity main = host.waitForActivity(MainActivity.class, 10000);
        RecyclerView feed = main.findViewById(com.cynefen.shortvideo.R.id.recy_video);
        assertTrue(host.waitFor(() -> feed.getAdapter() != null && feed.getAdapter().getItemCount() > 0, 10000));
        assertTrue(host.waitFor(() -> call("GET", "user", session().getToken(), null).status == 200, 10000));
        String first = session().getToken();
        assertFalse(session().isLoggedIn());
        assertTrue(call("GET", "user", first, null).get("nickname").startsWith("Guest"));

        // The server ends the session (signed out elsewhere); the next request gets a 401.
        assertEquals(204, call("DELETE", "user/signout", first, null).status);
        Video before = ((VideoListAdapter) feed.getAdapter()).getVideos().get(0);
        main.findViewById(R.id.llShortVideo).performClick();

        assertTrue("feed reloaded", host.waitFor(() -> ((VideoListAdapter) feed.getAdapter()).getVideos().size() > 0
                && ((VideoListAdapter) feed.getAdapter()).getVideos().get(0) != before, 15000));
        assertTrue(host.waitFor(() -> !first.equals(session().getToken())
                && call("GET", "user", session().getToken(), null).status == 200, 10000));
        assertFalse(session().isLoggedIn());
    }

    @Test
    public void aStaleStoredTokenIsReplacedByANewTouristSession() {
        PrefUtils.putString2("fala_user_token_key", "stale");
        session().refreshUserInfo();
        host.launch();
        host.waitForActivity(MainActivity.class, 10000);
        assertTrue(host.waitFor(() -> !"stale".equals(session().getToken())
                && call("GET", "user", session().getToken(), null).status == 200, 15000));
        assertFalse(session().isLoggedIn());
    }

    @Test
    public void googleSignInStartsTheSessionAndMeShowsTheAccount() {
        MainActivity main = Users.signInWithGoogle(host, "hana@example.com");
        Users.Reply me = call("GET", "user", session().getToken(), null);
        assertEquals(200, me.status);
        assertEquals(session().getUserId(), me.get("id"));

        main.findViewById(R.id.llMine).performClick();
        host.run(300);
        assertTrue(Users.shown(main) instanceof UserCenterFragment);
        TextView name = main.findViewById(com.veldatia.fala.R.id.user_name_tv);
        assertTrue(host.waitFor(() -> me.get("nickname").equals(name.getText().toString()), 5000));
        assertTrue(host.texts().contains("ID:" + me.get("id")));
    }

    @Test
    public void aTouristIsAskedToSignInByEveryGatedAction() {
        host.launch();
        MainActivity main = host.waitForActivity(MainActivity.class, 10000);
        RecyclerView feed = main.findViewById(com.cynefen.shortvideo.R.id.recy_video);
        assertTrue(host.waitFor(() -> feed.getChildCount() > 0, 10000));
        View item = feed.getChildAt(0);

        int[] gates = {R.id.llMine, R.id.imMore, com.cynefen.shortvideo.R.id.view_praise,
                com.cynefen.shortvideo.R.id.ed_comment, com.cynefen.shortvideo.R.id.iv_follow};
        for (int gate : gates) {
            View view = main.findViewById(gate) != null ? main.findViewById(gate) : item.findViewById(gate);
            view.performClick();
            closeLoginDialog();
        }

        host.open(Uri.parse("fala://faladeeplink?userInfo=" + Base64.encodeToString("2".getBytes(), Base64.NO_WRAP)));
        OtherInfoActivity profile = host.waitForActivity(OtherInfoActivity.class, 10000);
        profile.findViewById(com.cynefen.shortvideo.R.id.focus_tv).performClick();
        closeLoginDialog();
        assertEquals(0, call("GET", "users/2", session().getToken(), null).json
                .getAsJsonObject("relationship").get("is_following").getAsInt());
        assertFalse(session().isLoggedIn());
    }

    private void closeLoginDialog() {
        LoginDialogActivity dialog = host.waitForActivity(LoginDialogActivity.class, 5000);
        dialog.findViewById(com.veldatia.fala.R.id.close_ico).performClick();
        host.waitFor(() -> !(host.activity() instanceof LoginDialogActivity), 5000);
    }

    @Test
    public void failedOrCancelledSocialSignInLeavesTheTourist() {
        host.launch();
        MainActivity main = host.waitForActivity(MainActivity.class, 10000);
        main.findViewById(R.id.llMine).performClick();
        LoginDialogActivity dialog = host.waitForActivity(LoginDialogActivity.class, 5000);

        // Facebook's SDK has no app id here and reports an error.
        dialog.findViewById(com.veldatia.fala.R.id.icon_login_facebook).performClick();
        host.run(200);
        assertEquals("Login failed", ShadowToast.getTextOfLatestToast());

        // The Google account chooser is closed without a choice.
        dialog.findViewById(com.veldatia.fala.R.id.icon_login_google).performClick();
        host.answer(dialog, Activity.RESULT_CANCELED, null);
        host.run(500);
        assertTrue(host.activity() instanceof LoginDialogActivity);
        assertFalse(session().isLoggedIn());
    }

    @Test
    public void logoutFromSettingsReturnsToANewTouristSession() {
        MainActivity main = Users.signInWithGoogle(host, "rami@example.com");
        String member = session().getToken();
        main.findViewById(R.id.llMine).performClick();
        host.run(300);
        main.findViewById(com.veldatia.fala.R.id.more_ico).performClick();
        ShadowDialog.getLatestDialog().findViewById(com.veldatia.fala.R.id.setting_tv).performClick();
        SettingActivity settings = host.waitForActivity(SettingActivity.class, 5000);
        TextView logout = settings.findViewById(com.veldatia.fala.R.id.logout_tv);
        assertEquals("Log out", logout.getText().toString());
        logout.performClick();
        ShadowDialog.getLatestDialog().findViewById(com.veldatia.fala.R.id.ok_tv).performClick();

        host.waitForActivity(MainActivity.class, 10000);
        assertTrue(host.waitFor(() -> !member.equals(session().getToken())
                && call("GET", "user", session().getToken(), null).status == 200, 10000));
        assertFalse(session().isLoggedIn());
        assertEquals(401, call("GET", "user", member, null).status);
        assertTrue(call("GET", "user", session().getToken(), null).get("nickname").startsWith("Guest"));
        main.findViewById(R.id.llMine).performClick();
        host.waitForActivity(LoginDialogActivity.class, 5000);
    }
}
