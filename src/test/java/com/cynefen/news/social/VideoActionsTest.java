/*
 * Covers actions from a video's menu and share button: reporting with reasons the server supplies,
 * marking a video as not of interest, sharing through an installed app or the system chooser, and
 * downloading from the feed once storage permission is granted. Videos open through a deep link
 * whose payload is Base64-encoded JSON, and most outcomes are checked both by the toast shown and
 * by the server's state read through Social.get. Permission requests are answered by handing the
 * asking activity a result intent with the names and answers, as the system dialog would return
 * them.
 */
package com.cynefen.news.social;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Environment;
import android.support.v7.widget.RecyclerView;
import android.util.Base64;
import android.view.View;
import android.widget.TextView;

import com.cynefen.news.Host;
import com.cynefen.news.ImUsers;
import com.cynefen.news.ui.MainActivity;
import com.cynefen.shortvideo.R;
import com.cynefen.shortvideo.feed.shortvideo.ShortVideoDetailActivity;
import com.google.gson.JsonElement;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.Arrays;

/** J22 report a video, J23 not interested, J24 share, from a video's screen; J25 download from the feed. */
@RunWith(RobolectricTestRunner.class)
public class VideoActionsTest {
    private final Host host = new Host();

    @BeforeClass
    public static void startServer() {
        Host.server();
    }

    @After
    public void close() {
        host.close();
    }

    /** Signs in and opens the video from a shared link, as the user sees it. */
    private View openVideo(String email, String password, String id, String title) {
        ImUsers.signIn(host, email, password);
        // For id "3" the payload is {"shortVideoId":"3","shortVideoTraceId":"t"}; NO_WRAP keeps
        // line breaks out of the encoded text placed in the link's query.
        String link = Base64.encodeToString(("{\"shortVideoId\":\"" + id + "\",\"shortVideoTraceId\":\"t\"}").getBytes(), Base64.NO_WRAP);
        host.open(Uri.parse("fala://faladeeplink?shortvideo=" + link));
        ShortVideoDetailActivity detail = host.waitForActivity(ShortVideoDetailActivity.class, 10000);
        RecyclerView pages = detail.findViewById(R.id.recy_video);
        // The page counts as open only once a row showing the title is bound in the pager's list;
        // after the pause the row is looked up again for the caller.
        assertTrue(title, host.waitFor(() -> Social.row(host, pages, title) != null, 10000));
        host.run(600);
        return Social.row(host, pages, title);
    }

    /**
     * Returns whatever dialog was shown last, so it relies on the tap having opened the menu
     * dialog.
     */
    private Dialog more() {
        host.activity().findViewById(R.id.img_more).performClick();
        host.run(200);
        return ShadowDialog.getLatestDialog();
    }

    /**
     * Looks only at the first ten videos of the server's feed for the signed-in user.
     */
    private static boolean inFeed(String title) {
        for (JsonElement e : Social.get("videos?count=10").getAsJsonArray()) {
            if (title.equals(e.getAsJsonObject().get("title").getAsString())) {
                return true;
            }
        }
        return false;
    }

    @Test
    public void aVideoIsReportedWithTheServersReasonsAndOneNotOfInterestLeavesTheFeed() {
        openVideo("lina@example.com", "password3", "5", "My cat meets the vacuum");
        more().findViewById(R.id.more_report).performClick();
        host.run(200);
        Dialog report = ShadowDialog.getLatestDialog();
        RecyclerView reasons = report.findViewById(R.id.rvReason);
        // The reasons come from the server, so the test waits for one of them to be listed before
        // tapping.
        assertTrue("reasons", host.waitFor(() -> Social.row(host, reasons, "Violence") != null, 5000));
        Social.row(host, reasons, "Spam").findViewById(R.id.llContent).performClick();
        Social.row(host, reasons, "Violence").findViewById(R.id.llContent).performClick();
        Social.row(host, reasons, "Other").findViewById(R.id.llContent).performClick();
        // The fourth choice is refused: the first three taps are kept, and tapping another reason
        // only shows the limit toast.
        Social.row(host, reasons, "Copyright").findViewById(R.id.llContent).performClick();
        assertEquals("You can choose up to three", ShadowToast.getTextOfLatestToast());
        TextView send = report.findViewById(R.id.tvClose);
        send.performClick();
        assertTrue(host.waitFor(() -> "Report sent".equals(ShadowToast.getTextOfLatestToast()), 5000));
        assertFalse(report.isShowing());

        // Checked first, so the later absence from the feed can only come from the not-interested
        // action.
        assertTrue(inFeed("My cat meets the vacuum"));
        more().findViewById(R.id.moreNoInterest).performClick();
        assertEquals("We will show fewer videos like this", ShadowToast.getTextOfLatestToast());
        assertTrue("gone from the feed", host.waitFor(() -> !inFeed("My cat meets the vacuum"), 5000));
    }

    @Test
    public void aVideoIsSharedThroughTheAppsAndTheServerCountsIt() {
        View page = openVideo("omar@example.com", "password2", "3", "Oud by the sea");
        // A baseline read, so the expected counts do not depend on the seeded share count.
        int before = Social.get("videos/3").getAsJsonObject().get("share_count").getAsInt();
        page.findViewById(R.id.tv_share).performClick();
        Dialog share = ShadowDialog.getLatestDialog();
        share.findViewById(R.id.llWhatsApp).performClick();
        // With the package not installed, the tap only toasts; the later check for before + 1
        // shows this attempt was not counted.
        assertTrue(host.waitFor(() -> "App not installed".equals(ShadowToast.getTextOfLatestToast()), 5000));

        PackageInfo whatsApp = new PackageInfo();
        whatsApp.packageName = "com.whatsapp";
        // Once the package is in the shadow package manager, the same tap starts an activity
        // instead of the toast.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(whatsApp);
        page.findViewById(R.id.tv_share).performClick();
        share = ShadowDialog.getLatestDialog();
        share.findViewById(R.id.llWhatsApp).performClick();
        // The started intent targets the installed package and carries the video's share link in
        // its text.
        Intent sent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals("com.whatsapp", sent.getPackage());
        assertTrue(sent.getStringExtra(Intent.EXTRA_TEXT).contains("/share/video/3"));
        assertTrue("share counted", host.waitFor(() ->
                Social.get("videos/3").getAsJsonObject().get("share_count").getAsInt() == before + 1, 5000));

        page.findViewById(R.id.tv_share).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.llMoreShare).performClick();
        Intent chooser = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        // The chooser path counts too, bringing the total to before + 2.
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        assertTrue(host.waitFor(() ->
                Social.get("videos/3").getAsJsonObject().get("share_count").getAsInt() == before + 2, 5000));
    }

    @Test
    public void aVideoOfTheFeedIsDownloadedOnceTheStoragePermissionIsAllowed() {
        host.launch();
        MainActivity main = host.waitForActivity(MainActivity.class, 10000);
        RecyclerView feed = main.findViewById(R.id.recy_video);
        // The feed shows a single page at a time, so one child means the first video is laid out.
        assertTrue(host.waitFor(() -> feed.getChildCount() == 1, 10000));
        host.run(600);
        // Answers a permission request made by the main screen as it started;
        // getLastRequestedPermission in answerPermissions needs such a request to exist.
        answerPermissions(main, PackageManager.PERMISSION_DENIED);
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // The folder the download is expected to create and write into.
        File dir = new File(Environment.getExternalStorageDirectory(), "falaVideo");
        // Asked for storage, the user refuses; asked again, the user allows it.
        more().findViewById(R.id.more_download).performClick();
        answerPermissions(main, PackageManager.PERMISSION_DENIED);
        assertEquals("Storage permission is needed to save", ShadowToast.getTextOfLatestToast());
        // After a refusal the toast explains why, and nothing is created on storage.
        assertFalse(dir.exists());
        more().findViewById(R.id.more_download).performClick();
        answerPermissions(main, PackageManager.PERMISSION_GRANTED);
        assertTrue("downloaded", host.waitFor(() -> "Download finished".equals(ShadowToast.getTextOfLatestToast()), 10000));
        File[] files = dir.listFiles();
        assertNotNull(files);
        // Exactly one file, with the .mp4 ending and non-empty, once the permission is allowed.
        assertEquals(1, files.length);
        assertTrue(files[0].getName().endsWith(".mp4") && files[0].length() > 0);
    }

    /** The system's permission dialog, answered by the user: the answer goes to the screen that asked. */
    private void answerPermissions(Activity asker, int answer) {
        // Every requested permission gets the same answer, index for index with the names.
        String[] names = shadowOf(asker).getLastRequestedPermission().requestedPermissions;
        int[] results = new int[names.length];
        Arrays.fill(results, answer);
        if (answer == PackageManager.PERMISSION_GRANTED) {
            // Granting in the shadow application too keeps later permission checks in line with
            // the answer.
            shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(names);
        }
        // The intent carries the names and results under the extras a permission request result
        // uses, and is delivered to the activity that asked.
        host.answer(asker, Activity.RESULT_OK, new Intent()
                .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES", names)
                .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_RESULTS", results));
    }
}
