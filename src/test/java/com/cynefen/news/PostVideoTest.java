/*
 * Tests the video posting flow against the replacement server, playing both the user, who taps
 * views found by drawable or text, and the phone: permission answers, a fake MediaStore provider,
 * shadowed video metadata, and a service runner. Services that the app starts are only queued by
 * Robolectric; until drains that queue on each poll, keeps one controller per service class and
 * destroys services that stopped themselves, so uploads run only while a test waits through until.
 * Uploads are steered through S3Uploader's endpoint system property. The posted video is checked
 * by fetching its bytes back from the server's media path.
 */
package com.cynefen.news;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.app.Service;
import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.cynefen.news.ui.MainActivity;
import com.cynefen.shortvideo.feed.shortvideo.ShortVideoDetailActivity;
import com.cynefen.shortvideo.service.UploadVideoService;
import com.cynefen.shortvideo.ui.TTVideoPostActivity;
import com.google.gson.Gson;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.lasque.tusdkvideodemo.album.MovieAlbumActivity;
import org.lasque.tusdkvideodemo.custom.CoverSelectActivity;
import org.lasque.tusdkvideodemo.custom.MovieEditorFullScreenActivity;
import org.lasque.tusdkvideodemo.custom.MoviePreviewAndCutFullScreenActivity;
import org.lasque.tusdkvideodemo.custom.MovieRecordFullScreenActivity;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.ServerSocket;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;
import java.util.function.Consumer;
import java.util.function.Predicate;

import app.media.S3Uploader;
import app.media.ServiceHolder;
import model.Video;

/** Posting a video (J18): album or camera, cut, edit, cover, title, upload and publish. */
@RunWith(RobolectricTestRunner.class)
public class PostVideoTest {
    /**
     * One Host per test instance; close releases it along with every service this test started.
     */
    private final Host host = new Host();
    /**
     * This is the test's own application object, which stands for a new process here.
     */
    private final Application app = RuntimeEnvironment.getApplication();
    /** The services the app started, as Android keeps one of each running. */
    private final Map<String, ServiceController<? extends Service>> services = new HashMap<>();
    /**
     * This counts up across every start in the test, so each startCommand gets its own id, as
     * Android gives.
     */
    private int startId;
    /** Told the name of each service just before it is started. */
    private Consumer<String> serviceStarting = name -> { };

    @BeforeClass
    public static void startServer() {
        // Sets up the shared server before any test signs in.
        Host.server();
    }

    /**
     * Each test's application stands for a new process, but the JVM keeps ARouter's state from the
     * first one, so ARouter would start screens through an application that is gone.
     */
    @Before
    public void newProcess() throws ReflectiveOperationException {
        // The field is static and private, so it is reached by reflection, and it must be reset
        // before any screen is opened through ARouter.
        Field context = Class.forName("com.alibaba.android.arouter.launcher._ARouter").getDeclaredField("mContext");
        context.setAccessible(true);
        context.set(null, app);
    }

    @After
    public void close() {
        Host.server();
        host.close();
        // Destroys every service still kept, so none outlives its test's application.
        for (ServiceController<? extends Service> service : services.values()) {
            service.destroy();
        }
    }

    @Test
    public void picksAVideoEditsItChoosesACoverAndPostsIt() throws IOException {
        MainActivity main = ImUsers.signIn(host, "amal@example.com", "password1");
        // Short names for the two results that answerPermissions takes, one per requested
        // permission in request order.
        int denied = PackageManager.PERMISSION_DENIED, granted = PackageManager.PERMISSION_GRANTED;
        // The location that the home screen asks for at the start is refused.
        answerPermissions(main, denied, denied, denied);
        // Asked for camera, microphone and storage, the user refuses the microphone: help, no recorder.
        main.findViewById(R.id.imMore).performClick();
        // Results go by index: camera granted, microphone refused, storage granted.
        answerPermissions(main, granted, denied, granted);
        // 300 ms lets the answer be handled; the recorder must not open and the main screen stays
        // in front.
        host.run(300);
        assertTrue("no recorder", host.activity() == main);
        Dialog help = ShadowDialog.getLatestDialog();
        assertTrue(help.isShowing());
        assertEquals(main.getString(com.cynefen.common.R.string.permission_help), ((TextView) help.findViewById(android.R.id.message)).getText().toString());
        help.dismiss();

        // A 3000 ms clip, which the cut screen later shows as 00:00 - 00:03.
        File clip = phoneHasVideo(3000);
        main.findViewById(R.id.imMore).performClick();
        Activity record = host.waitForActivity(MovieRecordFullScreenActivity.class, 5000);
        // The shadowed camera gives no preview, so the recorder disables its shutter icon.
        assertFalse("the camera gives no frames here", icon(record, android.R.drawable.ic_menu_camera).isEnabled());
        icon(record, android.R.drawable.ic_menu_gallery).performClick();

        Activity album = host.waitForActivity(MovieAlbumActivity.class, 5000);
        // The grid lists only the single video inserted by phoneHasVideo.
        AdapterView<?> grid = find(album, v -> v instanceof AdapterView);
        assertEquals(1, grid.getCount());
        // The row view is built from the adapter, and that view is what is passed for position 0.
        grid.performItemClick(grid.getAdapter().getView(0, null, grid), 0, 0);

        Activity cut = host.waitForActivity(MoviePreviewAndCutFullScreenActivity.class, 5000);
        // 3000 ms from the metadata reads as 00:00 to 00:03.
        assertTrue(host.texts().contains("00:00 - 00:03"));
        icon(cut, android.R.drawable.ic_media_next).performClick();

        Activity editor = host.waitForActivity(MovieEditorFullScreenActivity.class, 5000);
        icon(editor, android.R.drawable.ic_menu_save).performClick();

        // This waits longer than the other steps, since the editor saves before the post screen
        // opens.
        TTVideoPostActivity post = host.waitForActivity(TTVideoPostActivity.class, 10000);
        post.findViewById(R.id.llCover).performClick();
        Activity cover = host.waitForActivity(CoverSelectActivity.class, 5000);
        // Saving on the cover screen returns to the same post screen.
        icon(cover, android.R.drawable.ic_menu_save).performClick();
        host.waitForActivity(TTVideoPostActivity.class, 5000);

        ((EditText) post.findViewById(R.id.video_title_edt)).setText("My first clip");
        post.findViewById(R.id.release_video_tv).performClick();

        // until runs the services that the publish step starts; a new MainActivity instance, not
        // the one signed in on, appears once the cover is uploaded.
        assertTrue("cover uploaded", until(() -> host.activity() instanceof MainActivity && host.activity() != main, 20000));
        MainActivity after = (MainActivity) host.activity();
        // The video upload runs in a started service, so it moves only while until is polling.
        assertTrue("published", until(() -> ShadowToast.showedToast("Upload complete"), 30000));
        View progress = after.findViewById(R.id.post_video_pro_view);
        // At 100 the progress view keeps its Uploading… label but is hidden.
        assertEquals("Uploading…", ((TextView) progress.findViewById(R.id.upload_state_tv)).getText().toString());
        assertEquals("hidden at 100", View.GONE, progress.getVisibility());

        after.findViewById(R.id.llMine).performClick();
        RecyclerView[] list = new RecyclerView[1];
        // A one-element array holds the list, because the lambda can only capture effectively
        // final locals.
        assertTrue("my videos", until(() -> (list[0] = (RecyclerView) find(after.getWindow().getDecorView(), v -> v instanceof RecyclerView)) != null
                && list[0].getAdapter().getItemCount() > 0, 10000));
        // A holder for position 0 is created and bound by hand, so the tap does not depend on the
        // list having laid out its rows.
        RecyclerView.ViewHolder first = list[0].getAdapter().createViewHolder(list[0], list[0].getAdapter().getItemViewType(0));
        list[0].getAdapter().bindViewHolder(first, 0);
        first.itemView.findViewById(R.id.rlContent).performClick();
        Activity detail = host.waitForActivity(ShortVideoDetailActivity.class, 5000);
        assertTrue(until(() -> host.texts().contains("My first clip"), 10000));

        // The detail screen's key_vid extra is the id used to read the posted video from the API.
        Video posted = new Gson().fromJson(api("videos/" + detail.getIntent().getStringExtra("key_vid")), Video.class);
        String media = "http://127.0.0.1:" + Host.server().getPort() + "/media/";
        // The server must hold exactly the bytes of the file on the phone, so nothing was cut or
        // re-encoded along the way.
        assertArrayEquals("the video the server holds", Files.readAllBytes(clip.toPath()), fetch(media + posted.video, null));
        assertTrue("the cover", fetch(media + posted.thumb, null).length > 0);
    }

    @Test
    public void theEditorRefusesWhatItsLicenceDoesNotAllowAndSurvivesAFailedSave() throws IOException {
        // The clip goes into the gallery before sign-in, and phoneHasVideo also grants the storage
        // permissions.
        File clip = phoneHasVideo(3000);
        // One row in the audio table gives the music list exactly one song; its path is the clip's
        // folder plus song.mp3.
        ContentValues song = new ContentValues();
        song.put(MediaStore.Audio.Media.DATA, clip.getParent() + "/song.mp3");
        song.put(MediaStore.Audio.Media.TITLE, "Desert song");
        app.getContentResolver().insert(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, song);
        ImUsers.signIn(host, "amal@example.com", "password1");
        // The editor is opened directly with the clip's path, skipping the recorder and the cut
        // screen.
        Activity editor = host.start(new Intent(app, MovieEditorFullScreenActivity.class).putExtra("videoPath", clip.getPath()));

        text(editor, "Music").performClick();
        ListView songs = find(editor, v -> v instanceof ListView);
        // After the Music tap, the list's container must be visible.
        assertEquals(View.VISIBLE, ((View) songs.getParent()).getVisibility());
        songs.performItemClick(songs.getAdapter().getView(0, null, songs), 0, 0);
        // The refusal of licensed music shows up only in the TuSdk log, so the test reads
        // ShadowLog.
        assertTrue(ShadowLog.getLogsForTag("TuSdk").stream().anyMatch(log -> log.msg.contains("not allowed to user editor music")));

        // With the source file gone, the editor's save has to fail.
        assertTrue(clip.delete());
        icon(editor, android.R.drawable.ic_menu_save).performClick();
        // The save dialog must have been shown and closed again, not left open.
        assertTrue("the save dialog closes", until(() -> ShadowDialog.getLatestDialog() != null && !ShadowDialog.getLatestDialog().isShowing(), 5000));
        // After the failed save, the editor stays in front and is not finishing.
        assertTrue(host.activity() == editor && !editor.isFinishing());
    }

    @Test
    public void postingNeedsATitleAndAFailedUploadPublishesNothing() throws IOException {
        File clip = phoneHasVideo(3000);
        MainActivity main = ImUsers.signIn(host, "omar@example.com", "password2");
        TTVideoPostActivity post = (TTVideoPostActivity) host.start(new Intent(app, TTVideoPostActivity.class)
                .putExtra("video_path", clip.getPath()).putExtra("thumb_path", cover()));
        EditText title = post.findViewById(R.id.video_title_edt);
        // Both the empty title and a title of spaces must give the toast and no upload dialog.
        for (String blank : new String[]{"", "   "}) {
            title.setText(blank);
            post.findViewById(R.id.release_video_tv).performClick();
            assertTrue(ShadowToast.showedToast("Please add a description"));
            // Clears recorded toasts, so the next pass checks its own toast.
            ShadowToast.reset();
            assertTrue(ShadowDialog.getLatestDialog() == null || !ShadowDialog.getLatestDialog().isShowing());
        }

        title.setText("Lost clip");
        // The port was free a moment ago and its socket is closed, so connections to it are
        // refused.
        String storageDown = "http://127.0.0.1:" + closedPort();
        // Every upload through S3Uploader now goes to the refused port, starting with the cover.
        System.setProperty(S3Uploader.ENDPOINT_PROPERTY, storageDown);
        post.findViewById(R.id.release_video_tv).performClick();
        // The upload dialog closes when the cover upload fails, and the post screen stays in
        // front.
        assertTrue("the cover upload fails", until(() -> !ShadowDialog.getLatestDialog().isShowing(), 30000));
        assertTrue(host.activity() == post);

        Host.server();
        // The hook points the endpoint at the refused port just before UploadVideoService starts,
        // so the cover upload before it can succeed while the video upload fails.
        serviceStarting = name -> {
            if (name.equals(UploadVideoService.class.getName())) {
                System.setProperty(S3Uploader.ENDPOINT_PROPERTY, storageDown);
            }
        };
        post.findViewById(R.id.release_video_tv).performClick();
        assertTrue("cover uploaded", until(() -> host.activity() instanceof MainActivity && host.activity() != main, 20000));
        // The failure toast comes from the service run inside until.
        assertTrue("the video upload fails", until(() -> ShadowToast.showedToast("Upload failed"), 30000));
        assertEquals(View.GONE, host.activity().findViewById(R.id.post_video_pro_view).getVisibility());
        // Nothing was published: the server's list of the user's videos lacks the title.
        assertFalse(api("users/me/videos?count=24").contains("Lost clip"));
    }

    /** A GET of the server's API as the signed-in user. */
    private static String api(String path) throws IOException {
        // Authenticates as whoever the app's user service holds as signed in at the time of the
        // call.
        return new String(fetch("http://127.0.0.1:" + Host.server().getPort() + "/" + path,
                ServiceHolder.INSTANCE.getUserService().getToken()), StandardCharsets.UTF_8);
    }

    /**
     * getInputStream throws an IOException on an error status, so a failed GET fails the test
     * instead of returning a body.
     */
    private static byte[] fetch(String url, String token) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        if (token != null) {
            connection.setRequestProperty("Authorization", "Bearer " + token);
        }
        try (InputStream in = connection.getInputStream()) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            // read returns -1 at the end of the stream, which stops the loop.
            for (int n; (n = in.read(buffer)) > 0; ) {
                out.write(buffer, 0, n);
            }
            return out.toByteArray();
        }
    }

    private static int closedPort() throws IOException {
        // Port 0 asks the system for any free port; it is read before the socket closes.
        try (ServerSocket socket = new ServerSocket(0)) {
            return socket.getLocalPort();
        }
    }

    // ---- the phone's part

    /** The system's permission dialog, answered by the user: the answer goes to the screen that asked. */
    private void answerPermissions(Activity asker, int... results) {
        // The names are those of the asker's last permission request; results must have at least
        // as many entries, in the same order.
        String[] names = shadowOf(asker).getLastRequestedPermission().requestedPermissions;
        for (int i = 0; i < names.length; i++) {
            // Only the granted permissions are granted on the application, so later permission
            // checks agree with the answer.
            if (results[i] == PackageManager.PERMISSION_GRANTED) {
                shadowOf(app).grantPermissions(names[i]);
            }
        }
        // The answer is delivered as the system's permission screen would deliver it, under the
        // platform's extra keys, so it reaches the asker's permission callback.
        host.answer(asker, Activity.RESULT_OK, new Intent()
                .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES", names)
                .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_RESULTS", results));
    }

    /** A video in the phone's gallery (MediaStore), with what its decoder would read from it. */
    private File phoneHasVideo(long durationMs) throws IOException {
        // All four are granted up front, so the recorder and album open without asking.
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
        // Registers Gallery under the MediaStore authority, so the app's media queries and these
        // inserts reach it.
        Robolectric.setupContentProvider(Gallery.class, MediaStore.AUTHORITY);
        File clip = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM), "clip.mp4");
        clip.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(clip)) {
            // 200 * 1024 zero bytes; the content only has to match when it is read back from the
            // server.
            out.write(new byte[200 * 1024]);
        }
        String path = clip.getAbsolutePath();
        // The shadow retriever reports the duration, a 540 x 960 size and, through addFrame, a 54
        // x 96 frame at time 0 for this path.
        ShadowMediaMetadataRetriever.addMetadata(path, MediaMetadataRetriever.METADATA_KEY_DURATION, String.valueOf(durationMs));
        ShadowMediaMetadataRetriever.addMetadata(path, MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH, "540");
        ShadowMediaMetadataRetriever.addMetadata(path, MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT, "960");
        ShadowMediaMetadataRetriever.addFrame(path, 0, Bitmap.createBitmap(54, 96, Bitmap.Config.ARGB_8888));
        ContentValues row = new ContentValues();
        row.put(MediaStore.Video.Media.DATA, path);
        row.put(MediaStore.Video.Media.DURATION, durationMs);
        app.getContentResolver().insert(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, row);
        return clip;
    }

    /** A cover frame as the editor writes it. */
    private static String cover() throws IOException {
        File cover = new File(Environment.getExternalStorageDirectory(), "cover/1.jpg");
        cover.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(cover)) {
            Bitmap.createBitmap(54, 96, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        return cover.getPath();
    }

    /** The phone's media store: rows kept per table, newest first. */
    public static class Gallery extends ContentProvider {
        /**
         * Rows are keyed by URI path, so audio and video rows stay in separate tables.
         */
        private final Map<String, List<ContentValues>> tables = new HashMap<>();

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            List<ContentValues> rows = tables.computeIfAbsent(uri.getPath(), k -> new ArrayList<>());
            // New rows go to index 0, which keeps each table newest first; the values are copied
            // into a new ContentValues.
            rows.add(0, new ContentValues(values));
            // The id is the row count after the insert: 1 for the first row, 2 for the second,
            // while the newest row sits at index 0.
            return ContentUris.withAppendedId(uri, rows.size());
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            // Selection, args and order are ignored, and a column that a row lacks comes back
            // null; the projection must not be null, since its length is read.
            MatrixCursor cursor = new MatrixCursor(projection);
            for (ContentValues row : tables.getOrDefault(uri.getPath(), new ArrayList<>())) {
                Object[] values = new Object[projection.length];
                for (int i = 0; i < projection.length; i++) {
                    values[i] = row.get(projection[i]);
                }
                cursor.addRow(values);
            }
            return cursor;
        }

        @Override
        public String getType(Uri uri) {
            // No MIME type; deletes and updates change nothing and report 0 rows.
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    /** Runs the services the app starts (one instance of each) while waiting for the condition. */
    private boolean until(BooleanSupplier condition, long millis) {
        return host.waitFor(() -> {
            Intent intent;
            // On each poll this drains every service start that Robolectric recorded since the
            // last one.
            while ((intent = shadowOf(app).getNextStartedService()) != null) {
                ResolveInfo info = app.getPackageManager().resolveService(intent, 0);
                // Intents that resolve to nothing or to another package's service are skipped.
                if (info == null || !app.getPackageName().equals(info.serviceInfo.packageName)) {
                    continue;
                }
                String name = info.serviceInfo.name;
                ServiceController<? extends Service> service = services.get(name);
                // The first start of a class builds and creates its controller; later starts reuse
                // it, as Android keeps one instance running.
                if (service == null) {
                    try {
                        service = Robolectric.buildService(Class.forName(name).asSubclass(Service.class), intent).create();
                    } catch (ClassNotFoundException e) {
                        throw new IllegalStateException(e);
                    }
                    services.put(name, service);
                }
                // The hook runs before onStartCommand, so a setting it makes is in place when the
                // service begins.
                serviceStarting.accept(name);
                service.withIntent(intent).startCommand(0, ++startId);
            }
            // A service that stopped itself is destroyed and dropped, so its next start builds a
            // new instance.
            services.values().removeIf(service -> {
                if (shadowOf(service.get()).isStoppedBySelf()) {
                    service.destroy();
                    return true;
                }
                return false;
            });
            // The condition is checked only after the started services have run.
            return condition.getAsBoolean();
        }, millis);
    }

    // ---- the user's part

    private static View icon(Activity activity, int drawable) {
        // Matches an ImageView whose drawable was created from the given resource id.
        return find(activity, v -> v instanceof ImageView && ((ImageView) v).getDrawable() != null
                && shadowOf(((ImageView) v).getDrawable()).getCreatedFromResId() == drawable);
    }

    private static TextView text(Activity activity, String text) {
        // The text must match exactly, not just its start.
        return find(activity, v -> v instanceof TextView && text.equals(((TextView) v).getText().toString()));
    }

    @SuppressWarnings("unchecked")
    private static <T extends View> T find(Activity activity, Predicate<View> test) {
        View found = find(activity.getWindow().getDecorView(), test);
        // A missing view fails with the screen's name; the unchecked cast to T fails at the caller
        // if the view has another type.
        assertNotNull("not on " + activity.getClass().getSimpleName(), found);
        return (T) found;
    }

    /**
     * Searches depth first, parent before children, and returns the first match; unlike
     * ImUsers.find, it ignores visibility.
     */
    private static View find(View view, Predicate<View> test) {
        if (test.test(view)) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), test);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
