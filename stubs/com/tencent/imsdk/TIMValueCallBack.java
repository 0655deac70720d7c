// Stand-in for Tencent IM SDK's TIMValueCallBack (old TIM API): result of a call with a value.
package com.tencent.imsdk;

public interface TIMValueCallBack<T> {
  void onError(int code, String desc);

  void onSuccess(T value);
}
