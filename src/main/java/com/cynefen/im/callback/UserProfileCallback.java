/*
 * Single-method callback for an IM SDK user profile; ChatConversation.getPeerName reads its
 * nickname.
 */
package com.cynefen.im.callback;

import com.tencent.imsdk.TIMUserProfile;

public interface UserProfileCallback {

    void onProfile(TIMUserProfile profile);
}
