package com.cynefen.news.watch;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.TextView;

import com.cynefen.news.Host;
import com.cynefen.shortvideo.R;
import com.cynefen.shortvideo.pbf.shortvideo.view.ShortVideoDetailView;
import com.cynefen.shortvideo.ui.VideoDetailActivity;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import app.media.ServiceHolder;

/** What the tests of watching, liking and commenting share: time, views, the server's view. */
final class Watch {
    private Watch() {
    }

    /**
     * Lets app time pass on the main thread's clock (Robolectric moves it only on request) in 100 ms
     * steps up to millis, with the network running between them, until the condition holds; the
     * network gets at least millis of real time too.
     */
    static boolean pass(Host host, long millis, BooleanSupplier until) {
        long end = System.currentTimeMillis() + millis;
        for (long t = 0; ; t += 100) {
            if (t < millis) {
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            }
            if (host.waitFor(until, 20)) {
                return true;
            }
            if (t >= millis && System.currentTimeMillis() > end) {
                return false;
            }
        }
    }

    static void pass(Host host, long millis) {
        pass(host, millis, () -> false);
    }

    /** The first shown view under root whose text is exactly this. */
    static TextView text(View root, String text) {
        if (root.getVisibility() != View.VISIBLE) {
            return null;
        }
        if (root instanceof TextView && text.contentEquals(((TextView) root).getText())) {
            return (TextView) root;
        }
        for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
            TextView found = text(((ViewGroup) root).getChildAt(i), text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** The list row (the child of its RecyclerView) that shows this text. */
    static View item(View root, String text) {
        View view = text(root, text);
        assertNotNull(text, view);
        for (ViewParent p = view.getParent(); !(p instanceof RecyclerView); p = view.getParent()) {
            view = (View) p;
        }
        return view;
    }

    /** The home feed's page once it plays (the feed shows one page at a time). */
    static ShortVideoDetailView playingPage(Host host, RecyclerView feed) {
        assertTrue("playing", pass(host, 5000, () -> feed.getChildCount() == 1
                && feed.getChildAt(0).findViewById(R.id.exoPlayer).getVisibility() == View.VISIBLE));
        return (ShortVideoDetailView) feed.getChildAt(0);
    }

    /** Opens the detail screen of a video, as a search result or a notice does. */
    static VideoDetailActivity detail(Host host, String id) {
        return (VideoDetailActivity) host.start(new Intent(RuntimeEnvironment.getApplication(), VideoDetailActivity.class)
                .putExtra("param_video_id", id));
    }

    /** Taps a finger count times, 100 ms apart (two make a double tap), at the view's centre. */
    static void tap(View view, int count) {
        long t = SystemClock.uptimeMillis();
        float x = view.getWidth() / 2f, y = view.getHeight() / 2f;
        for (long at = t; at < t + 100 * count; at += 100) {
            view.dispatchTouchEvent(MotionEvent.obtain(t, at, MotionEvent.ACTION_DOWN, x, y, 0));
            view.dispatchTouchEvent(MotionEvent.obtain(t, at + 30, MotionEvent.ACTION_UP, x, y, 0));
        }
    }

    /** A private field of the object, declared by type. */
    static Object field(Object owner, Class<?> type, String name) {
        try {
            java.lang.reflect.Field f = type.getDeclaredField(name);
            f.setAccessible(true);
            return f.get(owner);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Asks the replacement server as the app's user does (with the app's token). */
    static JsonElement api(String method, String path, String body) {
        return api(method, path, body, ServiceHolder.INSTANCE.getUserService().getToken());
    }

    static JsonElement api(String method, String path, String body, String token) {
        try {
            HttpURLConnection c = (HttpURLConnection) new URL(System.getProperty("fala.api.url") + path).openConnection();
            c.setRequestMethod(method);
            if (token != null && !token.isEmpty()) {
                c.setRequestProperty("Authorization", "Bearer " + token);
            }
            if (body != null) {
                c.setDoOutput(true);
                c.setRequestProperty("Content-Type", "application/json");
                try (OutputStream out = c.getOutputStream()) {
                    out.write(body.getBytes(StandardCharsets.UTF_8));
                }
            }
            if (c.getResponseCode() >= 400) {
                throw new IllegalStateException(method + " " + path + ": " + c.getResponseCode());
            }
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            try (InputStream in = c.getInputStream()) {
                in.transferTo(bytes);
            }
            return bytes.size() == 0 ? null : new JsonParser().parse(bytes.toString("UTF-8"));
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    static JsonObject video(String id) {
        return api("GET", "videos/" + id, null).getAsJsonObject();
    }

    /** A flag of the caller's relationship to the video (is_praise, is_favorite...). */
    static int flag(String id, String name) {
        return video(id).getAsJsonObject("relationship").get(name).getAsInt();
    }

    /** A token of a seeded account, signed in at the server (another person's phone). */
    static String tokenOf(String email, String password) {
        return api("POST", "user/signin/account", "{\"email\":\"" + email + "\",\"password\":\"" + password + "\"}", null)
                .getAsJsonObject().get("token").getAsString();
    }
}
