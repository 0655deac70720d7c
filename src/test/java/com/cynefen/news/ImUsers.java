package com.cynefen.news;

import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.cynefen.common.util.PrefUtils;
import com.cynefen.im.conversation.IMManager;
import com.cynefen.im.model.Message2;
import com.cynefen.news.ui.MainActivity;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.tencent.imsdk.TIMConversationType;
import com.tencent.imsdk.TIMCustomElem;
import com.tencent.imsdk.TIMElem;
import com.tencent.imsdk.TIMManager;
import com.tencent.imsdk.TIMMessage;
import com.tencent.imsdk.TIMTextElem;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.List;

import app.media.ServiceHolder;
import model.FalaUserInfo;
import server.ApiServer;

/**
 * The people around the IM jobs: a user who signed in earlier and starts the app, other users who
 * use the server and the IM service, and the platform, which writes to users over IM from the
 * message center's session accounts with signatures of its own key (as the server signs users).
 */
final class ImUsers {
    private static boolean touristRan;

    private ImUsers() {
    }

    /** A call to the replacement server; form is "k=v&..." or null. The response body. */
    static String http(String method, String path, String token, String form) {
        try {
            HttpURLConnection c = (HttpURLConnection) new URL("http://127.0.0.1:" + Host.server().getPort() + "/" + path).openConnection();
            c.setRequestMethod(method);
            if (token != null) {
                c.setRequestProperty("Authorization", "Bearer " + token);
            }
            if (form != null) {
                c.setDoOutput(true);
                c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
                c.getOutputStream().write(form.getBytes(StandardCharsets.UTF_8));
            }
            InputStream in = c.getResponseCode() < 400 ? c.getInputStream() : c.getErrorStream();
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[4096];
            for (int n; in != null && (n = in.read(buf)) > 0; ) {
                out.write(buf, 0, n);
            }
            return out.toString("UTF-8");
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    static JsonObject json(String body) {
        return new Gson().fromJson(body, JsonObject.class);
    }

    static String enc(String s) {
        try {
            return URLEncoder.encode(s, "UTF-8");
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    static String token(String email, String password) {
        return json(http("POST", "user/signin/account", null, "email=" + enc(email) + "&password=" + password)).get("token").getAsString();
    }

    /**
     * The app started once as a tourist (once per process: the network client it made lives on),
     * the user signed in (what the login screen stores), and
     * the app is started again: MainActivity logs in to IM with the identity the server gave (the
     * IM stand-in answers a login at once).
     */
    static MainActivity signIn(Host host, String email, String password) {
        logOutIm();
        if (!touristRan) {
            host.launch();
            host.waitForActivity(MainActivity.class, 10000);
            assertTrue(host.waitFor(() -> !ServiceHolder.INSTANCE.getUserService().getToken().isEmpty(), 10000));
            host.close();
            touristRan = true;
        }
        String token = token(email, password);
        FalaUserInfo user = new Gson().fromJson(http("GET", "user", token, null), FalaUserInfo.class);
        ServiceHolder.INSTANCE.getUserService().saveToken(token);
        ServiceHolder.INSTANCE.getUserService().saveUserInfo(user);
        PrefUtils.putBoolean2("fala_is_tourist_key", false);
        host.launch();
        return host.waitForActivity(MainActivity.class, 10000);
    }

    /** Ends every IM session of this process (the IM service is one per process). */
    static void logOutIm() {
        while (!TIMManager.getInstance().getLoginUser().isEmpty()) {
            TIMManager.getInstance().logout(null);
        }
    }

    /** Another IM user (or a session account) logs in with its signature, sends and logs out. */
    static void send(String from, String to, TIMElem elem) {
        TIMManager.getInstance().login(from, ApiServer.imSign(from), null);
        TIMMessage message = new TIMMessage();
        message.addElement(elem);
        TIMManager.getInstance().getConversation(TIMConversationType.C2C, to).sendMessage(message, null);
        TIMManager.getInstance().logout(null);
    }

    static TIMTextElem text(String text) {
        TIMTextElem elem = new TIMTextElem();
        elem.setText(text);
        return elem;
    }

    static TIMCustomElem custom(String data) {
        TIMCustomElem elem = new TIMCustomElem();
        elem.setData(data.getBytes(StandardCharsets.UTF_8));
        return elem;
    }

    /** The last n messages of user's conversation with peer, oldest first, read through the app's IM classes. */
    static List<Message2> seenBy(String user, String peer, int n) {
        TIMManager.getInstance().login(user, ApiServer.imSign(user), null);
        try {
            return IMManager.getInstance().getC2CConversation(peer, false).getLastMessages(n);
        } finally {
            TIMManager.getInstance().logout(null);
        }
    }

    /** The first view under root that is a TextView whose text starts with prefix, or null. */
    static View find(View root, String prefix) {
        if (root.getVisibility() == View.VISIBLE && root instanceof TextView && ((TextView) root).getText().toString().startsWith(prefix)) {
            return root;
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                View found = find(((ViewGroup) root).getChildAt(i), prefix);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** Taps the list row (the ancestor with id row) that shows a text starting with prefix. */
    static void tapRow(View root, String prefix, int row) {
        View view = find(root, prefix);
        while (view.getId() != row) {
            view = (View) view.getParent();
        }
        view.performClick();
    }
}
