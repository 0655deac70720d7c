// Stand-in for Tencent IM SDK's TIMUserConfig (old TIM API): listeners of the login session.
package com.tencent.imsdk;

public class TIMUserConfig {
  TIMGroupSettings groupSettings;
  TIMUserStatusListener statusListener;
  TIMConnListener connListener;

  public TIMUserConfig setGroupSettings(TIMGroupSettings settings) {
    groupSettings = settings;
    return this;
  }

  public TIMUserConfig setUserStatusListener(TIMUserStatusListener listener) {
    statusListener = listener;
    return this;
  }

  public TIMUserConfig setConnectionListener(TIMConnListener listener) {
    connListener = listener;
    return this;
  }
}
