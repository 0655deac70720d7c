package com.cynefen.news.watch;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.cynefen.news.Host;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.cynefen.common.util.PrefUtils;
import com.cynefen.net.exception.ApiException;
import com.cynefen.net.model.ApiObserver;
import com.veldatia.fala.api.UserCenterClient;

import org.greenrobot.eventbus.EventBus;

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
import app.media.UserService;
import model.FalaUserInfo;
import model.LoginResultInfo;
import model.LoginStateBean;
import com.veldatia.fala.model.SessionResult;

/** What the tests of watching, liking and commenting share: time, sign-in, and the server's view. */
final class Watch {
    private Watch() {
    }

    /**
     * Lets app time pass on the main thread's clock (which Robolectric only moves on request), in
     * steps, with the network running between them, until the condition holds or the time is up.
     */
    static boolean pass(Host host, long millis, BooleanSupplier until) {
        for (long t = 0; t < millis; t += 100) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            if (host.waitFor(until, 20)) {
                return true;
            }
        }
        return until.getAsBoolean();
    }

    static void pass(Host host, long millis) {
        pass(host, millis, () -> false);
    }

    /**
     * Signs in with e-mail and password by the calls the app's login screen makes, in its order:
     * account sign-in, session start, the user's profile, then the saved state and LoginStateBean.
     */
    static void signIn(Host host, String email, String password) {
        UserService users = ServiceHolder.INSTANCE.getUserService();
        boolean[] done = new boolean[1];
        UserCenterClient.getInstance().signInAccount((com.trello.rxlifecycle.b_2) host.activity(), new ApiObserver<LoginResultInfo>() {
            @Override
            public void onNext(LoginResultInfo info) {
                users.saveToken(info.getToken());
                UserCenterClient.getInstance().startSession(new ApiObserver<SessionResult>() {
                    @Override
                    public void onNext(SessionResult session) {
                        users.saveToken(session.getToken());
                        UserCenterClient.getInstance().getUser(new ApiObserver<FalaUserInfo>() {
                            @Override
                            public void onNext(FalaUserInfo user) {
                                users.saveUserInfo(user);
                                PrefUtils.putBoolean2("fala_is_tourist_key", false);
                                users.saveToken(session.getToken());
                                EventBus.getDefault().post(new LoginStateBean(true));
                                done[0] = true;
                            }

                            @Override
                            public void onFailure(ApiException e) {
                            }
                        });
                    }

                    @Override
                    public void onFailure(ApiException e) {
                    }
                });
            }

            @Override
            public void onFailure(ApiException e) {
            }
        }, email, password);
        assertTrue("signed in", host.waitFor(() -> done[0] && users.isLoggedIn(), 15000));
    }

    /** The first visible view under root showing exactly this text. */
    static TextView text(View root, String text) {
        if (root.getVisibility() != View.VISIBLE) {
            return null;
        }
        if (root instanceof TextView && text.contentEquals(((TextView) root).getText())) {
            return (TextView) root;
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                TextView found = text(((ViewGroup) root).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** Asks the replacement server as the app's signed-in user does (token of the app, or none). */
    static JsonElement api(String method, String path, String body) {
        return api(method, path, body, ServiceHolder.INSTANCE.getUserService().getToken());
    }

    static JsonElement api(String method, String path, String body, String token) {
        try {
            URL url = new URL(System.getProperty(com.cynefen.common.config.AppConfig.API_URL_PROPERTY) + path);
            HttpURLConnection c = (HttpURLConnection) url.openConnection();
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
            int code = c.getResponseCode();
            InputStream in = code < 400 ? c.getInputStream() : c.getErrorStream();
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            if (in != null) {
                in.transferTo(bytes);
            }
            String text = bytes.toString(StandardCharsets.UTF_8.name());
            if (code >= 400) {
                throw new IllegalStateException(method + " " + path + ": " + code + " " + text);
            }
            return text.isEmpty() ? null : new JsonParser().parse(text);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    /** A token of a seeded account, signed in directly at the server (another person's phone). */
    static String tokenOf(String email, String password) {
        return api("POST", "user/signin/account", "{\"email\":\"" + email + "\",\"password\":\"" + password + "\"}", null)
                .getAsJsonObject().get("token").getAsString();
    }
}
