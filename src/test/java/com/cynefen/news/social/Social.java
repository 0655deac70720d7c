/*
 * Helpers shared by the social tests. get reads the server's JSON directly over HTTP with the
 * signed-in user's bearer token, so tests can compare what the screen shows with what the server
 * holds. row, shows and find walk Android view trees: row scrolls a RecyclerView one adapter
 * position at a time and forces a layout each time, so rows that start off screen are bound before
 * shows searches them for a visible TextView with the exact text.
 */
package com.cynefen.news.social;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.cynefen.news.Host;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;


import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Scanner;
import java.util.function.Predicate;

import app.media.ServiceHolder;

/** What the tests of the social jobs share: the server's view, rows. */
final class Social {
    private Social() {
    }

    /** The server's answer to GET path for the signed-in user. */
    static JsonElement get(String path) {
        try {
            // Always the local server, on the port of the server that Host.server() returns.
            URL url = new URL("http://127.0.0.1:" + Host.server().getPort() + "/" + path);
            HttpURLConnection c = (HttpURLConnection) url.openConnection();
            c.setRequestProperty("Authorization", "Bearer " + ServiceHolder.INSTANCE.getUserService().getToken());
            // The "\A" delimiter makes next() return the whole stream; an empty body is parsed as
            // "{}", an empty object.
            try (InputStream in = c.getInputStream(); Scanner s = new Scanner(in, "UTF-8").useDelimiter("\\A")) {
                return new JsonParser().parse(s.hasNext() ? s.next() : "{}");
            }
        } catch (Exception e) {
            // Any connection, read or parse failure fails the test as an AssertionError that names
            // the path.
            throw new AssertionError(path, e);
        }
    }

    /** Whether the signed-in user follows the user, as the server holds it. */
    static boolean follows(String userId) {
        // is_following is compared with 1, so any other number means not following.
        return get("users/" + userId).getAsJsonObject().getAsJsonObject("relationship").get("is_following").getAsInt() == 1;
    }

    /** The row of the list that shows the text, scrolled into view; null when no row does. */
    static View row(Host host, RecyclerView list, String text) {
        // With no adapter yet the count is 0 and the method returns null.
        int count = list.getAdapter() == null ? 0 : list.getAdapter().getItemCount();
        for (int i = 0; i < count; i++) {
            list.scrollToPosition(i);
            // scrollToPosition alone only requests a layout; measuring and laying out at the
            // list's own size binds the rows at the new position now, so the check below can see
            // them.
            list.measure(View.MeasureSpec.makeMeasureSpec(list.getWidth(), View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(list.getHeight(), View.MeasureSpec.EXACTLY));
            list.layout(list.getLeft(), list.getTop(), list.getRight(), list.getBottom());
            for (int j = 0; j < list.getChildCount(); j++) {
                if (shows(list.getChildAt(j), text)) {
                    host.run(30);
                    return list.getChildAt(j);
                }
            }
        }
        return null;
    }

    /**
     * A view that is not VISIBLE never matches, and neither does anything under it; the match is
     * exact, so a TextView showing "Drum loop" matches "Drum loop" but not "Drum".
     */
    static boolean shows(View view, String text) {
        if (view.getVisibility() != View.VISIBLE) {
            return false;
        }
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
            return true;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                if (shows(((ViewGroup) view).getChildAt(i), text)) {
                    return true;
                }
            }
        }
        return false;
    }

    /** The first view under root (itself included) that matches. */
    static View find(View root, Predicate<View> match) {
        if (match.test(root)) {
            return root;
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                View found = find(((ViewGroup) root).getChildAt(i), match);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
