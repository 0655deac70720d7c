/*
 * Tests of three background services run at launch or from outside the app. The update check is
 * driven by versions the test publishes on the server, and the published version is restored at
 * the end even after a failure. The country lookup is fed a last known network location through
 * the shadow LocationManager, and its result is read from LocationPrefs. Push opening is driven by
 * broadcasting an intent to OneSignal's NotificationOpenedReceiver with a payload built by hand.
 */
package com.cynefen.news.account;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.location.*;
import android.view.View;

import com.cynefen.common.config.AppConfig;
import com.cynefen.news.Host;
import com.cynefen.news.R;
import com.cynefen.news.dialog.UpdateDialog;
import com.cynefen.news.ui.WebActivity;
import com.cynefen.shortvideo.ui.VideoDetailActivity;
import com.cynefen.utils.storage.LocationPrefs;
import com.onesignal.*;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** J28 the update check, J29 the country from the phone's location, J30 opening a push notification. */
public class ServicesTest extends AppCase {

    private UpdateDialog updateAtLaunch() {
        // Cleared first so that dialog() cannot return one left from an earlier launch; with no
        // update dialog within 3 s the null cast gives null.
        ShadowDialog.reset();
        launch();
        host.waitFor(() -> dialog() instanceof UpdateDialog, 3000);
        return (UpdateDialog) dialog();
    }

    @Test
    public void updatesAreOfferedOnceWhenOptionalAndCannotBeClosedWhenForced() {
        try {
            // The two publishes differ in their second argument, and the tests expect the first
            // offer to close and the second not.
            Host.server().publishVersion(2, 0, "2.0.0", "Faster feed");
            UpdateDialog optional = updateAtLaunch();
            assertEquals("New version 2.0.0", ((android.widget.TextView) optional.findViewById(R.id.tvVersionName)).getText().toString());
            optional.findViewById(R.id.ivClose).performClick();
            assertFalse(optional.isShowing());
            host.close();
            // After the optional offer was closed, launching again with the same version must show
            // no dialog.
            assertNull("offered once", updateAtLaunch());
            host.close();

            Host.server().publishVersion(3, 2, "3.0.0", "Required fix");
            UpdateDialog forced = updateAtLaunch();
            assertEquals(View.INVISIBLE, forced.findViewById(R.id.ivClose).getVisibility());
            // Back must not dismiss a forced update.
            forced.onBackPressed();
            assertTrue(forced.isShowing());
        } finally {
            Host.server().publishVersion(1, 0, "1.0.0", "First release.");
        }
    }

    /** The country the app finds at the phone's last known location. */
    private String countryAt(double latitude, double longitude, long ms) {
        // Sets the network provider's last known location, launches, and polls (running services
        // each time) until the stored latitude equals the given one, or until ms pass.
        Context app = RuntimeEnvironment.getApplication();
        Location location = new Location(LocationManager.NETWORK_PROVIDER);
        location.setLatitude(latitude);
        location.setLongitude(longitude);
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE))
                .setLastKnownLocation(LocationManager.NETWORK_PROVIDER, location);
        launch();
        host.waitFor(() -> {
            host.runServices();
            return String.valueOf(latitude).equals(new LocationPrefs(app).getString(LocationPrefs.latitudeKey, ""));
        }, ms);
        // After the latitude is stored, 1000 more ms are run for the country code to be written
        // before the host is closed.
        host.run(1000);
        host.close();
        // The stored country code, or "" if none was saved.
        return new LocationPrefs(app).getString("country_code", "");
    }

    @Test
    public void theCountryIsFoundFromTheLocationAndKeptWhenTheAnswerHasNone() {
        // Only 1 s is waited, since without the permission no lookup is expected.
        assertEquals("no permission, no lookup", "", countryAt(29.37, 47.98, 1000));
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION);
        assertEquals("KW", countryAt(29.37, 47.98, 10000));
        assertEquals("KW", AppConfig.getInstance().getCountryCode(RuntimeEnvironment.getApplication()));
        // When the answer for this point has no country, the earlier KW is kept.
        assertEquals("at sea: kept", "KW", countryAt(10.0, 60.0, 10000));
    }

    /** The push service's part: the user taps a OneSignal notification that carries the data. */
    private void tap(String additionalData) throws Exception {
        // The notification id i is derived from the data's hashCode, so each payload gets its own
        // id; a holds the additional data.
        JSONObject custom = new JSONObject().put("i", "n-" + additionalData.hashCode()).put("a", new JSONObject(additionalData));
        Context app = RuntimeEnvironment.getApplication();
        // OneSignal reads the data from the onesignalData extra, with the custom object stored in
        // it as a string; 7 is the Android notification id.
        app.sendBroadcast(new Intent(app, NotificationOpenedReceiver.class).setPackage(app.getPackageName())
                .putExtra("onesignalData", new JSONObject().put("custom", custom.toString()).toString())
                .putExtra("androidNotificationId", 7));
        host.run(500);
    }

    @Test
    public void aTappedVideoNotificationOpensTheVideoAndOthersOpenNothing() throws Exception {
        launch();
        // Neither a type 1 payload nor one without v3 may open a screen, so MainActivity stays in
        // front.
        tap("{\"v3\":{\"type\":1,\"data\":{\"articleId\":\"3\"}}}");
        tap("{\"method\":\"open\"}");
        assertTrue(host.activity() instanceof com.cynefen.news.ui.MainActivity);
        tap("{\"v3\":{\"type\":3,\"data\":{\"articleId\":\"3\"}}}");
        // A type 3 payload opens the video, passing articleId as param_video_id.
        assertEquals("3", front(VideoDetailActivity.class).getIntent().getStringExtra("param_video_id"));
    }
}
