// Stand-in for Tencent IM SDK's TIMSdkConfig (old TIM API): the settings given to TIMManager.init.
package com.tencent.imsdk;

public class TIMSdkConfig {
  final int appId;
  boolean crashReport = true;
  boolean logPrint = true;

  public TIMSdkConfig(int appId) {
    this.appId = appId;
  }

  public TIMSdkConfig enableCrashReport(boolean enable) {
    crashReport = enable;
    return this;
  }

  public TIMSdkConfig enableLogPrint(boolean enable) {
    logPrint = enable;
    return this;
  }
}
