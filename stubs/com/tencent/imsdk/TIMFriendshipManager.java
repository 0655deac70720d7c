// Stand-in for Tencent IM SDK's TIMFriendshipManager (old TIM API): profiles kept in IMCloud.
package com.tencent.imsdk;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Forwards profile reads and custom-info changes to IMCloud; setCustomInfo merges maps, keeping
 * earlier keys.
 */
public class TIMFriendshipManager {
  private static final TIMFriendshipManager instance = new TIMFriendshipManager();

  public static TIMFriendshipManager getInstance() {
    return instance;
  }

  public void getSelfProfile(TIMValueCallBack<TIMUserProfile> cb) {
    IMCloud.selfProfile(cb);
  }

  public void getUsersProfile(List<String> identifiers, TIMValueCallBack<List<TIMUserProfile>> cb) {
    IMCloud.usersProfile(identifiers, cb);
  }

  public void modifyProfile(ModifyUserProfileParam param, TIMCallBack cb) {
    IMCloud.modifyProfile(param.customInfo, cb);
  }

  public static class ModifyUserProfileParam {
    final Map<String, byte[]> customInfo = new HashMap<>();

    public void setCustomInfo(Map<String, byte[]> info) {
      customInfo.putAll(info);
    }
  }
}
