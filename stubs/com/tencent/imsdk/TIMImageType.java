// Stand-in for Tencent IM SDK's TIMImageType (old TIM API).
package com.tencent.imsdk;

public enum TIMImageType {
  Thumb, Large
}
