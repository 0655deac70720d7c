// Stand-in for Tencent IM SDK's TIMUserProfile (old TIM API): a user's profile kept in IMCloud.
package com.tencent.imsdk;

import java.util.HashMap;
import java.util.Map;

public class TIMUserProfile {
  private final String identifier;
  String nickName = "";
  String faceUrl = "";
  TIMFriendGenderType gender = TIMFriendGenderType.Unknown;
  final Map<String, byte[]> customInfo = new HashMap<>();

  TIMUserProfile(String identifier) {
    this.identifier = identifier;
  }

  public String getIdentifier() {
    return identifier;
  }

  public String getNickName() {
    return nickName;
  }

  public String getFaceUrl() {
    return faceUrl;
  }

  public TIMFriendGenderType getGender() {
    return gender;
  }

  public Map<String, byte[]> getCustomInfo() {
    return customInfo;
  }
}
