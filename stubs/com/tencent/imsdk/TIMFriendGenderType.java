// Stand-in for Tencent IM SDK's TIMFriendGenderType (old TIM API): a profile's gender, 0 unknown, 1 male, 2 female.
package com.tencent.imsdk;

public enum TIMFriendGenderType {
  Unknown, Male, Female;

  public long getValue() {
    return ordinal();
  }
}
