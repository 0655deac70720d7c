/*
 * Single-method callback that delivers the IM SDK's group detail information.
 */
package com.cynefen.im.callback;

import com.tencent.imsdk.ext.group.TIMGroupDetailInfo;

public interface GroupDetailCallback {
    void onGroupDetail(TIMGroupDetailInfo info);
}
