// Stand-in for Tencent IM SDK's TIMUserStatusListener (old TIM API): the login session's status events.
package com.tencent.imsdk;

public interface TIMUserStatusListener {
  void onForceOffline();

  void onUserSigExpired();
}
