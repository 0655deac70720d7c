package com.cynefen.news.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.view.View;
import android.widget.TextView;

import com.cynefen.common.config.AppConfig;
import com.cynefen.news.Host;
import com.cynefen.news.R;
import com.cynefen.news.dialog.UpdateDialog;
import com.cynefen.news.push.NotificationOpenHandler;
import com.cynefen.news.ui.MainActivity;
import com.cynefen.news.ui.WebActivity;
import com.cynefen.shortvideo.ui.VideoDetailActivity;
import com.cynefen.utils.storage.LocationPrefs;
import com.onesignal.OSNotification;
import com.onesignal.OSNotificationOpenResult;
import com.onesignal.OSNotificationPayload;
import com.veldatia.fala.activity.SettingActivity;
import com.veldatia.fala.dialog.CheckVersionDialog;

import org.json.JSONObject;
import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** J28 the update check, J29 the country from the phone's location, J30 opening a push notification. */
@RunWith(RobolectricTestRunner.class)
public class ServicesTest {
    private final Host host = new Host();

    @BeforeClass
    public static void startServer() {
        Host.server();
    }

    @After
    public void close() {
        host.close();
    }

    private UpdateDialog updateDialogAtLaunch() {
        host.launch();
        host.waitForActivity(MainActivity.class, 10000);
        host.waitFor(() -> ShadowDialog.getLatestDialog() instanceof UpdateDialog, 5000);
        return (UpdateDialog) ShadowDialog.getLatestDialog();
    }

    @Test
    public void updatesAreOfferedOnceWhenOptionalAndCannotBeClosedWhenForced() {
        try {
            Host.server().publishVersion(2, 0, "2.0.0", "Faster feed");
            UpdateDialog optional = updateDialogAtLaunch();
            assertEquals("New version 2.0.0", ((TextView) optional.findViewById(R.id.tvVersionName)).getText().toString());
            assertEquals("Faster feed\n", ((TextView) optional.findViewById(R.id.tvVerSionInfo)).getText().toString());
            assertEquals(View.VISIBLE, optional.findViewById(R.id.ivClose).getVisibility());
            optional.findViewById(R.id.ivClose).performClick();
            assertFalse(optional.isShowing());
            host.close();
            ShadowDialog.reset();
            host.launch();
            host.waitForActivity(MainActivity.class, 10000);
            host.run(1500);
            assertNull("offered once", ShadowDialog.getLatestDialog());
            host.close();

            Host.server().publishVersion(3, 2, "3.0.0", "Required fix");
            UpdateDialog forced = updateDialogAtLaunch();
            assertEquals(View.INVISIBLE, forced.findViewById(R.id.ivClose).getVisibility());
            forced.onBackPressed();
            assertTrue(forced.isShowing());
            forced.findViewById(R.id.tvUpNow).performClick();
            WebActivity page = host.waitForActivity(WebActivity.class, 5000);
            assertTrue(page.getIntent().getStringExtra("url").endsWith("/pages/release"));
        } finally {
            Host.server().publishVersion(1, 0, "1.0.0", "First release.");
        }
    }

    @Test
    public void settingsCheckTheVersionAndOpenTheStoreForANewOne() {
        MainActivity main = Users.signInWithGoogle(host, "adel@example.com");
        main.findViewById(R.id.llMine).performClick();
        host.run(300);
        main.findViewById(com.veldatia.fala.R.id.more_ico).performClick();
        ShadowDialog.getLatestDialog().findViewById(com.veldatia.fala.R.id.setting_tv).performClick();
        SettingActivity settings = host.waitForActivity(SettingActivity.class, 5000);

        settings.findViewById(com.veldatia.fala.R.id.version_rly).performClick();
        assertTrue(host.waitFor(() -> "A new version is available".equals(ShadowToast.getTextOfLatestToast()), 5000));
        try {
            Host.server().publishVersion(2, 0, "2.0.0", "Faster feed");
            ShadowToast.reset();
            settings.findViewById(com.veldatia.fala.R.id.version_rly).performClick();
            assertTrue(host.waitFor(() -> ShadowDialog.getLatestDialog() instanceof CheckVersionDialog, 5000));
            Dialog check = ShadowDialog.getLatestDialog();
            assertEquals("New version 2.0.0", ((TextView) check.findViewById(com.veldatia.fala.R.id.version_nums_tv)).getText().toString());
            check.findViewById(com.veldatia.fala.R.id.update_tv).performClick();
            Intent store = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            assertEquals("market://details?id=" + main.getPackageName(), store.getDataString());
        } finally {
            Host.server().publishVersion(1, 0, "1.0.0", "First release.");
        }
    }

    private static Location at(double latitude, double longitude) {
        Location location = new Location(LocationManager.NETWORK_PROVIDER);
        location.setLatitude(latitude);
        location.setLongitude(longitude);
        location.setTime(System.currentTimeMillis());
        return location;
    }

    @Test
    public void theCountryIsFoundFromTheLocationAndKeptWhenTheAnswerHasNone() {
        Context app = RuntimeEnvironment.getApplication();
        LocationManager locations = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(locations).setLastKnownLocation(LocationManager.NETWORK_PROVIDER, at(29.37, 47.98));

        // Without the permission nothing is looked up.
        host.launch();
        host.waitForActivity(MainActivity.class, 10000);
        host.waitFor(() -> { host.runServices(); return false; }, 1000);
        assertEquals("", new LocationPrefs(app).getString("country_code", ""));
        host.close();

        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION);
        host.launch();
        host.waitForActivity(MainActivity.class, 10000);
        assertTrue(host.waitFor(() -> {
            host.runServices();
            return "KW".equals(new LocationPrefs(app).getString("country_code", ""));
        }, 10000));
        assertEquals("KW", AppConfig.getInstance().getCountryCode(app));
        assertEquals("29.37", AppConfig.getInstance().getLatitude(app));
        host.close();

        // At sea the geocoder finds no country, and the one found before is kept.
        shadowOf(locations).setLastKnownLocation(LocationManager.NETWORK_PROVIDER, at(10.0, 60.0));
        host.launch();
        host.waitForActivity(MainActivity.class, 10000);
        assertTrue(host.waitFor(() -> {
            host.runServices();
            return "10.0".equals(new LocationPrefs(app).getString(LocationPrefs.latitudeKey, ""));
        }, 10000));
        host.waitFor(() -> false, 1000);
        assertEquals("KW", new LocationPrefs(app).getString("country_code", ""));
    }

    private static OSNotificationOpenResult tapped(String additionalData) throws Exception {
        OSNotificationPayload payload = new OSNotificationPayload();
        payload.additionalData = new JSONObject(additionalData);
        OSNotificationOpenResult result = new OSNotificationOpenResult();
        result.notification = new OSNotification();
        result.notification.payload = payload;
        return result;
    }

    @Test
    public void aTappedVideoNotificationOpensTheVideoAndOthersOpenNothing() throws Exception {
        host.launch();
        host.waitForActivity(MainActivity.class, 10000);
        NotificationOpenHandler handler = new NotificationOpenHandler();

        handler.notificationOpened(tapped("{\"v3\":{\"type\":1,\"data\":{\"articleId\":\"3\"}}}"));
        handler.notificationOpened(tapped("{\"method\":\"open\"}"));
        host.run(500);
        assertTrue(host.activity() instanceof MainActivity);

        handler.notificationOpened(tapped("{\"v3\":{\"type\":3,\"data\":{\"articleId\":\"3\"}}}"));
        VideoDetailActivity video = host.waitForActivity(VideoDetailActivity.class, 5000);
        assertEquals("3", video.getIntent().getStringExtra("param_video_id"));
    }
}
