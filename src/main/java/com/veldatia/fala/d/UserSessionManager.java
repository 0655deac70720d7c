/*
 * Implements the app's UserService. It keeps the session token and the user profile cached in
 * fields and persisted in preferences, and it forwards follow, fans and user lookups to
 * UserCenterClient, logging analytics events for follow changes. Login state comes from a stored
 * tourist flag, not from whether a token exists. logout obtains an anonymous token and then starts
 * a session; that step stores the final token, marks the user as a tourist and posts
 * LoginStateBean(false) on EventBus. The token and profile accessors are synchronized and fall
 * back to preferences when the cached field is empty.
 */
package com.veldatia.fala.d;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;
import com.google.gson.reflect.TypeToken;
import com.cynefen.common.analytics.Analytics;
import com.cynefen.common.config.AppConfig;
import com.cynefen.common.util.PrefUtils;
import com.cynefen.net.exception.ApiException;
import com.cynefen.net.model.ApiObserver;
import com.veldatia.fala.api.UserCenterClient;
import com.veldatia.fala.dialog.LoginDialogActivity;
import com.veldatia.fala.model.CountryInfo;
import com.veldatia.fala.model.SessionResult;

import app.media.HistoryManager;
import app.media.ServiceHolder;
import app.media.UserService;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import model.AppointUserInfo;
import model.FalaUserInfo;
import model.FollowsInfo;
import model.LoginResultInfo;
import model.LoginStateBean;
import model.UserCenterFansListInfo;

import org.greenrobot.eventbus.EventBus;

import rx.Subscription;

public class UserSessionManager implements UserService {

    public static final String TOKEN_KEY = "fala_user_token_key";
    public static final String USER_INFO_KEY = "fala_user_info_key";
    public static final String IS_TOURIST_KEY = "fala_is_tourist_key";
    /**
     * Preference keys. COUNTRY_LIST_KEY holds the list of CountryInfo that resolveAvatar searches.
     */
    public static final String COUNTRY_LIST_KEY = "fala_country_list_key";
    private String token;
    private FalaUserInfo userInfo;

    // Signs in anonymously and then starts a tourist session
    @Override
    public void logout() {
        UserCenterClient.getInstance().signInAnonymous(new ApiObserver() {
            @Override
            public void onNext(Object o) {
                onSuccess((LoginResultInfo) o);
            }

            @Override
            public void onFailure(ApiException throwable) {
                ThrowableExtension.printStackTrace(throwable);
            }

            public void onSuccess(LoginResultInfo result) {
                if (result == null || TextUtils.isEmpty(result.getToken())) {
                    return;
                }
                // The anonymous token is saved through the service registered in ServiceHolder
                // before the session request starts. A null result or an empty token ends the
                // chain before this line.
                ServiceHolder.INSTANCE.getUserService().saveToken(result.getToken());
                refreshSession();
            }
        });

    }

    // Returns the session token, reading it from preferences when not cached
    @Override
    public synchronized String getToken() {
        // An empty string counts as unset. After clearUserInfo, the next call rereads preferences,
        // where the key was removed, and gets the default empty string.
        if (TextUtils.isEmpty(token)) {
            token = PrefUtils.getStringWithDefault(TOKEN_KEY, "");
        }
        return token;
    }

    @Override
    public void bindContext(Context context) {
    }

    @Override
    public boolean isLoggedIn() {
        // The tourist flag defaults to true, so with nothing stored the user counts as logged out.
        // refreshSession writes true, and only a stored false counts as logged in.
        return !PrefUtils.getBooleanWithDefault(IS_TOURIST_KEY, true);
    }

    @Override
    public void getFollows(com.trello.rxlifecycle.LifecycleProvider provider, String userId, ApiObserver<FollowsInfo> observer) {
        // getFollows sends a follow request and logs follow_user with HistoryManager's last entry
        // as the origin. The event is logged without regard to the request's result.
        UserCenterClient.getInstance().followUser(provider, userId, observer);
        Analytics.INSTANCE.newEvent(EventKeys.FOLLOW_USER).addParam(EventKeys.FOLLOW_ORIGIN, HistoryManager.getInstance().getLast()).send();
    }

    @Override
    public void getFollowers(com.trello.rxlifecycle.LifecycleProvider provider, String userId, ApiObserver<FollowsInfo> observer) {
        // This mirrors getFollows: it sends an unfollow request and logs unfollow_user with the
        // same origin.
        UserCenterClient.getInstance().unfollowUser(provider, userId, observer);
        Analytics.INSTANCE.newEvent(EventKeys.UNFOLLOW_USER).addParam(EventKeys.UNFOLLOW_ORIGIN, HistoryManager.getInstance().getLast()).send();
    }

    @Override
    public synchronized FalaUserInfo getUserInfo() {
        if (userInfo == null) {
            // The profile is loaded lazily. If preferences hold nothing, it stays null and the
            // next call reads preferences again.
            userInfo = PrefUtils.getObject(USER_INFO_KEY, FalaUserInfo.class, null);
        }
        return userInfo;
    }

    @Override
    public synchronized void saveUserInfo(FalaUserInfo userInfo) {
        this.userInfo = userInfo;
        PrefUtils.putObject(USER_INFO_KEY, this.userInfo);
    }

    @Override
    public synchronized void saveToken(String token) {
        this.token = token;
        // The token is written to the field, to AppConfig and to preferences, so all three hold
        // the same value.
        AppConfig.getInstance().setToken(this.token);
        PrefUtils.putString(TOKEN_KEY, this.token);
    }

    // Returns the logged-in user's id, or an empty string
    @Override
    public String getUserId() {
        // getUserInfo() is called first so the userInfo field is loaded before it is read below. A
        // tourist gets an empty string even when a profile is stored.
        if (getUserInfo() == null || !isLoggedIn() || TextUtils.isEmpty(userInfo.getUserId())) {
            return "";
        }
        return userInfo.getUserId();
    }

    @Override
    public void clearSession(Context context) {
        context.startActivity(new Intent(context, LoginDialogActivity.class));
    }

    // Forgets the stored token and user info
    @Override
    public synchronized void clearUserInfo() {
        token = "";
        userInfo = null;
        // AppConfig receives the empty string, and after the keys are removed, later reads fall
        // back to their defaults.
        AppConfig.getInstance().setToken(token);
        PrefUtils.remove(TOKEN_KEY);
        PrefUtils.remove(USER_INFO_KEY);
    }

    private void refreshSession() {
        UserCenterClient.getInstance().startSession(new ApiObserver() {
            @Override
            public void onNext(Object o) {
                onSuccess((SessionResult) o);
            }

            @Override
            public void onFailure(ApiException throwable) {
                ThrowableExtension.printStackTrace(throwable);
            }

            public void onSuccess(SessionResult result) {
                // Only a non-empty session token changes state. It replaces the anonymous token,
                // and the user is marked as a tourist.
                if (result != null && !TextUtils.isEmpty(result.getToken())) {
                    ServiceHolder.INSTANCE.getUserService().saveToken(result.getToken());
                    PrefUtils.putBoolean(IS_TOURIST_KEY, true);
                    EventBus.getDefault().post(new LoginStateBean(false));
                }
            }
        });
    }


    @Override
    public LoginResultInfo login() throws IOException {
        // This blocking variant returns the anonymous sign-in result directly and can throw
        // IOException; it does not save the token.
        return UserCenterClient.getInstance().signInAnonymousSync();
    }

    @Override
    public boolean isBlocked(String userId) {
        // This reads the field directly rather than through getUserInfo(), so it returns false
        // when nothing is cached. It returns true only when the id equals the cached user's id.
        return userInfo != null && userInfo.getUserId() != null && userInfo.getUserId().equals(userId);
    }

    // Looks up the name of the country with the given id
    @Override
    public String resolveAvatar(String resolveAvatar) {
        if (TextUtils.isEmpty(resolveAvatar)) {
            return "";
        }
        // The stored list defaults to empty. A linear scan returns the name of the first entry
        // whose countryId equals the argument, and no match gives the empty string.
        List<CountryInfo> countryList = PrefUtils.getObjectByType(COUNTRY_LIST_KEY, new TypeToken<ArrayList<CountryInfo>>() {
        }.getType(), new ArrayList<CountryInfo>());
        if (countryList != null && countryList.size() > 0) {
            for (CountryInfo info : countryList) {
                if (resolveAvatar.equals(info.countryId)) {
                    return info.name;
                }
            }
        }
        return "";
    }

    @Override
    public Subscription getAppointUser(com.trello.rxlifecycle.LifecycleProvider provider, String in, String userId, ApiObserver<AppointUserInfo> observer) {
        return UserCenterClient.getInstance().getAppointUser(provider, in, userId, observer);
    }

    @Override
    public Subscription getFansList(com.trello.rxlifecycle.LifecycleProvider provider, int page, String userId, ApiObserver<UserCenterFansListInfo> observer) {
        // The fans list for the given page comes from the client's listFollowing call.
        return UserCenterClient.getInstance().listFollowing(provider, page, userId, observer);
    }

    @Override
    public boolean checkLoginState(Context context) {
        // Returns false when the user is logged in. Otherwise it opens the login screen when a
        // context is given and returns true.
        if (ServiceHolder.INSTANCE.getUserService().isLoggedIn()) {
            return false;
        }

        if (context != null) {
            ServiceHolder.INSTANCE.getUserService().clearSession(context);
        }

        return true;
    }

    // Loads the stored token and user info
    @Override
    public void refreshUserInfo() {
        // Rereads both fields from preferences unconditionally, replacing whatever was cached, and
        // pushes the token to AppConfig. If no profile is stored, userInfo becomes null.
        token = PrefUtils.getStringWithDefault(TOKEN_KEY, "");
        AppConfig.getInstance().setToken(token);
        userInfo = PrefUtils.getObject(USER_INFO_KEY, FalaUserInfo.class, null);
    }
}
