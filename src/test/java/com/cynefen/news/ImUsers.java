package com.cynefen.news;

import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.cynefen.im.conversation.IMManager;
import com.cynefen.im.model.Message2;
import com.cynefen.news.ui.MainActivity;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.tencent.imsdk.TIMConversationType;
import com.tencent.imsdk.TIMElem;
import com.tencent.imsdk.TIMManager;
import com.tencent.imsdk.TIMMessage;
import com.tencent.imsdk.TIMTextElem;
import com.veldatia.fala.activity.FalaLoginActivity;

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

/**
 * The people around the IM jobs: the user who signs in on the app's login screen, and other users,
 * whose apps call the server's API and use the IM service with the account the server gives them.
 */
public final class ImUsers {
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

    /** The app started, the user signs in on its e-mail login screen and is back on the main screen. */
    public static MainActivity signIn(Host host, String email, String password) {
        logOutIm();
        host.launch();
        MainActivity main = host.waitForActivity(MainActivity.class, 10000);
        // the user sees the feed that the app's first (anonymous) sign-in loads, then signs in
        RecyclerView feed = main.findViewById(R.id.recy_video);
        assertTrue(host.waitFor(() -> feed.getAdapter() != null && feed.getAdapter().getItemCount() > 0, 10000));
        signInHere(host, email, password);
        return main;
    }

    /** The user opens the e-mail login screen over the screen in front, signs in and is back there. */
    public static void signInHere(Host host, String email, String password) {
        Activity front = host.activity();
        Activity login = host.start(new Intent(front, FalaLoginActivity.class));
        ((EditText) login.findViewById(R.id.account_input)).setText(email);
        ((EditText) login.findViewById(R.id.pwd_edt)).setText(password);
        login.findViewById(R.id.login_tv).performClick();
        assertTrue(host.waitFor(() -> ServiceHolder.INSTANCE.getUserService().isLoggedIn() && host.activity() == front, 10000));
    }

    /** Ends every IM session of this process (the IM service is one per process). */
    static void logOutIm() {
        while (!TIMManager.getInstance().getLoginUser().isEmpty()) {
            TIMManager.getInstance().logout(null);
        }
    }

    /** The app of the user with this token logs in to IM with the account and signature the server gives it. */
    private static void imLogin(String token) {
        JsonObject me = json(http("GET", "user", token, null));
        TIMManager.getInstance().login(me.get("im_user_account").getAsString(), me.get("im_user_sign").getAsString(), null);
    }

    /** Another user (by token) sends to the IM account to, and logs out. */
    static void send(String token, String to, TIMElem elem) {
        imLogin(token);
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

    /** The last n messages of the conversation with peer of the user with this token, oldest first, read through the app's IM classes. */
    static List<Message2> seenBy(String token, String peer, int n) {
        imLogin(token);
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
