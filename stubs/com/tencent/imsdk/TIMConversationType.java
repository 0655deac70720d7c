// Stand-in for Tencent IM SDK's TIMConversationType (old TIM API).
package com.tencent.imsdk;

public enum TIMConversationType {
  Invalid, C2C, Group, System
}
