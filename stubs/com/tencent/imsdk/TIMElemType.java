// Stand-in for Tencent IM SDK's TIMElemType (old TIM API).
package com.tencent.imsdk;

public enum TIMElemType {
  Text, Face, Image, Sound, Video, Custom, File
}
