/*
 * Declares the user-session operations: token and profile storage, login state, login and logout,
 * avatar resolution and fetches of an appointed user, fans, followers and follows. The fetches
 * take an ApiObserver for their result, and those returning a Subscription let the caller
 * unsubscribe.
 */
package app.media;

import android.content.Context;

import java.io.IOException;

import model.AppointUserInfo;
import model.FalaUserInfo;
import model.FollowsInfo;
import model.LoginResultInfo;
import model.UserCenterFansListInfo;

import com.cynefen.net.model.ApiObserver;

import rx.Subscription;

public interface UserService {

  String getToken();

  FalaUserInfo getUserInfo();

  String getUserId();

  void logout();

  void clearSession(Context context);

  boolean checkLoginState(Context context);

  String resolveAvatar(String rawAvatar);

  void bindContext(Context context);

  /**
   * Unlike the observer-based fetches, login returns its result directly and can throw
   * IOException.
   */
  LoginResultInfo login() throws IOException;

  void saveToken(String token);

  void saveUserInfo(FalaUserInfo falaUserInfo);

  void clearUserInfo();

  void refreshUserInfo();

  Subscription getAppointUser(com.trello.rxlifecycle.LifecycleProvider lifecycle, String userId, String appointId, ApiObserver<AppointUserInfo> subscriber);

  boolean isLoggedIn();

  /**
   * 是否被黑名单
   */
  boolean isBlocked(String blackId);

  Subscription getFansList(com.trello.rxlifecycle.LifecycleProvider lifecycle, int offset, String userId,
                           ApiObserver<UserCenterFansListInfo> subscriber);

  void getFollowers(com.trello.rxlifecycle.LifecycleProvider lifecycle, String userId, ApiObserver<FollowsInfo> subscriber);

  void getFollows(com.trello.rxlifecycle.LifecycleProvider lifecycle, String userId, ApiObserver<FollowsInfo> subscriber);
}
