package com.cynefen.news.account;

import static com.cynefen.news.account.Users.call;
import static com.cynefen.news.account.Users.session;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.util.Base64;
import android.widget.EditText;

import com.cynefen.news.Host;
import com.cynefen.shortvideo.ui.OtherInfoActivity;
import com.veldatia.fala.R;
import com.veldatia.fala.activity.MyFansActivity;
import com.veldatia.fala.activity.SetAutoBackActivity;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;

/** J26 fans and following lists of oneself and of another user, with paging; the auto-reply for new fans. */
@RunWith(RobolectricTestRunner.class)
public class FansTest {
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
    public void fansAndFollowingListsPageAndTheAutoReplyIsSaved() {
        Users.signInWithGoogle(host, "sami@example.com");
        String me = session().getUserId();
        for (int i = 0; i < 21; i++) {
            String token = call("POST", "user/signin/openplat", null, "open_platform_id=1&open_id=fan" + i + "-" + me).get("token");
            assertEquals(200, call("PUT", "relationship/follow/" + me, token, null).status);
        }
        call("PUT", "relationship/follow/1", session().getToken(), null);
        call("PUT", "relationship/follow/2", session().getToken(), null);

        host.open(Uri.parse("fala://faladeeplink?userInfo=" + Base64.encodeToString(me.getBytes(), Base64.NO_WRAP)));
        OtherInfoActivity profile = host.waitForActivity(OtherInfoActivity.class, 10000);
        host.run(1000);
        profile.findViewById(com.cynefen.shortvideo.R.id.fans_ly).performClick();
        MyFansActivity fans = host.waitForActivity(MyFansActivity.class, 5000);
        assertEquals(Arrays.asList("My followers", "Auto reply"), host.texts().subList(0, 2));
        RecyclerView rows = fans.findViewById(R.id.rvFans);
        assertTrue(host.waitFor(() -> rows.getAdapter().getItemCount() == 20, 5000));
        fans.a(fans.findViewById(R.id.srFans));
        assertTrue("the second page", host.waitFor(() -> rows.getAdapter().getItemCount() == 22, 5000));
        rows.scrollToPosition(21);
        String firstFan = "User" + (Integer.parseInt(me) + 1);
        assertTrue("the first follower ends the list", host.waitFor(() -> host.texts().contains(firstFan), 2000));
        fans.a(fans.findViewById(R.id.srFans));
        host.run(500);
        assertEquals("no third page", 22, rows.getAdapter().getItemCount());

        // The auto-reply for new followers: refused empty, then saved.
        fans.findViewById(R.id.ll_auto_back).performClick();
        SetAutoBackActivity reply = host.waitForActivity(SetAutoBackActivity.class, 5000);
        EditText message = reply.findViewById(R.id.et_auto_back);
        host.run(500);
        message.setText("");
        reply.findViewById(R.id.tv_done).performClick();
        assertEquals("Content cannot be empty", ShadowToast.getTextOfLatestToast());
        message.setText("Thanks for following!");
        reply.findViewById(R.id.tv_done).performClick();
        host.waitForActivity(MyFansActivity.class, 5000);
        assertEquals("Thanks for following!", call("GET", "user/message?follow=1", session().getToken(), null).get("message"));
        fans.findViewById(R.id.ibBack).performClick();

        host.waitForActivity(OtherInfoActivity.class, 5000).findViewById(com.cynefen.shortvideo.R.id.focus_ly).performClick();
        MyFansActivity following = host.waitForActivity(MyFansActivity.class, 5000);
        assertTrue(host.waitFor(() -> host.texts().containsAll(Arrays.asList("I follow", "Amal", "Omar")), 5000));
        assertFalse(host.texts().contains("Auto reply"));
        following.findViewById(R.id.ibBack).performClick();

        // Another user's lists.
        host.open(Uri.parse("fala://faladeeplink?userInfo=" + Base64.encodeToString("1".getBytes(), Base64.NO_WRAP)));
        OtherInfoActivity amal = host.waitForActivity(OtherInfoActivity.class, 10000);
        host.run(500);
        amal.findViewById(com.cynefen.shortvideo.R.id.fans_ly).performClick();
        host.waitForActivity(MyFansActivity.class, 5000);
        assertTrue(host.waitFor(() -> host.texts().containsAll(Arrays.asList("Their followers", "Omar", "Yusuf", "User" + me)), 5000));
        assertFalse(host.texts().contains("Auto reply"));
        host.activity().findViewById(R.id.ibBack).performClick();
        host.waitForActivity(OtherInfoActivity.class, 5000).findViewById(com.cynefen.shortvideo.R.id.focus_ly).performClick();
        host.waitForActivity(MyFansActivity.class, 5000);
        assertTrue(host.waitFor(() -> host.texts().containsAll(Arrays.asList("They follow", "Omar", "Lina")), 5000));
    }
}
