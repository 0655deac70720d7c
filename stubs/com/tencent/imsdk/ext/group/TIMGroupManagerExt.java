// Stand-in for Tencent IM SDK's ext.group.TIMGroupManagerExt (old TIM API): group list and group details.
package com.tencent.imsdk.ext.group;

import com.tencent.imsdk.IMCloud;
import com.tencent.imsdk.TIMValueCallBack;

import java.util.List;

public class TIMGroupManagerExt {
  private static final TIMGroupManagerExt instance = new TIMGroupManagerExt();

  public static TIMGroupManagerExt getInstance() {
    return instance;
  }

  public void getGroupDetailInfo(List<String> groupIds, TIMValueCallBack<List<TIMGroupDetailInfo>> cb) {
    IMCloud.groupDetails(groupIds, cb);
  }

  /** The groups the logged-in user is a member of. */
  public void getGroupList(TIMValueCallBack<List<TIMGroupBaseInfo>> cb) {
    IMCloud.groupList(cb);
  }
}
