package com.cynefen.news.account;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.Manifest;
import android.accounts.AccountManager;
import android.app.Activity;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.view.ViewGroup;
import android.widget.GridView;

import com.cynefen.news.Host;
import com.cynefen.news.R;
import com.cynefen.news.ui.MainActivity;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.veldatia.fala.dialog.LoginDialogActivity;

import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import app.media.ServiceHolder;
import app.media.UserService;

/** What the tests of accounts share: the phone's Google account, signing in, and the server's API. */
final class Users {
    private Users() {
    }

    static UserService session() {
        return ServiceHolder.INSTANCE.getUserService();
    }

    /** Launches the app and signs in with a Google account of the phone, through Me and the login dialog. */
    static MainActivity signInWithGoogle(Host host, String email) {
        host.launch();
        MainActivity main = host.waitForActivity(MainActivity.class, 10000);
        main.findViewById(R.id.llMine).performClick();
        LoginDialogActivity dialog = host.waitForActivity(LoginDialogActivity.class, 5000);
        dialog.findViewById(com.veldatia.fala.R.id.icon_login_google).performClick();
        host.answer(dialog, Activity.RESULT_OK, chooseGoogleAccount(email));
        host.waitForActivity(MainActivity.class, 10000);
        assertTrue("signed in", host.waitFor(() -> session().isLoggedIn() && session().getUserInfo() != null, 10000));
        return main;
    }

    /** The phone holds the Google account, and the user picks it in the account chooser. */
    static Intent chooseGoogleAccount(String email) {
        AccountManager accounts = AccountManager.get(RuntimeEnvironment.getApplication());
        shadowOf(accounts).addAccount(new Account(email, "com.google"));
        return new Intent().putExtra(AccountManager.KEY_ACCOUNT_NAME, email)
                .putExtra(AccountManager.KEY_ACCOUNT_TYPE, "com.google");
    }

    /** A photo in the phone's gallery (MediaStore), and the file it is stored in. */
    static File galleryPhoto(String name, int color) {
        ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();
        ContentValues values = new ContentValues();
        values.put(MediaStore.Images.Media.DISPLAY_NAME, name);
        values.put(MediaStore.Images.Media.MIME_TYPE, "image/png");
        Uri photo = resolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
        File file;
        try (Cursor row = resolver.query(photo, new String[]{MediaStore.Images.Media.DATA}, null, null, null)) {
            row.moveToNext();
            file = new File(row.getString(0));
        }
        file.getParentFile().mkdirs();
        Bitmap bitmap = Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        try (OutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA);
        return file;
    }

    /** The image picker's grid (its cells: the camera, then the gallery's photos). */
    static GridView pickerGrid(Activity picker) {
        ViewGroup root = (ViewGroup) ((ViewGroup) picker.findViewById(android.R.id.content)).getChildAt(0);
        return (GridView) root.getChildAt(1);
    }

    static Fragment shown(MainActivity main) {
        return main.getSupportFragmentManager().findFragmentById(R.id.content);
    }

    /** One call of the server's API, as another device or the server's operators make it. */
    static Reply call(String method, String path, String token, String form) {
        try {
            HttpURLConnection c = (HttpURLConnection) new URL(System.getProperty("fala.api.url") + path).openConnection();
            c.setRequestMethod(method);
            if (token != null) {
                c.setRequestProperty("Authorization", "Bearer " + token);
            }
            if (form != null) {
                c.setDoOutput(true);
                c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
                try (OutputStream out = c.getOutputStream()) {
                    out.write(form.getBytes(StandardCharsets.UTF_8));
                }
            }
            int status = c.getResponseCode();
            InputStream in = status < 400 ? c.getInputStream() : c.getErrorStream();
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            if (in != null) {
                byte[] buf = new byte[4096];
                for (int n; (n = in.read(buf)) > 0; ) {
                    body.write(buf, 0, n);
                }
            }
            String text = body.toString("UTF-8");
            return new Reply(status, text.startsWith("{") ? new JsonParser().parse(text).getAsJsonObject() : null);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    static final class Reply {
        final int status;
        final JsonObject json;

        Reply(int status, JsonObject json) {
            this.status = status;
            this.json = json;
        }

        String get(String name) {
            return json.get(name).getAsString();
        }
    }
}
