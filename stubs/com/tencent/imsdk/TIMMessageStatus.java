// Stand-in for Tencent IM SDK's TIMMessageStatus (old TIM API).
package com.tencent.imsdk;

public enum TIMMessageStatus {
  Sending, SendSucc, SendFail
}
