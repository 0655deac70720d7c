/*
 * Wraps the IM SDK singleton for the app: initialization, login and logout, connection and
 * account-status listeners, conversation lookup and deletion, group creation, joining, quitting
 * and listing, and profile reads and writes. SDK results arrive asynchronously and are forwarded
 * to the app's callback interfaces. A successful login starts a fetch of the user's own profile,
 * which the getSelf* getters read and request again after a failed fetch; logout clears it.
 * Single-user and group lookups are kept in caches that are never evicted here, and one
 * MessageDispatcher is registered with the SDK while any message handler is attached.
 */
package com.cynefen.im.conversation;

import android.content.Context;
import android.support.annotation.NonNull;
import android.util.Log;

import com.cynefen.im.callback.GroupDetailCallback;
import com.cynefen.im.callback.GroupListCallback;
import com.cynefen.im.callback.LoadingCallback;
import com.cynefen.im.callback.MessageHandler;
import com.cynefen.im.callback.ReadCallback;
import com.cynefen.im.callback.ResultCallback;
import com.cynefen.im.callback.SimpleCallback;
import com.cynefen.im.callback.TextCallback;
import com.cynefen.im.callback.UserProfileCallback;
import com.cynefen.utils.AndroidUtils;
import com.tencent.imsdk.TIMCallBack;
import com.tencent.imsdk.TIMConnListener;
import com.tencent.imsdk.TIMConversation;
import com.tencent.imsdk.TIMConversationType;
import com.tencent.imsdk.TIMFriendshipManager;
import com.tencent.imsdk.TIMGroupManager;
import com.tencent.imsdk.TIMGroupSettings;
import com.tencent.imsdk.TIMManager;
import com.tencent.imsdk.TIMSdkConfig;
import com.tencent.imsdk.TIMUserProfile;
import com.tencent.imsdk.TIMUserStatusListener;
import com.tencent.imsdk.TIMValueCallBack;
import com.tencent.imsdk.ext.group.TIMGroupBaseInfo;
import com.tencent.imsdk.ext.group.TIMGroupDetailInfo;
import com.tencent.imsdk.ext.group.TIMGroupManagerExt;
import com.tencent.imsdk.ext.message.TIMManagerExt;

import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * IM管理类
 */

public class IMManager {

  private static final String TAG = "IMManager";

  /**
   * Created by the first addMessageListener call and set back to null when its last handler is
   * removed; null means no message listener is registered with the SDK.
   */
  private MessageDispatcher messageDispatcher;
  /**
   * Set by a successful fetchSelfProfile and cleared on logout; it stays null while the fetch is
   * pending or after it fails, and the getters then return empty values.
   */
  private TIMUserProfile selfProfile;
  /**
   * True only after a failed self-profile fetch that has not been retried yet; volatile makes the
   * write from the error callback visible to getters on any thread.
   */
  private volatile boolean selfProfileFetchFailed;
  /**
   * Keyed by the id concatenated with the conversation type's string form; each cached lookup
   * replaces any earlier wrapper under that key.
   */
  private Map<String, ChatConversation> conversations = new ConcurrentHashMap<>();
  /**
   * Filled only by successful single-id lookups and never emptied here, so later server-side
   * changes are not seen for ids already cached.
   */
  private Map<String, TIMUserProfile> userProfileCache = new ConcurrentHashMap<>();
  private Map<String, TIMGroupDetailInfo> groupDetailCache = new ConcurrentHashMap<>();

  /**
   * Holder idiom: the instance is built when getInstance first touches this class, and class
   * initialization makes that creation happen once.
   */
  private static class SingletonHolder {
    private static IMManager instance = new IMManager();
  }

  public static IMManager getInstance() {
    return SingletonHolder.instance;
  }

  /**
   * Must run before login or any other SDK call here. Crash reporting and log printing are
   * switched off, the init result is only logged, and a default TIMGroupSettings is installed in
   * the user config.
   */
  public void initWithAppId(Context context, int appId) {
    // 初始化IM SDK
    TIMSdkConfig config = new TIMSdkConfig(appId)
        .enableCrashReport(false)
        .enableLogPrint(false);
    Log.d("initSdk", TIMManager.getInstance().init(context, config) + "");
    // 设置群消息的拉去消息机制
    TIMGroupSettings groupSettings = new TIMGroupSettings();
    TIMManager.getInstance().getUserConfig().setGroupSettings(groupSettings);
  }

  public void initSdk(Context context) {
    // IM SDK app id placeholder
    int sdkAppId = 0;
    initWithAppId(context, sdkAppId);
  }

  /**
   * 设置账号被踢和票据过期的
   */
  public void setUserStatusListener(@NonNull final LoadingCallback callback) {
    // Replaces any earlier status listener. Being forced offline maps to callback.onShow and an
    // expired user signature maps to callback.onHide.
    TIMManager.getInstance().getUserConfig().setUserStatusListener(new TIMUserStatusListener() {
      @Override
      public void onForceOffline() {
        // 强制下线
        callback.onShow();
      }

      @Override
      public void onUserSigExpired() {
        // 用户签名过期
        callback.onHide();
      }
    });
  }

  /**
   * 设置连接状态回调
   */
  public void setConnectionListener(@NonNull final ResultCallback callback) {
    // Connecting maps to onSuccess, a disconnect forwards its code and description to onError, and
    // a Wi-Fi authentication prompt passes its string to onIdSuccess.
    TIMManager.getInstance().getUserConfig().setConnectionListener(new TIMConnListener() {
      @Override
      public void onConnected() {
        callback.onSuccess();
      }

      @Override
      public void onDisconnected(int i, String s) {
        callback.onError(i, s);
      }

      @Override
      public void onWifiNeedAuth(String s) {
        callback.onIdSuccess(s);
      }
    });
  }

  /**
   * IM登录
   *
   * @param identify 身份标识
   * @param userSig  用户签名
   */
  public void login(@NonNull String identify, @NonNull String userSig) {
    // Failure is not reported to the caller; on success the user's own profile is fetched so the
    // getSelf* getters can answer.
    TIMManager.getInstance().login(identify, userSig, new TIMCallBack() {
      @Override
      public void onError(int i, String s) {
      }

      @Override
      public void onSuccess() {
        fetchSelfProfile();
      }
    });
  }

  /**
   * IM登录
   *
   * @param identify 身份标识
   * @param userSig  用户签名
   */
  public void loginWithCallback(@NonNull String identify, @NonNull String userSig, @NonNull final ReadCallback callback) {
    // The caller's onSuccess runs before the profile fetch starts, so getSelf* values read inside
    // it may still be empty or from an earlier session.
    TIMManager.getInstance().login(identify, userSig, new TIMCallBack() {
      @Override
      public void onError(int i, String s) {
        callback.onError(i, s);
      }

      @Override
      public void onSuccess() {
        callback.onSuccess();
        fetchSelfProfile();
      }
    });
  }

  /**
   * IM登出
   */
  public void logout() {
    TIMManager.getInstance().logout(new TIMCallBack() {
      @Override
      public void onError(int i, String s) {
      }

      @Override
      public void onSuccess() {
        // Clearing both fields keeps getters from returning the previous account's data and from
        // retrying a failed fetch while logged out.
        selfProfile = null;
        selfProfileFetchFailed = false;
      }
    });
  }

  /**
   * IM登出
   */
  public void logoutWithCallback(@NonNull final ReadCallback callback) {
    TIMManager.getInstance().logout(new TIMCallBack() {
      @Override
      public void onError(int i, String s) {
        callback.onError(i, s);
      }

      @Override
      public void onSuccess() {
        callback.onSuccess();
        selfProfile = null;
        selfProfileFetchFailed = false;
      }
    });
  }

  /**
   * 判断用户是否已经登录
   *
   * @param userId 用户id
   * @return true 已登录、false 未登录
   */
  public boolean isLoginUser(@NonNull String userId) {
    // An empty id is never treated as logged in, and the SDK is not asked.
    if (userId.equals("")) {
      return false;
    }
    return TIMManager.getInstance().getLoginUser().equals(userId);
  }

  /**
   * 获取C2C会话
   *
   * @param identify 单对单会话者id
   * @return C2C会话
   */
  public ChatConversation getC2CConversation(@NonNull String identify) {
    return getC2CConversation(identify, true);
  }

  /**
   * 获取C2C会话
   *
   * @param identify 单对单会话者id
   * @return C2C会话
   */
  public ChatConversation getC2CConversation(@NonNull String identify, boolean cache) {
    // A new wrapper is built on every call, so two calls for the same id return distinct objects
    // over the SDK's conversation.
    ChatConversation conversation = new ChatConversation(TIMManager.getInstance().getConversation(TIMConversationType.C2C, identify));
    if (cache) {
      // For id "42" the key is "42" followed by the C2C type's string form, so a C2C and a group
      // conversation with the same id keep separate entries.
      conversations.put(identify + TIMConversationType.C2C, conversation);
    }
    return conversation;
  }

  /**
   * 获取群组会话
   *
   * @param identify 群组id
   * @return 群组会话
   */
  public ChatConversation getGroupConversation(@NonNull String identify) {
    return getGroupConversation(identify, true);
  }

  /**
   * 获取群组会话
   *
   * @param identify 群组id
   * @return 群组会话
   */
  public ChatConversation getGroupConversation(@NonNull String identify, boolean cache) {

    ChatConversation conversation = new ChatConversation(TIMManager.getInstance().getConversation(TIMConversationType.Group, identify));
    if (cache) {
      conversations.put(identify + TIMConversationType.Group, conversation);
    }
    return conversation;
  }

  /**
   * 创建群组
   *
   * @param groupName 群名称
   */
  public void createGroup(String groupName, @NonNull final TextCallback callback) {

    // Creates a group of type ChatRoom with the given name; the new group id reaches the caller
    // through onText.
    TIMGroupManager.CreateGroupParam param = new TIMGroupManager.CreateGroupParam("ChatRoom", groupName);

    TIMGroupManager.getInstance().createGroup(param, new TIMValueCallBack<String>() {
      @Override
      public void onError(int code, String errorMsg) {
        callback.onFailure(code, errorMsg);
      }

      @Override
      public void onSuccess(String groupId) {
        handleGroupId(groupId);
      }

      public void handleGroupId(String groupId) {
        callback.onText(groupId);
      }
    });
  }

  /**
   * 加入群组
   *
   * @param identify 群组id
   */
  public void joinGroup(@NonNull String identify, @NonNull final SimpleCallback callback) {

    // Applies to join with an empty request message; onComplete fires once the SDK reports
    // success.
    TIMGroupManager.getInstance().applyJoinGroup(identify, "", new TIMCallBack() {
      @Override
      public void onError(int i, String s) {
        callback.onError(i, s);
      }

      @Override
      public void onSuccess() {
        callback.onComplete();
      }
    });
  }


  /**
   * 退出某一个群聊
   *
   * @param identify 群组id
   * @param callback 退出结果回调
   */
  public void quitGroup(@NonNull String identify, final SimpleCallback callback) {
    // A null callback is allowed here, in which case the result is dropped.
    TIMGroupManager.getInstance().quitGroup(identify, new TIMCallBack() {
      @Override
      public void onError(int code, String error) {
        if (callback != null) callback.onError(code, error);
      }

      @Override
      public void onSuccess() {
        if (callback != null) callback.onComplete();
      }
    });
  }

  /**
   * 添加消息回调
   */
  public void addMessageListener(MessageHandler listener) {
    // Only the first handler registers the dispatcher with the SDK; later handlers join the same
    // dispatcher, so all messages pass through one SDK listener.
    if (messageDispatcher == null) {
      messageDispatcher = new MessageDispatcher();
      TIMManager.getInstance().addMessageListener(messageDispatcher);
    }
    messageDispatcher.addListener(listener);
  }

  /**
   * 移除消息回调
   */
  public void removeMessageListener(MessageHandler handler) {
    if (messageDispatcher != null) {
      messageDispatcher.removeListener(handler);
    }
    // When the last handler leaves, the dispatcher is unregistered and dropped, so the next
    // addMessageListener registers a fresh one.
    if (messageDispatcher != null && messageDispatcher.hasNoListeners()) {
      TIMManager.getInstance().removeMessageListener(messageDispatcher);
      messageDispatcher = null;
    }
  }

  /**
   * 获取会话集合
   *
   * @return 会话集合
   */
  public List<ChatConversation> getConversations() {
    List<ChatConversation> result = new ArrayList<>();
    // Reads the SDK's current list on each call and neither reads nor fills the conversations map.
    for (TIMConversation conversation : TIMManagerExt.getInstance().getConversationList()) {
      result.add(new ChatConversation(conversation));
    }
    return result;
  }

  /**
   * 删除c2c会话
   *
   * @param deleteMsg 是否删除消息
   * @param id        对方id
   * @return 是否删除成功
   */
  public boolean deleteC2CConversation(boolean deleteMsg, String id) {
    // deleteMsg chooses between removing the conversation together with its locally stored
    // messages or removing only the conversation entry; the SDK's boolean is returned unchanged.
    if (deleteMsg) {
      return TIMManagerExt.getInstance().deleteConversationAndLocalMsgs(TIMConversationType.C2C, id);
    } else {
      return TIMManagerExt.getInstance().deleteConversation(TIMConversationType.C2C, id);
    }
  }

  /**
   * 删除群聊会话
   *
   * @param deleteMsg 是否删除消息
   * @param id        群id
   * @return 是否删除成功
   */
  public boolean deleteGroupConversation(boolean deleteMsg, String id) {
    if (deleteMsg) {
      return TIMManagerExt.getInstance().deleteConversationAndLocalMsgs(TIMConversationType.Group, id);
    } else {
      return TIMManagerExt.getInstance().deleteConversation(TIMConversationType.Group, id);
    }
  }

  /**
   * 获取当前用户的信息
   */
  private void fetchSelfProfile() {
    TIMFriendshipManager.getInstance().getSelfProfile(new TIMValueCallBack<TIMUserProfile>() {
      @Override
      public void onError(int i, String s) {
        Log.e(TAG, "getSelfProfile failed: " + i + " desc" + s);
        // Setting the flag lets the next getSelf* call start one retry.
        selfProfileFetchFailed = true;
      }

      @Override
      public void onSuccess(TIMUserProfile timUserProfile) {
        handleSelfProfile(timUserProfile);
      }

      public void handleSelfProfile(TIMUserProfile profile) {
        selfProfile = profile;
      }
    });
  }

  /**
   * 获取当前用户的identify
   *
   * @return 当前用户的identify
   */
  public String getSelfUserId() {
    retrySelfProfileIfFailed();
    return selfProfile != null ? selfProfile.getIdentifier() : "";
  }

  private void retrySelfProfileIfFailed() {
    if (selfProfile == null && selfProfileFetchFailed) {
      // The flag is cleared before refetching, so repeated getter calls while the retry is pending
      // start no further fetches; a new failure sets it again. The current call still returns the
      // empty value because the fetch is asynchronous.
      selfProfileFetchFailed = false;
      fetchSelfProfile();
    }
  }

  /**
   * 获取当前用户的昵称
   *
   * @return 当前用户的昵称
   */
  public String getSelfNickName() {
    retrySelfProfileIfFailed();
    return selfProfile != null ? selfProfile.getNickName() : "";
  }

  /**
   * 获取当前用户的头像
   *
   * @return 当前用户的头像
   */
  public String getSelfFaceUrl() {
    retrySelfProfileIfFailed();
    return selfProfile != null ? selfProfile.getFaceUrl() : "";
  }

  /**
   * 获取当前用户的性别
   *
   * @return 0:性别未知 1:表示该用户为男性 2:表示该用户为女性
   */
  public int getSelfGender() {
    retrySelfProfileIfFailed();
    // The SDK gender value is narrowed to int; with no profile the result is 0, the unknown value
    // listed above.
    return selfProfile != null ? (int) selfProfile.getGender().getValue() : 0;
  }

  /**
   * 获取用户信息
   *
   * @param identifier id
   * @param callback   获取信息回调
   */
  public void getUserProfile(final String identifier, @NonNull final UserProfileCallback callback) {
    // A cache hit calls back synchronously on the caller's thread; a miss calls back later from
    // the SDK callback.
    if (userProfileCache.containsKey(identifier)) {
      callback.onProfile(userProfileCache.get(identifier));
    } else {
      List<String> ids = new ArrayList<>();
      ids.add(identifier);
      TIMFriendshipManager.getInstance().getUsersProfile(ids, new TIMValueCallBack<List<TIMUserProfile>>() {
        @Override
        public void onError(int i, String s) {
          callback.onProfile(null);
        }

        @Override
        public void onSuccess(List<TIMUserProfile> timUserProfiles) {
          handleProfiles(timUserProfiles);
        }

        public void handleProfiles(List<TIMUserProfile> timUserProfiles) {
          // An empty result or an error yields null and is not cached, so the next call asks the
          // SDK again. Only the first profile in the list is used, and it is cached under the
          // requested id after the callback has run.
          if (AndroidUtils.isCollectionEmpty(timUserProfiles)) {
            callback.onProfile(null);
          } else {
            TIMUserProfile timUserProfile = timUserProfiles.get(0);
            callback.onProfile(timUserProfile);
            userProfileCache.put(identifier, timUserProfile);
          }
        }
      });
    }
  }

  /**
   * 获取群组短细信息
   *
   * @param identifier id
   * @param callback   获取信息回调
   */
  public void getGroupDetailInfo(final String identifier, @NonNull final GroupDetailCallback callback) {
    // Same flow as getUserProfile: a cached entry answers synchronously; otherwise a one-id SDK
    // request delivers its first result, which is then cached, while null results and errors are
    // not cached.
    if (groupDetailCache.containsKey(identifier)) {
      callback.onGroupDetail(groupDetailCache.get(identifier));
    } else {
      List<String> ids = new ArrayList<>();
      ids.add(identifier);
      TIMGroupManagerExt.getInstance().getGroupDetailInfo(ids, new TIMValueCallBack<List<TIMGroupDetailInfo>>() {
        @Override
        public void onError(int i, String s) {
          callback.onGroupDetail(null);
        }

        @Override
        public void onSuccess(List<TIMGroupDetailInfo> timGroupDetailInfos) {
          handleDetails(timGroupDetailInfos);
        }

        public void handleDetails(List<TIMGroupDetailInfo> timGroupDetailInfos) {
          if (AndroidUtils.isCollectionEmpty(timGroupDetailInfos)) {
            callback.onGroupDetail(null);
          } else {
            TIMGroupDetailInfo timGroupDetailInfo = timGroupDetailInfos.get(0);
            callback.onGroupDetail(timGroupDetailInfo);
            groupDetailCache.put(identifier, timGroupDetailInfo);
          }
        }
      });
    }
  }

  /**
   * 获取所加入的群组
   */
  public void getGroupList(final GroupListCallback callback) {
    // The callback may be null, in which case the result is discarded.
    TIMValueCallBack<List<TIMGroupBaseInfo>> callBack = new TIMValueCallBack<List<TIMGroupBaseInfo>>() {
      @Override
      public void onError(int i, String s) {
        if (callback != null) callback.onError(i, s);
      }

      @Override
      public void onSuccess(List<TIMGroupBaseInfo> timGroupBaseInfos) {
        handleGroups(timGroupBaseInfos);
      }

      public void handleGroups(List<TIMGroupBaseInfo> timGroupBaseInfos) {
        if (callback != null) callback.onGroupsLoaded(timGroupBaseInfos);
      }
    };
    TIMGroupManagerExt.getInstance().getGroupList(callBack);
  }

  public void updateCustomInfo(Map<String, String> map) {
    Map<String, byte[]> custom = new HashMap<>(1);

    for (String key : map.keySet()) {
      // Each value is stored as its UTF-8 bytes under the same key, e.g. "lv" -> "3" becomes "lv"
      // -> {0x33}.
      custom.put(key, map.get(key).getBytes(Charset.forName("UTF-8")));
    }

    TIMFriendshipManager.ModifyUserProfileParam param = new TIMFriendshipManager.ModifyUserProfileParam();
    param.setCustomInfo(custom);

    // The outcome is only logged; callers get no success or failure signal.
    TIMFriendshipManager.getInstance().modifyProfile(param, new TIMCallBack() {
      @Override
      public void onError(int code, String desc) {
        Log.e(TAG, "modifyProfile failed: " + code + " desc" + desc);
      }

      @Override
      public void onSuccess() {
        Log.e(TAG, "modifyProfile succ");
      }
    });
  }
}
