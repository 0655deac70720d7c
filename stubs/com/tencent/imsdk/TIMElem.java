// Stand-in for Tencent IM SDK's TIMElem (old TIM API): one part of a message.
package com.tencent.imsdk;

public abstract class TIMElem {
  public abstract TIMElemType getType();
}
