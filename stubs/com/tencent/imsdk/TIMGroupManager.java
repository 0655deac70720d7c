// Stand-in for Tencent IM SDK's TIMGroupManager (old TIM API): create, join and quit groups kept in IMCloud.
package com.tencent.imsdk;

public class TIMGroupManager {
  private static final TIMGroupManager instance = new TIMGroupManager();

  public static TIMGroupManager getInstance() {
    return instance;
  }

  public void createGroup(CreateGroupParam param, TIMValueCallBack<String> cb) {
    IMCloud.createGroup(param.name, cb);
  }

  public void applyJoinGroup(String groupId, String reason, TIMCallBack cb) {
    IMCloud.membership(groupId, true, cb);
  }

  public void quitGroup(String groupId, TIMCallBack cb) {
    IMCloud.membership(groupId, false, cb);
  }

  public static class CreateGroupParam {
    final String type;
    final String name;

    public CreateGroupParam(String type, String name) {
      this.type = type;
      this.name = name;
    }
  }
}
