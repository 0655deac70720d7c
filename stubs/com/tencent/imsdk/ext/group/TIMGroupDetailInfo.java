// Stand-in for Tencent IM SDK's ext.group.TIMGroupDetailInfo (old TIM API): a group's details.
package com.tencent.imsdk.ext.group;

public class TIMGroupDetailInfo {
  private final String groupName;

  public TIMGroupDetailInfo(String groupName) {
    this.groupName = groupName;
  }

  public String getGroupName() {
    return groupName;
  }
}
