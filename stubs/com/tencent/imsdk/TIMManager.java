// Stand-in for Tencent IM SDK's TIMManager (old TIM API): init, login/logout against IMCloud, conversations and
// message listeners. A listener belongs to the user logged in when it was added (or, if none, to whoever is
// logged in last); it falls back to that when its user logs out.
package com.tencent.imsdk;

import android.content.Context;

public class TIMManager {
  private static final TIMManager instance = new TIMManager();
  private final TIMUserConfig userConfig = new TIMUserConfig();

  public static TIMManager getInstance() {
    return instance;
  }

  public boolean init(Context context, TIMSdkConfig config) {
    IMCloud.init();
    return true;
  }

  public TIMUserConfig getUserConfig() {
    return userConfig;
  }

  public void login(String identifier, String userSig, TIMCallBack cb) {
    IMCloud.login(identifier, userSig, cb);
  }

  public void logout(TIMCallBack cb) {
    IMCloud.logout(cb);
  }

  /** The user logged in last, or "". */
  public String getLoginUser() {
    return IMCloud.current();
  }

  public TIMConversation getConversation(TIMConversationType type, String peer) {
    return new TIMConversation(IMCloud.current(), type, peer);
  }

  public void addMessageListener(TIMMessageListener listener) {
    IMCloud.addListener(listener);
  }

  public void removeMessageListener(TIMMessageListener listener) {
    IMCloud.removeListener(listener);
  }
}
