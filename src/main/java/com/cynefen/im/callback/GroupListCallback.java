/*
 * Callback for loading groups: either the list of group base infos, or an error code and
 * description.
 */
package com.cynefen.im.callback;

import com.tencent.imsdk.ext.group.TIMGroupBaseInfo;

import java.util.List;

public interface GroupListCallback {
    void onGroupsLoaded(List<TIMGroupBaseInfo> groups);

    void onError(int code, String desc);
}
