/*
 * Abstract base of the account and settings tests: one Host per test, the server started once per
 * class, and the host closed after every test. Its helpers fall into four groups: waits that fail
 * the test when a screen or condition does not come in time, view actions by id on an activity or
 * on the latest dialog, phone fixtures put into Robolectric's shadows (a Google account, a gallery
 * photo, permissions), and HTTP calls made straight to the API, whose base URL comes from the
 * fala.api.url system property. Tests use the UI to act and call() or me() to check what the
 * server stored.
 */
package com.cynefen.news.account;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.accounts.*;
import android.app.*;
import android.content.*;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;
import android.util.Base64;
import android.view.ViewGroup;
import android.widget.*;

import com.cynefen.news.Host;
import com.cynefen.news.R;
import com.cynefen.news.ui.MainActivity;
import com.google.gson.*;
import com.veldatia.fala.dialog.LoginDialogActivity;

import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.shadows.*;

import java.io.*;
import java.util.function.BooleanSupplier;

import okhttp3.*;

import app.media.*;

/** What the tests of accounts and settings share: the app, the phone's accounts and photos, the server's API. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppCase {
    protected final Host host = new Host();

    @BeforeClass
    public static void startServer() {
        Host.server();
    }

    @After
    public void close() {
        host.close();
    }

    /**
     * Read from ServiceHolder on each call, so a session replaced by renewal or logout is seen.
     */
    static UserService session() {
        return ServiceHolder.INSTANCE.getUserService();
    }

    <T extends Activity> T front(Class<T> screen) {
        return host.waitForActivity(screen, 10000);
    }

    void eventually(BooleanSupplier condition) {
        eventually("", condition);
    }

    void eventually(String what, BooleanSupplier condition) {
        // Fails after 20 s with the given message.
        assertTrue(what, host.waitFor(condition, 20000));
    }

    MainActivity launch() {
        host.launch();
        return front(MainActivity.class);
    }

    /** Signs in with a Google account of the phone, through Me and the login dialog. */
    MainActivity signInWithGoogle(String email) {
        // Order matters: Me opens the login dialog, the Google icon starts the account chooser,
        // and host.answer delivers the chosen account as the dialog's result.
        MainActivity main = launch();
        LoginDialogActivity dialog = open(main, R.id.llMine, LoginDialogActivity.class);
        click(dialog, R.id.icon_login_google);
        host.answer(dialog, Activity.RESULT_OK, chooseGoogleAccount(email));
        front(MainActivity.class);
        // Waits until the session is logged in and the user info is loaded, so callers can read
        // user() at once.
        eventually("signed in", () -> session().isLoggedIn() && user() != null);
        return main;
    }

    /** The phone's Google account, as the account chooser answers when the user picks it. */
    static Intent chooseGoogleAccount(String email) {
        // The account is added to the shadow AccountManager before the result is built, so the
        // name in the result exists on the phone.
        shadowOf(AccountManager.get(RuntimeEnvironment.getApplication())).addAccount(new Account(email, "com.google"));
        // These two extras are what an account chooser's result carries: the account's name and
        // its type com.google.
        return new Intent().putExtra(AccountManager.KEY_ACCOUNT_NAME, email)
                .putExtra(AccountManager.KEY_ACCOUNT_TYPE, "com.google");
    }

    <T extends Activity> T open(Activity a, int id, Class<T> screen) {
        click(a, id);
        return front(screen);
    }

    <T extends Activity> T fromMe(MainActivity main, int entry, Class<T> screen) {
        // After the Me tab, 300 ms are run for its fragment to show before the more icon, which
        // opens a dialog holding the entry.
        click(main, R.id.llMine);
        host.run(300);
        click(main, R.id.more_ico);
        tap(entry);
        return front(screen);
    }

    void openProfile(String userId) {
        // Same encoding as the userInfo deep link: Base64 of the id without line wrap.
        host.open(Uri.parse("fala://faladeeplink?userInfo=" + Base64.encodeToString(userId.getBytes(), Base64.NO_WRAP)));
    }

    /**
     * Throws NullPointerException when the activity has no view with that id.
     */
    static void click(Activity a, int id) {
        a.findViewById(id).performClick();
    }

    static void type(Activity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }

    /**
     * The view must be a TextView, or the cast throws.
     */
    static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /**
     * The latest dialog Robolectric recorded, or null if none has been shown.
     */
    static Dialog dialog() {
        return ShadowDialog.getLatestDialog();
    }

    /**
     * Needs a dialog already shown; the view is looked up only in the latest one.
     */
    static void tap(int id) {
        dialog().findViewById(id).performClick();
    }

    static model.FalaUserInfo user() {
        return session().getUserInfo();
    }

    static Intent started() {
        // Takes the next recorded started-activity intent off Robolectric's queue.
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    static String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    void said(String text) {
        eventually(text, () -> text.equals(toast()));
    }

    /** A photo in the phone's gallery (MediaStore), with the permissions to pick it. */
    static void galleryPhoto(String name, int color) {
        ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();
        ContentValues values = new ContentValues();
        values.put(MediaStore.Images.Media.DISPLAY_NAME, name);
        // Inserting a row gives a URI; the file path comes from the row's DATA column, and the PNG
        // is written there.
        Uri photo = resolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
        try (Cursor row = resolver.query(photo, new String[]{MediaStore.Images.Media.DATA}, null, null, null)) {
            row.moveToNext();
            File file = new File(row.getString(0));
            // The path's directory may not exist yet, so it is made first.
            file.getParentFile().mkdirs();
            // A 64 by 48 image filled with the one color.
            Bitmap bitmap = Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888);
            bitmap.eraseColor(color);
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, new FileOutputStream(file));
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        // Both permissions are granted for the picker to open the gallery and offer the camera.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA);
    }

    /** The image picker's grid: the camera cell, then the gallery's photos. */
    static GridView pickerGrid(Activity picker) {
        // Relies on the picker's layout: the content's first child, whose second child is the
        // grid.
        ViewGroup root = (ViewGroup) ((ViewGroup) picker.findViewById(android.R.id.content)).getChildAt(0);
        return (GridView) root.getChildAt(1);
    }

    /** A call of the server's API, as another device makes it. */
    static Reply call(String method, String path, String token, String form) {
        // A form string becomes a urlencoded body; null means no form.
        RequestBody body = form == null ? null : RequestBody.create(MediaType.parse("application/x-www-form-urlencoded"), form);
        Request.Builder request = new Request.Builder().url(System.getProperty("fala.api.url") + path)
                .method(method, body == null && !method.equals("GET") ? RequestBody.create(null, new byte[0]) : body);
        // A null token sends the request without Authorization, as for signing in.
        if (token != null) {
            request.header("Authorization", "Bearer " + token);
        }
        try (Response response = new OkHttpClient().newCall(request.build()).execute()) {
            String text = response.body().string();
            // A body not starting with "{" (such as an empty 204 reply) gives a null json, and
            // only the status can be read.
            return new Reply(response.code(), text.startsWith("{") ? new JsonParser().parse(text).getAsJsonObject() : null);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    static Reply me() {
        // Sends the app's current token, so it shows how the server sees the app's session.
        return call("GET", "user", session().getToken(), null);
    }

    static final class Reply {
        final int status;
        final JsonObject json;

        Reply(int status, JsonObject json) {
            this.status = status;
            this.json = json;
        }

        /**
         * Throws NullPointerException when the reply had no JSON or lacks the field.
         */
        String get(String name) {
            return json.get(name).getAsString();
        }
    }
}
