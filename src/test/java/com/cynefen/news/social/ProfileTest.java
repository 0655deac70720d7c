/*
 * Compares what profile screens show with what the server lists: shownTitles finds the visible
 * video list among a fragment manager's fragments, reaches its VideoAdapter through the wrapper's
 * innerAdapter field, and returns the sorted set of titles as text, while serverTitles builds the
 * same text from a server path, so equal strings mean the same titles in any order. The first test
 * opens another user's profile by deep link and checks its videos and likes tabs, the share
 * chooser and a report. The second posts a video with the same HTTP calls the app's uploader
 * makes, checks the Me tab's two lists, then deletes the video with a long press and confirms it
 * is gone from both list and server.
 */
package com.cynefen.news.social;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.support.v7.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.util.Base64;

import com.cynefen.news.Host;
import com.cynefen.news.ImUsers;
import com.cynefen.news.ui.MainActivity;
import com.cynefen.shortvideo.R;
import com.cynefen.shortvideo.ui.OtherInfoActivity;
import com.cynefen.shortvideo.ui.adapter.VideoAdapter;
import com.veldatia.fala.profile.UserCenterFragment;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.List;
import java.util.TreeSet;

import model.Video;

/** J15 another user's profile, J16 one's own profile on the Me tab. */
@RunWith(RobolectricTestRunner.class)
public class ProfileTest {
    /**
     * JUnit makes a new instance for each test, so each test has its own host, closed in close.
     */
    private final Host host = new Host();

    @BeforeClass
    public static void startServer() {
        Host.server();
    }

    @After
    public void close() {
        host.close();
    }

    /** The titles of the videos in the shown list of video tiles among the fragments. */
    private static String shownTitles(List<Fragment> fragments) {
        // The first visible fragment that has a video list wins; with none, "" is returned, which
        // never equals a server set, as an empty TreeSet still prints "[]".
        for (Fragment f : fragments) {
            if (!f.isHidden() && f.getView() != null && f.getView().findViewById(R.id.rvVideoList) != null) {
                return titles(f);
            }
        }
        return "";
    }

    private static String titles(Fragment list) {
        if (list == null || list.getView() == null) return "";
        RecyclerView view = list.getView().findViewById(R.id.rvVideoList);
        VideoAdapter adapter = find(view.getAdapter());
        // A TreeSet sorts the titles and keeps one of each, so two videos sharing a title count
        // once on both sides.
        TreeSet<String> titles = new TreeSet<>();
        for (Video v : adapter.getVideos()) titles.add(v.title);
        return titles.toString();
    }

    /** The titles of the videos the server lists at the path. */
    private static String serverTitles(String path) {
        TreeSet<String> titles = new TreeSet<>();
        for (JsonElement e : Social.get(path).getAsJsonObject().getAsJsonArray("data")) {
            titles.add(e.getAsJsonObject().get("title").getAsString());
        }
        return titles.toString();
    }

    /** The video adapter inside the list's status wrapper (LoadMoreAdapter.innerAdapter). */
    private static VideoAdapter find(RecyclerView.Adapter adapter) {
        try {
            // The status wrapper keeps the real adapter in its innerAdapter field; any reflection
            // failure becomes an IllegalStateException.
            java.lang.reflect.Field inner = adapter.getClass().getDeclaredField("innerAdapter");
            inner.setAccessible(true);
            return (VideoAdapter) inner.get(adapter);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    @Test
    public void anotherUsersProfileShowsHerVideosAndLikesAndIsSharedAndReported() {
        ImUsers.signIn(host, "lina@example.com", "password3");
        // The deep link carries the user id "1" in Base64 without line breaks, which opens that
        // user's profile.
        host.open(Uri.parse("fala://faladeeplink?userInfo=" + Base64.encodeToString("1".getBytes(), Base64.NO_WRAP)));
        OtherInfoActivity profile = host.waitForActivity(OtherInfoActivity.class, 10000);
        assertTrue("Amal's profile", host.waitFor(() -> Social.shows(profile.getWindow().getDecorView(), "Amal"), 5000));
        // The server's list, at most 50 videos, must contain the known video, and the profile must
        // then show exactly its titles.
        String videos = serverTitles("users/1/videos?count=50");
        assertTrue(videos, videos.contains("Lentil soup in five minutes"));
        assertTrue("her videos", host.waitFor(() -> shownTitles(profile.getSupportFragmentManager().getFragments())
                .equals(videos), 5000));

        TabLayout tabs = profile.findViewById(R.id.toolbar_tab);
        // The second tab holds the liked videos, compared with the server's praises list for video
        // path 1.
        tabs.getTabAt(1).select();
        host.run(300);
        String likes = serverTitles("videos/1/praises?count=50");
        assertTrue(likes, likes.contains("Oud by the sea"));
        assertTrue("her likes", host.waitFor(() -> shownTitles(profile.getSupportFragmentManager().getFragments())
                .equals(likes), 5000));

        profile.findViewById(R.id.more_ico).performClick();
        // The share entry is found by its text among the menu dialog's views, and its share option
        // must start a chooser whose wrapped intent text links to user 1's share page.
        Social.find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), v -> Social.shows(v, "Share") && v instanceof android.widget.TextView).performClick();
        host.run(200);
        ShadowDialog.getLatestDialog().findViewById(R.id.llMoreShare).performClick();
        Intent chooser = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        Intent sent = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertTrue(sent.getStringExtra(Intent.EXTRA_TEXT).contains("/share/user/1"));

        host.run(200);
        profile.findViewById(R.id.more_ico).performClick();
        Social.find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), v -> Social.shows(v, "Report") && v instanceof android.widget.TextView).performClick();
        host.run(200);
        Dialog report = ShadowDialog.getLatestDialog();
        RecyclerView reasons = report.findViewById(R.id.rvReason);
        assertTrue(host.waitFor(() -> Social.row(host, reasons, "Spam") != null, 5000));
        // Choosing the Spam reason and closing the report dialog sends the report, confirmed by a
        // toast.
        Social.row(host, reasons, "Spam").findViewById(R.id.llContent).performClick();
        report.findViewById(R.id.tvClose).performClick();
        assertTrue(host.waitFor(() -> "Report sent".equals(ShadowToast.getTextOfLatestToast()), 5000));
    }

    /** Posts a video as the signed-in user, uploading its file and cover as the app's uploader does. */
    private static String postVideo(String title) throws Exception {
        // The video file goes under the "user" category and its cover under "thumb"; the returned
        // keys are posted with the title, and the new video's id is the first of the user's videos
        // with that title.
        String video = upload("video", "user"), thumb = upload("image", "thumb");
        send("POST", "videos", "video=" + video + "&thumb=" + thumb + "&title=" + URLEncoder.encode(title, "UTF-8"),
                "Authorization", "Bearer " + token());
        for (JsonElement e : Social.get("users/me/videos?count=50").getAsJsonObject().getAsJsonArray("data")) {
            if (title.equals(e.getAsJsonObject().get("title").getAsString())) return e.getAsJsonObject().get("id").getAsString();
        }
        throw new AssertionError("not posted");
    }

    private static String upload(String type, String cate) throws Exception {
        // The sts reply supplies the object key, the credentials and the storage URL prefix; the
        // body "media" is sent there with an AWS-style authorization and the security token.
        JsonObject sts = Social.get("sts?type=" + type + "&cate=" + cate + "&num=1").getAsJsonObject();
        String key = sts.getAsJsonArray("key").get(0).getAsString();
        JsonObject credentials = sts.getAsJsonObject("credentials");
        send("PUT", sts.get("url_prefix").getAsString() + key, "media",
                "Authorization", "AWS " + credentials.get("key").getAsString() + ":signature",
                "x-amz-security-token", credentials.get("token").getAsString());
        return key;
    }

    private static void send(String method, String url, String body, String... headers) throws Exception {
        // Relative paths go to the local server's port, while absolute URLs such as the storage
        // prefix are used as given.
        HttpURLConnection c = (HttpURLConnection) new URL(url.startsWith("http") ? url
                : "http://127.0.0.1:" + Host.server().getPort() + "/" + url).openConnection();
        c.setRequestMethod(method);
        // Headers come as name and value pairs, so an odd count ends in an index error.
        for (int i = 0; i < headers.length; i += 2) c.setRequestProperty(headers[i], headers[i + 1]);
        c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
        c.setDoOutput(true);
        c.getOutputStream().write(body.getBytes("UTF-8"));
        // Dividing and multiplying by 100 turns any 2xx into 200, such as 204 into 200, so every
        // success passes and the message names the failing URL.
        assertEquals(url, 200, c.getResponseCode() / 100 * 100);
    }

    private static String token() {
        // The signed-in session's token, read from the app's service holder, authorizes the post.
        return app.media.ServiceHolder.INSTANCE.getUserService().getToken();
    }

    // A phone of 800 dp: on 470 dp, the Me tab's header leaves its lists no height.
    @Test
    @Config(qualifiers = "h800dp")
    public void myProfileShowsMyVideosAndLikesAndDeletesAVideo() throws Exception {
        MainActivity main = ImUsers.signIn(host, "amal@example.com", "password1");
        String id = postVideo("Tea at dawn");
        main.findViewById(com.cynefen.news.R.id.llMine).performClick();
        host.run(300);
        // The Me tab's fragment sits in the main screen's content container.
        UserCenterFragment me = (UserCenterFragment) main.getSupportFragmentManager().findFragmentById(com.cynefen.news.R.id.content);
        assertTrue("my name", host.waitFor(() -> Social.shows(me.getView(), "Amal"), 5000));
        String videos = serverTitles("users/me/videos?count=50");
        assertTrue(videos, videos.contains("Tea at dawn"));
        assertTrue("my videos", host.waitFor(() -> shownTitles(me.getChildFragmentManager().getFragments())
                .equals(videos), 5000));

        TabLayout tabs = me.getView().findViewById(R.id.toolbar_tab);
        // The tab count must reach two before the likes tab is selected.
        assertTrue(host.waitFor(() -> tabs.getTabCount() == 2, 5000));
        tabs.getTabAt(1).select();
        String likes = serverTitles("videos/1/praises?count=50");
        assertTrue("my likes", host.waitFor(() -> shownTitles(me.getChildFragmentManager().getFragments())
                .equals(likes), 5000));

        // A long press on the video's tile asks to delete it.
        tabs.getTabAt(0).select();
        host.run(300);
        RecyclerView mine = null;
        // The last visible child fragment gives the list; with none, mine stays null and the loop
        // below fails.
        for (Fragment f : me.getChildFragmentManager().getFragments()) if (!f.isHidden()) mine = f.getView().findViewById(R.id.rvVideoList);
        int tea = 0;
        while (!find(mine.getAdapter()).getVideos().get(tea).id.equals(id)) tea++;
        // Scrolling first makes the row laid out, since findViewHolderForAdapterPosition returns
        // null for positions with no view.
        mine.scrollToPosition(tea);
        host.run(200);
        mine.findViewHolderForAdapterPosition(tea).itemView.findViewById(R.id.rlContent).performLongClick();
        host.run(200);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Both the shown list and the server's list must lose the video within 5 s.
        assertTrue("gone from the list and the server", host.waitFor(() -> !shownTitles(me.getChildFragmentManager().getFragments())
                .contains("Tea at dawn") && !serverTitles("users/me/videos?count=50").contains("Tea at dawn"), 5000));
    }
}
