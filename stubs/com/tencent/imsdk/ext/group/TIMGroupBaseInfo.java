// Stand-in for Tencent IM SDK's ext.group.TIMGroupBaseInfo (old TIM API): an entry of the group list.
package com.tencent.imsdk.ext.group;

public class TIMGroupBaseInfo {
  private final String groupId;

  public TIMGroupBaseInfo(String groupId) {
    this.groupId = groupId;
  }

  public String getGroupId() {
    return groupId;
  }
}
